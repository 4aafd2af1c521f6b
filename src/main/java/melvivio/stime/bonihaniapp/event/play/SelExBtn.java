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

/**
 * Choice button of a selection quiz, sister of WrdExBtn: inflates sel_ex_btn into itself and
 * shows the example text (and image), the selection state, the correct mark and the answer rate
 * bars (question rate over the whole button, survey rate as a strip below it).
 */
public class SelExBtn extends LinearLayout {

    private View background;
    private ImageView exImg;
    private ImageView quesStatCover;
    private ImageView srvStatCover;
    private TextView exText;
    private TextView exStat;
    private TextView srvStat;

    private String no = "";
    private boolean isQuestionSelect = false;
    private boolean isCorrect = false;

    public SelExBtn(Context context) {

        super(context);
        init();
    }

    public SelExBtn(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.sel_ex_btn, this, true);

        background = findViewById(R.id.background);
        exImg = findViewById(R.id.exImg);
        quesStatCover = findViewById(R.id.quesStatCover);
        srvStatCover = findViewById(R.id.srvStatCover);
        exText = findViewById(R.id.exText);
        exStat = findViewById(R.id.exStat);
        srvStat = findViewById(R.id.srvStat);
    }

    public void setNo(int no) {

        this.no = String.valueOf(no);
    }

    public String getNo() {

        return no;
    }

    public void setText(String s) {

        exText.setText(s);
    }

    public ImageView getImageView() {

        return exImg;
    }

    public void selectQuestion() {

        isQuestionSelect = true;
        if (!isCorrect)
            background.setBackgroundResource(R.drawable.sel_ex_btn_select);
    }

    public void cancelSelectQuestion() {

        isQuestionSelect = false;
        if (!isCorrect)
            background.setBackgroundResource(R.drawable.sel_ex_btn_normal);
    }

    public boolean getQuestionIsSelect() {

        return isQuestionSelect;
    }

    /**
     * First stage of a survey selection quiz: the pick is the survey answer, not a quiz answer.
     */
    public void selectSurvey() {

        if (!isCorrect)
            background.setBackgroundResource(R.drawable.sel_ex_btn_survey);
    }

    public void showAnswer() {

        isCorrect = true;
        background.setBackgroundResource(R.drawable.sel_ex_btn_answer);
        exText.setTextColor(Color.BLACK);
    }

    /**
     * @param rate    rate text such as "40.0%"
     * @param rateInt the same rate as an int 0-100, e.g. "40"
     */
    public void setQuestionGraph(String rate, String rateInt) {

        showGraph(quesStatCover, exStat, rate, rateInt);
    }

    public void setSurveyGraph(String rate, String rateInt) {

        showGraph(srvStatCover, srvStat, rate, rateInt);
    }

    /**
     * Question rate of a survey selection quiz; the survey strip given before stays shown.
     */
    public void setQuesSrvGraph(String rate, String rateInt) {

        showGraph(quesStatCover, exStat, rate, rateInt);
    }

    private void showGraph(ImageView cover, TextView stat, String rate, String rateInt) {

        // "40.0%" is shown as "40%", "12.5%" as it is.
        stat.setText(rate.endsWith(".0%") ? rate.replace(".0%", "%") : rate);
        stat.setVisibility(View.VISIBLE);

        cover.setVisibility(View.VISIBLE);
        // ClipDrawable levels run 0-10000, the rate 0-100.
        ((ClipDrawable) cover.getDrawable()).setLevel(Integer.parseInt(rateInt) * 100);
    }
}
