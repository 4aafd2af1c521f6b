/*
 * Builds one vote option row for a camp post by inflating a cell layout into itself and holding
 * its child views. Callers pick a display mode with setPlayView or setFinishView and fill the row
 * with setItem and the rank setters. Voter names are collected one at a time through setVoteWriter
 * into a single ";"-joined string. setVoteState then splits that string to fill the voter label
 * and both count labels, so every setVoteWriter call for the row must come before it.
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import melvivio.stime.module.R;

public class CampPostVoteItem extends LinearLayout {

    private CheckBox voteCheck;
    private View voteInfoArea;
    private ImageView itemPhoto;
    private TextView rankText;
    private TextView item;
    private TextView responser;
    private TextView finishRank;
    private TextView finishCount;
    private TextView count;
    private Button showVoteOpinionBtn;
    private EditText voteOpinion;

    /**
     * Holds voter names joined by ";" (for example "A;B;C"); it starts empty and nothing in this
     * class clears it, so names add up for the life of the view.
     */
    private String voteResponser = "";

    public CampPostVoteItem(Context context) {
        super(context);
        init();
    }

    public CampPostVoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CampPostVoteItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors, so every child view field is bound once the row is
     * constructed, whichever way it is built.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camp_post_vote_cell, this, true);

        voteCheck = (CheckBox) findViewById(R.id.voteCheck);
        voteInfoArea = findViewById(R.id.voteInfoArea);
        itemPhoto = (ImageView) findViewById(R.id.itemPhoto);
        rankText = (TextView) findViewById(R.id.rankText);
        item = (TextView) findViewById(R.id.item);
        responser = (TextView) findViewById(R.id.responser);
        finishRank = (TextView) findViewById(R.id.finishRank);
        finishCount = (TextView) findViewById(R.id.finishCount);
        count = (TextView) findViewById(R.id.count);
        showVoteOpinionBtn = (Button) findViewById(R.id.showVoteOpinionBtn);
        voteOpinion = (EditText) findViewById(R.id.voteOpinion);
    }

    public CheckBox getCheckBox() {
        return voteCheck;
    }

    public View getVoteInfoArea() {
        return voteInfoArea;
    }

    public ImageView getPhotoView() {
        return itemPhoto;
    }

    public TextView getFinishRank() {
        return finishRank;
    }

    /**
     * Play mode shows the checkbox; the live count shows only when results may be shown, and both
     * finish labels stay hidden.
     */
    public void setPlayView(boolean showResult) {
        voteCheck.setVisibility(View.VISIBLE);
        if (showResult) {
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
        finishCount.setVisibility(View.GONE);
        finishRank.setVisibility(View.GONE);
    }

    /**
     * Finish mode hides the checkbox, the opinion field and the live count, and stops the info
     * area taking clicks; only the finish count can stay, and only when results may be shown.
     */
    public void setFinishView(boolean showResult) {
        voteCheck.setVisibility(View.GONE);
        voteInfoArea.setClickable(false);

        voteOpinion.setVisibility(View.GONE);
        finishRank.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
        if (showResult) {
            finishCount.setVisibility(View.VISIBLE);
        } else {
            finishCount.setVisibility(View.GONE);
        }
    }

    /**
     * rank must be non-null; an empty string changes nothing, so a label already showing stays as
     * it was until delRankText runs.
     */
    public void setRankText(String rank) {
        if (!rank.isEmpty()) {
            rankText.setText(rank);
            rankText.setVisibility(View.VISIBLE);
        }
    }

    public void delRankText() {
        rankText.setText("");
        rankText.setVisibility(View.GONE);
    }

    public EditText getOpinionView() {
        return voteOpinion;
    }

    public void showVoteOpinion() {
        voteOpinion.setVisibility(View.VISIBLE);
    }

    public void hideVoteOpinion() {
        voteOpinion.setVisibility(View.GONE);
    }

    public Button getShowVoteOpinionBtn() {
        return showVoteOpinionBtn;
    }

    /**
     * Shows the rank in place of the finish count, since both share the finish state of the row.
     */
    public void setFinishRank(String rank) {
        finishCount.setVisibility(View.GONE);
        finishRank.setVisibility(View.VISIBLE);
        finishRank.setText(rank);
    }

    /**
     * Both arguments must be non-null; an empty value leaves the current text or photo untouched.
     * The photo is loaded without Glide's memory or disk cache, so it is fetched again on each
     * call.
     */
    public void setItem(String item, String postPhoto) {
        if (!item.isEmpty()) {
            this.item.setText(item);
        }

        if (!postPhoto.isEmpty()) {
            itemPhoto.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(postPhoto).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(itemPhoto);
        }
    }

    public void setVoteWriter(String name) {
        if (!voteResponser.isEmpty()) {
            voteResponser = voteResponser + ";";
        }
        voteResponser = voteResponser + name;
    }

    /**
     * Example: names A, B, C and D give "A;B;C;D" and len 4; unless currentUserWrite is set, the
     * label reads "A B", the only string, "2" and the people string, and both counts read "4".
     * When currentUserWrite is true the names stay hidden but the counts are still set.
     */
    public void setVoteState(Context context, boolean currentUserWrite) {
        if (!voteResponser.isEmpty()) {
            String[] voteResponse = voteResponser.split(";");
            int len = voteResponse.length;

            if (len > 0 && !currentUserWrite) {
                responser.setVisibility(VISIBLE);
                if (len == 1) {
                    responser.setText(voteResponse[0]);
                } else if (len == 2) {
                    responser.setText(voteResponse[0] + " " + voteResponse[1]);
                } else if (len > 2) {
                    responser.setText(voteResponse[0] + " " + voteResponse[1] + " " + context.getString(R.string.only) + " " + String.valueOf(len - 2) + context.getString(R.string.people));
                }
            }

            count.setText(String.valueOf(len));
            finishCount.setText(String.valueOf(len));
        }
    }
}
