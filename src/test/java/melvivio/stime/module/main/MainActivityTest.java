package melvivio.stime.module.main;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import melvivio.stime.module.R;
import melvivio.stime.module.event.EventDetailActivity;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void hostsTheFragmentNamedByTargetClsOrLeaves() {
        signIn("alice@stime.example", "alice1234");
        android.os.Bundle event = new android.os.Bundle();
        event.putSerializable("event", new melvivio.stime.module.event.object.Event("1", null));
        MainActivity main = openPage(EventDetailActivity.class, event);
        assertTrue(main.getTopFragment() instanceof EventDetailActivity);

        MainActivity none = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        idle();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.temporary_cannot_connect), ShadowToast.getTextOfLatestToast());
    }
}
