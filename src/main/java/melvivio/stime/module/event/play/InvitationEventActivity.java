/*
 * Shows an event invitation form inside a WebView, under a toolbar titled with the event's name.
 * onCreate reads the event number and title from the launching intent, sets up the toolbar, and
 * then configures the WebView. The page can close the screen through the bridge object registered
 * as "GTApp", and its JavaScript alerts appear as native dialogs. The URL it loads is built from
 * BaseApp metadata, the session value from app, and the event number.
 */
package melvivio.stime.module.event.play;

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
import melvivio.stime.module.main.BaseActivity;

public class InvitationEventActivity extends BaseActivity{
    private WebView webView;
    private String eventNo;
    private String eventTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        // Both values are read from a bundle stored under the "message" extra. If that bundle is
        // absent, eventNo and eventTitle stay null.
        Bundle bundle = getIntent().getBundleExtra("message");
        if(bundle != null) {
            this.eventNo = bundle.getString("event_no");
            this.eventTitle = bundle.getString("event_title");
        }

        // This must run after eventTitle is read, because it copies the title into the toolbar
        // text.
        settingToolBar();

        webView = findViewById(R.id.webView);

         // Setting a WebViewClient, even one that does nothing, makes links keep loading inside
         // this WebView instead of being handed to another app.
         webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be enabled first, or page script could not reach this object. Page
        // script calls it as GTApp.closeByWeb().
        webView.addJavascriptInterface(new IWeb(), "GTApp");
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView that the alert is handled here. The JsResult is
            // then confirmed by OK or cancelled when the dialog is dismissed, and either one lets
            // the page continue.
            public boolean onJsAlert(WebView paramWebView, String paramString1, final String paramString2, final JsResult paramJsResult) {
                AlertDialog localAlertDialog = new AlertDialog.Builder(InvitationEventActivity.this).setTitle(InvitationEventActivity.this.getString(R.string.alert)).setMessage(paramString2).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        paramJsResult.confirm();
                        return;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        paramJsResult.cancel();
                    }
                }).create();
                localAlertDialog.show();
                return true;
            }
        });

        final String inviEventForm = String.format("%s://%s%s", BaseApp.getMetaData().getScheme(), BaseApp.getMetaData().getHost(), BaseApp.getMetaData().getViewUrls("inviEventForm")) ;
        // keep only the part after the domain, if there is one
        final String inviEventPath = inviEventForm.contains(".com") ? inviEventForm.split("\\.com")[1] : inviEventForm;
        // The form path and the event number go inside the url= part of a chat address. If eventNo
        // is null, String.format writes the text "null".
        final String eventLineUrl =  String.format("%s://%s/_chat?web=auth=Cx%s,url=%s?roomNo=%s", BaseApp.getMetaData().getScheme(), BaseApp.getMetaData().getHost(), app.getGSession(), inviEventPath, this.eventNo);
        if (eventLineUrl != null && !eventLineUrl.isEmpty()) {
            webView.loadUrl(eventLineUrl);
        }
    }

    private class IWeb {
        @JavascriptInterface
        public void closeByWeb() {
            // Leaving the screen is left to the page, such as when it finishes the form.
            InvitationEventActivity.this.finish();
        }
    }

    private void settingToolBar() {
        // toolbar and toolbarTitle are not declared here, so they are inherited from BaseActivity.
        // The default title is blanked so that only the custom title view shows eventTitle.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(eventTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //go back in the web view history before leaving the screen.
    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();

    }

    //back function of toolBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning true marks every menu item as handled, even items other than home.
        return true;
    }

}
