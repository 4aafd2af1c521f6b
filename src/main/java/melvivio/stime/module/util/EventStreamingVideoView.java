package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback starts and pauses (also through its media
 * controller), so the played position can be kept.
 */
public class EventStreamingVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }

    private PlayPauseListener playPauseListener;

    public EventStreamingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) playPauseListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) playPauseListener.onPause();
    }
}
