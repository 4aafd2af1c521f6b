/*
 * Drives a tab that shows the user's heart and coin totals, offers ways to share an invite link or
 * code, registers an inviter code and lists mall ads and products. onCreateView wires the views
 * and listeners, reads cached member values from PrefDB, then calls getDatas. onRefresh also calls
 * getDatas. getDatas checks network, metadata and session before starting HttpAsyncTask requests
 * for heart totals, inviter status and the product list. The callbacks write results into PrefDB
 * and the views; failures of those three requests show a snackbar whose retry action repeats the
 * same request. The inviter flag isRecommendation is shared by checkRecommendation,
 * recommendRegister and the registration dialog, which is built lazily once and then reused. The
 * ad pager is advanced by a five-second CountDownTimer that restarts on each page selection and is
 * cancelled in onDestroyView.
 */
package melvivio.stime.bonihaniapp.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.bonihaniapp.main.adapter.FrontMallAdAdapter;
import melvivio.stime.bonihaniapp.main.adapter.FrontProductAdapter;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.main.HeartHistoryActivity;
import melvivio.stime.module.main.ThankageMallActivity;
import melvivio.stime.module.object.ShopProduct;
import melvivio.stime.module.util.AdViewPager;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.ExpandableHeightListView;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Heart tab: shows the user's heart and coin totals, invite options, inviter registration and mall products.
 */
public class FrontHeartFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private STimeApp app;
    private FrontPageActivity activity;
    /**
     * Same object as FrontPageActivity.frontMainFrag, read in init; this fragment registers itself
     * on it through putFragment.
     */
    private FrontPageActivity frontMainFrag;
    /**
     * Pixel size of the theme's actionBarSize attribute, resolved in init; setRefreshLayout reads
     * the activity's getActionBarHeight instead.
     */
    private int actionBarHeight;

    private static final int HEART_CHARGE = 31;
    /**
     * Request code passed when opening the mall activity; onActivityResult matches it to scroll
     * the tab back to the top.
     */
    private static final int MOVE_TQMALL = 41;

    private TextView userHeartCnt; // user heart value
    private TextView userCoinCnt; // user coin value

    private View chargeHeartBtn; // heart charge button for payment
    private View chargeCoinBtn; // coin charge button for payment
    private ImageView heartHistoryBtn; // heart history button for user to display the heart data
    private ImageView heartChargeBtn; // collect popup button view

    private TyaSwipeRefreshLayout refreshLayout; // refresh layout
    /**
     * Anchor view for every snackbar in this fragment and the view scrolled to the top when the
     * mall returns.
     */
    private NestedScrollView rootArea;

    // TQMall
    private View tqageMallProductArea;
    /**
     * Shown in place of tqageMallProductArea when the shop response has an empty or missing LIST.
     */
    private TextView preparingMsg;
    private LinearLayout moveToMall; // move TQ Mall
    private LinearLayout viewMoreProduct; // move TQ Mall
    private AdViewPager mallAdPager;
    private FrontMallAdAdapter mallAdAdapter;
    private ExpandableHeightListView mallProductList;

    /**
     * Null until the first product load that returns ads; a new timer is assigned on each such
     * load, and it is cancelled when ads are missing or the view is destroyed.
     */
    CountDownTimer mallAdTimer;
    /**
     * Refilled in place on each product load and followed by notifyDataSetChanged on
     * mallAdAdapter, which was constructed with this list; its size is also the band width used by
     * the page wraparound logic.
     */
    private ArrayList<HashMap<String, Object>> mallAdList = new ArrayList<HashMap<String, Object>>();
    /**
     * Last position reported to onPageSelected; the ad timer reads it to pick the next page.
     */
    int adCurrentPosition = 0;
    /**
     * Kept as a field so getProductList can remove it and add it again before starting a timer,
     * leaving only one registration.
     */
    private ViewPager.OnPageChangeListener adPageChangeListener;

    /**
     * Value of HOST from the last successful shop response; it is passed as the mall URL by both
     * mall buttons, so it is null until a load succeeds.
     */
    private String productHost;
    private String productImgPath;
    private FrontProductAdapter productAdapter;
    private ArrayList<ShopProduct> productData = new ArrayList<>();

    // 추천인 등록 다이얼로그...
    private String isRecommendation; // 추천인등록(0.0)또는 이미등록(1.0)
    private String zipCode; // 사용자 선택 국가코드.
    /**
     * Built in onCreateView from app.getMyCode(); every share and copy action sends this string.
     */
    private String inviteLink = "";

    private ImageView inviteKakao;
    private ImageView inviteFacebook;
    private ImageView inviteLinkCopy;
    private TextView myCodeCopy;
    private TextView recommendPersonRegister;
    private AlertDialog recommendDialog; // 추천인 등록 다이얼로그
    private ImageView recommendPopupClose; // 추천인 등록 다이얼로그 닫기
    private View recommendRegisterArea; // 추천인 등록 영역
    private View recommendResultArea; // 추천인 등록 결과 영역
    private EditText recommendCodeField; // 추천인 코드 입력
    private Button recommendRegisterBtn; // 추천인 등록 버튼
    private TextView recommendResultTitle;
    private TextView recommendResultExplain;
    private Button recommendResultOkBtn;

    /**
     * Created on the first heartChargeBtn tap by initHeartCollectDialog and reused afterwards.
     */
    private AlertDialog heartCollectDialog;

    /**
     * Order matters: init sets activity and app, which bindUIComponents needs for the adapters,
     * and bindListeners must run before the recommendation check because that check may call
     * performClick on recommendPersonRegister.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.front_heart_fragment, container, false);
        init();
        bindUIComponents(view);
        bindListeners();

        // Reads the cached inviter flag and zip code; zipCode must be set before getDatas, because
        // settingHeartTabUI and getProductList branch on it.
        PrefDB db = new PrefDB(activity, "member");
        db.getReadableDatabase();
        isRecommendation = db.get("recommendation");
        zipCode = db.get("zipcode");
        db.close();

        // Invite URL carries the user's own code as the inviter query parameter.
        inviteLink = "http://app.example/invite/?inviter="+ app.getMyCode();

        // 추천인 등록 팝업을 띄어주어야 하는지 어쩐지 판단해야 한다.
        // isRecommendation 값이 없으면 server에 질의를 해줘야 한다.
        if(isRecommendation == null || isRecommendation.isEmpty() == true) checkRecommendation();
        else{
            // 추천인등록을 안한 사람이다.
            if(isRecommendation != null && isRecommendation.equals("0.0")){
                // Cached flag "0.0" means no inviter is registered; if the app also holds a
                // pending recommendation code, the simulated click opens the registration dialog
                // right away. Any other cached value does nothing here, though getDatas below runs
                // checkRecommendation again once its network, metadata and session checks pass.
                if(!app.getRecommendationCode().isEmpty()){
                    recommendPersonRegister.performClick();
                }
            }
        }

        // Starts the first load; the same method serves pull-to-refresh through onRefresh.
        getDatas();

        return view;
    }

    /**
     * initialize variables.
     */
    private void init() {
        // Casts the host to FrontPageActivity, so this fragment can only be hosted there; the
        // activity and app fields used by every other method are set here.
        activity = (FrontPageActivity) getActivity();
        app = (STimeApp) activity.getApplication();

        // Resolves the actionBarSize theme attribute to its resource id, then converts that
        // dimension to whole pixels.
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        actionBarHeight = getResources().getDimensionPixelSize(typedValue.resourceId);

        // Registers this fragment with the shared FrontPageActivity instance held in a static
        // field.
        frontMainFrag = FrontPageActivity.frontMainFrag;
        frontMainFrag.putFragment(this);
    }

    /**
     * Marks this fragment as the top fragment on the application object.
     */
    public void setTopFragment() {
        app.setTopFragment(this);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        userCoinCnt = view.findViewById(R.id.userCoinCnt);
        userHeartCnt = view.findViewById(R.id.userHeartCnt);

        chargeHeartBtn = view.findViewById(R.id.chargeHeartBtn);
        chargeCoinBtn = view.findViewById(R.id.chargeCoinBtn);

        heartHistoryBtn = view.findViewById(R.id.heartHistoryBtn);
        heartChargeBtn = view.findViewById(R.id.heartChargeBtn);

        inviteKakao = view.findViewById(R.id.inviteKakao);
        inviteFacebook = view.findViewById(R.id.inviteFacebook);
        inviteLinkCopy = view.findViewById(R.id.inviteLinkCopy);
        myCodeCopy = view.findViewById(R.id.myCodeCopy);
        recommendPersonRegister = view.findViewById(R.id.recommendPersonRegister);

        // TQ Mall product
        tqageMallProductArea = view.findViewById(R.id.tqageMallProductArea);
        preparingMsg = view.findViewById(R.id.preparingMsg);

        moveToMall = view.findViewById(R.id.moveToMall);
        viewMoreProduct = view.findViewById(R.id.viewMoreProduct);
        mallAdPager = view.findViewById(R.id.mallAdPager);
        // Adapter gets the ad list now, while it is still empty; later loads fill that list and
        // notify the adapter.
        mallAdAdapter = new FrontMallAdAdapter(activity, mallAdList);
        mallAdPager.setAdapter(mallAdAdapter);

        mallProductList = view.findViewById(R.id.mallProductList);
        mallProductList.setExpanded(true);
        mallProductList.setFocusable(false);

        // Same pattern for products: productData starts empty and is filled in getProductList.
        productAdapter = new FrontProductAdapter(activity, productData);
        mallProductList.setAdapter(productAdapter);

        setRefreshLayout(view);
    }

    private void setRefreshLayout(View root) {
        // The spinner ends twice the activity's action bar height below the top; for example a 56
        // px bar gives an end offset of 112 px, with scaling enabled and a start offset of 0.
        int topOffset = activity.getActionBarHeight() * 2;
        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setProgressViewOffset(true, 0, topOffset);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this.activity, R.color.colorAccent));
        // A pull of 30 pixels is enough to trigger onRefresh, which runs getDatas.
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    /**
     * Fills both counters from the values last cached in PrefDB by getHeartData, then decides
     * whether the two charge buttons are shown.
     */
    private void settingHeartTabUI() {
        PrefDB db = new PrefDB(activity, "member");
        db.getReadableDatabase();
        db.get("nickname");
        String coinCnt = db.get("coinTotal");
        String heartCnt = db.get("heartTotal");
        db.close();

        // A missing cached value shows as empty text instead of the layout's default text.
        if (coinCnt != null) userCoinCnt.setText(coinCnt);
        else userCoinCnt.setText("");

        if (heartCnt != null) userHeartCnt.setText(heartCnt);
        else userHeartCnt.setText("");

        // Guests never see the charge buttons, whatever their zip code.
        if (app.isGuest()) {
            chargeHeartBtn.setVisibility(View.GONE);
            chargeCoinBtn.setVisibility(View.GONE);
        } else {
            if (zipCode != null) {
                ArrayList<String> chargeCenterPolicyCountry = BaseApp.getMetaData().getChargeCountryList();
                // The first three characters of the zip code are matched against the metadata's
                // charge country list; for example zipCode "12345" gives "123", and the buttons
                // are visible only if the list contains "123".
                String ccode = zipCode.substring(0, 3);
                // A null or empty country list hides both buttons, as does a null zip code below.
                if (chargeCenterPolicyCountry != null && !chargeCenterPolicyCountry.isEmpty()) {
                    if (!chargeCenterPolicyCountry.contains(ccode)) {
                        chargeHeartBtn.setVisibility(View.GONE);
                        chargeCoinBtn.setVisibility(View.GONE);
                    } else {
                        chargeHeartBtn.setVisibility(View.VISIBLE);
                        chargeCoinBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    chargeHeartBtn.setVisibility(View.GONE);
                    chargeCoinBtn.setVisibility(View.GONE);
                }
            } else {
                chargeHeartBtn.setVisibility(View.GONE);
                chargeCoinBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches click handlers to the tab's buttons and the ad pager's page change listener; it
     * runs once per onCreateView.
     */
    private void bindListeners() {
        heartHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.push(HeartHistoryActivity.class);
            }
        });

        chargeHeartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "heartCharge"); // 하트충전
            }
        });

        chargeCoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "coinCharge"); // 코인충전
            }
        });

        // The dialog is built on the first tap and simply shown again on later taps.
        heartChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(heartCollectDialog == null){
                    initHeartCollectDialog();
                    heartCollectDialog.show();
                }
                else heartCollectDialog.show();
            }
        });

        // KaKaoTalk invite module
        inviteKakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parameters passed to app.inviteKakao along with the title, description,
                // thumbnail URL and inviteLink.
                String appParams = "mode=tya&inviter="+ app.getMyCode();
                String title = getString(R.string.invite_thankage);

                String thumbnailImgName = "invite_mini_square.jpg";
                // Thumbnail URL is the metadata's sub-image host, then the default image
                // directory, then the file name; the "_vn" image replaces it when the locale is
                // "VN" or the zip code starts with "342".
                String fullUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("default"), thumbnailImgName);
                if ("VN".equals(app.getMyLocale()) || zipCode != null && zipCode.startsWith("342")) {
                    thumbnailImgName = "invite_mini_square_vn.jpg";
                    fullUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("default"), thumbnailImgName);
                }

                String descript = getString(R.string.inviter_code) + ": "+ app.getMyCode();
                app.inviteKakao(activity, appParams, title, descript, fullUrl, inviteLink);
            }
        });

        // Facebook invite module
        inviteFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook SDK is given an application id and initialized on every tap, before
                // the share dialog for inviteLink is shown.
                FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                AppEventsLogger.activateApp(app);
                Debug.log("FBLink: "+ inviteLink);

                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(inviteLink)).build();
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.show(content);
            }
        });

        // copy invite link url
        inviteLinkCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the full invite URL; the next handler copies only the bare code from
                // app.getMyCode().
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clipboard copy", inviteLink);
                clipboard.setPrimaryClip(clip);
                activity.toast(R.string.invite_link_clipboard_copy);
            }
        });

        // copy my inviter code
        myCodeCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clipboard copy", app.getMyCode());
                clipboard.setPrimaryClip(clip);
                activity.toast(R.string.copied_to_clipboard);
            }
        });

        // Besides user taps, this view is clicked from code by onCreateView and
        // checkRecommendation to open the registration dialog automatically.
        recommendPersonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecommenderRegistDialog();
            }
        });

        // Both mall entry points open the same activity with productHost and MOVE_TQMALL, so a
        // RESULT_OK return scrolls the tab to the top.
        moveToMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("thankage_mall_url", productHost);
                activity.push(ThankageMallActivity.class, bundle, "message", MOVE_TQMALL);
            }
        });

        viewMoreProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("thankage_mall_url", productHost);
                activity.push(ThankageMallActivity.class, bundle, "message", MOVE_TQMALL);
            }
        });

        // Keeps the ad pager inside the middle band from sizeNum up to 2*sizeNum-1. With 3 ads,
        // selecting 1 jumps without animation to 4 and selecting 6 jumps to 3; the jump fires
        // onPageSelected again with a position inside the band, so no further jump happens.
        mallAdPager.addOnPageChangeListener(adPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                adCurrentPosition = position;
                int sizeNum = mallAdList.size();
                if (position < sizeNum) {
                    mallAdPager.setCurrentItem(position + sizeNum, false);
                } else if (position >= (sizeNum * 2)) {
                    mallAdPager.setCurrentItem(position - sizeNum, false);
                }
                // Restarting the timer on every selection gives each page a full five seconds
                // after a manual swipe or an automatic step.
                if (mallAdTimer != null) {
                    mallAdTimer.cancel();
                    mallAdTimer.start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Same gated sequence as getDatas but without reloading products. When the network, metadata
     * or session is missing, it stops the spinner and returns after starting the load or login,
     * with no retry from here.
     */
    public void refresh() {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        if (!app.metaDataExist()) {
            app.loadMetaData();
            refreshLayout.setRefreshing(false);
            return;
        }
        if (app.getGSession() == null) {
            app.memberLogin();
            refreshLayout.setRefreshing(false);
            return;
        }
        activity.dismissSnackbar();
        settingHeartTabUI();
        getHeartData();
        checkRecommendation();
        // The spinner stops as soon as the requests are started, not when their callbacks run.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Called from onCreateView and onRefresh; unlike refresh it also reloads the mall products.
     */
    private void getDatas() {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        if (!app.metaDataExist()) {
            app.loadMetaData();
            refreshLayout.setRefreshing(false);
            return;
        }
        if (app.getGSession() == null) {
            app.memberLogin();
            refreshLayout.setRefreshing(false);
            return;
        }
        activity.dismissSnackbar();
        settingHeartTabUI();
        getHeartData();
        checkRecommendation();
        getProductList();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Posts mode=heart to the metadata's heart URL with the session cookie and does nothing when
     * metadata has not been loaded.
     */
    public void getHeartData() {
        if (app.metaDataExist()) {
            final String url = STimeApp.getMetaData().getHeartUrl();
            final Type jsonType = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] params = {"mode", "heart"};
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            httpAsyncTask.run(url, params, Util.getAuthCookie(app.getGSession()), -1, jsonType, new WebActionCallerInterface() {
                @Override
                public void completed(Object object, String jsonStr) {
                    try {
                        HashMap<String, Object> response = (HashMap<String, Object>)object;
                        // A header other than "OK" goes to failed and is logged; a missing header
                        // throws and is routed to error by the catch below.
                        if (response.get("header").equals("OK")) {
                            ArrayList<Object> heartData = (ArrayList<Object>)response.get("heart");
                            Double coin=0.0, heart=0.0;
                            if (heartData != null && heartData.size() > 0) {
                                // Totals are read only from a list of exactly five entries, coin
                                // at index 0 and heart at index 4; any other shape leaves both at
                                // 0.0, and those zeros are still saved and shown.
                                if(heartData.size() == 5){
                                    coin = Double.parseDouble(heartData.get(0).toString());
                                    heart = Double.parseDouble(heartData.get(4).toString());
                                }
                            }
                            PrefDB db = new PrefDB(activity, "member");
                            db.getWritableDatabase();
                            // Stored with Double formatting, so a count of 12 is saved and
                            // displayed as "12.0"; settingHeartTabUI shows these cached strings on
                            // the next load.
                            db.put("coinTotal", String.valueOf(coin));
                            db.put("heartTotal", String.valueOf(heart));
                            db.close();
                            userHeartCnt.setText(String.valueOf(heart));
                            userCoinCnt.setText(String.valueOf(coin));
                        } else {
                            failed();
                            errorLog(String.valueOf(response), jsonStr);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        // Log detail is the exception class and message followed by its first
                        // stack frame.
                        errorLog(e.getClass().getName()+ ":"+ e.getMessage() +" -> "+ e.getStackTrace()[0].toString(), jsonStr);
                    }
                }

                @Override
                public void failed() {
                    // Indefinite snackbar anchored on rootArea; its retry action starts the whole
                    // heart request again.
                    activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getHeartData();
                        }
                    });
                }

                @Override
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getHeartData();
                        }
                    });
                }

                @Override
                public void errorLog(String detail, String jsonStr) {
                    // params[1] is the mode value, so the log records "heart" together with the
                    // URL and raw JSON.
                    app.saveErrorLog(activity, jsonStr, url, params[1], detail);
                }
            });
        }
    }

    /**
     * Picks the shop host, clears the current ads and products, then rebuilds both from the
     * response; it does nothing when metadata has not been loaded.
     */
    public void getProductList() {
        if (app.metaDataExist()) {
            String host = STimeApp.getMetaData().getShopUrlKor();
            // The VN shop URL is used for locale "VN" or a zip code starting with "342"; a null
            // locale keeps the default URL even when the zip code would match.
            if (app.getMyLocale() != null) {
                if (app.getMyLocale().equals("VN")) host = STimeApp.getMetaData().getShopUrlVn();
                else if (!app.getMyLocale().equals("VN") && zipCode != null && zipCode.startsWith("342")) {
                    host = STimeApp.getMetaData().getShopUrlVn();
                }
            }

            final String url = host;
            final Type jsonType = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] params = {"mode", "shop"};
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            httpAsyncTask.run(url, params, Util.getAuthCookie(app.getGSession()), -1, jsonType, new WebActionCallerInterface() {
                @Override
                public void completed(Object object, String jsonStr) {
                    try {
                        // Lists are emptied and adapters notified before the response is parsed,
                        // so a failed or malformed response leaves both sections empty.
                        productData.clear();
                        mallAdList.clear();
                        productAdapter.notifyDataSetChanged();
                        mallAdAdapter.notifyDataSetChanged();

                        HashMap<String, Object> response = (HashMap<String, Object>)object;
                        // Success is signalled by SUCCESS equal to lowercase "ok", unlike the
                        // uppercase header checked by getHeartData.
                        if (response.get("SUCCESS").equals("ok")) {
                            productHost = (String) response.get("HOST");
                            productImgPath = "http://"+ (String) response.get("IMG_PATH");
                            ArrayList<HashMap<String, Object>> list = null;

                            if (mallAdAdapter != null) {
                                mallAdAdapter.setProductHost(productHost);
                                mallAdAdapter.setProductImgPath(productImgPath);
                            }

                            list = (ArrayList<HashMap<String, Object>>) response.get("LIST");
                            // AD_LIST may arrive as a JSON array or as a single object; both forms
                            // end up as entries of mallAdList, and the pager is reset to page 0.
                            Object adObj = response.get("AD_LIST"); // 다형성 데이터파싱.{} []
                            if (adObj != null) {
                                if (adObj instanceof ArrayList<?>) {
                                    mallAdList.addAll((ArrayList<HashMap<String, Object>>) adObj);
                                    mallAdAdapter.notifyDataSetChanged();
                                    mallAdPager.setCurrentItem(0);
                                } else if (adObj instanceof HashMap<?, ?>) {
                                    HashMap<String, Object> socketObj = (HashMap<String, Object>) adObj;
                                    mallAdList.add(socketObj);
                                    mallAdAdapter.notifyDataSetChanged();
                                    mallAdPager.setCurrentItem(0);
                                }

                                if (mallAdList != null && !mallAdList.isEmpty()) {
                                    // 광고 자동 넘김을 시작해준다.
                                    mallAdPager.setVisibility(View.VISIBLE);
                                    // Removing before adding keeps a single copy of the listener,
                                    // including after a load that cleared all listeners.
                                    mallAdPager.removeOnPageChangeListener(adPageChangeListener);
                                    mallAdPager.addOnPageChangeListener(adPageChangeListener);
                                    // Runs once for 5000 ms; onTick is empty and onFinish steps to
                                    // the next page, which fires onPageSelected and restarts this
                                    // timer. With 3 ads and adCurrentPosition 4, the pager goes to
                                    // 5, then 6, which the listener moves back to 3.
                                    mallAdTimer = new CountDownTimer(5000, 1000) {
                                        @Override
                                        public void onTick(long l) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (adCurrentPosition == (mallAdList.size() - 1)) {
                                                mallAdPager.setCurrentItem(0);
                                            } else {
                                                mallAdPager.setCurrentItem(adCurrentPosition + 1);
                                            }
                                        }
                                    };
                                    mallAdTimer.start();
                                } else { // 광고정보리스트가 없을경우 다 중지시켜준다.
                                    // An empty ad list stops the timer, hides the pager and
                                    // removes its listeners.
                                    if (mallAdTimer != null) mallAdTimer.cancel();
                                    // This also removes the wraparound and timer-restart listener
                                    // set in bindListeners, until a later load with ads adds it back.
                                    mallAdPager.clearOnPageChangeListeners();
                                    mallAdPager.setVisibility(View.GONE);
                                }
                            } else { // 광고정보리스트가 없을경우 다 중지시켜준다.
                                // With no AD_LIST key the pager is hidden and the timer stopped,
                                // but the page change listener stays attached.
                                mallAdPager.setVisibility(View.GONE);
                                if (mallAdTimer != null) mallAdTimer.cancel();
                            }

                            // An empty or missing product list swaps the product area for the
                            // preparing message.
                            if (list == null || list.size() < 1) {
                                tqageMallProductArea.setVisibility(View.GONE);
                                preparingMsg.setVisibility(View.VISIBLE);
                            } else {
                                preparingMsg.setVisibility(View.GONE);
                                tqageMallProductArea.setVisibility(View.VISIBLE);

                                for (HashMap<String, Object> map : list) {
                                    // Each raw map becomes a ShopProduct appended to the adapter's
                                    // backing list.
                                    ShopProduct shopProduct = new ShopProduct(map);
                                    productData.add(shopProduct);
                                }
                                // Host and image path are set before notifying, so rebuilt rows
                                // use the values from this response.
                                productAdapter.setProductHost(productHost);
                                productAdapter.setProductImgPath(productImgPath);
                                productAdapter.notifyDataSetChanged();
                            }
                        } else {
                            failed();
                            errorLog(String.valueOf(response), jsonStr);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName()+ ":"+ e.getMessage() +" -> "+ e.getStackTrace()[0].toString(), jsonStr);
                    }
                }

                @Override
                public void failed() {
                    activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getProductList();
                        }
                    });
                }

                @Override
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getProductList();
                        }
                    });
                }

                @Override
                public void errorLog(String detail, String jsonStr) {
                    app.saveErrorLog(activity, jsonStr, url, params[1], detail);
                }
            });
        }
    }

    /**
     * Asks the server whether the user has already registered an inviter,
     * stores the result and opens the inviter registration popup when a pending code exists.
     */
    private void checkRecommendation() {
        // Does nothing until metadata exists; the request uses the heart URL with mode
        // check_save_by_invite.
        if (app.metaDataExist()) {
            final String url = STimeApp.getMetaData().getHeartUrl();
            final Type jsonType = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String [] params = new String[]{"mode", "check_save_by_invite"};
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            httpAsyncTask.run(url, params, Util.getAuthCookie(app.getGSession()), -1, jsonType, new WebActionCallerInterface() {
                @Override
                public void completed(Object object, String jsonStr) {
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>)object;
                        // On "ok" the exist value is stored as text, such as "1.0" for already
                        // registered; an "err" header only shows a toast, and any other header is
                        // ignored.
                        if (map.get("header").equals("ok")) {
                            // exist 값: 1.0 이면 이미등록.
                            String ret = map.get("exist").toString();

                            // Caching the flag lets onCreateView skip the server query on later
                            // views.
                            PrefDB db = new PrefDB(activity, "member");
                            db.getWritableDatabase();
                            db.put("recommendation", ret);
                            db.close();
                            isRecommendation = ret;

                            // 추천인을 등록하지 않은 사람이고 코드정보가 있다면 등록 팝업을 보여줘야한다.
                            if (isRecommendation == null || isRecommendation.isEmpty() || !isRecommendation.equals("1.0")) {
                                // Any flag other than "1.0", combined with a pending
                                // recommendation code on the app, opens the registration dialog by
                                // clicking recommendPersonRegister.
                                if (!app.getRecommendationCode().isEmpty()) {
                                    recommendPersonRegister.performClick();
                                }
                            }
                        } else if (map.get("header").equals("err")) {
                            activity.toast(R.string.check_inviter_fail);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName()+ ":"+ e.getMessage() +" -> "+ e.getStackTrace()[0].toString(), jsonStr);
                    }
                }

                @Override
                public void failed() {
                    // Failure and exception both show the same connection message, and retry runs
                    // the whole check again.
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkRecommendation();
                        }
                    });
                }

                @Override
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkRecommendation();
                        }
                    });
                }

                @Override
                public void errorLog(String detail, String jsonStr) {
                    app.saveErrorLog(activity, jsonStr, url, params[1], detail);
                }
            });
        }
    }

    /**
     * register recommendation : sends the entered inviter code to the server and shows the result
     * @param code inviter code
     */
    private void recommendRegister(String code) {
        // Reached only from the dialog's register button with a non-empty code; it sends mode
        // save_by_invite and the code as sender.
        final String url = STimeApp.getMetaData().getHeartUrl();
        // The response is typed as a string map, so the error code arrives as text and is parsed
        // below.
        final Type jsonType = new TypeToken<HashMap<String, String>>(){}.getType();
        final String [] params = new String[]{"mode", "save_by_invite", "sender", code};
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
        httpAsyncTask.run(url, params, Util.getAuthCookie(app.getGSession()), -1, jsonType, new WebActionCallerInterface() {
            @Override
            public void completed(Object object, String jsonStr) {
                // A null response object changes nothing in the dialog.
                if(object != null) {
                    try {
                        HashMap<String, String> map = (HashMap<String, String>)object;
                        // The field is cleared and the keyboard hidden before the result area
                        // replaces the input area.
                        recommendCodeField.setText("");
                        Util.hideKeyboard(recommendCodeField);

                        if (map != null){
                            String mode = map.get("header");

                            recommendRegisterArea.setVisibility(View.GONE);
                            recommendResultArea.setVisibility(View.VISIBLE);

                            // Success stores "1.0" in memory and in PrefDB, then clears the
                            // pending code so checkRecommendation and onCreateView no longer open
                            // the dialog automatically.
                            if (mode.equals("ok")) {
                                recommendResultTitle.setText(R.string.inviter_acquire_success);
                                recommendResultExplain.setText(R.string.inviter_acquire_success_help);
                                isRecommendation = "1.0";

                                PrefDB db = new PrefDB(activity, "member");
                                db.getWritableDatabase();
                                db.put("recommendation", isRecommendation);
                                db.close();

                                app.setRecommendationCode(""); // 등록성공을 했으니 밖에서 이전에 입력했던 추천인을 비워준다..
                            } else if (mode.equals("err")) {
                                // Error codes -4, -5 and -2 each pick their own help text, and any
                                // other code gets the generic one. A non-numeric code throws
                                // NumberFormatException, which the catch below routes to error.
                                int errorCode = Integer.parseInt(map.get("code"));
                                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                                switch (errorCode) {
                                    case -4: recommendResultExplain.setText(R.string.inviter_acquire_fail_exist_code_help); break;
                                    case -5: recommendResultExplain.setText(R.string.inviter_acquire_fail_exist_phone_help); break;
                                    case -2: recommendResultExplain.setText(R.string.inviter_acquire_fail_wrong_code_help); break;
                                    default: recommendResultExplain.setText(R.string.inviter_acquire_fail_help); break;
                                }
                            }
                            recommendRegisterArea.setVisibility(View.GONE);
                            recommendResultArea.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName()+ ":"+ e.getMessage() +" -> "+ e.getStackTrace()[0].toString(), jsonStr);
                    }
                }
            }

            @Override
            public void failed() {
                // Failure and exception only rewrite the result texts; which area is visible is
                // left unchanged.
                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
            }

            @Override
            public void error() {
                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
            }

            @Override
            public void errorLog(String detail, String jsonStr) {
                app.saveErrorLog(activity, jsonStr, url, params[1], detail);
            }
        });
    }

    /**
     * Builds the heart collect popup once. Each invite action dismisses the popup before it runs,
     * and the code input button passes control to the registration dialog.
     */
    private void initHeartCollectDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View contentView = activity.getLayoutInflater().inflate(R.layout.heart_collect_popup, null);
        View titleArea = contentView.findViewById(R.id.heartPopupTitleArea);

        ImageView close = contentView.findViewById(R.id.heartPopupCloseBtn);
        View recommenderCodeInputBtn = contentView.findViewById(R.id.recommenderCodeInputBtn);
        ImageView recommenderCodeGuideBtn = contentView.findViewById(R.id.recommenderCodeGuideBtn);
        View inviteKakaoBtn = contentView.findViewById(R.id.inviteKakaoBtn);
        View inviteFacebookBtn = contentView.findViewById(R.id.inviteFacebookBtn);
        View shareLinkBtn = contentView.findViewById(R.id.shareLinkBtn);

        View recommenderCodeGuidePopup = contentView.findViewById(R.id.recommenderCodeGuidePopup);

        // Tapping the title area or the guide itself hides the inviter-code guide overlay, and the
        // close button hides it before dismissing.
        titleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recommenderCodeGuidePopup.getVisibility() == View.VISIBLE) recommenderCodeGuidePopup.setVisibility(View.GONE);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recommenderCodeGuidePopup.getVisibility() == View.VISIBLE) recommenderCodeGuidePopup.setVisibility(View.GONE);
                heartCollectDialog.dismiss();
            }
        });

        recommenderCodeInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first so the registration dialog is not stacked on top of
                // it.
                heartCollectDialog.dismiss();
                showRecommenderRegistDialog();
            }
        });

        recommenderCodeGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommenderCodeGuidePopup.setVisibility(View.VISIBLE);
            }
        });

        recommenderCodeGuidePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommenderCodeGuidePopup.setVisibility(View.GONE);
            }
        });

        inviteKakaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartCollectDialog.dismiss();
                String appParams = "mode=tya&inviter="+ app.getMyCode();
                String title = getString(R.string.invite_thankage);

                String thumbnailImgName = "invite_mini_square.jpg";
                String fullUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("default"), thumbnailImgName);
                Debug.log("aaaa: "+ fullUrl);
                if ("VN".equals(app.getMyLocale()) || (zipCode != null && zipCode.startsWith("342"))) {
                    thumbnailImgName = "invite_mini_square_vn.jpg";
                    fullUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("default"), thumbnailImgName);
                }

                String descript = getString(R.string.inviter_code) +": "+ app.getMyCode();
                app.inviteKakao(activity, appParams, title, descript, fullUrl, inviteLink);
            }
        });

        // Facebook invite module
        inviteFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartCollectDialog.dismiss();
                FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                AppEventsLogger.activateApp(app);

                Debug.log("FBLink: "+ inviteLink);
                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(inviteLink)).build();
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.show(content);
            }
        });

        // copy invite link url
        shareLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartCollectDialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clipboard copy", inviteLink);
                clipboard.setPrimaryClip(clip);
                activity.toast(R.string.invite_link_clipboard_copy);
            }
        });

        builder.setView(contentView);
        // With the dialog not cancelable, back presses and outside taps do not close it; it closes
        // through its close button or one of its actions.
        builder.setCancelable(false);
        heartCollectDialog = builder.create();
        // The window background must be set after create, since the window only exists from then
        // on; a transparent background leaves only the inflated layout visible.
        heartCollectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the inviter registration dialog for users with a verified mobile number,
     * otherwise asks the user to register a mobile number first.
     */
    private void showRecommenderRegistDialog() {
        // Registration requires a phone number that is non-null, non-empty and does not start with
        // "_"; any other value leads to the prompt that opens AccountSettingActivity.
        final String userPhoneNum = app.getMyPhone();
        if (userPhoneNum != null && !userPhoneNum.isEmpty() && !userPhoneNum.startsWith("_")) {
            // The dialog and its view references are built on the first call; later calls only
            // refresh the already-registered state and the prefilled code before showing it.
            if (recommendDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View contentView = activity.getLayoutInflater().inflate(R.layout.recommendation_popup, (ViewGroup) activity.findViewById(R.id.popupRootArea));

                recommendPopupClose = contentView.findViewById(R.id.recommendPopupClose);
                recommendRegisterArea = contentView.findViewById(R.id.recommendRegisterArea);
                recommendResultArea = contentView.findViewById(R.id.recommendResultArea);
                recommendCodeField = contentView.findViewById(R.id.recommendCodeTxt);
                recommendRegisterBtn = contentView.findViewById(R.id.recommendRegisterBtn);
                recommendResultTitle = contentView.findViewById(R.id.recommendResultTitle);
                recommendResultExplain = contentView.findViewById(R.id.recommendResultExplain);
                recommendResultOkBtn = contentView.findViewById(R.id.recommendResultOkBtn);

                recommendRegisterArea.setVisibility(View.VISIBLE);
                recommendResultArea.setVisibility(View.GONE);

                // Back dismisses the dialog, resets it to the input area and clears the pending
                // code, so the automatic popup does not return.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            recommendDialog.dismiss();
                            recommendCodeField.setText("");
                            recommendResultArea.setVisibility(View.GONE);
                            recommendRegisterArea.setVisibility(View.VISIBLE);
                            app.setRecommendationCode(""); // 추전인코드를 재설정
                            return true;
                        }
                        return false;
                    }
                });

                // 추천인 팝업창 닫기
                recommendPopupClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recommendDialog.dismiss();
                        recommendCodeField.setText("");
                        recommendResultArea.setVisibility(View.GONE);
                        recommendRegisterArea.setVisibility(View.VISIBLE);
                        app.setRecommendationCode(""); // 추전인코드를 재설정
                    }
                });

                // 추천인코드 등록 처리.
                recommendRegisterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String code = recommendCodeField.getText().toString();
                        // An empty code only shows a toast; no request is sent.
                        if (code.isEmpty()) { // 입력
                            activity.toast(R.string.plz_enter_inviter_code);
                        } else {
                            recommendRegister(code);
                        }
                    }
                });

                // The OK button resets the dialog to the input area but, unlike close and back,
                // keeps the app's pending recommendation code.
                recommendResultOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recommendDialog.dismiss();
                        recommendCodeField.setText("");
                        recommendResultArea.setVisibility(View.GONE);
                        recommendRegisterArea.setVisibility(View.VISIBLE);
                    }
                });

                // 추천인 등록상태 결과값을 반영한다.
                if (isRecommendation != null && !isRecommendation.isEmpty()) {
                    if (isRecommendation.equals("1.0")) {
                        recommendResultTitle.setText(R.string.inviter_acquire_already_register);
                        recommendResultExplain.setText(R.string.inviter_acquire_already_register_help);
                        recommendRegisterArea.setVisibility(View.GONE);
                        recommendResultArea.setVisibility(View.VISIBLE);
                    }
                }

                // A pending code held by the app is copied into the input field so the user only
                // needs to press register.
                if (!app.getRecommendationCode().isEmpty()) {
                    recommendCodeField.setText(app.getRecommendationCode());
                }
                builder.setView(contentView);
                recommendDialog = builder.create();
                recommendDialog.show();
            } else {
                // Same state refresh as on the first build, applied to the reused dialog.
                if (isRecommendation != null && !isRecommendation.isEmpty()) {
                    if (isRecommendation.equals("1.0")) {
                        recommendResultTitle.setText(R.string.inviter_acquire_already_register);
                        recommendResultExplain.setText(R.string.inviter_acquire_already_register_help);
                        recommendRegisterArea.setVisibility(View.GONE);
                        recommendResultArea.setVisibility(View.VISIBLE);
                    }
                }

                if (!app.getRecommendationCode().isEmpty()) {
                    recommendCodeField.setText(app.getRecommendationCode());
                }
                recommendDialog.show();
            }
        } else { // 모바일 인증을 진행하지 않은 사용자는 여기서 중지한다.
            // Users without a usable phone number get a prompt whose positive button opens the
            // account settings screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.tya_inviter_mobile_auth));
            builder.setPositiveButton(getString(R.string.registration), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.push(AccountSettingActivity.class);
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
    }

    @Override
    public void onRefresh() {
        getDatas();
    }

    /**
     * Thankage Mall 화면에서 돌아왔을때
     * @param requestCode 요청 코드
     * @param resultCode 리턴 값
     * @param intent 데이터 객체
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK return is handled, and only for MOVE_TQMALL, where the tab scrolls back
        // to the top.
        if(resultCode != Activity.RESULT_OK) return;
        switch (requestCode){
            case MOVE_TQMALL:
                rootArea.scrollTo(0,0);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a pending onFinish from moving the pager after the view is gone.
        if (mallAdTimer != null) mallAdTimer.cancel();
    }
}
