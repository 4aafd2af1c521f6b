package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampPostAdapter;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampMainActivityTest extends CampTestSupport {

    @Test
    public void opensCampHomeWithTabsAndRightMenu() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.writePostBtn).getVisibility());

        shadowOf(main).clickMenuItem(R.id.rightMenuOpen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.campRightMenu).getVisibility());
        ExpandableListView menu = main.findViewById(R.id.rightMenuList);
        assertEquals(7, menu.getExpandableListAdapter().getGroupCount());
        assertEquals(2, menu.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void registersInviterCodeFromThePopup() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.recommendCodeTxt)).setText("BO2002");
        popup.findViewById(R.id.recommendRegisterBtn).performClick();
        TextView title = popup.findViewById(R.id.recommendResultTitle);
        waitFor(() -> main.getString(R.string.inviter_acquire_success).equals(title.getText().toString()));
    }

    @Test
    public void joinsACampAndCancelsThePendingJoin() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openCamp("4", "Paging Camp");
        View join = main.findViewById(R.id.joinBtn), cancel = main.findViewById(R.id.joinCancelBtn);
        for (int round = 0; round < 2; round++) {
            waitFor(() -> join.getVisibility() == View.VISIBLE);
            join.performClick();
            waitFor(() -> cancel.getVisibility() == View.VISIBLE);
            assertEquals("1", home(main).getCamp().getMyInfo().getState());
            cancel.performClick();
            waitFor(() -> "".equals(home(main).getCamp().getMyInfo().getState()));
        }
    }

    @Test
    public void copiesTheInviteLinkFromTheRightMenu() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        shadowOf(main).clickMenuItem(R.id.rightMenuOpen);
        ExpandableListView menu = main.findViewById(R.id.rightMenuList);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);   // "Invite"
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // copy the invitation link
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://camp-invite.example/camp/QL01?inviter=BO2002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void filtersTheFeedByCategoryFromTheRightMenu() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        RecyclerView feed = main.findViewById(R.id.campPostListView);
        CampPostAdapter adapter = (CampPostAdapter) feed.getAdapter();
        waitFor(() -> adapter.getItem(0) instanceof CampPost && ((CampPost) adapter.getItem(0)).getType().equals("notice"));

        shadowOf(main).clickMenuItem(R.id.rightMenuOpen);
        ExpandableListView menu = main.findViewById(R.id.rightMenuList);
        menu.performItemClick(null, 2, 0);   // group "Post", second child: category 2 "Talk"
        waitFor(() -> !(adapter.getItem(0) instanceof CampPost));   // the notice (category 1) is gone
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemViewType(i) != 1 && adapter.getItem(i) instanceof CampPost)
                assertEquals("2", ((CampPost) adapter.getItem(i)).getCategoryNo());
        assertEquals(View.GONE, main.findViewById(R.id.campRightMenu).getVisibility());
    }
}
