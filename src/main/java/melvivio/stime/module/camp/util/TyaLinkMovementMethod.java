package melvivio.stime.module.camp.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.main.BaseFragment;

/**
 * Link taps are handed to the owning screen instead of opening the URL, and only when that screen
 * is a CampPostViewActivity.
 */
public class TyaLinkMovementMethod extends LinkMovementMethod {

    private BaseFragment baseFrag = null;

    public static MovementMethod getInstance(BaseFragment f) {
        // Each caller gets its own instance, so taps go to the fragment that requested it.
        TyaLinkMovementMethod method = new TyaLinkMovementMethod();
        method.baseFrag = f;
        return method;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch into layout coordinates by removing padding and adding scroll. For
            // example, x=120 with left padding 20 and scrollX 0 gives 100.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = spannable.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String hyperlink = link[0].getURL();

                if (baseFrag instanceof CampPostViewActivity) {
                    CampPostViewActivity campPostViewActivity = (CampPostViewActivity) baseFrag;
                    campPostViewActivity.linkClick(hyperlink);
                }

                // The tap is consumed whenever a link is hit, even if no screen handled it, so the
                // default link opening never runs.
                return true;
            }
        }

        return super.onTouchEvent(textView, spannable, event);
    }
}
