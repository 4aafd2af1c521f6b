/*
 * A compound row that inflates a layout holding a title, a content text and a check box, and
 * exposes setters and getters that act directly on those child views. Every constructor runs init,
 * so the children are looked up before any accessor can be used. Getters return trimmed text, and
 * the check and click listeners are passed on to the check box and the content text.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvivio.stime.module.R;

public class AgreeCell extends LinearLayout
{
    private TextView titleText;
    private TextView contentText;
    private CheckBox agreeCheck;

    public AgreeCell(Context context)
    {
        super(context);
        init();
    }

    public AgreeCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AgreeCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    // 라이브러리 에디터에서 이미지 표시시 사용됨
    @Override
    public boolean isInEditMode()
    {
        return false;
    }

    /**
     * Inflating with this view as parent and attachToRoot true makes the layout's children
     * children of this LinearLayout; the lookups below depend on that and yield null for any id
     * the layout lacks, which would make the matching setter fail.
     */
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.agree_cell, this, true);
        titleText = (TextView)findViewById(R.id.titleText);
        contentText = (TextView)findViewById(R.id.contentText);
        agreeCheck = (CheckBox)findViewById(R.id.agreeCheck);
    }

    public void setTitleColor(int colorValue)
    {
        titleText.setTextColor(colorValue);
    }

    public void setTitle(String title)
    {
        titleText.setText(title);
    }

    public String getTitle()
    {
        // Trimmed, so a title set with leading or trailing spaces does not come back unchanged.
        return titleText.getText().toString().trim();
    }

    public void setChecked(boolean checked)
    {
        agreeCheck.setChecked(checked);
    }

    public boolean isChecked()
    {
        return agreeCheck.isChecked();
    }

    public void setContent(String content)
    {
        contentText.setText(content);
    }

    public String getContent()
    {
        return contentText.getText().toString().trim();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        agreeCheck.setOnCheckedChangeListener(listener);
    }

    /**
     * Overrides the view's own click setter but attaches the listener to the content text only, so
     * taps on the title or the check box do not reach it.
     */
    public void setOnClickListener(View.OnClickListener listener)
    {
        contentText.setOnClickListener(listener);
    }
}
