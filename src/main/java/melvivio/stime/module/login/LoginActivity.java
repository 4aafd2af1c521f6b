package melvivio.stime.module.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import org.json.JSONObject;

import java.util.Arrays;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.account.CheckPermissionActivity;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Sign-in with an email or phone number and a password, or with Kakao or Facebook; sign-up and
 * the password finder start here. Opened with the "guardian" bundle (guardian_err "1") it signs
 * in again with the stored account, so that the birthday and guardian consent are asked here.
 */
public class LoginActivity extends BaseActivity implements MetaListener {
    private EditText idField, pwField;
    private String id, pw;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        rootArea = findViewById(R.id.rootArea);
        idField = (EditText) findViewById(R.id.idField);
        pwField = (EditText) findViewById(R.id.pwField);

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.joinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                push(CheckPermissionActivity.class);
            }
        });
        findViewById(R.id.pwFindBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.metaDataExist()) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseApp.getMetaData().getPwFinderUrl())));
            }
        });
        findViewById(R.id.kakaoLoginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kakaoLogin();
            }
        });
        findViewById(R.id.facebookLoginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin();
            }
        });

        Bundle guardian = getIntent().getBundleExtra("guardian");
        if (guardian != null && "1".equals(guardian.getString("guardian_err"))) {
            idField.setText(app.getMyID());
            showLoadingDlg();
            app.memberLogin();
        }
    }

    private void login() {
        Util.hideKeyboard(pwField);
        id = idField.getText().toString().trim();
        pw = pwField.getText().toString().trim();

        if (id.isEmpty() || pw.isEmpty()) {
            toast(R.string.some_info_missing);
        } else if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
        } else {
            showLoadingDlg();
            app.memberLogin(id, pw);
        }
    }

    private void kakaoLogin() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                toast(R.string.temporary_cannot_connect);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                toast(R.string.temporary_cannot_connect);
            }

            @Override
            public void onSuccess(final MeV2Response result) {
                if (result.getProfileImagePath() != null) app.putInfoToPrefDB("kakaoProfile", result.getProfileImagePath());
                final String email = result.getKakaoAccount() == null ? null : result.getKakaoAccount().getEmail();
                defaultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        socialLogin("ka", String.valueOf(result.getId()), result.getNickname(), email);
                    }
                });
            }
        });
    }

    private void facebookLogin() {
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object != null) socialLogin("fb", object.optString("id"), object.optString("name"), object.optString("email"));
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() { }

                @Override
                public void onError(FacebookException error) {
                    toast(R.string.temporary_cannot_connect);
                }
            });
        }
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * A social account signs in with its email and the password MemberJoinActivity made for it;
     * an email not yet joined goes to sign-up with the account's data.
     */
    private void socialLogin(final String joinType, final String userId, final String userName, final String email) {
        if (email == null || email.isEmpty() || !app.metaDataExist()) {
            toast(R.string.some_info_missing);
            return;
        }

        final String url = BaseApp.getMetaData().getMemberManagementUrl();
        final String[] httpParams = new String[]{
                "mode", "chk_duplicate",
                "uid", email
        };
        showLoadingDlg();
        new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {
            @Override
            public void completed(Object retValue, String rawString) {
                try {
                    if ("FINDOK".equals(retValue)) {
                        id = email;
                        pw = Util.encrypt(userId + "kseektqage").substring(0, 10);
                        app.memberLogin(id, pw);
                    } else {
                        hideLoadingDlg();
                        Bundle bundle = new Bundle();
                        bundle.putString("email", email);
                        bundle.putString("userName", userName);
                        bundle.putString("userId", userId);
                        bundle.putString("joinType", joinType);
                        push(CheckPermissionActivity.class, bundle, "message");
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }

            @Override
            public void failed() {
                error();
            }

            @Override
            public void error() {
                hideLoadingDlg();
                toast(R.string.temporary_cannot_connect);
            }

            @Override
            public void errorLog(String detailMsg, String rawMsg) {
                app.saveErrorLog(LoginActivity.this, rawMsg, url, httpParams[1], detailMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** A sign-in that waited for the metadata goes on. */
    @Override
    public void metaDataArrived() {
        if (id != null) app.memberLogin(id, pw);
    }

    @Override
    public void noMetaData() {
        hideLoadingDlg();
        app.askReloadMetaData();
    }

    @Override
    public void loginCompleted() {
        hideLoadingDlg();
        app.clearActivityPool();
        app.defaultInfoInit();
        move(app.getFrontPageClass());
        app.startUcheck();
        app.requestGtimeConnect();
    }

    /** The request did not get through: said here, rather than retried with the stored account. */
    @Override
    public void loginFailed() {
        hideLoadingDlg();
        toast(R.string.temporary_cannot_connect);
    }
}
