package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the mall's ad banners.
 */
public class AdViewPager extends ViewPager {

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
