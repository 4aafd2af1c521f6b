// Stand-in for the OpenTok Android SDK (Subscriber): no video arrives here; a subscriber is a plain GL surface view with its audio switch.
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class Subscriber {
    private final GLSurfaceView view;
    private boolean subscribeToAudio = true;

    public Subscriber(Context context, Stream stream) {
        view = new GLSurfaceView(context);
    }

    public View getView() {
        return view;
    }

    /** No video arrives here: the size is not used. */
    public void setPreferredResolution(VideoUtils.Size size) {
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public void destroy() {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
