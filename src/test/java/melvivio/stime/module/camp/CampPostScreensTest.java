package melvivio.stime.module.camp;

import android.app.Activity;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.CampAdv;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

import static melvivio.stime.module.camp.CampPostViewActivityTest.*;
import static melvivio.stime.module.camp.CampTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens a post view opens: writing with a vote, voting, applications, zoom, video, the sponsored ad. */
@RunWith(RobolectricTestRunner.class)
public class CampPostScreensTest {

    private static View top(MainActivity main) {
        return main.getTopFragment().getView();
    }

    @Test
    public void writesPostWithVote() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("3", "Closed Circle");
        main.findViewById(R.id.writePostBtn).performClick();
        waitFor(() -> main.getTopFragment() instanceof CampPostEditActivity);
        String text = "Pick a date " + System.nanoTime();
        ((EditText) top(main).findViewById(R.id.textField)).setText(text);

        top(main).findViewById(R.id.voteBtn).performClick();
        waitFor(() -> main.getTopFragment() instanceof CampVoteSettingActivity);
        ((EditText) top(main).findViewById(R.id.title)).setText("Which day?");
        LinearLayout items = top(main).findViewById(R.id.itemArea);
        ((CampVoteSettingItem) items.getChildAt(0)).getAutoItemField().setText("Monday");
        ((CampVoteSettingItem) items.getChildAt(1)).getAutoItemField().setText("Tuesday");
        shadowOf(main).clickMenuItem(R.id.save);
        waitFor(() -> main.getTopFragment() instanceof CampPostEditActivity);
        assertEquals(View.VISIBLE, top(main).findViewById(R.id.voteArea).getVisibility());

        shadowOf(main).clickMenuItem(R.id.save);
        waitFor(() -> main.getTopFragment() instanceof CampMainActivity);
    }

    @Test
    public void votesInAVote() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openPost("1", "3");
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.voteArea).getVisibility() == View.VISIBLE);
        list.getAdapter().getView(0, null, list).findViewById(R.id.voteDoBtn).performClick();
        waitFor(() -> main.getTopFragment() instanceof CampVotingActivity);
        LinearLayout items = top(main).findViewById(R.id.voteItemArea);
        ((CampPostVoteItem) items.getChildAt(0)).getCheckBox().setChecked(true);
        top(main).findViewById(R.id.voteDoBtn).performClick();
        waitForToast("Your vote was saved.");
        waitFor(() -> main.getTopFragment() instanceof CampPostViewActivity);
    }

    @Test
    public void submitsApplicationAndViewsIt() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openPost("1", "4");
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.applySubmitBtn).getVisibility() == View.VISIBLE);
        list.getAdapter().getView(0, null, list).findViewById(R.id.applySubmitBtn).performClick();
        waitFor(() -> main.getTopFragment() instanceof CampApplySubmitActivity);
        ViewGroup items = top(main).findViewById(R.id.itemArea);
        for (int i = 0; i < items.getChildCount(); i++)
            ((EditText) items.getChildAt(i).findViewById(R.id.applyWrdItem)).setText("Answer " + i);
        shadowOf(main).clickMenuItem(R.id.save);
        waitFor(() -> main.getTopFragment() instanceof CampPostViewActivity);

        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.applySubmitCheckBtn).getVisibility() == View.VISIBLE);
        list.getAdapter().getView(0, null, list).findViewById(R.id.applySubmitCheckBtn).performClick();
        waitFor(() -> main.getTopFragment() instanceof CampApplyStateViewActivity);
        ListView answers = top(main).findViewById(R.id.stateListView);
        waitFor(() -> rowOf(answers, "Answer 0") >= 0);
    }

    @Test
    public void reviewsApplicationsAndMarksRead() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openPost("1", "4");
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.applyStateBtn).getVisibility() == View.VISIBLE);
        list.getAdapter().getView(0, null, list).findViewById(R.id.applyStateBtn).performClick();
        waitFor(() -> main.getTopFragment() instanceof CampApplyStateListActivity);
        ListView states = top(main).findViewById(R.id.stateListView);
        waitFor(() -> rowOf(states, "Carol Q") >= 0);
        int row = rowOf(states, "Carol Q");
        states.performItemClick(states.getAdapter().getView(row, null, states), row, row);
        waitFor(() -> main.getTopFragment() instanceof CampApplyStateViewActivity);
        ListView answers = top(main).findViewById(R.id.stateListView);
        waitFor(() -> rowOf(answers, "History") >= 0);
    }

    @Test
    public void zoomsPhoto() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openPost("1", "1");
        ListView list = main.findViewById(R.id.listView);
        ViewGroup photos = list.getAdapter().getView(0, null, list).findViewById(R.id.photoArea);
        photos.getChildAt(0).performClick();
        waitFor(() -> main.getTopFragment() instanceof ZoomImageActivity);
        ViewPager pager = top(main).findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, top(main).findViewById(R.id.photoSaveBtn).getVisibility());
    }

    @Test
    public void playsPostVideo() {
        signIn("bob@stime.example", "bob1234");
        Bundle args = new Bundle();
        args.putString("videoPath", "http://img.stime.example/gt/cafe/vod/clip.mp4");
        MainActivity main = openPage(VideoPlayActivity.class, args);
        assertEquals(View.VISIBLE, main.findViewById(R.id.exoPlayerView).getVisibility());
    }

    @Test
    public void watchesSponsoredAdToEarnHearts() {
        signIn("carol@stime.example", "carol1234");
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("no", "1");
        ad.put("video", "https://youtu.be/ad1");
        ad.put("heart", "3");
        ad.put("viewTime", "0");
        Bundle message = new Bundle();
        message.putString("gsession", app().getGSession());
        message.putString("videoPath", "ad1");
        message.putString("type", "campAdv");
        message.putSerializable("adItem", new CampAdv(ad));
        AdPlayActivity play = open(AdPlayActivity.class, message);
        // The stand-in player plays the clip to its end on the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitForToast("You earned 3 hearts!");
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
    }
}
