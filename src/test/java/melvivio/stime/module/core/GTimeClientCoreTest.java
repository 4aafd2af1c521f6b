package melvivio.stime.module.core;

import android.os.AsyncTask;
import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.TyaPreferencesActivity;
import melvivio.stime.module.object.GTimeConn;
import melvivio.stime.module.object.SegioMessage;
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

    @Test
    public void aKeyTheLobbyRefusesIsToldToTheMember() throws Exception {
        BaseApp app = ready();
        open(TyaPreferencesActivity.class, null);   // a screen that shows the toast
        // a lobby that refuses the key with CHCKERR before it closes the connection
        try (ServerSocket lobby = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String room = "ROOMNO;AK0;" + InetAddress.getLoopbackAddress().getHostAddress() + ";" + lobby.getLocalPort() + ";tcp";
            new GTimeClientCore(app, new GTimeConn(new SegioMessage(room))).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            try (Socket client = lobby.accept()) {
                new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                client.getOutputStream().write("CHCKERR\n".getBytes(StandardCharsets.UTF_8));
            }
            waitForToast(app.getString(R.string.auth_key_invalid));
        }
    }
}
