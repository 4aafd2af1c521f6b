package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import melvivio.stime.module.R;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.ArrowButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampSettingFragmentTest extends CampTestSupport {

    private static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void memberChangesNicknameAndPhoneVisibilityThenWithdraws() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("9", "Leavers");
        View settings = tab(main, CampMainActivity.Setting_F);
        assertEquals(View.GONE, settings.findViewById(R.id.adminArea).getVisibility());

        settings.findViewById(R.id.campUnameBtn).performClick();
        AlertDialog nickname = dialog();
        ((EditText) nickname.findViewById(R.id.inputField)).setText("CarolL");
        nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "CarolL".equals(home(main).getCamp().getMyInfo().getCampUname()));
        settings.findViewById(R.id.openPhoneBtn).performClick();
        shadowOf(dialog()).clickOnItem(0);   // open
        waitFor(() -> home(main).getCamp().getMyInfo().isOpenPhone());

        MainActivity again = openCamp("9", "Leavers");
        assertEquals("CarolL", home(again).getCamp().getMyInfo().getCampUname());
        assertTrue(home(again).getCamp().getMyInfo().isOpenPhone());
        tab(again, CampMainActivity.Setting_F).findViewById(R.id.withdrawBtn).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
    }

    @Test
    public void adminSetsOpenTypeWritePermissionAndMemberListVisibility() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openCamp("9", "Leavers");
        View settings = tab(main, CampMainActivity.Setting_F);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adminArea).getVisibility());

        settings.findViewById(R.id.openTypeBtn).performClick();
        shadowOf(dialog()).clickOnItem(1);   // closed
        assertEquals(View.VISIBLE, settings.findViewById(R.id.searchPermitCheck).getVisibility());
        settings.findViewById(R.id.writeSettingBtn).performClick();
        AlertDialog write = dialog();
        write.getListView().setItemChecked(1, true);   // operators only
        write.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ArrowButton writeBtn = settings.findViewById(R.id.writeSettingBtn);
        waitFor(() -> main.getString(R.string.only_operator).equals(writeBtn.getValue()));
        settings.findViewById(R.id.openMemberBtn).performClick();
        shadowOf(dialog()).clickOnItem(1);   // hidden
        waitFor(main::isFinishing);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity again = openCamp("9", "Leavers");
        assertEquals(4, ((TabLayout) again.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals("3", home(again).getCamp().getOpenType());
        assertFalse(home(again).getCamp().canWrite());
    }
}
