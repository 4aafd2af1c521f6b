/*
 * Shows a paged history of heart gains, uses and purchases, and asks the host for more rows as the
 * list scrolls. Entries are string maps: those with a "type" key are gain or use records labelled
 * by type and sub_type, while entries without it are shown as payment charges with their "heart"
 * count. A null entry switches the row to its empty-state area. The hosting Context must implement
 * LoadMoreListener, whose loadMore is called when the second-to-last row is bound.
 */
package melvivio.stime.module.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.listener.LoadMoreListener;

public class HeartHistoryAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private BaseApp app;
    /**
     * Held by reference, so rows added to this list by the caller are counted on the next
     * getCount.
     */
    private ArrayList<Object> data;
    private int layoutRes;

    public HeartHistoryAdapter(Context context, ArrayList<Object> data){
        this.context = context;
        this.data = data;
        this.layoutRes = R.layout.heart_history_cell;
        this.app = (BaseApp)context.getApplicationContext();
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            convertView = layoutInflater.inflate(layoutRes, parent, false);

            holder = new ViewHolder();
            holder.heartHistoryArea = convertView.findViewById(R.id.heartHistoryArea);
            holder.heartHistoryNullArea = convertView.findViewById(R.id.heartHistoryNullArea);
            holder.heartDetail = convertView.findViewById(R.id.heartDetail);
            holder.heartCount = convertView.findViewById(R.id.heartCount);
            holder.heartType = convertView.findViewById(R.id.heartType);
            holder.heartDate = convertView.findViewById(R.id.heartDate);
            holder.heartImg = convertView.findViewById(R.id.heartImg);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Request the next page shortly before the end of the list is reached
        if(position == getCount() - 2){
            ((LoadMoreListener)context).loadMore();
        }

        // Both areas are set in each branch because a recycled row may have been showing either
        // one.
        if(data.get(position) != null){
            holder.heartHistoryNullArea.setVisibility(View.GONE);
            holder.heartHistoryArea.setVisibility(View.VISIBLE);

            HashMap<String, String> obj = (HashMap)data.get(position);
            // Maps with a "type" key are gain or use records; maps without it are treated as
            // payment charges.
            if(obj.containsKey("type")){
                String type = obj.get("type");
                String subType = obj.get("sub_type");
                // A type other than "save" or "use" leaves the label, color and icon from the
                // recycled row; a null type value throws here.
                if(type.equals("save")){
                    holder.heartType.setText(context.getString(R.string.heart_save));
                    holder.heartType.setTextColor(Color.parseColor("#df595a"));
                    holder.heartImg.setImageResource(R.drawable.heart_new);
                } else if(type.equals("use")){
                    holder.heartType.setText(context.getString(R.string.heart_use));
                    holder.heartType.setTextColor(Color.parseColor("#8d8d8d"));
                    holder.heartImg.setImageResource(R.drawable.heart_new_gray);
                }

                // sub_type is read for every typed record; a null value throws, and an unmatched
                // value keeps the previous detail text.
                if(subType.equals("gift")){
                    holder.heartDetail.setText(context.getString(R.string.heart_save_by_gift));
                } else if(subType.equals("ad")){
                    holder.heartDetail.setText(context.getString(R.string.heart_save_by_ad));
                } else if(subType.equals("event")){
                    holder.heartDetail.setText(context.getString(R.string.heart_use_by_event));
                }

                // Both typed cases use the plus prefix, e.g. amount "3" shows as " + 3".
                holder.heartCount.setText(" + " + obj.get("amount"));
            } else{
                holder.heartType.setText(context.getString(R.string.heart_charge));
                holder.heartType.setTextColor(Color.parseColor("#df595a"));
                holder.heartImg.setImageResource(R.drawable.heart_new);
                holder.heartDetail.setText(context.getString(R.string.heart_charge_by_payment));
                // Payment charges show a multiplier instead, e.g. heart "10" shows as " x 10".
                holder.heartCount.setText(" x " + obj.get("heart"));
            }

            // A missing date clears the text so a recycled row does not keep an old one.
            if(obj.get("wdate") != null){
                // The value is seconds since the epoch; casting to long before multiplying by 1000
                // avoids int overflow, since e.g. 3000000 * 1000 is past the int range. A
                // non-numeric string throws NumberFormatException.
                int wdate = Integer.parseInt(obj.get("wdate"));
                // The formatter uses the default locale and time zone and is created anew on each
                // bind.
                SimpleDateFormat transFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                holder.heartDate.setText(transFormat.format(new Date((long)wdate * 1000)));
            } else{
                holder.heartDate.setText("");
            }
        } else{
            holder.heartHistoryArea.setVisibility(View.GONE);
            holder.heartHistoryNullArea.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches both the record area and the empty-state area so getView can switch between them.
     */
    private class ViewHolder{
        View heartHistoryArea, heartHistoryNullArea;
        TextView heartType, heartDate, heartDetail, heartCount;
        ImageView heartImg;
    }
}
