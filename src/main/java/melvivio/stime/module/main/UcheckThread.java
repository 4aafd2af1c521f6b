/*
 * Runs in the background and checks every five minutes with the server whether the stored session
 * is still valid. While no session is set, it polls every five seconds and does no network work.
 * When the reply's header is not "OK" and its content is "invalidkey", it calls app.memberLogin
 * and waits an extra five minutes. It stops only when the thread is interrupted.
 */
package melvivio.stime.module.main;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;

public class UcheckThread extends AsyncTask<Void, String, Void> {

    private BaseApp app;

    public UcheckThread(BaseApp app) {
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... args) {

        try {
            Debug.err("Ucheck start");
            // Ends when the thread is interrupted, either at this check or by InterruptedException
            // from a sleep. Any other exception in a check, such as a null reply, is logged and the
            // loop carries on with the next check.
            while (!Thread.currentThread().isInterrupted()) {
                // A null or empty session means no one is logged in yet, so it waits five seconds
                // and looks again.
                if (app.getGSession() == null || app.getGSession().isEmpty()) {
                    Debug.err("Ucheck wait...");
                    Thread.sleep(5000);
                    continue;
                }

                if (app.metaDataExist()) {
                    // 5 * 60 * 1000 is 300000 milliseconds, five minutes, used both before each
                    // check and as the extra wait after a failed one.
                    long sleepTime = 5 * 60 * 1000;

                    Thread.sleep(sleepTime);

                    try {
                        String url = BaseApp.getMetaData().getMemberManagementUrl();
                        // The session value is read again after the sleep, so a session that
                        // changed while it waited is the one checked.
                        String[] params = new String[]{"mode", "ucheck", "gsession", app.getGSession(), "target_app", "ebsebsapp"};
                        String ret = Http2.get(url, params, null);

                        Gson gson = new Gson();
                        Debug.err("Ucheck ret: " + ret);
                        HashMap<String, Object> map = gson.fromJson(ret,
                                new TypeToken<HashMap<String, Object>>() {
                                }.getType());

                        if (map.get("header").equals("OK")) {
                            Debug.err("UCheck OK");
                        } else {
                            Debug.err("GSession Expired");
                            String content = (String)map.get("content");
                            // Only the content "invalidkey" triggers a new login; any other non-OK
                            // reply is just logged before the extra wait.
                            if (content != null && content.equals("invalidkey"))
                                app.memberLogin();
                            Thread.sleep(sleepTime);
                        }
                    } catch (InterruptedException e) {
                        // Rethrown so the outer catch ends the loop, whereas every other exception
                        // in a check is only logged.
                        throw e;
                    } catch (Exception e) {
                        Debug.err("Ucheck check exception: " + e);
                    }
                }
            }
        } catch (Exception e) {
            Debug.err("Ucheck thread exception: " + e);
        }
        return null;
    }


}
