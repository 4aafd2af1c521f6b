/*
 * A chat-style list adapter over string maps with "type" and "msg" keys, with one TextView per row
 * from user_opinion_cell. The type selects the text colour: "OwnerMsg" is yellow and its message
 * is passed through SlangUtil.translatesSlangTxt, "OptChange" is cyan, and any other type is
 * white.
 */
package melvivio.stime.bonihaniapp.event.play.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.module.util.SlangUtil;

public class UserOpinionAdapter extends BaseAdapter {

    private STimeApp app;
    private LayoutInflater layoutInflater;
    private ArrayList<HashMap<String, String>> data;
    private int layout;

    /**
     * The list is held by reference, so rows follow changes to it after the adapter is notified.
     */
    public UserOpinionAdapter(Context context, ArrayList<HashMap<String, String>> data) {

        this.data = data;
        this.layout = R.layout.user_opinion_cell;

        app = (STimeApp) context.getApplicationContext();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when there is no recycled view; otherwise the holder stored in
        // its tag supplies the TextView.
        if (convertView == null) {

            convertView = layoutInflater.inflate(layout, parent, false);

            holder = new ViewHolder();
            holder.userText = convertView.findViewById(R.id.userText);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // When the list is empty, the row is returned without setting its text or colour.
        int count = getCount();

        if (count > 0) {

            HashMap<String, String> rowData = data.get(position);

            String type = rowData.get("type");
            String msg = rowData.get("msg");

            // Each row map needs a non-null "type", since equals is called on it directly.
            if (type.equals("OwnerMsg")) {

                holder.userText.setTextColor(Color.YELLOW);
                // Only owner messages go through the slang translation; the translated text
                // replaces msg before it is displayed.
                msg = SlangUtil.translatesSlangTxt(msg);
            }

            else if (type.equals("OptChange"))
                holder.userText.setTextColor(Color.parseColor("#00ffff"));
            else
                holder.userText.setTextColor(Color.WHITE);

            // The colour is set on every bind, so a recycled row never keeps the previous
            // message's colour.
            holder.userText.setText(msg);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView userText;
    }
}
