package melvivio.stime.module.camp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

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
    public void createsACamp() throws Exception {
        signIn("alice@stime.example", "alice1234");
        CampNewActivity screen = open(CampNewActivity.class, null);
        ((EditText) screen.findViewById(R.id.nameField)).setText("Night Owls");
        ((EditText) screen.findViewById(R.id.overviewField)).setText("Quizzes after midnight.");
        ((CheckBox) screen.findViewById(R.id.approveJoinCheck)).setChecked(true);
        screen.findViewById(R.id.defaultBanner4).performClick();   // a colour banner, no picture
        shadowOf(screen).clickMenuItem(R.id.save);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        String found = Http2.get(BaseApp.getMetaData().getCampActionUrl(), new String[]{"mode", "search_list", "find_str", "Night Owls"}, Util.getAuthCookie(app().getGSession()));
        ImageView banner = openCamp(found.replaceFirst("(?s).*?\"no\":\"(\\d+)\".*", "$1"), "Night Owls").findViewById(R.id.campBanner);
        waitFor(() -> banner.getBackground() instanceof ColorDrawable && ((ColorDrawable) banner.getBackground()).getColor() == Color.parseColor("#0f74d2"));
    }
}
