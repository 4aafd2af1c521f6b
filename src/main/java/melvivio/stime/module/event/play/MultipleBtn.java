/*
 * Builds a selectable answer button from the survey_btn layout, which shows a number, a text label
 * and an image. Selecting it swaps its background between two box drawables, and its setters pass
 * styling and text straight to the inner views.
 */
package melvivio.stime.module.event.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvivio.stime.module.R;

public class MultipleBtn extends LinearLayout {
    private LinearLayout rootArea;
    private TextView exNo;
    private TextView exText;
    private ImageView exImg;

    public MultipleBtn(Context context) {
        super(context);
        // Each of the three constructors ends in init(), so the inner views exist however the view
        // is created, whether from code or from XML.
        init();
    }

    public MultipleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultipleBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this LinearLayout, and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.survey_btn, this, true);

        rootArea = findViewById(R.id.rootArea);
        exNo = findViewById(R.id.exNo);
        exText = findViewById(R.id.exText);
        exImg = findViewById(R.id.exImg);
    }

    @Override
    public void setSelected(boolean select) {
        if(select) {
            rootArea.setBackgroundResource(R.drawable.survey_q_box_ov);
        } else {
            rootArea.setBackgroundResource(R.drawable.survey_q_box);
        }
        // The background is set first, and super still records the selected state so that the view
        // and its children report it.
        super.setSelected(select);
    }

    public void setNoColor(int color) {exNo.setTextColor(color);}
    /**
     * TextView.setTextSize takes this value in sp units.
     */
    public void setNoSize(int size) {exNo.setTextSize(size);}
    public void setTextColor(int color) {exText.setTextColor(color);}
    public void setTextSize(int size) {exText.setTextSize(size);}
    public ImageView getImgView() {return exImg;}
    /**
     * A trailing period is added, so "3" is shown as "3.".
     */
    public void setNo(String no) {exNo.setText(String.format("%s.", no));}
    public void setText(String text) {exText.setText(text);}
    /**
     * Returns only the label text, without the number.
     */
    public String getText() {return exText.getText().toString();}

}
