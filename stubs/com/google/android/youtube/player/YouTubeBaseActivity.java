// Stand-in for the YouTube Android Player API (YouTubeBaseActivity): no player service here; the activity that hosts a stand-in player view.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
