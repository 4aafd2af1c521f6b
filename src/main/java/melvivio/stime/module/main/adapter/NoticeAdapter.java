/*
 * Lists notice board entries as collapsible rows: the title and formatted date always show, and
 * the HTML body shows in a WebView only while the row is expanded. The expanded state lives on the
 * row's ViewHolder, not on the data; a row is expanded during bind when its notice number matches
 * the item selected in the hosting NoticeBoardActivity, which the Context must be. Tapping a row
 * toggles the body and loads its HTML the first time it is opened after a bind.
 */
package melvivio.stime.module.main.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import melvivio.stime.module.R;
import melvivio.stime.module.main.NoticeBoardActivity;
import melvivio.stime.module.object.NoticeItem;

public class NoticeAdapter extends BaseAdapter {
    private ArrayList<NoticeItem> data;
    private Context context;
    private LayoutInflater layoutInflater;
    private int layoutRes;

    public NoticeAdapter(Context context, ArrayList<NoticeItem> data){
        this.data = data;
        this.layoutRes = R.layout.notice_brd_cell;
        this.context = context;
        // Gets the inflater as a system service, which has the same effect as LayoutInflater.from.
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public NoticeItem getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if(convertView == null) {
            convertView = this.layoutInflater.inflate(this.layoutRes, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.wdate = convertView.findViewById(R.id.wdate);
            holder.content = convertView.findViewById(R.id.content);
            // Starting flags for a newly inflated row; a recycled row keeps the flags left by the
            // row it showed before.
            holder.isSelect = false;
            holder.isLoading = false;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.title.setText(this.data.get(position).getTitle());
        // getWdate is in seconds; the cast to long happens before the multiply, so e.g. 2000000000
        // seconds does not overflow int.
        long time = (long)this.data.get(position).getWdate() * 1000;
        // "a" adds the locale's AM/PM marker to the 12-hour "hh" hour.
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
        holder.wdate.setText(transFormat.format(new Date(time)));
        // The cast throws unless the Context is a NoticeBoardActivity.
        String selectId = ((NoticeBoardActivity)this.context).getSelectItem();
        // A matching notice number expands the row; with no selection, or no match, the holder's
        // current flag is kept.
        if(selectId != null){
            if(this.data.get(position).getNo().equals(selectId))
                holder.isSelect = true;
        }

        // Cleared on every bind so the first tap after a rebind reloads the body for the row now
        // shown.
        holder.isLoading = false;
        if(!holder.isSelect){
            holder.content.setVisibility(View.GONE);
        }else{
            // Single-column layout fits the HTML to the row's width, with zoom and JavaScript
            // turned off.
            holder.content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            holder.content.getSettings().setSupportZoom(false);
            holder.content.getSettings().setBuiltInZoomControls(false);
            holder.content.getSettings().setJavaScriptEnabled(false);
            // setMixedContentMode is only available from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                holder.content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            holder.content.getSettings().setDefaultTextEncodingName("UTF-8");
            // Loaded with a base URL so that '#' and '%' in the HTML are not read as URL syntax.
            holder.content.loadDataWithBaseURL(null, this.data.get(position).getContent(), "text/html", "UTF-8", null);
            holder.content.setVisibility(View.VISIBLE);
        }

        // Toggle the notice body; its content is loaded only on first expansion
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing only hides the WebView; its loaded page stays for the next expansion.
                if(holder.isSelect){
                    holder.isSelect = false;
                    holder.content.setVisibility(View.GONE);
                }else{
                    holder.isSelect = true;

                    // isLoading marks the body as loaded since the last bind, so repeated taps do
                    // not reload it.
                    if(!holder.isLoading){
                        holder.content.getSettings().setSupportZoom(false);
                        holder.content.getSettings().setBuiltInZoomControls(false);
                        holder.content.getSettings().setJavaScriptEnabled(false);
                        holder.content.getSettings().setDefaultTextEncodingName("UTF-8");
                        // Uses the position this view was bound at; each bind installs a new
                        // listener with the current position.
                        holder.content.loadDataWithBaseURL(null, data.get(position).getContent(), "text/html", "UTF-8", null);
                        holder.isLoading = true;
                    }

                    holder.content.setVisibility(View.VISIBLE);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView wdate;
        WebView content;
        /**
         * Boxed Booleans that are set when the holder is created, so they are not null when read.
         */
        Boolean isSelect, isLoading;
    }
}
