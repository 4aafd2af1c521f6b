/*
 * A ListView adapter that turns a list of string maps into send_heart_cell rows, each holding a
 * single button labelled with the row's "mpNick". Rows are recycled through a ViewHolder kept in
 * the view tag. Clicking a button passes that row's "mpNum" and "mpNick" to sendHeartSelect on the
 * PlayActivity received as frag.
 */
package melvivio.stime.bonihaniapp.event.play.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;

public class MainPlayerAdapter extends BaseAdapter {

    private STimeApp app;
    private LayoutInflater layoutInflater;

    private ArrayList<HashMap<String, String>> data;
    private int layout;
    private Context context;
    private Fragment frag;

    /**
     * The message list is held by reference, so the row count follows that list; the layout is
     * fixed to send_heart_cell.
     */
    public MainPlayerAdapter(Context context, Fragment frag, ArrayList<HashMap<String, String>> message) {

        this.data = message;
        this.layout = R.layout.send_heart_cell;
        this.frag = frag;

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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {

            convertView = layoutInflater.inflate(layout, parent, false);

            holder = new ViewHolder();
            holder.mainPlayerBtn = convertView.findViewById(R.id.mainPlayerBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> rowData = data.get(position);

        // These values are final so that the anonymous click listener can capture this row's
        // values.
        final String finalNum = rowData.get("mpNum");
        final String finalNick = rowData.get("mpNick");
        String finalEmail = rowData.get("mpEmail");

        holder.mainPlayerBtn.setText(finalNick);

        // The listener is replaced on every bind, so a recycled button always reports the row it
        // currently shows.
        holder.mainPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // frag must be a PlayActivity, or the cast throws ClassCastException on click.
                PlayActivity activity = (PlayActivity) frag;
                activity.sendHeartSelect(finalNum, finalNick);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        Button mainPlayerBtn;
    }
}
