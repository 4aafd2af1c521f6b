// Stand-in for the YouTube Android Player API (YouTubeThumbnailLoader): no thumbnail service here; loads a video's plain placeholder into its view.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    enum ErrorReason {}

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    void release();
}
