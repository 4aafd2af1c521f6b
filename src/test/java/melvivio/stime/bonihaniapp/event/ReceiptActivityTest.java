package melvivio.stime.bonihaniapp.event;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.EventLoadingActivity;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.event.EventTestSupport;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static melvivio.stime.bonihaniapp.event.play.PlayActivityTest.dialog;
import static melvivio.stime.module.event.EventTestSupport.openPage;
import static melvivio.stime.module.event.EventTestSupport.shows;
import static melvivio.stime.module.event.EventTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {

    @After
    public void leaveChannels() {
        // the app of the next test signs in afresh
        EventTestSupport.app().stopSTimeClient();
        EventTestSupport.app().stopGtimeClient();
    }


    private static void type(ReceiptActivity form, String text) {
        ((EditText) form.findViewById(R.id.textBox)).setText(text);
    }

    @Test
    public void fillsReceiptSurveyRequiredToEnterThenPlays() {
        ShadowChoreographer.setPaused(true);
        BaseApp app = signIn("carol@stime.example", "carol1234");
        Wait.until(() -> app.isEventOnAir("FIRE5026"));
        app.setEvent(new Event("5026", "FIRE5026"));
        MainActivity main = openPage(PlayActivity.class, new Bundle());

        // the event's password first
        AlertDialog password = dialog("Fire Safety Quiz");
        ((EditText) password.findViewById(R.id.linkText)).setText("1234");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = Wait.started(main);
        assertEquals(ReceiptActivity.class.getName(), next.getComponent().getClassName());
        ReceiptActivity form = Robolectric.buildActivity(ReceiptActivity.class, next).setup().get();
        ViewGroup choices = form.findViewById(R.id.multipleArea);
        for (int i = 0; i < choices.getChildCount(); i++)
            if (shows(choices.getChildAt(i), "일반 (General public)")) choices.getChildAt(i).performClick();
        form.findViewById(R.id.phoneAuthBtn).performClick();
        // back on the first question, its stored choice is picked again, so next is enabled
        form.findViewById(R.id.prevBtn).performClick();
        assertTrue(form.findViewById(R.id.phoneAuthBtn).isEnabled());
        form.findViewById(R.id.phoneAuthBtn).performClick();
        type(form, "Carol K. Lee");
        form.findViewById(R.id.phoneAuthBtn).performClick();
        type(form, "01055556666");
        form.findViewById(R.id.finishBtn).performClick();
        AlertDialog summary = dialog("입력 내용 확인");
        assertTrue(shows(summary.findViewById(android.R.id.message), "분야: 일반 (General public)\n성함: Carol K. Lee\n전화번호: 01055556666\n"));
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // sent: the join goes on (event channel, CHOK) and the loading screen opens the play screen
        Intent loading = Wait.started(form);
        assertEquals(EventLoadingActivity.class.getName(), loading.getComponent().getClassName());
        EventLoadingActivity screen = Robolectric.buildActivity(EventLoadingActivity.class, loading).setup().get();
        Intent play = Wait.started(screen);
        MainActivity playing = Robolectric.buildActivity(MainActivity.class, play).setup().get();
        assertTrue(playing.getTopFragment() instanceof PlayActivity);
    }
}
