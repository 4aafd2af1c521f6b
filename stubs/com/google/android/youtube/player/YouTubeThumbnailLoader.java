// Stand-in for the YouTube Android Player API (YouTubeThumbnailLoader): no thumbnail service here; loads a video's plain placeholder into its view.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);
}
