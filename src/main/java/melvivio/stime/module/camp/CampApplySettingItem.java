/*
 * A single editable question row: a LinearLayout that inflates its own cell layout and exposes its
 * text field through a setter and a trimmed getter.
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import melvivio.stime.module.R;

public class CampApplySettingItem extends LinearLayout {
    private EditText itemField;

    public CampApplySettingItem(Context context) {
        super(context);
        init();
    }
    public CampApplySettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CampApplySettingItem(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this view the parent of the inflated cell, so findViewById below
        // finds the field.
        layoutInflater.inflate(R.layout.camp_apply_setting_cell, this, true);

        itemField = (EditText)findViewById(R.id.itemField);
    }

    public void setItemText(String str) {
        itemField.setText(str);
    }
    public String getItemText() {
        // Trimming makes a whitespace-only row read as empty, which save skips.
        return itemField.getText().toString().trim();
    }
}
