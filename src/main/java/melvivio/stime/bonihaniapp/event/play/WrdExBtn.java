/*
 * A compound LinearLayout that inflates wrd_ex_btn into itself and shows one answer option's text
 * along with percentage statistics. Every constructor runs init, which binds the child views and
 * hides exStat until a statistic arrives. Each show method takes a rate string and a graph value.
 * It drops a trailing ".0" from the rate text and turns the graph value into a ClipDrawable level
 * on a cover image. The quiz and survey variants recolour the main cover and background. The word
 * variants hide exStat and exStatCover and fill quesStat or srvStat instead.
 */
package melvivio.stime.bonihaniapp.event.play;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.util.Debug;

public class WrdExBtn extends LinearLayout {

    private View background;
    private View wrdSrvArea;

    /**
     * The three covers are expected to hold ClipDrawables, because the show methods cast their
     * drawables and set clip levels on them.
     */
    private ImageView exStatCover;
    private ImageView quesStatCover;
    private ImageView srvStatCover;

    private TextView exText;
    private TextView exStat;
    private TextView quesStat;
    private TextView srvStat;

    private boolean isCorrect = false;  // 정답 처리한 버튼 여부

    public WrdExBtn(Context context) {

        super(context);
        init();
    }

    public WrdExBtn(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }


    public WrdExBtn(Context context, AttributeSet attrs, int defStyleAttr ) {

        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.wrd_ex_btn, this, true);

        background = findViewById(R.id.background);
        wrdSrvArea = findViewById(R.id.wrdSrvArea);

        exStatCover = findViewById(R.id.exStatCover);
        quesStatCover = findViewById(R.id.quesStatCover);
        srvStatCover = findViewById(R.id.srvStatCover);

        exText = findViewById(R.id.exText);
        exStat = findViewById(R.id.exStat);

        quesStat = findViewById(R.id.quesStat);
        srvStat = findViewById(R.id.srvStat);

        // exStat stays hidden until showQuizStatistic or showSurveyStatistic makes it VISIBLE; the
        // word graph methods set it GONE instead.
        exStat.setVisibility(View.INVISIBLE);
    }

    public void setText(String s) {

        exText.setText(s);
    }

    /**
     * Switches the cover and background to the blue drawables, shows the rate on exStat, and fills
     * the cover according to graph unless isCorrect is set.
     */
    public void showQuizStatistic(String rawRate, String graph) {

        Debug.log("AA");
        exStatCover.setImageResource(R.drawable.sel_stat_cover_blue);
        background.setBackgroundResource(R.drawable.sel_normal_blue);
        exStat.setVisibility(View.VISIBLE);

        // The rate is split at the first dot, so "45.0%" gives "45" and "0%" and is shown as
        // "45%", while "45.5%" is shown unchanged; rawRate needs a dot for temp[1] to exist.
        String[] temp = rawRate.split("\\.");

        if (temp[1].equals("0%"))
            exStat.setText(temp[0] + "%");
        else
            exStat.setText(rawRate);

        if (!isCorrect) {
            exStatCover.setVisibility(View.VISIBLE);

            ClipDrawable imgSelStat = (ClipDrawable) exStatCover.getDrawable();
            // Level is round(graph * 100), so "12.5" becomes 1250; a ClipDrawable level runs from
            // 0 to 10000, so a graph of 100 shows the full image.
            int level = Math.round(Float.parseFloat(graph) * 100);
            imgSelStat.setLevel(level);
        }
    }

    /**
     * Same steps as showQuizStatistic, but with the orange cover and background drawables.
     */
    public void showSurveyStatistic(String rawRate, String graph) {

        Debug.log("BB");
        exStatCover.setImageResource(R.drawable.wrd_stat_cover_orange);
        background.setBackgroundResource(R.drawable.wrd_stat_normal_orange);

        exStat.setVisibility(View.VISIBLE);

        String[] temp = rawRate.split("\\.");

        if (temp[1].equals("0%"))
            exStat.setText(temp[0] + "%");
        else
            exStat.setText(rawRate);

        if (!isCorrect) {
            exStatCover.setVisibility(View.VISIBLE);

            ClipDrawable imgSelStat = (ClipDrawable) exStatCover.getDrawable();
            int level = Math.round(Float.parseFloat(graph) * 100);
            imgSelStat.setLevel(level);
        }
    }

    /**
     * Turns the option text black and shows exStatCover without changing its clip level, so the
     * cover keeps whatever level a previous statistic call set.
     */
    public void showAnswer() {

        exText.setTextColor(Color.BLACK);

        exStatCover.setVisibility(VISIBLE);
    }

    /**
     * Fills quesStat and its cover instead of exStat. The level is parsed before the isCorrect
     * check, so a non-numeric graph throws even when the cover would be skipped.
     */
    public void showWrdQuesGraph(String rawRate, String graph) {

        Debug.log("ques: " + rawRate);

        int level = Math.round(Float.parseFloat(graph) * 100);

        if (exStatCover.getVisibility() != View.GONE)
            exStatCover.setVisibility(View.GONE);

        if (exStat.getVisibility() != View.GONE)
            exStat.setVisibility(View.GONE);


        String[] temp = rawRate.split("\\.");

        if (temp[1].equals("0%"))
            quesStat.setText(temp[0] + "%");
        else
            quesStat.setText(rawRate);

        if (!isCorrect) {
            quesStatCover.setVisibility(View.VISIBLE);

            ClipDrawable imgSelStat = (ClipDrawable) quesStatCover.getDrawable();
            imgSelStat.setLevel(level);
        }
    }

    /**
     * Runs only while wrdSrvArea is not yet visible, so the first call fills srvStat and any later
     * call does nothing. Unlike the other methods, it fills the cover regardless of isCorrect.
     */
    public void showWrdSurveyGraph(String rawRate, String graph) {

        Debug.log("sur: " + rawRate);

        if (wrdSrvArea.getVisibility() != View.VISIBLE) {
            wrdSrvArea.setVisibility(View.VISIBLE);

            if (exStatCover.getVisibility() != View.GONE)
                exStatCover.setVisibility(View.GONE);

            if (exStat.getVisibility() != View.GONE)
                exStat.setVisibility(View.GONE);

            String[] temp = rawRate.split("\\.");

            if (temp[1].equals("0%"))
                srvStat.setText(temp[0] + "%");
            else
                srvStat.setText(rawRate);


            srvStatCover.setVisibility(View.VISIBLE);

            ClipDrawable imgSelStat = (ClipDrawable) srvStatCover.getDrawable();
            int level = Math.round(Float.parseFloat(graph) * 100);
            imgSelStat.setLevel(level);

        }
    }

    /**
     * Returns the option text with surrounding whitespace removed.
     */
    public String getText() {

        return exText.getText().toString().trim();
    }
}
