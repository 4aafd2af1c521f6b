package melvivio.stime.module.main;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvivio.stime.module.R;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeartHistoryActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void listsTheHeartsSaved() {
        signIn("alice@stime.example", "alice1234");
        HeartHistoryActivity history = open(HeartHistoryActivity.class, null);
        ListView list = history.findViewById(R.id.heartHistoryList);
        // The header row is the list's first row; the saved hearts follow.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertTrue(list.getAdapter().getCount() > 1);
    }
}
