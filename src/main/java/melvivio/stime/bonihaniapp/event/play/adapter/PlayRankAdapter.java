/*
 * A ranking list adapter over User objects that inflates play_rank_popup_cell rows. Row 0 shows
 * the my-rank header. Row 1 shows the general rank header and, when flag is 1, the participant
 * count stored by setUserCnt. Later rows show no header. Each row shows the rank text, the
 * nickname, an optional id suffix, a comma-grouped score and, when app metadata exists, a profile
 * thumbnail loaded with Glide.
 */
package melvivio.stime.bonihaniapp.event.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.util.Util;

public class PlayRankAdapter extends BaseAdapter {

    /**
     * Only the value 1 is tested; it enables the participant count on row 1.
     */
    private int flag = -1;
    /**
     * Shown on row 1 until setUserCnt stores another value; setUserCnt only assigns, so the new
     * text appears the next time row 1 is bound.
     */
    private String userCnt = "0";
    private STimeApp app;
    private LayoutInflater layoutInflater;
    private ArrayList<User> data;
    private int layout;

    public PlayRankAdapter(Context context, ArrayList<User> data, int flag) {

        this.data = data;
        this.layout = R.layout.play_rank_popup_cell;
        this.flag = flag;

        app = (STimeApp) context.getApplicationContext();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public User getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null) {

            convertView = layoutInflater.inflate(layout, parent, false);

            holder = new ViewHolder();

            holder.background = convertView.findViewById(R.id.background);
            holder.rank = convertView.findViewById(R.id.rank);

            holder.nickName = convertView.findViewById(R.id.nickName);
            holder.phone = convertView.findViewById(R.id.phone);

            holder.score = convertView.findViewById(R.id.score);
            holder.profilePhoto = convertView.findViewById(R.id.profilePhoto);

            holder.myRankHeader = convertView.findViewById(R.id.myRankHeader);
            holder.rankHeader = convertView.findViewById(R.id.rankHeader);
            holder.userCntText = convertView.findViewById(R.id.userCnt);


            holder.rankPeople = convertView.findViewById(R.id.rankPeople);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        User user = data.get(position);

        // Header visibility is set per position because a recycled convertView may still carry the
        // headers of the row it showed before.
        if(position < 2) {

            if(position == 0) {

                holder.rankPeople.setVisibility(View.GONE);
                holder.rankHeader.setVisibility(View.GONE);
                holder.myRankHeader.setVisibility(View.VISIBLE);

            } else {

                holder.rankHeader.setVisibility(View.VISIBLE);
                holder.myRankHeader.setVisibility(View.GONE);

                if(flag == 1) {

                    holder.rankPeople.setVisibility(View.VISIBLE);
                    holder.userCntText.setText(userCnt);
                }
            }

        } else {

            holder.rankPeople.setVisibility(View.GONE);
            holder.rankHeader.setVisibility(View.GONE);

            holder.myRankHeader.setVisibility(View.GONE);
        }

        holder.rank.setText(user.getRankInCh());
        holder.nickName.setText(user.getNickname());

        String userID = user.getShareId();

        if((userID != null) && (!userID.isEmpty())) {

            String temp = userID;

            // Only the text after the first dash is shown, so "x-y-z" displays "y-z"; an id
            // without a dash is shown whole.
            if(userID.contains("-"))
                temp = userID.substring(userID.indexOf("-")+1);

            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setText(temp);

        } else {

            holder.phone.setVisibility(View.GONE);
        }

        String scoreFind = "0";

        // An empty score shows "0"; otherwise the score must parse as an int, and 1234567 is shown
        // as "1,234,567".
        if(!user.getScore().isEmpty()) {

            int score = Integer.parseInt(user.getScore());
            DecimalFormat df = new DecimalFormat("###,###");
            scoreFind = df.format(score);
        }

        holder.score.setText(scoreFind);

        // The thumbnail URL is built from the app metadata and the user's ucode; if loading fails,
        // Glide shows side_profile_default.
        if(app.metaDataExist()) {

            String ucode = user.getUcode();
            String profileUrl = Util.getProfileThumbUrl(STimeApp.getMetaData(), ucode);

            Glide.with(convertView)
                    .load(profileUrl)
                    .error(R.drawable.side_profile_default)
                    .fitCenter()
                    .into(holder.profilePhoto);
        }

        return convertView;
    }

    /**
     * Stores the count text shown on row 1 when flag is 1.
     */
    public void setUserCnt(String userCnt) {

        this.userCnt = userCnt;
    }

    private class ViewHolder {

        View background;
        TextView rank;

        TextView nickName;
        TextView phone;

        TextView score;
        ImageView profilePhoto;

        View myRankHeader;

        View rankHeader;
        TextView userCntText;

        View rankPeople;
    }
}
