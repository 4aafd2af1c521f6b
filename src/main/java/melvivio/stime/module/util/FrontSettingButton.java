/*
 * A settings row that inflates a layout with an icon, a title, a value, an arrow and a dividing
 * line, and offers setters for each of them. Both constructors run makeUI, which finds the
 * children before any setter can run. The arrow and the dividing line can only be made VISIBLE
 * here, so the visibility the layout gives them is their starting state.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvivio.stime.module.R;

public class FrontSettingButton extends LinearLayout
{
    private LinearLayout frontBtnArea;
    private View dividingLine;
    private ImageView settingImage;
    private TextView settingTitle;
    private TextView settingValue;
    private ImageView arrowImg;

    public FrontSettingButton(Context context)
    {
        super(context);
        makeUI(context);
    }

    public FrontSettingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        makeUI(context);
    }

    private void makeUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_button, this, true);

        // The field is filled here but read by no method of this class.
        frontBtnArea = (LinearLayout)findViewById(R.id.frontBtnArea);
        settingImage = (ImageView)findViewById(R.id.settingImage);
        settingTitle = (TextView)findViewById(R.id.settingTitle);
        settingValue = (TextView)findViewById(R.id.settingValue);
        arrowImg = (ImageView)findViewById(R.id.arrowImg);
        dividingLine = findViewById(R.id.dividingLine);
    }

    public void setTitle(String newTitle)
    {
        settingTitle.setText(newTitle);
    }

    public void setValue(String newValue)
    {
        settingValue.setText(newValue);
    }

    public void setImage(int newImage)
    {
        settingImage.setImageResource(newImage);
    }

    /**
     * Color.parseColor accepts forms such as "#FF0000" or "red" and throws
     * IllegalArgumentException for a string it cannot parse. Only the title's colour changes.
     */
    public void setTextColor(String color)
    {
        settingTitle.setTextColor(Color.parseColor(color));
    }

    public void setArrowImgVisible()
    {
        arrowImg.setVisibility(View.VISIBLE);
    }

    public void setDividingLineVisible()
    {
        dividingLine.setVisibility(View.VISIBLE);
    }
}
