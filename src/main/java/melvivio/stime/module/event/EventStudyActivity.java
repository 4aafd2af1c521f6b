/*
 * Loads an event room's study page as HTML fetched over HTTP and shows it in a WebView.
 * onCreateView takes a SimpleEvent from the arguments and stops early when the event or its number
 * is missing. Otherwise it sets the toolbar title from the event, prepares the WebView layout, and
 * calls loading with the event number. loading posts the room number with the session cookie to
 * the roomStudy view URL through HttpAsyncTask, and the completion callback enables JavaScript and
 * renders the returned text. Failures only reach the error log; the screen itself shows nothing
 * for them.
 */
package melvivio.stime.module.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class EventStudyActivity extends BaseFragment {

    private WebView webView;
    private SimpleEvent event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.web_view, container, false);
        Bundle bundle = getArguments();
        event = null;
        if (bundle != null) {
            event = (SimpleEvent)bundle.getSerializable("event");
        }

        // A missing event, a null number or an empty number shows a toast and finishes the
        // fragment; the view is still returned, but without toolbar or WebView setup, and loading
        // never runs.
        if (event == null || event.getNo() == null || event.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return view;
        }

        // settingToolBar reads the event's title, so it must come after the check above.
        settingToolBar(view);

        webView = view.findViewById(R.id.webView);
        // Only layout settings are applied here; the zoom and JavaScript settings wait until the
        // response arrives.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        loading(event.getNo());

        return view;
    }

    private void settingToolBar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(event.getTitle());

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void loading(String rNo) {
        // Without metadata no request is sent and the WebView stays empty.
        if (app.metaDataExist()) {
            MetaData metaData = BaseApp.getMetaData();
            String urlSub = String.format("%s://%s%s", metaData.getScheme(), metaData.getHost(), metaData.getViewUrls("roomStudy"));

            // Parameters are name/value pairs, so index 1 holds the room number that errorLog
            // records.
            String[] httpParams = { "roomNo", rNo };
            new HttpAsyncTask().run(urlSub, httpParams, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {
                @Override
                public void error() {

                }

                @Override
                public void errorLog(String s, String tag) {
                    app.saveErrorLog(activity, tag, urlSub, httpParams[1], s);
                }

                @Override
                public void completed(Object result, String tag) {
                    // A null result leaves the WebView unchanged.
                    if (result == null) return;

                    try {
                        // The cast expects the task to deliver the body as a String; any other
                        // type throws ClassCastException, which the catch below handles.
                        String data = (String)result;
                        webView.getSettings().setSupportZoom(false);
                        webView.getSettings().setBuiltInZoomControls(false);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        // The HTML is passed as-is in UTF-8, and relative links resolve against the
                        // request URL.
                        webView.loadDataWithBaseURL(urlSub, data, "text/html", "UTF-8", null);
                    } catch (Exception e) {
                        // The exception is printed, then error() runs and a one-line record of the
                        // class, the message and the top stack frame is saved through errorLog.
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), tag);
                    }
                }

                @Override
                public void failed() {

                }
            });
        }
    }

    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.del).setVisible(false);
        menu.findItem(R.id.restore).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false);
        menu.findItem(R.id.inviteMore).setVisible(false);
        menu.findItem(R.id.moveToCamp).setVisible(false);
        menu.findItem(R.id.rightMenuOpen).setVisible(false);
        menu.findItem(R.id.campPostSearch).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false when another fragment is on top leaves the item to it; otherwise every
        // item is consumed, though only home does anything.
        if (!(activity.getTopFragment() instanceof EventStudyActivity))
            return false;

        if (item.getItemId() == android.R.id.home) {
            onBack();
        }
        return true;
    }

}
