package melvivio.stime.module.event;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.event.ReceiptActivity;
import melvivio.stime.bonihaniapp.event.play.PlayActivityTest;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.CoreTestSupport;
import melvivio.stime.module.R;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.BasicInfoSaveActivity;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.admin.AdminPlayWebActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    private static MainActivity openEvent(String no, String id) {
        Bundle args = new Bundle();
        args.putSerializable("event", new Event(no, id));
        return openPage(EventDetailActivity.class, args);
    }

    private static void waitForTitle(MainActivity main, String title) {
        TextView name = main.findViewById(R.id.eventNameText);
        waitFor(() -> title.equals(name.getText().toString()));
    }

    @Test
    public void showsEventPageAndPrizes() {
        ready();
        MainActivity main = openEvent("1", "QUIZ1");
        waitForTitle(main, "Friday Quiz Night");
        assertEquals("Three questions, ten seconds each.", ((TextView) main.findViewById(R.id.overviewText)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomAdArea).getVisibility());

        main.findViewById(R.id.prizeBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shows(popup.getContentView(), "Rank 1"));
        assertTrue(shows(popup.getContentView(), "Gift card"));
    }

    @Test
    public void showsTeamsOfTeamEvent() {
        ready();
        MainActivity main = openEvent("2", "TEAM2");
        waitForTitle(main, "Team Battle");
        View teams = main.findViewById(R.id.teamItemArea);
        assertTrue(shows(teams, "Red"));
        assertTrue(shows(teams, "Blue"));
    }

    @Test
    public void showsEventHomepageInWebView() throws Exception {
        ready();
        MainActivity main = openEvent("6", "HOME6");
        WebView web = main.findViewById(R.id.homepageWebView);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("event_home.php?roomNo=6"));
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie").startsWith("COBEE_AUTH=Cx"));

        // The page's invite button opens the invite choices.
        AppTestSupport.callFromPage(web, "inviteBtnByWeb");
        waitFor(() -> invitesShown(main));
    }

    /** The invite choices are on screen, the first one copying the link. */
    private static boolean invitesShown(Context context) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getItems() != null
                && context.getString(R.string.invite_link_copy).contentEquals(shadowOf(dialog).getItems()[0]);
    }

    @Test
    public void joinsLiveEventThroughLobbyRelay() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        waitFor(() -> app.isEventOnAir("QUIZ1"));
        MainActivity main = openEvent("1", "QUIZ1");
        View join = main.findViewById(R.id.joinBtn);
        waitFor(() -> join.getVisibility() == View.VISIBLE);

        join.performClick();
        waitFor(() -> "QUIZ1".equals(app.getStEventID()));
        assertEquals("QUIZ1", app.getEvent().getID());
    }

    /** Opens the event's page and taps its join button once it shows. */
    private static MainActivity tapJoin(String no, String id) {
        waitFor(() -> app().isEventOnAir(id));
        MainActivity main = openEvent(no, id);
        View join = main.findViewById(R.id.joinBtn);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        return main;
    }

    @Test
    public void joinAsksForAPhoneFirstThenLetsCampMembersIn() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        AppTestSupport.frontPage();   // stores the member's camps with the main page data
        String phone = app.getInfoFromPrefDB("phone");
        app.putInfoToPrefDB("phone", "");   // a member stored without a phone number, read afresh
        app.defaultInfoInit();

        MainActivity main = tapJoin("2", "TEAM2");
        PlayActivityTest.dialog(main.getString(R.string.plz_regist_phone)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AccountSettingActivity.class.getName(), CoreTestSupport.waitStarted(main).getComponent().getClassName());
        assertEquals("", app.getStEventID());

        // the number registered again: the member is in Quiz Lovers, the camp the event is limited to
        app.putInfoToPrefDB("phone", phone);
        View join = main.findViewById(R.id.joinBtn);
        assertTrue(join.isEnabled());
        join.performClick();
        waitFor(() -> "TEAM2".equals(app.getStEventID()));
    }

    @Test
    public void joinOpensTheReceiptFormUntilOneIsFiled() throws Exception {
        BaseApp app = CoreTestSupport.signInNew();
        MainActivity main = tapJoin("5026", "FIRE5026");
        Intent form = CoreTestSupport.waitStarted(main);
        assertEquals(ReceiptActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getBundleExtra("message").getString("cafe_no"));
        assertEquals("EventDetail", form.getBundleExtra("message").getString("activity"));
        assertEquals("", app.getStEventID());

        // filed (event_receipt add_file, as the form sends it): the join goes on
        Http2.get(BaseApp.getMetaData().getReceiptUrl(), new String[]{"mode", "add_file", "uid", app.getMyID(), "ucode", app.getMyCode(),
                "mno", "438", "cafe_no", "1", "answer", "1;"}, Util.getAuthCookie(app.getGSession()));
        tapJoin("5026", "FIRE5026");
        waitFor(() -> "FIRE5026".equals(app.getStEventID()));
    }

    @Test
    public void joinAsksForTheExactRegionFirst() {
        // her zip code names only the city
        BaseApp app = signIn("gina@stime.example", "gina1234");
        MainActivity main = tapJoin("12", "REGION12");
        Intent info = CoreTestSupport.waitStarted(main);
        assertEquals(BasicInfoSaveActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBundleExtra("message").getBoolean("isEventDetail"));
        assertEquals("26350", app.getInfoFromPrefDB("ziplocale"));
        assertEquals("", app.getStEventID());
    }

    @Test
    public void ownerOpensQuizEditorAndTurnsAutoRunOff() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openEvent("1", "QUIZ1");
        View ownerArea = main.findViewById(R.id.quizOwnerBtnArea);
        waitFor(() -> ownerArea.getVisibility() == View.VISIBLE);

        CheckBox autoRun = main.findViewById(R.id.autoExecCheck);
        Button run = main.findViewById(R.id.runBtn);
        if (autoRun.isChecked()) autoRun.setChecked(false);
        waitFor(run::isEnabled);

        main.findViewById(R.id.quizRegisterBtn).performClick();
        idle();
        assertTrue(main.getTopFragment() instanceof EventEditWebActivity);
        WebView web = main.getTopFragment().getView().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("quiz_register.php?no=1"));
    }

    @Test
    public void ownerRunsEventOnConsolePage() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        MainActivity main = openEvent("1", "QUIZ1");
        View ownerArea = main.findViewById(R.id.quizOwnerBtnArea);
        waitFor(() -> ownerArea.getVisibility() == View.VISIBLE);
        CheckBox autoRun = main.findViewById(R.id.autoExecCheck);
        if (autoRun.isChecked()) autoRun.setChecked(false);
        Button run = main.findViewById(R.id.runBtn);
        waitFor(run::isEnabled);

        run.performClick();
        Intent intent = started(main);
        assertEquals(AdminPlayWebActivity.class.getName(), intent.getComponent().getClassName());
        AdminPlayWebActivity console = open(AdminPlayWebActivity.class, intent.getBundleExtra("message"));
        WebView web = console.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/gt/console/mobile_test/?roomNo=1&cafeNo="));

        waitFor(() -> app.isEventOnAir("QUIZ1"));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:setOnAir('1')", shadowOf(web).getLastLoadedUrl());

        AppTestSupport.callFromPage(web, "inviteByWeb");
        waitFor(() -> invitesShown(console));
    }

    @Test
    public void ownerStartsSurveyMemberEntersOwnerFinishes() throws Exception {
        BaseApp app = signIn("bob@stime.example", "bob1234");
        MainActivity main = openEvent("3", "SURV3");
        Button start = main.findViewById(R.id.startBtn);
        String open = main.getString(R.string.survey_start), close = main.getString(R.string.survey_finish);
        waitFor(() -> start.isShown() && open.contentEquals(start.getText()));

        start.performClick();
        Button enter = main.findViewById(R.id.enterBtn);
        waitFor(() -> close.contentEquals(start.getText()) && enter.isShown() && enter.isEnabled());
        enter.performClick();
        Intent intent = started(main);
        assertEquals(melvivio.stime.module.event.play.SurveyEventActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getBundleExtra("message").getString("survey_no"));

        // an answer in, as the survey screen sends it
        Http2.get(BaseApp.getMetaData().getSurveyAnswerActionUrl(), new String[]{"mode", "input", "mno", "1", "answer", "1"},
                Util.getAuthCookie(app.getGSession()));

        start.performClick();
        waitForToast(main.getString(R.string.survey_invi_finish));
        waitFor(() -> !start.isShown());
        assertTrue(shows(main.findViewById(R.id.operPeriodText), main.getString(R.string.end_ment)));

        // the results: a post on the event's notice board that opens the survey's result page
        String url = openResultPost(main, "Survey result");
        assertTrue(url, url.contains("survey_result.php?resultNo=1"));
    }

    @Test
    public void quizEventResultOpensItsNotices() {
        ready();
        MainActivity main = openEvent("1", "QUIZ1");
        waitForTitle(main, "Friday Quiz Night");
        String url = openResultPost(main, "Rules");
        assertTrue(url, url.contains("notice_view.php?postNo=1&content=Answer before the timer ends."));
    }

    /** Taps the event page's Result button, then the board's post with this title, and gives the URL that the post's page loads. */
    private static String openResultPost(MainActivity main, String title) {
        main.findViewById(R.id.resultBtn).performClick();
        idle();
        ListView list = main.getTopFragment().getView().findViewById(R.id.noticeBoardListView);
        waitFor(() -> rowOf(list, title) >= 0);
        shadowOf(list).performItemClick(rowOf(list, title));
        idle();
        return shadowOf((WebView) main.getTopFragment().getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void browsesCampsOfApplyEvent() {
        ready();
        MainActivity main = openEvent("5", "APPLY5");
        GridView camps = main.findViewById(R.id.campGridView);
        waitFor(() -> camps.getVisibility() == View.VISIBLE && camps.getAdapter().getCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.quizJoinBtnArea).getVisibility());

        // the lobby's (re)connection reloads the page: the same camps, once each
        int count = camps.getAdapter().getCount();
        int[] reloads = {0};
        camps.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { reloads[0]++; }
        });
        main.connected();
        waitFor(() -> reloads[0] > 0);
        assertEquals(count, camps.getAdapter().getCount());
    }

    @Test
    public void invitesByLinkKakaoTalkAndFacebook() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openEvent("1", "QUIZ1");
        waitForTitle(main, "Friday Quiz Night");

        shadowOf(main).clickMenuItem(R.id.inviteLinkCopy);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://events.example/evt/QUIZ1?inviter=AL1001", clip.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(main).clickMenuItem(R.id.inviteKakao);
        idle();
        Uri talk = started(main).getData();
        assertEquals("kakaolink", talk.getScheme());
        assertEquals("http://events.example/evt/QUIZ1?inviter=AL1001", talk.getQueryParameter("link"));
        assertTrue(talk.getQueryParameter("android_params").endsWith("&inviter=AL1001"));

        // No Facebook app here: the SDK's share falls back to its feed web dialog in FacebookActivity.
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);   // granted at install on a device
        shadowOf(main).clickMenuItem(R.id.inviteFacebook);
        idle();
        Intent share = started(main);
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        Bundle feed = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("http://events.example/evt/QUIZ1?inviter=AL1001", feed.getString("link"));
    }

    @Test
    public void registersInviterCode() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        // A camp page stores "0.0" when the member has no inviter yet; an invitation link sets the code.
        PrefDB pref = new PrefDB(app, "member");
        pref.getWritableDatabase();
        pref.put("recommendation", "0.0");
        pref.close();
        app.setRecommendationCode("AL1001");

        MainActivity main = openEvent("1", "QUIZ1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.recommendRegisterBtn).performClick();
        TextView title = dialog.findViewById(R.id.recommendResultTitle);
        waitFor(() -> title.isShown() && title.getText().length() > 0);
        assertEquals(main.getString(R.string.inviter_acquire_success), title.getText().toString());
        assertFalse(app.getRecommendationCode().length() > 0);
    }
}
