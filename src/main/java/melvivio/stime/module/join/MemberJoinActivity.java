/*
 * Collects a nickname, email, password and birthday, checks them on the device, then asks the
 * member-management URL from the app metadata to create the account. onCreate reads the values
 * passed in the "message" bundle, builds the form and asks for the phone permission; once it is
 * granted, initValues settles country and countryCode. The join button runs memberJoin, which
 * calls checkEmailAdd to ask the server whether the email is taken. Users aged 14 or over go
 * straight to requestMemberJoin, while younger users go through GuardianAgreeActivity, whose
 * RESULT_OK sets guardian_agree to 1 before the same request. A successful reply goes to
 * app.memberLogin, and the loginCompleted callback then picks the first screen from the metadata.
 */
package melvivio.stime.module.join;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.account.CountryCodeHeadNumber;
import melvivio.stime.module.account.PhoneAuthStep1Activity;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the MetaListener for metadata and login events, so metaDataArrived retries the join
 * request and loginCompleted performs the post-join navigation.
 */
public class MemberJoinActivity extends BaseActivity implements MetaListener {
    /**
     * Request codes for onActivityResult and onRequestPermissionsResult; GUARDIAN_AGREE is the
     * code GuardianAgreeActivity reports back under.
     */
    final private static int SELECT_LOCALE = 1;
    final private static int PERMISSIONS_REQUEST_PHONE_STATE = 3;
    final private static int GUARDIAN_AGREE = 14;

    /**
     * Sent as the guardian_agree request parameter: 0 when checkEmailAdd finds the user is 14 or
     * older, 1 after GuardianAgreeActivity returns RESULT_OK.
     */
    private int guardian_agree; // 보호자 동의
    private TextView titleText;
    private EditText nicknameField, emailField, pwField, pwConfirmField;
    private View memberRegistArea;
    private TextView nicknameNumberOfLetters, joinEmailCheckText;
    private Button joinBirthdayBtn, joinBtn;
    /**
     * birthday holds the picker text with slashes removed (yyyyMMdd), and memberJoin requires
     * exactly that form; userId and joinType start as "" but become null when the bundle lacks
     * those keys.
     */
    private String nickname, phone, email, pw, userId = "", joinType = "", birthday, authCode;
    /**
     * The last date chosen in the picker, with a zero-based month as DatePicker reports it, so
     * reopening the picker shows the earlier choice.
     */
    private int pickYear, pickMonth, pickDay;
    private PopupWindow popupWindow;

    private View joinPhoneGuideArea;
    private TextView joinPhoneGuideText;
    private ImageView joinPhonePoint;
    /**
     * country is a two-letter region code compared case-insensitively with KOREA; countryCode is
     * the dialing prefix without "+", used to rewrite the phone number.
     */
    private String country, countryCode;
    final private String KOREA = "KR";

    private View titleArea, membershipArea;
    /**
     * True for joinType values starting with "fb" or "ka"; such users get no email or password
     * fields and a password derived from userId.
     */
    private boolean isSocialLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join);

        // 이전화면에서 보낸 회원가입 Data
        Bundle bundle = this.getIntent().getBundleExtra("message");
        // Without a bundle every join field keeps its default, and country and countryCode can
        // only come from initValues.
        if (bundle != null) {
            email = bundle.getString("email");
            nickname = bundle.getString("userName");
            userId = bundle.getString("userId");
            phone = bundle.getString("phone");
            country = bundle.getString("country");
            countryCode = bundle.getString("countryCode");
            joinType = bundle.getString("joinType");
            authCode = bundle.getString("authCode");
            isSocialLogin = joinType != null && (joinType.startsWith("fb") || joinType.startsWith("ka"));
            Debug.log("Country: " + countryCode);
        }

        // bindUIComponents must run before layoutSetting and bindListeners, because both use the
        // view fields it assigns.
        settingToolBar();
        bindUIComponents();
        layoutSetting();
        bindListeners();

        String permission;
        // Above API level Q the phone number needs READ_PHONE_NUMBERS; older levels cover it with
        // READ_PHONE_STATE, which is what getLine1Number in initValues relies on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permission = Manifest.permission.READ_PHONE_NUMBERS;
        } else {
            permission = Manifest.permission.READ_PHONE_STATE;
        }

        /** initial values */
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Both branches show the same explanation dialog before the system prompt. Cancel only
            // dismisses it, so initValues never runs and country and countryCode keep their bundle
            // values, which requestMemberJoin refuses if either is null.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.alert));
                builder.setMessage(getString(R.string.phone_state_permission_msg));
                builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MemberJoinActivity.this, new String[]{permission},
                                PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.alert));
                builder.setMessage(getString(R.string.phone_state_permission_msg));
                builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MemberJoinActivity.this, new String[]{permission},
                                PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else {
            // Permission already held, so the country values can be read straight away.
            initValues();
        }
    }

    /**
     * toolbar and toolbarTitle are inherited fields; the back arrow set here is handled as
     * android.R.id.home in onOptionsItemSelected.
     */
    private void settingToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.member_join));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        // rootArea is the anchor the birthday popup is shown on, so it must be bound before
        // showDateDialog can run.
        rootArea = findViewById(R.id.rootArea);

        titleText = findViewById(R.id.title);
        nicknameField = findViewById(R.id.nicknameField);
        nicknameNumberOfLetters = findViewById(R.id.nicknameNumberOfLetters);
        emailField = findViewById(R.id.emailField);
        joinEmailCheckText = findViewById(R.id.joinEmailCheckText);
        pwField = findViewById(R.id.pwField);
        pwConfirmField = findViewById(R.id.pwConfirmField);
        joinBirthdayBtn = findViewById(R.id.joinBirthdayBtn);
        joinBtn = findViewById(R.id.joinBtn);
    }

    private void bindListeners() {
        nicknameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String s = nicknameField.getText().toString();
                // Only updates the counter, for example "abc" shows "3/10"; memberJoin itself does
                // not check nickname length.
                nicknameNumberOfLetters.setText(s.length() + "/10");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        /** birthDay */
        joinBirthdayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memberJoin();
            }
        });
    }

    /**
     * Shows a full-screen PopupWindow holding a DatePicker, and turns the chosen date into both
     * the button label and the stored birthday.
     */
    private void showDateDialog() {
        View rootView = getLayoutInflater().inflate(R.layout.join_date_picker, null);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(rootArea, Gravity.CENTER, 0, 0);

        final DatePicker datePicker = rootView.findViewById(R.id.joinDatePicker);
        // Caps the picker at the current time so a future date cannot be chosen here, though
        // memberJoin still checks the date again.
        datePicker.setMaxDate(System.currentTimeMillis());
        // The first time the picker opens it starts at January 1 of 2000, month index 0; later it
        // shows the earlier choice.
        if (birthday != null) {
            datePicker.updateDate(pickYear, pickMonth, pickDay);
        } else {
            datePicker.updateDate(2000, 0, 1);
        }

        Button okBtn = rootView.findViewById(R.id.joinDateOkBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickYear = datePicker.getYear();
                pickMonth = datePicker.getMonth();
                pickDay = datePicker.getDayOfMonth();

                // Adds 1 to the zero-based month: year Y, month index 2 and day 7 show as
                // "Y/03/07" on the button and are stored as "Y0307" by the next step.
                birthday = String.format(Locale.getDefault(), "%d/%02d/%02d", pickYear, pickMonth + 1, pickDay);
                joinBirthdayBtn.setText(birthday);

                birthday = birthday.replaceAll("/", "");
                // Dropping the reference means each click builds a fresh popup instead of reusing
                // a dismissed one.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    /**
     * For social joins the email is still written into the hidden field because memberJoin reads
     * it from there; the password fields are hidden because memberJoin makes the password itself.
     */
    private void layoutSetting() {
        if(isSocialLogin){
            nicknameField.setText(nickname);
            emailField.setVisibility(View.GONE);
            emailField.setText(email);

            pwField.setVisibility(View.GONE);
            pwConfirmField.setVisibility(View.GONE);
        }
    }

    /**
     * Resets country to "KR" and swaps in the SIM country only when the device has telephony and
     * reports a non-empty line number; a countryCode from the bundle wins over the one derived
     * from the SIM, and "82" is the last fallback.
     */
    private void initValues() {
        country = KOREA;
        PackageManager packageManager = getPackageManager();
        TelephonyManager telephonyManager = null;
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String phoneNumberDevice = telephonyManager.getLine1Number();
            if (phoneNumberDevice != null && !phoneNumberDevice.isEmpty()) {
                // getSimCountryIso returns a lowercase code, which is why later comparisons with
                // KOREA ignore case.
                country = telephonyManager.getSimCountryIso();
                if(countryCode == null) {
                    countryCode = CountryCodeHeadNumber.getCountryCode(country);
                }
            }
        }
        if (countryCode == null) countryCode = "82";
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast; only when all pass
     * does it go on to the birthday checks and then to checkEmailAdd.
     */
    private void memberJoin() {
        Util.hideKeyboard(nicknameField);
        nickname = nicknameField.getText().toString().trim();
        // The email is lowercased so the duplicate check and the join request both see one form of
        // the address.
        email = emailField.getText().toString().trim().toLowerCase();
        pw = pwField.getText().toString().trim();
        String pwConfirm = pwConfirmField.getText().toString().trim();
        /** 패스워드 자동생성 */
        if(isSocialLogin) {
            if (joinType != null && (joinType.startsWith("fb") || joinType.startsWith("ka"))) {
                try {
                    pw = Util.encrypt(userId + "kseektqage").substring(0, 10);
                    pwConfirm = pw;
                } catch (Exception e) {
                    Debug.err(e);
                }
            }
        }

        if (nickname.isEmpty() || phone.isEmpty()) {
            toast(R.string.some_info_missing);
        } else if (Util.hasNickSpecialCharacter(nickname)) {
            toast(R.string.register_nickname_invaild_char_err);
        } else if(SlangUtil.checkSlangTxt(nickname)){
            alert(getString(R.string.alert_word_filter));
        } else if (email.isEmpty() || pw.isEmpty() || pwConfirm.isEmpty()) {
            toast(R.string.some_info_missing);
        } else if (!Util.isValidEmail(email)) {
            toast(R.string.register_invalid_email_err);
        } else if (pw.length() < 4 || pw.length() > 20) {
            toast(R.string.register_password_length_err);
        } else if (!pw.equals(pwConfirm)) {
            toast(R.string.register_password_notmatch_err);
        } else if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
        } else {
            // A local copy is checked, and the field is only reassigned once the date passes every
            // rule below.
            String birthday = this.birthday;
            Calendar nowDate = Calendar.getInstance();
            // A birthday is null until the picker's OK button is pressed; anything shorter than
            // the eight yyyyMMdd digits is rejected before the substring parsing below.
            if (birthday == null || birthday.isEmpty() || birthday.length() < 8) {
                toast(getString(R.string.plz_enter_correct_birth));
            } else if (!Util.isValidBirthday(birthday)) {
                toast(getString(R.string.birth_not_correct));
            } else {
                int tempYear = Integer.parseInt(birthday.substring(0, 4));
                int tempMonth = Integer.parseInt(birthday.substring(4, 6));
                int tempDay = Integer.parseInt(birthday.substring(6, 8));

                int nYear = nowDate.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so the future-date check compares the stored month
                // with nMonth + 1.
                int nMonth = nowDate.get(Calendar.MONTH);
                int nDay = nowDate.get(Calendar.DAY_OF_MONTH);

                //현재날짜 이전날짜만 선택할 수 있게 하기
                if(tempYear > nYear || (tempYear == nYear && tempMonth > nMonth + 1) || (tempYear==nYear && tempMonth==nMonth+1 && tempDay > nDay)){
                    toast(getString(R.string.plz_enter_less_than_current_date));
                }
                else if((tempMonth == 4 || tempMonth == 6 || tempMonth == 9 || tempMonth == 11)&& tempDay==31){ //4,6,9,11월은 30일까지 있고
                    toast(getString(R.string.birth_not_correct));
                }
                else if(tempMonth == 2){ //2월 29일은 윤년에만 존재
                    // Gregorian leap-year rule: 1900 is not a leap year (divisible by 100 but not
                    // 400), 2000 is, so a 29 February birthday passes only in years like 2000.
                    boolean leap = (tempYear %4 == 0 && ( tempYear %100 != 0 || tempYear % 400 == 0)) ? true : false; // 윤년계산
                    if(tempDay > 29 || (tempDay == 29 && leap == false)){
                        toast(getString(R.string.birth_not_correct));
                    } else {
                        // Only a fully valid date reaches the field, because requestMemberJoin and
                        // the saved preferences read this.birthday.
                        this.birthday = birthday;
                        checkEmailAdd(birthday, nowDate);
                    }
                }
                else {
                    this.birthday = birthday;
                    checkEmailAdd(birthday, nowDate);
                }
            }
        }
    }

    /**
     * Returns true once the 14th birthday has been reached, despite the method name; callers treat
     * true as old enough to join without a guardian. For a birthday in month 6 on day 15, the date
     * in year +14, month 6, day 15 gives true, day 14 gives false, and any date in year +15 gives
     * true.
     */
    private boolean isChild(String birthday, Calendar nowDate) {
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));

        int nYear = nowDate.get(Calendar.YEAR);
        // The month is shifted to one-based here so it matches the month parsed from yyyyMMdd.
        int nMonth = nowDate.get(Calendar.MONTH) + 1;
        int nDay = nowDate.get(Calendar.DAY_OF_MONTH);

        if (nYear - year > 14) {
            return true;
        } else if (nYear - year == 14) {
            if (nMonth - month > 0) {
                return true;
            } else if (nMonth - month == 0) {
                if (nDay - day >= 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Does nothing when app metadata is missing. Otherwise it sends a chk_duplicate query for the
     * email, then branches on age to either join directly or go through guardian consent.
     */
    private void checkEmailAdd(final String birthday, final Calendar nowDate) {
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getMemberManagementUrl();
            // Alternating key and value entries: mode=chk_duplicate and uid=email.
            final String[] httpParams = new String[]{
                    "mode", "chk_duplicate",
                    "uid", email
            };
            new HttpAsyncTask().run(url, httpParams,
                    Util.getAuthCookie(app.getGSession()),
                    -1, null, new WebActionCallerInterface() {
                        @Override
                        public void completed(Object retValue, String rawString) {
                            try {
                                String retString = retValue.toString();
                                // The reply "FINDOK" means the email is already registered, so the
                                // form stays open with a message; any other reply continues to the
                                // join.
                                if (retString != null
                                        && retString.equals("FINDOK")) {
                                    joinEmailCheckText.setText(R.string.register_already_email_join_err);
                                    emailField.requestFocus();
                                } else {
                                    // 14세 이상이면 바로 회원가입
                                    if (isChild(birthday, nowDate)) {
                                        // Saves the region and the birthday in the "member" PrefDB
                                        // before joining, the same step the GUARDIAN_AGREE result
                                        // performs.
                                        PrefDB pref = new PrefDB(MemberJoinActivity.this, "member");
                                        pref.getWritableDatabase();
                                        // 지역코드 저장
                                        pref.put("ziplocale", country);
                                        pref.put("birthday", MemberJoinActivity.this.birthday);
                                        pref.close();
                                        /** 14세 이상 회원*/
                                        guardian_agree = 0;
                                        requestMemberJoin();
                                    } else {
                                        // 법적대리인 동의화면
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MemberJoinActivity.this);
                                        builder.setTitle(getString(R.string.alert));
                                        builder.setMessage(getString(R.string.guardian_agree_notice));
                                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("email", email);
                                                push(GuardianAgreeActivity.class, bundle, "message", GUARDIAN_AGREE);
                                            }
                                        });
                                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                            } catch (Exception e) {
                                Debug.err(e);
                                error();
                                errorLog(e.getClass().getName() + ":" + e.getMessage()
                                        + " -> " + e.getStackTrace()[0].toString(), rawString);
                            }
                        }

                        // A failed duplicate check shows no message, so the form simply stays as
                        // it was.
                        @Override
                        public void failed() {
                        }

                        @Override
                        public void error() {
                            toast(R.string.temporary_cannot_connect);
                        }

                        @Override
                        public void errorLog(String detailMsg, String rawMsg) {
                            // httpParams[1] is the mode value "chk_duplicate", which labels the
                            // log entry.
                            app.saveErrorLog(MemberJoinActivity.this, rawMsg,
                                    url, httpParams[1], detailMsg);
                        }
                    });
        }
    }

    /**
     * Reached from checkEmailAdd, from the GUARDIAN_AGREE result and from metaDataArrived, so
     * every field it sends must already be set by memberJoin.
     */
    private void requestMemberJoin() {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        // Both values come from the bundle or initValues; they stay null if the phone permission
        // was refused before initValues ran and the bundle had none.
        if (country == null || countryCode == null) {
            toast(R.string.temporary_cannot_connect);
            return;
        }

        /** Prefix the phone number with the country code */
        if (app.metaDataExist()) {
            // Strips "+countryCode" and adds "countryCode-" in front. With code "82", "+82"
            // followed by digits N becomes "0N" and then "82-0N" (Korean domestic form); with code
            // "1", "+1N" becomes "1-N". A null phone is sent as null.
            String phoneWithCode = phone;
            if (phone != null) {
                if (country.equalsIgnoreCase(KOREA)) {
                    phoneWithCode = phone.replace("+" + countryCode, "0");
                } else {
                    phoneWithCode = phone.replace("+" + countryCode, "");
                }
                phoneWithCode = String.format("%s-%s", countryCode, phoneWithCode);
            }

            final String url = BaseApp.getMetaData().getMemberManagementUrl();
            // The TypeToken tells HttpAsyncTask what to parse the reply into, which is why
            // retValue can be cast to a HashMap below.
            java.lang.reflect.Type t = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mode", "newAssociateMember"));
            params.add(new BasicNameValuePair("locale", country));
            params.add(new BasicNameValuePair("phone", phoneWithCode));
            params.add(new BasicNameValuePair("uname", nickname));
            params.add(new BasicNameValuePair("authCode", authCode));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("pw", pw));
            params.add(new BasicNameValuePair("target_app", "ebsebsapp"));
            params.add(new BasicNameValuePair("join_type", joinType));
            params.add(new BasicNameValuePair("birthday", birthday));
            // 0 or 1 depending on which path reached this request.
            params.add(new BasicNameValuePair("guardian_agree", String.valueOf(guardian_agree)));

            // Every non-OK path hides the loading dialog itself; on the OK path it stays up until
            // loginCompleted hides it.
            showLoadingDlg();
            new HttpAsyncTask().run(url, params, null, -1, t,
                    new WebActionCallerInterface() {
                        @Override
                        public void completed(Object retValue, String retString) {
                            try {
                                HashMap<String, Object> map = (HashMap<String, Object>) retValue;
                                String content = (String) map.get("content");
                                Object header = map.get("header");
                                // On "OK" the content is split at ":" into the two arguments for
                                // app.memberLogin, so "x:y" gives memberLogin("x", "y"). A content
                                // without ":" or a missing header throws and ends in the catch
                                // below.
                                if (header.equals("OK")) {
                                    app.memberLogin(content.split(":")[0],
                                            content.split(":")[1]);
                                } else {
                                    hideLoadingDlg();
                                    switch (content) {
                                        case "EMAIL_EXIST":
                                            joinEmailCheckText.setText(R.string.register_already_email_exists_err);
                                            emailField.requestFocus();
                                            break;
                                        // An existing phone number in KR leads to the phone
                                        // re-authentication screen; other regions just get a
                                        // message.
                                        case "PHONE_EXIST":
                                            // 번호인증 유도
                                            if (country.equalsIgnoreCase(KOREA)) {
                                                askPhoneAuth();
                                            } else {
                                                toast(R.string.register_already_phone_exists_err);
                                            }
                                            break;
                                        // Unknown content values count as a failure and are logged
                                        // with the whole reply map.
                                        default:
                                            failed();
                                            errorLog(String.valueOf(map), retString);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                Debug.err(e);
                                error();
                                errorLog(e.getClass().getName() + ":" + e.getMessage()
                                        + " -> " + e.getStackTrace()[0].toString(), retString);
                            }
                        }

                        @Override
                        public void failed() {
                            hideLoadingDlg();
                            toast(R.string.temporary_cannot_connect);
                        }

                        @Override
                        public void error() {
                            hideLoadingDlg();
                            toast(R.string.temporary_cannot_connect);
                        }

                        @Override
                        public void errorLog(String detailMsg, String rawMsg) {
                            // params.get(0) is the mode pair, so entries are labelled
                            // "newAssociateMember".
                            app.saveErrorLog(MemberJoinActivity.this, rawMsg,
                                    url, params.get(0).getValue(), detailMsg);
                        }
                    });
        } else {
            toast(R.string.temporary_cannot_connect);
        }
    }

    /**
     * After the user confirms, opens PhoneAuthStep1Activity with reAuth set and the whole form, so
     * the join can continue from there. A phone with "-" keeps only the part after the first dash,
     * for example "82-0N" becomes "0N", and the phone field is overwritten with that.
     */
    private void askPhoneAuth() {
        Util.confirm(this, R.string.phone_auth_for_join,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("reAuth", true);
                        bundle.putString("locale", country);
                        bundle.putString("nickname", nickname);
                        if (phone.contains("-")) {
                            phone = phone.split("-")[1];
                        }
                        bundle.putString("birthday", birthday);
                        bundle.putString("phone", phone);
                        bundle.putString("email", email);
                        bundle.putString("pw", pw);
                        bundle.putString("joinType", joinType);
                        bundle.putString("guardian_agree", String.valueOf(guardian_agree));
                        Debug.log("Member: " + phone);
                        dialog.dismiss();
                        push(PhoneAuthStep1Activity.class, bundle, "message");
                    }
                }, null, null);
    }

    /**
     * The save menu item submits the form like the join button, and home closes the screen; every
     * item reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            memberJoin();
        } else if(id == android.R.id.home){
            finish();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_PHONE_STATE) {
            // An empty result array, as when the request is cancelled, counts as a denial, which
            // shows a toast and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initValues();
            }else{
                toast(R.string.plz_accept_permission);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_LOCALE:
                if (resultCode == RESULT_OK) {
                    // The returned array holds the region code at index 0 and the dialing code at
                    // index 1.
                    String[] news = data.getStringArrayExtra("country");
                    country = news[0];
                    countryCode = news[1];
                }
                break;
            case GUARDIAN_AGREE:
                // Only RESULT_OK counts as guardian consent; any other result leaves the user on
                // the form with guardian_agree unchanged.
                if (resultCode == RESULT_OK) {
                    PrefDB pref = new PrefDB(this, "member");
                    pref.getWritableDatabase();
                    // 지역코드 저장
                    pref.put("ziplocale", country);
                    pref.put("birthday", birthday);
                    pref.close();
                    guardian_agree = 1;
                    requestMemberJoin();
                }
                break;
        }
    }

    @Override
    public void metaDataArrived() {
        // Retries the join once metadata becomes available.
        requestMemberJoin();
    }

    @Override
    public void noMetaData() {
        app.askReloadMetaData();
    }

    @Override
    public void loginCompleted() {
        // Clears earlier activities so that back navigation does not return to the sign-up flow.
        hideLoadingDlg();
        app.clearActivityPool();

        /** Check has mainEventPage or eventPages then InitialPage changes differently */
        if (BaseApp.getMetaData().getServerType() != null &&
                BaseApp.getMetaData().getServerType().equals("buzzer")) {
            // Check not mainEventPage but EventPage then execute move
            Bundle bundle = new Bundle();
            bundle.putSerializable("targetCls", EventDetailActivity.class);
            bundle.putSerializable("event", new Event(BaseApp.getMetaData().getEventPage(), null));
            move(MainActivity.class, bundle, "message");

        } else if (!BaseApp.getMetaData().getMainEventNo().isEmpty()) {
            // Check has mainEventPage then execute move
            Bundle bundle = new Bundle();
            bundle.putSerializable("targetCls", EventDetailActivity.class);
            bundle.putSerializable("event", new Event(BaseApp.getMetaData().getMainEventNo(), null));
            move(MainActivity.class, bundle, "message");
        } else {
            // no has mainEventPage then execute move
            move(app.getFrontPageClass());
        }

        /** start u check */
        app.startUcheck();
        app.requestGtimeConnect();
    }
}
