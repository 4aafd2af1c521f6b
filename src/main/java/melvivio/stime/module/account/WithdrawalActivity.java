/*
 * Lets the signed-in member delete their account. onCreate loads joinType from the "member" PrefDB
 * and sets up the toolbar and views. It hides the ID and password fields for guest IDs and for
 * social join types. The withdraw button picks a password (the stored one or the typed one), asks
 * for confirmation, then calls withdraw. withdraw posts to the user-delete URL from the app
 * metadata. On an "RMOK" header it unlinks any social login, wipes the stored member data,
 * preferences and BaseDB, resets app state and opens BasicAgreeActivity. Any other result leads to
 * an alert or toast, and most failures are saved to the error log.
 */
package melvivio.stime.module.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.reflect.TypeToken;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.BaseDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class WithdrawalActivity extends BaseActivity {
    private EditText pwField;
    private Button withdrawBtn;
    private TextView myIDText;
    /**
     * True when the member ID starts with "_". It is set once in onCreate and read again in the
     * click handler.
     */
    private boolean guest = false;
    /**
     * Holds the "joinType" value from PrefDB, in the form "prefix:rest" or a bare prefix. Every
     * use checks it for null first.
     */
    private String joinType = "";
    /**
     * Kept so the HTTP callback can build BaseDB with this activity as its context.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.withdrawal);
        context = this;
        // joinType has to be loaded here, before the visibility checks below and before the
        // withdraw button can be clicked.
        PrefDB db = new PrefDB(getApplicationContext(), "member");
        db.getReadableDatabase();
        joinType = db.get("joinType");
        db.close();

        settingToolBar();
        // Must run before the ID setup below, because myIDText and pwField are only assigned here.
        bindUIComponents();
        bindListeners();

        //기본세팅
        String myID = app.getMyID();
        myIDText.setText(myID);
        // An ID starting with "_" marks a guest, who has no ID to show and no password to type.
        if (myID.startsWith("_")) {
            guest = true;
            myIDText.setVisibility(View.GONE);
            pwField.setVisibility(View.GONE);
        }

        if (joinType != null && !joinType.isEmpty()) {
            // The fields are hidden for a social join type with a non-empty prefix, such as
            // "ka:abc" or a bare "ka". An empty prefix, as in ":abc", leaves them visible.
            if (!joinType.split(":")[0].isEmpty()) {
                myIDText.setVisibility(View.GONE);
                pwField.setVisibility(View.GONE);
            }
        }

	}

    private void settingToolBar() {
        // toolbar and toolbarTitle are not declared in this class, so they are fields inherited
        // from BaseActivity.
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.member_withdraw));
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        myIDText = (TextView)findViewById(R.id.myID);
        pwField = (EditText) findViewById(R.id.pwField);
        Util.showKeyboard(pwField);
        withdrawBtn = (Button)findViewById(R.id.withdrawBtn);
    }

    private void bindListeners() {
        withdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned exactly once in each branch, so it is effectively final and the dialog
                // listener below can capture it.
                String password;
                // For guests and social accounts (the same test that hides the field), the stored
                // password is used and whatever is typed is ignored.
                if (guest || (joinType != null && !joinType.split(":")[0].isEmpty())) {
                    //비회원 또는 소셜계정의 경우는 db에서 조용히 꺼내와서 처리
                    PrefDB db = new PrefDB(WithdrawalActivity.this, "member");
                    db.getReadableDatabase();
                    password = db.get("password");
                    db.close();

                } else {
                    password = pwField.getText().toString().trim();
                }

                // With an empty password, nothing happens: no dialog appears and no message is
                // shown.
                if (!password.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawalActivity.this);
                    builder.setMessage(R.string.member_withdraw_confirm);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The request is sent only on OK. The cancel button just dismisses the
                            // dialog.
                            withdraw(password);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.create();
                    builder.show();
                }


            }
        });
    }



    private void withdraw(final String password) {

        // Returns before any request is built when there is no network, so nothing on the server
        // or on the device is touched.
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }


        // Without metadata there is no delete URL, so the same failure alert is shown as for a
        // rejected request.
        if (app.metaDataExist()) {
            String userDel = BaseApp.getMetaData().getUserDelUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            // A flat key/value list: header "URM", the session, the member ID under "email", and
            // the password under "cpw". params[1] ("URM") is passed to the error log later.
            final String[] params = {"header", "URM", "gsession", app.getGSession(), "email", app.getMyID(), "cpw", password};

            new HttpAsyncTask().run(userDel, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object object, String res_header) {
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) object;
                        String header = (String) map.get("header");
                        // Only the exact header "RMOK" counts as success. Any other header, or
                        // none, falls through to the reason check.
                        if (header != null && header.equals("RMOK")) {
                            //소셜계정 탈퇴처리
                            if (joinType != null && !joinType.isEmpty()) {
                                String type = "";
                                // For example, "ka:123" splits to "ka" and selects the Kakao
                                // branch, and a bare "fb" selects the Facebook branch. A prefix
                                // such as "" or "gg" leaves type empty, so no social step runs.
                                if (joinType.contains(":")) {
                                    String[] spl = joinType.split(":");
                                    if (!spl[0].isEmpty()) {
                                        if (spl[0].equals("ka")) {
                                            type = "ka";
                                        } else if (spl[0].equals("fb")) {
                                            type = "fb";
                                        }
                                    }
                                } else {
                                    if (joinType.equals("ka")) {
                                        type = "ka";
                                    } else if (joinType.equals("fb")) {
                                        type = "fb";
                                    }
                                }

                                if (!type.isEmpty()) {
                                    // The Kakao unlink request is asynchronous and its callbacks
                                    // only log. Local cleanup below goes ahead without waiting for
                                    // the unlink result.
                                    if (type.equals("ka")) {
                                        //카카오계정 탈퇴처리
                                        UserManagement.getInstance()
                                                .requestUnlink(new UnLinkResponseCallback() {
                                                    @Override
                                                    public void onSessionClosed(ErrorResult errorResult) {
                                                        Debug.log("Session Closed");
                                                    }

                                                    @Override
                                                    public void onSuccess(Long result) {
                                                        Debug.log("Unlink Success!");
                                                    }
                                                });
                                    } else if (type.equals("fb")) {
                                        //페이스북계정 탈퇴처리
                                        if (AccessToken.getCurrentAccessToken() != null) {
                                            LoginManager.getInstance().logOut();
                                        }
                                    }
                                }
                            }

                            // Each member key is overwritten with null, including password and
                            // joinType. After this the device no longer treats the account as a
                            // guest or social login.
                            PrefDB db = new PrefDB(WithdrawalActivity.this, "member");
                            db.getWritableDatabase();
                            db.put("email", null);
                            db.put("password", null);
                            db.put("birthday", null);
                            db.put("zipname", null);
                            db.put("zipcode", null);
                            db.put("ziplocale", null);
                            db.put("gender", null);
                            db.put("blood", null);
                            db.put("code", null);
                            db.put("phone", null);
                            db.put("nickname", null);
                            db.put("token", null);
                            db.put("oneday", null);
                            db.put("hideNotice", null);
                            db.put("joinType", null);
                            db.close();

                            // Three preference files are cleared in full, with apply() writing
                            // them in the background.
                            SharedPreferences spref = getSharedPreferences("CAMP_NEW_ALARM", MODE_PRIVATE);
                            SharedPreferences.Editor ed = spref.edit();
                            ed.clear();
                            ed.apply();

                            //음소거 상태
                            SharedPreferences mutePref = getSharedPreferences("MUTE_STATE", MODE_PRIVATE);
                            SharedPreferences.Editor muteEd = mutePref.edit();
                            muteEd.clear();
                            muteEd.apply();

                            //본이한니 상태 유지값 삭제
                            SharedPreferences stateSPref = getSharedPreferences("BONIHANI_STATE", MODE_PRIVATE);
                            SharedPreferences.Editor stateEd = stateSPref.edit();
                            stateEd.clear();
                            stateEd.apply();

                            //db삭제
                            BaseDB baseDB = new BaseDB(context);
                            baseDB.getWritableDatabase();
                            baseDB.allDelete();
                            baseDB.close();

                            // App state, the activity pool and connections are reset before moving
                            // on, so the back stack cannot return to screens of the deleted
                            // account.
                            app.defaultInfoInit();
                            app.clearActivityPool();
                            app.clearConnections();

                            move(BasicAgreeActivity.class);
                        } else {
                            String reason = (String) map.get("reason");
                            // The reason "cafe_owner" gets its own alert and is not written to the
                            // error log. Every other rejection shows the generic failure and logs
                            // the whole response map.
                            if ("cafe_owner".equals(reason)) {
                                alert(getString(R.string.plz_camp_delete_before_withdraw));
                            } else {
                                failed();
                                errorLog(String.valueOf(map), res_header);
                            }
                        }
                    } catch (Exception e) {
                        // Catches problems such as a response that is not a String-keyed map. It
                        // shows the connection toast and logs the exception class, its message and
                        // the top stack frame.
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), res_header);
                    }
                }

                @Override
                public void failed() {
                    alert(getString(R.string.withdraw_failed));
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String e, String res_header) {
                    // Saves the response header, the delete URL, the request header "URM" and the
                    // error text.
                    app.saveErrorLog(WithdrawalActivity.this, res_header, userDel, params[1], e);
                }
            });
        } else {
            alert(getString(R.string.withdraw_failed));
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is acted on, but true is returned for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

}
