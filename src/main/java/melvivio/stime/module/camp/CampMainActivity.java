/*
 * Shows a camp's main screen as a fragment. It takes a Camp from its arguments and loads the
 * camp's full record from the server. From that result it builds the tab pager, the right-side
 * category menu, the banner, the join or cancel button and the write button. Tab fragments are
 * registered through putFragment, and getFragment finds them by type, so refresh, notifyData, list
 * callbacks, load-more and results from pushed screens reach the right tab. The membership state
 * in camp.getMyInfo() gates most actions: only state "2" lets the tabs page, opens search and menu
 * rows, and can show the write button. Opening the screen also records the visit locally and may
 * start an invite-code check that drives a reusable popup.
 */
package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.camp.adapter.CampRightMenuAdapter;
import melvivio.stime.module.camp.adapter.CampTabPagerAdapter;
import melvivio.stime.module.camp.fragment.CampAlbumFragment;
import melvivio.stime.module.camp.fragment.CampMemberFragment;
import melvivio.stime.module.camp.fragment.CampPostFragment;
import melvivio.stime.module.camp.fragment.CampSettingFragment;
import melvivio.stime.module.camp.fragment.CampVideoAlbumFragment;
import melvivio.stime.module.camp.listener.CampMemberClickListener;
import melvivio.stime.module.camp.listener.CampPostClickListener;
import melvivio.stime.module.camp.listener.CampRightMenuGroupListener;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostComment;
import melvivio.stime.module.db.CampEntranceDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.TyaViewPager;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Most list-listener callbacks are forwarded to the tab fragment that getFragment finds, and
 * several are left empty; the fragment also keeps a static pointer to itself for code that needs a
 * context from inside nested callbacks.
 */
public class CampMainActivity extends BaseFragment implements CampRightMenuGroupListener, CampPostClickListener, CampMemberClickListener, LoadMoreListener, EventOnAirListener {

    /**
     * Points at the most recent instance whose onCreateView got past the camp check; the
     * write-auth dialog builds on its context.
     */
    public static CampMainActivity campMainFrag;

    /**
     * Tab ids shared by getFragment, refresh, loadMore and the page listener; they equal pager
     * indexes when the member page is present, so Member_F 3 is that page.
     */
    public static final int Post_F                      = 0;
    public static final int Album_F                     = 1;
    public static final int Video_F                     = 2;
    public static final int Member_F                    = 3;
    public static final int Setting_F                   = 4;

    /**
     * Request codes matched in onPermissionResult and onFragmentResult; POST_WRITE is also sent
     * along with the editor push, so the editor's result comes back under it.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 2;
    private static final int POST_WRITE                     = 11;
    private static final int POST_EDITED                    = 12;
    private static final int MEMBER_EDIT                    = 14;
    private static final int CAMP_SETTING                   = 15;
    private static final int CAMP_DELETE                    = 16;
    private static final int EVENT_ADD                      = 17;
    private static final int EVENT_RUN                      = 18;
    private static final int HEART_AD                       = 31;

    /**
     * Pixel sizes computed in init; campInfoLoad sums them into the app bar's minimum height, and
     * three of them have public getters.
     */
    private int bannerHeight;
    private int tabHeight;
    private int actionBarHeight;
    private int etcBtnHeight;

    /**
     * Tab fragments registered through putFragment and searched by type in getFragment. Inside
     * campInfoLoad the int[] parameter of the same name hides this field.
     */
    private ArrayList<Fragment> frags = new ArrayList<>();

    /**
     * Index of the page last selected; -1 until setTab(0) runs in onCreateView. loadMore and the
     * POST_EDITED result read it to decide which tab to act on.
     */
    private int currentPosition = -1;

    private CampProfilePhotoViewer profileViewer;
    private CampJoinInfoViewer joinInfoViewer;

    private Camp camp;

    private CoordinatorLayout rootArea;
    private AppBarLayout smoothAppBar;
    private ImageView campBanner;
    private TabLayout tabLayout;
    private TyaViewPager tabPager;
    private Button writePostBtn;
    private TextView navTitleText;
    private ImageView navCloseBtn;
    private View rightMenuBackView;
    private NavigationView campRightMenu;
    private ExpandableListView rightMenuList;
    private CampRightMenuAdapter campRightMenuAdapter;

    private View etcBtnArea;
    private View joinBtn;
    private View joinCancelBtn;

    private CampTabPagerAdapter campTabPagerAdapter;

    /**
     * Right menu data rebuilt by setItems: group labels in display order and, keyed by label, the
     * child rows of the groups that have any.
     */
    private ArrayList<String> arrayGroup = new ArrayList<>();
    private HashMap<String, ArrayList<HashMap<String, String>>> arrayChild = new HashMap<>();

    /**
     * Invite-code popup views, created once in showRecommendationPopup and kept so later calls and
     * recommendRegister update the same dialog.
     */
    private AlertDialog recommendDialog;
    private ImageView recommendPopupClose;
    private View recommendRegisterArea;
    private View recommendResultArea;
    private EditText recommendCodeField;
    private Button recommendRegisterBtn;
    private TextView recommendResultTitle;
    private TextView recommendResultExplain;
    private Button recommendResultOkBtn;
    /**
     * Last known invite-code status as a string; "1.0" makes the popup open on the
     * already-registered result. Set by checkRecommendation and by a successful recommendRegister.
     */
    private String isRecommendation;

    /**
     * Reads the camp and request code from the arguments, then sets the screen up in a fixed
     * order: toolbar, view lookup, listeners, then init (which needs campBanner and navTitleText
     * already bound), and only then the first campInfoLoad for the post tab. Visit bookkeeping and
     * the invite-code check follow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.camp_main, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // requestCode is kept so that back on the post tab can return the camp through setResultOK
        // under the same code.
        Bundle b = getArguments();
        camp = null;
        if(b != null) {
            camp        = (Camp)b.getSerializable("camp");
            requestCode = b.getInt("requestCode");
        }
        // Either a number or a code is enough, since campInfoLoad sends both; a camp with neither
        // closes the screen at once after a toast.
        if (camp == null || (camp.getNo().isEmpty() && camp.getCampCode().isEmpty())) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return view;
        }

        // Set only after the camp check passes, so a screen closed for a missing camp never
        // becomes the shared instance.
        campMainFrag = this;

        settingToolBar(view);
        bindUIComponents(view);
        bindListeners();

        init();
        setTab(0);
        int[] args = {0};
        campInfoLoad(args);

        // The viewers attach to rootArea, which bindUIComponents has already looked up.
        profileViewer = new CampProfilePhotoViewer(activity, activity, rootArea);
        joinInfoViewer = new CampJoinInfoViewer(activity, rootArea);

        if (!camp.getNo().isEmpty()) {
            // Resets this camp's new-post alarm entry to "0" and records the entrance. Both are
            // keyed by camp number, so a camp opened only by code skips them.
            SharedPreferences campNewAlarm = activity.getSharedPreferences("CAMP_NEW_ALARM", Context.MODE_PRIVATE);
            SharedPreferences.Editor campNewAlarmEdit = campNewAlarm.edit();
            campNewAlarmEdit.putString(camp.getNo(), "0");
            campNewAlarmEdit.apply();

            CampEntranceDB campEntranceDB = new CampEntranceDB(activity);

            campEntranceDB.getWritableDatabase();
            campEntranceDB.put(camp.getNo());
            campEntranceDB.close();
        }

        // The stored recommendation value picks the path: none stored asks the server through
        // checkRecommendation; a stored "0.0" with a pending code held by app opens the popup
        // straight away; any other stored value shows nothing.
        PrefDB memberDB = new PrefDB(activity, "member");
        memberDB.getReadableDatabase();
        String memberRecommendation = memberDB.get("recommendation");
        memberDB.close();

        if (memberRecommendation == null || memberRecommendation.isEmpty()) {
            checkRecommendation();  // 추천코드 등록여부 확인
        } else{
            if (memberRecommendation != null && memberRecommendation.equals("0.0") && !app.getRecommendationCode().isEmpty()) { // 추천인코드 등록된 경우이면, 팝업 열어줌
                showRecommendationPopup();
            }
        }

        return view;
    }

    /**
     * campInfoLoad replaces this object on every successful load, so a reference taken before a
     * load may differ from the current one.
     */
    public Camp getCamp() {
        return camp;
    }

    public CampProfilePhotoViewer getProfileViewer() {
        return profileViewer;
    }

    /**
     * Installs the fragment's toolbar as the activity's action bar with a back arrow. The title
     * goes to a separate marquee text view (selected, single line, ellipsized) while the toolbar's
     * own title stays empty. setHasOptionsMenu makes onPrepareOptionsMenu and
     * onOptionsItemSelected run for this fragment.
     */
    private void settingToolBar(View view){
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back_white);
        toolbar.setTitle("");

        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(camp.getName());
        toolbarTitle.setSelected(true);
        toolbarTitle.setSingleLine(true);
        toolbarTitle.setFocusable(true);
        toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setHasOptionsMenu(true);
    }

    /**
     * Sizes the banner to 16:9 of the screen's shorter side, so rotation gives the same height.
     * Example: a real size of 1920x1080 is swapped to width 1080, giving 9*1080/16 = 607 px after
     * integer division. It also measures the tab and extra-button rows and the theme's action bar
     * height.
     */
    private void init(){
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        // getRealSize includes the system bars and exists from API 17; older devices fall back to
        // getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        int width   = size.x;
        int height  = size.y;

        if(width > height){
            height = size.x;
            width  = size.y;
        }

        // 16:9 banner based on the shorter screen side
        height = 9 * width / 16;

        bannerHeight = height;

        // 45dp converted with the display density, e.g. 45 * 3.0 = 135 px on a density-3 screen;
        // the extra-button row below uses the same size.
        tabHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0F, getResources().getDisplayMetrics());

        TypedValue tv = new TypedValue();
        // With resolveRefs true the attribute yields the dimension's resource id, which is then
        // read as whole pixels.
        activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        etcBtnHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0F, getResources().getDisplayMetrics());

        // The height is written into the existing params object; this runs before the first layout
        // pass, which reads it then.
        ViewGroup.LayoutParams bannerParams = campBanner.getLayoutParams();
        bannerParams.height = bannerHeight;

        navTitleText.setText(camp.getName());
    }

    public int getBannerHeight() {
        return bannerHeight;
    }
    public int getTabHeight() {
        return tabHeight;
    }
    public int getActionBarHeight() {
        return actionBarHeight;
    }

    /**
     * Looks up every view used later; setupWithViewPager ties the tab strip to the pager, so the
     * tabs are created from the pager's adapter once campInfoLoad sets it.
     */
    private void bindUIComponents(View view){
        rootArea            = (CoordinatorLayout)view.findViewById(R.id.rootArea);
        tabPager            = (TyaViewPager)view.findViewById(R.id.tabPager);
        smoothAppBar        = (AppBarLayout)view.findViewById(R.id.smoothAppBar);
        campBanner          = (ImageView)view.findViewById(R.id.campBanner);
        etcBtnArea          = view.findViewById(R.id.etcBtnArea);
        joinBtn             = view.findViewById(R.id.joinBtn);
        joinCancelBtn       = view.findViewById(R.id.joinCancelBtn);
        tabLayout           = (TabLayout)view.findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(tabPager);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.front_selected_tab));

        navTitleText = view.findViewById(R.id.navTitleText);
        navCloseBtn = view.findViewById(R.id.navCloseBtn);
        rightMenuBackView = view.findViewById(R.id.rightMenuBackView);
        campRightMenu = view.findViewById(R.id.campRightMenu);
        rightMenuList = view.findViewById(R.id.rightMenuList);
        writePostBtn        = (Button)view.findViewById(R.id.writePostBtn);
    }

    /**
     * Wires the tab, page, menu and write-button handlers. Each of them reads the camp field when
     * it fires, so it follows the latest loaded state.
     */
    private void bindListeners(){
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab tap moves the pager only for state "2"; for other states the strip's
                // selection can change while the page stays.
                if (camp.getMyInfo() != null && camp.getMyInfo().getState().equals("2")) {
                    tabPager.setCurrentItem(tab.getPosition(), true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Leaving the post page collapses the app bar without animation and hides the
                // write button, and the album, video and member pages reload their lists on
                // arrival. Returning to the post page re-fetches the camp itself; that callback
                // may show the write button again and then refreshes the post tab.
                if (position != Post_F) {
                    smoothAppBar.setExpanded(false, false);
                    writePostBtn.setVisibility(View.GONE);

                    if (position == Album_F) {
                        int[] args = {Album_F};
                        refresh(args);
                    } else if (position == Video_F) {
                        int[] args = {Video_F};
                        refresh(args);
                    } else if (position == Member_F && !camp.isMemberHidden()) {
                        int[] args = {Member_F};
                        refresh(args);
                    }
                } else {
                    smoothAppBar.setExpanded(true, false);

                    int[] args = {Post_F};
                    campInfoLoad(args);
                }
                // Recorded after the refresh calls; loadMore and the POST_EDITED result read it
                // later.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Both the close icon and the dimmed backdrop hide the right menu.
        navCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                campRightMenu.setVisibility(View.GONE);
            }
        });

        rightMenuBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                campRightMenu.setVisibility(View.GONE);
            }
        });

        // Consuming group clicks keeps the groups, all expanded in campInfoLoad, from collapsing.
        rightMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Rows act only for state "2": the menu closes and rightMenuChildClick handles the row;
        // other states get a join prompt. Both paths return false, leaving the list's default
        // child handling in place.
        rightMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if(camp.getMyInfo() != null && camp.getMyInfo().getState().equals("2")){
                    campRightMenu.setVisibility(View.GONE);
                    rightMenuChildClick(groupPosition, childPosition);
                    return false;
                }else{
                    toast(getString(R.string.camp_join_plz));
                    return false;
                }
            }
        });

        // A phone value containing "_" first asks the server whether writing is allowed (mode
        // campWrite_auth). "ERR:AUTH" offers a move to account settings, and any other header
        // opens the post editor. Other phones go to the editor directly. In both cases the editor
        // opens only when isMemberMe is true, and it is pushed with POST_WRITE so that
        // onFragmentResult adds the new post to the post tab. With no metadata the "_" path does
        // nothing.
        writePostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Debug.log("writePost: " + app.getMyPhone());

                if (app.getMyPhone().contains("_")) {
                    if (app.metaDataExist()) {
                        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                        final String url = app.getMetaData().getAuthManagementUrl();
                        final String[] httpParams = {"mode", "campWrite_auth"};

                        new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                            public void completed(Object result, String response) {
                                try {
                                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                                    if (map.get("header").equals("ERR:AUTH")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(campMainFrag.getContext());
                                        builder.setTitle(getString(R.string.alert));
                                        builder.setMessage(getString(R.string.need_phone));
                                        builder.setPositiveButton(getString(R.string.move),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        activity.push(AccountSettingActivity.class);
                                                    }
                                                }
                                        ).setNegativeButton(getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                        );
                                        builder.show();
                                    }else {
                                        if (getCamp().isMemberMe()) {
                                            Bundle params = new Bundle();
                                            params.putSerializable("camp", getCamp());
                                            params.putInt("requestCode", POST_WRITE);
                                            activity.fragmentPush(CampPostEditActivity.class, params);
                                        }
                                    }
                                } catch (Exception e) {
                                    Debug.err(e);
                                    error();
                                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                                }
                            }

                            public void failed() {
                                // Retry re-clicks the same button, which runs the whole check
                                // again.
                                indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        v.performClick();
                                    }
                                });
                            }

                            public void error() {
                                indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        v.performClick();
                                    }
                                });
                            }

                            @Override
                            public void errorLog(String errorMessage, String response) {
                                app.saveErrorLog(campMainFrag.getContext(), response, url, httpParams[1], errorMessage);
                            }
                        });
                    }
                } else {
                    if (getCamp().isMemberMe()) {
                        Bundle params = new Bundle();
                        params.putSerializable("camp", getCamp());
                        params.putInt("requestCode", POST_WRITE);
                        activity.fragmentPush(CampPostEditActivity.class, params);
                    }
                }
            }
        });
    }

    /**
     * Only records the position; the pager itself is not moved.
     */
    private void setTab(int position) {
        currentPosition = position;
    }

    /**
     * Adds a tab fragment once. Fragment equality is identity, so the same instance is ignored,
     * while a new instance of the same type is appended after the old one, and getFragment keeps
     * returning the first.
     */
    public void putFragment(Fragment fragment) {
        if(!frags.contains(fragment)) {
            frags.add(fragment);
        }
    }

    /**
     * Returns the first registered fragment whose type matches the tab id, or null when none is
     * registered or the id is unknown; the pager position plays no part.
     */
    public Fragment getFragment(int tab){
        for(Fragment frag : frags){
            if(tab == Post_F && frag instanceof CampPostFragment){
                return frag;
            }else if(tab == Album_F && frag instanceof CampAlbumFragment){
                return frag;
            }else if(tab == Member_F && frag instanceof CampMemberFragment){
                return frag;
            }else if(tab == Setting_F && frag instanceof CampSettingFragment){
                return frag;
            }else if(tab == Video_F && frag instanceof CampVideoAlbumFragment){
                return frag;
            }
        }
        return null;
    }

    /**
     * Re-fetches the camp (mode cafe, by number and code), replaces the camp field, rebuilds the
     * screen from it and then refreshes the tab ids passed in. Without network it only toasts.
     * Without metadata it shows a snackbar whose retry calls it again with the same ids. After a
     * failed or broken request the retry clears the activity pool, stops the app's background
     * clients and restarts at the intro screen.
     */
    public void campInfoLoad(final int[] frags) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }
        dismissSnackbar();

        if (app.metaDataExist()) {
            final String url = app.getMetaData().getCampActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] httpParams = {
                    "mode", "cafe",
                    "cafeNo", camp.getNo(),
                    "cafe_code", camp.getCampCode()
            };

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String response) {
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) result;

                        // Only "OK" counts as success; another header goes to failed(), and a map
                        // without a header throws and lands in the catch.
                        if (map.get("header").equals("OK")) {
                            camp = new Camp((HashMap) map.get("content"));

                            // The pager adapter is made only on the first successful load, with
                            // that load's camp; later loads keep it and update only the other
                            // views.
                            if (campTabPagerAdapter == null) {
                                campTabPagerAdapter = new CampTabPagerAdapter(activity.getSupportFragmentManager(), activity, camp);
                                tabPager.setAdapter(campTabPagerAdapter);

                                // Sets tab icons by index: 0 news, 1 album, 2 video. With four
                                // pages index 3 gets the settings icon; otherwise index 3 gets
                                // members and 4 settings.
                                for (int i = 0; i < tabPager.getAdapter().getCount(); i++) {
                                    if (i == 0) {
                                        tabLayout.getTabAt(i).setIcon(R.drawable.camp_menu_news_select);
                                    } else if (i == 1) {
                                        tabLayout.getTabAt(i).setIcon(R.drawable.camp_menu_album_select);
                                    } else if (i == 2) {
                                        tabLayout.getTabAt(i).setIcon(R.drawable.camp_menu_video_album_select);
                                    }

                                    if(tabPager.getAdapter().getCount() == 4) {
                                        if (i == 3) {
                                            tabLayout.getTabAt(i).setIcon(R.drawable.camp_menu_setting_select);
                                        }
                                    } else {
                                        if (i == 3) {
                                            tabLayout.getTabAt(i).setIcon(R.drawable.camp_menu_member_select);
                                        } else if (i == 4) {
                                            tabLayout.getTabAt(i).setIcon(R.drawable.camp_menu_setting_select);
                                        }
                                    }
                                }
                            }

                            // The right menu gets a fresh adapter on every load, with all groups
                            // expanded, so category changes appear without any other refresh.
                            setItems();

                            campRightMenuAdapter = new CampRightMenuAdapter(activity, arrayGroup, arrayChild);
                            campRightMenuAdapter.notifyDataSetChanged();
                            rightMenuList.setAdapter(campRightMenuAdapter);

                            int count = campRightMenuAdapter.getGroupCount();
                            for(int i = 0; i < count; i++) {
                                rightMenuList.expandGroup(i);
                            }

                            toolbarTitle.setText(camp.getName());

                            // For any state other than "2", the pager stops swiping and each tab
                            // view swallows touches. The app bar's minimum height then also keeps
                            // the join-button row, e.g. 168 + 135 + 2 + 135 = 440 px, against 168
                            // + 135 + 2 = 305 px for state "2". The touch listener reads the camp
                            // field at touch time, so after a reload into state "2" it lets
                            // touches through.
                            if(camp.getMyInfo() == null || !camp.getMyInfo().getState().equals("2")) {
                                tabPager.setPagingEnabled(false);

                                int minHeight = actionBarHeight + tabHeight + 2 + etcBtnHeight;
                                smoothAppBar.setMinimumHeight(minHeight);

                                LinearLayout tabLayouts = (LinearLayout)tabLayout.getChildAt(0);

                                for (int i = 0; i < tabLayouts.getChildCount(); i++) {
                                    View tabView = tabLayouts.getChildAt(i);
                                    tabView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            return camp.getMyInfo() == null || !camp.getMyInfo().getState().equals("2");
                                        }
                                    });
                                }
                            } else {
                                tabPager.setPagingEnabled(true);

                                int minHeight = actionBarHeight + tabHeight + 2;
                                smoothAppBar.setMinimumHeight(minHeight);
                            }

                            if(camp.getMyInfo() != null && camp.getMyInfo().getState().equals("2") && (camp.isOwner(app.getMyID()) || camp.isCampManagerMe() || camp.canWrite())){ //글쓰기: 작성자와 권한자에게만 보임
                                // The button is shown only while the post page is current; on
                                // other pages it stays as onPageSelected left it.
                                if(tabPager.getCurrentItem() == 0) {
                                    writePostBtn.setVisibility(View.VISIBLE);
                                }
                            }else{
                                writePostBtn.setVisibility(View.GONE);
                            }

                            // A non-empty banner name without "default" loads from the image host
                            // and the camp image folder through Glide, with a blue default on
                            // error. Otherwise the built-in image is shown over the camp's banner
                            // colour; an invalid colour string makes parseColor throw, which ends
                            // in the catch and the error snackbar.
                            String banner;
                            if(app.metaDataExist() && !camp.getBanner().isEmpty() && !camp.getBanner().contains("default")) {
                                MetaData metaData = app.getMetaData();
                                banner = String.format("%s%s%s", metaData.getMainImgHost(), metaData.getImgDir("cafe"), camp.getBanner());

                                Glide.with(getContext())
                                        .load(banner)
                                        .error(R.drawable.default_camp_blue)
                                        .fitCenter()
                                        .into(campBanner);
                            }else {
                                campBanner.setImageResource(R.drawable.default_camp);
                                campBanner.setBackgroundColor(Color.parseColor(camp.getBannerBg()));
                            }

                            // settingEtcBtn must run after the camp field is replaced, since it
                            // reads the new membership state; the tab refresh comes last, once the
                            // screen reflects the new camp.
                            settingEtcBtn();

                            refresh(frags);
                        } else {
                            failed();
                            errorLog(String.valueOf(map), response);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                public void failed() {
                    indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            app.clearActivityPool();
                            app.stopGtimeClient();
                            app.stopUcheck();
                            activity.move(app.getIntroClass());
                        }
                    });
                }

                public void error() {
                    indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            app.clearActivityPool();
                            app.stopGtimeClient();
                            app.stopUcheck();
                            activity.move(app.getIntroClass());
                        }
                    });
                }

                @Override
                public void errorLog(String errorMessage, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], errorMessage);
                }
            });
        } else {
            indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    campInfoLoad(frags);
                }
            });
        }
    }

    /**
     * Rebuilds the right-menu data. The member group is left out when the camp hides members, so
     * every later group moves up one position. The post group gets the camp's category list as
     * children, and the invite group gets one child whose "no" is "memberInvite", which
     * rightMenuChildClick treats as the invite action. Other groups have no child entry.
     */
    private void setItems() {
        arrayGroup.clear();
        arrayChild.clear();

        arrayGroup.add(getString(R.string.post));
        arrayGroup.add(getString(R.string.gallery));
        arrayGroup.add(getString(R.string.video));
        if(!camp.isMemberHidden()) {
            arrayGroup.add(getString(R.string.member));
        }
        arrayGroup.add(getString(R.string.invite_title));
        arrayGroup.add(getString(R.string.setting));
        arrayGroup.add(getString(R.string.help));

        ArrayList<HashMap<String, String>> childItems = new ArrayList<>();
        if(camp.getCategoryList() != null && !camp.getCategoryList().isEmpty()){
            childItems = camp.getCategoryList();
            for(int i = 0 ; i < childItems.size() ; i++){
                arrayChild.put(arrayGroup.get(0), childItems);
            }
        }

        ArrayList<HashMap<String, String>> inviteItems = new ArrayList<>();
        HashMap<String, String> invite = new HashMap<>();
        invite.put("no", "memberInvite");
        invite.put("name", getString(R.string.invite_link_copy));
        inviteItems.add(invite);
        arrayChild.put(getString(R.string.invite_title), inviteItems);
    }

    /**
     * Calls each listed tab's reload method in array order and skips ids with no registered
     * fragment; the post and settings fragments use refresh, the others reload their lists.
     */
    public void refresh(int[] tabs) {
        for(int tab : tabs) {
            Fragment fragment = getFragment(tab);
            if (fragment != null) {
                if (fragment instanceof CampPostFragment) {
                    ((CampPostFragment)fragment).refresh();
                } else if (fragment instanceof CampAlbumFragment) {
                    ((CampAlbumFragment)fragment).loadPhotoList();
                } else if (fragment instanceof CampMemberFragment) {
                    ((CampMemberFragment)fragment).loadMemberList();
                } else if (fragment instanceof CampSettingFragment) {
                    ((CampSettingFragment)fragment).refresh();
                } else if (fragment instanceof CampVideoAlbumFragment) {
                    ((CampVideoAlbumFragment)fragment).loadVideoList();
                }
            }
        }
    }

    /**
     * Only the post tab reacts; other ids are ignored. It calls the post fragment's notifyData,
     * not its refresh.
     */
    public void notifyData(int[] tabs) {
        for(int tab : tabs) {
            Fragment fragment = getFragment(tab);
            if (fragment != null) {
                if (fragment instanceof CampPostFragment) {
                    ((CampPostFragment)fragment).notifyData();
                }
            }
        }
    }

    /**
     * Hides the extra-button row and both buttons, then shows at most one: the join button when
     * the state is null or empty, the cancel button when it is "1". Open type "3", a missing
     * myInfo or any other state leaves all three hidden. A click listener is set each time its
     * button is shown.
     */
    public void settingEtcBtn() {
        etcBtnArea.setVisibility(View.GONE);
        joinBtn.setVisibility(View.GONE);
        joinCancelBtn.setVisibility(View.GONE);

        if(getCamp().getOpenType().equals("3")){
            return;
        }

        if(getCamp().getMyInfo() == null) {
            return;
        }

        String state = getCamp().getMyInfo().getState();
        Debug.log("State: " + state);
        if(state == null || state.isEmpty()){
            etcBtnArea.setVisibility(View.VISIBLE);
            joinBtn.setVisibility(View.VISIBLE);
            joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, so the join uses the latest loaded camp's number, name
                    // and host.
                    join(camp.getNo(), camp.getName(), camp.getHost());
                }
            });
            return;
        }

        if(state.equals("1")){ //가입대기 상태
            etcBtnArea.setVisibility(View.VISIBLE);
            joinCancelBtn.setVisibility(View.VISIBLE);
            joinCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelJoin();
                }
            });
            return;
        }
    }

    /**
     * Sends a join request (mode new) with the camp number and the user's phone. On OK, if a camp
     * screen is on top of MainActivity it reloads this camp's info for the post tab; otherwise it
     * opens MainActivity aimed at this class with a Camp built from just the three arguments.
     * ERR:AUTH offers account settings, a non-empty content string is shown as the server's
     * message, and anything else counts as a failure.
     */
    public void join(final String campNo, final String campName, final String campHost) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String url = app.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] httpParams = {
                    "mode", "new",
                    "cafeNo", campNo,
                    "phone", app.getMyPhone()
            };
            // Shown here and hidden at the start of completed, failed and error, so every outcome
            // removes it.
            app.showLoadingDlg();

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String response) {
                    app.hideLoadingDlg();
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) result;

                        if (map.get("header").equals("OK")) {
                            if(app.getTopActivity() instanceof MainActivity && activity.getTopFragment() instanceof CampMainActivity) {
                                int[] args = {Post_F};
                                campInfoLoad(args);
                            } else {
                                Camp camp = new Camp(campNo, campName, campHost);

                                Bundle params = new Bundle();
                                params.putSerializable("targetCls", CampMainActivity.class);
                                params.putSerializable("camp", camp);

                                app.push(MainActivity.class, params, "message", 1);
                            }
                        } else if(map.get("header").equals("ERR:AUTH")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getString(R.string.alert));
                            builder.setMessage(getString(R.string.need_phone));
                            builder.setPositiveButton(getString(R.string.move),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            app.push(AccountSettingActivity.class);
                                        }
                                    }
                            ).setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                            builder.show();
                        } else if (map.get("content") != null && !((String) map.get("content")).isEmpty()) { //가입 불가 메세지
                            final String contentStr = ((String) map.get("content")).toString();

                            defaultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, contentStr, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            failed();
                            errorLog(String.valueOf(map), response);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                public void failed() {
                    app.hideLoadingDlg();
                    toast(R.string.save_failed);
                }

                public void error() {
                    app.hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorMessage, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], errorMessage);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Withdraws a pending join (mode del) by the member record number in myInfo; settingEtcBtn
     * shows the cancel button only after checking that myInfo is present.
     */
    public void cancelJoin() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String url = app.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            final String[] httpParams = {
                    "mode", "del",
                    "items", getCamp().getMyInfo().getNo()
            };
            showLoadingDlg();

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String response) {
                    hideLoadingDlg();
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) result;

                        // On success the join button comes back at once, and the camp info
                        // reloads so the button gets its listener for the new, empty state.
                        if (map.get("header").equals("OK")) {
                            etcBtnArea.setVisibility(View.VISIBLE);
                            joinBtn.setVisibility(View.VISIBLE);
                            joinCancelBtn.setVisibility(View.GONE);
                            campInfoLoad(new int[]{Post_F});
                        } else {
                            failed();
                            errorLog(String.valueOf(map), response);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                public void failed() {
                    hideLoadingDlg();
                    toast(R.string.save_failed);
                }

                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorMessage, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], errorMessage);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Routes results from pushed screens by request code. POST_WRITE adds to the post tab.
     * POST_EDITED applies only while the post page is current and passes the edited post, its list
     * position and its type before and after. MEMBER_EDIT and EVENT_RUN reload one tab.
     * CAMP_SETTING reloads the camp itself and then the settings tab. CAMP_DELETE refreshes the
     * camp list and finishes the activity. HEART_AD calls the post tab's watchHeartAd(true).
     * Unlisted codes are ignored.
     */
    @Override
    public void onFragmentResult(int req, int result, Bundle data, Intent intent) {
        Debug.err("REQ:" + req + ",BUNDLE:" + data + ",INTENT:" + intent);
        switch (req) {
            case POST_WRITE:
                Fragment fragPost = getFragment(Post_F);
                if (fragPost != null) {
                    ((CampPostFragment)fragPost).dataAdd();
                }
                break;

            case POST_EDITED:
                if(currentPosition == 0) {
                    CampPost belongPost = (CampPost)data.getSerializable("post");
                    int position        = data.getInt("position");
                    String prevType     = data.getString("prevType");
                    String currentType  = data.getString("currentType");

                    Fragment fragEdited = getFragment(Post_F);
                    if (fragEdited != null) {
                        ((CampPostFragment)fragEdited).dataChange(position, belongPost, prevType, currentType);
                    }
                }
                break;

            case MEMBER_EDIT:
                refresh(new int[]{Member_F});
                break;

            case CAMP_SETTING:
                campInfoLoad(new int[]{Setting_F});
                break;

            case EVENT_RUN:
                refresh(new int[]{Post_F});
                break;

            case CAMP_DELETE:
                campActivityFinish();
                // falls through to the heart ad handling

            case HEART_AD:
                Fragment fragHeart = getFragment(Post_F);
                if (fragHeart != null) {
                    ((CampPostFragment)fragHeart).watchHeartAd(true);
                }
                break;
        }
    }

    /**
     * Runs after the call-phone permission request and dials the number held by the profile popup
     * with ACTION_CALL; without the permission, startActivity throws SecurityException, which is
     * only logged.
     */
    @Override
    public void onPermissionResult(int req) {
        if (req == PERMISSIONS_REQUEST_CALL_PHONE) {
            try {
                String  url = "tel:";
                        url += profileViewer.getPhone();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (SecurityException e) {
                Debug.err(e);
            }
        }
    }

    /**
     * Fetches a member's full profile (mode member) with the user code at index 5 of profileData.
     * A non-empty answer shows the popup from a CampMember. An empty answer, a failed request or
     * missing metadata shows it from the list data instead, while an exception only toasts.
     */
    @Override
    public void showProfile(final ArrayList<String> profileData) {
        if (app.metaDataExist()) {
            final String url = app.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            final String[] httpParams = {
                    "mode", "member",
                    "cafeNo", camp.getNo(),
                    "ucode", profileData.get(5)
            };

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String response) {
                    try {
                        HashMap map = (HashMap)result;

                        if (map.size() > 0) {
                            CampMember campMember = new CampMember(map);
                            profileViewer.showPopup(getCamp(), campMember, app);
                        } else {
                            failed();
                            errorLog(String.valueOf(map), response);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                public void failed() {
                    profileViewer.showPopup(getCamp(), profileData, app);
                }

                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorMessage, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], errorMessage);
                }
            });
        } else {
            profileViewer.showPopup(getCamp(), profileData, app);
        }

    }

    @Override
    public void linkClick(String url) {

    }

    @Override
    public void addVote(String fileNo) {

    }

    @Override
    public void updateVote(String fileNo, String check) {

    }

    @Override
    public void finishVote(String fileNo) {

    }

    @Override
    public void getMySubmitContent() {

    }

    /**
     * Forwards to the post tab when it is registered; the cast holds because getFragment returns
     * only a CampPostFragment for Post_F, and the same applies to the other forwards below.
     */
    @Override
    public void commentClick(int position) {
        Fragment fragPost = getFragment(Post_F);
        if (fragPost != null) {
            ((CampPostFragment)fragPost).commentClick(position);
        }
    }

    @Override
    public void postClick(int position) {
        Fragment fragPost = getFragment(Post_F);
        if (fragPost != null) {
            ((CampPostFragment)fragPost).postClick(position);
        }
    }

    @Override
    public void commentTag(String tagUrl, String tagNick, int position) {

    }

    @Override
    public void showReplyComment(CampPostComment comment) {

    }

    @Override
    public int checkReplyComment(CampPostComment comment) {
        return 0;
    }

    @Override
    public void commentReplyClick(CampPostComment comment) {

    }

    @Override
    public void attachClick(String url) {

    }

    @Override
    public void showPostReportMenu(CampPost post) {
        Fragment fragPost = getFragment(Post_F);
        if (fragPost != null) {
            ((CampPostFragment)fragPost).showPostReportMenu(post);
        }
    }

    @Override
    public void emotionClick(CampPost post) {

    }

    @Override
    public void moreCommentClick(CampPostComment comment) {

    }

    @Override
    public void changePlayUserCnt(String cnt) {

    }

    /**
     * Join approvals and refusals go to the member tab; nothing happens when it is not registered.
     */
    @Override
    public void approveJoin(String memberNo) {
        Fragment fragMember = getFragment(Member_F);
        if (fragMember != null) {
            ((CampMemberFragment)fragMember).approveJoin(memberNo);
        }
    }

    @Override
    public void refuseJoin(String memberNo) {
        Fragment fragMember = getFragment(Member_F);
        if (fragMember != null) {
            ((CampMemberFragment)fragMember).refuseJoin(memberNo);
        }
    }

    /**
     * Loads more items for the page in currentPosition; only the post, album and member pages take
     * part, so video and settings ignore the call.
     */
    @Override
    public void loadMore() {
        if(currentPosition == Post_F) {
            Fragment fragPost = getFragment(Post_F);
            if (fragPost != null) {
                ((CampPostFragment)fragPost).loadMore();
            }
        } else if(currentPosition == Album_F) {
            Fragment fragPhoto = getFragment(Album_F);
            if (fragPhoto != null) {
                ((CampAlbumFragment)fragPhoto).loadMore();
            }
        } else if(currentPosition == Member_F) {
            Fragment fragMember = getFragment(Member_F);
            if (fragMember != null) {
                ((CampMemberFragment)fragMember).loadMore();
            }
        }
    }

    /**
     * The onAir value is not passed on; the post fragment is only told to update its on-air state.
     */
    @Override
    public void changeOnAirStatus(String onAir) {
        Fragment fragPost = getFragment(Post_F);
        if (fragPost != null) {
            ((CampPostFragment)fragPost).changeOnAirStatus();
        }
    }

    /**
     * Needs a phone that is non-empty and does not start with "_"; otherwise it offers a move to
     * account settings. The popup is built once and kept in recommendDialog. Each later call
     * reuses it, switches to the already-registered result when isRecommendation is "1.0", and
     * pre-fills any pending code held by app.
     */
    public void showRecommendationPopup() {
        String mobile = app.getMyPhone();
        if (mobile != null && !mobile.isEmpty() && !mobile.startsWith("_")) {        // 이전 방식의 mobile 존재하면, 이것만!!!
            if (recommendDialog == null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.recommendation_popup, (ViewGroup) activity.findViewById(R.id.popupRootArea));

                // These locals hide the fields of the same names; they are copied into the fields
                // below so that recommendRegister updates the same views.
                ImageView recommendPopupClose   = layout.findViewById(R.id.recommendPopupClose);
                View recommendRegisterArea      = layout.findViewById(R.id.recommendRegisterArea);
                View recommendResultArea        = layout.findViewById(R.id.recommendResultArea);
                EditText recommendCodeField     = layout.findViewById(R.id.recommendCodeTxt);
                Button recommendRegisterBtn     = layout.findViewById(R.id.recommendRegisterBtn);
                TextView recommendResultTitle   = layout.findViewById(R.id.recommendResultTitle);
                TextView recommendResultExplain = layout.findViewById(R.id.recommendResultExplain);
                Button recommendResultOkBtn     = layout.findViewById(R.id.recommendResultOkBtn);

                recommendRegisterArea.setVisibility(View.VISIBLE);
                recommendResultArea.setVisibility(View.GONE);
                this.recommendRegisterArea = recommendRegisterArea;
                this.recommendResultArea = recommendResultArea;
                this.recommendCodeField = recommendCodeField;
                this.recommendRegisterBtn = recommendRegisterBtn;
                this.recommendResultTitle = recommendResultTitle;
                this.recommendResultExplain = recommendResultExplain;
                this.recommendResultOkBtn = recommendResultOkBtn;
                this.recommendPopupClose = recommendPopupClose;

                // Back and the close icon both dismiss the popup, reset it to the input state and
                // drop the pending code in app, so it will not pre-fill again; the OK button
                // resets but keeps that code. Returning true for back stops the dialog's default
                // cancel.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            recommendDialog.dismiss();
                            recommendCodeField.setText("");
                            recommendResultArea.setVisibility(View.GONE);
                            recommendRegisterArea.setVisibility(View.VISIBLE);
                            app.setRecommendationCode("");
                            return true;
                        }
                        return false;
                    }
                });

                recommendPopupClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recommendDialog.dismiss();
                        recommendCodeField.setText("");
                        recommendResultArea.setVisibility(View.GONE);
                        recommendRegisterArea.setVisibility(View.VISIBLE);
                        app.setRecommendationCode("");
                    }
                });

                // Empty input only toasts; no request is sent.
                recommendRegisterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String code = recommendCodeField.getText().toString();
                        if (code.isEmpty()) {
                            activity.toast(R.string.plz_enter_inviter_code);
                        } else {
                            recommendRegister(code);
                        }
                    }
                });

                recommendResultOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recommendDialog.dismiss();
                        recommendCodeField.setText("");
                        recommendResultArea.setVisibility(View.GONE);
                        recommendRegisterArea.setVisibility(View.VISIBLE);

                    }
                });

                // Checked before the dialog is first shown, so a user already registered opens
                // straight onto the result view.
                if (isRecommendation != null && !isRecommendation.isEmpty() && isRecommendation.equals("1.0")) {
                    recommendResultTitle.setText(R.string.inviter_acquire_already_register);
                    recommendResultExplain.setText(R.string.inviter_acquire_already_register_help);
                    recommendRegisterArea.setVisibility(View.GONE);
                    recommendResultArea.setVisibility(View.VISIBLE);
                }

                // Pre-fills a code already held by the app, so the user only has to submit it.
                if (!app.getRecommendationCode().isEmpty())
                    recommendCodeField.setText(app.getRecommendationCode());

                dialog.setView(layout);
                recommendDialog = dialog.create();
                recommendDialog.show();

            } else {
                if (isRecommendation != null && !isRecommendation.isEmpty() && isRecommendation.equals("1.0")) {
                    recommendResultTitle.setText(R.string.inviter_acquire_already_register);
                    recommendResultExplain.setText(R.string.inviter_acquire_already_register_help);
                    recommendRegisterArea.setVisibility(View.GONE);
                    recommendResultArea.setVisibility(View.VISIBLE);
                }

                if (!app.getRecommendationCode().isEmpty())
                    recommendCodeField.setText(app.getRecommendationCode());

                recommendDialog.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.tya_inviter_mobile_auth));
                builder.setPositiveButton(getString(R.string.registration),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.push(AccountSettingActivity.class);
                            }
                        }
                ).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
            builder.show();
        }
    }

    /**
     * Asks the heart service whether an invite code is stored (mode check_save_by_invite). On "ok"
     * the "exist" value is saved in the member PrefDB and in isRecommendation, and the popup opens
     * unless it is "1.0". When "exist" is a JSON number, Gson's Object mapping gives a Double, so
     * 1 reads as "1.0" through toString. "err" toasts, other headers do nothing, and without
     * metadata no request is made.
     */
    private void checkRecommendation() {
        if (app.metaDataExist()) {
            String url = app.getMetaData().getHeartUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] httpParams = {
                    "mode", "check_save_by_invite"
            };

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String response) {
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) result;
                        // This service answers in lower case, unlike the "OK" of the camp
                        // requests.
                        if (map.get("header").equals("ok")) {
                            String recommendation = map.get("exist").toString();

                            PrefDB memberDB = new PrefDB(activity, "member");
                            memberDB.getWritableDatabase();

                            memberDB.put("recommendation", recommendation);
                            memberDB.close();

                            isRecommendation = recommendation;

                            if (isRecommendation == null || isRecommendation.isEmpty() || !isRecommendation.equals("1.0")) {
                                showRecommendationPopup();  // 팝업은 열되, 추천인 코드 없는 것임. 추천인코드 없으면, 등록하라고 할 것임.
                            }
                        } else if (map.get("header").equals("err")) {
                            activity.toast(R.string.check_inviter_fail);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                // Both retries simply run the check again.
                public void failed() {
                    activity.indefiniteSnackbar(rootArea ,R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkRecommendation();
                        }
                    });
                }

                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkRecommendation();
                        }
                    });
                }

                @Override
                public void errorLog(String errorMessage, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], errorMessage);
                }
            });

        }

    }

    /**
     * Submits the entered code (mode save_by_invite). A null result leaves the popup as it is. Any
     * map clears the input, hides the keyboard and switches to the result area. "ok" shows
     * success, stores "1.0" in isRecommendation and in the member PrefDB, and drops the pending
     * code. "err" picks the explanation by the numeric code. A non-numeric code makes parseInt
     * throw, which ends in error() and the generic failure text.
     */
    private void recommendRegister(String senderCode) {
        String url = app.getMetaData().getHeartUrl();
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        final String[] httpParams = {
                "mode", "save_by_invite",
                "sender", senderCode
        };

        new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
            public void completed(Object result, String response) {
                try {
                    if (result != null) {
                        HashMap<String, String> map = (HashMap<String, String>)result;
                        recommendCodeField.setText("");
                        Util.hideKeyboard(recommendCodeField);
                        if (map != null) {
                            String header = map.get("header");          // 확인코드

                            recommendRegisterArea.setVisibility(View.GONE);
                            recommendResultArea.setVisibility(View.VISIBLE);

                            if (header.equals("ok")) { // 추천인 설정 성공
                                recommendResultTitle.setText(R.string.inviter_acquire_success);
                                recommendResultExplain.setText(R.string.inviter_acquire_success_help);

                                isRecommendation = "1.0";

                                PrefDB memberDB = new PrefDB(activity, "member");
                                memberDB.getWritableDatabase();
                                memberDB.put("recommendation", isRecommendation);
                                memberDB.close();

                                app.setRecommendationCode("");

                            } else if (header.equals("err")) {
                                int code = Integer.parseInt(map.get("code")); // -2: 추천인 코드 오류, -4: 추천코드 이미 있음, -5: 휴대폰번호 존재함
                                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                                switch (code) {
                                    case -2:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_wrong_code_help);
                                        break;
                                    case -4:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_exist_code_help);
                                        break;
                                    case -5:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_exist_phone_help);
                                        break;
                                    default:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
                                        break;
                                }
                            }
                            // The switch repeats after the branches, so it also applies when the
                            // header is neither "ok" nor "err" and the texts are left unchanged.
                            recommendRegisterArea.setVisibility(View.GONE);
                            recommendResultArea.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                }
            }

            // Transport failures set the failure texts and switch to the result area.
            public void failed() {
                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
                recommendRegisterArea.setVisibility(View.GONE);
                recommendResultArea.setVisibility(View.VISIBLE);
            }

            public void error() {
                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
                recommendRegisterArea.setVisibility(View.GONE);
                recommendResultArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void errorLog(String errorMessage, String response) {
                app.saveErrorLog(activity, response, url, httpParams[1], errorMessage);
            }
        });
    }

    /**
     * Refreshes the app's camp list, then finishes the whole host activity, not only this
     * fragment.
     */
    public void campActivityFinish() {
        app.campListRefresh();
        activity.finish();
    }

    /**
     * Handles back in priority order: close the profile popup (and, if it changed something,
     * redraw posts and reload members and settings), close the join-info popup, close the right
     * menu. Next, with no event id and no front page, it moves to the front page class; with an
     * event id it switches to play. Otherwise back from another tab returns to posts, and back on
     * posts returns OK with the camp under the original request code and finishes.
     */
    @Override
    public void onBack() {
        if(profileViewer.isShowing()){
            profileViewer.hidePopup();
            if(profileViewer.isChanged()){
                notifyData(new int[] {Post_F});
                refresh(new int[] {Member_F, Setting_F});
            }
        } else if(joinInfoViewer.isShowing()){
            joinInfoViewer.hidePopup();
        }else {
            if(campRightMenu.getVisibility() == View.VISIBLE){
                campRightMenu.setVisibility(View.GONE);
            } else if(app.getStEventID().isEmpty() && !app.isExistFrontPage()) {
                Debug.err("move to start page");
                activity.move(app.getFrontPageClass());
            } else {
                if(!app.getStEventID().isEmpty()) {
                    activity.switchToPlay();
                }else {
                    // Uses the tab strip's selection, which setupWithViewPager keeps in step with
                    // the pager.
                    if(tabLayout.getSelectedTabPosition() != Post_F){
                        tabPager.setCurrentItem(0, true);
                        currentPosition = 0;
                    }else{
                        Debug.err("move to start page::onBackPressed()");
                        Bundle data = new Bundle();
                        data.putSerializable("camp", camp);
                        activity.setResultOK(this, requestCode, data);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Hides the listed items and leaves only the right-menu and post-search actions visible on
     * this screen.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(R.id.inviteMore).setVisible(false);
        menu.findItem(R.id.moveToCamp).setVisible(false);
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.del).setVisible(false);
        menu.findItem(R.id.restore).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false);
        menu.findItem(R.id.rightMenuOpen).setVisible(true);
        menu.findItem(R.id.campPostSearch).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only when this fragment is on top of the activity's stack, and returns false otherwise
     * so the item can be handled elsewhere. Past that check it returns true for every item,
     * handled or not. The invite link joins the camp code with the user's own code as inviter,
     * e.g. camp code ABC and user code X1 give .../camp/ABC?inviter=X1.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!(activity.getTopFragment() instanceof CampMainActivity)){
            return false;
        }
        String inviteUrl = "http://camp-invite.example/camp/" + camp.getCampCode() + "?inviter=" + app.getMyCode();
        int itemId = item.getItemId();
        if (itemId == R.id.inviteLinkCopy) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Clipboard copy", inviteUrl);
            clipboard.setPrimaryClip(clip);
            toast(R.string.invite_link_clipboard_copy);
        } else if (itemId == R.id.inviteKakao) {
            String query = "mode=camp&no=" + camp.getNo() + "&inviter=" + app.getMyCode();
            String kakaoTitle = getString(R.string.invite_camp, camp.getName());
            String kakaoImage = String.format("%s%s%s", app.getMetaData().getMainImgHost(), app.getMetaData().getImgDir("cafe"), camp.getBanner());
            String kakaoDescription = getString(R.string.inviter_code) + ": " + app.getMyCode();

            app.inviteKakao(activity, query, kakaoTitle, kakaoDescription, kakaoImage, inviteUrl);
        } else if (itemId == R.id.inviteFacebook) {
            // The SDK is set up on every tap before the share dialog opens with the invite link as
            // its content.
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            AppEventsLogger.activateApp(app);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(inviteUrl))
                    .build();
            new ShareDialog(activity).show(content);
        } else if (itemId == android.R.id.home) {
            onBack();
        } else if (itemId == R.id.rightMenuOpen) {
            campRightMenu.setVisibility(View.VISIBLE);
            campRightMenu.setClickable(true); // 빈공간 터치 방지
            // bringToFront draws the menu above the coordinator's other children.
            campRightMenu.bringToFront();
        } else if (itemId == R.id.campPostSearch) {
            if(camp.getMyInfo() != null && camp.getMyInfo().getState().equals("2")){
                Bundle param = new Bundle();
                param.putSerializable("camp", getCamp());
                activity.push(CampPostSearchActivity.class, param, "message");
            }else{
                toast(getString(R.string.camp_join_plz));
            }
        }

        return true;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false;
     * the next method does the same for another package name.
     */
    public Boolean checkFbInstalled(){
        PackageManager pm = getContext().getPackageManager();
        try
        {
            pm.getPackageInfo("com.facebook.katana",PackageManager.GET_ACTIVITIES);
            return true;
        }catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public Boolean checkKaInstalled(){
        PackageManager pm = getContext().getPackageManager();
        try
        {
            pm.getPackageInfo("com.kakao.talk",PackageManager.GET_ACTIVITIES);
            return true;
        }catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * For state "2" it closes the menu and moves the pager to the index equal to the group
     * position; other states get a join prompt.
     */
    @Override
    public void rightMenuGroupClick(int groupPosition) {
        if(camp.getMyInfo() != null && camp.getMyInfo().getState().equals("2")){
            campRightMenu.setVisibility(View.GONE);

            tabPager.setCurrentItem(groupPosition);

            // The post group also clears any category filter a child row set, and reloads posts
            // with the refresh indicator showing.
            if(groupPosition == Post_F){
                CampPostFragment frag = (CampPostFragment)getFragment(Post_F);
                frag.setCategoryNo("");
                tabPager.setCurrentItem(Post_F);
                frag.showRefreshing(true);
                frag.refresh();
            }
        }else{
            toast(getString(R.string.camp_join_plz));
        }
    }

    /**
     * The child's value is either the "memberInvite" marker from setItems, which opens a one-item
     * dialog that copies the invite link, or a category number for the post tab.
     */
    public void rightMenuChildClick(int groupPosition, int childPosition){
        String categoryNo = campRightMenuAdapter.getSelectChild(groupPosition, childPosition);

        if(categoryNo.equals("memberInvite")) { //멤버 초대하기
            final String inviteUrl = "http://camp-invite.example/camp/" + camp.getCampCode() + "?inviter=" + app.getMyCode();
            final String items[] = {getString(R.string.invite_link_copy)};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals(getString(R.string.invite_link_copy))) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Clipboard copy", inviteUrl);
                        clipboard.setPrimaryClip(clip);

                        toast(R.string.invite_link_clipboard_copy);
                    }
                }
            });
            builder.create();
            builder.show();
        } else {
            // setCategoryNo comes before refresh, so the reload after moving to the post page is
            // filtered by the chosen category.
            CampPostFragment frag = (CampPostFragment)getFragment(Post_F);
            frag.setCategoryNo(categoryNo);
            tabPager.setCurrentItem(Post_F);
            frag.showRefreshing(true);
            frag.refresh();
        }
    }
}
