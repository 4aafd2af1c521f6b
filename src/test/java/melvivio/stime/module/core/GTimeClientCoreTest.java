package melvivio.stime.module.core;

import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GTimeClientCoreTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void signingInElsewhereClosesThisSessionWithADialog() throws Exception {
        BaseApp app = signInNew();

        // The same member signs in on another device and joins the lobby there.
        String[] lines = Http2.get(BaseApp.getMetaData().getRelayUrl(), new String[]{"email", app.getMyID(), "pw", "pw1234"}, null).split("\n");
        String gs = lines[0].split(";")[1].split(":")[0];
        String[] room = lines[1].split(";");
        try (Socket other = new Socket(room[2], Integer.parseInt(room[3]))) {
            OutputStreamWriter out = new OutputStreamWriter(other.getOutputStream(), StandardCharsets.UTF_8);
            out.write("ID;" + room[1] + ":" + gs + ";\t:\n");
            out.flush();

            String duplicate = app.getString(R.string.duplicate_connection);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && duplicate.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            assertTrue(app.getIsReconn());
            clickPositive();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void anEventThatGoesOffAirIsToldToTheSignedInApp() throws Exception {
        BaseApp app = signInNew();
        waitFor(() -> app.isEventOnAir("LAST9165"));

        // its owner takes it off air
        String gs = Http2.get(BaseApp.getMetaData().getRelayUrl(), new String[]{"email", "alice@stime.example", "pw", "alice1234"}, null).split("[;:]")[1];
        Http2.get(BaseApp.getMetaData().getEventActionUrl(), new String[]{"mode", "updateColumn", "roomNo", "9165", "column", "onair", "value", "0"}, Util.getAuthCookie(gs));
        waitFor(() -> app.isGtimeConnected() && !app.isEventOnAir("LAST9165"));
    }
}
