package melvivio.stime.module.stream;

import android.content.Context;
import android.media.AudioManager;

import com.opentok.android.BaseAudioDevice;

/**
 * Audio device for video calls: while the call plays, audio runs in communication mode through the
 * loudspeaker; stopping or pausing gives back the mode and speaker setting found before.
 */
public class CustomAudioDevice extends BaseAudioDevice {
    private final AudioManager audioManager;
    private boolean rendering;
    private int savedMode;
    private boolean savedSpeakerphone;

    public CustomAudioDevice(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean startCapturer() {
        audioManager.setMicrophoneMute(false);
        return true;
    }

    @Override
    public boolean stopCapturer() {
        return true;
    }

    @Override
    public boolean startRenderer() {
        if (!rendering) {
            rendering = true;
            applyCallAudio();
        }
        return true;
    }

    @Override
    public boolean stopRenderer() {
        if (rendering) {
            rendering = false;
            restoreAudio();
        }
        return true;
    }

    @Override
    public void onPause() {
        if (rendering) restoreAudio();
    }

    @Override
    public void onResume() {
        if (rendering) applyCallAudio();
    }

    private void applyCallAudio() {
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    private void restoreAudio() {
        audioManager.setMode(savedMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
    }
}
