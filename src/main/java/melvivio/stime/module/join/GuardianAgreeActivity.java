package melvivio.stime.module.join;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseActivity;

/**
 * The guardian consent page for members under 14 (bundle "message": email[, pw, birthday]).
 * When the page calls GTApp.closeByWeb() the consent is given: the screen ends with RESULT_OK,
 * and when it was opened at login (pw and birthday given) it sends the agreement itself.
 */
public class GuardianAgreeActivity extends BaseActivity {
    private WebView webView;
    private String email, pw, birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        Bundle bundle = getIntent().getBundleExtra("message");
        if (bundle != null) {
            email = bundle.getString("email");
            pw = bundle.getString("pw");
            birthday = bundle.getString("birthday");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.guardian_agree));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new IWeb(), "GTApp");

        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getGuardianAgreeUrl();
            webView.loadUrl(email == null ? url : url + "?email=" + Uri.encode(email));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private class IWeb {
        @JavascriptInterface
        public void closeByWeb() {
            if (pw != null && birthday != null) {
                app.updateAgree(email, pw, birthday, "1");
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
