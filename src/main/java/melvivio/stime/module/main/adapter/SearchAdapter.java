/*
 * Feeds a search result list built from sections, each an inner list of SearchItem, which are
 * flattened into one run of rows. getItem maps a flat position to its section and item and marks
 * the first row of each section; getView uses that mark to show the section's header. Each row
 * shows a camp or event banner loaded with Glide from a URL built from the app's MetaData, or a
 * bundled default image when metadata is missing or the banner name is empty. Title, premium and
 * on-air markers and an optional overview fill the rest of the row.
 */
package melvivio.stime.module.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.object.SearchItem;
import melvivio.stime.module.util.Debug;

public class SearchAdapter extends BaseAdapter {
    /**
     * The outer index is the section: 0, 1 and 2 get the on-air event, event and camp headers in
     * getView, and any later section gets none.
     */
    private ArrayList<ArrayList<SearchItem>> data;
    private Context context;
    private LayoutInflater layoutInflater;
    private BaseApp app;
    private int layoutRes;

    public SearchAdapter(Context context, ArrayList<ArrayList<SearchItem>> data){
        this.context = context;
        this.data = data;
        this.layoutRes = R.layout.search_cell;
        this.app = (BaseApp)context.getApplicationContext();
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the section list by reference without notifying observers.
     */
    public void setData(ArrayList<ArrayList<SearchItem>> data){
        this.data = data;
    }

    @Override
    public int getCount() {
        // The row count is the sum of all section sizes; empty sections add nothing.
        int cnt = 0;

        for(ArrayList<SearchItem> obj : this.data){
            cnt +=obj.size();
        }

        return cnt;
    }

    // Returns the section index for the first item of a section, -1 for the others
    @Override
    public Pair<Integer, SearchItem> getItem(int position) {
        // Subtracts each section's size until position falls inside one. E.g. with sizes [2, 0, 3]
        // and position 3: section 0 leaves 1, the empty section 1 leaves 1, so the result is (-1,
        // second item of section 2). Empty sections still advance index, keeping header numbers
        // tied to the outer index.
        int index = 0;

        for(ArrayList<SearchItem> obj : this.data){
            if(obj.size() > position){
                if(position == 0){
                    return new Pair<>(index, obj.get(position));
                }else{
                    return new Pair<>(-1, obj.get(position));
                }
            }else{
                index++;
                position -= obj.size();
            }
        }

        // Reached only when position is at or past the total count.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            convertView = this.layoutInflater.inflate(this.layoutRes, parent, false);

            holder = new ViewHolder();
            holder.header = convertView.findViewById(R.id.header);
            holder.banner = convertView.findViewById(R.id.banner);
            holder.title = convertView.findViewById(R.id.title);
            holder.premiumIcon = convertView.findViewById(R.id.premiumIcon);
            holder.overview = convertView.findViewById(R.id.overview);
            holder.isOnAir = convertView.findViewById(R.id.isOnAir);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Pair<Integer, SearchItem> data = getItem(position);
        // getItem's null result would throw here, so position must stay below getCount.
        Debug.log(data.toString());

        // Shown by default and hidden in the else branch, since a recycled row may carry a header
        // from a section start.
        holder.header.setVisibility(View.VISIBLE);
        if(data.first == 0){
            holder.header.setBackgroundResource(R.color.search_event);
            holder.header.setText(R.string.onAirEvent);
        }else if(data.first == 1){
            holder.header.setBackgroundResource(R.color.search_event);
            holder.header.setText(R.string.event);
        }else if(data.first == 2){
            holder.header.setBackgroundResource(R.color.search_camp);
            holder.header.setText(R.string.camp);
        }else{
            holder.header.setVisibility(View.GONE);
        }

        SearchItem item = data.second;
        // May be absent; it is only dereferenced in the branches where metaDataExist() returned
        // true.
        MetaData metaData = BaseApp.getMetaData();
        String banner = item.getBanner();

        if(item.getType().equals("camp")){
            // When metadata is missing or the banner name is empty, the bundled image is used; the
            // Glide request is cleared first so a late result from the recycled row's earlier load
            // cannot replace it.
            if(!this.app.metaDataExist() || banner.isEmpty()){
                Glide.with(convertView).clear(holder.banner);
                holder.banner.setImageResource(R.drawable.default_camp);
                // The camp fallback uses the item's own banner color as the background, and the
                // string must parse as a color or parseColor throws.
                holder.banner.setBackgroundColor(Color.parseColor(item.getCampBannerBg()));
            }else{
                // Clears any background color set by the fallback branch on a recycled row.
                holder.banner.setBackgroundResource(0);
                // The URL is host + camp image directory + file name, joined without adding
                // separators.
                String imgUrl = String.format("%s%s%s", metaData.getSubImgHost(), metaData.getImgDir("cafe"), banner);

                Glide.with(convertView)
                        .load(imgUrl)
                        .error(R.drawable.default_camp_blue)
                        .fitCenter()
                        .into(holder.banner);
            }

            holder.title.setTextColor(this.context.getResources().getColor(R.color.search_camp_title));
            holder.title.setText(item.getCampName());
        }else{
            // Events fall back to their own default image and clear any background left by a camp
            // row.
            if(!this.app.metaDataExist() || banner.isEmpty()){
                Glide.with(convertView).clear(holder.banner);
                holder.banner.setBackgroundResource(0);
                holder.banner.setImageResource(R.drawable.default_event);
            }else{
                holder.banner.setBackgroundResource(0);
                String imgUrl = String.format("%s%s%s", metaData.getSubImgHost(), metaData.getImgDir("room"), banner);

                // A banner value that already contains the room image directory is treated as a
                // path below the host and joined with a slash instead.
                if(banner.contains(metaData.getImgDir("room"))){
                    imgUrl = String.format("%s/%s", metaData.getSubImgHost(), banner);
                }

                Glide.with(convertView)
                        .load(imgUrl)
                        .error(R.drawable.default_event)
                        .fitCenter()
                        .into(holder.banner);
            }

            holder.title.setTextColor(ContextCompat.getColor(this.context, R.color.search_event_title));
            holder.title.setText(item.getEventTitle());
        }

        // Each marker is set both ways because the row view may be reused.
        if(item.isPremium()){
            holder.premiumIcon.setVisibility(View.VISIBLE);
        }else{
            holder.premiumIcon.setVisibility(View.GONE);
        }

        if(item.isOnAir()){
            holder.isOnAir.setVisibility(View.VISIBLE);
        }else{
            holder.isOnAir.setVisibility(View.GONE);
        }

        // An empty overview hides the text view; a null overview would throw here.
        if(item.getOverview().isEmpty()){
            holder.overview.setVisibility(View.GONE);
        }else{
            holder.overview.setVisibility(View.VISIBLE);
            holder.overview.setText(item.getOverview());
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView banner, premiumIcon, isOnAir;
        TextView header, title, overview;
    }
}
