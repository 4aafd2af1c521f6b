/*
 * Shows a notice or a survey result in a WebView, reached through the server's "_chat" wrapper
 * page, which carries the session. onCreateView reads title, postNo, content and surveyNo from the
 * arguments and sets up the toolbar. It then wires two WebView callbacks that share a loading
 * dialog: the dialog appears when a "_chat" URL starts loading and is hidden once a page without
 * "_chat" finishes or reaches full progress. The URL is built in a task posted to the WebView, and
 * only if the app has metadata. Both the back action and the home menu item remove the fragment
 * through the hosting activity.
 */
package melvivio.stime.module.event;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;

public class EventNoticeDetailActivity extends BaseFragment {

    private WebView webView;
    private String postNo;
    private String surveyNo;
    /**
     * Sent as the content parameter for a notice, and as resultNo when surveyNo is set.
     */
    private String content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.event_play_result, container, false);
        Bundle bundle = getArguments();
        String title = "";
        // Without arguments the title stays empty and the three fields stay null, which
        // String.format later writes as the text "null".
        if (bundle != null) {
            title = bundle.getString("title");
            postNo = bundle.getString("postNo");
            content = bundle.getString("content");
            surveyNo = bundle.getString("surveyNo");
        }

        settingToolBar(view, title);

        rootArea = view.findViewById(R.id.rootArea);

        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog stays up while the wrapper page loads and is hidden only once the
                // inner page, whose URL lacks "_chat", is fully loaded.
                if (newProgress == 100 && view.getUrl() != null && !view.getUrl().contains("_chat")) {
                    hideLoadingDlg();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url != null) {
                    if (url.contains("_chat"))
                        showLoadingDlg();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (url != null) {
                    if (!url.contains("_chat"))
                        hideLoadingDlg();
                }
            }
        });

        // Posting defers building and loading the URL until the WebView's queued work runs on the
        // UI thread, after the setup above.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Without metadata nothing is loaded, so this screen never shows or hides the
                // dialog.
                if (app.metaDataExist()) {
                    MetaData metaData = BaseApp.getMetaData();
                    String urlSub = metaData.getNoticeViewUrl();
                    String host = metaData.getHost();
                    String scheme = metaData.getScheme();
                    String url = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s?postNo=%s&content=%s", scheme, host, app.getGSession(), urlSub, postNo, content);
                    // A survey number switches the target to the surveyResult page, whose path is
                    // first made absolute with scheme and host, so the logged urlSub is a full URL
                    // only in this case.
                    if (surveyNo != null) {
                        urlSub = metaData.getViewUrls("surveyResult");
                        urlSub = String.format("%s://%s%s", scheme, host, urlSub);
                        url = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s?resultNo=%s", scheme, host, app.getGSession(), urlSub, content);
                    }
                    webView.loadUrl(url);
                    // the loaded url carries the session, so only the target page is logged
                    Debug.log("URL!!!: " + urlSub);
                }
            }
        });
        return view;
    }

    private void settingToolBar(View view, String title) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(title);

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each listed item of the shared options menu is hidden here; the back arrow comes from
        // the home-as-up setting instead.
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
        // When another fragment is on top, returning false lets it handle the item; when this one
        // is on top, every item is consumed, though only home does anything.
        if (!(activity.getTopFragment() instanceof EventNoticeDetailActivity))
            return false;

        if (item.getItemId() == android.R.id.home) {
            onBack();
        }
        return true;
    }

}
