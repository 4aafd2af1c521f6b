/*
 * Shows and edits the signed-in member's profile: nickname, photo, email, phone, password, gender,
 * birthday, blood type and region. loadUserInfo fills the screen from the local "member" PrefDB
 * table and checks whether the region supports address search. Each edit goes through save, which
 * writes the changed key locally, reads back the full profile and posts it to the
 * member-management URL in saveToServer. Photo changes take a longer path: pick or capture an
 * image, crop it square with CropImage in onActivityResult, then upload the cropped file in
 * uploadProfilePhoto. Region search (findAddress) and the birthday flow depend on state held in
 * fields (zipCode, zipLocale, hasLocalAddress, birthdayStr, guardianAgree) between these
 * asynchronous steps.
 */
package melvivio.stime.module.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.join.GuardianAgreeActivity;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.object.Address;
import melvivio.stime.module.util.ArrowButton;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

/**
 * The toolbar, toolbarTitle, rootArea and app fields used here are not declared in this class, so
 * they come from BaseActivity or its ancestors; push, toast, alert and the loading-dialog helpers
 * are called the same way.
 */
public class AccountSettingActivity extends BaseActivity {

    private View nickArea, emailArea, memberCodeArea;
    private ImageView profilePhoto;
    private TextView nickText, emailText, memberCodeText;
    private ArrowButton emailBtn, phoneBtn, pwBtn, genderBtn, birthdayBtn, bloodBtn, regionBtn;
    /**
     * The PICK_* and GUARDIAN_AGREE codes go to onActivityResult, while the PERMISSIONS_REQUEST_*
     * codes go to onRequestPermissionsResult, so the shared values 1 and 2 do not collide.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    private static final int PICK_PHONE = 3;
    private static final int PICK_PASSWORD = 4;
    private static final int GUARDIAN_AGREE = 14;
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;
    /**
     * Set only by localeCheck; while false, tapping the region button does nothing.
     */
    private boolean hasLocalAddress;
    /**
     * Shared by the camera launch, the crop result, uploadProfilePhoto and clearCache; it first
     * points to the camera capture and is then reassigned to the cropped output before upload.
     */
    private File tmpFile;
    /**
     * Written on the background thread in uploadProfilePhoto and passed only as the raw-text
     * argument of the error logs there.
     */
    private String ip;
    /**
     * Holds the typed birthday between the input dialog and the GUARDIAN_AGREE result, which
     * arrives later in onActivityResult.
     */
    private String birthdayStr;
    /**
     * Sent as guardian_agree in every saveToServer call; stays null until the birthday flow sets
     * "0" or "1".
     */
    private String guardianAgree;
    /**
     * Loaded from PrefDB and replaced when an address is picked; save writes it back as "zipcode"
     * and saveToServer sends it as both rzipcode and czipcode.
     */
    private String zipCode;
    private String joinType;
    /**
     * Passed to the server as country_code in findAddress; filled either from PrefDB or by
     * getLocaleData.
     */
    private String zipLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_setting);

        // Views must be bound before listeners and titles are attached; loadUserInfo runs last
        // because it sets values on those views and may start network requests.
        settingToolBar();
        bindUIComponents();
        bindListeners();
        setUserInfoTitles();
        loadUserInfo();
    }

    /**
     * Assigns the toolbar into the inherited fields and enables the up arrow, whose clicks reach
     * onOptionsItemSelected as android.R.id.home.
     */
    private void settingToolBar() {
        // 툴바 사용 설정
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back); //뒤로가기
        toolbar.setTitle("");

        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.profile));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);

        nickArea = findViewById(R.id.nickArea);
        nickText = findViewById(R.id.nick);
        profilePhoto = findViewById(R.id.profilePhoto);

        emailArea = findViewById(R.id.emailArea);
        emailText = findViewById(R.id.emailText);
        emailBtn = findViewById(R.id.emailBtn);

        memberCodeArea = findViewById(R.id.memberCodeArea);
        memberCodeText = findViewById(R.id.memberCodeText);

        phoneBtn = findViewById(R.id.phoneBtn);
        pwBtn = findViewById(R.id.pwBtn);
        genderBtn = findViewById(R.id.genderBtn);
        birthdayBtn = findViewById(R.id.birthdayBtn);
        bloodBtn = findViewById(R.id.bloodBtn);
        regionBtn = findViewById(R.id.regionBtn);
    }

    /**
     * Titles are set in code rather than in the layout, and must come after bindUIComponents or
     * the ArrowButton fields are still null.
     */
    private void setUserInfoTitles() {
        emailBtn.setTitle(getString(R.string.email));
        phoneBtn.setTitle(getString(R.string.phone_number));
        pwBtn.setTitle(getString(R.string.password));
        genderBtn.setTitle(getString(R.string.gender));
        birthdayBtn.setTitle(getString(R.string.birthday));
        bloodBtn.setTitle(getString(R.string.blood_type));
        regionBtn.setTitle(getString(R.string.region));
    }

    /**
     * Binds click listeners to the on-screen UI components
     */
    private void bindListeners() {
        profilePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPhotoPopup();
            }
        });

        // Opens AccountRegistActivity with changeToMembership set; no result is requested, so
        // nothing on this screen is refreshed when it returns.
        emailBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putBoolean("changeToMembership", true);
                push(AccountRegistActivity.class, bd, "message");
            }
        });

        // Requests a result with PICK_PHONE so onActivityResult can reread the phone number from
        // PrefDB afterwards.
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putBoolean("newRegist", false);
                push(PhoneAuthStep1Activity.class, bd, "message", PICK_PHONE);
            }
        });

        pwBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                push(AccountPasswordResetActivity.class, PICK_PASSWORD);
            }
        });

        // The network check runs before the label changes, so the button keeps its old value when
        // save would refuse to run; the chosen label is mapped back to "M" or "F" by comparing
        // with the male string.
        genderBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String[] items = new String[]{getString(R.string.male), getString(R.string.female)};
                AlertDialog.Builder dlg = new AlertDialog.Builder(AccountSettingActivity.this);
                dlg.setTitle(getString(R.string.gender));
                dlg.setItems(items, new DialogInterface.OnClickListener() {  //대화상자에 보여줄 메시지 설정
                    public void onClick(DialogInterface dialog, int index) {
                        if (Util.isNetworkAvailable(AccountSettingActivity.this)) {
                            genderBtn.setValue(items[index]);
                            // Any item other than the male string becomes "F", so only index 1 can
                            // produce it here.
                            String gender = items[index].equals(getString(R.string.male)) ? "M" : "F";
                            save("gender", gender);
                        } else {
                            toast(R.string.plz_check_network);
                        }
                    }
                });
                dlg.create();           //대화상자 생성
                dlg.show();             //대화상자 출력
            }
        });

        birthdayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBirthDayInputDialog();
            }
        });

        bloodBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blood types are fixed literals and are saved exactly as shown, e.g. index 2
                // saves "AB".
                final String[] items = new String[]{"A", "B", "AB", "O"};
                AlertDialog.Builder dlg = new AlertDialog.Builder(AccountSettingActivity.this);
                dlg.setTitle(getString(R.string.blood_type));
                dlg.setItems(items, new DialogInterface.OnClickListener() {  //대화상자에 보여줄 메시지 설정
                    public void onClick(DialogInterface dialog, int index) {
                        if (Util.isNetworkAvailable(AccountSettingActivity.this)) {
                            bloodBtn.setValue(items[index]);
                            save("blood", items[index]);
                        } else {
                            toast(R.string.plz_check_network);
                        }
                    }
                });
                dlg.create();           //대화상자 생성
                dlg.show();             //대화상자 출력
            }
        });

        // Address search is offered only after localeCheck has confirmed support for the current
        // locale; otherwise the button is also hidden by localeCheck.
        regionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasLocalAddress) {
                    final AlertDialog.Builder dlg = new AlertDialog.Builder(AccountSettingActivity.this);
                    dlg.setTitle(R.string.plz_enter_addr);

                    LayoutInflater inflater = getLayoutInflater();
                    // The same input_dlg layout is reused for region, nickname and birthday
                    // dialogs; only the title, hint and input type differ.
                    final View dlgView = inflater.inflate(R.layout.input_dlg, (ViewGroup) findViewById(R.id.dlgArea));
                    final EditText keywordField = dlgView.findViewById(R.id.inputField);
                    Util.showKeyboard(keywordField);
                    dlg.setView(dlgView);

                    dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String keyword = keywordField.getText().toString().trim();
                            // Blank or whitespace-only keywords are ignored and the dialog simply
                            // closes without a search.
                            if (!keyword.isEmpty()) {
                                Util.hideKeyboard(keywordField);
                                findAddress(keyword);
                            }
                        }
                    });
                    dlg.create();
                    dlg.show();
                }
            }
        });

        nickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog.Builder dlg = new AlertDialog.Builder(AccountSettingActivity.this);
                dlg.setTitle(R.string.nickname);

                LayoutInflater inflater = getLayoutInflater();
                final View dlgView = inflater.inflate(R.layout.input_dlg, (ViewGroup) findViewById(R.id.dlgArea));
                final EditText keywordField = dlgView.findViewById(R.id.inputField);
                keywordField.setHint(R.string.nickname_limit);
                // Pre-fills the current nickname so the user edits it rather than retyping it.
                keywordField.setText(nickText.getText());
                Util.showKeyboard(keywordField);
                dlg.setView(dlgView);

                dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String nickName = keywordField.getText().toString().trim();
                        if (!nickName.isEmpty()) {
                            // Checks run in order: character filter, slang filter, then network;
                            // the text view and storage change only if all three pass.
                            if (hasNickSpecialCharacter(nickName)) {
                                toast(R.string.register_nickname_invaild_char_err); // 닉네임에 부적합한 문자가 있습니다
                                return;
                            }
                            if (SlangUtil.checkSlangTxt(nickName)) {
                                alert(getString(R.string.alert_word_filter_name));
                                return;
                            }
                            Util.hideKeyboard(keywordField);
                            if (Util.isNetworkAvailable(AccountSettingActivity.this)) {
                                nickText.setText(nickName);
                                save("nickname", nickName);
                            } else {
                                toast(R.string.plz_check_network);
                            }
                        }
                    }
                });
                dlg.create();
                dlg.show();
            }
        });

        // Copies the member code from app.getMyCode(), not from memberCodeText; loadUserInfo hides
        // this area, so the listener only fires if the area is shown again.
        memberCodeArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clipboard copy", app.getMyCode());
                clipboard.setPrimaryClip(clip);
                toast(R.string.copied_to_clipboard);
            }
        });
    }

    /**
     * Letters and digits in any script pass Character.isLetterOrDigit; other characters pass only
     * if they appear in ch. For example "kim_1" returns false, while "kim 1" returns true because
     * the space is in neither set. Null or empty input returns false.
     */
    public static boolean hasNickSpecialCharacter(String nickName) {
        String ch = "$%_+-.@$";
        if (TextUtils.isEmpty(nickName)) {
            return false;
        }
        for (int i = 0; i < nickName.length(); i++) {
            if (!Character.isLetterOrDigit(nickName.charAt(i))) {
                // Builds a one-character string so String.contains can test membership in ch.
                if (!ch.contains("" + nickName.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All values are read before close, and the zip fields are kept in instance fields because
     * later searches and saves need them.
     */
    private void loadUserInfo() {
        PrefDB db = new PrefDB(this, "member");
        db.getReadableDatabase();
        String nickName = db.get("nickname");
        String email = db.get("email");
        String code = db.get("code");
        String phone = db.get("phone");
        String pw = db.get("password");
        String gender = db.get("gender");
        String birthday = db.get("birthday");
        String blood = db.get("blood");
        String zipname = db.get("zipname");
        zipCode = db.get("zipcode");
        zipLocale = db.get("ziplocale");
        joinType = db.get("joinType");
        db.close();

        nickText.setText(nickName);

        // The member-code row is hidden unconditionally here, whatever the stored code is.
        memberCodeArea.setVisibility(View.GONE);

        // An email beginning with "_" takes the social-login layout: the raw email is hidden, the
        // register button is shown and the password row is removed.
        if (email != null && email.startsWith("_")) {    //소셜 로그인
            emailArea.setVisibility(View.GONE);
            emailBtn.setVisibility(View.VISIBLE);
            pwBtn.setVisibility(View.GONE);

            emailBtn.setValue(getString(R.string.account_regist));
        } else {                                                  //소셜로그인을 이용한 회원이 아닌 경우
            emailArea.setVisibility(View.VISIBLE);
            emailBtn.setVisibility(View.GONE);
            pwBtn.setVisibility(View.VISIBLE);

            emailText.setText(email);
        }

        // A non-empty first ":"-separated part of joinType also hides the password row; "fb" and
        // "ka" show a label in the email text, and any other value hides the email area. An empty
        // joinType splits to a single empty string and changes nothing.
        if (joinType != null) {
            String[] arr = joinType.split(":");
            if (!arr[0].isEmpty()) {
                if (arr[0].equals("fb")) {
                    emailText.setText(getString(R.string.facebook_account_used));
                } else if (arr[0].equals("ka")) {
                    emailText.setText(getString(R.string.kakao_account_used));
                } else {

                    emailArea.setVisibility(View.GONE);
                }
                pwBtn.setVisibility(View.GONE);
            }
        }

        // Any stored value other than "M", including "F" or an unexpected code, is shown as
        // female.
        if (gender != null) {
            if (gender.equals("M")) {
                genderBtn.setValue(getString(R.string.male));
            } else {
                genderBtn.setValue(getString(R.string.female));
            }
        } else {
            genderBtn.setValue(null);
        }
        birthdayBtn.setValue(birthday);
        bloodBtn.setValue(blood);

        // A stored name that is null or contains the text "null" is treated as missing so it is
        // neither displayed nor trusted.
        if (zipname == null || zipname.contains("null")) {
            zipname = "";
        }
        regionBtn.setValue(zipname);

        // When the locale or region name is missing, getLocaleData looks both up from the zip code
        // and then calls localeCheck itself; otherwise localeCheck runs directly with the stored
        // locale.
        if (zipLocale == null || zipLocale.isEmpty() || zipname.isEmpty()) {
            getLocaleData(zipCode);
        } else {
            localeCheck(zipLocale);
        }


        // Password input type masks the stored password in the value text instead of showing it in
        // clear.
        pwBtn.getValueText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        pwBtn.setValue(pw);

        // A value containing "_" marks an unverified number; one containing "-" is shown with a
        // leading "+", e.g. "CC-NNNN" becomes "+CC-NNNN".
        if (phone != null && !phone.isEmpty()) {
            if (phone.contains("_")) {
                phoneBtn.setValue("전화번호 인증이 필요합니다.");
            } else {
                if (phone.contains("-")) {
                    phoneBtn.setValue("+" + phone);
                } else {
                    phoneBtn.setValue(phone);
                }
            }
        } else {
            phoneBtn.setValue(getString(R.string.phone_number_regist));
        }

        if (app.metaDataExist()) {
            String profileUrl = Util.getProfileMainUrl(BaseApp.getMetaData(), code);
            // Both disk and memory caching are off, so each load fetches the image again instead
            // of reusing an earlier copy stored under the same URL; load errors fall back to the
            // default avatar.
            Glide.with(this)
                    .load(profileUrl)
                    .error(R.drawable.side_profile_default)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(profilePhoto); // 프로필 이미지 지정
        }
    }

    /**
     * Does nothing when metadata is missing or the zip code is null or empty, in which case
     * localeCheck is never reached from this path.
     */
    private void getLocaleData(final String pZipcode) {
        if (app.metaDataExist() && (pZipcode != null && !pZipcode.isEmpty())) {
            final BaseApp app = this.app;
            final String url = app.getMetaData().getZipcodeUrl();

            // The anonymous TypeToken subclass keeps the generic type so Gson can decode the JSON
            // body into a HashMap.
            final Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            final ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
            httpParams.add(new BasicNameValuePair("mode", "find_zipname"));
            httpParams.add(new BasicNameValuePair("zipcode", pZipcode));

            new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    try {
                        String newLocale = "";
                        HashMap<String, Object> data = (HashMap<String, Object>) result;
                        String zipName = "";
                        // Joins the present parts with spaces, e.g. sido "A" and sigungu "B" with
                        // no eupmyeondong give "A B " with a trailing space.
                        if (data.get("header").equals("FIND_ZIPNAME_OK")) {
                            HashMap<String, Object> ret = (HashMap<String, Object>) data.get("ret");
                            if (ret.get("sido") != null) {
                                zipName += (String) ret.get("sido") + " ";
                            }
                            if (ret.get("sigungu") != null) {
                                zipName += (String) ret.get("sigungu") + " ";
                            }
                            if(ret.get("eupmyeondong") != null) {
                                zipName += (String) ret.get("eupmyeondong");
                            }
                            // The result is cached in PrefDB so the next loadUserInfo can skip
                            // this lookup.
                            app.putInfoToPrefDB("zipname", zipName);
                            app.putInfoToPrefDB("ziplocale", (String) ret.get("locale"));
                            newLocale = (String) ret.get("locale");
                            zipLocale = newLocale;
                            regionBtn.setValue(zipName);
                        } else {
                            // On any other header the zip code itself is stored as both name and
                            // locale and used as the locale for localeCheck; zipLocale and the
                            // region label are left unchanged in that case.
                            app.putInfoToPrefDB("zipname", pZipcode);
                            app.putInfoToPrefDB("ziplocale", pZipcode);
                            newLocale = pZipcode;
                        }
                        localeCheck(newLocale);
                    } catch (Exception e) {
                        Debug.err(e);
                        // Only the first stack frame is logged; the raw response is passed as
                        // rawText so the server reply can be inspected.
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void errorLog(String errMsg, String rawText) {
                    // Logs under the mode value "find_zipname", the value of the first parameter
                    // pair.
                    app.saveErrorLog(AccountSettingActivity.this, rawText, url, httpParams.get(0).getValue(), errMsg);
                }

                @Override
                public void error() {

                }

                @Override
                public void failed() {

                }
            });
        }
    }

    /**
     * Without a network it returns before touching the region button, so its visibility stays as
     * the layout left it.
     */
    private void localeCheck(final String language) {
        if (!Util.isNetworkAvailable(this)) {
            return;
        }
        if (app.metaDataExist()) {
            final String url = app.getMetaData().getZipcodeUrl();
            final Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // Parameters are passed as a flat name, value, name, value array; index 1 is the mode
            // used in error logs.
            final String[] httpParams = new String[]{"mode", "hasLocalAddress", "locale", language};
            // The loading dialog is hidden in completed, failed and error, so every callback path
            // closes it.
            showLoadingDlg();
            new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    hideLoadingDlg();
                    try {
                        HashMap<String, Object> data = (HashMap<String, Object>) result;
                        // Only the header "OK" enables region search; any other header hides the
                        // region button.
                        if (data.get("header").equals("OK")) {
                            hasLocalAddress = true;
                            regionBtn.setVisibility(View.VISIBLE);
                        } else {
                            hasLocalAddress = false;
                            regionBtn.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String rawText) {
                    app.saveErrorLog(AccountSettingActivity.this, rawText, url, httpParams[1], errMsg);
                }
            });
        }
    }

    public void showPhotoPopup() {
        final String[] items = new String[]{getString(R.string.take_from_album), getString(R.string.photo_shooting), getString(R.string.photo_del)};
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Item indexes match the items array: 0 album, 1 camera, 2 delete.
                if (which == 0) {
                    // Without the read permission an explanation dialog comes first; the picker is
                    // then started from onRequestPermissionsResult once the permission is granted.
                    if (ContextCompat.checkSelfPermission(AccountSettingActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(AccountSettingActivity.this);
                        alert.setTitle(getString(R.string.alert));
                        alert.setMessage(getString(R.string.storage_permission_msg));
                        alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(AccountSettingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        PERMISSIONS_REQUEST_READ_STORAGE);
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, PICK_FROM_GALLERY);
                    }
                } else if (which == 1) {
                    if (ContextCompat.checkSelfPermission(AccountSettingActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(AccountSettingActivity.this);
                        alert.setTitle(getString(R.string.alert));
                        alert.setMessage(getString(R.string.camera_permission_msg));
                        alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(AccountSettingActivity.this, new String[]{Manifest.permission.CAMERA},
                                        PERMISSIONS_REQUEST_CAMERA);
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        // Deletes any previous capture before the camera reuses the same file name
                        // in the external cache directory.
                        clearCache();
                        final String fileName = "/tmp_capture.jpg";
                        tmpFile = new File(getExternalCacheDir() + fileName);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri uri = FileProvider.getUriForFile(AccountSettingActivity.this, "melvivio.stime.module.fileProvider", tmpFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                        }
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    }
                } else if (which == 2) {                    //사진삭제
                    if (Util.isNetworkAvailable(AccountSettingActivity.this)) {
                        if (app.metaDataExist()) {
                            // 서버에 저장
                            String url = BaseApp.getMetaData().getUserExtUrl();
                            Type type = new TypeToken<String>() {
                            }.getType();
                            final String[] httpParams = new String[]{"mode", "photoDel"};
                            // Photo deletion sends the session as an auth cookie and expects a
                            // plain string body.
                            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                                @Override
                                public void completed(Object result, String response) {
                                    try {
                                        String data = (String) result;
                                        // Success means the body contains "OK"; only then is the
                                        // default avatar shown locally.
                                        if (data == null || !data.contains("OK")) {
                                            failed();
                                            errorLog(data, response);
                                        } else {
                                            profilePhoto.setImageResource(R.drawable.side_profile_default);
                                        }
                                    } catch (Exception e) {
                                        Debug.err(e);
                                        error();
                                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                                    }
                                }

                                @Override
                                public void failed() {
                                    toast(R.string.save_failed);
                                }

                                @Override
                                public void error() {
                                    toast(R.string.temporary_cannot_connect);
                                }

                                @Override
                                public void errorLog(String errMsg, String rawText) {
                                    app.saveErrorLog(AccountSettingActivity.this, rawText, url, httpParams[1], errMsg);
                                }
                            });
                        } else {
                            toast(R.string.save_failed);
                        }
                    } else {
                        toast(R.string.plz_check_network);
                    }
                }
            }
        });
        dlg.create();
        dlg.show();
    }

    /**
     * Expects tmpFile to hold the cropped image set in onActivityResult; the network request runs
     * on the pool executor and the result is handled on the UI thread.
     */
    private void uploadProfilePhoto() {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }
        // The URL is read before the metadata check, whereas the post itself runs only if
        // app.metaDataExist() is true inside doInBackground.
        final String url = BaseApp.getMetaData().getUserExtUrl();
        final ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
        httpParams.add(new BasicNameValuePair("mode", "photoUp"));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    ip = InetAddress.getByName("server.example").getHostAddress();

                    if (app.metaDataExist()) {
                        // Posts tmpFile as the "profilePhoto" part with the session cookie; any
                        // exception is logged and the task returns null.
                        return Http2.post(url, httpParams, Util.getAuthCookie(app.getGSession()), tmpFile, "profilePhoto");
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    String errMsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(AccountSettingActivity.this, ip, url, httpParams.get(0).getValue(), errMsg);
                }
                return null;
            }

            protected void onPostExecute(String data) {
                try {
                    // Unlike photo deletion, the upload requires the body to equal "OK" exactly;
                    // on success the cropped file is deleted.
                    if(data != null && data.equals("OK")) {
                        clearCache();
                    } else {
                        toast(R.string.plz_check_network);
                        app.saveErrorLog(AccountSettingActivity.this, ip, url, httpParams.get(0).getValue(), data);
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    String errMsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(AccountSettingActivity.this, ip, url, httpParams.get(0).getValue(), errMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The chosen date is stored as yyyyMMdd with the zero-based picker month shifted by one, e.g.
     * year 1990, month index 0, day 5 gives "19900105".
     */
    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (!Util.isNetworkAvailable(AccountSettingActivity.this)) {
                    toast(R.string.plz_check_network);
                    return;
                }
                String birthDayStr = String.format(Locale.getDefault(), "%d%02d%02d", year, month + 1, dayOfMonth);
                birthdayBtn.setValue(birthDayStr);
                save("birthday", birthDayStr);
            }
        };

        // This local variable shadows the birthdayStr field; it only seeds the picker's start
        // date.
        String birthdayStr = birthdayBtn.getValue();
        if (!birthdayStr.isEmpty()) {
            SimpleDateFormat sdf;
            // Accepts both stored forms: with dashes as yyyy-MM-dd, without as yyyyMMdd.
            if (birthdayStr.contains("-")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            }
            // If parsing fails these defaults stay; month 2 is a zero-based Calendar month, as
            // DatePickerDialog expects.
            int year = 1981;
            int month = 2;
            int day = 1;
            try {
                Date birthDateObject = sdf.parse(birthdayStr);
                Calendar birthDateCalendar = Calendar.getInstance();
                birthDateCalendar.setTime(birthDateObject);
                year = birthDateCalendar.get(Calendar.YEAR);
                // Calendar.MONTH is already zero-based, so it goes to the dialog without
                // adjustment.
                month = birthDateCalendar.get(Calendar.MONTH);
                day = birthDateCalendar.get(Calendar.DAY_OF_MONTH);

            } catch (ParseException e) {
                Debug.err(e);
            }

            final DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
            datePickerDialog.show();
        } else {
            final DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, 1981, 2, 1);
            datePickerDialog.show();
        }
    }

    private void showBirthDayInputDialog() {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.plz_enter_birth));

        LayoutInflater inflater = getLayoutInflater();
        final View dlgView = inflater.inflate(R.layout.input_dlg, (ViewGroup) findViewById(R.id.dlgArea));
        final EditText birthdayField = dlgView.findViewById(R.id.inputField);

        // Number-only input plus the eight-character length filter restrict entry to a yyyyMMdd
        // string.
        birthdayField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Default hint: Today date
        Calendar cal = Calendar.getInstance();
        birthdayField.setHint("ex) " + String.format(Locale.getDefault(), "%d%02d%02d", cal.get(Calendar.YEAR),  cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
        birthdayField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        Util.showKeyboard(birthdayField);
        dlg.setView(dlgView);

        dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stored in the field, not a local, so the GUARDIAN_AGREE result can save the same
                // value later.
                birthdayStr = birthdayField.getText().toString().trim();
                // Check birthday format
                if (!birthdayStr.isEmpty() && birthdayStr.length() >= 8) {
                    //올바른 날짜형식이 아닙니다.
                    if (!Util.isValidBirthday(birthdayStr)) {
                        toast(getString(R.string.birth_not_correct));
                        showBirthDayInputDialog();
                        return;
                    }
                    // Each failed check shows a toast and reopens this dialog, so the user stays
                    // in the input loop until a valid date or cancel.
                    int year = Integer.valueOf(birthdayStr.substring(0, 4));
                    int month = Integer.valueOf(birthdayStr.substring(4, 6));
                    int day = Integer.valueOf(birthdayStr.substring(6, 8));
                    Calendar cal = Calendar.getInstance();
                    int nowYear = cal.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, hence the nowMonth + 1 comparisons below.
                    int nowMonth = cal.get(Calendar.MONTH);
                    int nowDay = cal.get(Calendar.DATE);
                    //현재날짜보다 작은 날을 선택해주세요.
                    if (year > nowYear || (year == nowYear && month > (nowMonth + 1)) || (year == nowYear && month == (nowMonth + 1) && day > nowDay)) {
                        toast(getString(R.string.plz_enter_less_than_current_date));
                        showBirthDayInputDialog();
                        return;
                    }
                    //순서대로 4월, 6월, 9월,11월이면서 30일이 넘어가면...
                    if ((month == 4 || month == 6 || month == 9 || month == 11) && day == 31) {
                        toast(getString(R.string.birth_not_correct));
                        showBirthDayInputDialog();
                        return;
                    }

                    //2월인 상태에서
                    if (month == 2) {
                        // Gregorian rule: 2000 is a leap year, 1900 is not, so "19000229" is
                        // rejected.
                        boolean isleap = (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
                        if (day > 29 || (day == 29 && !isleap)) {
                            toast(getString(R.string.birth_not_correct));
                            showBirthDayInputDialog();
                            return;
                        }
                    }
                } else {
                    toast(getString(R.string.plz_enter_correct_birth));
                    showBirthDayInputDialog();
                    return;
                }


                Util.hideKeyboard(birthdayField);


                // A true result saves directly with guardianAgree "0"; a false result sends the
                // user to GuardianAgreeActivity, and the save happens only if that activity
                // returns RESULT_OK.
                if (isChild(birthdayStr, Calendar.getInstance())) {
                    birthdayBtn.setValue(birthdayStr);
                    guardianAgree = "0";
                    save("birthday", birthdayStr);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(AccountSettingActivity.this);
                    alert.setTitle(getString(R.string.alert));
                    alert.setMessage(getString(R.string.guardian_agree_notice));
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle data = new Bundle();
                            data.putString("email", emailText.getText().toString());
                            push(GuardianAgreeActivity.class, data, "message", GUARDIAN_AGREE);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
            }
        });
        dlg.create();
        dlg.show();
    }

    // 만 14세 이상이면 true
    private boolean isChild(String birth, Calendar cal) {
        // Compares year, then month, then day. Example: born on month 5 day 10, checked in the
        // year 14 later on month 5 day 9 gives ageYear 14, monthDiff 0, dayDiff -1, so false; one
        // day later dayDiff is 0 and it returns true. ageYear 15 or more always returns true.
        int birthYear = Integer.parseInt(birth.substring(0, 4));
        int birthMonth = Integer.parseInt(birth.substring(4, 6));
        int birthDay = Integer.parseInt(birth.substring(6, 8));

        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        int ageYear = currentYear - birthYear;

        if(ageYear > 14) {
            return true;
        } else if(ageYear == 14) {
            int monthDiff = currentMonth - birthMonth;
            if(monthDiff > 0) {
                return true;
            } else if(monthDiff == 0) {
                int dayDiff = currentDay - birthDay;
                if(dayDiff >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends zipLocale as the country code, so it relies on loadUserInfo or getLocaleData having
     * filled that field first.
     */
    private void findAddress(String pKeyword) {
        if (app.metaDataExist()) {
            final String url = app.getMetaData().getZipcodeUrl();
            final Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final String[] httpParams = new String[]{"mode", "find", "text", pKeyword, "country_code", zipLocale};
            new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    try {
                        final List<Address> list = new ArrayList<>();
                        HashMap<String, Object> data = (HashMap<String, Object>) result;
                        // Results are read only when the header is "FIND_OK"; any other header
                        // leads to an empty list and the "no results" dialog.
                        if (data.get("header").equals("FIND_OK")) {
                            List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("ret");
                            for (HashMap<String, Object> item : items) {
                                list.add(new Address((HashMap) item));
                            }
                        }
                        final int len = list.size();
                        final String[] items = new String[len];
                        for (int i = 0; i < len; i++) {
                            // The dialog label for each row is Address.toString(), and the same
                            // label is saved as zipname.
                            items[i] = list.get(i).toString();
                        }
                        AlertDialog.Builder dlg = new AlertDialog.Builder(AccountSettingActivity.this);
                        dlg.setTitle(getString(R.string.zipchoice));
                        if (len > 0) {
                            dlg.setItems(items, new DialogInterface.OnClickListener() {  //대화상자에 보여줄 메시지 설정
                                public void onClick(DialogInterface dialog, int index) {
                                    if (Util.isNetworkAvailable(AccountSettingActivity.this)) {
                                        regionBtn.setValue(items[index]);
                                        // zipCode is updated before save so the new code is
                                        // written to PrefDB and sent to the server in that same
                                        // call.
                                        zipCode = list.get(index).getZipcode();
                                        save("zipname", items[index]);
                                    } else {
                                        toast(R.string.plz_check_network);
                                    }
                                }
                            });
                        } else {
                            // The single "no results" item has a null listener, so tapping it only
                            // closes the dialog.
                            dlg.setItems(new String[]{getString(R.string.search_result_none)}, null);
                        }
                        dlg.create();           //대화상자 생성
                        dlg.show();             //대화상자 출력

                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String rawText) {
                    app.saveErrorLog(AccountSettingActivity.this, rawText, url, httpParams[1], errMsg);
                }
            });
        }
    }

    /**
     * The changed key is written locally first, then the full set of profile fields is read back
     * so the server always receives a complete record, not only the edited value.
     */
    private void save(String key, String value) {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }
        // 서버에 저장
        PrefDB db = new PrefDB(this, "member");
        db.getWritableDatabase();                                           // 저장 모드로 열기
        db.put(key, value);
        // zipCode is rewritten on every save, whichever key changed.
        db.put("zipcode", zipCode);

        String gender = db.get("gender");
        String birthday = db.get("birthday");
        String blood = db.get("blood");
        String nickName = db.get("nickname");
        String email = db.get("email");
        String pw = db.get("password");
        db.close();
        // The PrefDB copy is already updated at this point, so a failed server response leaves the
        // local value changed.
        saveToServer(gender, birthday, blood, nickName, email, pw);
    }

    private void saveToServer(String gender, String birthday, String blood, String nickName, String email, String pw) {
        if (app.metaDataExist()) {
            // 서버에 저장
            final String url = BaseApp.getMetaData().getMemberManagementUrl();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // The session is sent as a "gsession" parameter rather than a cookie, and nickName
            // fills both rname and uname; null values such as an unset guardianAgree go through as
            // they are.
            final String httpParams[] = new String[] {"header", "UPDATE", "gsession", app.getGSession(), "rzipcode", zipCode, "czipcode", zipCode,
                "birthday", birthday, "gender", gender, "blood", blood, "rname", nickName, "uname", nickName, "email", email, "cpw", pw, "guardian_agree", guardianAgree};
            new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    try {
                        HashMap<String, String> data = (HashMap<String, String>) result;
                        // Only the header "SETOK" counts as saved; anything else shows the failure
                        // toast and logs the whole map via String.valueOf.
                        if (data.get("header") != null && data.get("header").equals("SETOK")) {
                            // 정상 저장됨.
                        } else {
                            failed();
                            errorLog(String.valueOf(data), response);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    toast(R.string.save_failed);
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String rawText) {
                    app.saveErrorLog(AccountSettingActivity.this, rawText, url, httpParams[1], errMsg);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, since each request asks for a single permission;
        // a denial shows the same toast for either request.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_READ_STORAGE: {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_FROM_GALLERY);
                    break;
                }
                case PERMISSIONS_REQUEST_CAMERA: {
                    // Repeats the camera launch from showPhotoPopup so it can start once the
                    // permission has just been granted.
                    clearCache();
                    final String fileName = "/tmp_capture.jpg";
                    tmpFile = new File(getExternalCacheDir() + fileName);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri uri = FileProvider.getUriForFile(this, "melvivio.stime.module.fileProvider", tmpFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                    }
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            toast(R.string.plz_accept_permission);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.err("REQ:" + requestCode + ",RET:" + resultCode + ",DATA:" + data);

        // A cancelled camera, gallery, crop or child screen ends here, so no handler below runs
        // and any capture file is left until the next clearCache.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                profilePhoto.setImageURI(resultUri);

                // tmpFile still points to the camera capture here, so that file is deleted before
                // tmpFile is switched to the cropped output.
                clearCache();
                tmpFile = new File(resultUri.getPath());

                uploadProfilePhoto();
                break;
            case PICK_FROM_CAMERA:
                // The crop activity gets a URI built the same way the camera was given its output,
                // a FileProvider URI from API 24 and a file URI before that.
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri photoUri = FileProvider.getUriForFile(this, "melvivio.stime.module.fileProvider", tmpFile);
                    // A 1:1 aspect ratio makes every uploaded profile photo square.
                    CropImage.activity(photoUri).setAspectRatio(1, 1).
                            setGuidelines(CropImageView.Guidelines.ON).
                            start(this);
                } else {
                    CropImage.activity(Uri.fromFile(tmpFile)).setAspectRatio(1, 1).
                            setGuidelines(CropImageView.Guidelines.ON).
                            start(this);
                }

                break;
            case PICK_FROM_GALLERY:
                // The gallery returns the image as data.getData(), which goes straight to the
                // cropper without a temporary copy.
                CropImage.activity(data.getData()).setAspectRatio(1, 1).
                        setGuidelines(CropImageView.Guidelines.ON).
                        start(this);
                break;
            case PICK_PHONE:
                String phone = app.getInfoFromPrefDB("phone");
                // Refreshes the label only for a verified number, one without "_"; otherwise the
                // previous label stays.
                if (phone != null && !phone.isEmpty() && !phone.contains("_")) {
                    phoneBtn.setValue(phone.contains("-") ? "+" + phone : phone);
                }
                localeCheck(app.getInfoFromPrefDB("ziplocale"));
                break;
            case PICK_PASSWORD:
                // The password screen returns the new value in the "pw" extra, shown in the masked
                // password field.
                Bundle bd = data.getExtras();
                String newPassword = bd.getString("pw");
                pwBtn.setValue(newPassword);
                break;
            case GUARDIAN_AGREE:
                // Uses the birthdayStr field set by the input dialog and marks guardian consent as
                // "1" before saving.
                birthdayBtn.setValue(birthdayStr);
                guardianAgree = "1";
                save("birthday", birthdayStr);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes only a regular file, so a null tmpFile or a missing file is ignored.
     */
    private void clearCache() {
        if (tmpFile != null && tmpFile.isFile()) {
            tmpFile.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // Removes the capture or cropped file before leaving, whether through the back key or the
        // toolbar up arrow.
        clearCache();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so the menu event is treated as handled even when it is not
        // the home item.
        return true;
    }

}
