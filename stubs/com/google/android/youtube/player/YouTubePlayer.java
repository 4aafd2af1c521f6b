// Stand-in for the YouTube Android Player API (YouTubePlayer): no player service here; the player interface and its listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum ErrorReason { NOT_PLAYABLE }

    enum PlayerStyle { CHROMELESS }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    void cueVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    int getDurationMillis();

    int getCurrentTimeMillis();
}
