package melvivio.stime.module.camp;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampEventAdapter;
import melvivio.stime.module.camp.adapter.CampMemberAdapter;
import melvivio.stime.module.camp.object.CampPushConf;
import melvivio.stime.module.db.CampPushConfDB;
import melvivio.stime.module.event.EventNewActivity;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the settings tab pushes: basic info, alarms, managers, owner, events, delete. */
@RunWith(RobolectricTestRunner.class)
public class CampSettingScreensTest extends CampTestSupport {

    /** Opens the camp's settings tab and taps one of its buttons. */
    private static MainActivity openSetting(String no, String name, int button) {
        MainActivity main = openCamp(no, name);
        tab(main, CampMainActivity.Setting_F).findViewById(button).performClick();
        return main;
    }

    /** The row of an admin member list (CampMemberAdapterForAdmin) that shows this name. */
    private static View memberRow(ListView list, String name) {
        for (int i = 0; ; i++) {
            View r = row(list, i);
            if (name.equals(((TextView) r.findViewById(R.id.name)).getText().toString())) return r;
        }
    }

    private static void backOnCampHome(MainActivity main) {
        waitFor(() -> main.getTopFragment() instanceof CampMainActivity);
    }

    @Test
    public void editsTheCampOverview() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openSetting("9", "Leavers", R.id.basicSettingBtn);
        View basic = top(main, CampBasicSettingActivity.class);
        assertEquals("Leavers", ((EditText) basic.findViewById(R.id.nameField)).getText().toString());
        ((EditText) basic.findViewById(R.id.overviewField)).setText("We say goodbye here.");
        basic.findViewById(R.id.defaultBanner4).performClick();
        shadowOf(main).clickMenuItem(R.id.save);
        backOnCampHome(main);
        waitFor(() -> "We say goodbye here.".equals(home(main).getCamp().getOverview()));
        assertEquals("#0f74d2", home(main).getCamp().getBannerBg());
    }

    @Test
    public void savesNotificationPreferences() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        MainActivity main = openSetting("1", "Quiz Lovers", R.id.alarmSettingBtn);
        View alarms = top(main, CampAlarmSettingActivity.class);
        ((CheckBox) alarms.findViewById(R.id.memberCheck)).setChecked(false);
        ((RadioButton) alarms.findViewById(R.id.myPostCommentRadio)).setChecked(true);
        shadowOf(main).clickMenuItem(R.id.save);
        backOnCampHome(main);
        CampPushConfDB db = new CampPushConfDB(app);
        db.getReadableDatabase();
        CampPushConf conf = db.get("1", app.getMyID());
        db.close();
        assertEquals("1", conf.getCommentType());
        assertTrue(!conf.isUseMember());
    }

    @Test
    public void appointsAManager() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openSetting("8", "Managers", R.id.managerSettingBtn);
        ListView list = top(main, CampManagerSettingActivity.class).findViewById(R.id.listView);
        memberRow(list, "Alice").findViewById(R.id.addBtn).performClick();
        assertEquals(View.VISIBLE, memberRow(list, "Alice").findViewById(R.id.removeBtn).getVisibility());
        shadowOf(main).clickMenuItem(R.id.save);
        backOnCampHome(main);
        RecyclerView members = tab(main, CampMainActivity.Member_F).findViewById(R.id.campMemberListView);
        CampMemberAdapter adapter = (CampMemberAdapter) members.getAdapter();
        waitFor(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++)
                if (adapter.getItemViewType(i) != 1 && adapter.getItem(i).second.getCampUname().equals("Alice"))
                    return adapter.getItem(i).second.isCampManager();
            return false;
        });
    }

    @Test
    public void handsOverOwnership() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openSetting("6", "Handover", R.id.campAdminChangeBtn);
        ListView list = top(main, CampAdminChangeActivity.class).findViewById(R.id.listView);
        memberRow(list, "Alice").findViewById(R.id.addBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backOnCampHome(main);
        waitFor(() -> home(main).getCamp().isOwner("alice@stime.example"));
    }

    @Test
    public void managesTheCampsEvents() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openSetting("8", "Managers", R.id.eventManageBtn);
        View screen = top(main, CampEventManageActivity.class);
        RecyclerView list = screen.findViewById(R.id.campEventListView);
        CampEventAdapter events = (CampEventAdapter) list.getAdapter();
        waitFor(() -> events.getItemCount() == 2);
        int old = events.getItem(0).getTitle().equals("Old Quiz") ? 0 : 1;
        assertEquals("Old Quiz", ((TextView) item(list, old).findViewById(R.id.titleText)).getText().toString());
        item(list, old).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> events.getItemCount() == 1);
        assertEquals("Spare Quiz", events.getItem(0).getTitle());

        ((Button) screen.findViewById(R.id.eventAddBtn)).performClick();
        top(main, EventNewActivity.class);
    }

    @Test
    public void deletesACampWithNoOtherMembers() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openSetting("7", "Solo Camp", R.id.delBtn);
        View delete = top(main, CampDeleteActivity.class);
        assertEquals("Solo Camp", ((TextView) delete.findViewById(R.id.campName)).getText().toString());
        delete.findViewById(R.id.delBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
    }
}
