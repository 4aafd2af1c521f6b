/*
 * SwipeRefreshLayout that stops intercepting a gesture once the finger moves sideways more than
 * the touch slop. That leaves horizontal drags to its children. The x position recorded on
 * ACTION_DOWN is compared against each later ACTION_MOVE.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class TyaSwipeRefreshLayout extends SwipeRefreshLayout {

    // Horizontal scroll이 발생하는 경우 SwipeRefreshLayout에서 그 이벤트를 처리하지 않는 것으로 적용

    private float mPrevX; // 처음 터치된 x 위치
    private int mTouchSlop; // ViewConfiguration()의 ScaledTouchSlop 값

    public TyaSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // With a slop of 16 and a touch-down at x = 100, a move to x = 120 gives a
                // difference of 20, so false is returned. A move to x = 110 falls through to the
                // normal refresh handling. Vertical distance is never checked here.
                if (xDiff > mTouchSlop)
                    return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
