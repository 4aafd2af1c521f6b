package melvivio.stime.bonihaniapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.bonihaniapp.main.IntroActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.db.PushHistoryDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static melvivio.stime.bonihaniapp.AppTestSupport.storedMember;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    /** Hands an FCM data message to the service's handler, as the messaging library does, and waits for the notification. */
    private static Notification receive(BaseApp app, String... kv) {
        RemoteMessage.Builder fcm = new RemoteMessage.Builder("stime@fcm.example");
        for (int i = 0; i < kv.length; i += 2) fcm.addData(kv[i], kv[i + 1]);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(fcm.build());
        return Wait.until(() -> shadowOf(nm).getNotification(0));
    }

    /** What tapping the notification opens: IntroActivity with the push extras. */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The screen IntroActivity routes to once the tapped notification has started it. */
    private static Intent opened(Notification n) {
        return Wait.started(Robolectric.buildActivity(IntroActivity.class, tap(n)).setup().get());
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void campPostPushIsShownLoggedAndOpensThePost() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Notification n = receive(app, "type", "2", "cafe_no", "1", "cafe_name", "Quiz Lovers", "post_no", "2",
                "nick_name", "Bob", "content", "Practice page");

        String text = "[Quiz Lovers] Bob posted: Practice page";
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PushHistoryDB db = new PushHistoryDB(app);
        db.getReadableDatabase();
        assertEquals(text, db.getContentList().get(0));
        db.close();

        Intent tap = tap(n);
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("fromPush"));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, tap).setup().get();
        Intent next = Wait.started(intro);
        Bundle message = next.getBundleExtra("message");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("melvivio.stime.module.camp.CampPostViewActivity", ((Class<?>) message.getSerializable("targetCls")).getName());
        assertEquals("1", ((Camp) message.getSerializable("camp")).getNo());
        assertEquals("2", ((CampPost) message.getSerializable("post")).getNo());

        // a push to a post deleted since: the front page and the deleted-post message
        n = receive(app, "type", "2", "cafe_no", "1", "cafe_name", "Quiz Lovers", "post_no", "999", "nick_name", "Bob", "content", "Gone");
        assertEquals(FrontPageActivity.class.getName(), opened(n).getComponent().getClassName());
        Wait.until(() -> ShadowToast.showedToast(app.getString(R.string.deleted_post)));
    }

    @Test
    public void surveyInvitePushWithoutInviteHeaderOpensTheEventPage() {
        // Type 13 used to be dropped unless it came with the INVITE header.
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Intent tap = tap(receive(app, "type", "13", "ch_no", "4", "title", "Club Survey"));
        assertEquals("13", tap.getStringExtra("fromPush"));
        assertEquals("4", ((SimpleEvent) tap.getBundleExtra("message").getSerializable("event")).getNo());

        Intent next = Wait.started(Robolectric.buildActivity(IntroActivity.class, tap).setup().get());
        assertEquals(EventDetailActivity.class, next.getBundleExtra("message").getSerializable("targetCls"));
    }

    @Test
    public void eventInvitePushesOpenThePlayScreen() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Notification n = receive(app, "header", "INVITE", "ch_no", "1", "title", "Friday Quiz Night");
        assertEquals("[Friday Quiz Night] You are invited to join the event.", text(n));
        assertEquals("INVITE", tap(n).getStringExtra("fromPush"));
        assertEquals(PlayActivity.class, opened(n).getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("1", app.getEvent().getNo());

        // A camp's event invitation (type 8) takes the same way.
        n = receive(app, "type", "8", "ch_no", "2", "title", "Team Battle");
        assertEquals("8", tap(n).getStringExtra("fromPush"));
        assertEquals(PlayActivity.class, opened(n).getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("2", app.getEvent().getNo());
    }

    @Test
    public void campPushesOpenTheCamp() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Notification n = receive(app, "type", "9", "cafe_no", "1", "cafe_name", "Quiz Lovers", "nick_name", "Bob");
        assertEquals("[Quiz Lovers] Bob invited you to the camp Quiz Lovers.", text(n));
        Intent next = opened(n);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CampMainActivity.class, next.getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("1", ((Camp) next.getBundleExtra("message").getSerializable("camp")).getNo());

        n = receive(app, "type", "6", "cafe_no", "4", "cafe_name", "Paging Camp", "cafe_action", "approve");
        assertEquals("[Paging Camp] Your request to join was approved.", text(n));
        assertEquals("4", ((Camp) opened(n).getBundleExtra("message").getSerializable("camp")).getNo());
    }

    @Test
    public void noticePushShowsItsTextAndOpensTheFrontPage() {
        BaseApp app = storedMember("alice@stime.example", "alice1234", "AL1001");
        Notification n = receive(app, "type", "12", "content", "The new season starts today");
        assertEquals("The new season starts today", text(n));
        assertEquals(FrontPageActivity.class.getName(), opened(n).getComponent().getClassName());
    }
}
