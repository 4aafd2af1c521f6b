/*
 * Supplies member rows, each a profile photo and a name, to an auto-complete dropdown backed by a
 * list of CampMember. While type is "member", rendering the second-to-last row asks the top
 * CampVotingActivity fragment for the next page and passes it this adapter. isLoadMore stops
 * repeat requests until setIsLoadMore(false) is called. setData replaces the rows in place and
 * addLoadMore appends to them.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampVotingActivity;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Util;

public class CampVoteAutoCompleteAdapter extends ArrayAdapter {

    private ArrayList<CampMember> data;
    /**
     * Set in getView when a page is requested; it is cleared only through setIsLoadMore.
     */
    private Boolean isLoadMore = false;
    /**
     * Paging only runs while this is "member"; setType changes it.
     */
    private String type = "member";
    private int layoutRes;
    private BaseApp app;
    private LayoutInflater layoutInflater;
    private MainActivity activity;

    public CampVoteAutoCompleteAdapter(Context context, ArrayList<CampMember> data){
        // getView inflates layoutRes itself, so the dropdown layout passed here is not used for
        // rows.
        super(context, android.R.layout.simple_dropdown_item_1line, data);
        activity = (MainActivity) context;
        this.data = data;
        layoutRes = R.layout.camp_vote_auto_complete_cell;
        app = (BaseApp) context.getApplicationContext();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CampMember getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears and refills the same list object instead of replacing the reference. The argument
     * must not be data itself, because clear() would then empty both.
     */
    public void setData(ArrayList<CampMember> campMemberArrayList){
        data.clear();
        data.addAll(campMemberArrayList);
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public void setIsLoadMore(Boolean isLoadMore){
        this.isLoadMore = isLoadMore;
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * Appends without calling any notify method, so rows already on screen are not redrawn until
     * the adapter is notified.
     */
    public void addLoadMore(ArrayList<CampMember> campMemberArrayList){
        data.addAll(campMemberArrayList);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if(convertView == null) {
            convertView = layoutInflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.autoMemberPhoto = (ImageView) convertView.findViewById(R.id.autoMemberPhoto);
            holder.autoMemberName = (TextView) convertView.findViewById(R.id.autoMemberName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        //목록 끝 근처에서 다음 멤버 페이지 요청 (isLoadMore 로 중복 요청 방지)
        if (position == getCount()-2 && type.equals("member")) {
            if(activity.getTopFragment() instanceof CampVotingActivity && !isLoadMore) {
                isLoadMore = true;
                ((CampVotingActivity) activity.getTopFragment()).loadMoreMemberList(CampVoteAutoCompleteAdapter.this);
            }
        }

        CampMember data = getItem(position);
        if(app.metaDataExist()) {
            String path;
            // The user's own row loads the main profile image and other rows load the thumbnail.
            // Both fall back to the round default on error. Without metadata nothing is loaded,
            // and a recycled row keeps its previous photo.
            if(app.getMyCode().equals(data.getCode())){
                path = Util.getProfileMainUrl(BaseApp.getMetaData(),data.getCode());
            }else{
                path = Util.getProfileThumbUrl(BaseApp.getMetaData(),data.getCode());
            }

            Glide.with(convertView).load(path).error(R.drawable.profile_default_round).fitCenter().into(holder.autoMemberPhoto);

        }
        holder.autoMemberName.setText(data.getCampUname());

        return convertView;
    }

    private class ViewHolder {
        ImageView autoMemberPhoto;
        TextView autoMemberName;
    }
}
