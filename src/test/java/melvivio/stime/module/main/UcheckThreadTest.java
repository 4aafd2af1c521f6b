package melvivio.stime.module.main;

import android.os.Looper;

import java.time.Duration;

import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.module.BaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.signIn;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UcheckThreadTest {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    /** The session check runs every five real minutes, so this test takes that long. */
    @Test
    public void aSessionKeyTheServerNoLongerKnowsSignsInAgainAtTheNextCheck() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        String expired = app.getGSession();
        standin.Servers.store().sessions.remove(expired);
        app.startUcheck();

        for (int i = 0; i < 3300 && expired.equals(app.getGSession()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertNotEquals(expired, app.getGSession());
        assertNotNull(standin.Servers.store().session(app.getGSession()));
    }
}
