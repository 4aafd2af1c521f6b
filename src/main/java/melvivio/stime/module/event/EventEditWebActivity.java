/*
 * Shows an event's web page inside a WebView fragment, opening through a sign-in URL built from
 * the app's metadata, the stored session and the event number. Once the event's home page finishes
 * loading, the WebView's back history is cleared, so that page acts as the root. The back key
 * first steps through web history, then finishes the fragment with an OK result. Pages can close
 * the screen through a JavaScript bridge. Image picks for web file inputs go through the host
 * activity, and the result comes back in onFragmentResult.
 */
package melvivio.stime.module.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;

public class EventEditWebActivity extends BaseFragment{

    /**
     * Request codes for the two file chooser paths, told apart in onFragmentResult; the first
     * serves the single-Uri callback and the second the Uri-array callback.
     */
    private final static int FILECHOOSER_RESULTCODE=1;
    private final static int FILECHOOSER_RESULTCODE_LOLLIPOP = 2;

    private String key;
    private String authUrl;
    private String homeUrl;
    private WebView webView;
    /**
     * Pending chooser callbacks; each is set when a chooser opens and set back to null once it has
     * been given a value.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageLollipop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.web_view, container, false);
        Bundle arguments  = getArguments();

        if(arguments!=null){
            key = arguments.getString("key");
            String home = arguments.getString("home");

            if(home != null) {
                SimpleEvent event = (SimpleEvent) arguments.getSerializable("event");
                String gSession = app.getGSession();

                //로그인정보가 지워졌거나 이벤트값이 전달되지 않았으면 닫는다
                if(event==null || gSession==null) {
                    toast(R.string.temporary_cannot_connect);
                    activity.fragmentFinish(this);
                    return v;
                }

                // Without metadata, authUrl and homeUrl stay null.
                if(app.metaDataExist()) {
                    MetaData metaData = BaseApp.getMetaData();
                    authUrl = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s?no=%s", metaData.getScheme(), metaData.getHost(), gSession, home, event.getNo());
                    homeUrl = String.format("%s://%s%s", metaData.getScheme(), metaData.getHost(), home);
                }
            }

            // Read even when no home is passed; onBack hands it back through setResultOK.
            requestCode = arguments.getInt("requestCode");
        }


        settingToolBar(v);

        webView = v.findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                int findend = url.lastIndexOf("?");

                //현재페이지를 메인화면으로 하고 히스토리클리어
                if(findend > 0 && url.substring(0, findend).equals(homeUrl)) webView.clearHistory();
            }

        });

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setJavaScriptEnabled(true);

        // Pages reach the IWeb methods under the JavaScript name GTApp.
        webView.addJavascriptInterface(new IWeb(), "GTApp");

        webView.setWebChromeClient(new WebChromeClient() {

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser that is still open gets null first, so only one Uri-array callback is
                // ever pending.
                if (uploadMessageLollipop != null) {
                    uploadMessageLollipop.onReceiveValue(null);
                    uploadMessageLollipop = null;
                }

                uploadMessageLollipop = filePath;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE_LOLLIPOP);

                // Returning true tells the WebView the app will answer filePath later.
                return true;
            }

            // Not an override; this has no @Override and is matched by its name and parameters.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }


        });


        // The start URL loads only on first creation, not when a saved state bundle is present.
        if(savedInstanceState==null) webView.loadUrl(authUrl);

        return v;
    }

    private void settingToolBar(View v){
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = (TextView)v.findViewById(R.id.toolbarTitle);

        // Keys other than these two leave toolbarTitle's text as the layout set it.
        switch (key){
            case "QuizList":
                toolbarTitle.setText(getString(R.string.new_quiz));
                break;
            case "Setting":
                toolbarTitle.setText(getString(R.string.setting));
        }

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        //사용자가 이미지선택안하고 빠져나올경우 값이 없어진다
        if(uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage=null;
        }

        if(uploadMessageLollipop != null) {
            uploadMessageLollipop.onReceiveValue(null);
            uploadMessageLollipop=null;
        }
    }

    @Override
    public void onFragmentResult(int req, int resultCode, Bundle bundle, Intent intent) {

        // Logs every result that arrives, including ones for request codes not handled below.
        Debug.err("REQ:"+req+",BUNDLE:"+bundle+",INTENT:"+intent);
        switch(req) {
            case FILECHOOSER_RESULTCODE:
                // No pending callback, for example after onResume already answered it, so there is
                // nothing to deliver.
                if (null == uploadMessage) return;

                // A cancelled chooser may return no Intent, which becomes a null Uri.
                Uri result = intent == null ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;

                break;
            case FILECHOOSER_RESULTCODE_LOLLIPOP:
                // FileChooserParams.parseResult exists only from Lollipop on, the same level at
                // which onShowFileChooser is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (null == uploadMessageLollipop) return;

                    // parseResult turns the result code and Intent into the Uri array the page
                    // expects, or null when nothing was picked.
                    uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessageLollipop = null;
                }
                break;
        }
    }

    @Override
    public void onBack() {
        //web에서 뒤로가기를 할 수 있는 페이지가 있을경우 화면을 back한다.
        if(webView.canGoBack()) {
            webView.goBack();
        }else{
            //backKeyEvent에 의한 종료중 webview에 유효한 히스토리 보관이 아닐경우 종료시
            activity.setResultOK(this, requestCode, null);
            activity.fragmentFinish(this);
        }
    }

    private class IWeb{
        @JavascriptInterface
        public void closeByWeb() {
            // Bridge calls arrive off the UI thread, and onBack asks the WebView for its history.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    onBack();
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Hides the shared menu items so that none of them show on this screen.
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);

        //visible off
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the fragment on top handles the item, and it returns true for every item then, so
        // the event is consumed. Otherwise false lets other handlers see it.
        if (activity.getTopFragment() instanceof EventEditWebActivity) {
            // The toolbar's up arrow behaves the same as the back key.
            if(item.getItemId() == android.R.id.home) {
                onBack();
            }
            return true;
        }else {
            return false;
        }

    }
}
