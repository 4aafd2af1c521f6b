/*
 * Builds one row of a prize list from the prize_ex_btn layout, which has a title, a content line
 * and a people line. Each of the three setters picks a mode by setting which of these views are
 * shown and then filling the visible ones. Hidden views use GONE, so they take up no space.
 */
package melvivio.stime.module.event.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvivio.stime.module.R;

public class PrizeExBtn extends LinearLayout {
    private TextView prizeTitle;
    private TextView prizeContent;
    private TextView prizePeople;

    public PrizeExBtn(Context context) {
        super(context);
        init();
    }

    public PrizeExBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrizeExBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated children are attached to this view, so the lookups below find them by id.
        inflater.inflate(R.layout.prize_ex_btn, this, true);

        prizeTitle = findViewById(R.id.prizeTitleText);
        prizeContent = findViewById(R.id.prizeContentText);
        prizePeople = findViewById(R.id.prizeContentPeople);
    }

    public void setPrizeRank(String title, String content){
        prizeTitle.setVisibility(VISIBLE);
        prizeContent.setVisibility(VISIBLE);
        // In the rank mode the people line is removed, so the row shows only the title and the
        // content.
        prizePeople.setVisibility(GONE);
        prizeTitle.setText(title);
        prizeContent.setText(content);
    }

    public void setPrizeRandomTitle(String title, String content, String people){
        prizeTitle.setVisibility(VISIBLE);
        prizeContent.setVisibility(VISIBLE);
        // All three views are shown, so this mode suits a row that carries the title, the content
        // and the people line.
        prizePeople.setVisibility(VISIBLE);
        prizeTitle.setText(title);
        prizeContent.setText(content);
        prizePeople.setText(people);
    }

    public void setPrizeRandomItem(String content, String people){
        // The title is removed, so the row shows only the content and the people line. Text set
        // earlier on the title stays but is not shown.
        prizeTitle.setVisibility(GONE);
        prizeContent.setVisibility(VISIBLE);
        prizePeople.setVisibility(VISIBLE);
        prizeContent.setText(content);
        prizePeople.setText(people);
    }

}
