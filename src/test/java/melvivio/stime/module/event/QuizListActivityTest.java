package melvivio.stime.module.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Quizset;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizListActivityTest {

    /** A scratch set of the signed-in member with two O/X quizzes, made through quiz.action. */
    static String scratchSet(BaseApp app, String name) throws Exception {
        String url = BaseApp.getMetaData().getQuizActionUrl(), cookie = Util.getAuthCookie(app.getGSession());
        String no = Http2.get(url, new String[]{"mode", "saveQuizSet", "name", name, "open", "0", "point", "10", "time", "5"}, cookie)
                .trim().split(",")[1];
        for (String q : new String[]{"First", "Second"})
            Http2.post(url, new String[]{"mode", "save_quiz_in_set", "no", "", "qsetNo", no, "type", "ox_1", "point", "0", "time", "0",
                    "question", q, "example", "1.O:2.X", "answer", "1", "explain", "", "survey", ""}, cookie);
        return no;
    }

    static String quizzesInSet(BaseApp app, String no) throws Exception {
        return Http2.get(BaseApp.getMetaData().getQuizActionUrl(), new String[]{"mode", "quizzesInSet", "qsetNo", no},
                Util.getAuthCookie(app.getGSession()));
    }

    @Test
    public void reordersSetsPointTimeAndDeletesQuiz() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        String no = scratchSet(app, "Scratch List");
        Bundle message = new Bundle();
        message.putSerializable("quiz", new Quizset(no, "Scratch List", "0", "10", "5"));
        QuizListActivity list = open(QuizListActivity.class, message);
        ListView quizzes = list.findViewById(R.id.quizListView);
        waitFor(() -> quizzes.getAdapter().getCount() == 2);

        // A finished drag hands (from, to) to the list's drop listener.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(quizzes)).drop(0, 1);
        waitFor(() -> {
            try {
                String reply = quizzesInSet(app, no);
                return reply.indexOf("Second") < reply.indexOf("First");
            } catch (Exception e) {
                return false;
            }
        });

        list.findViewById(R.id.quizsetSettingArea).performClick();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) settings.findViewById(R.id.scoreField)).setText("20");
        ((EditText) settings.findViewById(R.id.timeField)).setText("8");
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView point = list.findViewById(R.id.quizsetPoint);
        waitFor(() -> "20".contentEquals(point.getText()));
        assertEquals("8", ((TextView) list.findViewById(R.id.quizsetTimelimit)).getText().toString());

        longPress(quizzes, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> quizzes.getAdapter().getCount() == 1);
        assertTrue(quizzesInSet(app, no).contains("First"));
    }
}
