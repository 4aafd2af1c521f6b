/*
 * Runs the "more" page of the front screen: it shows the signed-in member's nickname and profile
 * photo, opens settings, info and withdrawal screens, and handles logout and profile photo
 * changes. onCreateView builds the toolbar, views and listeners; onResume reloads the profile from
 * the "member" PrefDB and asks the server for heart totals, which are written back to the same
 * PrefDB. A photo change goes from showPhotoPopup through a permission check or picker intent to
 * onActivityResult, then through a square crop to uploadProfilePhoto, which reloads the profile on
 * success. tmpFile carries the capture or crop file between these steps. Server calls report
 * through WebActionCallerInterface: failures show a retry snackbar or a toast, and errors are
 * logged through app.saveErrorLog.
 */
package melvivio.stime.bonihaniapp.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.WithdrawalActivity;
import melvivio.stime.module.db.BaseDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.TyaInfoActivity;
import melvivio.stime.module.main.TyaPreferencesActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.FrontSettingButton;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment must be hosted by a FrontPageActivity, because init casts getActivity() to that
 * type and all navigation, dialogs, snackbars and toasts go through it.
 */
public class FrontMoreFragment extends Fragment {

    /**
     * Application object that holds the session, metadata access, error logging and screen
     * navigation used by every method here.
     */
    private STimeApp app;
    /**
     * Copied from FrontPageActivity's static field in init; this fragment registers itself there
     * with putFragment.
     */
    private FrontPageActivity frontMainFrag;
    /**
     * Handle to the "MUTE_STATE" preferences, opened in init; logout clears the same file through
     * its own handle.
     */
    private SharedPreferences pref;

    /**
     * Anchor view for every indefinite retry snackbar shown by the request callbacks.
     */
    private View rootArea;

    /**
     * The same object as getActivity(), cast once in init and reused for PrefDB access, dialogs,
     * permission requests and starting activities.
     */
    private FrontPageActivity activity;
    private View moveToProfilePageBtn;
    protected Toolbar toolbar;
    protected TextView toolbarTitle;

    /**
     * These view fields are filled in bindUIComponents and must not be used before it runs.
     */
    private RoundedImageView profilePhotoImg;
    private ImageView profileChangeBtn;
    private TextView profileNickName;
    private FrontSettingButton preferences, infoBtn, withdrawalBtn, logoutBtn;

    /**
     * Permission request codes (1, 2) and picker request codes (11, 21) are all different from
     * each other, so onRequestPermissionsResult and onActivityResult can switch on them alongside
     * CropImage's own request code.
     */
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;
    private final static int PICK_FROM_CAMERA = 11;
    private final static int PICK_FROM_GALLERY = 21;
    /**
     * Points first at the camera's target file, then at the cropped image file; clearCache runs
     * before each reassignment so the previous file is deleted.
     */
    private File tmpFile; // 사진업로드에 사용

    /**
     * Set on the upload's background thread and passed as the log id to saveErrorLog; if the
     * lookup fails it keeps its previous value, which is null on the first upload.
     */
    private String ip; // uploadProfilePhoto 메소드에서 사용

    /**
     * The order matters: init sets activity and app, which settingToolBar uses, and
     * bindUIComponents must fill the view fields before layoutInit and bindListeners dereference
     * them. Without metadata, loadMetaData is requested and settingMoreUI is skipped here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.front_more_fragment, container, false);
        init();
        settingToolBar(view);
        bindUIComponents(view);
        layoutInit();
        bindListeners();
        if (BaseApp.getMetaData() == null){
            app.loadMetaData();
        }else{
            settingMoreUI();
        }

        return view;
    }

    //초기화
    private void init(){
        // Throws ClassCastException if the host is any other activity type.
        activity = (FrontPageActivity) getActivity();
        app = (STimeApp) activity.getApplication();
        pref = activity.getSharedPreferences("MUTE_STATE", 0);
        // FrontPageActivity.frontMainFrag must already be set when this fragment is created,
        // otherwise putFragment throws a NullPointerException.
        frontMainFrag = FrontPageActivity.frontMainFrag;
        frontMainFrag.putFragment(this);
    }

    /**
     * 툴바 설정
     * @param view 뷰객체
     */
    private void settingToolBar(View view){
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        // The built-in title is blanked so only the separate toolbarTitle TextView shows the page
        // name.
        toolbar.setTitle("");

        toolbarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.more));

        // The activity's action bar is replaced by this fragment's toolbar; the next line depends
        // on that, since getSupportActionBar returns this toolbar's action bar.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without this, onOptionsItemSelected would not receive the home (back arrow) item.
        setHasOptionsMenu(true);
    }

    /**
     * 해당 프래그먼트로 스택 포커싱
     */
    public void setTopFragment(){
        app.setTopFragment(this);
    }

    /**
     * 뷰 객체 바인딩
     * @param view 뷰 객체
     */
    private void bindUIComponents(View view){
        rootArea = view.findViewById(R.id.rootArea);
        profileNickName = (TextView) view.findViewById(R.id.profileNickname);
        profilePhotoImg = (RoundedImageView) view.findViewById(R.id.profilePhotoImg);
        moveToProfilePageBtn = view.findViewById(R.id.moveToProfilePageBtn);
        profileChangeBtn = (ImageView) view.findViewById(R.id.profileChangeBtn);
        preferences = (FrontSettingButton) view.findViewById(R.id.preferences);
        infoBtn = (FrontSettingButton) view.findViewById(R.id.infoBtn);
        withdrawalBtn = (FrontSettingButton) view.findViewById(R.id.withdrawalBtn);
        logoutBtn = (FrontSettingButton) view.findViewById(R.id.logoutBtn);
    }

    /**
     * 리스트 버튼 텍스트 및 이미지 초기화
     */
    public void layoutInit(){
        // Only the preferences row shows an arrow, and the logout row, the last one, gets no
        // dividing line. refresh calls this again, so it must only set values and never add views.
        preferences.setTitle(getString(R.string.preferences));
        preferences.setImage(R.drawable.settings);
        preferences.setArrowImgVisible();
        preferences.setDividingLineVisible();

        infoBtn.setTitle(getString(R.string.program_info));
        infoBtn.setImage(R.drawable.information);
        infoBtn.setDividingLineVisible();

        withdrawalBtn.setTitle(getString(R.string.member_withdraw));
        withdrawalBtn.setImage(R.drawable.member_withdrawal);
        withdrawalBtn.setDividingLineVisible();

        logoutBtn.setTitle(getString(R.string.logout));
        logoutBtn.setImage(R.drawable.exit);
    }

    /**
     * db에서 프로필 정보들 가져와 셋팅 (닉네임, 프로필 사진)
     */
    private void settingProfileInfo(){
        // Every value comes from the local "member" store that logout nulls, so after logout these
        // reads can return null.
        PrefDB db = new PrefDB(activity, "member");
        db.getReadableDatabase();
        final String nickname = db.get("nickname");
        String email = db.get("email");
        String code = db.get("code");
        db.get("coinTotal");
        db.get("heartTotal");
        String joinType = db.get("joinType");
        // The database is closed before any request starts; the callbacks open their own PrefDB to
        // write.
        db.close();

        // getJoinType reads BaseApp.getMetaData() without checking it, so it is only called
        // once metadata is loaded. It sends a request on every call, which means on every
        // onResume and after each successful upload.
        if (app.metaDataExist()) {
            // The stored email is sent as the uid and the stored joinType as the current value to
            // compare against.
            getJoinType(email, joinType);
        }

        profileNickName.setText(nickname);
        if (app.metaDataExist()) {
            // The photo URL is built only from the metadata and the member code, so a replaced
            // photo is served under the same URL. That is why both Glide caches are switched off
            // below and a fresh upload shows at once.
            String url = Util.getProfileMainUrl(BaseApp.getMetaData(), code);
            Glide.with(this)
                    .load(url)
                    .fitCenter()
                    .error(R.drawable.side_profile_default)
                    .skipMemoryCache(true) // Glide가 메모리에 미리 캐싱하는 작업을 무시
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // 디스크 캐시 사용 안 함
                    .into(profilePhotoImg);
        }
    }

    /**
     * 더보기 페이지 초기화
     */
    public void settingMoreUI(){
        // Requires loaded metadata, since getMetaData() is dereferenced without a check. It also
        // requires a stored zipcode of at least three characters, because substring(0, 3) throws
        // on a shorter one.
        String zipcode = app.getInfoFromPrefDB("zipcode");
        if (!app.isGuest() && zipcode != null){
            ArrayList<String> moreCountryList = BaseApp.getMetaData().getAdPurchaseCountryList();
            String zCode = zipcode.substring(0, 3);
        }
    }

    /**
     * 서버에 보유 체리 조회
     */
    public void getHeartData() {
        // Without metadata nothing is sent and no snackbar appears.
        if (app.metaDataExist()){
            final String url = STimeApp.getMetaData().getHeartUrl();
            final Type ResultType = new TypeToken<HashMap<String, Object>>(){}.getType();
            // Parameters are a flat array of name/value pairs, here mode=heart; errorLog uses
            // index 1 as the request label.
            final String[] httpParams = new String[] { "mode", "heart" };

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, ResultType, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String logId) {
                    try {
                        HashMap<String, Object> resultSet = (HashMap<String, Object>) result;
                        // A missing "header" key makes equals throw. The catch below then shows
                        // the connection snackbar and logs the exception class, message and first
                        // stack frame.
                        if (resultSet.get("header").equals("OK")){
                            // Only a list of exactly five entries is read: index 0 is the coin
                            // total and index 4 the heart total. For example, [12, a, b, c, 3]
                            // gives coin 12.0 and heart 3.0. Any other size, or an empty or
                            // missing list, leaves both at 0.0, and 0.0 is then stored.
                            ArrayList<Object> bouns = (ArrayList<Object>) resultSet.get("heart");
                            Double heartTotal = 0.0;
                            Double coinTotal = 0.0;
                            if (bouns != null && bouns.size() > 0){
                                if (bouns.size() == 5){
                                    if (bouns.get(0) != null && bouns.get(4) != null) {
                                        coinTotal = Double.parseDouble(bouns.get(0).toString());
                                        heartTotal = Double.parseDouble(bouns.get(4).toString());
                                    } else if (bouns.get(0) == null){
                                        coinTotal = -1.0;
                                    }else if (bouns.get(4) == null){
                                        heartTotal = -1.0;
                                    }
                                }
                            }

                            // A -1 marker in either total skips the write, so the previously
                            // stored totals stay untouched. Values are stored as Double strings,
                            // for example "12.0".
                            if (heartTotal != -1.0 && coinTotal != -1.0){
                                PrefDB db = new PrefDB(activity, "member");
                                db.getWritableDatabase();
                                db.put("coinTotal", String.valueOf(coinTotal));
                                db.put("heartTotal", String.valueOf(heartTotal));
                                db.close();
                            }

                            if (heartTotal == -1.0){
                                Debug.log("HeartNull");
                            }
                        } else {
                            Debug.log("asfaaaaa");
                            errorLog(String.valueOf(resultSet), logId);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), logId);
                    }
                }
                @Override
                public void failed() {
                    // The retry button re-runs the whole request with fresh parameters.
                    activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getHeartData();
                        }
                    });
                }

                @Override
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getHeartData();
                        }
                    });
                }

                @Override
                public void errorLog(String errmsg, String logId) {
                    app.saveErrorLog(activity, logId, url, httpParams[1], errmsg);
                }
            });
        }
    }

    /**
     * 코인 정보 가져오기
     */
    public void getCoinData(){
        if (app.metaDataExist()) {
            // Same guard as getHeartData: without metadata nothing happens.
            String url = STimeApp.getMetaData().getCoinUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final String[] httpParams = new String[]{"mode", "info", "os", "android"};

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String logId) {
                    try {
                        HashMap<String, Object> resultSet = (HashMap<String, Object>) result;
                        if (resultSet.get("header").equals("OK")) {
                            // The content must be a string. A non-string value makes the cast
                            // throw, which the catch turns into the error snackbar and a log
                            // entry. A missing value is stored as "0.0".
                            String info = (String) resultSet.get("content");
                            if (info == null){
                                info = "0.0";
                            }

                            PrefDB db = new PrefDB(activity, "member");
                            db.getWritableDatabase();
                            db.put("coinTotal", info);
                            db.close();
                        } else {
                            // Unlike getHeartData, a response without an OK header here shows the
                            // retry snackbar as well as logging the whole result map.
                            failed();
                            errorLog(String.valueOf(resultSet), logId);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), logId);
                    }
                }

                @Override
                public void failed() {
                    activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getCoinData();
                        }
                    });
                }

                @Override
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getCoinData();
                        }
                    });
                }

                @Override
                public void errorLog(String errmsg, String logId) {
                    app.saveErrorLog(activity, logId, url, httpParams[1], errmsg);
                }
            });

        }
    }

    /**
     * 각각의 버튼들 리스너 동작시키기
     */
    private void bindListeners(){

        // Each row opens its own screen through activity.push; only logout and photo change stay
        // inside this fragment.
        moveToProfilePageBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activity.push(AccountSettingActivity.class);
            }
        });

        profileChangeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showPhotoPopup();
            }
        });

        preferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.push(TyaPreferencesActivity.class);
            }
        });

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.push(TyaInfoActivity.class);
            }
        });

        withdrawalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.push(WithdrawalActivity.class);
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout asks first, and only the positive button runs logout(); the negative
                // button just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.logout));
                builder.setMessage("로그아웃 하시겠습니까?");
                builder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                logout();
                            }
                        })
                        .setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * 사용자 정보를 지우고 로그아웃 처리
     */
    private void logout(){
        // Only the keys listed below are nulled; other member keys, such as coinTotal and
        // heartTotal, keep their stored values.
        PrefDB db = new PrefDB(activity, "member");
        db.getWritableDatabase();
        db.put("email", (String) null);
        db.put("password", (String) null);
        db.put("birthday", (String) null);
        db.put("zipname", (String) null);
        db.put("zipcode", (String) null);
        db.put("ziplocale", (String) null);
        db.put("gender", (String) null);
        db.put("blood", (String) null);
        db.put("code", (String) null);
        db.put("phone", (String) null);
        db.put("nickname", (String) null);
        db.put("token", (String) null);
        db.put("oneday", (String) null);
        db.put("hideNotice",(String) null);
        db.put("joinType",(String) null);
        db.close();

        // Three preference files are cleared completely. apply() writes asynchronously, but the
        // in-memory values are cleared at once for later readers.
        SharedPreferences pref01 = activity.getSharedPreferences("CAMP_NEW_ALARM", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor01 = pref01.edit();
        editor01.clear();
        editor01.apply();

        SharedPreferences pref02 = activity.getSharedPreferences("MUTE_STATE", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor02 = pref02.edit();
        editor02.clear();
        editor02.apply();

        SharedPreferences pref03 = activity.getSharedPreferences("BONIHANI_STATE", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor03 = pref03.edit();
        editor03.clear();
        editor03.apply();

        // Wipes the whole BaseDB store, not just member data.
        BaseDB baseDB = new BaseDB(activity);
        baseDB.getWritableDatabase();
        baseDB.allDelete();
        baseDB.close();

        // App state is reset before moving to LoginActivity, so the login screen starts with
        // cleared in-memory info, an empty activity pool and no open connections.
        app.defaultInfoInit();
        app.clearActivityPool();
        app.clearConnections();
        app.move(LoginActivity.class);
    }

    @Override
    public void onResume(){
        // Runs on every return to this page, for example after AccountSettingActivity closes, so
        // the nickname and photo are re-read and both the join-type and heart requests are sent
        // again.
        super.onResume();
        settingProfileInfo();
        getHeartData();
    }
    /**
     * 프로필 사진 설정
     */
    public void showPhotoPopup(){
        // The array order defines `which` below: 0 is album, 1 is camera, 2 is delete. Reordering
        // the array requires swapping the branches too.
        final String[] menu = new String[]{getString(R.string.take_from_album), getString(R.string.photo_shooting), getString(R.string.photo_del)};
        // 프로필 사진 다이얼로그
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                if(which == 0){//사진 선택
                    // Without the permission, an explanation dialog comes first. Agreeing asks
                    // through ActivityCompat on the activity, not through the fragment's own
                    // requestPermissions, with request code 1.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle(getString(R.string.alert));
                        alertDialogBuilder.setMessage(getString(R.string.storage_permission_msg));

                        alertDialogBuilder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
                            }
                        });

                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // Started from the activity with request code 21; onActivityResult passes
                        // the picked Uri to the cropper.
                        activity.startActivityForResult(intent, PICK_FROM_GALLERY);
                    }
                }else if(which == 1){//사진 촬영
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        AlertDialog.Builder alertDialogBuilder02 = new AlertDialog.Builder(activity);
                        alertDialogBuilder02.setTitle(getString(R.string.alert));
                        alertDialogBuilder02.setMessage(getString(R.string.camera_permission_msg));

                        alertDialogBuilder02.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                            }
                        });

                        alertDialogBuilder02.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialogBuilder02.show();
                    } else {
                        // The capture path is fixed, so any earlier temp file is deleted before
                        // the camera writes to the same place.
                        clearCache();
                        String path = activity.getExternalCacheDir() + "/tmp_capture.jpg";
                        tmpFile = new File(path);

                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                        if (Build.VERSION.SDK_INT >= 24) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    androidx.core.content.FileProvider.getUriForFile(activity, "melvivio.stime.module.fileProvider", tmpFile));
                        } else {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile)); // 촬영 결과를 저장할 파일 지정
                        }

                        activity.startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                    }
                }else if(which == 2){
                    // Deleting needs both a network and loaded metadata; each missing one gets its
                    // own toast.
                    if (Util.isNetworkAvailable(activity)) {
                        if (app.metaDataExist()) {
                            final String url = BaseApp.getMetaData().getUserExtUrl();
                            // The response is read as a raw string, not a map.
                            Type type = new TypeToken<String>() {
                            }.getType();
                            final String[] httpParams = new String[]{"mode", "photoDel"};

                            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                                @Override
                                public void completed(Object result, String logId) {
                                    try {
                                        String info = (String) result;
                                        // Any response that contains "OK" counts as success. Only
                                        // the local image reverts to the default drawable; nothing
                                        // in PrefDB changes.
                                        if (info != null && info.contains("OK")) {
                                            profilePhotoImg.setImageResource(R.drawable.side_profile_default);
                                        } else {
                                            failed();
                                            errorLog(info, logId);
                                        }
                                    } catch (Exception e) {
                                        Debug.err(e);
                                        error();
                                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), logId);
                                    }
                                }

                                @Override
                                public void failed() {
                                    activity.toast(R.string.save_failed);
                                }

                                @Override
                                public void error() {
                                    activity.toast(R.string.temporary_cannot_connect);
                                }

                                @Override
                                public void errorLog(String errmsg, String logId) {
                                    app.saveErrorLog(activity, logId, url, httpParams[1], errmsg);
                                }
                            });
                        } else{
                            activity.toast(R.string.save_failed);
                        }
                    } else {
                        activity.toast(R.string.plz_check_network);
                    }
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 프로필사진 업로드
     */
    private void uploadProfilePhoto(){
        if (Util.isNetworkAvailable(activity)) {
            // url is null when metadata is missing. The background step then skips the post and
            // returns null, so onPostExecute shows the network toast and logs a null result.
            final String url = app.metaDataExist() ? BaseApp.getMetaData().getUserExtUrl() : null;
            final ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
            httpParams.add(new BasicNameValuePair("mode", "photoUp"));

            new AsyncTask<Void, Void, String>() {
                // Stays null unless the post completes, so any exception before or during it leads
                // to the failure branch in onPostExecute.
                private String response = null;

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        try {
                            // Resolves a fixed host name only to get an address used as the log id
                            // for saveErrorLog. A lookup failure is logged and the upload still
                            // goes ahead.
                            ip = InetAddress.getByName("upload-host.example").getHostAddress();
                        } catch (Exception e) {
                            Debug.err(e);
                        }
                        if (app.metaDataExist()){
                            // Sends the current tmpFile, which at this point is the cropped image
                            // set by onActivityResult, under the name "profilePhoto".
                            response = Http2.post(url, httpParams, Util.getAuthCookie(app.getGSession()), tmpFile, "profilePhoto");
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        String errmsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        app.saveErrorLog(activity, ip, url, httpParams.get(0).getValue(), errmsg);
                    }

                    return response;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        // Success needs the response to equal "OK" exactly, which is stricter than
                        // the delete branch's contains check.
                        if (result != null && result.equals("OK")){
                            // The cropped file is deleted only after a successful upload. The
                            // profile is then reloaded, and because Glide caching is off, the new
                            // photo is fetched.
                            clearCache();
                            settingProfileInfo();
                        }else{
                            activity.toast(R.string.plz_check_network);
                            app.saveErrorLog(activity, ip, url, httpParams.get(0).getValue(), result);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        String errmsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        app.saveErrorLog(activity, ip, url, httpParams.get(0).getValue(), errmsg);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            activity.toast(R.string.plz_check_network);
        }
    }
    /**
     * 새로고침
     */
    public void refresh(){
        // Refreshes the button rows and heart totals but not the nickname or photo; those reload
        // in onResume.
        layoutInit();
        getHeartData();
    }

    /**
     * 유저의 가입방식 조회
     * 인자 값: 이메일
     * 결과 값: joinType 유저의 가입방식
     * 1. 현재 값과 결과 값을 비교하여 다른경우 업데이트
     */
    private void getJoinType(final String uid , final String nowType ){
        // Requires loaded metadata, since getMetaData() is dereferenced without a check;
        // settingProfileInfo only calls this after metaDataExist().
        final String url = BaseApp.getMetaData().getMemberManagementUrl();
        final Type ResultType = new TypeToken<HashMap<String, Object>>(){}.getType();
        final String[] httpParams = new String[]{"mode", "getJoinType", "uid", uid};

        // The request carries no auth cookie (null), unlike the other requests here.
        new HttpAsyncTask().run(url, httpParams, null, -1, ResultType, new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String logId) {
                try {
                    HashMap<String, Object> resultSet = (HashMap<String, Object>) result;
                    // Only a "FINDOK" header is acted on. Any other header, or a missing content
                    // value that makes toString throw, is dropped with at most a debug log and no
                    // snackbar.
                    if (resultSet.get("header").equals("FINDOK")){
                        String getJoinType = resultSet.get("content").toString();
                        if (getJoinType != null && !getJoinType.isEmpty()) {
                            // nowType comes from the stored joinType; none stored yet (null)
                            // counts as different, so the server's value is stored.
                            if (!getJoinType.equals(nowType)) {
                                PrefDB db = new PrefDB(activity, "member");
                                db.getWritableDatabase();
                                db.put("joinType", String.valueOf(getJoinType));
                                db.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }

            }

            @Override
            public void failed() {
                // Retry repeats the request with the same uid and stored type captured at the
                // first call.
                activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJoinType(uid, nowType);
                    }
                });
            }

            @Override
            public void error() {
                activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJoinType(uid, nowType);
                    }
                });
            }

            @Override
            public void errorLog(String errMsg, String reqId) {
                app.saveErrorLog(activity, reqId, url, httpParams[1], errMsg);
            }
        });


    }

    /**
     * 카메라 및 사진 권한 요청 결과 처리
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each request here asks for a single permission, so only grantResults[0] is checked. An
        // empty array, as happens when the request is interrupted, falls through to the toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_READ_STORAGE:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, PICK_FROM_GALLERY);
                    break;

                case PERMISSIONS_REQUEST_CAMERA:
                    // Repeats the camera launch from showPhotoPopup, so that a granted camera
                    // permission continues directly to taking the photo.
                    clearCache();
                    String path = activity.getExternalCacheDir() + "/tmp_capture.jpg";
                    tmpFile = new File(path);

                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    if (Build.VERSION.SDK_INT >= 24) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                androidx.core.content.FileProvider.getUriForFile(activity, "melvivio.stime.module.fileProvider", tmpFile));
                    } else {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile)); // 촬영 결과를 저장할 파일 지정
                    }

                    activity.startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                    break;
                default:
                    break;
            }
        } else {
            activity.toast(R.string.plz_accept_permission);
        }
    }

    /**
     * 카메라 및 사진 액티비티 결과 받기
     * @param requestCode 리퀘스트 코드
     * @param resultCode 결과 코드
     * @param intent 인텐트
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Debug.err("REQ:" + requestCode + ",RET:" + resultCode + ",DATA:" + intent);

        // A cancelled picker, camera or crop stops here; tmpFile keeps pointing at whatever it
        // held.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case PICK_FROM_CAMERA:
                // Relies on tmpFile still being the file set when the camera was launched. The Uri
                // is rebuilt the same way it was built for the camera: a FileProvider Uri from API
                // 24, a file Uri below.
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri tmp = androidx.core.content.FileProvider.getUriForFile(activity, "melvivio.stime.module.fileProvider", tmpFile);
                    // The crop is locked to a 1:1 ratio and started from the activity, so its
                    // result comes back under CropImage's request code and takes the branch below.
                    CropImage.activity(tmp).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(activity);
                } else {
                    CropImage.activity(Uri.fromFile(tmpFile)).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(activity);
                }
                break;

            case PICK_FROM_GALLERY:
                // The gallery result carries the picked image's Uri in the intent's data.
                CropImage.activity(intent.getData()).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(activity);
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri resultUri = result.getUri();

                // The old photo is cleared while the upload runs; on success settingProfileInfo
                // loads the new one.
                profilePhotoImg.setImageResource(android.R.color.transparent);

                // At this point tmpFile still points at the camera capture or an earlier file, so
                // that file is deleted before tmpFile switches to the crop output.
                clearCache();

                // The crop result Uri is used as a file path, and the upload sends that file.
                tmpFile = new File(resultUri.getPath());
                uploadProfilePhoto();

                break;
        }
    }

    /**
     * 뒤로가기 버튼 액션
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Only the toolbar's home arrow is handled; the super call still runs and decides
                // the returned value.
                activity.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 임시적으로 카메라 찍은 파일 지우기
     */
    private void clearCache(){
        // A null or missing file is skipped; the result of delete is not checked.
        if(tmpFile != null && tmpFile.isFile()){
            tmpFile.delete();
        }
    }
}
