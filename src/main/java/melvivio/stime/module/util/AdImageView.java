/*
 * An image view that always measures itself as a 5:1 strip: the width is whatever size the
 * parent's width spec carries, and the height is one fifth of it, with the height spec ignored.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdImageView extends ImageView {

    public AdImageView(Context context)
    {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public AdImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates, so a 1080px width gives 216px and a 1083px width also gives
        // 216px.
        int height = width * 1 / 5;
        setMeasuredDimension(width, height);
    }
}
