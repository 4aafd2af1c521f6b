/*
 * Shows an event's admin console page in a WebView and connects it to native features. onCreate
 * reads room number, cafe number and the event from the intent's "message" bundle, builds the
 * console address from app metadata and the session value, and loads it. After each page load the
 * page's setOnAir function is told whether the event is on air. Page scripts call the GTApp bridge
 * to close the screen or open the invite popup, file inputs open an image picker whose result
 * onActivityResult hands back to the waiting callback, and script alerts become native dialogs.
 */
package melvivio.stime.module.event.admin;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;

/**
 * 운영자 페이지
 */
public class AdminPlayWebActivity extends BaseActivity {
    private WebView webView;
    private SimpleEvent event;
    /**
     * Request codes that tell onActivityResult which stored callback to answer: the single-Uri one
     * or the Uri-array one.
     */
    private final static int FILECHOOSER_RESULTCODE=1;
    private final static int FILECHOOSER_RESULTCODE_LOLLIPOP = 2;
    /**
     * Pending callback from openFileChooser; cleared once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; only one is kept at a time.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        settingToolBar();

        // Without a bundle the numbers stay empty strings and event stays null.
        Bundle bundle = getIntent().getBundleExtra("message");
        String cafeNo = "";
        String roomNo = "";
        if(bundle != null) {
            roomNo = bundle.getString("roomNo");
            cafeNo = bundle.getString("cafeNo");
            event = (SimpleEvent) bundle.getSerializable("event");
        }

        webView = (WebView) findViewById(R.id.webView);
        // Runs after each completed page load, so every newly loaded page receives the on-air
        // flag.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (app.isEventOnAir(event.getID())) {
                    // Passes '1' when the app reports this event on air, '0' otherwise.
                    webView.loadUrl(String.format("javascript:setOnAir('1')"));
                } else {
                    webView.loadUrl(String.format("javascript:setOnAir('0')"));
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach IWeb under the name GTApp; only its @JavascriptInterface methods are
        // callable.
        webView.addJavascriptInterface(new IWeb(), "GTApp");

        // Wide viewport with overview mode fits the page to the screen width; DOM storage lets
        // page scripts use local storage.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            // Stores the callback and opens a picker limited to images; the chosen Uri returns
            // through onActivityResult under FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);

            }
            // Ignores capture and uses the two-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
                // A request still pending from an earlier picker is answered with null first, so
                // that page script is not left waiting.
                if (uploadMessageLollipop != null) {
                    uploadMessageLollipop.onReceiveValue(null);
                    uploadMessageLollipop = null;
                }

                uploadMessageLollipop = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE_LOLLIPOP);
                // Returning true tells the WebView this code will answer filePathCallback itself.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // The page's script waits on the alert until result.confirm() or cancel() is called.
                new AlertDialog.Builder(AdminPlayWebActivity.this)
                        .setTitle(getString(R.string.alert))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                // Returning true stops the WebView from showing its own alert.
                return true;
            }
        });

        // The page address is passed as a parameter of the console address together with the
        // session value after the Cx prefix, so the page is reached through the _chat path instead
        // of being loaded directly.
        String url = BaseApp.getMetaData().getScheme() + "://" + BaseApp.getMetaData().getHost()
                + "/gt/console/mobile_test/?roomNo=" + roomNo + "&cafeNo=" + cafeNo;
        String console = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s", BaseApp.getMetaData().getScheme(), 
                BaseApp.getMetaData().getHost(), app.getGSession(), url);
        Debug.log("url: " + url);

        if (console != null && !console.isEmpty()) {
            webView.loadUrl(console);
        }
    }

    private void settingToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.event_run));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   // 백버튼 생성

        // Configured as the action bar first, then hidden so the page fills the screen.
        toolbar.setVisibility(View.GONE);	//Hide
    }

    private void showInvitePopup() {
        // The link carries the event id and the user's own code as inviter; every share option
        // uses it.
        String inviteLink = "http://invite.example/evt/" + event.getID() + "?inviter=" + app.getMyCode();

        final String[] items = {
                getString(R.string.invite_link_copy),
                getString(R.string.invite_kakao),
                getString(R.string.invite_facebook)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Entries are identified by comparing labels, so the three label strings must stay
                // distinct.
                if (items[i].equals(getString(R.string.invite_link_copy))) {      //클립보드 복사
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Clipboard copy", inviteLink);
                    clipboardManager.setPrimaryClip(clipData);
                    toast(R.string.invite_link_clipboard_copy);
                } else if (items[i].equals(getString(R.string.invite_kakao))){       //카카오톡
                    // homepage_exist becomes 1 only when the event has a non-empty homepage;
                    // otherwise it stays 0.
                    String url = "mode=event&no=" + event.getNo() + "&type=" + event.getType() + "&homepage_exist=0&inviter=" + app.getMyCode();

                    if ((event.getHomepage() != null) && (!event.getHomepage().isEmpty())) {
                        url = "mode=event&no=" + event.getNo() + "&type=" + event.getType() + "&homepage_exist=1&inviter=" + app.getMyCode();
                    }

                    String title = getString(R.string.invite_event, event.getTitle());
                    String img = event.getBanner();
                    String defaultImg = String.format("%s%s%s", BaseApp.getMetaData().getMainImgHost(), BaseApp.getMetaData().getImgDir("room"), img);

                    // A banner that already contains the room image directory only gets the image
                    // host prefixed; any other value is treated as a bare file name and gets host
                    // and room directory.
                    if (img.contains(BaseApp.getMetaData().getImgDir("room"))) {
                        img = String.format("%s%s", BaseApp.getMetaData().getMainImgHost(), img);
                    } else { // 기본 배너 이미지
                        img = defaultImg;
                    }
                    String description = getString(R.string.inviter_code) + ": " + app.getMyCode();

                    app.inviteKakao(AdminPlayWebActivity.this, url, title, description, img, inviteLink);
                } else if (items[i].equals(getString(R.string.invite_facebook))) {   //페이스북
                    // The sharing SDK is configured and initialized on each tap, before the share
                    // dialog is built.
                    FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    AppEventsLogger.activateApp(app);

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(inviteLink))
                            .build();
                    ShareDialog shareDialog = new ShareDialog(AdminPlayWebActivity.this);
                    shareDialog.show(content);
                }
            }
        });

        builder.create();
        builder.show();
    }


    /**
     * 백키 클릭
     */
    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; only with no history left does the screen finish
        // with RESULT_OK.
        if (webView.canGoBack()) {
            webView.goBack();
        } else{
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * 백버튼 결과
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike back and closeByWeb, home finishes without setting a result.
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch answers its pending callback at most once and then clears it, so a later
        // result cannot reach an old callback.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == uploadMessage)
                return;
            // A cancelled pick gives null data, and null is passed on so the page sees no file.
            Uri result = data == null ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMessageLollipop == null) {
                    return;
                }
                // parseResult turns the result code and intent into a Uri array, or null when the
                // pick was cancelled.
                uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessageLollipop = null;
            }
        }
    }



    /**
     * Its methods are called from page scripts through the GTApp name.
     */
    private class IWeb {
        @JavascriptInterface
        public void closeByWeb() {
            // Reports RESULT_OK to the caller, as back does when the history is exhausted.
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void inviteByWeb() {
            // Bridge calls arrive off the UI thread, and the popup is a dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInvitePopup();
                }
            });
        }
    }
}
