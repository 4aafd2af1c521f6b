package melvivio.stime.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.object.NoticeItem;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void noticeBoardListsTheNotices() throws Exception {
        signInNew();
        NoticeBoardActivity board = open(NoticeBoardActivity.class, null);
        ListView list = board.findViewById(R.id.noticeBoardListView);
        waitFor(() -> rowOf(list, "Friday Quiz Night is on air") >= 0);
        assertTrue(rowOf(list, "Welcome to the quiz app") >= 0);
    }

    private static Bundle notice() {
        HashMap<String, String> map = new HashMap<>();
        String[] kv = {"no", "2", "wdate", "1700000500", "ldate", "1893456000", "title", "Friday Quiz Night is on air", "use", "1",
                "content", "<p>Tap to join.</p>", "link", "1", "link_type", "event", "display_timer", "5", "display_opt", "1"};
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        Bundle b = new Bundle();
        b.putSerializable("noticeItem", new NoticeItem(map));
        return b;
    }

    @Test
    public void popUpNoticeMovesToItsEventOrHidesForADay() throws Exception {
        BaseApp app = signInNew();
        PopUpNoticeActivity popup = open(PopUpNoticeActivity.class, notice());
        popup.findViewById(R.id.moveBtn).performClick();
        Intent event = started(popup);
        assertEquals(EventDetailActivity.class, event.getBundleExtra("message").getSerializable("targetCls"));

        PopUpNoticeActivity again = open(PopUpNoticeActivity.class, notice());
        ((CheckBox) again.findViewById(R.id.notShowCheckBox)).setChecked(true);
        assertEquals("2", app.getInfoFromPrefDB("hideNotice"));
        assertTrue(again.isFinishing());
    }
}
