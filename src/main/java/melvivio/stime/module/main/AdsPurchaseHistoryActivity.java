/*
 * Shows the ad purchase history page inside a WebView, with JavaScript turned on and a "GTApp"
 * bridge the page can call to close the screen. onCreate picks the page path from the app locale,
 * or from the stored zipcode when the locale is neither KR nor VN. It then wraps that path, with
 * the session, into a "/_chat" URL on the metadata host. The page's video file picks go through a
 * system chooser. Whichever ValueCallback is pending is kept in a field until onActivityResult or
 * onResume answers it and clears it.
 */
package melvivio.stime.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;

public class AdsPurchaseHistoryActivity extends BaseActivity {
    /**
     * Request codes that tell onActivityResult which chooser returned: the single-Uri path or the
     * Uri-array path.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_RESULTCODE_LOLLIPOP = 2;
    private WebView webView;
    /**
     * Callback for the single-Uri chooser; it is non-null only while a pick is pending and is set
     * back to null once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback for the Uri-array chooser; it follows the same pending-then-null rule as
     * uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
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
        // The page reaches IWeb as window.GTApp, and only methods marked @JavascriptInterface are
        // visible to it.
        this.webView.addJavascriptInterface(new IWeb(), "GTApp");
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {
                AdsPurchaseHistoryActivity.this.uploadMessage = uploadMsg;
                final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("video/*");
                AdsPurchaseHistoryActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // This three-argument form ignores fileType and delegates to the two-argument form.
            public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String fileType) {
                this.openFileChooser(uploadMsg, acceptType);
            }

            // Any callback still pending is answered with null first, so the page is not left
            // waiting on a stale request before the new one replaces it. Returning true tells
            // WebView this code now owns filePathCallback and will answer it.
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                if (AdsPurchaseHistoryActivity.this.uploadMessageLollipop != null) {
                    AdsPurchaseHistoryActivity.this.uploadMessageLollipop.onReceiveValue(null);
                    AdsPurchaseHistoryActivity.this.uploadMessageLollipop = null;
                }

                AdsPurchaseHistoryActivity.this.uploadMessageLollipop = filePathCallback;

                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");

                AdsPurchaseHistoryActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE_LOLLIPOP);
                return true;
            }

            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                // Shows JavaScript alerts as a native dialog. OK confirms the JsResult and back or
                // outside-tap cancels it, so the page's alert() call always gets an answer.
                // Returning true stops WebView from showing its own dialog.
                new AlertDialog.Builder(AdsPurchaseHistoryActivity.this)
                        .setTitle(AdsPurchaseHistoryActivity.this.getString(R.string.alert))
                        .setMessage(message)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).create().show();
                return true;
            }
        });

        // Path choice: KR picks the default URL and VN the VN URL. Any other locale falls back to
        // zipcode, for example locale "US" with zipcode "34210" picks the VN URL. A null zipcode,
        // or one starting with neither "223" nor "342", leaves path empty.
        if (this.app.metaDataExist()) {
            String path = "";
            final String zipcode = this.app.getInfoFromPrefDB("zipcode");
            if (this.app.getMyLocale().equals("KR")) {
                path = BaseApp.getMetaData().getAdPurchaseHistoryUrl();
            } else if (this.app.getMyLocale().equals("VN")) {
                path = BaseApp.getMetaData().getVNAdPurchaseHistoryUrl();
            } else {
                if (zipcode != null) {
                    if (zipcode.startsWith("223")) {
                        path = BaseApp.getMetaData().getAdPurchaseHistoryUrl();
                    } else if (zipcode.startsWith("342")) {
                        path = BaseApp.getMetaData().getVNAdPurchaseHistoryUrl();
                    }
                }
            }
            // With an empty path the string still forms, ending in "url=", so the isEmpty check
            // below still lets it load.
            final String urlPath = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s", BaseApp.getMetaData().getScheme(), BaseApp.getMetaData().getHost(), this.app.getGSession(), path);
            if (urlPath != null && !urlPath.isEmpty()) {
                this.webView.loadUrl(urlPath);
            }
        }
    }

    private void settingToolBar() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.act_back);
        this.toolbar.setTitle("");
        this.toolbarTitle = (TextView) this.findViewById(R.id.toolbarTitle);
        this.toolbarTitle.setText(this.getString(R.string.ad_purchase_history));
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and only leaves the activity when there is no
        // earlier page.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen directly, skipping web history; true is returned for every item,
        // not just home.
        if (id == android.R.id.home) {
            this.finish();
        }

        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                // A null callback means no pick is pending, so there is nothing to answer.
                if (this.uploadMessage == null) {
                    return;
                }

                // A cancelled pick can return no intent, and then the page receives null.
                final Uri result = intent == null ? null : intent.getData();
                this.uploadMessage.onReceiveValue(result);
                this.uploadMessage = null;
                break;
            case FILECHOOSER_RESULTCODE_LOLLIPOP:
                // FileChooserParams.parseResult exists only from Lollipop (API 21) on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }

                if (this.uploadMessageLollipop == null) {
                    return;
                }

                // parseResult turns resultCode and intent into a Uri array, or null when
                // cancelled, and the callback is then cleared so it is answered once.
                this.uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                this.uploadMessageLollipop = null;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume and clears what it answers. Any callback still set
        // here gets null so the page's file input is released.
        if (this.uploadMessage != null) {
            this.uploadMessage.onReceiveValue(null);
            this.uploadMessage = null;
        }
        if (this.uploadMessageLollipop != null) {
            this.uploadMessageLollipop.onReceiveValue(null);
            this.uploadMessageLollipop = null;
        }
    }

    /**
     * Bridge object exposed to page script as "GTApp".
     */
    private class IWeb {
        @JavascriptInterface
        public void closeByWeb(){
            // JavaScript interface calls arrive off the UI thread
            AdsPurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reuses the back logic, so a page with web history goes back one step instead
                    // of closing the activity.
                    AdsPurchaseHistoryActivity.this.onBackPressed();
                }
            });
        }
    }
}
