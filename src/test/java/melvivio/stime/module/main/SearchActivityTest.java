package melvivio.stime.module.main;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity is started by nothing in the app: its test starts it by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    private static void search(SearchActivity screen, String text) {
        EditText field = screen.findViewById(R.id.searchField);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsCampsByKeywordAndEventsByKey() throws Exception {
        signInNew();
        Bundle lists = new Bundle();
        lists.putParcelableArrayList("campList", new ArrayList<Camp>());
        lists.putParcelableArrayList("premiumCampList", new ArrayList<Camp>());
        SearchActivity screen = open(SearchActivity.class, lists);

        search(screen, "quiz lovers");
        ListView results = screen.findViewById(R.id.resultListView);
        waitFor(() -> results.getAdapter() != null && rowOf(results, "Quiz Lovers") >= 0);
        int row = rowOf(results, "Quiz Lovers");
        results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
        android.content.Intent camp = started(screen);
        assertEquals(MainActivity.class.getName(), camp.getComponent().getClassName());
        assertEquals(CampMainActivity.class, camp.getBundleExtra("message").getSerializable("targetCls"));

        search(screen, "lighthouse");   // a closed camp that may be found: its popup asks to join
        waitFor(() -> rowOf(results, "Lighthouse") >= 0);
        int closed = rowOf(results, "Lighthouse");
        results.performItemClick(results.getAdapter().getView(closed, null, results), closed, closed);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.joinBtn).performClick();
        assertEquals("11", ((Camp) waitStarted(screen).getBundleExtra("message").getSerializable("camp")).getNo());

        search(screen, "1234");
        View popup = screen.findViewById(R.id.searchEventPopup);
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals("Friday Quiz Night", ((TextView) screen.findViewById(R.id.searchEventTitle)).getText().toString());
    }
}
