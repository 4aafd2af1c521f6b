package melvivio.stime.bonihaniapp.event.play;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.opentok.android.Publisher;
import com.opentok.android.Session;

import java.util.List;
import java.util.Map;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.CoreTestSupport;
import melvivio.stime.module.account.BasicInfoSaveActivity;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.db.HistoryDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.db.RoomStreamingViewDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.EventTestSupport;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.util.EventStreamingVideoView;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static melvivio.stime.module.event.EventTestSupport.openPage;
import static melvivio.stime.module.event.EventTestSupport.shows;
import static melvivio.stime.module.event.EventTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Before
    public void setUp() {
        // Frames wait for the clock instead of moving it (the quiz timer redraws every millisecond);
        // the stand-in runs a quiz second in 0.3 s.
        ShadowChoreographer.setPaused(true);
        System.setProperty("standin.quiz.speed", "300");
    }

    @After
    public void leaveChannels() {
        // the app of the next test joins afresh
        EventTestSupport.app().stopSTimeClient();
        EventTestSupport.app().stopGtimeClient();
    }

    /** The shown alert dialog with this title or message (apps of earlier tests may still show theirs). */
    public static AlertDialog dialog(String text) {
        return Wait.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!(d instanceof AlertDialog) || !d.isShowing()) continue;
                ShadowAlertDialog shadow = shadowOf((AlertDialog) d);
                if (text.contentEquals(String.valueOf(shadow.getTitle())) || text.contentEquals(String.valueOf(shadow.getMessage()))) return (AlertDialog) d;
            }
            return null;
        });
    }

    /** Joins an on-air event from its event page: lobby relay, event channel, CHOK, loading screen, play screen. */
    static MainActivity join(BaseApp app, String no, String id) {
        Wait.until(() -> app.isEventOnAir(id));
        Bundle args = new Bundle();
        args.putSerializable("event", new Event(no, id));
        MainActivity detail = openPage(EventDetailActivity.class, args);
        View joinBtn = detail.findViewById(R.id.joinBtn);
        Wait.until(() -> joinBtn.getVisibility() == View.VISIBLE);
        joinBtn.performClick();

        Intent loading = Wait.started(detail);
        assertEquals(EventLoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("eventDetail", loading.getBundleExtra("message").getString("preFragment"));
        EventLoadingActivity screen = Robolectric.buildActivity(EventLoadingActivity.class, loading).setup().get();
        Intent play = Wait.started(screen);
        assertEquals(PlayActivity.class, play.getBundleExtra("message").getSerializable("targetCls"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, play).setup().get();
        assertTrue(main.getTopFragment() instanceof PlayActivity);
        return main;
    }

    /** Answers the question on screen the way a player does: O, "Apple", "Paris" (QUIZ1's quizzes). */
    private static boolean answer(MainActivity main) {
        if (main.findViewById(R.id.oxArea).isShown() && main.findViewById(R.id.oBtn).isClickable()) {
            main.findViewById(R.id.oBtn).performClick();
            return true;
        }
        ViewGroup ex = main.findViewById(R.id.exArea);
        for (int i = 0; ex.isShown() && i < ex.getChildCount(); i++) {
            if (ex.getChildAt(i).isEnabled() && shows(ex.getChildAt(i), "Apple")) {
                ex.getChildAt(i).performClick();
                return true;
            }
        }
        EditText field = main.findViewById(R.id.quesAnsInputField);
        if (field.isShown() && main.findViewById(R.id.quesAnsSendBtn).isEnabled()) {
            field.setText("Paris");
            main.findViewById(R.id.quesAnsSendBtn).performClick();
            return true;
        }
        return false;
    }

    /** Opens the play screen on an event, as app.pushPlayActivity() does from the front pages. */
    static MainActivity open(BaseApp app, String no, String id) {
        Wait.until(() -> app.isEventOnAir(id));
        app.setEvent(new Event(no, id));
        return openPage(PlayActivity.class, new Bundle());
    }

    @Test
    public void playsLiveQuizAndSeesResultsRankAndHistory() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        MainActivity main = open(app, "1", "QUIZ1");

        // a wrong X first: the result shows the quiz's answer, O
        View x = main.findViewById(R.id.xBtn);
        Wait.until(() -> main.findViewById(R.id.oxArea).isShown() && x.isClickable() && x.performClick());
        TextView right = main.findViewById(R.id.popupExplainAnswer);
        Wait.until(() -> main.findViewById(R.id.resultOXPopup).isShown() && "O".contentEquals(right.getText()));
        TextView score = main.findViewById(R.id.score);
        for (String expected : new String[]{"100", "200"}) {
            Wait.until(() -> answer(main));
            Wait.until(() -> main.findViewById(R.id.resultOXPopup).isShown() && expected.contentEquals(score.getText()));
        }

        // her own row carries her nickname in the event's camp
        main.findViewById(R.id.moreBtn).performClick();
        Wait.until(() -> shows(main.findViewById(R.id.rankListView), "Carol Q"));

        HistoryDB history = new HistoryDB(app);
        history.getReadableDatabase();
        Wait.until(() -> !history.getList("QUIZ1").isEmpty());
        history.close();
    }

    @Test
    public void campLimitTurnsAwayMembersOfOtherCamps() throws Exception {
        BaseApp app = CoreTestSupport.signInNew();
        AppTestSupport.frontPage();   // stores the member's camps (none) with the main page data
        String refused = app.getString(R.string.cannot_join_due_to_quiz_limit, "-Quiz Lovers");
        Wait.until(() -> app.isEventOnAir("TEAM2"));
        Bundle args = new Bundle();
        args.putSerializable("event", new Event("2", "TEAM2"));
        MainActivity detail = openPage(EventDetailActivity.class, args);
        View joinBtn = detail.findViewById(R.id.joinBtn);
        Wait.until(() -> joinBtn.getVisibility() == View.VISIBLE);
        joinBtn.performClick();
        dialog(refused).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(joinBtn.isEnabled());

        // the play screen, opened from a camp list, says the same and closes
        MainActivity main = open(app, "2", "TEAM2");
        dialog(refused);
        Wait.until(main::isFinishing);
        assertEquals("", app.getStEventID());
    }

    @Test
    public void asksForTheExactRegionThenPlays() {
        // her zip code names only the city
        BaseApp app = signIn("hana@stime.example", "hana1234");
        MainActivity main = open(app, "12", "REGION12");
        Intent info = Wait.started(main);
        assertEquals(BasicInfoSaveActivity.class.getName(), info.getComponent().getClassName());
        BasicInfoSaveActivity save = Robolectric.buildActivity(BasicInfoSaveActivity.class, info).setup().get();
        View region = save.findViewById(R.id.regionBtn);
        Wait.until(region::isShown);
        region.performClick();
        AlertDialog find = dialog(save.getString(R.string.plz_enter_addr));
        ((EditText) find.findViewById(R.id.inputField)).setText("Haeundae");
        find.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(dialog(save.getString(R.string.zipchoice))).clickOnItem(0);
        save.findViewById(R.id.saveBtn).performClick();
        Wait.until(save::isFinishing);

        shadowOf(main).receiveResult(info, shadowOf(save).getResultCode(), null);
        Wait.until(() -> "REGION12".equals(app.getStEventID()));
    }

    /** The enabled choice button with this text, once the question shows it. */
    private static View choice(MainActivity main, String text) {
        ViewGroup ex = main.findViewById(R.id.exArea);
        return Wait.until(() -> {
            for (int i = 0; ex.isShown() && i < ex.getChildCount(); i++)
                if (ex.getChildAt(i).isEnabled() && shows(ex.getChildAt(i), text)) return ex.getChildAt(i);
            return null;
        });
    }

    @Test
    public void answersMultipleChoiceAndSurveyQuestions() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        MainActivity main = open(app, "13", "MIX13");
        TextView question = main.findViewById(R.id.questionText);

        // two of four choices go out together and both are right
        choice(main, "2").performClick();
        choice(main, "5").performClick();
        main.findViewById(R.id.quesSendBtn).performClick();
        TextView score = main.findViewById(R.id.score);
        Wait.until(() -> "100".contentEquals(score.getText()));

        // the survey pick comes first, then the question's own pick; the survey rates count the survey picks
        Wait.until(() -> "Tell us".contentEquals(question.getText()));
        View second = choice(main, "Second");
        second.performClick();
        assertEquals("Which round did you like?", question.getText().toString());
        choice(main, "First").performClick();
        Wait.until(() -> shows(second.findViewById(R.id.srvStat), "100%"));

        // a written survey answer, then the written answer to the question
        View surveyArea = main.findViewById(R.id.surveyAnsInputArea);
        Wait.until(surveyArea::isShown);
        ((EditText) main.findViewById(R.id.surveyAnsInputField)).setText("Great");
        main.findViewById(R.id.surveyAnsSendBtn).performClick();
        ((EditText) main.findViewById(R.id.quesAnsInputField)).setText("Fun");
        main.findViewById(R.id.quesAnsSendBtn).performClick();
        Wait.until(() -> shows(main.findViewById(R.id.exArea), "Great"));
    }

    /** Opens the right menu from the title bar and taps the row with this title. */
    private static void rightMenu(MainActivity main, int title) {
        shadowOf(main).clickMenuItem(R.id.rightMenuOpen);
        ViewGroup menu = main.findViewById(R.id.rightMenuList);
        String text = main.getString(title);
        View row = Wait.until(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView t = menu.getChildAt(i).findViewById(R.id.groupText);
                if (t != null && t.getText().toString().startsWith(text)) return t;
            }
            return null;
        });
        row.performClick();
    }

    private static boolean chatShows(MainActivity main, String end) {
        ListAdapter chat = ((ListView) main.findViewById(R.id.mentText)).getAdapter();
        for (int i = 0; i < chat.getCount(); i++)
            if (((Map<?, ?>) chat.getItem(i)).get("msg").toString().endsWith(end)) return true;
        return false;
    }

    @Test
    public void joinsFromEventPageChatsTurnsChatOffCopiesInviteAndGoesToCamp() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        MainActivity main = join(app, "8", "VIDEO8");
        Wait.until(() -> main.findViewById(R.id.chatFieldArea).isShown());

        ((EditText) main.findViewById(R.id.chatField)).setText("Hello all");
        main.findViewById(R.id.chatOKBtn).performClick();
        assertTrue(chatShows(main, "] Hello all"));

        rightMenu(main, R.string.chat);
        assertFalse(main.findViewById(R.id.chatFieldArea).isShown());
        assertTrue(chatShows(main, main.getString(R.string.chat_off_msg)));

        rightMenu(main, R.string.invite_title);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://event-site.example/evt/VIDEO8?inviter=CA3003", clip.getPrimaryClip().getItemAt(0).getText().toString());
        rightMenu(main, R.string.full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        rightMenu(main, R.string.go_to_camp);
        dialog(main.getString(R.string.move_to_camp_question)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        rightMenu(main, R.string.chat);
        Wait.until(() -> main.findViewById(R.id.chatFieldArea).isShown());
        main.findViewById(R.id.chatSubMenuBtn).performClick();
        PopupWindow subMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        subMenu.getContentView().findViewById(R.id.subMenuCampPost).performClick();
        Wait.until(() -> main.getTopFragment() instanceof CampMainActivity);
    }


    @Test
    public void joinsVideoCallOfTheEvent() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = open(app, "8", "VIDEO8");

        AlertDialog invite = dialog(main.getString(R.string.video_conference_confirm));
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the channel answers with the session; the own camera goes into the preview
        ViewGroup preview = main.findViewById(R.id.videoPreview);
        Wait.until(() -> preview.getChildCount() > 0 && main.findViewById(R.id.videoPreviewArea).isShown());

        // the host joins the same session as moderator: the player sees the host's video until it ends
        NewVideoSession host = new NewVideoSession(app, app, new Session.Builder.IceServer[0]);
        host.connect("host-token&data={\"role\":\"moderator\"}");
        Wait.until(() -> host.getConnection() != null);
        host.publish(new Publisher.Builder(app).name("ADMIN").build());
        View hostVideo = main.findViewById(R.id.subscriberArea);
        Wait.until(() -> hostVideo.getVisibility() == View.VISIBLE);
        host.disconnect();
        Wait.until(() -> hostVideo.getVisibility() == View.GONE);
    }

    @Test
    public void hostSendsAMessageAndAVideoCallInvitationFromTheConsole() throws Exception {
        // quiz seconds of 1 s keep the run (and its channel) open while the console sends
        System.setProperty("standin.quiz.speed", "1000");
        try {
            hostSends(signIn("carol@stime.example", "carol1234"));
        } finally {
            System.setProperty("standin.quiz.speed", "300");
        }
    }

    private static void hostSends(BaseApp app) throws Exception {
        MainActivity main = open(app, "9164", "EMOJI9164");
        Wait.until(() -> "EMOJI9164".equals(app.getStEventID()) && main.findViewById(R.id.emojiArea).isShown());

        // the owner's console page sends to the event's channel
        String gs = Http2.get(BaseApp.getMetaData().getRelayUrl(), new String[]{"email", "alice@stime.example", "pw", "alice1234"}, null).split("[;:]")[1];
        String console = BaseApp.getMetaData().getScheme() + "://" + BaseApp.getMetaData().getHost() + "/gt/console/mobile_test/";
        Http2.get(console, new String[]{"roomNo", "9164", "cafeNo", "10929", "ment", "Welcome; all"}, Util.getAuthCookie(gs));
        String ment = main.getString(R.string.owner_chatting, "Welcome; all");
        Wait.until(() -> chatShows(main, ment));
        Http2.get(console, new String[]{"roomNo", "9164", "cafeNo", "10929", "vcs", "invite"}, Util.getAuthCookie(gs));
        dialog(main.getString(R.string.video_conference_confirm));
    }

    @Test
    public void giftsHeartsToMainPlayerInLoveCoinEvent() {
        BaseApp app = signIn("bob@stime.example", "bob1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = open(app, "7", "LOVE7");
        int hearts = Integer.parseInt((String) standin.Servers.store().member("bob@stime.example").get("heart"));

        View giftBtn = main.findViewById(R.id.sendHeartPopupBtn);
        Wait.until(giftBtn::isShown);
        giftBtn.performClick();
        ViewGroup players = main.findViewById(R.id.mpGridView);
        View carol = Wait.until(() -> {
            for (int i = 0; i < players.getChildCount(); i++)
                if (shows(players.getChildAt(i), "Carol")) return players.getChildAt(i).findViewById(R.id.mainPlayerBtn);
            return null;
        });
        carol.performClick();
        // the member's hearts are loaded for the gift
        TextView held = main.findViewById(R.id.heartCnt);
        Wait.until(() -> main.getString(R.string.my_holding_heart, hearts).contentEquals(held.getText()));
        ((EditText) main.findViewById(R.id.sendHeartCnt)).setText("3");
        main.findViewById(R.id.sendHeart).performClick();
        dialog(main.getString(R.string.heart_gift_confirm, 3)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String success = main.getString(R.string.heart_gift_success, "Carol", 3);
        Wait.until(() -> ShadowToast.showedToast(success));
        assertFalse(main.findViewById(R.id.sendHeartPopup).isShown());
        assertTrue(chatShows(main, success));
        PrefDB member = new PrefDB(app, "member");
        member.getReadableDatabase();
        assertEquals((hearts - 3) + ".0", member.get("heartTotal"));
        member.close();
    }

    @Test
    public void watchesEventStreamAndKeepsWhereItPaused() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        app.setEvent(new Event("9", "VOD9"));
        MainActivity main = openPage(PlayActivity.class, new Bundle());

        EventStreamingVideoView video = main.findViewById(R.id.video);
        Wait.until(() -> video.isShown() && video.isPlaying());
        // the viewer moves to 5 s and pauses there (media controller)
        video.seekTo(5000);
        video.pause();
        int paused = video.getCurrentPosition();
        assertEquals(5000, paused);

        RoomStreamingViewDB local = new RoomStreamingViewDB(app);
        local.getReadableDatabase();
        assertEquals(paused, local.get("9").getPlayTime());
        local.close();
        // the server keeps it too (room_streaming_view my_list)
        Object[] saved = new Object[1];
        Wait.until(() -> {
            if (saved[0] instanceof List && !((List<?>) saved[0]).isEmpty()) return true;
            if ("asking".equals(saved[0])) return false;
            saved[0] = "asking";
            new HttpAsyncTask().run(BaseApp.getMetaData().getRoomStreamingActionUrl(), new String[]{"mode", "my_list", "campNo", "1", "roomNo", "9"},
                Util.getAuthCookie(app.getGSession()), -1, new TypeToken<Object>() {}.getType(), new WebActionCallerInterface() {
                    public void completed(Object result, String tag) { saved[0] = result; }
                    public void failed() { }
                    public void error() { }
                    public void errorLog(String error, String tag) { }
                });
            return false;
        });
        assertEquals(String.valueOf(paused), ((Map<?, ?>) ((List<?>) saved[0]).get(0)).get("playing_time"));
    }

}
