/*
 * Shows the heart charge page in a WebView with JavaScript, a native dialog for alert() and a
 * "GTApp" bridge. The page path defaults to the Korean URL and switches to the VN URL by locale or
 * zipcode. It is wrapped with the session into a "/_chat" URL on the metadata host. The page can
 * end the screen through the bridge, which returns RESULT_OK to the caller.
 */
package melvivio.stime.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;

public class HeartChargeActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        this.settingToolBar();

        this.webView = (WebView) this.findViewById(R.id.webView);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new IWeb(), "GTApp");
        // OK confirms the JsResult and cancel cancels it, so every alert() gets an answer.
        // Returning true stops WebView's default dialog.
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                new AlertDialog.Builder(HeartChargeActivity.this)
                        .setTitle(HeartChargeActivity.this.getString(R.string.alert))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create().show();
                return true;
            }
        });
        // The Korean URL is built first and replaced when the locale is "VN" or the zipcode starts
        // with "342". For example, locale "KR" with zipcode "34201" still gets the VN URL.
        if (this.app.metaDataExist()) {
            final String path = BaseApp.getMetaData().getHeartChargeUrlKor();
            String urlPath = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s", BaseApp.getMetaData().getScheme(), BaseApp.getMetaData().getHost(), this.app.getGSession(), path);

            final String zipcode = this.app.getInfoFromPrefDB("zipcode");
            if (this.app.getMyLocale().equals("VN") || (zipcode != null && zipcode.startsWith("342"))) {
                urlPath = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s", BaseApp.getMetaData().getScheme(), BaseApp.getMetaData().getHost(), this.app.getGSession(), BaseApp.getMetaData().getHeartChargeUrlVn());
            }

            if (urlPath != null && !urlPath.isEmpty()) {
                // History is cleared before loading, so back from the first page leaves the
                // activity.
                this.webView.clearHistory();
                this.webView.loadUrl(urlPath);
            }
        }
    }

    private void settingToolBar() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.act_back);
        this.toolbar.setTitle("");
        this.toolbarTitle = (TextView) this.findViewById(R.id.toolbarTitle);
        this.toolbarTitle.setText("하트 충전");
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history before closing the activity.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes right away, and true is returned for any item.
        if (id == android.R.id.home) {
            this.finish();
        }

        return true;
    }

    /**
     * Exposed to page script as "GTApp".
     */
    private class IWeb {
        @JavascriptInterface
        public void closeByWeb() {
            // An activity started with push(cls, requestCode) sees RESULT_OK in onActivityResult
            // after the page closes itself this way.
            HeartChargeActivity.this.setResult(RESULT_OK);
            HeartChargeActivity.this.finish();
        }
    }
}
