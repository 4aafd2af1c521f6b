/*
 * Hosts the front tab pager and keeps the main page data. onCreate records static references to
 * itself, resolves the action bar height, builds the tabs, clears the activity pool, deletes
 * stored alarms and then calls checkMainData. The main page JSON is cached in PrefDB "page_data"
 * under "MainPage", and its fetch time in seconds is kept under "lastTime" in the "CAMP_NEW_ALARM"
 * preferences. The cache is used while that time is less than five minutes old; otherwise
 * getFrontData runs. getFrontData may stop early to load meta data or log in, and the flow resumes
 * through metaDataArrived and then loginCompleted. setMainData saves camp alarm ids and may open a
 * popup notice. Permission and image results are passed on to the More fragment found through
 * getFragment.
 */
package melvivio.stime.bonihaniapp.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.adapter.FrontTabPagerAdapter;
import melvivio.stime.bonihaniapp.main.fragment.FrontAlarmFragment;
import melvivio.stime.bonihaniapp.main.fragment.FrontCampFragment;
import melvivio.stime.bonihaniapp.main.fragment.FrontHeartFragment;
import melvivio.stime.bonihaniapp.main.fragment.FrontHomeFragment;
import melvivio.stime.bonihaniapp.main.fragment.FrontMoreFragment;
import melvivio.stime.module.account.AccountRegistActivity;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.db.AlarmDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.PopUpNoticeActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.object.NoticeItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.TyaViewPager;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class FrontPageActivity extends BaseActivity implements MetaListener, EventOnAirListener, LoadMoreListener {

    /**
     * Serves both as a getFragment key and as the home tab index, which onBackPressed uses to
     * decide whether to leave the app.
     */
    public static final int WEBMAIN_F = 0;
    /**
     * Used only as a getFragment key; it selects the registered FrontMoreFragment.
     */
    public static final int MORE_F = 1;


    /**
     * Request codes matched in onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 11;
    private static final int PICK_FROM_GALLERY = 21;
    private static final int CAMP_EVENT_VISIT = 2;
    private static final int MOVE_TQMALL = 41;
    private static final int HEART_CHARGE = 31;

    /**
     * Public static reference set to the most recently created instance in onCreate, as is context
     * below.
     */
    public static FrontPageActivity frontMainFrag;
    /**
     * This list is filled only through putFragment, and getFragment searches it by fragment class.
     */
    private ArrayList<Fragment> frags = new ArrayList<>();
    private int currentPosition = -1;
    public static Context context;

    private TyaViewPager tabPager;
    private TabLayout tabLayout;
    private Animation tabShowAni;
    private Animation tabHideAni;

    private int actionBarHeight;

    public String mainPageData;
    private boolean isRefreshAlarm;

    private SharedPreferences pref;

    private boolean quitFlag;

    public ArrayList<Camp> campList = new ArrayList<>();
    public ArrayList<Camp> premiumCampList = new ArrayList<>();

    private Handler quitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                quitFlag = false;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MultiDex is installed before super.onCreate.
        MultiDex.install(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.front);

        context = this;
        // getFrontData also runs before checkMainData (onNewIntent, STimeApp.campListRefresh).
        pref = getSharedPreferences("CAMP_NEW_ALARM", Context.MODE_PRIVATE);
        TypedValue tv = new TypedValue();
        // The theme's actionBarSize attribute is resolved to a resource id, then to a pixel size
        // that getActionBarHeight returns.
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        frontMainFrag = this;

        bindUIComponents();
        bindListeners();

        // setTab only records the position; it does not select a tab or move the pager.
        setTab(WEBMAIN_F);

        app.clearActivityPool();

        // The database is opened writable and then AlarmDB.delete is called, so this runs on every
        // creation of the activity.
        AlarmDB alarmDB = new AlarmDB(this);
        alarmDB.getWritableDatabase();
        alarmDB.delete();
        alarmDB.close();

        // This must come after pref is assigned, because checkMainData reads "lastTime" from it.
        checkMainData();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each new intent fetches from the server through getFrontData, without the five-minute
        // check that checkMainData applies.
        getFrontData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks run on every resume, so either dialog, or both, can appear again each time
        // the activity returns to the front.
        phoneRegistConfirm();
        joinMemberFromGuest();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        tabPager = findViewById(R.id.tabPager);
        tabPager.setAdapter(new FrontTabPagerAdapter(getSupportFragmentManager(), this));

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(tabPager);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.front_selected_tab));

        tabShowAni = AnimationUtils.loadAnimation(this, R.anim.front_tab_show);
        tabHideAni = AnimationUtils.loadAnimation(this, R.anim.front_tab_hide);
    }

    private void bindListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setTab(int pos) {
        currentPosition = pos;
    }

    /**
     * pos must be a valid tab index; getTabAt returns null for any other value, and select() would
     * then throw.
     */
    public void moveToTab(int pos) {
        setTab(pos);
        tabLayout.getTabAt(pos).select();
        tabPager.setCurrentItem(pos, false);
    }

    public void putFragment(Fragment f) {
        // Duplicates are skipped using equals, so registering the same fragment twice keeps only
        // one entry.
        if (!frags.contains(f)) frags.add(f);
    }

    /**
     * Returns the first registered fragment whose class matches the key: WEBMAIN_F maps to
     * FrontHomeFragment and MORE_F to FrontMoreFragment. Any other value, or no match, returns
     * null.
     */
    public Fragment getFragment(int where) {
        for (Fragment f : frags) {
            if (where == WEBMAIN_F && f instanceof FrontHomeFragment) {
                return f;
            } else if (where == MORE_F && f instanceof FrontMoreFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Tab index 2 must exist; its icon is switched between the "new" and normal alarm-tab
     * drawables.
     */
    public void setAlarmTab(boolean newAlarm) {
        if (newAlarm) {
            tabLayout.getTabAt(2).setIcon(R.drawable.front_alarmtab_select_new);
        } else {
            tabLayout.getTabAt(2).setIcon(R.drawable.front_alarmtab_select);
        }
    }

    //region MainPage
    public void checkMainData() {	// 데이터 없거나, 5분간격으로 업데이트
        String stored_data = null;
        PrefDB db = new PrefDB(this, "page_data");
        db.getReadableDatabase();
        stored_data = db.get("MainPage");
        db.close();

        boolean refresh = false;
        String lastTime = pref.getString("lastTime", "");
        long currentSec = System.currentTimeMillis() / 1000;
        // Times are stored as epoch seconds in a string. For example, with lastTime 1000, a
        // refresh is due once the current second reaches 1300 (1000 + 300 ≤ 1300), while at 1299
        // the cache is still used. A value that is not a number makes parseLong throw.
        if (lastTime == null || lastTime.isEmpty() || Long.parseLong(lastTime) + 5 * 60 <= currentSec) {
            refresh = true;
        }

        // The cache is used only when both a stored page and a fresh timestamp exist. Otherwise
        // the server is asked.
        if (stored_data != null && !refresh) {
            setMainData(stored_data, "");
        } else {
            getFrontData();
        }
    }

    /**
     * It passes through network, meta data and session gates in order, and each gate returns
     * early. When meta data is missing, loadMetaData leads to metaDataArrived, then memberLogin,
     * then loginCompleted, which calls checkMainData. That last call may use the cache instead of
     * fetching.
     */
    public void getFrontData() {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }
        if (!app.metaDataExist()) {
            app.loadMetaData();
            return;
        }

        if (app.getGSession() == null) {
            app.memberLogin();
            return;
        }

        // Clears the retry snackbar left by an earlier failed attempt before trying again.
        dismissSnackbar();

        // When no time has been stored yet, the current second is saved first, so the request is
        // sent with "now" as lastTime.
        String lastTime = pref.getString("lastTime", "");
        if (lastTime.isEmpty()) {
            lastTime = String.valueOf(System.currentTimeMillis()/1000);
            final SharedPreferences.Editor edit = pref.edit();
            edit.putString("lastTime", lastTime);
            edit.apply();
        }

        if (app.metaDataExist()) {
            final String url = STimeApp.getMetaData().getMainActionUrl();
            final String[] querys = { "mode", "main", "lastTime", lastTime };
            // No result type is given, so completed casts the result to the raw response String.
            new HttpAsyncTask().run(url, querys, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String logtag) {
                    // A null result changes nothing: no cache write, no time update and no
                    // snackbar.
                    if (result != null) {
                        try {
                            String data = (String) result;
                            PrefDB db = new PrefDB(FrontPageActivity.this, "page_data");
                            db.getWritableDatabase();
                            db.get("MainPage");
                            db.put("MainPage", data);
                            db.close();

                            final SharedPreferences.Editor edit = pref.edit();
                            // The time is updated only after a successful cache write, so a failed
                            // fetch leaves the old time and the next checkMainData asks the server
                            // again.
                            edit.putString("lastTime", String.valueOf(System.currentTimeMillis()/1000));
                            edit.apply();

                            setMainData(data, "");
                        } catch (Exception e) {
                            Debug.err(e);
                            error();
                            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), logtag);
                        }
                    }
                }

                @Override
                public void failed() {
                    // The indefinite snackbar's retry button calls getFrontData again, and that
                    // call dismisses this snackbar.
                    indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFrontData();
                        }
                    });
                }

                @Override
                public void error() {
                    indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFrontData();
                        }
                    });
                }

                @Override
                public void errorLog(String message, String logtag) {
                    app.saveErrorLog(FrontPageActivity.this, logtag, url, querys[1], message);
                }
            });
        }
    }

    /**
     * Null, empty, or text containing "file not found" (in any case) is ignored, and mainPageData
     * keeps its earlier value. Otherwise the JSON is parsed; camp alarm ids are saved, and the
     * first popup notice is shown unless hidden.
     */
    public void setMainData(String data, String additionalData) {
        if (data == null || data.isEmpty() || data.toLowerCase().contains("file not found")) {

        } else {
            this.mainPageData = data;

            // Gson turns JSON arrays in this map into lists and JSON numbers into Double;
            // malformed JSON makes fromJson throw.
            HashMap<String, Object> result = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            // 공지사항 팝업
            PrefDB db = new PrefDB(this, "member");
            db.getReadableDatabase();
            String hideNotNo = db.get("hideNotice");
            String hideNotTime = db.get("hideNoticeTime");
            db.close();

            ArrayList<HashMap<String, Object>> popupNoticeList = (ArrayList<HashMap<String, Object>>) result.get("pop_list");
            ArrayList<String> campAlarmList = (ArrayList<String>)result.get("camp_alarm");

            HashMap<String,Object> mainMap = new HashMap<>();
            mainMap.put("premium_event", result.get("premium_event"));
            mainMap.put("premium_camp",result.get("premium_camp"));
            mainMap.put("camp", result.get("camp"));
            mainMap.put("event", result.get("event"));



            // A missing "pop_list" or "camp_alarm" becomes an empty list, so the checks below need
            // no null tests.
            if (popupNoticeList == null)
                popupNoticeList = new ArrayList<HashMap<String, Object>>();

            if (campAlarmList == null)
                campAlarmList = new ArrayList<String>();

            // Each camp alarm id becomes its own key with the value "1" in the same preferences
            // file that holds "lastTime".
            if (!campAlarmList.isEmpty()) {
                final SharedPreferences.Editor campAlarmEditor = pref.edit();
                for (String str : campAlarmList) {
                    campAlarmEditor.putString(str, "1");
                }
                campAlarmEditor.apply();
            }

            // Only the first notice in the list is ever looked at.
            if (!popupNoticeList.isEmpty()) {
                final NoticeItem noticeItem = new NoticeItem((HashMap) popupNoticeList.get(0));
                long currentTime = System.currentTimeMillis() / 1000;
                // skip a notice the user chose to hide, for a day ("1") or a week ("2")
                if (hideNotNo != null && hideNotNo.equals(noticeItem.getNo())) {
                    // Option "0" hides the notice for good once its number matches. Camp alarm ids
                    // are already stored above.
                    if (noticeItem.getDisplayOpt().equals("0")) {
                        return;
                    } else if (noticeItem.getDisplayOpt().equals("1")) {
                        // For example, with hideNotTime 1000 the notice stays hidden while the
                        // current time is below 87400 and shows again from 87400 on. hideNotTime
                        // must be numeric, or parseLong throws.
                        if (Long.parseLong(hideNotTime) + 86400 > currentTime)
                            return;
                    } else if (noticeItem.getDisplayOpt().equals("2")) {
                        // A week is 7 × 86400 = 604800 seconds after the stored hide time. Any
                        // display option other than "0", "1" or "2" shows the notice even when its
                        // number matches.
                        if (Long.parseLong(hideNotTime) + 7 * 86400 > currentTime)
                            return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeItem", noticeItem);
                // The notice travels to PopUpNoticeActivity as a Serializable under "noticeItem",
                // inside a bundle passed with the key "message".
                push(PopUpNoticeActivity.class, bundle, "message");
            }
        }
    }


    /**
     * Each index is resolved through getFragment, and nulls are skipped. The home fragment leads
     * to getFrontData, which always goes to the server.
     */
    public void refresh(int[] indexes) {
        for (int i : indexes) {

            Fragment f = getFragment(i);
            if (f != null) {
                if (f instanceof FrontHomeFragment) {
                    getFrontData();
                } else if (f instanceof FrontCampFragment) {
                    getFrontData();
                }else if (f instanceof FrontAlarmFragment) {
                    ((FrontAlarmFragment) f).refresh();
                } else if (f instanceof FrontHeartFragment) {
                    ((FrontHeartFragment) f).refresh();
                } else if (f instanceof FrontMoreFragment) {
                    ((FrontMoreFragment) f).refresh();
                }
            }
        }
    }



    private void phoneRegistConfirm() {
        // A null or empty phone number shows a dialog offering to open AccountSettingActivity.
        if (app.getMyPhone() == null || app.getMyPhone().isEmpty()) {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
            alert_confirm.setMessage(getString(R.string.plz_regist_phone));
            alert_confirm.setPositiveButton(getString(R.string.registration), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    push(AccountSettingActivity.class);
                }
            });
            alert_confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert_confirm.show();
        }
    }

    private void joinMemberFromGuest() {
        // A guest account shows a dialog offering to open AccountRegistActivity.
        if (app.isGuest()) {

            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
            alert_confirm.setTitle(getString(R.string.alert));
            alert_confirm.setMessage(getString(R.string.email_unregistered_account));
            alert_confirm.setPositiveButton(getString(R.string.registration), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    push(AccountRegistActivity.class);
                }
            });
            alert_confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert_confirm.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are forwarded only when a More fragment has been registered.
        Fragment moreFrag = getFragment(MORE_F);

        if (moreFrag != null) {
            ((FrontMoreFragment)moreFrag).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.err("REQ:" + requestCode + ",RET:" + resultCode + ",DATA:" + data);
        // Any result other than RESULT_OK, such as a cancel, is dropped before any request code is
        // checked.
        if (resultCode != RESULT_OK)
            return;

        Fragment moreFrag;

        switch (requestCode) {
            case CAMP_EVENT_VISIT:
                Bundle bundle = data.getBundleExtra("message");
                Camp camp = null;
                if (bundle != null) {
                    camp = (Camp)bundle.getSerializable("camp");
                }
                break;
            // Camera, gallery and crop results are all forwarded unchanged to the More fragment.
            case PICK_FROM_CAMERA:
                moreFrag = getFragment(MORE_F);
                if (moreFrag != null) {
                    ((FrontMoreFragment) moreFrag).onActivityResult(requestCode, resultCode, data);
                }
                break;
            case PICK_FROM_GALLERY:
                moreFrag = getFragment(MORE_F);
                if (moreFrag != null) {
                    ((FrontMoreFragment) moreFrag).onActivityResult(requestCode, resultCode, data);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                moreFrag = getFragment(MORE_F);
                if (moreFrag != null) {
                    ((FrontMoreFragment) moreFrag).onActivityResult(requestCode, resultCode, data);
                }
                break;
            // A result for request code 1 triggers a fresh server fetch of the main page.
            case 1:
                getFrontData();
                break;
        }
    }

    /**
     * It clears the activity pool, stops both background clients, finishes this activity and then
     * calls killApplication.
     */
    private void killAll() {
        app.clearActivityPool();
        app.stopGtimeClient();
        app.stopUcheck();
        this.finish();
        app.killApplication();
    }

    @Override
    public void onBackPressed() {
        hideLoadingDlg();
        // Back from any other tab scrolls the pager smoothly to the home tab. Back on the home tab
        // shuts the app down with no confirmation.
        if (tabLayout.getSelectedTabPosition() != WEBMAIN_F) {
            tabPager.setCurrentItem(WEBMAIN_F, true);
            currentPosition = WEBMAIN_F;
        } else {
            killAll();
        }
    }

    @Override
    public void metaDataArrived() {
        // An empty user code waits one second on the calling thread and then moves to
        // LoginActivity. Otherwise memberLogin runs, and its loginCompleted callback continues the
        // flow. In both cases the More fragment's UI is rebuilt.
        if (app.getMyCode().isEmpty()) {
            SystemClock.sleep(1000);
            move(LoginActivity.class);
        } else {
            if (app.metaDataExist())
                app.memberLogin();
        }

        // more
        Fragment f = getFragment(MORE_F);
        if (f != null) {
            ((FrontMoreFragment)f).settingMoreUI();
        }
    }

    @Override
    public void noMetaData() {

    }

    @Override
    public void loginCompleted() {
        // After login the two background services are started, and checkMainData picks up a fetch
        // that getFrontData had deferred.
        app.startUcheck();
        app.requestGtimeConnect();

        checkMainData();
    }

    @Override
    public void changeOnAirStatus(String changedStatus) {

        // The changed status string is not passed along; the home fragment is only told to update
        // its on-air state.
        Fragment f = getFragment(WEBMAIN_F);
        if (f != null) {
            ((FrontHomeFragment)f).changeOnAirStatus();
        }
    }

    @Override
    public void changePlayUserCnt(String cnt) {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.err(this.getClass(),  "::onConfigurationChanged() " + newConfig);

    }
    //endregion
}
