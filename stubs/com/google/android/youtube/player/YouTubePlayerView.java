// Stand-in for the YouTube Android Player API (YouTubePlayerView): no player service here; a plain dark view whose player plays each cued video as a silent clip of CLIP_MILLIS on the main looper's clock and reports its listeners' events.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    static final int CLIP_MILLIS = 30000;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final boolean keyGiven = developerKey != null && !developerKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (keyGiven) {
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                } else {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                }
            }
        });
    }

    private static class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;
        private boolean started;
        private long position;
        private long playingSince;
        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                playing = false;
                started = false;
                position = 0;
                if (playbackListener != null) playbackListener.onStopped();
                if (stateListener != null) stateListener.onVideoEnded();
            }
        };

        @Override
        public void cueVideo(final String id) {
            handler.removeCallbacks(end);
            playing = false;
            started = false;
            position = 0;
            videoId = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) stateListener.onLoading();
                    if (id == null || id.isEmpty()) {
                        if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                        return;
                    }
                    videoId = id;
                    if (stateListener != null) stateListener.onLoaded(id);
                }
            });
        }

        /** The stand-in has no controls to style. */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void play() {
            if (videoId == null || playing) return;
            playing = true;
            playingSince = SystemClock.uptimeMillis() - position;
            handler.postDelayed(end, CLIP_MILLIS - position);
            if (!started) {
                started = true;
                if (stateListener != null) stateListener.onVideoStarted();
            }
            if (playbackListener != null) playbackListener.onPlaying();
        }

        @Override
        public void pause() {
            if (!playing) return;
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(end);
            if (playbackListener != null) playbackListener.onPaused();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            playing = false;
            videoId = null;
            stateListener = null;
            playbackListener = null;
        }

        @Override
        public int getDurationMillis() {
            return videoId == null ? 0 : CLIP_MILLIS;
        }

        @Override
        public int getCurrentTimeMillis() {
            return (int) (playing ? Math.min(CLIP_MILLIS, SystemClock.uptimeMillis() - playingSince) : position);
        }
    }
}
