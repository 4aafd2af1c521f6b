/*
 * Shows the program information screen: the icon and version, plus buttons that open full-screen
 * popups with the privacy policy, the terms of service and the open-source license. onCreate binds
 * the views, then setTermText reads the term texts from raw resources on a background thread and
 * picks the Korean or English files. It stores them in fields that the button listeners read, so a
 * term button does nothing until its text has loaded. The license text is read from assets on each
 * tap. loadTerms fetches the same texts from a server and opens the popup for a given mode.
 */
package melvivio.stime.module.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.ArrowButton;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class TyaInfoActivity extends BaseActivity {
    /**
     * Term texts filled by setTermText or loadTerms; they stay null until loading succeeds, which
     * the button listeners check.
     */
    private String serviceTerm;
    private String privacyTerm;
    private String paidTerm;
    /**
     * The popup currently shown, or null; each showPopup call replaces it.
     */
    private PopupWindow popupWindow;
    private ImageView icon;
    private TextView version;
    private ArrowButton privateRuleBtn;
    private ArrowButton usageRuleBtn;
    private ArrowButton openSourceLicenseBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tya_info);
        settingToolBar();
        bindUIComponents();
        layoutInit();
        bindListeners();
        setTermText();
    }

    private void settingToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.program_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        icon = findViewById(R.id.icon);
        version = findViewById(R.id.version);
        privateRuleBtn = findViewById(R.id.privateRuleBtn);
        usageRuleBtn = findViewById(R.id.usageRuleBtn);
        openSourceLicenseBtn = findViewById(R.id.openSourceLicenseBtn);
    }

    private void layoutInit() {
        // The app object fills the icon and version views itself.
        app.setTyaInfo(icon, version);

        privateRuleBtn.setTitle(getString(R.string.personal_info_protect_rule));
        usageRuleBtn.setTitle(getString(R.string.service_usage_rule));
        openSourceLicenseBtn.setTitle(getString(R.string.open_source_license));
    }

    private void bindListeners() {
        // 개인정보 보호 규정 팝업
        privateRuleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String titleText = getString(R.string.personal_info_protect_rule);
                // Taps that come before the background read finishes, or after it failed, are
                // ignored.
                if (privacyTerm != null) showPopup(titleText, privacyTerm);
            }
        });

        // 이용약관 팝업
        usageRuleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String titleText = getString(R.string.service_usage_rule);
                if (serviceTerm != null) showPopup(titleText, serviceTerm);
            }
        });

        // 오픈소스
        openSourceLicenseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readFile returns null when the asset cannot be read, and the popup then shows
                // empty content.
                String content = readFile("open_source_license.txt");
                showPopup("Open Source License", content);
            }
        });
    }

    private void loadTerms(final String mode) {
        // Checked first so that no request and no loading dialog start while offline.
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }
        if (app.metaDataExist()) {
            // Country code of the current configuration, e.g. KR, sent with the request.
            String locale = getResources().getConfiguration().locale.getCountry();

            final String url = BaseApp.getMetaData().getClauseActionUrl();
            Type objType = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // params[1], the value clause, is also passed to the error log below.
            final String[] params = {"mode", "clause", "locale", locale};
            showLoadingDlg();
            (new HttpAsyncTask()).run(url, params, null, -1, objType, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String resultText) {
                    hideLoadingDlg();
                    try {
                        HashMap r = (HashMap) result;
                        // Expects a map whose header is OK and whose content map holds the three
                        // term texts; a missing header or a value of the wrong type throws, lands
                        // in the catch and calls error().
                        if (r.get("header").equals("OK")) {
                            HashMap content = (HashMap) r.get("content");
                            privacyTerm = (String) content.get("personal_info_agree");
                            serviceTerm = (String) content.get("service_agree");
                            paidTerm = (String) content.get("paid_agree");

                            // The texts are stored either way, but a popup opens only for mode
                            // Privacy or Service; any other mode with an OK header falls through
                            // to failed() and logs the response.
                            if (mode.equals("Privacy")) {
                                String titleText = getString(R.string.personal_info_protect_rule);
                                showPopup(titleText, privacyTerm);
                                return;
                            }
                            if (mode.equals("Service")) {
                                String titleText = getString(R.string.service_usage_rule);
                                showPopup(titleText, serviceTerm);
                                return;
                            }
                        }
                        failed();
                        errorLog(String.valueOf(r), resultText);
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        // The log entry carries the exception class, its message and the first
                        // stack frame, e.g. java.lang.NullPointerException:null -> <frame>,
                        // together with the raw response text.
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultText);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    toast(R.string.info_get_failed);
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String err, String rst) {
                    // Passes the raw response, the URL, the mode value clause and the error text
                    // to app.saveErrorLog.
                    app.saveErrorLog(TyaInfoActivity.this, rst, url, params[1], err);
                }
            });
        } else {
            toast(R.string.info_get_failed);
        }
    }

    private void setTermText() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                try {

                    // Language is chosen in order: a saved language preference wins, then
                    // app.getMyLocale(), then the device country. Example: a null preference with
                    // getMyLocale() returning KO gives Korean, while a preference of en gives
                    // English even on a Korean device.
                    String language = app.getInfoFromPrefDB("language");
                    String locale = Locale.getDefault().getCountry().toLowerCase();
                    Boolean isKor = false;

                    // The English resources are the default; the Korean set replaces all three
                    // together, and only when isKor is true.
                    int service = R.raw.service_agree_en;
                    int personal = R.raw.personal_info_agree_en;
                    int paid = R.raw.paid_service_en;

                    if (language != null) {
                        if (language.toLowerCase().equals("kr") || language.toLowerCase().equals("ko")) isKor = true;
                    } else {
                        if (app.getMyLocale() != null && !app.getMyLocale().isEmpty()) {
                            if (app.getMyLocale().toLowerCase().equals("kr") || app.getMyLocale().toLowerCase().equals("ko"))
                                isKor = true;
                        } else if (locale.toLowerCase().equals("kr") || locale.toLowerCase().equals("ko")) {
                            isKor = true;
                        }
                    }
                    if (isKor) {
                        service = R.raw.service_agree_kr;
                        personal = R.raw.personal_info_agree_kr;
                        paid = R.raw.paid_service_kr;
                    }

                    InputStream in_s = getResources().openRawResource(service);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads byte by byte into memory and decodes the whole file as UTF-8 only at
                    // the end, so multi-byte characters are never split.
                    int b = in_s.read();
                    while (b != -1) {
                        baos.write(b);
                        b = in_s.read();
                    }
                    serviceTerm = new String(baos.toByteArray(), "UTF-8");
                    in_s.close();

                    in_s = getResources().openRawResource(personal);
                    // reset() reuses the buffer; without it the previous file's bytes would come
                    // before this one's.
                    baos.reset();
                    b = in_s.read();
                    while (b != -1) {
                        baos.write(b);
                        b = in_s.read();
                    }
                    privacyTerm = new String(baos.toByteArray(), "UTF-8");
                    in_s.close();

                    in_s = getResources().openRawResource(paid);
                    baos.reset();
                    b = in_s.read();
                    while (b != -1) {
                        baos.write(b);
                        b = in_s.read();
                    }
                    paidTerm = new String(baos.toByteArray(), "UTF-8");
                    in_s.close();

                } catch (IOException e) {
                    Debug.err(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                hideLoadingDlg();
                // Runs on the UI thread; all three texts must be present, otherwise a single
                // failure toast is shown.
                if (serviceTerm == null || privacyTerm == null || paidTerm == null)
                    toast(R.string.info_get_failed);
            }
        };
        // The loading dialog is shown before the task starts and hidden in onPostExecute.
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it
        // behind them on the serial executor.
        showLoadingDlg();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showPopup(String title, String text) {
        View popupView = getLayoutInflater().inflate(R.layout.agree_popup, null);
        Button agreeBtn = popupView.findViewById(R.id.agreeBtn);
        // The layout's agree button is hidden because these popups only display text.
        agreeBtn.setVisibility(View.GONE);
        TextView titleText = popupView.findViewById(R.id.titleText);
        titleText.setText(title);
        TextView termText = popupView.findViewById(R.id.contentText);
        termText.setText(text);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A full-screen popup anchored to rootArea, which bindUIComponents must already have
        // bound.
        popupWindow.showAtLocation(rootArea, Gravity.CENTER, 0, 0);

        Button closeBtn = popupView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Clearing the field tells onDestroy that nothing is left to dismiss.
                popupWindow = null;
            }
        });
    }

    private String readFile(String fname) {
        try {
            StringBuffer file = new StringBuffer();
            InputStream is;
            is = getAssets().open(fname);
            // Copies the asset in chunks of up to 65535 bytes, then decodes the whole content as
            // UTF-8 at once.
            byte[] b = new byte[65535];
            int cnt;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((cnt = is.read(b)) != -1) bytes.write(b, 0, cnt);
            file.append(new String(bytes.toByteArray(), "UTF-8"));
            is.close();
            return file.toString();
        } catch (IOException e) {
            Debug.err(e);
        }
        // Null tells the caller that the read failed.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing an open popup before the activity goes away keeps its window from outliving
        // the activity it is attached to.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
    }
}
