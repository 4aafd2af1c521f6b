package melvivio.stime.module.event.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.bonihaniapp.event.play.PlayActivityTest;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.EventTestSupport;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static melvivio.stime.module.event.EventTestSupport.shows;
import static melvivio.stime.module.event.EventTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamSelectActivityTest {

    @After
    public void leaveChannels() {
        EventTestSupport.app().stopSTimeClient();
        EventTestSupport.app().stopGtimeClient();
    }

    private static void enterTeamPassword(String password) {
        AlertDialog dialog = PlayActivityTest.dialog("Blue");
        ((EditText) dialog.findViewById(R.id.linkText)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The play screen of the team event, as app.pushPlayActivity() opens it. */
    private static ActivityController<MainActivity> playTeamEvent() {
        ShadowChoreographer.setPaused(true);
        System.setProperty("standin.quiz.speed", "300");
        BaseApp app = signIn("carol@stime.example", "carol1234");
        Wait.until(() -> app.isEventOnAir("TEAM2"));
        app.setEvent(new Event("2", "TEAM2"));
        Bundle message = new Bundle();
        message.putSerializable("targetCls", PlayActivity.class);
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("message", message)).setup();
    }

    @Test
    public void picksTeamWithPasswordAndSeesTeamScores() {
        ActivityController<MainActivity> screen = playTeamEvent();
        MainActivity main = screen.get();

        // a team event asks for the team once the channel has answered
        Intent pick = Wait.started(main);
        assertEquals(TeamSelectActivity.class.getName(), pick.getComponent().getClassName());
        screen.pause();
        TeamSelectActivity teams = Robolectric.buildActivity(TeamSelectActivity.class, pick).setup().get();
        ListView list = teams.findViewById(R.id.teamListView);
        Wait.until(() -> list.getChildCount() == 2 && shows(list.getChildAt(1), "Blue"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        enterTeamPassword("1111");
        Wait.until(() -> teams.getString(R.string.register_password_notmatch_err).equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(list.getChildAt(1), 1, 1);
        enterTeamPassword("0000");
        Wait.until(teams::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(teams).getResultCode());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        screen.resume();
        ViewGroup grid = main.findViewById(R.id.teamGridView);
        Wait.until(() -> main.findViewById(R.id.teamArea).isShown() && shows(grid, "Red") && shows(grid, "Blue"));
        // the first quiz: the right answer counts for the team
        ViewGroup ex = main.findViewById(R.id.exArea);
        Wait.until(() -> ex.isShown() && ex.getChildCount() == 3);
        ex.getChildAt(2).performClick();
        Wait.until(() -> shows(grid, "200"));
        assertTrue(shows(grid, "Blue"));
    }

    @Test
    public void leavingTeamSelectClosesThePlayScreen() {
        MainActivity main = playTeamEvent().get();
        Intent pick = Wait.started(main);
        TeamSelectActivity teams = Robolectric.buildActivity(TeamSelectActivity.class, pick).setup().get();
        shadowOf(teams).clickMenuItem(android.R.id.home);
        PlayActivityTest.dialog(teams.getString(R.string.broadcast_exit_confirm)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(teams::isFinishing);

        shadowOf(main).receiveResult(pick, shadowOf(teams).getResultCode(), null);
        assertTrue(main.isFinishing());
    }
}
