package melvivio.stime.bonihaniapp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventTestSupport;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.bonihaniapp.AppTestSupport.storedMember;
import static melvivio.stime.module.event.EventTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    private static IntroActivity open(BaseApp app, Intent intent) {
        return Robolectric.buildActivity(IntroActivity.class, intent.setClass(app, IntroActivity.class)).setup().get();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void launcherSendsAMemberWithNoStoredAccountToLogin() {
        BaseApp app = EventTestSupport.ready();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), Wait.started(intro).getComponent().getClassName());
    }

    @Test
    public void sharedCampLinkLandsOnCampAndKeepsInviter() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Intent next = Wait.started(open(app, link("stime://camp?no=1&inviter=BO2002")));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Bundle message = next.getBundleExtra("message");
        assertEquals(CampMainActivity.class, message.getSerializable("targetCls"));
        assertEquals("1", ((Camp) message.getSerializable("camp")).getNo());
        assertEquals("BO2002", app.getRecommendationCode());
    }

    @Test
    public void quizGameLinkJoinsTheRoom() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Intent next = Wait.started(open(app, link("stime://quizgame?id=QUIZ1")));

        // The lobby relays the join to the event channel; its CHOK opens the loading screen.
        assertTrue(next.getComponent().getClassName().endsWith(".EventLoadingActivity"));
        assertEquals("QUIZ1", app.getQuizGame().getID());
    }

    @Test
    public void partnerAppLoginReturnsIdAndJoinType() throws Exception {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        IntroActivity intro = open(app, new Intent().putExtra("TQageLogin", "1"));
        waitFor(() -> intro.findViewById(R.id.socialLoginArea).getVisibility() == View.VISIBLE);

        intro.findViewById(R.id.socialLoginOk).performClick();
        waitFor(intro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        Intent result = shadowOf(intro).getResultIntent();
        assertEquals(Util.encrypt("alice@stime.example"), result.getStringExtra("id"));
        assertEquals("0:1:0:1", result.getStringExtra("joinType"));
    }
}
