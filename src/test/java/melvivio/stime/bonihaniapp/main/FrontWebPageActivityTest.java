package melvivio.stime.bonihaniapp.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static melvivio.stime.bonihaniapp.AppTestSupport.call;
import static melvivio.stime.bonihaniapp.AppTestSupport.callFromPage;
import static melvivio.stime.bonihaniapp.AppTestSupport.storedMember;
import static melvivio.stime.bonihaniapp.event.play.PlayActivityTest.dialog;
import static melvivio.stime.module.CoreTestSupport.clickPositive;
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

    /** A moderator's session in the given room, which lists each stream that it receives. */
    private static Session moderator(FrontWebPageActivity page, String room, List<Stream> seen) {
        return new Session(page, "key", room, false, null, null, null, null, null, false, null) {
            @Override
            protected void onStreamReceived(Stream stream) {
                seen.add(stream);
            }
        };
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

        // A second call with a new room and token takes the member's camera to the new room.
        call(web, "connectOpenTok", "ER5005,session-web-343,token-web-343");
        List<Stream> seen = new ArrayList<>();
        Session moderator = moderator(page, "session-web-343", seen);
        moderator.connect("token-mod-343");
        try {
            waitFor(() -> !seen.isEmpty());
        } finally {
            moderator.disconnect();
        }
    }

    @Test
    public void videoCallAsksForTheMissingMicrophoneAndShowsTheCameraToTheModerator() throws Exception {
        BaseApp app = storedMember("erin@stime.example", "erin1234", "ER5005");
        Intent next = Wait.started(Robolectric.buildActivity(IntroActivity.class).setup().get());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FrontWebPageActivity page = Robolectric.buildActivity(FrontWebPageActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.frontWebView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The page's call comes on the WebView's own thread; the camera is granted, the microphone not yet.
        callFromPage(web, "connectOpenTok", "ER5005,session-web-342,token-web-342");
        dialog(app.getString(R.string.mic_permission_msg));
        clickPositive();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> page.findViewById(R.id.videoCallDisplayArea).getVisibility() == View.VISIBLE);

        // A moderator joining the session sees the member's camera ...
        List<Stream> seen = new ArrayList<>();
        Session moderator = moderator(page, "session-web-342", seen);
        moderator.connect("token-mod-342 data={\"role\":\"moderator\"}");
        waitFor(() -> !seen.isEmpty());
        assertEquals(app.getMyUname(), seen.get(0).getName());

        // ... and its stream, named other than the member's code, is shown while it runs, each time it starts.
        ViewGroup shown = page.findViewById(R.id.subscriberView);
        Publisher camera = new Publisher.Builder(page).name("host").build();
        try {
            for (int i = 0; i < 2; i++) {
                moderator.publish(camera);
                waitFor(() -> shown.getChildCount() == 1);
                moderator.unpublish(camera);
                waitFor(() -> shown.getChildCount() == 0 && shown.getVisibility() == View.GONE);
            }
        } finally {
            moderator.disconnect();
        }
    }
}
