package melvivio.stime.module.event;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchQuizsetActivityTest {

    @Test
    public void copiesAnotherMembersQuizSet() throws Exception {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        SearchQuizsetActivity search = open(SearchQuizsetActivity.class, null);
        ((EditText) search.findViewById(R.id.searchField)).setText("alice");
        search.findViewById(R.id.searchBtn).performClick();
        ListView found = search.findViewById(R.id.quizsetListView);
        waitFor(() -> rowOf(found, "General Knowledge") >= 0);

        shadowOf(found).performItemClick(rowOf(found, "General Knowledge"));
        Intent next = started(search);
        assertEquals(QuizListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBundleExtra("message").getBoolean("copymode"));
        QuizListActivity copy = open(QuizListActivity.class, next.getBundleExtra("message"));
        ListView quizzes = copy.findViewById(R.id.quizListView);
        waitFor(() -> quizzes.getAdapter().getCount() > 0);

        shadowOf(copy).clickMenuItem(R.id.save);
        waitFor(copy::isFinishing);
        String mine = Http2.get(BaseApp.getMetaData().getQuizActionUrl(), new String[]{"mode", "myQuizSets"},
                Util.getAuthCookie(app.getGSession()));
        assertTrue(mine.contains("General Knowledge"));
    }
}
