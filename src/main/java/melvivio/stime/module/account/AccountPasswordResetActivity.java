/*
 * Lets a member change their password. It reads the member email from the local "member" PrefDB,
 * checks that all three fields are filled, and posts an UPDATE request with the session, current,
 * new and confirmation passwords. On a SETOK reply it writes the new password to PrefDB, returns
 * it to the caller as the "pw" extra with RESULT_OK, and finishes.
 */
package melvivio.stime.module.account;

import android.content.Intent;
import android.os.Bundle;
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

public class AccountPasswordResetActivity extends BaseActivity {
    /**
     * Current, new and confirmation password inputs, read in that order by save.
     */
    private EditText cpwField;
    private EditText npwField;
    private EditText repwField;
    private Button saveBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_reset);

        settingToolBar();
        bindUIComponents();
        bindListeners();
    }

    /**
     * toolbar and toolbarTitle are inherited fields. The toolbar's own title is cleared so only
     * the custom title view shows the label.
     */
    private void settingToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.password_change));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        cpwField = findViewById(R.id.currentPassword);
        npwField = findViewById(R.id.newPassword);
        repwField = findViewById(R.id.newPasswordConfirm);
        saveBtn = findViewById(R.id.save);
    }

    private void bindListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Only emptiness is checked here; trim makes a whitespace-only entry count as empty. New and
     * confirmation values are both sent so the server can compare them.
     */
    private void save() {
        PrefDB prefDB = new PrefDB(this, "member");

        // The database is opened just long enough to read the email, then closed before any
        // network work.
        prefDB.getWritableDatabase();

        String email = prefDB.get("email");

        prefDB.close();

        String cpw = cpwField.getText().toString().trim();

        String pw = npwField.getText().toString().trim();
        String repw = repwField.getText().toString().trim();

        if (!cpw.isEmpty() && !pw.isEmpty() && !repw.isEmpty()) {
            saveToServer(email, cpw, pw, repw);
        } else {
            alert(getString(R.string.plz_enter_password));
        }
    }

    /**
     * 서버로 저장함.
     **/
    private void saveToServer(String email, String cpw, final String pw, String repw) {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        // Without metadata no request is sent and only a save failure toast is shown.
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getMemberManagementUrl();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("header", "UPDATE"));
            params.add(new BasicNameValuePair("gsession", app.getGSession()));  // 현재 유저의 유니크한 세션
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("cpw", cpw));
            params.add(new BasicNameValuePair("pw", pw));
            params.add(new BasicNameValuePair("repw", repw));

            // No cookie is passed here; the session travels as the gsession form field instead.
            new HttpAsyncTask().run(url, params, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseString) {
                    try {
                        HashMap<String, String> responseHashMap = (HashMap<String, String>) result;

                        // The null check lets a reply without a header fall to failed() instead of
                        // throwing.
                        if (responseHashMap.get("header") != null && responseHashMap.get("header").equals("SETOK")) {
                            PrefDB prefDB = new PrefDB(AccountPasswordResetActivity.this, "member");

                            prefDB.getWritableDatabase();

                            // Keeps the stored password current, because AccountRegistActivity
                            // later reads "password" from this same PrefDB to authenticate.
                            prefDB.put("password", pw);

                            prefDB.close();

                            Intent intent = new Intent();
                            intent.putExtra("pw", pw);
                            setResult(RESULT_OK, intent);

                            AccountPasswordResetActivity.this.finish();
                        } else {
                            failed();
                            errorLog(String.valueOf(responseHashMap), responseString);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), responseString);
                    }
                }

                @Override
                public void errorLog(String stackTraceMsg, String responseString) {
                    // params.get(0) is the header pair, so the logged action label is "UPDATE".
                    app.saveErrorLog(AccountPasswordResetActivity.this, responseString, url,
                            params.get(0).getValue(), stackTraceMsg);
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void failed() {
                    toast(R.string.save_failed);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Every item is reported as handled; only Up/Home closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
