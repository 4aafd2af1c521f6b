/*
 * Lists recommended camps as numbered rows, each showing a 1-based rank and the camp's name, and
 * recycles rows through a ViewHolder kept in the view's tag.
 */
package melvivio.stime.module.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;

public class SearchRecommendAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and getView read it directly on each call.
     */
    private ArrayList<Camp> data;
    private LayoutInflater layoutInflater;
    private int layoutRes;

    public SearchRecommendAdapter(Context context, ArrayList<Camp> data){
        this.data = data;
        this.layoutRes = R.layout.search_recommend_cell;
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Camp getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflate and cache child views only when no recycled row is offered.
        if(convertView == null) {
            convertView = this.layoutInflater.inflate(this.layoutRes, parent, false);

            holder = new ViewHolder();
            holder.no = convertView.findViewById(R.id.no);
            holder.campName = convertView.findViewById(R.id.campName);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Camp camp = this.data.get(position);

        // The rank is position plus one, so the first camp shows "1"; the order comes straight
        // from the list.
        holder.no.setText(String.valueOf(position + 1));
        holder.campName.setText(camp.getName());

        return convertView;
    }

    private class ViewHolder {
        TextView no;
        TextView campName;
    }
}
