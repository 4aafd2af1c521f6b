package melvivio.stime.bonihaniapp.event.play.game;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.SelExBtn;

import melvivio.stime.module.event.EventTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import static melvivio.stime.module.event.EventTestSupport.open;
import static melvivio.stime.module.event.EventTestSupport.shows;
import static melvivio.stime.module.event.EventTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayActivityTest {

    @After
    public void leaveChannels() {
        // the app of the next test signs in afresh
        EventTestSupport.app().stopSTimeClient();
        EventTestSupport.app().stopGtimeClient();
    }


    /** Answers the question on screen correctly (the stand-in's single-play set: O, "Apple", "Paris"). */
    private static boolean answer(SinglePlayActivity play) {
        // as a player would: once the clock runs (points depend on the time left)
        if (!((TextView) play.findViewById(R.id.timer)).getText().toString().matches("00:0[1-9]")) return false;
        if (play.findViewById(R.id.oxArea).isShown() && play.findViewById(R.id.oBtn).isClickable()) {
            play.findViewById(R.id.oBtn).performClick();
            return true;
        }
        ViewGroup ex = play.findViewById(R.id.exArea);
        for (int i = 0; ex.isShown() && i < ex.getChildCount(); i++) {
            SelExBtn btn = (SelExBtn) ex.getChildAt(i);
            if (btn.isEnabled() && shows(btn, "Apple")) {
                btn.performClick();
                return true;
            }
        }
        EditText field = play.findViewById(R.id.quesAnsInputField);
        if (field.isShown() && play.findViewById(R.id.quesAnsSendBtn).isEnabled()) {
            field.setText("Paris");
            play.findViewById(R.id.quesAnsSendBtn).performClick();
            return true;
        }
        return false;
    }

    /** Runs the app's clock fast (its own timers) while the stand-in answers requests; fails after 120 app seconds (a play left unanswered takes about 70). */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 240; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("waited 120 s of the app's clock");
    }

    @Test
    public void playsSingleQuizSavesScoreAndShowsRanking() throws Exception {
        // Frames wait for the clock instead of moving it (the quiz timer redraws every millisecond).
        ShadowChoreographer.setPaused(true);
        signIn("carol@stime.example", "carol1234");
        SinglePlayIntroActivity intro = open(SinglePlayIntroActivity.class, null);
        intro.findViewById(R.id.singlePlayStartBtn).performClick();
        Intent next = Wait.started(intro);
        assertEquals(SinglePlayActivity.class.getName(), next.getComponent().getClassName());

        // The server may send a poll among the questions: it is answered, scores nothing and the play goes on.
        Map<String, Object> poll = standin.Servers.store().add("quizzes", "qset_no", "", "type", "po_1:sel_1", "time", "10", "point", "0",
                "question", "Which fruit do you like best?", "example", "1.Apple:2.Pear", "answer", "", "hint", "", "explain", "", "survey", "",
                "survey_img", "", "question_img", "", "ex_imgs", "");
        Map<String, Object> pollSet = standin.Servers.store().add("quizsets", "single", "1", "quiz_order", poll.get("no"));
        poll.put("qset_no", pollSet.get("no"));
        ActivityController<SinglePlayActivity> screen = Robolectric.buildActivity(SinglePlayActivity.class, next).setup();
        SinglePlayActivity play = screen.get();
        try {
            for (int i = 0; i < 4; i++) until(() -> answer(play));
            until(() -> play.findViewById(R.id.singlePlayPopup).isShown());
        } finally {
            standin.Servers.store().remove("quizzes", (String) poll.get("no"));
            standin.Servers.store().remove("quizsets", (String) pollSet.get("no"));
        }
        View again = play.findViewById(R.id.againBtn);
        until(() -> play.findViewById(R.id.singlePlayPopup).isShown() && again.isEnabled());
        assertEquals(play.getString(R.string.play_result_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("300", ((TextView) play.findViewById(R.id.resultPoint)).getText().toString());

        play.findViewById(R.id.rankBtn).performClick();
        Wait.until(() -> play.findViewById(R.id.rankPopup).isShown() && shows(play.findViewById(R.id.rankListView), "Carol"));

        // a play with no answer scores 0, saves nothing and leaves Again and Rank on
        again.performClick();
        until(() -> "0".contentEquals(((TextView) play.findViewById(R.id.resultPoint)).getText()) && again.isEnabled());

        // Leaving the screen stops its call-state updates.
        TelephonyManager phone = (TelephonyManager) play.getSystemService(Context.TELEPHONY_SERVICE);
        screen.pause().stop().destroy();
        Method listening = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listening.setAccessible(true);
        assertFalse(((Iterable<?>) listening.invoke(shadowOf(phone), PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
    }
}
