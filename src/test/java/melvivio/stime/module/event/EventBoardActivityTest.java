package melvivio.stime.module.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import melvivio.stime.module.R;
import melvivio.stime.module.db.HistoryDB;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBoardActivityTest {

    private static MainActivity openBoard(String board) {
        Bundle args = new Bundle();
        args.putString("board", board);
        args.putSerializable("event", new Event("1", "QUIZ1"));
        args.putString("cafe_no", "1");
        return openPage(EventBoardActivity.class, args);
    }

    @Test
    public void readsNoticeDetail() {
        ready();
        MainActivity main = openBoard("notice");
        ListView list = main.findViewById(R.id.noticeBoardListView);
        waitFor(() -> rowOf(list, "Rules") >= 0);

        shadowOf(list).performItemClick(rowOf(list, "Rules"));
        idle();
        assertTrue(main.getTopFragment() instanceof EventNoticeDetailActivity);
        String url = shadowOf((android.webkit.WebView) main.getTopFragment().getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("notice_view.php?postNo=1&content=Answer before the timer ends."));
    }

    @Test
    public void ownerPostsAndDeletesNotice() {
        signIn("alice@stime.example", "alice1234");
        MainActivity main = openBoard("notice");
        ListView list = main.findViewById(R.id.noticeBoardListView);
        waitFor(() -> list.getAdapter().getCount() > 0);

        shadowOf(main).clickMenuItem(R.id.newPost);
        ((EditText) main.findViewById(R.id.postEditTitleField)).setText("Prizes");
        ((EditText) main.findViewById(R.id.postEditContField)).setText("Winners get a gift card.");
        main.findViewById(R.id.postSaveBtn).performClick();
        waitFor(() -> rowOf(list, "Prizes") >= 0);

        longPress(list, rowOf(list, "Prizes"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> rowOf(list, "Prizes") < 0);
        assertTrue(rowOf(list, "Rules") >= 0);
    }

    @Test
    public void showsOwnPlayHistory() {
        ready();
        // The play screen stores one row per finished event, keyed by the event's channel ID.
        HistoryDB db = new HistoryDB(app());
        db.getWritableDatabase();
        // Its log: the channel's lines of a written quiz and its result, whose answer field arrives encoded.
        String log = "QZ;3:3:play;wrd_1;0:10,10:100:0,0,0,N;;Paris:paris;;\t:" + Define.gtEnc("The capital of France?") + "\n"
                + "M2U;3;" + Define.gtEnc("Paris:paris") + ";co:100/100/0;1/0/1:0/0/1\t:";
        db.insert("1", "QUIZ1", "Friday Quiz Night", "Rank : 3", "CA3003", log, "1", "1", "1");
        db.close();

        MainActivity main = openBoard("history");
        ListView list = main.findViewById(R.id.historyListView);
        waitFor(() -> rowOf(list, "Friday Quiz Night") == 0);
        shadowOf(list).performItemClick(0);
        idle();
        String content = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString();
        assertTrue(content, content.startsWith("Rank : 3") && content.contains("Answer : Paris, paris"));
        assertEquals(1, list.getAdapter().getCount());
    }
}
