/*
 * Supplies sticker pages to a ViewPager: the category given at construction sets the page count,
 * and each page is an inflated grid whose cells come from a fixed array of drawable ids, chosen by
 * category and page position and passed to StickerGridAdapter.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import melvivio.stime.module.R;

public class StickerPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only 0 and 1 yield pages; any other value makes getCount return 0.
     */
    private int category;
    /**
     * Each instantiateItem call assigns a fresh array here, so a page built earlier keeps the
     * array it was given.
     */
    private int[] data;

    public StickerPagerAdapter(Context context, int category) {
        super();
        this.context = context;
        this.category = category;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        switch(category) {
            case 0:
                return 1;
            case 1:
                return 2;
        }

        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.camp_sticker_list, null);

        if(category == 0) {
            data = new int[]{R.drawable.emo_2_0, R.drawable.emo_2_1, R.drawable.emo_2_2, R.drawable.emo_2_3, R.drawable.emo_2_4, R.drawable.emo_2_5};
        }
        else if(category == 1) {
            if(position == 0) data = new int[]{R.drawable.emo_0, R.drawable.emo_1, R.drawable.emo_2, R.drawable.emo_3, R.drawable.emo_4, R.drawable.emo_5};
            else data = new int[]{R.drawable.emo_6, R.drawable.emo_7, 0, 0, 0, 0};
        }
        GridView gridView = (GridView)view.findViewById(R.id.stickerGridView);
        gridView.setAdapter(new StickerGridAdapter(context, data, category, position));

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on notifyDataSetChanged
        // instead of reusing existing ones.
        return POSITION_NONE;
    }
}
