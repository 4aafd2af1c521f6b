/*
 * A row view that inflates the camp_post_attach layout into itself and shows the name of one
 * attachment. Every constructor runs init, so attachName is bound before setItem can be called.
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvivio.stime.module.R;

public class CampPostAttachItem extends LinearLayout {
    private TextView attachName;

    public CampPostAttachItem(Context context) {
        super(context);
        init();
    }
    public CampPostAttachItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CampPostAttachItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camp_post_attach, this, true);
        attachName  = (TextView) findViewById(R.id.attachName);
    }
    /**
     * Shows the given text as it is; only the label changes.
     */
    public void setItem(String attach) {
        attachName.setText(attach);
    }
}
