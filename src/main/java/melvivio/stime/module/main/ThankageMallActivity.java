/*
 * Shows a mall web page inside a WebView under a hidden toolbar. onCreate takes a host from the
 * launching intent's "message" bundle and prefixes it with the https scheme. It then puts that
 * link and the app's session value into a URL on the mall host and loads it. JavaScript is
 * enabled, and a bridge named GTApp lets the page step back or close the screen, while page
 * alert() calls appear as native dialogs. Back presses walk the WebView history before leaving the
 * screen.
 */
package melvivio.stime.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.R;

public class ThankageMallActivity extends BaseActivity {
    private WebView webView;
    /**
     * Scheme and host used both for the passed-in link and for the page that is actually loaded.
     */
    private String tqmallScheme = "https";
    private String tqageMall = "mall.example";
    private String linkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        settingToolBar();

        webView = findViewById(R.id.webView);

        Bundle message = getIntent().getBundleExtra("message");
        if (message != null) {
            linkUrl = message.getString("thankage_mall_url");
            linkUrl = String.format("%s://%s", tqmallScheme, linkUrl);
        }

        //WebViewClient 지정
        webView.setWebViewClient(new WebViewClient() {
            // Installing any WebViewClient makes links open inside this WebView instead of being
            // handed to another app; the override itself does nothing.
            public void onPageFinished(WebView view, String url) {
            }
        });

        //자바 스크립트 허용
        webView.getSettings().setJavaScriptEnabled(true);

        //자바 스크립트 인터페이스 설정
        webView.addJavascriptInterface(new IWeb(), "GTApp");

        //줌 허용
        webView.getSettings().setSupportZoom(true);

        //확대 축소 버튼 숨기기
        webView.getSettings().setBuiltInZoomControls(false);

        //javascript 의 window.alert() 가 그대로 표시됨. 만약 WebViewChromeClient 를 재정의하지 않으면 해당 alert() 는 표시되지 않고 그냥 true 만 리턴한다.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Returning true tells the WebView this alert is handled here, so one of the two
                // listeners below must settle the JsResult.
                new AlertDialog.Builder(ThankageMallActivity.this)
                        .setTitle(getString(R.string.alert))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The page's alert() stays blocked until the result is
                                        // confirmed or cancelled, so the OK button confirms it.
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The back key or a tap outside cancels the dialog, and cancelling
                                // the result still releases the waiting page script.
                                result.cancel();
                            }
                        }).create().show();
                return true;
            }
        });

        String loadUrl = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s", tqmallScheme, tqageMall, app.getGSession(), linkUrl);
        webView.loadUrl(loadUrl);
    }

    private void settingToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.tya_mall));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The toolbar is installed as the action bar with the up arrow turned off, then hidden so
        // the web page fills the screen.
        toolbar.setVisibility(View.GONE);
    }

    //window.GTApp 으로 JS 에 노출되는 인터페이스
    private class IWeb {
        /**
         * Goes through onBackPressed, so it steps back through web history first and closes the
         * screen only when no history is left. Bridge calls arrive off the UI thread, so the
         * WebView and the dialog are used on it.
         */
        @JavascriptInterface
        public void closeByWeb() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void backBtnByWeb() {
            // The builder is prepared on the bridge thread; only show() is moved to the UI thread
            // below.
            final AlertDialog.Builder alert = new AlertDialog.Builder(ThankageMallActivity.this);
            alert.setTitle(getString(R.string.alert));
            alert.setMessage(getString(R.string.move_to_thankage_app));
            alert.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // OK reports RESULT_OK to the launching screen before closing; Cancel
                            // only closes the dialog.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
            alert.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Shared by the hardware back key and closeByWeb: goes back one page while history exists,
        // otherwise leaves the activity.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item closes the screen directly and skips the web history; every item is
        // reported as handled by returning true.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
