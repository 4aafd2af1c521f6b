/*
 * Supplies rows to a list of country entries. Each entry is a String[] whose element 0 is turned
 * into a display name by CountryCodeHeadNumber and whose element 1 is shown as the code. getView
 * reuses recycled rows through a ViewHolder stored in the view tag.
 */
package melvivio.stime.module.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.account.CountryCodeHeadNumber;

public class CountryCodeAdapter extends BaseAdapter {
    private ArrayList<String[]> data;
    private int layout;
    private LayoutInflater inflater;

    public CountryCodeAdapter(Context context, ArrayList<String[]> data) {
        this.data = data;
        this.layout = R.layout.country_code_cell;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String[] getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflated with attachToRoot false, so the parent's layout params apply but the parent
            // list still attaches the row itself.
            convertView = inflater.inflate(layout, parent, false);
            holder = new ViewHolder();

            holder.name = (TextView)convertView.findViewById(R.id.countryName);
            holder.code = (TextView)convertView.findViewById(R.id.countryCode);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String[] countryInfo = data.get(i);
        holder.name.setText(CountryCodeHeadNumber.getDisplayCountryName(countryInfo[0]));
        holder.code.setText(countryInfo[1]);

        return convertView;
    }

    /**
     * Caches the two TextViews so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView name;
        TextView code;
    }
}
