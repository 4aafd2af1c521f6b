/*
 * Binds heart charge offers to rows of the charge cell layout and asks for confirmation when a
 * price is tapped. Each non-null entry is a string map whose "title" supplies the amount (its
 * first space-separated word) and whose "price" is shown as the tappable text. Tapping the price
 * builds an AlertDialog whose message embeds that amount, with OK and Cancel buttons. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package melvivio.stime.module.main.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class HeartChargeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private BaseApp app;
    /**
     * Held by reference; entries must be HashMap<String, String> or null for the cast in getView.
     */
    private ArrayList<Object> data;
    private int layoutRes;

    public HeartChargeAdapter(Context context, ArrayList<Object> data){
        this.context = context;
        this.data = data;
        // Shares its cell layout with the coin charge list; this adapter also binds the price icon
        // and makes it visible.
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

        // Inflate and cache child views only when no recycled row is offered.
        if(convertView == null) {
            convertView = layoutInflater.inflate(layoutRes, parent, false);

            holder = new ViewHolder();
            holder.heartChargeIcon = convertView.findViewById(R.id.chargeItemIcon);
            holder.heartChargeCnt = convertView.findViewById(R.id.heartChargeCnt);
            holder.itemPriceArea = convertView.findViewById(R.id.itemPriceArea);
            holder.priceIcon = convertView.findViewById(R.id.priceIcon);
            holder.heartChargePrice = convertView.findViewById(R.id.heartChargePrice);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Null entries skip binding, leaving a recycled row with its earlier content.
        if(data.get(position) != null){
            HashMap<String, String> obj = (HashMap)data.get(position);
            // Final because the click listener below captures it; for a title like "50 Hearts" the
            // amount is "50", and a missing "title" key throws.
            final String chargeAmount = obj.get("title").split(" ")[0];
            holder.heartChargeIcon.setImageResource(R.drawable.heart_new);
            holder.heartChargeCnt.setText(chargeAmount);
            holder.itemPriceArea.setBackgroundResource(R.drawable.heart_charge_border);
            holder.priceIcon.setVisibility(View.VISIBLE);
            holder.heartChargePrice.setText(obj.get("price"));
            // A new listener is set on every bind, replacing the one from the row this view showed
            // before, so the captured amount always belongs to the current row.
            holder.heartChargePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(context.getString(R.string.alert));
                    // The amount is passed as a format argument to the message string resource.
                    dialog.setMessage(context.getString(R.string.heart_charging_msg, chargeAmount));
                    dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

                    // Cancel closes the dialog without further action.
                    dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views, including the price icon, for reuse on recycled rows.
     */
    private class ViewHolder{
        ImageView heartChargeIcon, priceIcon;
        TextView heartChargeCnt, heartChargePrice;
        View itemPriceArea;
    }
}
