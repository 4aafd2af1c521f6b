/*
 * Turns the current account into a full membership with a new email and password. memberJoin
 * validates the input, and requestMemberJoin authenticates the existing account with its id and
 * stored password, then sends the new credentials. An OK reply triggers app.memberLogin, whose
 * completion arrives in loginCompleted. That callback resets the activity stack and opens the
 * front page.
 */
package melvivio.stime.module.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

public class AccountRegistActivity extends BaseActivity {
    private EditText pwField;
    private EditText pwConfirmField;
    private EditText emailField;
    private Button joinBtn;

    /**
     * Kept as fields so the async success callback can log in with exactly the values that were
     * submitted.
     */
    private String email;
    private String pw;
    private String repw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_regist);

        settingToolBar();
        bindUIComponents();
        bindListeners();
    }

    private void settingToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.register_account));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        emailField = findViewById(R.id.emailEditText);
        pwField = findViewById(R.id.passwordEditText);
        pwConfirmField = findViewById(R.id.passwordConfirmEditText);
        joinBtn = findViewById(R.id.joinBtn);
    }

    private void bindListeners() {
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberJoin();
            }
        });
    }

    /**
     * Checks run in this order, and only the first failure is shown: all fields filled, email
     * valid, password length 4 to 20 inclusive, confirmation equal. For example, "abc" (3) is
     * rejected, while a 20-character password passes. The email is lowercased before any check.
     */
    private void memberJoin() {
        email = emailField.getText().toString().trim().toLowerCase();
        pw = pwField.getText().toString().trim();
        repw = pwConfirmField.getText().toString().trim();

        if (!email.isEmpty() && !pw.isEmpty() && !repw.isEmpty()) {
            if (!Util.isValidEmail(email)) {
                toast(R.string.register_invalid_email_err);
                return;
            }

            if (pw.length() < 4 || pw.length() > 20) {
                toast(R.string.register_password_length_err);
                return;
            }

            if (!pw.equals(repw)) {
                toast(R.string.register_password_notmatch_err);
                return;
            }

            requestMemberJoin();
        } else {
            toast(R.string.some_info_missing);
        }
    }

    /**
     * The existing account is authenticated with the password stored in PrefDB, not with anything
     * typed on this screen.
     */
    private void requestMemberJoin() {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            PrefDB prefDB = new PrefDB(this, "member");

            prefDB.getReadableDatabase();
            String savedPw = prefDB.get("password");
            prefDB.close();

            final String url = BaseApp.getMetaData().getMemberManagementUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("mode", "changeToMembership"));
            // Current credentials go under email and pw; the requested ones go under newEmail,
            // newPw and newRepw.
            params.add(new BasicNameValuePair("email", app.getMyID()));
            params.add(new BasicNameValuePair("pw", savedPw));
            params.add(new BasicNameValuePair("gsession", app.getGSession()));  // 현재 유저의 유니크한 세션
            params.add(new BasicNameValuePair("newEmail", email));
            params.add(new BasicNameValuePair("newPw", pw));
            params.add(new BasicNameValuePair("newRepw", repw));

            // Each failure path hides this dialog. The OK path leaves it showing until
            // loginCompleted hides it.
            showLoadingDlg();

            new HttpAsyncTask().run(url, params, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseString) {
                    try {
                        HashMap<String, Object> responseHashMap = (HashMap<String, Object>) result;

                        // A missing header or content throws and is caught, and the catch reports
                        // it through error().
                        if (responseHashMap.get("header").equals("OK")) {
                            app.memberLogin(email, pw);
                        } else {
                            hideLoadingDlg();

                            // Only the EMAIL_EXIST content gets a specific message; any other
                            // refusal shows the generic registration failure.
                            if (responseHashMap.get("content").equals("EMAIL_EXIST"))
                                toast(R.string.register_already_email_exists_err);
                            else
                                toast(R.string.cannot_register_account);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), responseString);
                    }
                }

                @Override
                public void errorLog(String stackTraceMsg, String responseString) {
                    // params.get(0) is the mode pair, so the logged label is "changeToMembership".
                    app.saveErrorLog(AccountRegistActivity.this, responseString, url,
                            params.get(0).getValue(), stackTraceMsg);
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    toast(R.string.cannot_register_account);
                }
            });
        } else {
            toast(R.string.cannot_register_account);
        }
    }

    /**
     * Runs after memberLogin succeeds. Activities are cleared before moving to the front page so
     * Back cannot return to screens from the old account. Background checks and the connection are
     * started last.
     */
    @Override
    public void loginCompleted() {
        hideLoadingDlg();

        app.clearActivityPool();

        app.defaultInfoInit();

        move(app.getFrontPageClass());

        app.startUcheck();
        app.requestGtimeConnect();
    }

    /**
     * The save item in this menu runs the same validation and request as the join button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.only_save, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            memberJoin();
        } else {
            // Respond to the action bar's Up/Home button
            if (id == android.R.id.home)
                finish();
        }

        return true;
    }
}
