/*
 * An image view whose measured height is always 9/16 of the width its parent offers, giving a 16:9
 * box whatever height spec arrives.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BannerImageView extends ImageView
{
    public BannerImageView(Context context)
    {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps precision; a 1080px width gives 9720 / 16 = 607px
        // after truncation.
        int height = width * 9 / 16;
        setMeasuredDimension(width, height);
    }
}
