package melvivio.stime.module.event;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Nothing in the app starts this screen; the host starts it by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class QuizsetListActivityTest {

    @Test
    public void listsOwnQuizSetsAndDeletesOne() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        QuizListActivityTest.scratchSet(app, "Old Set");
        QuizsetListActivity sets = open(QuizsetListActivity.class, null);
        ListView list = sets.findViewById(R.id.quizsetListView);
        waitFor(() -> rowOf(list, "General Knowledge") >= 0 && rowOf(list, "Old Set") >= 0);

        longPress(list, rowOf(list, "Old Set"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(sets.getString(R.string.quizset_delete_success));
        waitFor(() -> rowOf(list, "Old Set") < 0);
        assertTrue(rowOf(list, "General Knowledge") >= 0);

        sets.findViewById(R.id.newQuizsetBtn).performClick();
        Intent next = started(sets);
        assertEquals(QuizsetNewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(sets.isFinishing());
    }
}
