/*
 * A team list adapter that binds Team objects into play_team_cell rows. Each row shows the team's
 * name, score and rank. It shows a panel image when the photo file name contains "gt_", and a
 * highlighted background when the team number equals myTmNo. Whether the score area shows is
 * decided in order by myTmNo being "-1", the event rank flag being "0", and the adapter's flag.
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

import java.util.ArrayList;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.util.Debug;

public class PlayTeamAdapter extends BaseAdapter {

    private STimeApp app;
    private LayoutInflater layoutInflater;
    private ArrayList<Team> data;
    private String myTmNo;
    private boolean flag;
    private int layout;

    /**
     * myTmNo marks the user's own team and may be null. flag is the last test that decides whether
     * the score area is shown.
     */
    public PlayTeamAdapter(Context context, ArrayList<Team> data, String myTmNo, boolean flag) {

        this.data = data;
        this.myTmNo = myTmNo;

        this.flag = flag;

        if(flag)
            this.layout = R.layout.play_team_cell;
        else
            this.layout = R.layout.play_team_cell;

        app = (STimeApp) context.getApplicationContext();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getMyTmNo() {

        return myTmNo;
    }

    @Override
    public int getCount() {

        // A null list is treated as empty, giving zero rows.
        if(data == null)
            return 0;

        return data.size();
    }

    @Override
    public Team getItem(int position) {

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

            holder.teamBg = convertView.findViewById(R.id.teamBg);
            holder.teamName = convertView.findViewById(R.id.teamName);

            holder.score = convertView.findViewById(R.id.score);
            holder.teamPhoto = convertView.findViewById(R.id.teamPhoto);
            holder.teamRank = convertView.findViewById(R.id.teamRank);
            holder.teamScoreArea = convertView.findViewById(R.id.teamScoreArea);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Team team = data.get(position);


        holder.teamName.setText(team.getName());
        holder.score.setText(String.valueOf(team.getScore()));

        if(app.metaDataExist()) {

            String img = team.getPhotoFileName();

            // Names containing "gt_" are loaded from the sub image host plus the "panel" directory
            // plus the file name, joined with no separator. Any other name uses the bundled
            // team_default_img.
            if(img.contains("gt_")) {

                String url = String.format("%s%s%s", STimeApp.getMetaData().getSubImgHost(),
                        STimeApp.getMetaData().getImgDir("panel"), img);

                Glide.with(convertView)
                        .load(url)
                        .error(R.drawable.team_default_img)
                        .fitCenter()
                        .into(holder.teamPhoto);
            } else {
                holder.teamPhoto.setImageResource(R.drawable.team_default_img);
            }
        }

        // With a null myTmNo no row is highlighted; otherwise the row whose number equals myTmNo
        // gets team_my_bg, and getNo must not be null.
        if((myTmNo != null) && (team.getNo().equals(myTmNo)))
            holder.teamBg.setBackgroundResource(R.drawable.team_my_bg);
        else
            holder.teamBg.setBackgroundResource(R.drawable.team_bg);

        // Rank 0 uses INVISIBLE rather than GONE, so the rank slot still takes up space and the
        // row layout stays aligned.
        if(team.getRank() == 0)
            holder.teamRank.setVisibility(View.INVISIBLE);
        else
            holder.teamRank.setVisibility(View.VISIBLE);

        holder.teamRank.setText(String.valueOf("" + team.getRank()));

        Debug.log("TeamRank: "+team.getRank());

        // For example, with myTmNo "3", the event rank flag "1" and flag true, the area is
        // VISIBLE. A myTmNo of "-1", a rank flag of "0" or a false flag each hide it.
        if("-1".equals(myTmNo))
            holder.teamScoreArea.setVisibility(View.GONE);
        else{
            if(app.getEvent().getRankFlag().equals("0"))
                holder.teamScoreArea.setVisibility(View.GONE);
            else{
                if(flag)
                    holder.teamScoreArea.setVisibility(View.VISIBLE);
                else
                    holder.teamScoreArea.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    private class ViewHolder {

        View teamBg;
        TextView teamName;
        TextView score;
        ImageView teamPhoto;
        TextView teamRank;
        View teamScoreArea;
    }
}
