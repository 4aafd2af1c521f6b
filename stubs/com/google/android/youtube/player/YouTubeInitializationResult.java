// Stand-in for the YouTube Android Player API (YouTubeInitializationResult): why a stand-in player or thumbnail did not initialise.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
