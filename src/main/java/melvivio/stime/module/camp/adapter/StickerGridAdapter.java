/*
 * Fills one page of a sticker grid from an array of drawable ids, where a zero id is an empty cell
 * with no image and no click handler. Tapping a sticker builds a code from category, page and the
 * cell index. It passes the drawable id and that code to the top fragment if that fragment
 * implements CampStickerClickListener.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.listener.CampStickerClickListener;
import melvivio.stime.module.main.MainActivity;

public class StickerGridAdapter extends BaseAdapter {

    private int[] data;
    private int category;
    private int page;
    private int layoutRes;
    private MainActivity activity;
    private LayoutInflater inflater;

    public StickerGridAdapter(Context context, int[] data,int category,int page) {
        super();
        // The context must be a MainActivity, because the click handler reads the top fragment
        // from it.
        activity = (MainActivity) context;
        this.data = data;
        this.category = category;
        this.page = page;
        layoutRes = R.layout.camp_sticker_list_cell;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Integer getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Zero cells also clear the image and the listener, so a recycled view keeps neither its
        // old sticker nor its old click.
        if(data[index] != 0){
            holder.icon.setImageResource(data[index]);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: category 0, page 1, index 3 gives "2." + "9" = "2.9". Other
                    // categories omit the prefix. Pages other than 0 or 1 add no number, which
                    // leaves "2." or an empty code.
                    String stickerCode = "";

                    if(category ==0){
                        stickerCode += "2.";
                    }

                    if(page == 0){
                        stickerCode += String.valueOf(index);
                    }else if(page == 1){
                        // Page 1 adds 6 to the cell index, so its index 0 becomes code number 6.
                        stickerCode += String.valueOf(index+6);
                    }

                    if(activity.getTopFragment() instanceof CampStickerClickListener){
                        ((CampStickerClickListener)activity.getTopFragment()).stickerClick(data[index],stickerCode);
                    }
                }
            });
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.setOnClickListener(null);
        }


        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
    }
}
