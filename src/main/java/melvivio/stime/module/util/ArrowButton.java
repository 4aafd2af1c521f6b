/*
 * A settings-style row that inflates a layout with a title, a value text and an image area, and
 * lets callers show either a text value or an image in its place. Both constructors inflate and
 * look up the children first, so the setters and the exposed child views are ready once
 * construction ends.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvivio.stime.module.R;

public class ArrowButton extends LinearLayout
{
    private TextView titleText;
    private TextView valueText;
    private View valueImageArea;
    private ImageView valueImage;

    public ArrowButton(Context context)
    {
        super(context);
        makeUI(context);
    }

    public ArrowButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        makeUI(context);
    }

    private void makeUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arrow_button, this, true);

        titleText = (TextView)findViewById(R.id.title);
        valueText = (TextView)findViewById(R.id.value);
        valueImageArea = findViewById(R.id.valueImageArea);
        valueImage = (ImageView)findViewById(R.id.valueImage);
    }

    public void setTitle(String title)
    {
        titleText.setText(title);
    }

    public void setValue(String value)
    {
        valueText.setText(value);
    }

    public String getValue()
    {
        return valueText.getText().toString().trim();
    }

    public TextView getValueText()
    {
        return valueText;
    }

    /**
     * GONE removes the text from layout so it takes no space, and the image area takes its place;
     * nothing in this class switches back to the text.
     */
    public void setValueImageVisible()
    {
        valueText.setVisibility(View.GONE);
        valueImageArea.setVisibility(View.VISIBLE);
    }

    public ImageView getValueImage()
    {
        return valueImage;
    }
}
