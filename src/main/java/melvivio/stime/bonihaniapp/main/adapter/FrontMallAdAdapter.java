/*
 * Shows a horizontally paged banner of mall ads, each page an image loaded with Glide from
 * productImgPath followed by the entry's "ad_img" value. The page count is three times the ad list
 * size, and each position wraps back onto the list, so the ads repeat in sequence. productImgPath
 * and productHost are set through setters after construction. Images appear only once the image
 * path is non-empty, and a tap opens ThankageMallActivity with productHost as its URL.
 */
package melvivio.stime.bonihaniapp.main.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.main.ThankageMallActivity;

public class FrontMallAdAdapter extends PagerAdapter {

    private FrontPageActivity activity;
    private ArrayList<HashMap<String, Object>> data;
    private LayoutInflater layoutInflater;
    private STimeApp app;
    private String productImgPath;
    private String productHost;

    /**
     * Passed as the last argument of activity.push when a banner is tapped.
     */
    private static final int MOVE_TQMALL = 41;

    public FrontMallAdAdapter(Context mContext, ArrayList<HashMap<String, Object>> data) {
        activity = (FrontPageActivity) mContext;
        this.data = data;
        app = (STimeApp) mContext.getApplicationContext();
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (data != null) {
            // With 4 ads this reports 12 pages, and instantiateItem maps each one back onto the
            // list with a modulo.
            return data.size() * 3;
        } else {
            return 0;
        }

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.bottom_ad_cell, null);
        ImageView imageView = view.findViewById(R.id.bottomAdImgView);

        // Wraps the page index onto the ad list: position 9 with 4 ads gives 9 % 4 = 1, the second
        // ad. getCount is 0 when the list is null or empty, so no page is requested then and this
        // division never sees zero.
        int pos = position % data.size();

        if (productImgPath != null && !productImgPath.isEmpty()) {
            String imgUrl = String.format("%s%s", productImgPath, data.get(pos).get("ad_img").toString());

            Glide.with(activity)
                    .load(imgUrl)
                    .fitCenter()
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, so a host set after the page was built still applies; with
                    // no host the tap does nothing.
                    if (productHost != null) {

                        Bundle data = new Bundle();
                        data.putString("thankage_mall_url", productHost);

                        activity.push(ThankageMallActivity.class, data, "message", MOVE_TQMALL);
                    }
                }
            });

            container.addView(view, 0);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setProductHost(String productHost) {
        this.productHost = productHost;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as changed, so notifyDataSetChanged makes the pager destroy and rebuild
        // all pages and pick up new setter values.
        return POSITION_NONE;
    }

}
