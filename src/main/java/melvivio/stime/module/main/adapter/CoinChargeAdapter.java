/*
 * Binds a list of coin charge offers to rows of the shared charge cell layout for an AdapterView.
 * Each non-null entry is read as a map of strings: the first space-separated word of its "title"
 * becomes the shown amount, and its "price" is shown as it is. A coin icon and coin border are
 * applied on every bind. Rows are recycled through a ViewHolder kept in the view's tag, so the id
 * lookups happen once per inflated row.
 */
package melvivio.stime.module.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;

public class CoinChargeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private BaseApp app;
    /**
     * Held by reference, not copied, so the caller's later changes are what getCount and getView
     * read; entries are expected to be HashMap<String, String> or null.
     */
    private ArrayList<Object> data;
    private int layoutRes;

    public CoinChargeAdapter(Context context, ArrayList<Object> data){
        this.context = context;
        this.data = data;
        // Uses the same layout as the heart charge list; this adapter fills it with coin resources
        // instead.
        this.layoutRes = R.layout.heart_charge_cell;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is offered, so one is inflated and its child
        // views are cached; otherwise the cached holder is reused.
        if(convertView == null) {
            convertView = layoutInflater.inflate(layoutRes, parent, false);

            holder = new ViewHolder();
            holder.coinChargeIcon = convertView.findViewById(R.id.chargeItemIcon);
            holder.coinChargeCnt = convertView.findViewById(R.id.heartChargeCnt);
            holder.itemPriceArea = convertView.findViewById(R.id.itemPriceArea);
            holder.coinChargePrice = convertView.findViewById(R.id.heartChargePrice);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Null entries skip binding, so a recycled row keeps whatever the previous row put into
        // it.
        if(data.get(position) != null){
            HashMap<String, String> obj = (HashMap)data.get(position);
            // Keeps the text before the first space, e.g. a title "100 Coins" gives "100"; a title
            // with no space is used whole, and a missing "title" key throws.
            final String chargeAmount = obj.get("title").split(" ")[0];
            holder.coinChargeIcon.setImageResource(R.drawable.viewmore_coin);
            holder.coinChargeCnt.setText(chargeAmount);
            holder.itemPriceArea.setBackgroundResource(R.drawable.coin_charge_border);
            holder.coinChargePrice.setText(obj.get("price"));
            holder.coinChargePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that getView does not repeat findViewById on recycled rows.
     */
    private class ViewHolder{
        ImageView coinChargeIcon;
        TextView coinChargeCnt, coinChargePrice;
        View itemPriceArea;
    }
}
