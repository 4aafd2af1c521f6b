package melvivio.stime.module.camp;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import melvivio.stime.module.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Nothing in the app starts CampNewActivity, so the test starts it by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class CampNewActivityTest extends CampTestSupport {

    @Test
    public void createsACamp() {
        signIn("alice@stime.example", "alice1234");
        CampNewActivity screen = open(CampNewActivity.class, null);
        ((EditText) screen.findViewById(R.id.nameField)).setText("Night Owls");
        ((EditText) screen.findViewById(R.id.overviewField)).setText("Quizzes after midnight.");
        ((CheckBox) screen.findViewById(R.id.approveJoinCheck)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.save);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
