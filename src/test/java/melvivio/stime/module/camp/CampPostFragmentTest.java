package melvivio.stime.module.camp;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampPostAdapter;
import melvivio.stime.module.camp.fragment.CampPostFragment;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.db.CampLinkDB;
import melvivio.stime.module.db.CampPostHideDB;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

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
public class CampPostFragmentTest extends CampTestSupport {

    private static RecyclerView feed(MainActivity main) {
        RecyclerView feed = main.findViewById(R.id.campPostListView);
        waitFor(() -> ((CampPostAdapter) feed.getAdapter()).getItem(0) != null);
        return feed;
    }

    private static CampPostAdapter adapter(RecyclerView feed) {
        return (CampPostAdapter) feed.getAdapter();
    }

    /** Adapter position of the post with this text, or -1. */
    private static int position(RecyclerView feed, String text) {
        for (int i = 0; i < adapter(feed).getItemCount(); i++)
            if (adapter(feed).getItemViewType(i) != 1 && adapter(feed).getItem(i) instanceof CampPost
                    && ((CampPost) adapter(feed).getItem(i)).getText().equals(text)) return i;   // type 1: footer
        return -1;
    }

    @Test
    public void showsNoticesThenEventsThenPostsNewestFirst() {
        signIn("bob@stime.example", "bob1234");
        RecyclerView feed = feed(openCamp("1", "Quiz Lovers"));
        CampPostAdapter posts = adapter(feed);
        assertEquals("Welcome to Quiz Lovers!", ((CampPost) posts.getItem(0)).getText());
        assertTrue(posts.getItem(1) instanceof SimpleEvent);
        View eventCard = item(feed, 1);
        assertEquals(View.VISIBLE, eventCard.findViewById(R.id.eventArea).getVisibility());
        assertEquals(((SimpleEvent) posts.getItem(1)).getTitle(), ((TextView) eventCard.findViewById(R.id.titleText)).getText().toString());
        assertTrue(1 < position(feed, "Last week's final round"));
        assertTrue(position(feed, "Last week's final round") < position(feed, "When shall we meet?"));
        assertTrue(position(feed, "When shall we meet?") < position(feed, "Practice page for the next quiz"));
    }

    @Test
    public void aMemberPlaysAQuizWithoutAHomepageStraightFromItsCard() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        item(feed(main), 1).findViewById(R.id.eventArea).performClick();
        top(main, PlayActivity.class);
    }

    @Test
    public void pagesOnScrollAndRefreshesToTheFirstPage() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("4", "Paging Camp");
        RecyclerView feed = feed(main);
        waitFor(() -> adapter(feed).getItemCount() == 11);       // 10 rows and the loading footer
        assertEquals("Paging notice", ((CampPost) adapter(feed).getItem(0)).getText());   // older than page 1's posts, pinned on it
        item(feed, 9);                                             // binding the last post asks for page 2
        waitFor(() -> position(feed, "Paging post 1") >= 11);
        assertTrue(position(feed, "Paging post 12") >= 0);
        ((CampPostFragment) home(main).getFragment(CampMainActivity.Post_F)).onRefresh();
        waitFor(() -> position(feed, "Paging post 1") < 0);
    }

    @Test
    public void showsANewOwnPostAtTheTopAfterWriting() throws Exception {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("4", "Paging Camp");
        RecyclerView feed = feed(main);
        Thread.sleep(1100);   // the feed asks for posts newer than its last load, in seconds
        boolean[] saved = {false};
        new HttpAsyncTask().run(BaseApp.getMetaData().getCampPostActionUrl(home(main).getCamp().getHost()),
                new String[]{"mode", "save", "cafeNo", "4", "type", "post", "postNo", "", "text", "Fresh post"},
                Util.getAuthCookie(app.getGSession()), -1, new TypeToken<HashMap<String, Object>>() {}.getType(),
                new WebActionCallerInterface() {
                    public void completed(Object result, String response) { saved[0] = true; }
                    public void failed() { }
                    public void error() { }
                    public void errorLog(String message, String response) { }
                });
        waitFor(() -> saved[0]);
        home(main).onFragmentResult(11, 0, null, null);   // what the editor's setResultOK delivers
        waitFor(() -> "Fresh post".equals(((CampPost) adapter(feed).getItem(1)).getText()));   // below the pinned notice
    }

    @Test
    public void likesAndUnlikesAPost() {
        signIn("carol@stime.example", "carol1234");
        RecyclerView feed = feed(openCamp("1", "Quiz Lovers"));
        int at = position(feed, "When shall we meet?");
        CampPost post = (CampPost) adapter(feed).getItem(at);
        int count = Integer.parseInt(post.getEmotionCount());
        item(feed, at).findViewById(R.id.emotionCntBtn).performClick();
        waitFor(() -> post.getMyEmotion().equals("1"));
        assertEquals(String.valueOf(count + 1), post.getEmotionCount());
        item(feed, at).findViewById(R.id.emotionCntBtn).performClick();
        waitFor(() -> post.getMyEmotion().isEmpty());
        assertEquals(String.valueOf(count), post.getEmotionCount());
    }

    @Test
    public void hidesAndShowsAPostOnThisPhone() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        RecyclerView feed = feed(main);
        int at = position(feed, "We need a quiz host");
        item(feed, at).findViewById(R.id.moreBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TextView text = item(feed, at).findViewById(R.id.text);
        assertEquals(main.getString(R.string.post_hidden), text.getText().toString());
        CampPostHideDB hidden = new CampPostHideDB(app);
        hidden.getReadableDatabase();
        assertTrue(hidden.isPostHide("1", "4", "post"));

        item(feed, at).findViewById(R.id.moreBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("We need a quiz host", ((TextView) item(feed, at).findViewById(R.id.text)).getText().toString());
        assertFalse(hidden.isPostHide("1", "4", "post"));
        hidden.close();
    }

    @Test
    public void reportsAPost() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        RecyclerView feed = feed(main);
        item(feed, position(feed, "We need a quiz host")).findViewById(R.id.moreBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // spam
        waitForToast(main.getString(R.string.post_report_success));
    }

    @Test
    public void showsALinkPreviewCardAndCachesIt() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        RecyclerView feed = feed(openCamp("1", "Quiz Lovers"));
        int at = position(feed, "Practice page for the next quiz");
        TextView title = item(feed, at).findViewById(R.id.linkTitle);
        waitFor(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("Home", title.getText().toString());
        CampLinkDB links = new CampLinkDB(app);
        links.getReadableDatabase();
        assertEquals("Home", links.getLink("1", "2").getTitle());
        assertEquals("", links.getLink("1", "3").getUrl());
        links.close();
    }
}
