package melvivio.stime.bonihaniapp.event;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.bonihaniapp.main.IntroActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Http2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.bonihaniapp.AppTestSupport.call;
import static melvivio.stime.module.event.EventTestSupport.signIn;
import static melvivio.stime.module.event.EventTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventWebPageActivityTest {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    @Test
    public void eventServerOpensEventPageWhoseJoinLeadsToPlay() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        MetaData served = BaseApp.getMetaData();
        // Metadata of a server that runs one event (server_type other than "buzzer" with an event_page).
        HashMap<String, Object> map = new Gson().fromJson(Http2.get("https://meta.example/gt/stime/meta_app.gt", 8000),
                new TypeToken<HashMap<String, Object>>() {}.getType());
        map.put("server_type", "quiz");
        map.put("event_page", "6");
        BaseApp.setMetaData(new MetaData(map));
        try {
            Intent next = Wait.started(Robolectric.buildActivity(IntroActivity.class).setup().get());
            assertEquals(EventWebPageActivity.class.getName(), next.getComponent().getClassName());

            EventWebPageActivity page = Robolectric.buildActivity(EventWebPageActivity.class, next).setup().get();
            WebView web = page.findViewById(R.id.webView);
            waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/event_home.php?roomNo=6"));
            assertEquals("Web Event", ((TextView) page.findViewById(R.id.toolbarTitle)).getText().toString());

            call(web, "eventJoinByWeb");
            Intent play = Wait.started(page);
            assertEquals(PlayActivity.class, play.getBundleExtra("message").getSerializable("targetCls"));
            assertEquals("6", app.getEvent().getNo());
        } finally {
            BaseApp.setMetaData(served);
        }
    }
}
