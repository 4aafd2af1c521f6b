// Stand-in for the OpenTok Android SDK (BaseAudioDevice): the audio device a stand-in session starts and stops as it connects, publishes and pauses.
package com.opentok.android;

public abstract class BaseAudioDevice {
    public abstract boolean startCapturer();

    public abstract boolean stopCapturer();

    public abstract boolean startRenderer();

    public abstract boolean stopRenderer();

    public abstract void onPause();

    public abstract void onResume();
}
