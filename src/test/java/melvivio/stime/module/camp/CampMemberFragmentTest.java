package melvivio.stime.module.camp;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampMemberAdapter;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampMemberFragmentTest extends CampTestSupport {

    /** Position of the member row with this camp nickname and state, or -1. */
    private static int position(RecyclerView list, String name, String state) {
        CampMemberAdapter members = (CampMemberAdapter) list.getAdapter();
        for (int i = 0; i < members.getItemCount(); i++) {
            if (members.getItemViewType(i) == 1) continue;   // loading footer
            if (members.getItem(i).second.getCampUname().equals(name) && members.getItem(i).second.getState().equals(state)) return i;
        }
        return -1;
    }

    @Test
    public void listsApplicantsAndMembersAndApprovesOrRefusesApplicants() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openCamp("5", "Applicants");
        RecyclerView list = tab(main, CampMainActivity.Member_F).findViewById(R.id.campMemberListView);
        waitFor(() -> position(list, "Dave", "1") >= 0);
        assertTrue(position(list, "Carol", "1") < position(list, "Alice A", "2"));
        assertTrue(((TextView) item(list, 0).findViewById(R.id.header)).getText().toString().startsWith(main.getString(R.string.approve_waiting_list_header)));

        item(list, position(list, "Carol", "1")).findViewById(R.id.approveBtn).performClick();
        waitFor(() -> position(list, "Carol", "2") >= 0);
        item(list, position(list, "Dave", "1")).findViewById(R.id.refuseBtn).performClick();
        waitFor(() -> position(list, "Dave", "1") < 0);
        assertEquals(-1, position(list, "Dave", "2"));
    }

    @Test
    public void showsAMemberProfileWhereTheOwnerAddsAndRemovesAManager() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openCamp("5", "Applicants");
        RecyclerView list = tab(main, CampMainActivity.Member_F).findViewById(R.id.campMemberListView);
        waitFor(() -> position(list, "Alice A", "2") >= 0);
        item(list, position(list, "Alice A", "2")).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View profile = popup.getContentView();
        assertEquals("Alice A", ((TextView) profile.findViewById(R.id.uname)).getText().toString());

        TextView manager = profile.findViewById(R.id.campManagerSettingBtn);   // the camp has 3 managers; it may have 5
        assertEquals(main.getString(R.string.camp_manager_add), manager.getText().toString());
        manager.performClick();
        waitFor(() -> main.getString(R.string.camp_manager_delete).equals(manager.getText().toString()));
        manager.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.camp_manager_add).equals(manager.getText().toString()));
    }
}
