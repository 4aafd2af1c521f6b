/*
 * Chooses a web page for the user's stored zipcode and shows it in a WebView, falling back to
 * FrontPageActivity when no page fits or an older WebView is found. A background task probes three
 * candidate URLs in turn and sets webViewUrl. connectWebView then loads that URL, and each
 * finished page on the same origin gets the user's details through a JavaScript connect call. The
 * page talks back through the GTApp bridge, whose connectOpenTok call stores session credentials,
 * builds a VideoSession and connects it once camera and microphone permissions are granted, asking
 * for them first if needed. When the activity pauses during a session, the video is paused and an
 * ongoing notification is posted through a bound ClearNotificationService.
 */
package melvivio.stime.bonihaniapp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.opentok.android.Connection;
import com.opentok.android.Session;

import java.net.HttpURLConnection;
import java.net.URL;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.stream.ClearNotificationService;
import melvivio.stime.module.stream.OpenTokConfig;
import melvivio.stime.module.stream.VideoSession;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.FullScreenWebChromeClient;

public class FrontWebPageActivity extends BaseActivity {
    private static final String TAG = "FrontWebPageActivity";
    /**
     * Request codes for charging screens; onActivityResult matches them to choose which label is
     * passed to the page's afterCharging function.
     */
    private static final int CHARGE_FOR_GET = 41;
    private static final int CHARGE_FOR_GIFT = 51;
    /**
     * Permission request codes; onRequestPermissionsResult switches on them to decide whether to
     * ask for the microphone next or to go on to next().
     */
    private static final int PERMISSIONS_REQUEST_VIDEO_CAMERA = 11;
    private static final int PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO = 12;

    /**
     * Page chosen by checkFrontWebPage, or null when none was found; it also serves as the
     * reference origin that isFrontWebOrigin compares each finished page against.
     */
    private String webViewUrl;
    private boolean urlBool = false;

    private boolean isBound = false;
    private boolean cameraPermission = false;
    private boolean audioPermission = false;
    /**
     * Set by the first back press and cleared by quitHandler two seconds later, so only a second
     * press inside that window quits.
     */
    private boolean quitFlag;
    private boolean isOnActivityPause;
    /**
     * True between the session listener's created and destroyed callbacks for a video call.
     */
    private boolean isConnectOT;

    private WebView frontWebView;
    private View videoCallDisplayArea;
    private View videoCallArea;

    private Intent notificationIntent;
    private VideoSession videoSession;
    private RelativeLayout subscriberView;
    private RelativeLayout videoPreview;
    /**
     * Created once in stopOTVideo and reused on later pauses; cleared when the service
     * disconnects, and checked by stopPublishing before unbinding.
     */
    private ServiceConnection otConnection;
    private NotificationCompat.Builder notifyBuilder;

    /**
     * Receives the delayed message 0 posted by onBackPressed and resets quitFlag, which ends the
     * double-press window.
     */
    private Handler quitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                quitFlag = false;
            }
        }
    };

    /**
     * Order matters: the toolbar and views must exist, and the WebViewClient must be set in init,
     * before checkBrowserVer starts the probe that ends in a page load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.front_webpage_activity);

        settingToolbar();
        init();
        checkBrowserVer();
    }

    // private method =================================================================================

    private void settingToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void init() {
        rootArea = findViewById(R.id.rootArea);

        frontWebView = findViewById(R.id.frontWebView);
        // Runs after every page load, including links followed inside the WebView, so the origin
        // check decides which pages receive the user's details.
        frontWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isFrontWebOrigin(url)) {
                    return;
                }
                view.loadUrl(String.format("javascript:connect('%s', '%s', '%s', '%s')", jsString(app.getMyUname()), jsString(app.getMyID()), jsString(app.getMyPhone()), jsString(app.getMyCode())));
            }
        });
        // The page reaches the IWeb methods as GTApp; JavaScript has to be enabled on the next
        // line for the page to call them at all.
        frontWebView.addJavascriptInterface(new IWeb(), "GTApp");
        frontWebView.getSettings().setJavaScriptEnabled(true);
        frontWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        frontWebView.setWebChromeClient(new FullScreenWebChromeClient(this));

        videoCallDisplayArea = findViewById(R.id.videoCallDisplayArea);
        videoCallArea = findViewById(R.id.videoCallArea);
        subscriberView = findViewById(R.id.subscriberView);
        videoPreview = findViewById(R.id.videoPreview);

        // Integer division runs before the multiply, so a 1080 px wide screen gives 1080 / 3 =
        // 360, times 2 = 720 px for the square call area.
        int videoCallAreaSize = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 3 * 2;

        videoCallDisplayArea.getLayoutParams().height = videoCallAreaSize;
        videoCallArea.getLayoutParams().width = videoCallAreaSize;
        videoCallArea.getLayoutParams().height = videoCallAreaSize;

        // The preview is a third of the call area plus 10 px; with a 720 px area that is 720 / 3 +
        // 10 = 250 px on each side.
        videoPreview.getLayoutParams().width = (videoCallAreaSize / 3) + 10;
        videoPreview.getLayoutParams().height = (videoCallAreaSize / 3) + 10;
    }

    private boolean isFrontWebOrigin(String url) {
        if (url == null || webViewUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri front = Uri.parse(webViewUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(front.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(front.getHost())
                && page.getPort() == front.getPort();
    }

    private static String jsString(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the Chrome major version from the WebView user agent. Only on API 21 to 23 does a
     * version below 62 send the user to FrontPageActivity without loading a page; every other API
     * level goes straight to the probe.
     */
    private void checkBrowserVer() {
        showLoadingDlg();

        String userAgent = frontWebView.getSettings().getUserAgentString();

        // Spaces are turned into colons so one split yields tokens such as "Chrome/74.0.3729.136";
        // that token gives "74.0.3729.136" and then the major version "74".
        String newUa = userAgent.replaceAll(" ", ":");
        String[] ua = newUa.split(":");
        String preChrome = "";
        // The loop keeps the last token that contains "Chrome", not the first.
        for (int i = 0; i < ua.length; i++) {
            if (ua[i].contains("Chrome")){
                preChrome = ua[i];
            }
        }
        String browserVer = preChrome.split("/")[1];
        String mainVer = browserVer.split("\\.")[0];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (Integer.parseInt(mainVer) >= 62) {
                checkFrontWebPage();
            } else {
                hideLoadingDlg();
                move(FrontPageActivity.class);
            }
        } else {
            checkFrontWebPage();
        }
    }

    /**
     * Runs the network probes on the thread pool because HttpURLConnection must not block the UI
     * thread; onPostExecute then continues on the UI thread whatever the outcome.
     */
    private void checkFrontWebPage() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    MetaData MetaData = BaseApp.getMetaData();

                    // An empty or missing zipcode skips every probe and leaves webViewUrl null,
                    // which makes connectWebView open FrontPageActivity.
                    String zipcode = app.getInfoFromPrefDB("zipcode");
                    if (zipcode == null || zipcode.equals("")) {
                        webViewUrl = null;
                    } else {
                        // check detail path
                        String sPath = zipcode.substring(0, 3);
                        // Pages sit in a folder named after the first three characters. For
                        // zipcode "1234567" the probes are 123/1234567.html, then 123/12345.html,
                        // then 123/123.html, each appended to the front web URL from MetaData.
                        String fPath = String.format("%s/%s.html", sPath, zipcode.substring(0, 7));
                        String url = String.format(MetaData.getFrontWebUrl() + fPath);
                        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                        con.connect();
                        int responseCode = con.getResponseCode();
                        con.disconnect();
                        // A 404 moves on to the next shorter prefix; any status other than 200 or
                        // 404 stops the probing and leaves webViewUrl as it was.
                        if(responseCode == 200) {
                            webViewUrl = String.format(MetaData.getFrontWebUrl() + fPath);
                        } else if(responseCode == 404) {
                            // check middle path
                            String fPath1 = String.format("%s/%s.html", sPath, zipcode.substring(0, 5));
                            String url1 = String.format(MetaData.getFrontWebUrl() + fPath1);
                            HttpURLConnection con1 = (HttpURLConnection) new URL(url1).openConnection();
                            con1.connect();
                            int responseCode1 = con1.getResponseCode();
                            con1.disconnect();
                            // Same rule as the first probe: 200 accepts the middle path and 404
                            // falls through to the three-character page.
                            if(responseCode1 == 200) {
                                webViewUrl = String.format(MetaData.getFrontWebUrl() + fPath1);
                            }else if(responseCode1 == 404) {
                                // check short path
                                String fPath2 = String.format("%s/%s.html", sPath, zipcode.substring(0, 3));
                                String url2 = String.format(MetaData.getFrontWebUrl() + fPath2);
                                HttpURLConnection con2 = (HttpURLConnection) new URL(url2).openConnection();
                                con2.connect();
                                int responseCode2 = con2.getResponseCode();
                                con2.disconnect();
                                // Only here does a 404 clear webViewUrl, which ends in the
                                // fallback activity.
                                if(responseCode2 == 200) {
                                    webViewUrl = String.format(MetaData.getFrontWebUrl() + fPath2);
                                } else if (responseCode2 == 404) {
                                    webViewUrl = null;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the probes, such as a zipcode shorter than seven characters
                    // making substring throw, is logged and ends the task. onPostExecute still
                    // runs afterwards with whatever webViewUrl holds.
                    Debug.err(ex);
                    hideLoadingDlg();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String value) {
                connectWebView();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Runs on the UI thread after the probe. It closes the loading dialog shown by checkBrowserVer
     * and either loads the chosen page or leaves for FrontPageActivity.
     */
    private void connectWebView() {
        hideLoadingDlg();
        if (webViewUrl == null || webViewUrl.equals("")) {
            move(FrontPageActivity.class);
        } else {
            frontWebView.loadUrl(String.valueOf(webViewUrl));
        }
    }

    // event =========================================================================================

    @Override
    protected void onResume() {
        // The flag is cleared before the session is resumed, and the session resumes only if one
        // was created by connectOpenTok.
        isOnActivityPause = false;
        setVideoSessionResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        isOnActivityPause = true;
        // The pause notification and service binding happen only while a video session exists.
        if(videoSession != null) {
            stopOTVideo();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        hideLoadingDlg();
        // The first press only shows a toast and arms the two-second window; a second press before
        // quitHandler clears the flag shuts the app down.
        if (!quitFlag) {
            toast(R.string.page_exit_confirm);
            quitFlag = true;
            quitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            killAll();
        }
    }

    /**
     * Cancelled or failed results are ignored. A successful one hands the returned heartCnt to the
     * page's afterCharging function, labelled by which charge flow the request code names.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == CHARGE_FOR_GET) {
            Bundle extras = data.getExtras();
            frontWebView.loadUrl(String.format("javascript:afterCharging('getHeart', '%s')", jsString(extras.getString("heartCnt"))));
        } else if (requestCode == CHARGE_FOR_GIFT) {
            Bundle extras = data.getExtras();
            frontWebView.loadUrl(String.format("javascript:afterCharging('giftHeart', '%s')", jsString(extras.getString("heartCnt"))));
        }
    }

    /**
     * Only the first grant result is looked at, so a denied or empty result does nothing and no
     * session connects until a later startOTVideo asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // After a camera grant, a still-missing microphone permission is asked for through
                // a dialog. Otherwise next() decides whether both permissions are present and
                // connects.
                case PERMISSIONS_REQUEST_VIDEO_CAMERA:
                    cameraPermission = true;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getString(R.string.alert));
                        alert.setMessage(getString(R.string.mic_permission_msg));
                        alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(FrontWebPageActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO);
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        next();
                    }
                    break;
                // The microphone is asked for only after the camera, so a microphone grant goes
                // straight to next().
                case PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO:
                    audioPermission = true;
                    next();
                    break;
            }
        }
    }

    // private event =============================================================================

    private void next () {
        // A permission that the system already reports as granted counts as set, so a grant
        // callback for the other one connects the session. A missing permission is asked for
        // again only if the system still reports it as not granted.
        cameraPermission |= ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // next() relies on videoSession already being built by startOTVideo, which shows every
        // permission dialog only after creating it.
        audioPermission |= ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if(cameraPermission && audioPermission) {
            videoSession.connect();
        } else if(!cameraPermission) {
            // When the system has since granted the camera, no dialog appears and nothing connects
            // in this call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.alert));
                alert.setMessage(getString(R.string.camera_permission_msg));
                alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(FrontWebPageActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_VIDEO_CAMERA);
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        } else if(!audioPermission) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.alert));
                alert.setMessage(getString(R.string.mic_permission_msg));
                alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(FrontWebPageActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO);
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Clears the pooled activities and stops the app's clients before finish(), and only then
     * calls killApplication, so the shutdown work runs while the process is still alive.
     */
    private void killAll(){
        app.clearActivityPool();
        app.stopGtimeClient();
        app.stopUcheck();

        finish();

        app.killApplication();
    }

    /**
     * Methods the page calls through the GTApp name registered in init.
     */
    private class IWeb {
        @JavascriptInterface
        public void moveToChargeForGet() {
        }

        @JavascriptInterface
        public void moveToChargeForGift() {
        }

        /**
         * sessionInfo is expected as "code,room,token". The call goes ahead only when the first
         * part equals this user's code, and then parts two and three become the session id and
         * token. Fewer than three parts would make the index lookups throw.
         */
        @JavascriptInterface
        public void connectOpenTok(String sessionInfo) {
            final String[] ui = sessionInfo.split(",");

            // Bridge calls arrive off the UI thread, and the session removes and builds views and
            // dialogs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dropping the old session first makes videoSession null, so saveOTInfo always
                    // rewrites the stored credentials and OpenTokConfig for the new room.
                    if (videoSession != null) {
                        videoSession.disconnectSession();
                        videoSession = null;
                    }

                    if (ui[0].equals(app.getMyCode())) {
                        final String ROOMNAME = ui[1];
                        final String TOKEN = ui[2];
                        saveOTInfo(true, ROOMNAME, TOKEN);
                    }
                }
            });
        }

        /**
         * Lets the page send the user to FrontPageActivity.
         */
        @JavascriptInterface
        public void closeByWeb() {
            move(FrontPageActivity.class);
        }
    }

    // video ---------------------------------------------------------------------------------------------------

    private void saveOTInfo(boolean isVideoCall, String otSession, String otToken) {
        // Credentials are stored only when no session exists yet. editor.clear() wipes every key
        // in this preference file, not only the two written next.
        if(videoSession == null) {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.putString(getString(R.string.ot_session_id), otSession);
            editor.putString(getString(R.string.ot_session_token), otToken);
            editor.apply();

            // The values are read back from the preferences, which apply() has already updated in
            // memory, so OpenTokConfig gets what was just stored. Only the session id is logged,
            // never the token.
            String session = sharedPref.getString(getString(R.string.ot_session_id), "");
            String token = sharedPref.getString(getString(R.string.ot_session_token), "");

            Debug.videoLog(TAG, "Session: " + session);
            Debug.videoLog(TAG, "Session Token received");

            OpenTokConfig.SetConfig(session, token);
        }

        // Runs whether or not the credentials were just stored.
        startOTVideo(isVideoCall);
    }

    /**
     * Builds a new VideoSession bound to the WebView. It connects immediately only if camera and
     * microphone are both granted; otherwise a dialog starts the permission chain, and
     * onRequestPermissionsResult and next() connect later.
     */
    private void startOTVideo(final boolean isVideoCall) {
        Debug.videoLog(TAG, "startOTVideo()");

        // An empty ICE server array is passed to VideoSession.
        Session.Builder.IceServer[] iceServers = new Session.Builder.IceServer[0];
        videoSession = new VideoSession(this, app, frontWebView, iceServers);
        videoSession.setPreviewView(videoPreview);

        // connectOpenTok passes true, so the subscriber container and target player are set for
        // those sessions.
        if(isVideoCall) {
            videoSession.setTargetPlayer(app.getMyUname());
            videoSession.setSubscriberViewContainer(subscriberView);
        }

        // The listener keeps the page and the layout in step: the page learns the connection state
        // through isOpenTokConnect, and the call area is shown only while connected.
        videoSession.setConnectionListener(new Session.ConnectionListener() {
            @Override
            public void onConnectionCreated(Session session, Connection connection) {
                if(isVideoCall) {
                    isConnectOT = true;
                    frontWebView.loadUrl(String.format("javascript:isOpenTokConnect('true')"));
                    videoCallDisplayArea.setVisibility(View.VISIBLE);
                }
                toast(R.string.ot_connect_success);
            }

            @Override
            public void onConnectionDestroyed(Session session, Connection connection) {
                if(isVideoCall) {
                    isConnectOT = false;
                    frontWebView.loadUrl(String.format("javascript:isOpenTokConnect('false')"));
                    videoCallDisplayArea.setVisibility(View.GONE);
                }
            }
        });

        // The camera is checked before the microphone, so at most one dialog appears here. The
        // microphone is then asked for from the camera's permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.alert));
            alert.setMessage(getString(R.string.camera_permission_msg));
            alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(FrontWebPageActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_VIDEO_CAMERA);
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.alert));
            alert.setMessage(getString(R.string.mic_permission_msg));
            alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(FrontWebPageActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO);
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
        else
            videoSession.connect();
    }

    /**
     * Null-safe forward of lifecycle events to the session; callers need not know whether a call
     * was ever started.
     */
    public void setVideoSessionResume() {
        if(videoSession != null) {
            videoSession.onResume();
        }
    }

    public void setVideoSessionPause() {
        if(videoSession != null) {
            videoSession.onPause();
        }
    }

    public void disconnectVideoSession() {
        if(videoSession != null) {
            videoSession.disconnectSession();
        }
    }

    /**
     * Pauses the session and prepares an ongoing notification for the time the activity is off
     * screen. The notification is posted only once ClearNotificationService is bound.
     */
    private void stopOTVideo() {
        setVideoSessionPause();

        notifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getTitle())
                .setContentText(getResources().getString(R.string.notification))
                .setOngoing(true);

        // SINGLE_TOP with CLEAR_TOP makes a tap on the notification return to the existing
        // instance of this activity instead of stacking a new one.
        notificationIntent = new Intent(this, FrontWebPageActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notifyBuilder.setContentIntent(pendingIntent);

        // The connection object is kept across pauses; its callback starts the service and posts
        // the notification under the service's NOTIFICATION_ID, using whichever builder was
        // created last.
        if (otConnection == null) {
            otConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    ClearNotificationService clearService = ((ClearNotificationService.ClearBinder) binder).service;
                    clearService.startService(new Intent(FrontWebPageActivity.this, ClearNotificationService.class));
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(ClearNotificationService.NOTIFICATION_ID, notifyBuilder.build());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    otConnection = null;
                }
            };
        }

        // isBound stops a second pause from binding again; stopPublishing resets it after
        // unbinding.
        if (!isBound) {
            Intent ignoreServiceIntent = new Intent(FrontWebPageActivity.this, ClearNotificationService.class);
            bindService(ignoreServiceIntent, otConnection, Context.BIND_AUTO_CREATE);
            isBound = true;
            startService(notificationIntent);
        }
    }

    /**
     * Disconnects and drops the session, then unbinds the notification service if a connection
     * object exists, so the next pause binds afresh.
     */
    public void stopPublishing() {
        if(videoSession != null) {
            videoSession.disconnect();
            videoSession = null;
        }

        if(otConnection != null) {
            unbindService(otConnection);
            isBound = false;
            stopService(notificationIntent);
        }
    }
}
