/*
 * Detects the soft keyboard showing, hiding or resizing by watching global layout passes of one
 * view. Each pass compares the window's visible frame with the root view height. A gap below the
 * visible area of more than 300 px counts as a keyboard, and changes go to an OnSoftInputListener.
 * start() registers with the view tree and stop() unregisters. pause() and resume() only silence
 * callbacks; the state keeps updating.
 */
package melvivio.stime.module.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

public class SoftInputDetector implements ViewTreeObserver.OnGlobalLayoutListener{

    /**
     * A gap of 300 px or less, such as a navigation bar, is not treated as a keyboard.
     */
    private static final int SOFT_INPUT_MIN_HEIGHT = 300;
    private final Rect visibleRect = new Rect();
    private View view;
    private OnSoftInputListener onSoftInputListener;

    private int rectRight = 0;
    private int visibleHeight = 0;
    private boolean isVisibleSoftKeyPad = false;
    private int softKeyPadHeight = 0;
    private int statusBarHeight = 0;
    private boolean detectPaused = false;


    public SoftInputDetector(View view) {
        this.view = view;
        
        if (view instanceof OnSoftInputListener) {
            setOnSoftInputListener((OnSoftInputListener) view);
        }
    }
    
    public SoftInputDetector(Activity activity) {
        // Watches the first child of the activity's content frame, which is the root of the layout
        // given to setContentView.
        this(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        
        if (activity instanceof OnSoftInputListener) {
            setOnSoftInputListener((OnSoftInputListener) activity);
        }
    }
    
    public SoftInputDetector(Fragment fragment) {
        // getActivity() must be non-null, so the fragment has to be attached. When both the
        // fragment and its activity implement the interface, the fragment wins because it is set
        // last.
        this(fragment.getActivity());
        
        if (fragment instanceof OnSoftInputListener) {
            setOnSoftInputListener((OnSoftInputListener) fragment);
        }
    }
    
    public SoftInputDetector setOnSoftInputListener(OnSoftInputListener onSoftInputListener) {
        this.onSoftInputListener = onSoftInputListener;
        
        return this;
    }
    
    public void start() {
        addOnGlobalLayoutListener(view, this);
        resume();
    }
    
    public void stop() {
        pause();
        removeOnGlobalLayoutListener(view, this);
    }
    
    public void resume() {
        this.detectPaused = false;
    }
    
    public void pause() {
        this.detectPaused = true;
    }

    public void addOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(listener);
        }
    }

    public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto != null) {
            vto.removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onGlobalLayout() {
    	boolean isWidthChanged = false;
    	
        view.getWindowVisibleDisplayFrame(visibleRect);
        // The first pass only records the right edge. A later change in it, as on rotation, marks
        // the pass as a width change. The height check is then skipped for that pass and runs on
        // the next one.
        if(rectRight==0) {
        	rectRight = visibleRect.right;
        }
        else if(rectRight!=visibleRect.right) {
        	rectRight = visibleRect.right;
        	isWidthChanged = true;
        }
        int visibleHeight = visibleRect.height();
        
        	
        if(isWidthChanged==false&&this.visibleHeight!=visibleHeight){
            this.visibleHeight = visibleHeight;
            this.statusBarHeight = visibleRect.top;

            // 소프트 키패드의 높이로 간주할 수 있는 값. 소프트 키패드 이외에 다른 팝업이 띄었을 수 있다.
            int softKeyPadHeight = view.getRootView().getHeight() - visibleHeight - statusBarHeight;
            boolean isVisibleSoftKeyPad = softKeyPadHeight > SOFT_INPUT_MIN_HEIGHT;
            // The listener fires only when visibility or height changes. State is updated even
            // while paused, so resume() does not replay a change made during the pause.
            if(isVisibleSoftKeyPad != this.isVisibleSoftKeyPad || this.softKeyPadHeight != softKeyPadHeight){
                this.isVisibleSoftKeyPad = isVisibleSoftKeyPad;
                this.softKeyPadHeight = softKeyPadHeight;
                if(onSoftInputListener != null && !detectPaused){
                    onSoftInputListener.onSoftInputChanged(isVisibleSoftKeyPad, softKeyPadHeight);
                }
            }
        }
    }
}
