package melvivio.stime.bonihaniapp.main;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.BaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static melvivio.stime.bonihaniapp.AppTestSupport.call;
import static melvivio.stime.bonihaniapp.AppTestSupport.storedMember;
import static melvivio.stime.module.event.EventTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontWebPageActivityTest.ChromeWebView.class)
public class FrontWebPageActivityTest {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    /** Every WebView of the app's Android versions names its Chrome version in the user agent; the host's does not. */
    @Implements(WebView.class)
    public static class ChromeWebView extends ShadowWebView {
        @Implementation
        @Override
        protected WebSettings getSettings() {
            WebSettings settings = super.getSettings();
            if (!settings.getUserAgentString().contains("Chrome"))
                settings.setUserAgentString(settings.getUserAgentString() + " Chrome/90.0.4430.91");
            return settings;
        }
    }

    @Test
    public void regionalMemberGetsRegionalPageAndItsVideoCall() throws Exception {
        BaseApp app = storedMember("erin@stime.example", "erin1234", "ER5005");
        Intent next = Wait.started(Robolectric.buildActivity(IntroActivity.class).setup().get());
        assertEquals(FrontWebPageActivity.class.getName(), next.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FrontWebPageActivity page = Robolectric.buildActivity(FrontWebPageActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.frontWebView);
        // No page for the 7-digit prefix, so the 5-digit one is taken.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/gt/web_event/342/34200.html"));

        call(web, "connectOpenTok", "ER5005,session-web-342,token-web-342");
        waitFor(() -> page.findViewById(R.id.videoCallDisplayArea).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.ot_connect_success), ShadowToast.getTextOfLatestToast());
    }
}
