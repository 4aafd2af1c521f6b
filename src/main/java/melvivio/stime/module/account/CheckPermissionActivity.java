/*
 * Collects the phone, storage, camera and microphone permissions that sign-up needs, then moves on
 * to BasicAgreeActivity. Four collapsible sections explain the permissions, and the allow button
 * asks for confirmation before calling next(). next() and the check methods form a chain. next()
 * starts at the first permission whose flag is false. A check method either marks an already
 * granted permission and re-enters next(), or asks the system and leaves
 * onRequestPermissionsResult to mark it and start the following check. The sign-up fields from the
 * incoming "message" bundle are forwarded unchanged.
 */
package melvivio.stime.module.account;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;

/**
 * Asks for phone, storage, camera and microphone permissions one at a time, in that order. It
 * moves on to the terms (then phone authentication) only once all four are granted.
 */
public class CheckPermissionActivity extends BaseActivity {

    /**
     * Request codes only tell the four results apart in onRequestPermissionsResult, so their
     * values just need to be distinct.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 51;
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 21;
    private static final int PERMISSIONS_REQUEST_CAMERA = 31;
    private static final int PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO = 41;

    /**
     * Progress of the chain. Each flag becomes true only once its permission is known to be
     * granted and is never reset, so a later next() skips it.
     */
    private Boolean permissionStorage = false;
    private Boolean permissionCamera = false;
    private Boolean permissionMic = false;
    private Boolean permissionPhoneState = false;

    /**
     * Sign-up fields from the incoming bundle, null when none was supplied.
     */
    private String email, userName, userId,  joinType;

    private View phoneStateExplainOpen, storageExplainOpen, cameraExplainOpen, micExplainOpen;
    private ImageView phoneStateDownArrow, storageDownArrow, cameraDownArrow, micDownArrow;
    private TextView phoneStateExplainText, storageExplainText, cameraExplainText, micExplainText;
    private Button permissionAllowBtn;

    /****************** 화면 설정 *****************/
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_permission);

        Bundle bundle = getIntent().getBundleExtra("message");
        if (bundle != null) {
            email = bundle.getString("email");
            userName = bundle.getString("userName");
            userId = bundle.getString("userId");
            joinType = bundle.getString("joinType");
        }

        settingToolBar();
        bindUIComponents();
        bindListeners();
    }

    /**
     * 상단바 설정
     */
    private void settingToolBar() {
        toolbar  = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.access_permission));
    }

    /**
     * UI 설정
     */
    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        phoneStateExplainOpen = findViewById(R.id.phoneStateExplainOpen);
        phoneStateDownArrow = (ImageView) findViewById(R.id.phoneStateDownArrow);
        phoneStateExplainText = (TextView) findViewById(R.id.phoneStateExplainText);

        storageExplainOpen = findViewById(R.id.storageExplainOpen);
        storageDownArrow = (ImageView) findViewById(R.id.storageDownArrow);
        storageExplainText = (TextView) findViewById(R.id.storageExplainText);

        cameraExplainOpen = findViewById(R.id.cameraExplainOpen);
        cameraDownArrow = (ImageView) findViewById(R.id.cameraDownArrow);
        cameraExplainText = (TextView) findViewById(R.id.cameraExplainText);

        micExplainOpen = findViewById(R.id.micExplainOpen);
        micDownArrow = (ImageView) findViewById(R.id.micDownArrow);
        micExplainText = (TextView) findViewById(R.id.micExplainText);

        permissionAllowBtn = (Button) findViewById(R.id.permissionAllowBtn);
    }

    /**
     * 이벤트 리스너 등록
     */
    private void bindListeners() {
        phoneStateExplainOpen.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each section toggles between VISIBLE and GONE and swaps the arrow icon to match.
                // Any state other than VISIBLE counts as closed, so a click opens it.
                if (phoneStateExplainText.getVisibility() == View.VISIBLE) {
                    phoneStateDownArrow.setImageResource(R.drawable.push_menu_down_arrow);
                    phoneStateExplainText.setVisibility(View.GONE);
                } else {
                    phoneStateDownArrow.setImageResource(R.drawable.push_menu_up_arrow);
                    phoneStateExplainText.setVisibility(View.VISIBLE);
                }
            }
        });
        storageExplainOpen.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (storageExplainText.getVisibility() == View.VISIBLE) {
                    storageDownArrow.setImageResource(R.drawable.push_menu_down_arrow);
                    storageExplainText.setVisibility(View.GONE);
                } else {
                    storageDownArrow.setImageResource(R.drawable.push_menu_up_arrow);
                    storageExplainText.setVisibility(View.VISIBLE);
                }
            }
        });
        cameraExplainOpen.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (cameraExplainText.getVisibility() == View.VISIBLE) {
                    cameraDownArrow.setImageResource(R.drawable.push_menu_down_arrow);
                    cameraExplainText.setVisibility(View.GONE);
                } else {
                    cameraDownArrow.setImageResource(R.drawable.push_menu_up_arrow);
                    cameraExplainText.setVisibility(View.VISIBLE);
                }
            }
        });
        micExplainOpen.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (micExplainText.getVisibility() == View.VISIBLE) {
                    micDownArrow.setImageResource(R.drawable.push_menu_down_arrow);
                    micExplainText.setVisibility(View.GONE);
                } else {
                    micDownArrow.setImageResource(R.drawable.push_menu_up_arrow);
                    micExplainText.setVisibility(View.VISIBLE);
                }
            }
        });
        // System prompts start only after the user accepts this explanatory dialog; cancelling
        // just dismisses it and requests nothing.
        permissionAllowBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                /*********************************BUILDER***************************************/
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckPermissionActivity.this);
                builder.setTitle(getString(R.string.alert));
                builder.setMessage(getString(R.string.permission_msg));
                builder.setPositiveButton(getString(R.string.agreement),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                next();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * 권한을 차례로 확인한 뒤 약관 동의 화면으로 넘어가기
     */
    public void next() {
        // With all four flags true it moves on; otherwise it starts at the first missing
        // permission, in phone, storage, camera, microphone order. Example: phone and storage are
        // already granted, camera is not. checkPermissionPhoneState and checkPermissionStorage
        // each set their flag and re-enter here, and then checkPermissionCamera shows the system
        // prompt.
        if (permissionPhoneState && permissionStorage && permissionCamera && permissionMic) {
            // The account fields are forwarded only when email and userName are both present;
            // newRegist is set either way.
            if(email != null && userName != null) {
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("userName", userName);
                bundle.putString("userId", userId);
                bundle.putString("joinType", joinType);
                bundle.putBoolean("newRegist", true);

                push(BasicAgreeActivity.class, bundle, "message");
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("newRegist", true);
                Debug.log("newRegist");

                push(BasicAgreeActivity.class, bundle, "message");
            }
        }
        else if (!permissionPhoneState) checkPermissionPhoneState();
        else if (!permissionStorage) checkPermissionStorage();
        else if (!permissionCamera) checkPermissionCamera();
        else if (!permissionMic) checkPermissionMic();
    }

    /**
     * 버튼 클릭 이벤트
     * @param item			버튼
     * @return				 정상상태
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Home finishes the screen; every item, handled or not, is reported as consumed.
        if (itemId == android.R.id.home) {
            finish();
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////
    // Android 권한 API
    //////////////////////////////////////////////////////////////////////
    /**
     * 핸드폰 상태 정보 권한 설정 함수
     */
    public void checkPermissionPhoneState() {
        // Above Android 10 (Q, API level 29), the phone number permission is requested instead of
        // phone state. Both use the same request code and flag.
        String value = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
        // An already granted permission raises no prompt: the flag is set and next() continues
        // with the following permission.
        if (ContextCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ value }, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            permissionPhoneState = true;
            next();
        }
    }

    /**
     * 파일 읽기권한 설정 함수
     */
    public void checkPermissionStorage() {
        // Only READ_EXTERNAL_STORAGE is checked, on every API level.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
        } else {
            permissionStorage = true;
            next();
        }
    }

    /**
     * 카메라 촬영권한 설정 함수
     */
    public void checkPermissionCamera() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            permissionCamera = true;
            next();
        }
    }

    /**
     * 녹음권한 설정 함수
     */
    public void checkPermissionMic() {
        // The microphone is last in the chain. When it is already granted, next() finds all four
        // flags set and opens the terms screen.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO);
        } else {
            permissionMic = true;
            next();
        }
    }

    /**
     * 권한설정 요청 피드백
     * @param requestCode		요청코드
     * @param permissions		요청권한
     * @param grantResults		요청결과
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so only the first result is read. A denial,
        // or an empty result from a cancelled request, changes no flag and stops the chain.
        // Pressing the allow button again resumes it at the denied permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant marks its flag and starts the next check directly. The microphone, which
            // comes last, returns to next(); by then every earlier flag has been set, so next()
            // opens the terms screen.
            switch(requestCode) {
                case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                    permissionPhoneState = true;
                    checkPermissionStorage();
                    break;
                case PERMISSIONS_REQUEST_READ_STORAGE:
                    permissionStorage = true;
                    checkPermissionCamera();
                    break;
                case PERMISSIONS_REQUEST_CAMERA:
                    permissionCamera = true;
                    checkPermissionMic();
                    break;
                case PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO:
                    permissionMic = true;
                    next();
                    break;
            }
        }
    }
}
