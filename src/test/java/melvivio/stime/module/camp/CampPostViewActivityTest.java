package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampPostViewActivityTest {

    /** Opens a post as a push does: camp and post with their numbers only. */
    static MainActivity openPost(String campNo, String postNo) {
        Bundle args = new Bundle();
        args.putSerializable("camp", new Camp(campNo, null));
        args.putSerializable("post", new CampPost(postNo));
        MainActivity main = openPage(CampPostViewActivity.class, args);
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    static View row(ListView list, String text) {
        waitFor(() -> rowOf(list, text) >= 0);
        return list.getAdapter().getView(rowOf(list, text), null, list);
    }

    static void send(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.commentField)).setText(text);
        main.findViewById(R.id.commentSendBtn).performClick();
    }

    static void pick(int item) {
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void showsPostWithCommentsRepliesTagsAndLikes() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openPost("1", "1");
        ListView list = main.findViewById(R.id.listView);
        View post = list.getAdapter().getView(0, null, list);
        assertTrue(shows(post, "Welcome to Quiz Lovers!"));
        assertEquals("1", ((TextView) post.findViewById(R.id.emotionCountText)).getText().toString());
        assertEquals(-1, rowOf(list, "Bob Q hi Bob"));

        row(list, "Hello everyone!").findViewById(R.id.replyShowBtn).performClick();
        // The reply's "#tb#BO2002#te#" tag shows as the member's camp name.
        row(list, "Bob Q hi Bob");
    }

    @Test
    public void writesRepliesDeletesAndReportsComments() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openPost("1", "3");
        ListView list = main.findViewById(R.id.listView);

        String text = "Count me in " + System.nanoTime();
        send(main, text);
        row(list, text).findViewById(R.id.commentReply).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.replyArea).getVisibility());
        send(main, "Me too " + text);

        // Delete the reply, then the comment (the store stays as it was).
        row(list, "Me too " + text).findViewById(R.id.commentText).performLongClick();
        pick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rowOf(list, "Me too " + text) < 0);
        row(list, text).findViewById(R.id.commentText).performLongClick();
        pick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rowOf(list, text) < 0);

        // Someone else's comment: delete (as a manager) or report.
        row(list, "Friday works for me").findViewById(R.id.commentText).performLongClick();
        pick(1);
        pick(1);
        waitForToast("The report was sent.");
    }

    @Test
    public void likesPostAndListsWhoLiked() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openPost("1", "1");
        ListView list = main.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.emotionCountBtn).performClick();
        waitFor(() -> "1".equals(((CampPostViewActivity) main.getTopFragment()).getCampPost().getMyEmotion()));

        waitFor(() -> ((ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.emotionProfileArea)).getChildCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.emotionMoreBtn).performClick();
        idle();
        assertTrue(main.getTopFragment() instanceof CampPostEmotionListActivity);
        ListView likes = main.getTopFragment().getView().findViewById(R.id.listView);
        waitFor(() -> rowOf(likes, "Carol Q") >= 0 && rowOf(likes, "Bob Q") >= 0);

        main.onBackPressed();
        idle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.emotionCountBtn).performClick();
        waitFor(() -> !"1".equals(((CampPostViewActivity) main.getTopFragment()).getCampPost().getMyEmotion()));
    }

    @Test
    public void savesAnAttachmentToThePhone() throws Exception {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openPost("1", "2");
        ListView list = main.findViewById(R.id.listView);
        ViewGroup attachments = list.getAdapter().getView(0, null, list).findViewById(R.id.attachArea);
        attachments.getChildAt(0).performClick();
        pick(0);
        // Not on Wi-Fi: the download is confirmed first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(main.getString(R.string.save_success));
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "rules.txt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("Quiz rules:"));
    }

    @Test
    public void editsDeletesAndRestoresPost() {
        signIn("bob@stime.example", "bob1234");
        MainActivity main = openPost("1", "2");
        ListView list = main.findViewById(R.id.listView);

        shadowOf(main).clickMenuItem(R.id.edit);
        idle();
        assertTrue(main.getTopFragment() instanceof CampPostEditActivity);
        String text = "Practice page, updated " + System.nanoTime();
        ((EditText) main.findViewById(R.id.textField)).setText(text);
        shadowOf(main).clickMenuItem(R.id.save);
        waitFor(() -> main.getTopFragment() instanceof CampPostViewActivity);
        row(list, text);

        shadowOf(main).clickMenuItem(R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A manager still sees the deleted post, and may restore it.
        row(list, "This post was deleted by a camp manager.");
        shadowOf(main).clickMenuItem(R.id.restore);
        row(list, text);

        shadowOf(main).clickMenuItem(R.id.edit);
        idle();
        ((EditText) main.findViewById(R.id.textField)).setText("Practice page for the next quiz");
        shadowOf(main).clickMenuItem(R.id.save);
        row(list, "Practice page for the next quiz");
    }
}
