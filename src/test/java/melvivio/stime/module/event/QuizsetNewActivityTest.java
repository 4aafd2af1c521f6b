package melvivio.stime.module.event;

import android.content.Intent;
import android.widget.EditText;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Quizset;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizsetNewActivityTest {

    @Test
    public void createsQuizSetAndOpensItsList() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        QuizsetNewActivity form = open(QuizsetNewActivity.class, null);
        ((EditText) form.findViewById(R.id.titleField)).setText("Capitals");
        ((EditText) form.findViewById(R.id.pointField)).setText("50");
        ((EditText) form.findViewById(R.id.timeField)).setText("12");
        shadowOf(form).clickMenuItem(R.id.save);

        waitForToast(form.getString(R.string.quizset_creation_success));
        Intent next = started(form);
        assertEquals(QuizListActivity.class.getName(), next.getComponent().getClassName());
        Quizset made = (Quizset) next.getBundleExtra("message").getSerializable("quiz");
        assertEquals("Capitals", made.getName());
        String mine = Http2.get(BaseApp.getMetaData().getQuizActionUrl(), new String[]{"mode", "myQuizSets"},
                Util.getAuthCookie(app.getGSession()));
        assertTrue(mine.contains("\"no\":\"" + made.getNo() + "\""));
    }
}
