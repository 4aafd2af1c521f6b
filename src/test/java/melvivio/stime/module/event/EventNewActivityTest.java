package melvivio.stime.module.event;

import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.ArrowButton;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventNewActivityTest {

    @Test
    public void createsEventInCamp() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        Bundle args = new Bundle();
        args.putString("campNo", "1");
        args.putInt("requestCode", 17);
        MainActivity main = openPage(EventNewActivity.class, args);

        main.findViewById(R.id.titleBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) main.findViewById(R.id.titleField)).setText("Spring Sprint Quiz");
        shadowOf(main).clickMenuItem(R.id.save);
        assertEquals("Spring Sprint Quiz", ((ArrowButton) main.findViewById(R.id.titleBtn)).getValue());

        shadowOf(main).clickMenuItem(R.id.save);
        waitForToast(main.getString(R.string.event_creation_success));
        String rooms = Http2.get(BaseApp.getMetaData().getEventActionUrl(),
                new String[]{"mode", "cafeRoomList", "cafeNo", "1"}, Util.getAuthCookie(app.getGSession()));
        HashMap<String, Object> made = null;
        for (HashMap<String, Object> row : new Gson().<ArrayList<HashMap<String, Object>>>fromJson(rooms, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType()))
            if ("Spring Sprint Quiz".equals(row.get("title"))) made = row;
        assertEquals("0", new Event(made).getPrize());   // no prize set, none copied from another event
    }
}
