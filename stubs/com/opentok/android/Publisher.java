// Stand-in for the OpenTok Android SDK (Publisher): no camera or microphone here; a publisher is a plain view with its audio/video switches.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class Publisher {
    public enum CameraCaptureResolution { LOW, MEDIUM }
    public enum CameraCaptureFrameRate { FPS_15 }

    public static class Builder {
        private final Context context;
        private String name;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** No camera here: the capture resolution is not used. */
        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        /** No camera here: the frame rate is not used. */
        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name);
        }
    }

    private final View view;
    private final String name;
    private boolean publishAudio = true;
    private boolean publishVideo = true;

    private Publisher(Context context, String name) {
        this.name = name;
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public View getView() {
        return view;
    }

    public String getName() {
        return name;
    }

    /** The plain view has no video to scale. */
    public void setStyle(String key, String value) {
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        view.setVisibility(publishVideo ? View.VISIBLE : View.INVISIBLE);
    }

    public void destroy() {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
