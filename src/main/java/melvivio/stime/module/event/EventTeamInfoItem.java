/*
 * A row view that shows one team's name, leader and photo. Each constructor inflates the cell
 * layout into this LinearLayout and looks up its three child views, so setTeamInfo can fill them
 * from a Team right after construction.
 */
package melvivio.stime.module.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Team;

public class EventTeamInfoItem extends LinearLayout {
    private TextView teamName;
    private TextView teamLeader;
    private ImageView teamPhoto;

    public EventTeamInfoItem(Context context) {
        super(context);
        init();
    }

    public EventTeamInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventTeamInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.event_team_info_cell, this, true);

        teamName = findViewById(R.id.teamName);
        teamLeader = findViewById(R.id.teamLeader);
        teamPhoto = findViewById(R.id.teamPhoto);
    }

    /**
     * Name and leader are always set, but the photo changes only when metadata exists; otherwise
     * it keeps whatever image it already had. Only names containing "gt_" are fetched with Glide,
     * which falls back to the default team image if loading fails; any other name shows the
     * default at once.
     */
    public void setTeamInfo(BaseApp app, Team team) {
        teamName.setText(team.getName());
        teamLeader.setText(team.getLeaderName());
        if (app.metaDataExist()) {
            String img = team.getPhotoFileName();
            if (img.contains("gt_")) {
                String imgUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("panel"), img);
                Glide.with(getContext()).load(imgUrl)
                        .error(R.drawable.team_default_img).fitCenter().into(teamPhoto);
            } else {
                teamPhoto.setImageResource(R.drawable.team_default_img);
            }
        }
    }
}
