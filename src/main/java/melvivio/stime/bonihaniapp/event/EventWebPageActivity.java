package melvivio.stime.bonihaniapp.event;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.FullScreenWebChromeClient;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Event page of a server whose metadata names a server_type other than "buzzer" and an event_page
 * (IntroActivity moves here with no extras). It is the counterpart of the buzzer path, which opens
 * EventDetailActivity for that event: after login it loads the event (room.action.php roomInfo) and
 * shows its homepage with the GTApp bridge of the other event pages. The page's join opens the
 * play screen; an event without a homepage opens its detail screen instead.
 */
public class EventWebPageActivity extends BaseActivity implements MetaListener {

    private WebView webView;
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        rootArea = findViewById(R.id.webView);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FullScreenWebChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new IWeb(), "GTApp");

        start();
    }

    /**
     * Without a stored member the user signs in first; without a session the stored member is
     * logged in and loginCompleted goes on.
     */
    private void start() {
        if (app.getMyCode().isEmpty())
            move(LoginActivity.class);
        else if (app.getGSession() == null)
            app.memberLogin();
        else
            loadEvent();
    }

    private void loadEvent() {
        final String url = BaseApp.getMetaData().getEventActionUrl();
        final String[] params = {"mode", "roomInfo", "roomNo", BaseApp.getMetaData().getEventPage()};
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        showLoadingDlg();

        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String tag) {
                hideLoadingDlg();
                try {
                    event = new Event((HashMap<String, Object>) result);
                    toolbarTitle.setText(event.getTitle());

                    String homepage = event.getHomepage();
                    if (homepage == null || homepage.isEmpty()) {
                        Bundle b = new Bundle();
                        b.putSerializable("targetCls", EventDetailActivity.class);
                        b.putSerializable("event", event);
                        push(MainActivity.class, b, "message");
                        return;
                    }

                    // Same request as EventDetailActivity's homepage: room number as query, auth cookie as header.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Cookie", Util.getAuthCookie(app.getGSession()));
                    webView.loadUrl(String.format("%s?roomNo=%s", homepage, event.getNo()), headers);
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                    errorLog(e.getClass().getName() + ":" + e.getMessage(), tag);
                }
            }

            @Override
            public void failed() {
                error();
            }

            @Override
            public void error() {
                hideLoadingDlg();
                indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadEvent();
                    }
                });
            }

            @Override
            public void errorLog(String message, String tag) {
                app.saveErrorLog(EventWebPageActivity.this, tag, url, params[1], message);
            }
        });
    }

    /**
     * Methods the event page calls through the GTApp object.
     */
    private class IWeb {
        @JavascriptInterface
        public void eventJoinByWeb() {
            // PlayActivity takes the event from the app and runs the join checks itself.
            if (event == null) return;
            app.setEvent(event);
            Bundle b = new Bundle();
            b.putSerializable("targetCls", PlayActivity.class);
            b.putSerializable("event", event);
            push(MainActivity.class, b, "message");
        }

        @JavascriptInterface
        public void backBtnByWeb() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void closeByWeb() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    killAll();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            killAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // This is the app's first screen on such a server, so leaving it ends the app.
    private void killAll() {
        app.clearActivityPool();
        app.stopGtimeClient();
        app.stopUcheck();
        finish();
        app.killApplication();
    }

    @Override
    public void loginCompleted() {
        super.loginCompleted();
        loadEvent();
    }

    @Override
    public void metaDataArrived() {
        start();
    }

    @Override
    public void noMetaData() {
    }
}
