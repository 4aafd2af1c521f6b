/*
 * Lays out a RecyclerView linearly like its parent, but makes smoothScrollToPosition use a
 * scroller with a fixed, slower speed. The scroll direction comes from this layout manager's own
 * computeScrollVectorForPosition, so orientation and reverse layout are respected.
 */
package melvivio.stime.bonihaniapp.main.adapter.linearlayoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

// 공지사항 전용 LinearlayoutManager
public class FrontNoticeLinearLayoutManager extends LinearLayoutManager {
    public FrontNoticeLinearLayoutManager(Context context) {
        super(context);
    }

    public FrontNoticeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FrontNoticeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // Time to scroll one inch; the library's LinearSmoothScroller default is 25, so this
            // scroll runs twenty times slower.
            private static final float MILLISECONDS_PER_INCH = 500f;

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return FrontNoticeLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Converts to milliseconds per pixel: on a 480 dpi screen 500 / 480 gives about
                // 1.04 ms, so a 480 px move takes about 500 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi; //This changes the speed
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
