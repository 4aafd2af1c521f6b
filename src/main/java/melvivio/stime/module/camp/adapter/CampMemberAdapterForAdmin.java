/*
 * Feeds a pinned-header, sectioned list of camp members for admins. Each Pair holds a section
 * title and its members, and the members of all sections are shown as one flat run of rows.
 * getItem, getSectionForPosition and getPositionForSection all find positions by walking the
 * sections and adding up their sizes. Each row shows the name, the phone when it is open, and
 * either an add button or, for a camp manager, a remove button. Both buttons carry the row's
 * member in their tag for the listeners set through setAddListener and setRemoveListener.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.util.AmazingAdapter;

public class CampMemberAdapterForAdmin extends AmazingAdapter {

    private LayoutInflater inflater;
    private List<Pair<String, List<CampMember>>> data;
    private int layout_2;
    private View.OnClickListener addListener;
    private View.OnClickListener removeListener;

    public CampMemberAdapterForAdmin(Context context, List<Pair<String, List<CampMember>>> data) {
        this.data = data;
        this.layout_2 = R.layout.camp_member_cell;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The total row count is the sum of the section sizes; section titles add no rows.
        int res = 0;
        for(int i = 0 ; i < data.size() ; i++)
            res += data.get(i).second.size();
        return res;
    }

    @Override
    public CampMember getItem(int position) {
        // With section sizes [3, 2], position 4 passes the first section (offset 3) and lands in
        // the second section at index 1. Positions of 5 or more return null.
        int res1 = 0;

        for(int i = 0 ; i < data.size() ; i++){
            if(position >= res1 && position < data.get(i).second.size()+res1){
                return data.get(i).second.get(position-res1);
            }

            res1 += data.get(i).second.size();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // Called for each row. When displaySectionHeader is set, the header shows the title of the
        // row's section.
        if (displaySectionHeader) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = ((TextView) view.findViewById(R.id.header));
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners are attached only when a row view is first inflated, so setAddListener and
        // setRemoveListener must be called before the list builds its rows. Reused views keep the
        // listeners they got at that time.
        if (convertView == null) {
            convertView = inflater.inflate(layout_2, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.addBtn = (Button) convertView.findViewById(R.id.addBtn);
            holder.removeBtn = (Button) convertView.findViewById(R.id.removeBtn);
            holder.addBtn.setOnClickListener(addListener);
            holder.removeBtn.setOnClickListener(removeListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CampMember obj = getItem(position);

        // The tags are rewritten on each bind so a shared listener reads the member of the row
        // currently shown.
        holder.addBtn.setTag(obj);
        holder.removeBtn.setTag(obj);

        holder.name.setText(obj.getCampUname());
        if(obj.isOpenPhone()){
            String phone = "";
            // Shows only the text after the first '-', so '010-1234-5678' becomes '1234-5678'.
            if (obj.getPhone().contains("-")) {
                phone = obj.getPhone().substring(obj.getPhone().indexOf("-") + 1);
            } else
                phone = obj.getPhone();

            holder.phone.setText(phone);
            holder.phone.setVisibility(View.VISIBLE);
        } else {
            holder.phone.setVisibility(View.GONE);
        }

        // Managers can only be removed and others can only be added, so exactly one of the two
        // buttons is visible.
        if (obj.isCampManager()){
            holder.addBtn.setVisibility(View.GONE);
            holder.removeBtn.setVisibility(View.VISIBLE);
        } else {
            holder.addBtn.setVisibility(View.VISIBLE);
            holder.removeBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header;
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
        // Puts alpha in the top byte over white: alpha 128 gives 0x80FFFFFF, a half-transparent
        // white.
        lSectionHeader.setTextColor(alpha << 24 | (0xFFFFFF));
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with sizes [3, 2], section 5 becomes 1 and returns 3.
        // With no sections the clamp gives -1, the loop never matches, and 0 is returned.
        if (section < 0) section = 0;
        if (section >= data.size()) section = data.size() - 1;
        int c = 0;
        for (int i = 0; i < data.size(); i++) {
            if (section == i) {
                return c;
            }
            c += data.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int res1 = 0;

        for(int i = 0 ; i < data.size() ; i++){
            if(position >= res1 && position < data.get(i).second.size()+res1){
                return i;
            }

            res1 += data.get(i).second.size();
        }
        // Positions past the last member return -1.
        return -1;
    }

    @Override
    public String[] getSections() {
        // Titles come out in list order, so the array index equals the section index used by the
        // lookups above.
        String[] res = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            res[i] = data.get(i).first;
        }
        return res;
    }

    private class ViewHolder {
        TextView name;
        TextView phone;
        Button addBtn;
        Button removeBtn;
    }

    public void setAddListener(View.OnClickListener addListener) {
        this.addListener = addListener;
    }

    public void setRemoveListener(View.OnClickListener removeListener) {
        this.removeListener = removeListener;
    }
}
