package melvivio.stime.bonihaniapp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.EventLoadingActivity;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.EventTestSupport;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import static melvivio.stime.bonihaniapp.AppTestSupport.storedMember;
import static melvivio.stime.module.CoreTestSupport.clickPositive;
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

    /** A start of a new process: no metadata yet, the intro screen up, then the application's metadata load answers. */
    private static IntroActivity startFresh(BaseApp app) {
        BaseApp.setMetaData(null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        app.loadMetaData();
        return intro;
    }

    /** The metadata section the stand-in serves (shared by the JVM: tests put back what they change). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> served(String... path) {
        Map<String, Object> m = standin.Servers.store().obj("meta");
        for (String p : path) m = (Map<String, Object>) m.get(p);
        return m;
    }

    private static AlertDialog dialogSaying(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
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
    public void quizGameLinkJoinsTheRoomAndLoadsItsEvent() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Intent next = Wait.started(open(app, link("stime://quizgame?id=TEAM2")));

        // The lobby relays the join to the event channel; its CHOK opens the loading screen.
        assertTrue(next.getComponent().getClassName().endsWith(".EventLoadingActivity"));
        assertEquals("TEAM2", app.getQuizGame().getID());
        // which loads the game's event, shows its title and opens the play screen on it
        EventLoadingActivity loading = Robolectric.buildActivity(EventLoadingActivity.class, next).setup().get();
        Wait.until(() -> "Team Battle".contentEquals(((TextView) loading.findViewById(R.id.eventTitle)).getText()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Wait.started(loading)).setup().get();
        assertTrue(main.getTopFragment() instanceof PlayActivity);
        assertEquals("TEAM2", app.getEvent().getID());
    }

    @Test
    public void eventAndKakaoLinksOpenPlayDetailOrCampAndKeepInviter() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Intent next = Wait.started(open(app, link("stime://event?no=1&inviter=BO2002")));
        assertEquals(PlayActivity.class, next.getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("1", app.getEvent().getNo());
        assertEquals("BO2002", app.getRecommendationCode());

        // A quiz without a homepage is played at once; other events open their detail page.
        next = Wait.started(open(app, link("stime://kakaolink?mode=event&no=2&type=team_quiz&homepage_exist=0")));
        assertEquals(PlayActivity.class, next.getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("2", app.getEvent().getNo());
        next = Wait.started(open(app, link("stime://kakaolink?mode=event&no=1&type=personal_quiz&homepage_exist=1")));
        assertEquals(EventDetailActivity.class, next.getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("1", ((Event) next.getBundleExtra("message").getSerializable("event")).getNo());
        next = Wait.started(open(app, link("stime://kakaolink?mode=camp&no=1")));
        assertEquals(CampMainActivity.class, next.getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("1", ((Camp) next.getBundleExtra("message").getSerializable("camp")).getNo());
        next = Wait.started(open(app, link("stime://kakaolink?mode=quizgame&id=QUIZ1")));
        assertTrue(next.getComponent().getClassName().endsWith(".EventLoadingActivity"));
    }

    @Test
    public void mainEventOfTheMetadataOpensItsDetailPage() throws Exception {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        MetaData before = BaseApp.getMetaData();
        Map<String, Object> cont = served("cont");
        cont.put("main_event", 2);
        try {
            Intent next = Wait.started(startFresh(app));
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(EventDetailActivity.class, next.getBundleExtra("message").getSerializable("targetCls"));
            assertEquals("2", ((Event) next.getBundleExtra("message").getSerializable("event")).getNo());
        } finally {
            cont.remove("main_event");
            // The main event number is kept for the whole process, so metadata without one is read again.
            new MetaData(new Gson().fromJson(Http2.get("https://meta.example/gt/stime/meta_app.gt", 8000),
                    new TypeToken<HashMap<String, Object>>() {}.getType()));
            BaseApp.setMetaData(before);
            MetaData.set(before, app);
        }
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
        assertEquals(":1:0:1", result.getStringExtra("joinType"));
    }

    @Test
    public void maintenanceShowsItsHoursAndOkClosesTheApp() {
        BaseApp app = EventTestSupport.ready();
        MetaData before = BaseApp.getMetaData();
        Map<String, Object> overhaul = served("cont", "overhaul"), saved = new LinkedHashMap<>(overhaul);
        long now = System.currentTimeMillis() / 1000;
        overhaul.put("flag", "1");
        overhaul.put("sdate", String.valueOf(now - 60));
        overhaul.put("edate", String.valueOf(now + 3600));
        try {
            startFresh(app);
            SimpleDateFormat hours = new SimpleDateFormat("a hh:mm", Locale.getDefault());
            dialogSaying(app.getString(R.string.checking_server_period,
                    hours.format(new Date((now - 60) * 1000)), hours.format(new Date((now + 3600) * 1000))));
            clickPositive();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            overhaul.putAll(saved);
            BaseApp.setMetaData(before);
            MetaData.set(before, app);
        }
    }

    @Test
    public void newerVersionAsksForUpdateAndNotNowGoesOnToTheFrontPage() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        MetaData before = BaseApp.getMetaData();
        Map<String, Object> ver = served("ver");
        Object code = ver.put("android_code", "41");
        try {
            IntroActivity intro = startFresh(app);
            AlertDialog dialog = dialogSaying(app.getString(R.string.update_alert));
            assertEquals(app.getString(R.string.not_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            clickPositive();
            assertEquals(FrontPageActivity.class.getName(), Wait.started(intro).getComponent().getClassName());
        } finally {
            ver.put("android_code", code);
            BaseApp.setMetaData(before);
            MetaData.set(before, app);
        }
    }

    @Test
    public void offlineStartReadsTheMetadataCachedByTheLastOnlineStart() {
        BaseApp app = EventTestSupport.ready();
        MetaData before = BaseApp.getMetaData();
        try {
            BaseApp.setMetaData(null);
            app.loadMetaData();
            waitFor(app::metaDataExist);

            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            BaseApp.setMetaData(null);
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(), Wait.started(intro).getComponent().getClassName());
        } finally {
            BaseApp.setMetaData(before);
        }
    }
}
