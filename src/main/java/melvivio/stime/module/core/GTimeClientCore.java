package melvivio.stime.module.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.core.listener.GTimeCoreListener;
import melvivio.stime.module.main.IBaseActivity;
import melvivio.stime.module.object.GTimeConn;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;

public class GTimeClientCore extends BaseCore {
    private BaseApp app;
    private GTimeConn gtimeConn;
    private HashMap<String, String> onAirEventList = new HashMap<>();

    public GTimeClientCore(BaseApp app, GTimeConn gtimeConn) {
        this.app = app;
        this.gtimeConn = gtimeConn;
    }

    public HashMap<String, String> getOnAirEventList() {
        return onAirEventList;
    }

    @Override
    protected SegioMessage doInBackground(String... params) {
        try {
            if (gtimeConn != null) {
                setHost(gtimeConn.getHost(), gtimeConn.getPort(), gtimeConn.isSSL());

                if (connect()) {
                    // The first line sent after connecting is the ID line carrying the auth key
                    // and the session.
                    write(String.format("ID;%s:%s;\t:", gtimeConn.getAuthKey(), app.getGSession()));
                    // This blocks for the whole connection, and the task ends when reading stops.
                    readMessage();
                }
            } else {
                Debug.err("WEB-CGI << GTimeConn is null.");
            }
        } catch (SocketTimeoutException e) {
            app.toast(R.string.checking_server);
            Debug.err(e);
        }
        catch (Exception e) {
            Debug.err(e);
        }

        // The last message read, such as the server's LOGERR or CHCKERR before it closed, goes to
        // onPostExecute.
        return lastMsg;
    }

    //The system calls this to perform work in the UI thread and delivers
    //the result from doInBackground()
    @Override
    protected void onPostExecute(SegioMessage sm) {
        IBaseActivity topActivity = app.getTopActivity();

        if(sm != null) {
            switch (sm.getHeader()) {
                case "LOGERR":
                    app.toast(R.string.invalid_account);
                    app.invalidAccount();
                    break;
                case "CHCKERR":
                    app.toast(R.string.auth_key_invalid);
                    break;
                case "ROOMERR":
                    app.toast(R.string.temporary_cannot_connect);
                    if(topActivity != null && topActivity instanceof GTimeCoreListener) {
                        ((GTimeCoreListener)topActivity).disconnected();
                    }
                    break;
            }
        }

        // After the task ends, the client reconnects unless the duplicate-connection path has set
        // the reconn flag.
        if(!app.getIsReconn())
            app.retryGTimeConnect();
    }

    @Override
    protected void process(SegioMessage sm) throws Exception {
        // Every header except N and #N is logged.
        if (!sm.getHeader().matches("N|#N"))
            Debug.err("GC_RECV << " + sm.getRawMsg());

        // process runs on the reader thread. UI work is deferred to updateUI on the UI thread.
        publishProgress(new SegioMessage[] {sm});
    }

    @Override
    protected void updateUI(SegioMessage sm) throws Exception {
        String header = sm.getHeader();

        if (header == null) return;

        if (header.equals("COK")) {
            IBaseActivity topActivity = app.getTopActivity();
            if(topActivity instanceof GTimeCoreListener) {
                ((GTimeCoreListener)topActivity).connected();
            }
        }
        else if (header.equals("SC")) {
            processSC(sm);
        }
        else if (header.equals("SCERR")) {
            app.hideLoadingDlg();

            // The option is matched by substring in this order, and the first match wins.
            if (sm.getOpt().contains("noroom")) {
                // 진짜 Room이 없는 경우...
                app.toast(R.string.no_room_err);
            }
            else if (sm.getOpt().contains("kicked")) {
                app.alert(app.getString(R.string.event_join_kick_msg));
            }
            else if (sm.getOpt().contains("alreadyset")){
                app.alert(app.getString(R.string.alreadyset));
            }
            else if (sm.getOpt().contains("taken")){
                app.alert(app.getString(R.string.taken));
            }
            else {
                app.toast(sm.getRawMsg());
            }
        }

        else if(sm.getHeader().equals("CLOSED")) {
            if(sm.getOpt().contains("invalidkey")) {
                IBaseActivity topActivity = app.getTopActivity();

                if(topActivity instanceof GTimeCoreListener) {
                    ((GTimeCoreListener) topActivity).disconnected();
                }
            }
            else if(sm.getOpt().equals("reconn")) {
                app.setIsReconn(true);

                // The top activity must be non-null and a Context here.
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) app.getTopActivity());
                builder.setCancelable(false);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.duplicate_connection);
                // The dialog cannot be cancelled, so OK is the only way out. OK shuts down both
                // clients and the check, clears state, then kills the app.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.stopSTimeClient();

                        app.setStEventID(null);

                        app.clearActivityPool();

                        app.stopGtimeClient();
                        app.stopUcheck();
                        app.killApplication();
                    }
                });

                builder.show();
            }
        }
    }

    private void processSC(SegioMessage sm) throws Exception {
        String command = sm.get(0);

        switch (command) {
            case "I":
                String dat = sm.get(1);
                // The data field is key:state[:value]. hist[0] keys onAirEventList, and hist[2] is
                // the value stored for it.
                String[] hist = dat.split(":");
                if (hist.length > 1 && !hist[1].isEmpty()) {
                    // A state longer than 2 chars means on air when it starts with "11". A shorter
                    // state is parsed as hex instead.
                    if (hist[1].length() > 2) {
                        if (hist[1].substring(0, 2).equals("11")) {
                            // The first on-air report triggers the on-air status change. Later
                            // reports only trigger the user-count change.
                            if (!onAirEventList.containsKey(hist[0])) {
                                onAirEventList.put(hist[0], hist.length > 2 ? hist[2] : "0");
                                app.changeEventOnAirStatus(hist[0]);
                            } else {
                                onAirEventList.put(hist[0], hist.length > 2 ? hist[2] : "0");
                                app.changeEventPlayUserCnt(hist[0]);
                            }
                        } else {
                            if(onAirEventList.containsKey(hist[0])) {
                                Debug.log("DDDDDDDDDDDDDDDDDD");
                                onAirEventList.remove(hist[0]);
                                app.changeEventOnAirStatus(hist[0]);
                            }
                        }
                    } else {
                        // The state is on air only when bits 0x1 and 0x2 are both set: "3" is on,
                        // "1" is off, and "a" (0b1010) is off. Non-hex text throws, and
                        // onProgressUpdate logs it.
                        int state = Integer.parseInt(hist[1], 16);

                        if ((state & 0x1) == 0x1 && (state & 0x2) == 0x2) {
                            String status = "0";

                            // Defaults to "0" when no third field is sent.
                            if(hist.length > 2) status = hist[2];

                            if (!onAirEventList.containsKey(hist[0])) {
                                onAirEventList.put(hist[0], status);
                                app.changeEventOnAirStatus(hist[0]);
                            } else {
                                onAirEventList.put(hist[0], status);
                                app.changeEventPlayUserCnt(hist[0]);
                            }
                        } else {
                            if(onAirEventList.containsKey(hist[0])) {
                                Debug.log("BBBBBBBBB");
                                onAirEventList.remove(hist[0]);
                                app.changeEventOnAirStatus(hist[0]);
                            }
                        }
                    }
                } else {
                    // A missing or empty state counts as off air. Nothing is signalled if the key
                    // was not listed.
                    if(onAirEventList.containsKey(hist[0])) {
                        Debug.log("CCCCCCCCCCC");
                        onAirEventList.remove(hist[0]);
                        app.changeEventOnAirStatus(hist[0]);
                    }
                }
                break;

            case "J":
                // DO stimeClient
                app.connectToStimeClientCh(sm);
                break;
        }
    }

    @Override
    public void write(String msg) throws Exception {
        Debug.err("GC_SEND >> " + msg);
        super.write(msg);
    }

    @Override
    public void quit() throws Exception {
        Debug.err("GC Quit");

        // Closing the socket makes the blocked read in readMessage throw, which ends
        // doInBackground and leads to onPostExecute.
        if(socket != null && !socket.isClosed())
            socket.close();
    }
}
