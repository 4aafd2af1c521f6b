/*
 * Backs a list of camps: each row shows the camp's banner image and name. Tapping a row pushes
 * CampMainActivity onto the hosting MainActivity, with the camp passed in a Bundle. Rows are
 * recycled through a ViewHolder kept as the row view's tag, so child views are looked up only when
 * a row is first inflated. The constructor casts the context to MainActivity and its application
 * context to BaseApp, so the adapter must be created from a MainActivity.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.main.MainActivity;

public class CampAdapter extends BaseAdapter {

    private MainActivity activity;
    private LayoutInflater layoutInflater;

    private ArrayList<Camp> data;
    private BaseApp app;
    private int layoutId;

    private class ViewHolder {
        View campArea;
        ImageView banner;
        TextView campName;

    }

    public CampAdapter(Context context, ArrayList<Camp> data) {
        // The cast throws ClassCastException if the context is not a MainActivity; the activity is
        // kept to push the camp screen on tap.
        this.activity = (MainActivity) context;

        this.data = data;
        this.layoutId = R.layout.camp_cell;

        this.app = (BaseApp) context.getApplicationContext();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        // A null list counts as empty, so no rows are shown; getItem and getView still index the
        // list directly.
        return (data != null) ? data.size() : 0;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        // convertView is null only when no recycled row is offered; then the row is inflated and
        // its holder is cached as the tag, otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.campArea = convertView.findViewById(R.id.cellArea);
            viewHolder.banner = convertView.findViewById(R.id.banner);
            viewHolder.campName = convertView.findViewById(R.id.campName);


            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        final Camp camp = data.get(position);

        // Without metadata no image host is known, so the banner load is skipped.
        if (app.metaDataExist()) {

            // The three parts are joined with no separator, e.g. host "h/", directory "cafe/" and
            // banner "b.jpg" give "h/cafe/b.jpg", so any slashes must come from the parts
            // themselves.
            String bannerUrl = String.format("%s%s%s",
                                             BaseApp.getMetaData().getSubImgHost(),
                                             BaseApp.getMetaData().getImgDir("cafe"),
                                             camp.getBanner());

            Glide.with(convertView).load(bannerUrl)
                    .error(R.drawable.default_event)
                    .fitCenter().into(viewHolder.banner);

        }


        viewHolder.campName.setText(camp.getName());

        // A new listener is set on every bind so it captures this position's camp, which goes into
        // the Bundle as a Serializable under the key "camp".
        viewHolder.campArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("camp", camp);

                activity.fragmentPush(CampMainActivity.class, bundle);

            }
        });


        return convertView;
    }

}
