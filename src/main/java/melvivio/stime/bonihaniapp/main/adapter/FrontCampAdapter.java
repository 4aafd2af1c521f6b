/*
 * Backs the camp list and puts the user's pinned camps first, in pin order, with an edit mode for
 * choosing pins. Pins are stored in PinDB's "pin_table" under "PIN_" plus the user code as camp
 * numbers joined by "/"; sortList reloads them, moves matching camps to the front, and drops and
 * re-saves pins whose camp is no longer listed. isPinSet toggles edit mode: entering prepares
 * tempPin from the saved pins, leaving writes tempPin back and nulls both lists. In edit mode each
 * cell shows a numbered pin button and overlay whose clicks add or remove the camp in tempPin.
 */
package melvivio.stime.bonihaniapp.main.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.fragment.FrontCampFragment;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.db.PinDB;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;

public class FrontCampAdapter extends BaseAdapter {

    private ArrayList<Camp> data;
    private int layout;
    private LayoutInflater layoutInflater;
    private FrontCampFragment fragment;
    /**
     * True while pin edit mode is on; it decides whether cells show the pin button and overlay.
     */
    private boolean pinFlag = false;
    /**
     * Makes getView sort only once per pass over the list: set after sorting on the first bind,
     * cleared when the last position is bound.
     */
    private boolean sortFlag = false;
    private SharedPreferences pref;
    /**
     * Saved pin order as camp numbers; stays null when nothing has been loaded, and savePinData
     * sets it back to null.
     */
    private ArrayList<String> pin = null;
    /**
     * Working selection during edit mode; created in setPinData and nulled in savePinData.
     */
    private ArrayList<String> tempPin = null;
    private STimeApp app;
    /* 캠프 리스트 어댑터 */
    public FrontCampAdapter(Context context, ArrayList<Camp> data, FrontCampFragment fragment) {

        this.app = (STimeApp) context.getApplicationContext();
        this.layoutInflater = LayoutInflater.from(context);
        // In the "CAMP_NEW_ALARM" preferences, each camp number maps to a value, and "1" marks the
        // camp as new.
        pref = context.getSharedPreferences("CAMP_NEW_ALARM", Context.MODE_PRIVATE);
        this.fragment = fragment;
        this.data = data;
        // Loads saved pins right away, which reads fragment.getContext(), so the fragment must be
        // attached when the adapter is built.
        getPinList();
        this.layout = R.layout.front_camp_cell;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Camp getItem(int position) {
        // Returns null for an empty list; a position out of range on a non-empty list still
        // throws.
        if(data.size()>0) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // When pins exist, sorting replaces data with a new list, so a caller holding the original
        // list no longer sees the displayed order. With no pins, the same list object is kept.
        if (!sortFlag) {
            data = sortList();
            sortFlag = true;
        }

        // For example, with 5 camps, binding position 4 clears the flag so the next pass sorts
        // again.
        if (position == data.size()-1) {
            sortFlag = false;
        }

        if (convertView == null) {
            convertView = this.layoutInflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.rootArea = convertView.findViewById(R.id.campLayout);
            holder.banner = convertView.findViewById(R.id.banner);
            holder.title = convertView.findViewById(R.id.title);
            holder.newIcon = convertView.findViewById(R.id.newIcon);
            holder.stateIcon = convertView.findViewById(R.id.stateIcon);
            holder.pinSelect = convertView.findViewById(R.id.pin_select);
            holder.pinBtn = convertView.findViewById(R.id.pinBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A selected camp shows its 1-based place in tempPin and a half-transparent black overlay.
        // For example, the third pinned camp shows "3"; unselected cells show a dimmed button and
        // a clear overlay.
        if (pinFlag) {
            holder.pinSelect.setVisibility(View.VISIBLE);
            holder.pinBtn.setVisibility(View.VISIBLE);
            if (tempPin != null && tempPin.contains(data.get(position).getNo())) {
                holder.pinBtn.setText(String.valueOf(tempPin.indexOf(data.get(position).getNo()) + 1));
                holder.pinBtn.setBackground(convertView.getResources().getDrawable(R.drawable.pin_circle_btn_1));
                holder.pinBtn.setAlpha(1.0f);
                holder.pinSelect.setBackgroundColor(Color.BLACK);
                holder.pinSelect.setAlpha(0.5f);
            } else {
                holder.pinBtn.setBackground(convertView.getResources().getDrawable(R.drawable.pin_circle_btn_2));
                holder.pinBtn.setAlpha(0.5f);
                holder.pinSelect.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            holder.pinBtn.setVisibility(View.GONE);
            holder.pinSelect.setVisibility(View.GONE);
        }

        // setClipToOutline needs API 21; the check is strictly greater than LOLLIPOP, so API 21
        // itself skips it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            holder.pinSelect.setClipToOutline(true);
        }

        if (data.size() > position) {

            Camp camp = data.get(position);

            // Uses a remote banner only when metadata exists and the banner name is non-empty and
            // does not contain "default". Otherwise it shows the default image over the camp's
            // banner color; Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            if (app.metaDataExist() && camp.getBanner() != null && !camp.getBanner().equals("") && !camp.getBanner().contains("default")) {

                holder.banner.setBackgroundResource(0);

                MetaData metaData = STimeApp.getMetaData();
                String fullName = String.format("%s%s%s",
                        metaData.getSubImgHost(), metaData.getImgDir("cafe"), camp.getBanner());
                // Clearing first cancels any load still pending from the cell's previous row
                // before the new URL is requested.
                Glide.with(convertView).clear(holder.banner);
                Glide.with(convertView).load(fullName).error(R.drawable.default_camp_blue).fitCenter().into(holder.banner);

            } else {
                Glide.with(convertView).clear(holder.banner);
                holder.banner.setImageResource(R.drawable.default_camp);
                holder.banner.setBackgroundColor(Color.parseColor(camp.getBannerBg()));
            }

            holder.title.setText(camp.getName());

            String wDate = pref.getString(camp.getNo(), "");
            if (wDate.equals("1")) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }

            // The waiting state "1" comes before owner and premium, so a pending camp shows the
            // wait icon even if it is owned or premium.
            if (camp.getState().equals("1")) {

                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.camp_wait_icon);

            } else if (camp.isOwner(app.getMyID())) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.camp_master_icon);
            } else if (camp.isPremium()) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.camp_premium_icon);
            } else {
                holder.stateIcon.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind, capturing this row's position and holder.
            // Removing a pin refreshes the list through the fragment so the other numbers shift;
            // adding just labels the cell with tempPin's new size. For example, with pins [A, B,
            // C], removing A makes B show "1" after the refresh.
            holder.pinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (tempPin != null && tempPin.contains(data.get(position).getNo())) {
                        holder.pinSelect.setBackgroundColor(Color.TRANSPARENT);
                        holder.pinBtn.setBackground(view.getResources().getDrawable(R.drawable.pin_circle_btn_2));
                        holder.pinBtn.setAlpha(0.5f);
                        tempPin.remove(data.get(position).getNo());
                        holder.pinBtn.setText("");
                        fragment.refreshListView();
                    } else {
                        holder.pinSelect.setBackgroundColor(Color.BLACK);
                        holder.pinSelect.setAlpha(0.5f);
                        holder.pinBtn.setAlpha(1.0f);
                        holder.pinBtn.setBackground(view.getResources().getDrawable(R.drawable.pin_circle_btn_1));
                        tempPin.add(data.get(position).getNo());
                        holder.pinBtn.setText(String.valueOf(tempPin.size()));
                    }

                }
            });

            // Tapping the overlay toggles the pin exactly like the pin button.
            holder.pinSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (tempPin != null && tempPin.contains(data.get(position).getNo())) {
                        holder.pinSelect.setBackgroundColor(Color.TRANSPARENT);
                        holder.pinBtn.setBackground(view.getResources().getDrawable(R.drawable.pin_circle_btn_2));
                        holder.pinBtn.setAlpha(0.5f);
                        tempPin.remove(data.get(position).getNo());
                        holder.pinBtn.setText("");
                        fragment.refreshListView();
                    }

                    else {
                        holder.pinSelect.setBackgroundColor(Color.BLACK);
                        holder.pinSelect.setAlpha(0.5f);
                        holder.pinBtn.setAlpha(1.0f);
                        holder.pinBtn.setBackground(view.getResources().getDrawable(R.drawable.pin_circle_btn_1));
                        tempPin.add(data.get(position).getNo());
                        holder.pinBtn.setText(String.valueOf(tempPin.size()));
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Reads the stored string and splits it on "/". String.split drops trailing empty strings, so
     * "12/7/" gives [12, 7]. An empty stored value leaves pin unchanged.
     */
    private void getPinList() {
        PinDB pinDB = new PinDB(fragment.getContext(), "pin_table");
        pinDB.getReadableDatabase();
        String pinData =  pinDB.get("PIN_" + app.getMyCode());
        pinDB.close();

        if (!pinData.isEmpty()) {
            String[] pinArray = pinData.split("/");
            if (pinArray.length > 0) {
                pin = new ArrayList<>(Arrays.asList(pinArray));
            }
        }
    }

    /**
     * Replaces the list and sorts it right away, so pinned camps lead before the next bind.
     */
    public void addList(ArrayList<Camp> data) {
        this.data = data;
        this.data = sortList();
    }

    /**
     * Writes only when pin is non-null: 0 stores an empty value, any other value stores the joined
     * pins. The list is re-sorted afterwards.
     */
    private void savePinList(int isSuccess) {
        if (pin != null) {
            StringBuilder sb = new StringBuilder();
            for (String pinItem : pin) {
                // Each entry is followed by a slash, so [12, 7] is stored as "12/7/".
                sb.append(pinItem + "/");
            }

            PinDB pinDB = new PinDB(fragment.getContext(), "pin_table");
            pinDB.getWritableDatabase();
            if (isSuccess == 0) {
                pinDB.put("PIN_" + app.getMyCode(), "");
            } else{
                pinDB.put("PIN_" + app.getMyCode(), sb.toString());
            }

            pinDB.close();
        }

        data = sortList();
    }

    /**
     * For each pin in order, moves the camp with that number from a working copy to the result,
     * then appends the remaining camps in their original order. For example, data [1, 2, 3] with
     * pins ["3", "9", "1"] drops "9", saves the shorter pin list, and returns [3, 1, 2].
     */
    private ArrayList<Camp> sortList() {

        ArrayList<Camp> sortedlist = new ArrayList<>();

        getPinList();

        if (pin != null && !pin.isEmpty() && !pin.get(0).isEmpty() && data.size() != 0) {

            ArrayList<Camp> tmp = new ArrayList<>(data);

            for (int i = 0; i < pin.size(); i++) {
                boolean flag = false;
                for (Camp camp : tmp) {
                    if (camp.getNo().equals(pin.get(i))) {
                        sortedlist.add(camp);
                        // Removing from tmp inside the for-each is safe here only because break
                        // follows at once, before the iterator advances.
                        tmp.remove(camp);
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    // Decrementing i makes the next pin, which has shifted into index i, get
                    // checked instead of skipped.
                    pin.remove(i);
                    i--;
                    savePinList(1);
                }
            }

            sortedlist.addAll(tmp);

            return sortedlist;

        } else {
            return data;
        }
    }

    /**
     * tempPin becomes the same list object as pin, not a copy, so edits during pin mode change pin
     * directly.
     */
    public void setPinData() {
        data = sortList();
        if (tempPin == null) {
            if (pin != null) {
                tempPin = pin;
            } else {
                tempPin = new ArrayList<>();
            }
        }
    }

    /**
     * A non-empty tempPin becomes the saved pin list. Otherwise an empty value is written, but
     * only if pin is non-null. Both lists are then cleared and nulled, so the next edit session
     * reloads from the database.
     */
    public void savePinData() {
        if (!tempPin.isEmpty() && tempPin != null) {
            pin = tempPin;
            Debug.log("SUCCESS");
            savePinList(1);
        } else {
            Debug.log("PINRESET@PINRESET@PINRESET@PINRESET@PINRESET@PINRESET@PINRESET@PINRESET@PINRESET!!");
            savePinList(0);
        }

        if (tempPin != null) {
            tempPin.clear();
            tempPin = null;
        }

        if (pin != null) {
            pin.clear();
            pin = null;
        }

    }

    /**
     * Flips edit mode and returns the new state. Entering prepares tempPin; leaving saves and
     * re-sorts so the new pin order shows at once.
     */
    public boolean isPinSet() {
        pinFlag = !pinFlag;

        if (pinFlag) {
            setPinData();
        } else {
            savePinData();
            data = sortList();
        }
        return pinFlag;

    }

    private class ViewHolder {
        View rootArea;
        ImageView banner;
        TextView title;
        ImageView newIcon;
        ImageView stateIcon;
        FrameLayout pinSelect;
        Button pinBtn;
    }
}
