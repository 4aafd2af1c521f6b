/*
 * ViewPager whose swiping can be switched off with setPagingEnabled. While it is disabled, both
 * touch handling and interception return false, so the pager neither consumes nor intercepts
 * swipes. Any exception thrown by the superclass is logged through Debug.err and treated as
 * unhandled.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TyaViewPager extends ViewPager {

    /**
     * Both constructors start this as true, so paging works until it is disabled.
     */
    private boolean enabled;

    public TyaViewPager(Context context) {
        super(context);

        this.enabled = true;
    }

    public TyaViewPager(Context context, AttributeSet attr) {
        super(context, attr);

        this.enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A failure inside ViewPager's own handling is logged and reported as false, so it does
        // not propagate.
        try{
            if (this.enabled) {
                return super.onTouchEvent(event);
            }
        } catch(Exception e) {
            Debug.err(e);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (this.enabled) {
                return super.onInterceptTouchEvent(event);
            }
        } catch(Exception e) {
            Debug.err(e);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
