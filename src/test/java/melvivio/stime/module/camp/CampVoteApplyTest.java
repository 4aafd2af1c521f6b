package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import melvivio.stime.module.R;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.camp.CampPostViewActivityTest.openPost;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a post of the Book Club: a nominating vote's live tally, and a member's own application. */
@RunWith(RobolectricTestRunner.class)
public class CampVoteApplyTest extends CampTestSupport {

    private static View postRow(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void showsNominatingTallyAndWhoVoted() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openPost("2", "7");
        waitFor(() -> ((CampPostViewActivity) main.getTopFragment()).getCampPost().getVoteStateList().size() == 1);
        postRow(main.findViewById(R.id.listView)).findViewById(R.id.voteDoBtn).performClick();
        View status = top(main, CampVotingActivity.class).findViewById(R.id.nominateVotingStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        status.performClick();

        LinearLayout tally = top(main, CampNominateVotingStatusActivity.class).findViewById(R.id.voteItemArea);
        CampPostNominatingVoteItem bob = (CampPostNominatingVoteItem) tally.getChildAt(0);
        assertTrue(shows(bob, "Bob") && shows(bob, "1"));
        bob.getShowVoteOpinionBtn().performClick();
        ListView voters = top(main, CampVoteDetailActivity.class).findViewById(R.id.listView);
        assertTrue(rowOf(voters, "Alice") >= 0 && rowOf(voters, "Reads a lot") >= 0);
    }

    @Test
    public void viewsAndDeletesOwnApplication() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openPost("2", "8");
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> postRow(list).findViewById(R.id.applySubmitCheckBtn).getVisibility() == View.VISIBLE);
        postRow(list).findViewById(R.id.applySubmitCheckBtn).performClick();
        ListView answers = top(main, CampApplyStateViewActivity.class).findViewById(R.id.stateListView);
        assertTrue(rowOf(answers, "Dune") >= 0);

        shadowOf(main).clickMenuItem(R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        top(main, CampPostViewActivity.class);
        waitFor(() -> postRow(list).findViewById(R.id.applySubmitBtn).getVisibility() == View.VISIBLE);
    }
}
