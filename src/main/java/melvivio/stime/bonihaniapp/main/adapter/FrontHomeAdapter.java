/*
 * Binds camps into home cells showing a banner, title, overview text and a live marker, recycling
 * cells through a ViewHolder. Each bind picks one of three banners: a remote image built from app
 * metadata, the default image over the camp's color, or a single-play banner for an entry with an
 * empty camp number.
 */
package melvivio.stime.bonihaniapp.main.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.object.MetaData;

public class FrontHomeAdapter extends BaseAdapter {

    private FrontPageActivity activity;
    private SharedPreferences pref;
    private ArrayList<Camp> data;
    private int layout;
    private LayoutInflater layoutInflater;
    private STimeApp app;

    /* 캠프 리스트 어댑터 */
    public FrontHomeAdapter(Context context, ArrayList<Camp> data) {
        this.data = data;
        this.layout = R.layout.front_home_cell;
        pref = context.getSharedPreferences("CAMP_NEW_ALARM", Context.MODE_PRIVATE);
        app = (STimeApp) context.getApplicationContext();
        // The context must be a FrontPageActivity, or this cast throws; it supplies the fallback
        // overview string.
        activity = (FrontPageActivity) context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Camp getItem(int position) {
        // Returns null for an empty list; an out-of-range position on a non-empty list still
        // throws.
        if(data.size()>0) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(this.layout, parent, false);
            holder = new ViewHolder();
            holder.banner = convertView.findViewById(R.id.banner);
            holder.title = convertView.findViewById(R.id.title);
            holder.overView = convertView.findViewById(R.id.overView);
            holder.liveImg = convertView.findViewById(R.id.liveImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Camp item = data.get(position);

        // Both the image and the background are reset first, because a recycled cell may still
        // carry the last row's banner or color.
        holder.banner.setImageResource(0);
        holder.banner.setBackgroundResource(0);

        if (app.metaDataExist() && item.getBanner() != null && !item.getBanner().equals("") && !item.getBanner().contains("default")) {
            MetaData metaData = STimeApp.getMetaData();
            String fullName = String.format("%s%s%s",
                    metaData.getSubImgHost(), metaData.getImgDir("cafe"), item.getBanner());
            Glide.with(convertView).load(fullName).error(R.drawable.default_camp_blue).fitCenter().into(holder.banner);
        } else if (!item.getNo().isEmpty()) {
            Glide.with(convertView).clear(holder.banner);
            holder.banner.setImageResource(R.drawable.default_camp);
            holder.banner.setBackgroundColor(Color.parseColor(item.getBannerBg()));
        } else if (item.getNo().isEmpty()) {
            Glide.with(convertView).clear(holder.banner);
            holder.banner.setImageResource(R.drawable.singleplay_banner);
        }

        holder.title.setText(item.getName());

        if (item.getOverview() != null && !item.getOverview().isEmpty()) {
            // Line breaks become spaces, so "a\nb" is shown as "a b".
            String overview = item.getOverview().replace("\n", " ");
            holder.overView.setText(overview);
        } else {
            // With no overview, a formatted string built from the camp name is shown instead.
            holder.overView.setText(activity.getString(R.string.camp_overview, item.getName()));
        }

        // The live marker is set on every bind, so a recycled cell never keeps the previous row's
        // state.
        if (item.isEventLive()) {
            holder.liveImg.setVisibility(View.VISIBLE);
        } else {
            holder.liveImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView banner;
        TextView title;
        TextView overView;
        ImageView liveImg;
    }
}
