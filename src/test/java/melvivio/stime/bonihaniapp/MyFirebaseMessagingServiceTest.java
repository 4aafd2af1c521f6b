package melvivio.stime.bonihaniapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.main.IntroActivity;
import melvivio.stime.module.BaseApp;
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
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(fcm.build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Wait.until(() -> shadowOf(nm).getNotification(0));
    }

    /** What tapping the notification opens: IntroActivity with the push extras. */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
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
}
