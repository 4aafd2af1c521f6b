/*
 * Shows a web page's fullscreen video view by laying it over the activity's content frame, and
 * removes it when the page asks or a MediaPlayer that uses this listener finishes.
 * onShowCustomView stores the view and its callback, adds the view at full size and sets the
 * fullscreen flag; onHideCustomView and onCompletion remove the view and notify the stored
 * callback. customView and isVideoFullscreen are the shared state: they stop a second show from
 * stacking views and make hide do nothing when no view is shown.
 */
package melvivio.stime.module.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.main.MainActivity;

public class FullScreenWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener
{
    private View customView;
    private CustomViewCallback customViewCallback;
    private final FrameLayout.LayoutParams FULLSCREEN_LAYOUT_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    private Activity activity;
    private boolean isVideoFullscreen;
    private int originalOrientation;

    class FullscreenHolder extends FrameLayout
    {
        public FullscreenHolder(Context context)
        {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt)
        {
            return true;
        }
    }

    public FullScreenWebChromeClient(Activity activity)
    {
        this.activity = activity;
        this.isVideoFullscreen = false;
    }

    public boolean isVideoFullscreen()
    {
        return isVideoFullscreen;
    }

    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        // A second request while a view is already shown is refused by telling its callback the
        // view is hidden, so the page leaves its fullscreen state.
        if (customView != null)
        {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;
        originalOrientation = activity.getRequestedOrientation();

        customView.setBackgroundColor(Color.BLACK);
        // The content frame fills the activity, so MATCH_PARENT with CENTER gravity covers the
        // whole layout.
        getRootView().addView(customView, FULLSCREEN_LAYOUT_PARAMS);

        activity.setRequestedOrientation(originalOrientation);
        isVideoFullscreen = true;

        // PlayBaseFragment가 최상단이면 위에서 추가한 뷰를 다시 제거한다.
        if (activity instanceof MainActivity && ((MainActivity)activity).getTopFragment() instanceof PlayBaseFragment)
        {
            isVideoFullscreen = false;
            getRootView().removeView(customView);
            customView = null;
            // The callback is still notified here, so the page drops out of fullscreen even though
            // the view was shown only briefly.
            customViewCallback.onCustomViewHidden();
        }
    }

    /**
     * This overload ignores requestedOrientation and reuses the two-argument path.
     */
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
    {
        onShowCustomView(view, callback);
    }

    public void onHideCustomView()
    {
        // After the PlayBaseFragment path customView is already null, so a later hide returns
        // here.
        if (customView == null)
            return;

        if (isVideoFullscreen)
        {
            isVideoFullscreen = false;
            getRootView().removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    /**
     * android.R.id.content is the frame that holds the activity's layout; both add and remove must
     * use this same parent.
     */
    private ViewGroup getRootView()
    {
        return (ViewGroup)activity.findViewById(android.R.id.content);
    }

    /**
     * Leaving fullscreen when playback ends goes through the same removal and callback as a hide
     * from the page.
     */
    public void onCompletion(MediaPlayer mp)
    {
        onHideCustomView();
    }
}
