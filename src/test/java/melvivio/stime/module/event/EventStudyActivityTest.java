package melvivio.stime.module.event;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventStudyActivityTest {

    @Test
    public void readsHowToPageFromEventPage() {
        ready();
        Bundle args = new Bundle();
        args.putSerializable("event", new Event("1", "QUIZ1"));
        MainActivity main = openPage(EventDetailActivity.class, args);
        View howTo = main.findViewById(R.id.howToBtn);
        waitFor(howTo::isShown);

        howTo.performClick();
        idle();
        assertTrue(main.getTopFragment() instanceof EventStudyActivity);
        WebView web = main.getTopFragment().getView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Three questions, ten seconds each."));
    }
}
