package melvivio.stime.bonihaniapp.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.bonihaniapp.event.play.PlayActivityTest;
import melvivio.stime.module.account.AccountRegistActivity;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.PopUpNoticeActivity;
import melvivio.stime.module.util.Http2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static melvivio.stime.bonihaniapp.AppTestSupport.call;
import static melvivio.stime.module.event.EventTestSupport.idle;
import static melvivio.stime.module.event.EventTestSupport.signIn;
import static melvivio.stime.module.event.EventTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrontPageActivityTest {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    @Test
    public void webHomeOpensCampEventAndMoreTab() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        FrontPageActivity front = AppTestSupport.frontPage();
        WebView web = front.findViewById(R.id.homepageWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/gt/stime/m/homepage/ebsebs_main.php"));

        call(web, "moveCommunity", "1");
        Bundle camp = Wait.started(front).getBundleExtra("message");
        assertEquals(CampMainActivity.class, camp.getSerializable("targetCls"));
        assertEquals("1", ((Camp) camp.getSerializable("camp")).getNo());

        String page = Http2.get(shadowOf(web).getLastLoadedUrl(), new String[0], null);
        run(web, page.replaceFirst("(?s).*window\\.onload=function\\(\\)\\{(.*?)\\}.*|.*", "$1"));   // the page loads
        waitFor(() -> app.getEvent() != null);
        run(web, page.replaceFirst("(?s).*?onclick=\"([^\"]*)\">Join<.*", "$1"));   // its first Join
        Intent play = Wait.started(front);
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(PlayActivity.class, play.getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("Friday Quiz Night", ((Event) play.getBundleExtra("message").getSerializable("event")).getTitle());

        call(web, "moveToTab", 1);
        idle();
        assertEquals(FrontPageActivity.MORE_F, ((ViewPager) front.findViewById(R.id.tabPager)).getCurrentItem());
    }

    /** Makes the GTApp calls of a script of the page, in order, as the page's script would. */
    private static void run(WebView web, String script) throws Exception {
        Matcher c = Pattern.compile("GTApp\\.(\\w+)\\('?([^')]*)'?\\)").matcher(script);
        while (c.find()) if (c.group(2).isEmpty()) call(web, c.group(1)); else call(web, c.group(1), c.group(2));
    }

    @Test
    public void frontPageStoresMainDataAndReloadsItWhenReopened() {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        ActivityController<FrontPageActivity> front = Robolectric.buildActivity(FrontPageActivity.class).setup();
        Intent notice = Wait.started(front.get());
        assertEquals(PopUpNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getBundleExtra("message").containsKey("noticeItem"));
        PrefDB pageData = new PrefDB(app, "page_data");
        pageData.getWritableDatabase();
        assertTrue(pageData.get("MainPage").contains("pop_list"));   // the camp quiz limit reads it

        pageData.put("MainPage", "{}");
        front.newIntent(new Intent(app, FrontPageActivity.class));
        assertEquals(PopUpNoticeActivity.class.getName(), Wait.started(front.get()).getComponent().getClassName());
        assertTrue(pageData.get("MainPage").contains("pop_list"));
    }

    @Test
    public void storesNewCampAlarmsWhileTheNoticeIsHidden() {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        SharedPreferences alarms = app.getSharedPreferences("CAMP_NEW_ALARM", 0);
        alarms.edit().putString("lastTime", "0").commit();   // bob's posts in camp 1 are new
        PrefDB member = new PrefDB(app, "member");
        member.getWritableDatabase();
        member.put("hideNotice", "2");   // the newest notice, hidden for a day just now
        member.put("hideNoticeTime", String.valueOf(System.currentTimeMillis() / 1000));
        member.close();
        Robolectric.buildActivity(FrontPageActivity.class).setup();
        Wait.until(() -> "1".equals(alarms.getString("1", null)));
    }

    @Test
    public void asksASocialMemberForAnEmailAccountAndAMemberWithNoPhoneForOne() {
        BaseApp app = signIn("82-1012120010", "kay1234");   // a Kakao account: its id starts with "_"
        FrontPageActivity front = AppTestSupport.frontPage();
        PlayActivityTest.dialog(front.getString(R.string.email_unregistered_account)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AccountRegistActivity.class.getName(), Wait.started(front).getComponent().getClassName());

        app.putInfoToPrefDB("phone", "");   // a member stored without a phone number, read afresh
        app.defaultInfoInit();
        front = AppTestSupport.frontPage();
        PlayActivityTest.dialog(front.getString(R.string.plz_regist_phone)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AccountSettingActivity.class.getName(), Wait.started(front).getComponent().getClassName());
    }
}
