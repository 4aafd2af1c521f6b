package melvivio.stime.module.event.play;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

import melvivio.stime.module.R;
import melvivio.stime.module.event.EventTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvitationEventActivityTest {

    @Test
    public void opensInvitationFormAndClosesFromPage() throws Exception {
        EventTestSupport.signIn("carol@stime.example", "carol1234");
        Bundle message = new Bundle();
        message.putString("event_no", "4");
        message.putString("event_title", "Year-end Party");
        InvitationEventActivity form = EventTestSupport.open(InvitationEventActivity.class, message);

        assertEquals("Year-end Party", ((TextView) form.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView web = form.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/_chat?web=auth=Cx") && url.endsWith("invi_form.php?roomNo=4"));

        Object bridge = shadowOf(web).getJavascriptInterface("GTApp");
        Method close = bridge.getClass().getDeclaredMethod("closeByWeb");
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(form.isFinishing());
    }
}
