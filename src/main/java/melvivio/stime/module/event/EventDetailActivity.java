/*
 * Shows one event's detail screen as a fragment. refresh fetches the room info and rebuilds the
 * shared event field. It then either loads the event's own homepage in a WebView or fills the
 * native layout by type: apply, survey, invi, or the quiz types. Owners get extra controls that
 * write single columns back, and each write ends in a full refresh. Joining runs checkLimit, then
 * checkLimitNextServer, then checkLimitNext with optional region lookups, and finally join.
 * Results from pushed screens, the image pickers and the cropper all come back through
 * onFragmentResult, and onBack closes popups before it leaves the screen.
 */
package melvivio.stime.module.event;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.BasicInfoSaveActivity;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.adapter.CampAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.core.listener.GTimeCoreListener;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.adapter.PlayBottomAdPagerAdapter;
import melvivio.stime.module.event.admin.AdminPlayWebActivity;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Prize;
import melvivio.stime.module.event.object.PrizeItem;
import melvivio.stime.module.event.object.QuizLimit;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.event.play.InvitationEventActivity;
import melvivio.stime.module.event.play.PrizeExBtn;
import melvivio.stime.module.event.play.SurveyEventActivity;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.ExpandableHeightGridView;
import melvivio.stime.module.util.FullScreenWebChromeClient;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

/**
 * EventOnAirListener callbacks re-sync the on-air buttons and countdown. GTimeCoreListener
 * connection events either refresh from the server or mark the event off air. MetaListener
 * refreshes once metadata arrives late.
 */
public class EventDetailActivity extends BaseFragment implements EventOnAirListener, GTimeCoreListener, MetaListener {
    /**
     * These request codes share one switch in onFragmentResult with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, so each value must stay distinct. A duplicate
     * case label would not compile.
     */
    private static final int PICK_FROM_CAMERA_FOR_BANNER = 11;
    private static final int PICK_FROM_GALLERY_FOR_BANNER = 12;
    /**
     * onPermissionResult uses these codes to resume either the gallery pick or the camera capture
     * that showBannerPopup paused.
     */
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;

    /**
     * SETTING comes back from the web edit screens and triggers a full refresh. SURVEY_JOIN comes
     * back from the survey screen and re-checks entry status. CAMP_EVENT_VISIT comes back from the
     * camp screen opened by onBack and forwards the event upward.
     */
    private static final int SETTING = 13;
    private static final int SURVEY_JOIN = 14;
    private static final int CAMP_EVENT_VISIT = 21;

    /**
     * Set to the newest instance in onCreateView and never cleared here, so it points at the most
     * recently created detail screen.
     */
    public static EventDetailActivity activityContext = null;

    /**
     * Replaced wholesale by each successful refresh. Most handlers read it without a null check,
     * so they rely on a refresh having completed before the user can tap anything.
     */
    private Event event = null;
    /**
     * Copied from the SimpleEvent argument. Sent as roomNo, chID and campNo in the roomInfo
     * request, and reused by run and moveToCamp.
     */
    private String eventNo;
    private String eventID;
    private String campNo;


    private WebView homepageWebView;

    private ScrollView contentScrollView;

    private ImageView banner;
    private ImageView bannerSettingIcon;
    private TextView timerText;
    private TextView airTimeText;
    private CheckBox autoExecCheck;
    private TextView eventNameText;
    private TextView overviewText;  
    private View quizOwnerBtnArea;  
    private Button quizRegisterBtn;       
    private Button runBtn;
    private Button ownerJoinBtn;
    private Button settingBtn;
    private View readyBtn;
    private View joinBtn;
    private View etcBtnArea;
    private Button resultBtn;
    private Button prizeBtn;
    private View quizJoinBtnArea;
    private Button startBtn;
    private Button howToBtn;
    /**
     * Shows the bottom ads as an endless loop. onPageSelected keeps the selection in the middle
     * band of positions, and bottomAdTimer advances it every five seconds.
     */
    private ViewPager bottomAdArea;
    private CountDownTimer bottomAdTimer;
    /**
     * Last selected pager position, read by the timer's onFinish to pick the next page.
     */
    private int currentPosition;

    private View surveyInfoArea;
    private TextView operPeriodText;
    private ImageView surveyInfoImg;
    private TextView surveyInfoText;
    private View otherTypeButtonArea;
    private Button enterBtn;
    private LinearLayout detailTitleArea;
    private View teamArea;
    private LinearLayout teamItemArea;
    private ExpandableHeightGridView campGridView;

    private CampAdapter campAdapter;
    private ArrayList<Camp> campList = new ArrayList<>();

    /**
     * Stays false until quizOwnerSetting finishes once. Until then, that method's own setChecked
     * call does not fire the auto-exec listener and write a column back to the server.
     */
    private boolean isSettingComplete;

    /**
     * A link opened from the homepage sets this to false. The next onCreateView sets it back to
     * true and still reloads, because the recreated WebView starts empty.
     */
    private boolean isNeedRefreshForHomepage = true;

    /**
     * Current countdown tick posted on defaultHandler. hideTimer drops it and removes any pending
     * ticks.
     */
    private Runnable runnable;
    /**
     * Built lazily by showAirTimePopup and reused on later calls. onBack dismisses it before
     * anything else closes.
     */
    private PopupWindow airTimePopupWindow;
    /**
     * Resolved only for the error logs in uploadBanner. It stays null if the lookup fails, and the
     * log then records an empty address.
     */
    private InetAddress address;
    /**
     * Holds the camera capture file first, then the cropped result path. clearCache deletes
     * whatever file it names before it is pointed somewhere new.
     */
    private File tmpFile;

    /**
     * Team views currently shown. The list is cleared and rebuilt together with teamItemArea, so
     * the two stay in step.
     */
    private ArrayList<EventTeamInfoItem> teamItemList = new ArrayList<>();

    /**
     * Reads the SimpleEvent argument. Without a room number, or without arguments at all (which
     * leaves eventNo null), it shows a toast and finishes. Otherwise it binds views and listeners,
     * hides the content, starts refresh, and checks the stored recommendation flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.event_detail, container, false);

        activityContext =this;

        SimpleEvent event = null;

        // When arguments are missing, eventNo stays null and the check below closes the screen
        // before any view is touched.
        Bundle extra = getArguments();
        if (extra != null) {
            event = (SimpleEvent)extra.getSerializable("event");
            eventNo = event.getNo();
            eventID = event.getID();
            campNo = event.getCampNo();
            requestCode = extra.getInt("requestCode");
        }

        // An empty room number only aborts when the channel ID is empty too. Either identifier
        // alone is enough to go on to roomInfo.
        if (eventNo == null || (eventNo.isEmpty() && eventID.isEmpty())) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
        } else {
            // Toolbar, views and listeners must be set up before refresh, because refresh's
            // callback writes into all of them.
            settingToolBar(rootView, event);
            bindUIComponents(rootView);
            bindListeners();

                // Hidden until refresh decides between the homepage WebView and the native layout,
                // so the empty layout never flashes.
                contentScrollView.setVisibility(View.INVISIBLE);
                if (isNeedRefreshForHomepage) {
                    refresh(false);
                } else {
                    isNeedRefreshForHomepage = true;
                    refresh(false);
                }


            // recommendation is the member preference that recommendRegister writes as "1.0" after
            // a successful code. A missing value calls checkRecommendation. "0.0" together with a
            // pending app code opens the popup. Any other value does nothing.
            PrefDB pref = new PrefDB(activity, "member");
            pref.getReadableDatabase();
            String recommendation = pref.get("recommendation");
            pref.close();
            if (recommendation == null || recommendation.isEmpty()) {
                // checkRecommendation only asks whether metadata exists, so nothing else happens
                // on this branch.
                checkRecommendation();
            } else if (recommendation != null && recommendation.equals("0.0") && !app.getRecommendationCode().isEmpty()) {
                showRecommendationPopup();
            }
        }

        return rootView;
    }

    /**
     * Cancel followed by start restarts the ad timer from a full five seconds rather than resuming
     * the leftover time. The WebView is resumed alongside it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (homepageWebView != null) {
            homepageWebView.onResume();
        }
        if (bottomAdTimer != null) {
            bottomAdTimer.cancel();
            bottomAdTimer.start();
        }

        // app.startUcheck runs on every resume. join stops it again before connecting to an event.
        app.startUcheck();
    }

    /**
     * Mirrors onResume: the WebView is paused and the ad timer cancelled, so ad pages do not
     * rotate while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (homepageWebView != null) {
            homepageWebView.onPause();
        }
        if (bottomAdTimer != null) {
            bottomAdTimer.cancel();
        }
    }

    ////
    //App Functions
    ////

    private void settingToolBar(View rootView, SimpleEvent event) {
        // The toolbar starts hidden, and refresh shows it only for events without a homepage. Its
        // title comes from the argument first and is replaced by the full event title once refresh
        // succeeds.
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)rootView.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(event.getTitle());

        toolbar.setVisibility(View.GONE);
        // Registering the toolbar as the support action bar lets onPrepareOptionsMenu and
        // onOptionsItemSelected drive the invite menu. Home-as-up arrives as android.R.id.home and
        // is routed to onBack.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    /**
     * Looks up every view and configures the WebView. It must run before bindListeners and
     * refresh, which both use these fields without null checks.
     */
    private void bindUIComponents(View rootView) {
        rootArea = rootView.findViewById(R.id.rootArea);
        homepageWebView = (WebView)rootView.findViewById(R.id.homepageWebView);
        // Exposes an IWeb instance to page scripts as the global GTApp, so the homepage can close
        // the screen, start a join, go back or open the invite options.
        homepageWebView.addJavascriptInterface(new IWeb(), "GTApp");
        homepageWebView.setWebChromeClient(new FullScreenWebChromeClient(activity));
        homepageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Tells the loaded page whether the event is on air. refresh assigns event before
                // calling loadUrl, so event is set when pages loaded by refresh finish.
                if (app.isEventOnAir(event.getID())) {
                    webView.loadUrl("javascript:setOnAir('1')");
                } else {
                    webView.loadUrl("javascript:setOnAir('0')");
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Any navigation inside the homepage sets the flag that onCreateView checks
                    // when this view is recreated.
                    isNeedRefreshForHomepage = false;

                    String YOUTUBE = "youtube";
                    String YOUTU_BE = "youtu.be";

                    // Any URL containing youtube or youtu.be is handed to an external viewer.
                    // Returning true cancels the load, so the WebView stays on its current page.
                    if (url.contains(YOUTUBE) || url.contains(YOUTU_BE)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                    // Only the last path segment is checked. For .../media/clip.mp4 the segment is
                    // clip.mp4, so the link opens in a video player with type video/mp4 instead of
                    // inside the page.
                    String[] tmp = url.split("/");
                    if (tmp.length > 0) {
                        if (tmp[tmp.length - 1].contains("mp4")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "video/mp4");
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    Debug.err(ex);
                }

                // false lets the WebView load the URL itself. This also happens after an exception
                // above, so a bad URL still gets the default behaviour.
                return false;
            }

            // Newer platform entry point. It forwards to the string version so both API levels
            // follow one set of rules.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, url);
            }
        });
        // The cache is cleared each time the view is created, so homepage assets are fetched fresh
        // on every visit.
        homepageWebView.clearCache(true);
        homepageWebView.getSettings().setJavaScriptEnabled(true);

        contentScrollView = (ScrollView)rootView.findViewById(R.id.contentScrollView);
        banner = (ImageView)rootView.findViewById(R.id.banner);
        bannerSettingIcon = (ImageView)rootView.findViewById(R.id.bannerSettingIcon);
        timerText = (TextView)rootView.findViewById(R.id.timer);
        airTimeText = (TextView)rootView.findViewById(R.id.airTimeText);
        autoExecCheck = (CheckBox)rootView.findViewById(R.id.autoExecCheck);
        quizOwnerBtnArea = rootView.findViewById(R.id.quizOwnerBtnArea);
        quizRegisterBtn = (Button)rootView.findViewById(R.id.quizRegisterBtn);
        runBtn = (Button)rootView.findViewById(R.id.runBtn);
        ownerJoinBtn = (Button)rootView.findViewById(R.id.ownerJoinBtn);
        settingBtn = (Button)rootView.findViewById(R.id.settingBtn);
        quizJoinBtnArea = rootView.findViewById(R.id.quizJoinBtnArea);
        readyBtn = rootView.findViewById(R.id.readyBtn);
        joinBtn = rootView.findViewById(R.id.joinBtn);
        etcBtnArea = rootView.findViewById(R.id.etcBtnArea);
        prizeBtn = (Button)rootView.findViewById(R.id.prizeBtn);
        resultBtn = (Button)rootView.findViewById(R.id.resultBtn);
        howToBtn = (Button)rootView.findViewById(R.id.howToBtn);
        surveyInfoArea = rootView.findViewById(R.id.surveyInfoArea);
        operPeriodText = (TextView)rootView.findViewById(R.id.operPeriodText);
        surveyInfoImg = (ImageView)rootView.findViewById(R.id.surveyInfoImg);
        surveyInfoText = (TextView)rootView.findViewById(R.id.surveyInfoText);
        otherTypeButtonArea = rootView.findViewById(R.id.otherTypeButtonArea);
        enterBtn = (Button)rootView.findViewById(R.id.enterBtn);
        startBtn = (Button)rootView.findViewById(R.id.startBtn);
        detailTitleArea = (LinearLayout)rootView.findViewById(R.id.detailTitleArea);
        eventNameText = (TextView)rootView.findViewById(R.id.eventNameText);
        overviewText = (TextView)rootView.findViewById(R.id.overviewText);
        teamArea = rootView.findViewById(R.id.teamArea);
        teamItemArea = (LinearLayout)rootView.findViewById(R.id.teamItemArea);

        bottomAdArea = (ViewPager)rootView.findViewById(R.id.bottomAdArea);

        campGridView = (ExpandableHeightGridView)rootView.findViewById(R.id.campGridView);
        campGridView.setExpanded(true);
        // campList is shared with this adapter. refreshCampList refills the same list in place and
        // notifies, so the adapter never needs replacing.
        campAdapter = new CampAdapter(activity, campList);
        campGridView.setAdapter(campAdapter);
    }

    /**
     * Wires the listeners every viewer needs. The owner-only ones are added later by
     * bindListenersForOwner, once refresh knows the user owns the event.
     */
    private void bindListeners() {
        readyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ready button is visible only before air time. It just explains when the
                // event starts and changes no state.
                String msg = getString(R.string.event_participate_alert, event.getAirTime());

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getStEventID is non-empty while another event is joined, so a second join is
                // refused with a toast. On this path the button stays disabled until the limit
                // chain reaches enableJoinBtn.
                if (app.getStEventID().isEmpty()) {
                    joinBtn.setEnabled(false);

                    checkLimit();
                } else {
                    toast(R.string.not_available_participating_event);
                }
            }
        });

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Survey and invitation events skip the limit checks and open their own screen
                // directly.
                if (app.getStEventID().isEmpty()) {
                    otherTypeJoin();
                } else {
                    toast(R.string.not_available_participating_event);
                }
            }
        });


        prizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrizePopup();
            }
        });

        resultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result board always gets the notice board key and the event's camp, plus the
                // survey number only for survey events.
                Bundle extra = new Bundle();
                extra.putString("board", "notice");
                extra.putSerializable("event", event);
                extra.putString("cafe_no", event.getCampNo());
                if (event.getType().equals("survey"))
                    extra.putString("survey", event.getSurveyNo());
                activity.fragmentPush(EventBoardActivity.class, extra);
            }
        });

        howToBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extra = new Bundle();
                extra.putSerializable("event", event);
                activity.fragmentPush(EventStudyActivity.class, extra);
            }
        });

        bottomAdArea.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // With adCount pages per band, a selection below the middle band jumps forward by
                // adCount, and one at or past 2 × adCount jumps back, without animation. For
                // adCount 3, position 2 goes to 5 and position 6 goes to 3, so swiping never
                // reaches either end.
                int adCount = event.getBottomAdList().size();

                if (position < adCount) {
                    // This jump raises onPageSelected again with a middle-band position, which
                    // needs no further jump, so the recursion stops after one level.
                    bottomAdArea.setCurrentItem(position + adCount, false);
                } else if (position >= adCount * 2) {
                    bottomAdArea.setCurrentItem(position - adCount, false);
                }

                // Every page change restarts the five-second countdown. That restart is what keeps
                // the rotation going after the timer's first run.
                if (bottomAdTimer != null) {
                    bottomAdTimer.cancel();
                    bottomAdTimer.start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs on each updateUI for owners and sub-owners. Setting a listener replaces the previous
     * one, so repeated refreshes do not stack handlers.
     */
    private void bindListenersForOwner() {
        bannerSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBannerPopup();
            }
        });

        airTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAirTimePopup();
            }
        });

        autoExecCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean booleanValue) {
                // Turning auto-exec on writes auto_exec=1, opens the air time picker and locks the
                // manual run button. Turning it off writes 0, re-enables run and reapplies the
                // owner button styles.
                if (isSettingComplete) {
                    String value = "0";

                    if (booleanValue) {
                        value = "1";
                    }

                    // updateColumn refreshes on success, and that refresh runs updateUI and
                    // quizOwnerSetting again with the server's value.
                    updateColumn("auto_exec", value);

                    event.setAutoExec(value);

                    if (booleanValue) {
                        showAirTimePopup();
                        runBtn.setBackgroundResource(R.drawable.event_button_default_run);
                        runBtn.setEnabled(false);
                    } else {
                        runBtn.setEnabled(true);
                        quizOwnerSetting();
                    }
                }
            }
        });

        // quizRegisterBtn and settingBtn open the same web edit screen with different keys and
        // home URLs. Both come back with SETTING, which refreshes the whole screen.
        quizRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.isNetworkAvailable(activity)) {
                    toast(R.string.plz_check_network);
                    return;
                }

                Bundle extra = new Bundle();
                extra.putString("key", "QuizList");
                extra.putString("home", app.getMetaData().getViewUrls("quizList"));
                extra.putSerializable("event", event);
                extra.putInt("requestCode", SETTING);
                activity.fragmentPush(EventEditWebActivity.class, extra);
            }
        });

        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.getStEventID().isEmpty()) {
                    // run only pushes a screen synchronously, so the loading dialog is shown and
                    // hidden around it within the same call.
                    showLoadingDlg();
                    run();
                    hideLoadingDlg();
                } else {
                    toast(R.string.not_available_participating_event);
                }
            }
        });

        ownerJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.getStEventID().isEmpty()) {
                    // Owners join through the same limit chain as viewers, disabling their own
                    // button the same way.
                    ownerJoinBtn.setEnabled(false);

                    checkLimit();
                } else {
                    toast(R.string.not_available_participating_event);
                }
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.isNetworkAvailable(activity)) {
                    toast(R.string.plz_check_network);
                    return;
                }

                Bundle extra = new Bundle();
                extra.putString("key", "Setting");
                extra.putString("home", app.getMetaData().getViewUrls("room"));
                extra.putSerializable("event", event);
                extra.putInt("requestCode", SETTING);
                activity.fragmentPush(EventEditWebActivity.class, extra);
            }
        });

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.isNetworkAvailable(activity)) {
                    toast(R.string.plz_check_network);
                    return;
                }

                // Without metadata the tap is dropped silently, since the survey and invitation
                // action URLs come from it.
                if (!app.metaDataExist()) {
                    return;
                }

                String type = event.getType();

                String action = null;
                String mode = null;
                String no = null;

                // Only survey and invi events have start and finish actions. Any other type
                // returns without sending a request.
                switch (type) {
                    case "survey":
                        action = app.getMetaData().getSurveyActionUrl();
                        mode = "survey";
                        no = event.getSurveyNo();
                        break;
                    case "invi":
                        action = app.getMetaData().getInviActionUrl();
                        mode = "invi";
                        no = event.getInviNo();
                        break;
                    default:
                        return;
                }

                final String url = action;

                // Off air sends <mode>_start with the main number and room number. On air sends
                // <mode>_finish with only the room number. A survey therefore goes survey_start,
                // then survey_finish.
                if (!event.isOnAir()) {
                    final String[] httpParams = new String[]{
                            "mode", String.format("%s_start", mode),
                            "mainNo", no,
                            "roomNo", event.getNo()
                    };

                    new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {

                        @Override
                        public void completed(Object parameter, String origin) {
                            try {
                                String response = (String) parameter;

                                // An error reply is comma-separated: for "ERR,ANSWERNULL", err[1]
                                // is ANSWERNULL and the no-example toast is shown. Every reply
                                // containing ERR is also logged. A reply of just "ERR" has no
                                // second field, throws, and is handled by the catch.
                                if (response.equals("OK")) {
                                    refresh(false);
                                } else if (response.contains("ERR")) {
                                    String[] err = response.split(",");

                                    String code = err[1];

                                    // 설문 <문항>에 대한 <보기> 없음
                                    if (code.equals("QUESTIONZERO")) {
                                        toast(R.string.survey_invi_no_question);
                                    } else if (code.equals("QUESTIONNULL")) {
                                        toast(R.string.survey_invi_no_question);
                                    } else if (code.equals("ANSWERNULL")) {
                                        toast(R.string.survey_invi_no_example);
                                    }

                                    errorLog(String.valueOf(response), origin);
                                }
                            } catch (Exception ex) {
                                Debug.err(ex);
                                error();
                                errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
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
                        public void errorLog(String errorLocation, String origin) {
                            // httpParams[1] is the mode value, which serves as the action name in
                            // the error logs throughout this class.
                            app.saveErrorLog(activity, origin, url, httpParams[1], errorLocation);
                        }
                    });

                } else {
                    Type type2 = new TypeToken<String>() {}.getType();

                    final String[] httpParams = new String[]{
                            "mode", String.format("%s_finish", mode),
                            "roomNo", event.getNo()
                    };

                    new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type2, new WebActionCallerInterface() {

                        @Override
                        public void completed(Object parameter, String origin) {
                            try {
                                String response = (String) parameter;

                                // Finish counts as done for any reply containing OK or exactly
                                // NOANSWER, and then the screen refreshes. Any other reply asks
                                // the owner to retry.
                                if (response.contains("OK") || response.equals("NOANSWER")) {
                                    toast(R.string.survey_invi_finish);
                                    refresh(false);
                                } else {
                                    toast(R.string.survey_invi_cannot_finish_plz_retry);
                                }
                            } catch (Exception ex) {
                                Debug.err(ex);
                                error();
                                errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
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
                        public void errorLog(String errorLocation, String origin) {
                            app.saveErrorLog(activity, origin, url, httpParams[1], errorLocation);
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs a registered phone. A null, empty or underscore-prefixed number leads to account
     * settings instead. The dialog and its views are built once and cached in the fields below.
     * Later calls reuse them, updating only the result area and the code field.
     */
    public void showRecommendationPopup() {
        String phone = app.getMyPhone();

        if (phone == null || phone.isEmpty() || phone.startsWith("_")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.tya_inviter_mobile_auth));
            builder.setPositiveButton(getString(R.string.registration), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.push(AccountSettingActivity.class);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
            return;
        }

        if (recommendDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();

            View view = inflater.inflate(R.layout.recommendation_popup, (ViewGroup) activity.findViewById(R.id.popupRootArea));

            recommendPopupClose = (ImageView)view.findViewById(R.id.recommendPopupClose);
            recommendRegisterArea = view.findViewById(R.id.recommendRegisterArea);
            recommendResultArea = view.findViewById(R.id.recommendResultArea);
            recommendCodeField = (EditText)view.findViewById(R.id.recommendCodeTxt);
            recommendRegisterBtn = (Button)view.findViewById(R.id.recommendRegisterBtn);
            recommendResultTitle = (TextView)view.findViewById(R.id.recommendResultTitle);
            recommendResultExplain = (TextView)view.findViewById(R.id.recommendResultExplain);
            recommendResultOkBtn = (Button)view.findViewById(R.id.recommendResultOkBtn);

            recommendRegisterArea.setVisibility(View.VISIBLE);
            recommendResultArea.setVisibility(View.GONE);

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Back, close and the result OK button all reset the popup to its entry form
                    // for the next time. Back and close also drop the pending code held by app; OK
                    // does not.
                    boolean isHandled = false;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        recommendDialog.dismiss();
                        recommendCodeField.setText("");
                        recommendResultArea.setVisibility(View.GONE);
                        recommendRegisterArea.setVisibility(View.VISIBLE);
                        app.setRecommendationCode("");
                        isHandled = true;
                    }

                    return isHandled;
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

            // isRecommendation equal to "1.0" means registration already succeeded in this
            // fragment, so the popup opens straight on the already-registered result.
            if (isRecommendation != null && !isRecommendation.isEmpty() && isRecommendation.equals("1.0")) {
                recommendResultTitle.setText(R.string.inviter_acquire_already_register);
                recommendResultExplain.setText(R.string.inviter_acquire_already_register_help);

                recommendRegisterArea.setVisibility(View.GONE);
                recommendResultArea.setVisibility(View.VISIBLE);
            }

            // A pending code held by app is prefilled, so the user only has to confirm it.
            if (!app.getRecommendationCode().isEmpty()) {
                recommendCodeField.setText(app.getRecommendationCode());
            }



            builder.setView(view);
            recommendDialog = builder.create();
            recommendDialog.show();
        } else {
            //When Dialog already created
            if (isRecommendation != null && !isRecommendation.isEmpty() && isRecommendation.equals("1.0")) {
                recommendResultTitle.setText(R.string.inviter_acquire_already_register);
                recommendResultExplain.setText(R.string.inviter_acquire_already_register_help);

                recommendRegisterArea.setVisibility(View.GONE);
                recommendResultArea.setVisibility(View.VISIBLE);
            }

            if (!app.getRecommendationCode().isEmpty()) {
                recommendCodeField.setText(app.getRecommendationCode());
            }
            recommendDialog.show();
        }
    }

    private void checkRecommendation() {
        // The boolean result is not used here.
        app.metaDataExist();
    }


    /**
     * Sends the entered code as sender, with mode save_by_invite, and shows the reply in the
     * result panel. A header of ok stores "1.0" in the member preferences, which onCreateView
     * checks so the popup is not offered again. A header of err maps code -5, -4 and -2 to
     * specific help texts and any other code to the generic one.
     */
    private void recommendRegister(String recommendCode) {
        BaseApp app = this.app;
        String API = app.getMetaData().getHeartUrl();
        Type t = new TypeToken<HashMap<String, String>>(){}.getType();
        final String[] httpParams = new String[]{"mode", "save_by_invite", "sender", recommendCode};

        new HttpAsyncTask().run(API, httpParams, Util.getAuthCookie(this.app.getGSession()), -1, t, new WebActionCallerInterface() {

            @Override
            public void completed(Object parameter, String origin) {
                // A null reply leaves the form as it is, with the typed code still in the field.
                if (parameter != null) {
                    try {
                        HashMap<String, String> response = (HashMap<String, String>) parameter;
                        recommendCodeField.setText("");

                        Util.hideKeyboard(recommendCodeField);

                        if (response != null) {
                            String header = response.get("header");

                            recommendRegisterArea.setVisibility(View.GONE);
                            recommendResultArea.setVisibility(View.VISIBLE);

                            if (header.equals("ok")) {
                                recommendResultTitle.setText(R.string.inviter_acquire_success);
                                recommendResultExplain.setText(R.string.inviter_acquire_success_help);

                                isRecommendation = "1.0";

                                PrefDB pref = new PrefDB(activity, "member");
                                pref.getWritableDatabase();
                                pref.put("recommendation", isRecommendation);
                                pref.close();

                                app.setRecommendationCode("");
                            } else if (header.equals("err")) {
                                String err = response.get("code");
                                // A non-numeric code throws here and goes to the catch, which
                                // calls error and shows the generic failure text.
                                int errCode = Integer.parseInt(err);
                                recommendResultTitle.setText(R.string.inviter_acquire_fail);

                                switch (errCode) {
                                    case -5:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_exist_phone_help);
                                        break;
                                    case -4:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_exist_code_help);
                                        break;
                                    case -2:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_wrong_code_help);
                                        break;
                                    default:
                                        recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
                                        break;
                                }
                            }

                            recommendRegisterArea.setVisibility(View.GONE);
                            recommendResultArea.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        Debug.err(ex);
                        error();
                        errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
                    }
                }
            }

            // failed and error both switch to the result area with the generic failure text, so
            // the user always sees an outcome.
            @Override
            public void failed() {
                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
                recommendRegisterArea.setVisibility(View.GONE);
                recommendResultArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void error() {
                recommendResultTitle.setText(R.string.inviter_acquire_fail);
                recommendResultExplain.setText(R.string.inviter_acquire_fail_help);
                recommendRegisterArea.setVisibility(View.GONE);
                recommendResultArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void errorLog(String errorLocation, String origin) {
                app.saveErrorLog(activity, origin, API, httpParams[1], errorLocation);
            }
        });
    }

    //Recommendation Popup
    private ImageView recommendPopupClose;
    /**
     * Recommendation popup views, cached the first time showRecommendationPopup builds the dialog.
     * They stay null until then.
     */
    private AlertDialog recommendDialog;
    private View recommendRegisterArea;
    private View recommendResultArea;
    private EditText recommendCodeField;
    private Button recommendRegisterBtn;
    private TextView recommendResultTitle;
    private TextView recommendResultExplain;
    private Button recommendResultOkBtn;
    /**
     * Set to "1.0" only after a successful registration in this instance. The popup reads it to
     * skip the entry form.
     */
    private String isRecommendation;

    /**
     * Offers album or camera as the source of a new banner. When permission is missing, an
     * explanation is shown first and then the permission is requested; onPermissionResult finishes
     * the same action. Both sources end in onFragmentResult, which crops the image and uploads it.
     */
    public void showBannerPopup() {
        String[] setList = new String[] {getString(R.string.take_from_album), getString(R.string.photo_shooting)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(setList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle(activity.getString(R.string.alert));
                            builder.setMessage(activity.getString(R.string.storage_permission_msg));
                            builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
                                }
                            });
                            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        } else {
                            // The gallery pick returns through the activity as
                            // PICK_FROM_GALLERY_FOR_BANNER.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, PICK_FROM_GALLERY_FOR_BANNER);
                        }
                        break;
                    case 1:
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle(activity.getString(R.string.alert));
                            builder.setMessage(activity.getString(R.string.camera_permission_msg));
                            builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                                }
                            });
                            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        } else {
                            // Any previous capture is deleted before the fixed name
                            // tmp_capture.jpg is reused in the external cache directory.
                            clearCache();

                            String url= "tmp_capture.jpg";

                            tmpFile = new File(activity.getExternalCacheDir() + "/" + url);

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                            }

                            activity.startActivityForResult(intent, PICK_FROM_CAMERA_FOR_BANNER);
                        }
                        break;
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Fetches roomInfo for this room and rebuilds the UI from the reply. isOnlyBannerRefresh is
     * set after a banner upload: the event object is still replaced, but the native layout reloads
     * only its banner. Each failure offers a retry snackbar that calls back with the same flag.
     */
    private void refresh(final boolean isOnlyBannerRefresh) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        // A snackbar left by an earlier failure is dismissed before trying again.
        dismissSnackbar();

        if (!app.metaDataExist()) {
            indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh(isOnlyBannerRefresh);
                }
            });
            return;
        }

        final String API = app.getMetaData().getEventActionUrl();
        Type t = new TypeToken<HashMap<String, Object>>(){}.getType();
        final String[] httpParams = new String[]{"mode", "roomInfo", "roomNo", eventNo, "chID", eventID, "campNo", campNo};

        // Hidden again in completed, failed and error, so every reply clears the dialog.
        showLoadingDlg();

        new HttpAsyncTask().run(API, httpParams, Util.getAuthCookie(app.getGSession()), -1, t, new WebActionCallerInterface() {

            @Override
            public void completed(Object parameter, String origin) {
                hideLoadingDlg();

                try {
                    // Stops any running countdown before the old event is replaced. showTimer
                    // starts a new one if the new air time needs it.
                    hideTimer();

                    HashMap<String, Object> response = (HashMap<String, Object>) parameter;
                    event = new Event(response);
                    toolbarTitle.setText(event.getTitle());

                    String homepage = event.getHomepage();
                    if (homepage != null && !homepage.isEmpty()) {//homepage_enable
                        homepageWebView.setVisibility(View.VISIBLE);
                        contentScrollView.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                        homepage = String.format("%s?roomNo=%s", homepage, event.getNo());

                        HashMap<String, String> headers = new HashMap<>();
                        // The session cookie goes as a request header, so the page loads as the
                        // signed-in user.
                        headers.put("Cookie", Util.getAuthCookie(app.getGSession()));

                        // History is cleared first, so goBack in onBack cannot step into pages
                        // from an earlier load.
                        homepageWebView.clearHistory();
                        homepageWebView.loadUrl(homepage, headers);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        homepageWebView.setVisibility(View.GONE);
                        contentScrollView.setVisibility(View.VISIBLE);

                        // After a banner upload only the image reloads. Buttons, timer and lists
                        // keep their current state.
                        if (isOnlyBannerRefresh) {
                            showBanner();
                            return;
                        }

                        String type = event.getType();

                        // apply events show only the banner, the overview and the camp grid. Every
                        // other type gets the countdown and the full UI, and survey or invi events
                        // also check the user's entry status.
                        if (type.equals("apply")) {
                            updateApplyUI();
                            refreshCampList();
                        } else {
                            showTimer();
                            updateUI();

                            if (type.equals("survey")
                                    || type.equals("invi")) {
                                refreshOtherType();
                            }
                        }
                    }
                } catch (Exception ex) {
                    Debug.err(ex);
                    error();
                    errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
                }
            }

            @Override
            public void failed() {
                hideLoadingDlg();
                indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refresh(isOnlyBannerRefresh);
                    }
                });
            }

            @Override
            public void error() {
                hideLoadingDlg();
                indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refresh(isOnlyBannerRefresh);
                    }
                });
            }

            @Override
            public void errorLog(String errorLocation, String origin) {
                app.saveErrorLog(activity, origin, API, httpParams[1], errorLocation);
            }
        });
    }

    /**
     * Air time is stored in seconds. A past air time shows a fixed date, to non-owners only. A
     * future one starts a countdown that re-posts itself every second on defaultHandler; the first
     * tick runs one second after this call.
     */
    private void showTimer() {
        Long millis = Long.parseLong(event.getRawAirTime()) * 1000;
        final Long currentMillis = System.currentTimeMillis();

        if (millis < currentMillis) {
            if (!event.getOwnerID().equals(app.getMyID())) {
                timerText.setVisibility(View.VISIBLE);
                // The pattern gives the date, an AM/PM marker and a 12-hour time in the default
                // locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
                timerText.setText(sdf.format(new Date(millis)));
            }
        } else {
            timerText.setVisibility(View.VISIBLE);

            final TextView timerT = timerText;

            runnable = new Runnable() {
                @Override
                public void run() {
                    Long millis = Long.parseLong(event.getRawAirTime()) * 1000;
                    Long now = System.currentTimeMillis();
                    Long gap = millis - now;
                    // Hours use integer division, so a gap of 47 h 59 m counts as 47.
                    Long hour = gap / (60 * 60 * 1000);

                    // More than 48 whole hours shows days only: a gap of 77 hours becomes "D - 3".
                    if (hour > 48) {
                        timerT.setText("D - " + String.valueOf(hour / 24));
                    } else if (hour < 0 || gap <= 0) {
                        defaultHandler.removeMessages(0);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
                        timerT.setText(sdf.format(new Date(millis)));
                        return;
                    } else {
                        // Works out the minutes and seconds left after whole hours. A gap of
                        // 3,723,000 ms gives hour 1, minute 62 − 60 = 2 and second 3723 − 3720 =
                        // 3, shown as 01:02:03. Under one hour only mm:ss is shown.
                        Long minute = (gap / (60 * 1000)) - (hour * 60);
                        Long second = (gap / 1000) - ((hour * 60 * 60) + (minute * 60));

                        if (hour < 1) {
                            timerT.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));
                        } else {
                            timerT.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second));
                        }
                    }

                    defaultHandler.postDelayed(this, 1000L);
                }
            };

            defaultHandler.postDelayed(runnable, 1000L);
        }
    }

    /**
     * removeMessages(0) drops pending ticks, because runnables posted with postDelayed carry what
     * 0. It also drops any other what-0 message queued on defaultHandler.
     */
    private void hideTimer() {
        timerText.setVisibility(View.GONE);

        if (runnable != null) {
            defaultHandler.removeMessages(0);
            runnable = null;
        }
    }

    /**
     * A banner value may already contain the room image directory or may be a bare file name. With
     * host H and directory /room/, both "/room/a.jpg" and "a.jpg" resolve to H/room/a.jpg. If the
     * image fails to load, default_event is shown.
     */
    private void showBanner() {
        if (!app.metaDataExist()) {
            return;
        }

        String banner = event.getBanner();
        String defaultExternalImgUrl = String.format("%s%s%s", app.getMetaData().getMainImgHost(), app.getMetaData().getImgDir("room"), banner);

        String externalImgUrl;
        if (banner.contains(app.getMetaData().getImgDir("room"))) {
            externalImgUrl = String.format("%s%s", app.getMetaData().getMainImgHost(), banner);
        } else {
            externalImgUrl = defaultExternalImgUrl;
        }

        Glide.with(this)
                .load(externalImgUrl)
                .error(R.drawable.default_event)
                .fitCenter()
                .into(this.banner);
    }

    /**
     * Fills the native layout for non-apply events: texts, optional prize and study buttons, the
     * bottom ad loop, on-air state, teams and owner controls, in that order.
     */
    private void updateUI() {
        showBanner();

        eventNameText.setText(event.getTitle());
        overviewText.setText(event.getOverview());

        // The prize button appears whenever getPrize is non-null and not equal to the string "0".
        if (event.getPrize() != null && !event.getPrize().equals("0")) {
            prizeBtn.setVisibility(View.VISIBLE);
        } else {
            prizeBtn.setVisibility(View.GONE);
        }

        String type = event.getType();

        if (event.hasStudyInfo()) {
            howToBtn.setVisibility(View.VISIBLE);
        } else {
            howToBtn.setVisibility(View.GONE);
        }

        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // getRealSize needs API 17
        if(Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        // The ad height is one fifth of the screen's shorter side, so it does not change with
        // rotation. A 1080 × 1920 display gives 216 px.
        int width = size.x > size.y ? size.y : size.x;
        int height = width / 5;
        bottomAdArea.getLayoutParams().height = height;

        // The old timer is stopped before a new adapter is set, so only one rotation runs at a
        // time even after repeated refreshes.
        if (bottomAdTimer != null) {
            bottomAdTimer.cancel();
            bottomAdTimer = null;
        }

        if (event.getBottomAdList() != null && !event.getBottomAdList().isEmpty()) {
            bottomAdArea.setVisibility(View.VISIBLE);
            PlayBottomAdPagerAdapter adapter = new PlayBottomAdPagerAdapter(activity, event.getBottomAdList(), event.getDownloadedBottomAdImgList(), false);
            bottomAdArea.setAdapter(adapter);
            int adSize = event.getBottomAdList().size();
            // Starting at adSize puts the first ad at the start of the middle band, where
            // onPageSelected keeps the selection.
            bottomAdArea.setCurrentItem(adSize);
            adapter.notifyDataSetChanged();


            // Counts down five seconds with an unused one-second tick. onFinish moves to the next
            // page, and the resulting onPageSelected restarts this timer.
            bottomAdTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long leftTime) {

                }

                @Override
                public void onFinish() {
                    // The selection normally sits in the middle band, so this advances by one.
                    // onPageSelected then pulls a position that runs past the band back into it.
                    if (currentPosition == event.getBottomAdList().size() - 1) {
                        bottomAdArea.setCurrentItem(0);
                    } else {
                        bottomAdArea.setCurrentItem(currentPosition + 1);
                    }
                }
            }.start();
        }

        boolean isOnAir = app.isEventOnAir(event.getID());

        onAirSetting(isOnAir);

        // Any type whose name contains team shows the team list.
        if (type.contains("team")) {
            showTeamInfo();
        }

        // Owners and sub-owners get the banner icon, the editable air time, and the owner
        // listeners and buttons.
        if (event.isOwner(app.getMyID())
                || event.getSubOwnerList().contains(app.getMyID())) {
            bannerSettingIcon.setVisibility(View.VISIBLE);
            airTimeText.setText(event.getAirTime());
            bindListenersForOwner();
            quizOwnerSetting();
        }
    }

    /**
     * On air hides the countdown and swaps the ready button for join. Off air restarts the
     * countdown and shows ready. The page script call is made even when the WebView is hidden.
     */
    private void onAirSetting(boolean isOnAir) {
        if (isOnAir) {
            homepageWebView.loadUrl("javascript:setOnAir('1')");
            hideTimer();
            readyBtn.setVisibility(View.GONE);
            joinBtn.setVisibility(View.VISIBLE);
        } else {
            homepageWebView.loadUrl("javascript:setOnAir('0')");
            showTimer();
            readyBtn.setVisibility(View.VISIBLE);
            joinBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the team rows from scratch on every call, so repeated refreshes do not duplicate
     * them.
     */
    private void showTeamInfo() {
        teamArea.setVisibility(View.VISIBLE);

        teamItemArea.removeAllViews();
        teamItemList.clear();

        for (Team t : event.getTeamList()) {
            EventTeamInfoItem item = new EventTeamInfoItem(activity);
            item.setTeamInfo(app, t);
            teamItemArea.addView(item);
            teamItemList.add(item);
        }
    }

    /**
     * Sets up the owner-only quiz controls, returning early for viewers and for survey or invi
     * events. Swaps the join area for the owner area and styles the register, run and join buttons
     * by whether quizzes are ready. Sets isSettingComplete at the end, which arms the auto-exec
     * listener.
     */
    private void quizOwnerSetting() {
        if (!event.isOwner(app.getMyID())
                && !event.getSubOwnerList().contains(app.getMyID())) {
            return;
        }

        String type = event.getType();

        if (type.equals("survey")
                || type.equals("invi")) {
            return;
        }

        autoExecCheck.setVisibility(View.VISIBLE);

        // On the first pass this setChecked runs before isSettingComplete is set, so it does not
        // write auto_exec back to the server.
        if (event.isAutoExec()) {
            autoExecCheck.setChecked(true);
            runBtn.setEnabled(false);
        }

        quizOwnerBtnArea.setVisibility(View.VISIBLE);
        quizJoinBtnArea.setVisibility(View.GONE);

        // The register label is fixed for qset. For quiz it uses the random format with the quiz
        // count, and for anything else the plain format with the count.
        String randomType = event.getRandomType();
            if (randomType.equals("qset")) {
                quizRegisterBtn.setText(R.string.random_qset);
            } else if (randomType.equals("quiz")) {
                quizRegisterBtn.setText(getString(R.string.random_register_format, event.getQuizCount()));
            } else {
                quizRegisterBtn.setText(getString(R.string.quiz_register_format, event.getQuizCount()));
            }

        // Quizzes count as ready with a qset random type or with a quiz count other than "0". When
        // ready, run becomes the highlighted button unless auto-exec is on, and owner join is
        // enabled only while on air.
        if (event.getRandomType().equals("qset")
                || !event.getQuizCount().equals("0")) {
            quizRegisterBtn.setBackgroundResource(R.drawable.event_button_default_add);

            if (!autoExecCheck.isChecked()) {
                runBtn.setBackgroundResource(R.drawable.event_button_point_run);
            }

            ownerJoinBtn.setBackgroundResource(R.drawable.event_button_default_join);

            if (app.isEventOnAir(event.getID())) {
                ownerJoinBtn.setEnabled(true);
            } else {
                ownerJoinBtn.setEnabled(false);
            }
        } else {
            // When not ready, the register button is highlighted instead of run.
            quizRegisterBtn.setBackgroundResource(R.drawable.event_button_point_add);
            runBtn.setBackgroundResource(R.drawable.event_button_default_run);
            ownerJoinBtn.setBackgroundResource(R.drawable.event_button_default_join);
        }

        isSettingComplete = true;
    }

    /**
     * Asks the server, with mode checkEntrant, whether this user may still enter the survey or
     * invitation. The answer drives updateOtherTypeUI, and a header other than OK hides the info
     * area.
     */
    private void refreshOtherType() {
        String action = null;
        String id = null;

        if (event == null) {
            return;
        }

        String type = event.getType();

        // A survey uses its answer URL and survey number. An invitation uses its action URL and
        // invitation number.
        switch (type) {
            case "survey":
                action = app.getMetaData().getSurveyAnswerActionUrl();
                id = event.getSurveyNo();
                break;
            case "invi":
                action = app.getMetaData().getInviActionUrl();
                id = event.getInviNo();
                break;
            default:
                return;

        }

        final String url = action;

        if (!app.metaDataExist()) {
            toast(R.string.info_get_failed);
            return;
        }

        Type t = new TypeToken<HashMap<String, Object>>(){}.getType();
        final String[] httpParams = new String[]{
                "mode", "checkEntrant",
                "mno", id,
                "ucode", app.getMyCode()
        };

        new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, t, new WebActionCallerInterface() {

            @Override
            public void completed(Object parameter, String origin) {
                try {
                    HashMap<String, Object> response = (HashMap<String, Object>)parameter;

                    if (response.get("header").equals("OK")) {
                        // A content value of "0" means the user can still enter. Any other value
                        // is treated as having already taken part.
                        boolean canEnter = response.get("content").equals("0");
                        updateOtherTypeUI(canEnter);
                    } else {
                        surveyInfoArea.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    Debug.err(ex);
                    error();
                    errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
                }
            }

            @Override
            public void failed() {
                toast(R.string.info_get_failed);
            }

            @Override
            public void error() {
                toast(R.string.temporary_cannot_connect);
            }

            @Override
            public void errorLog(String errorLocation, String origin) {
                app.saveErrorLog(activity, origin, url, httpParams[1], errorLocation);
            }
        });
    }

    /**
     * Lays out survey and invi events. While running or not yet ended it shows the operating
     * period and the enter and start buttons; otherwise it shows an end message. Prize and result
     * buttons are hidden, then result is shown again for survey owners or when survey results are
     * open.
     */
    private void updateOtherTypeUI(boolean canEnter) {
        if (event == null) {
            return;
        }

        String type = event.getType();

        if (!type.equals("survey")
                && !type.equals("invi")) {
            return;
        }

        quizJoinBtnArea.setVisibility(View.GONE);
        operPeriodText.setVisibility(View.VISIBLE);

        // The event is treated as active when on air or when its state is anything other than end.
        if (event.isOnAir() || !event.getState().equals("end")) {
            // Auto-exec events show their air time. Manual ones hide it but keep its space,
            // because INVISIBLE still reserves layout.
            if (event.isAutoExec()) {
                operPeriodText.setText(R.string.event_operated_period);
                airTimeText.setText(event.getAirTime());
                airTimeText.setVisibility(View.VISIBLE);
            } else {
                operPeriodText.setText(R.string.event_operated_manually);
                airTimeText.setVisibility(View.INVISIBLE);
            }

            otherTypeButtonArea.setVisibility(View.VISIBLE);

            // Entry status is only shown while the event is on air.
            if (event.isOnAir()) {
                otherTypeInfoSetting(canEnter);
            }

            if (event.isOwner(app.getMyID())
                    || event.getSubOwnerList().contains(app.getMyID())) {
                startBtn.setVisibility(View.VISIBLE);
            }

            // The start button's text follows the on-air state: start before the event runs,
            // finish while it runs.
            if (type.equals("survey")) {
                if (event.isOnAir()) {
                    startBtn.setText(R.string.survey_finish);
                } else {
                    startBtn.setText(R.string.survey_start);
                }
            } else if (type.equals("invi")) {
                enterBtn.setText(R.string.invi_enter);
                if (event.isOnAir()) {
                    startBtn.setText(R.string.invi_finish);
                } else {
                    startBtn.setText(R.string.invi_start);
                }
            }
        } else {
            operPeriodText.setText(R.string.end_ment);
            airTimeText.setVisibility(View.INVISIBLE);
            otherTypeButtonArea.setVisibility(View.GONE);
            surveyInfoArea.setVisibility(View.GONE);
        }

        // Prize and result buttons are hidden for these types regardless of the state branch
        // above.
        resultBtn.setVisibility(View.GONE);
        prizeBtn.setVisibility(View.GONE);

        if (type.equals("survey")) {
            if (event.isOwner(app.getMyID())
                    || event.getSubOwnerList().contains(app.getMyID())
                    || event.isSurveyResultOpen()) {
                resultBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When canEnter is true, enter is enabled and the ongoing text is shown. Otherwise enter is
     * disabled and the already-applied text and end image are shown. stringRes stays -1 only for
     * types other than survey and invi, which updateOtherTypeUI filters out first.
     */
    private void otherTypeInfoSetting(boolean canEnter) {
        if (event == null) {
            return;
        }

        int stringRes = -1;

        String type = event.getType();

        if (canEnter) {
            enterBtn.setEnabled(true);
            surveyInfoArea.setVisibility(View.VISIBLE);

            if (type.equals("survey")) {
                stringRes = R.string.survey_ongoing;
            } else if (type.equals("invi")) {
                stringRes = R.string.invi_ongoing;
            }

            surveyInfoText.setText(stringRes);
            surveyInfoImg.setImageResource(R.drawable.survey_playing);
        } else {
            enterBtn.setEnabled(false);
            surveyInfoArea.setVisibility(View.VISIBLE);

            if (type.equals("survey")) {
                stringRes = R.string.survey_already_applied;
            } else if (type.equals("invi")) {
                stringRes = R.string.invi_already_applied;
            }

            surveyInfoText.setText(stringRes);
            surveyInfoImg.setImageResource(R.drawable.survey_end);
        }
    }

    /**
     * Apply events show only the banner and overview. The title area height is set to 30, which
     * layout params take as pixels.
     */
    private void updateApplyUI() {
        showBanner();
        quizJoinBtnArea.setVisibility(View.GONE);
        etcBtnArea.setVisibility(View.GONE);
        detailTitleArea.getLayoutParams().height = 30;

        overviewText.setText(event.getOverview());
    }

    /**
     * Loads the camps linked to this room, with mode search, and refills campList in place, so the
     * adapter built in bindUIComponents keeps its list reference.
     */
    private void refreshCampList() {
        if (!app.metaDataExist()) {
            return;
        }

        final String API = app.getMetaData().getCampActionUrl();
        Type t = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
        final String[] httpParams = new String[]{"mode", "search", "room_no", event.getNo()};

        showLoadingDlg();

        new HttpAsyncTask().run(API, httpParams, Util.getAuthCookie(app.getGSession()), -1, t, new WebActionCallerInterface() {

            @Override
            public void completed(Object parameter, String origin) {
                hideLoadingDlg();

                try {
                    ArrayList<HashMap<String, Object>> response = (ArrayList<HashMap<String, Object>>) parameter;

                    // A null reply leaves the previous list and the grid's visibility as they
                    // were.
                    if (response == null || campList == null) return;

                    campGridView.setVisibility(View.VISIBLE);
                    campList.clear();

                    for (HashMap<String, Object> res : response) {
                        Camp camp = new Camp(res);
                        campList.add(camp);
                    }

                    campAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    Debug.err(ex);
                    error();
                    errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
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
            public void errorLog(String errorLocation, String origin) {
                app.saveErrorLog(activity, origin, API, httpParams[1], errorLocation);
            }
        });
    }

    /**
     * First step of joining. A phone number is required. Two specific camp and room numbers then
     * go through a receipt check first, and every other event goes straight to
     * checkLimitNextServer.
     */
    private void checkLimit() {
        if (app.getMyPhone() == null || app.getMyPhone().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.plz_regist_phone));
            builder.setPositiveButton(getString(R.string.registration), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.push(AccountSettingActivity.class);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();

            enableJoinBtn();

            return;
        }

        // Only these camp or room numbers take the receipt check. A header of ERR continues with
        // the usual checks; any other header opens the receipt screen instead of joining.
        if (event.getCampNo().equals("6036")
                || event.getNo().equals("5026")) {
            Debug.log("Move Survey");
            if (app.metaDataExist()) {
                String url = app.getMetaData().getReceiptUrl();
                Type t = new TypeToken<HashMap<String, Object>>() {}.getType();
                final String[] httpParams = new String[]{"mode", "getFile", "ucode", app.myCode, "cafe_no", event.getCampNo()};

                new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, t, new WebActionCallerInterface() {

                    @Override
                    public void completed(Object parameter, String origin) {
                        try {
                            HashMap<String, Object> response = (HashMap<String, Object>) parameter;

                            if (response.get("header").equals("ERR")) {
                                checkLimitNextServer();
                            } else {
                                Bundle extra = new Bundle();
                                extra.putString("cafe_no", event.getCampNo());
                                extra.putString("activity", "EventDetail");
                                // The receipt screen is looked up by class name at run time. If
                                // that class cannot be loaded, Class.forName throws and the catch
                                // reports an error.
                                activity.move(Class.forName("melvivio.stime.bonihaniapp.event.ReceiptActivity"), extra, "message");
                            }
                        } catch (Exception ex) {
                            Debug.err(ex);
                            error();
                            errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
                        }
                    }

                    @Override
                    public void failed() {
                        // Failures offer a retry that restarts from checkLimit, including the
                        // phone check.
                        activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkLimit();
                            }
                        });
                    }

                    @Override
                    public void error() {
                        activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkLimit();
                            }
                        });
                    }

                    @Override
                    public void errorLog(String errorLocation, String origin) {
                        app.saveErrorLog(activity, origin, url, httpParams[1], errorLocation);
                    }
                });
            }

            return;
        }

        checkLimitNextServer();
    }

    /**
     * Second join step. Shows the loading dialog and starts app's runnable. When the limit type is
     * cafe, it applies the camp limit using camp membership from the cached main page rather than
     * from the server.
     */
    public void checkLimitNextServer() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            enableJoinBtn();

            return;
        }
        showLoadingDlg();

        // Started before any check. Of the paths below, only the camp-limit failure stops it
        // again.
        app.startRunnable();

        if (event.getQuizLimitType().equals("cafe")) {
            Boolean passed = false;

            PrefDB pref = new PrefDB(activity, "page_data");
            pref.getReadableDatabase();
            // MainPage is JSON cached under page_data, and its camp array lists the user's camps.
            // Without a cached page the camp limit is skipped.
            String mainPageString = pref.get("MainPage");
            pref.close();

            if (mainPageString != null) {
                HashMap<String, Object> mainPage = new Gson().fromJson(mainPageString, new TypeToken<HashMap<String, Object>>() {
                }.getType());

                ArrayList<String> myCampList = new ArrayList<>();

                ArrayList<HashMap<String, Object>> campItems = (ArrayList<HashMap<String, Object>>) mainPage.get("camp");

                for (int i = 0; i < campItems.size(); i++) {
                    Camp camp = new Camp(campItems.get(i));

                    myCampList.add(camp.getNo());
                }

                ArrayList<QuizLimit> quizLimitList = event.getQuizLimitList();

                // Passes when any limited camp is among the user's camps, and once true it stays
                // true. For limits on camps 10 and 20 and membership in 20, passed ends true. An
                // empty limit list passes.
                if (quizLimitList != null && !quizLimitList.isEmpty()) {
                    for (QuizLimit q : quizLimitList) {
                        if (myCampList.contains(q.getCampNo())) {
                            passed = true;
                        } else if (!passed) {
                            passed = false;
                        }
                    }

                    if (passed) {
                        checkLimitNext();
                    } else {
                        // On failure, every limited camp is listed one per line with a dash, such
                        // as "-A\n-B". The alert shows the list, app's runnable stops and the
                        // buttons are re-enabled.
                        String campNames = "";

                        for (QuizLimit q : event.getQuizLimitList()) {
                            if (campNames.isEmpty()) {
                                campNames = "-" + q.getCampName();
                            } else {
                                campNames += "\n-" + q.getCampName();
                            }
                        }
                        alert(getString(R.string.cannot_join_due_to_quiz_limit, campNames));
                        app.stopRunnable();
                        enableJoinBtn();
                    }
                } else {
                    checkLimitNext();
                }
            } else {
                // On the paths without a camp limit, the buttons are re-enabled before the next
                // step runs.
                enableJoinBtn();

                checkLimitNext();
            }
        } else {
            enableJoinBtn();

            checkLimitNext();
        }
    }

    /**
     * Third join step. Stores the event on app. For events whose basic info includes region, it
     * makes sure a locale is known for the stored zip code, possibly through checkLocale or
     * checkHasLocalAddress, which finish the chain themselves. Otherwise missing basic info opens
     * BasicInfoSaveActivity, and complete info goes on to join.
     */
    private void checkLimitNext() {
        app.setEvent(event);

        //Check Region to select zipcode's locale
        if (event.getBasicInfo().contains("region")) {
            PrefDB pref = new PrefDB(activity, "member");
            pref.getReadableDatabase();

            String ziplocale = pref.get("ziplocale");
            String zipcode = pref.get("zipcode");
            String zipname = pref.get("zipname");

            pref.close();

            // With no locale yet, the locale is looked up from the zip code and this method
            // returns; checkLocale continues the chain asynchronously.
            if (ziplocale == null || ziplocale.isEmpty()) {
                checkLocale(zipcode);
                return;
            } else if (!app.HasLocalAddress()) {
                if (zipname == null) {
                    // With no local address, no zip name and a zip code divisible by 1,000,000
                    // (for example 11000000), availability is checked for the stored locale. Other
                    // codes fall through to the basic info check.
                    if (Long.parseLong(zipcode) % 1000000 == 0) {
                        checkHasLocalAddress(ziplocale);
                        return;
                    }
                }
            }
        }

        // When info is missing, the buttons are released first so the user can try again after
        // filling the form.
        if (app.isBasicInfoMissed(event.getBasicInfo())) {
            enableJoinBtn();

            Bundle extra = new Bundle();
            extra.putBoolean("isEventDetail", true);
            activity.push(BasicInfoSaveActivity.class, extra, "message");
        } else {
            join();
        }
    }

    /**
     * Final join step. If this event is the one already stored as the current event, app connects
     * to its channel; otherwise app requests a relay for this event's ID. Any exception shows a
     * cannot-join alert. Both outcomes re-enable the buttons that were disabled on tap.
     */
    private void join() {
        try {
            //최초 참여시에는 우체크를 실행시키지 않는다.
            app.stopUcheck();

            if (event.getID().equals(app.getStEventID())) {
                app.connectToStimeClientCh(null);
            } else {
                app.requestStimeClientRelay(event.getID());
            }

            enableJoinBtn();
        } catch (Exception ex) {
            alert(getString(R.string.cannot_join_to_event));
            enableJoinBtn();
        }
    }

    /**
     * Undoes the setEnabled(false) from either join tap. Both buttons are enabled whichever one
     * was pressed.
     */
    private void enableJoinBtn() {
        joinBtn.setEnabled(true);
        ownerJoinBtn.setEnabled(true);
    }

    /**
     * Opens the admin play screen for this room and camp. Without metadata nothing happens.
     */
    private void run() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            Bundle extra = new Bundle();
            extra.putString("roomNo", eventNo);
            extra.putString("cafeNo", campNo);
            extra.putSerializable("event", event);
            activity.push(AdminPlayWebActivity.class, extra, "message");
        }
    }

    /**
     * A survey pushes with SURVEY_JOIN, so returning triggers refreshOtherType and updates the
     * entry status. The basicInfo flag is added only when the event lists any required info.
     * Invitations push without a request code.
     */
    private void otherTypeJoin() {
        app.setEvent(event);

        Bundle extra = new Bundle();

        String type = event.getType();

        if (type.equals("survey")) {
            extra.putString("survey_no", event.getSurveyNo());

            if (!event.getBasicInfo().isEmpty()) {
                extra.putBoolean("basicInfo", true);
            }

            activity.push(SurveyEventActivity.class, extra, "message", SURVEY_JOIN);
        } else if (type.equals("invi")) {
            extra.putString("event_no", event.getNo());
            extra.putString("event_title", event.getTitle());
            activity.push(InvitationEventActivity.class, extra, "message");
        }
    }

    ////
    //UI
    ////

    private PopupWindow prizePopupWindow;

    /**
     * Builds the full-screen prize window on first use. Later calls show the same window again
     * without rebuilding, so its rows reflect the event as it was at first build. Rank prizes get
     * one row each; for random prizes, the first item gets a titled row and the rest plain rows.
     */
    public void showPrizePopup() {
        if (prizePopupWindow == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            View view = inflater.inflate(R.layout.event_prize_popup, null);

            View popupRootArea = view.findViewById(R.id.popupRootArea);
            popupRootArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prizePopupWindow != null) {
                        prizePopupWindow.dismiss();
                    }
                }
            });

            prizePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            prizePopupWindow.setAnimationStyle(R.style.FadePopup);
            prizePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);

            LinearLayout content = (LinearLayout)view.findViewById(R.id.content);

            // getPrize is cast to a map keyed rank and random whose values are Prize objects.
            // Either key may be absent, which skips that section.
            HashMap<String, Object> allPrize = (HashMap<String, Object>)event.getPrize();
            if (allPrize != null) {
                Prize rankPrize = (Prize)allPrize.get("rank");

                Debug.log("PrizeRank: " + rankPrize);

                if (rankPrize != null) {
                    for (PrizeItem item : rankPrize.getItems()) {
                        PrizeExBtn prizeExBtn = new PrizeExBtn(activity);
                        prizeExBtn.setPrizeRank(getString(R.string.prize_item_rank, item.getRank()), item.getName());
                        content.addView(prizeExBtn);
                    }
                }

                Prize randomPrize = (Prize)allPrize.get("random");

                if (randomPrize != null) {
                    ArrayList<PrizeItem> prizeItemList = randomPrize.getItems();

                    // i == 0 decides the title row. For three random items, item 0 gets the
                    // heading and items 1 and 2 follow as plain rows.
                    for (int i = 0; i < prizeItemList.size(); i++) {
                        PrizeExBtn prizeExBtn = new PrizeExBtn(activity);

                        if (i == 0) {
                            prizeExBtn.setPrizeRandomTitle("추첨", prizeItemList.get(i).getName(), getString(R.string.prize_item_random, prizeItemList.get(i).getNumOfPeople()));
                        } else {
                            prizeExBtn.setPrizeRandomItem(prizeItemList.get(i).getName(), getString(R.string.prize_item_random, prizeItemList.get(i).getNumOfPeople()));
                        }

                        content.addView(prizeExBtn);
                    }
                }
            }

            view.findViewById(R.id.mentPopupClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prizePopupWindow != null) {
                        prizePopupWindow.dismiss();
                    }
                }
            });
        } else {
            prizePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * The date and time pickers start at the current air time, and OK saves the choice through
     * updateColumn as whole seconds. The window is built once and shown again later, so the
     * pickers keep whatever was last chosen.
     */
    public void showAirTimePopup() {
        if (airTimePopupWindow == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            View view = inflater.inflate(R.layout.date_picker, null);

            View popupRootArea = view.findViewById(R.id.popupRootArea);
            popupRootArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (airTimePopupWindow != null) {
                        airTimePopupWindow.dismiss();
                    }
                }
            });

            final DatePicker datePicker = (DatePicker)view.findViewById(R.id.datePicker);
            final TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);

            Calendar calendar = Calendar.getInstance();

            try {
                // A missing or non-numeric air time throws here, and the pickers keep their own
                // defaults.
                long airTime = Long.parseLong(event.getRawAirTime()) * 1000L;
                calendar.setTimeInMillis(airTime);

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                datePicker.updateDate(year, month, day);

                // setHour and setMinute exist from API 23. Older versions use the current-hour and
                // current-minute methods.
                if (Build.VERSION.SDK_INT >= 23) {
                    timePicker.setHour(hour);
                    timePicker.setMinute(minute);
                } else {
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minute);
                }
            } catch (Exception ex) {
                Debug.err(ex);
            }

            Button okBtn = (Button)view.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing focus first lets a value still being typed into a picker be taken
                    // before it is read.
                    datePicker.clearFocus();
                    timePicker.clearFocus();

                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int dayOfMonth = datePicker.getDayOfMonth();

                    int hour;
                    int minute;

                    if (Build.VERSION.SDK_INT >= 23) {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    } else {
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }

                    Calendar calendar = Calendar.getInstance();
                    // Month is zero-based in both DatePicker and Calendar, so it passes through
                    // unchanged. Seconds and milliseconds are not set here and keep the values
                    // from Calendar.getInstance.
                    calendar.set(year, month, dayOfMonth, hour, minute);
                    long epoch = calendar.getTimeInMillis();

                    // Converting milliseconds to seconds fits in an int: 1,500,000,123,456 ms
                    // becomes 1500000123.
                    updateColumn("air_time", String.valueOf((int)(epoch / 1000)));

                    if (airTimePopupWindow != null) {
                        airTimePopupWindow.dismiss();
                    }
                }
            });

            Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (airTimePopupWindow != null) {
                        airTimePopupWindow.dismiss();
                    }
                }
            });

            // The fourth argument makes the window focusable, so the pickers can take input.
            airTimePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            airTimePopupWindow.setAnimationStyle(R.style.FadePopup);
            airTimePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
        } else {
            airTimePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    ////
    //Connect
    ////

    private void updateColumn(String column, String value) {
        // Writes one column of this room, either auto_exec or air_time from this class, and
        // refreshes on success. A reply without OK shows save failed and is logged with the reply
        // text.
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String action = app.getMetaData().getEventActionUrl();
            Type type = new TypeToken<String>() {}.getType();

            final String[] httpParams = new String[]{
                    "mode", "updateColumn",
                    "roomNo", event.getNo(),
                    "column", column,
                    "value", value
            };

            new HttpAsyncTask().run(action, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {

                @Override
                public void completed(Object parameter, String origin) {
                    try {
                        String response = (String) parameter;

                        if (response.contains("OK")) {
                            refresh(false);
                        } else {
                            failed();
                            errorLog(String.valueOf(response), origin);
                        }
                    } catch (Exception ex) {
                        Debug.err(ex);
                        error();
                        errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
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
                public void errorLog(String errorLocation, String origin) {
                    app.saveErrorLog(activity, origin, action, httpParams[1], errorLocation);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Posts tmpFile as the banner part with mode bannerUp, on the thread pool rather than through
     * HttpAsyncTask. On success the local file is deleted and refresh(true) reloads only the
     * banner.
     */
    private void uploadBanner() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        final String API = app.getMetaData().getEventActionUrl();
        final ArrayList httpParams = new ArrayList<>();
        httpParams.add(new BasicNameValuePair("mode", "bannerUp"));
        httpParams.add(new BasicNameValuePair("roomNo", event.getNo()));

        String banner = event.getBanner();

        // A banner whose path contains gt_ sends its last path segment as oldBanner, so
        // /room/gt_12.jpg sends gt_12.jpg.
        if (banner.contains("gt_")) {
            String oldBanner = banner.substring(banner.lastIndexOf("/") + 1);
            httpParams.add(new BasicNameValuePair("oldBanner", oldBanner));
        }

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response;

                try {
                    // The host lookup is used only for the address in the error logs.
                    address = InetAddress.getByName("events.example");
                    // Without metadata nothing is posted, and null reaches onPostExecute, which
                    // shows save failed.
                    if (app.metaDataExist()) {
                        response = Http2.post(API, httpParams, Util.getAuthCookie(app.getGSession()), tmpFile, "banner");
                        return response;
                    }
                } catch (Exception ex) {
                    Debug.err(ex);
                    String origin = ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString();
                    String ip = address != null ? address.getHostAddress() : "";
                    app.saveErrorLog(activity, ip, API, ((BasicNameValuePair) httpParams.get(0)).getValue(), origin);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null && result.contains("OK")) {
                    clearCache();

                    refresh(true);
                } else {
                    toast(R.string.save_failed);
                    String ip = address != null ? address.getHostAddress() : "";
                    app.saveErrorLog(activity, ip, API, ((BasicNameValuePair) httpParams.get(0)).getValue(), result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////
    //Implements
    ////

    @Override
    public void onPermissionResult(int permReq) {
        // Resumes the action that showBannerPopup paused for permission, with the same steps: a
        // gallery pick, or a fresh capture file followed by the camera intent.
        switch (permReq) {
            case PERMISSIONS_REQUEST_READ_STORAGE:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, PICK_FROM_GALLERY_FOR_BANNER);
                break;
            case PERMISSIONS_REQUEST_CAMERA:
                clearCache();

                String url= "tmp_capture.jpg";

                tmpFile = new File(activity.getExternalCacheDir() + "/" + url);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT >= 24) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                }

                activity.startActivityForResult(cameraIntent, PICK_FROM_CAMERA_FOR_BANNER);
                break;
        }
    }

    @Override
    public void onFragmentResult(int reqType, int resultcode, Bundle bundle, Intent intent) {
        Debug.err("REQ:" + reqType + ",BUNDLE:" + bundle + ",INTENT:" + intent);
        // SETTING refreshes everything. SURVEY_JOIN re-checks entry. CAMP_EVENT_VISIT adds the
        // event to the returned bundle and passes the result up under the same code.
        switch(reqType) {
            case SETTING:
                refresh(false);
                break;
            case SURVEY_JOIN:
                refreshOtherType();
                break;
            case CAMP_EVENT_VISIT:
                bundle.putSerializable("event", event);
                activity.setResultOK(this, reqType, bundle);
                break;
            case PICK_FROM_GALLERY_FOR_BANNER:
                // Gallery images are cropped to 16:9 and camera captures to 1:1. Both crops come
                // back as CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(intent.getData())
                        .setAspectRatio(16, 9)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(activity);
                break;
            case PICK_FROM_CAMERA_FOR_BANNER:
                if (Build.VERSION.SDK_INT >= 24) {
                    // The URI must match how the capture was written: a content URI from API 24, a
                    // file URI before that.
                    CropImage.activity(FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile))
                            .setAspectRatio(1, 1)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(activity);
                } else {
                    CropImage.activity(Uri.fromFile(tmpFile))
                            .setAspectRatio(1, 1)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(activity);
                }

                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri imageUri = result.getUri();

                // clearCache deletes the camera capture still named by tmpFile. tmpFile then
                // switches to the cropped file, which uploadBanner sends.
                clearCache();

                tmpFile = new File(imageUri.getPath());

                uploadBanner();
                break;
        }
    }

    @Override
    public void changeOnAirStatus(String activityName) {
        // Before the first refresh there is no event, so an on-air change is ignored.
        if (event != null) {
            boolean isOnAir = app.isEventOnAir(event.getID());
            setOnAirUI(isOnAir);
        }
    }

    @Override
    public void connected() {
        // A new connection reloads everything from the server.
        refresh(false);
    }

    @Override
    public void disconnected() {
        // A disconnection is shown as off air without asking the server.
        setOnAirUI(false);
    }

    /**
     * quizOwnerSetting returns early for non-owners, so for them only the on-air swap applies.
     */
    private void setOnAirUI(boolean isOnAir) {
        onAirSetting(isOnAir);
        quizOwnerSetting();
    }

    @Override
    public void changePlayUserCnt(String playUserCnt) {

    }

    ////
    //Invite Friend
    ////

    private void showInvitePopup() {
        // Options are matched by their label text, so the three strings must stay distinct. The
        // shared link is the event page with the inviter code. The Kakao option also sends a
        // parameter string and reuses the banner URL rule from showBanner.
        final String link = "http://events.example/evt/" + event.getID() + "?inviter=" + app.getMyCode();

        final String[] list = new String[] {getString(R.string.invite_link_copy), getString(R.string.invite_kakao), getString(R.string.invite_facebook)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (list[which].equals(getString(R.string.invite_link_copy))) {
                    ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Clipboard copy", link);
                    clipboardManager.setPrimaryClip(clipData);

                    toast(R.string.invite_link_clipboard_copy);
                } else if (list[which].equals(getString(R.string.invite_kakao))) {
                    // homepage_exist is 1 only when the event has a non-empty homepage; otherwise
                    // the 0 form is sent.
                    String linkWithoutParam = "mode=event&no=" + event.getNo() + "&type=" + event.getType() + "&homepage_exist=0&inviter=" + app.getMyCode();
                    String linkWithParam;

                    if (event.getHomepage() == null || event.getHomepage().isEmpty()) {
                        linkWithParam = linkWithoutParam;
                    } else {
                        linkWithParam = "mode=event&no=" + event.getNo() + "&type=" + event.getType() + "&homepage_exist=1&inviter=" + app.getMyCode();
                    }

                    String title = getString(R.string.invite_event, event.getTitle());

                    String banner = event.getBanner();
                    String defaultExternalImgUrl = String.format("%s%s%s", app.getMetaData().getMainImgHost(), app.getMetaData().getImgDir("room"), banner);

                    String externalImgUrl;
                    if (banner.contains(app.getMetaData().getImgDir("room"))) {
                        externalImgUrl = String.format("%s%s", app.getMetaData().getMainImgHost(), banner);
                    } else {
                        externalImgUrl = defaultExternalImgUrl;
                    }

                    String role = getString(R.string.inviter_code) + ": " + app.getMyCode();

                    app.inviteKakao(activity, linkWithParam, title, role, externalImgUrl, link);
                } else if (list[which].equals(getString(R.string.invite_facebook))) {
                    // Facebook sharing sets the application ID and initialises the SDK on each
                    // use, before showing the share dialog for the link.
                    FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
                    FacebookSdk.sdkInitialize(activity.getApplicationContext());
                    AppEventsLogger.activateApp(app);

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(link))
                            .build();

                    ShareDialog shareDialog = new ShareDialog(activity);
                    shareDialog.show(content);
                }
            }
        });

        builder.create();
        builder.show();
    }

    ////
    //Region
    ////

    private void checkLocale(String zipcode) {
        // Turns a zip code into a display name and locale, stores both in preferences, and then
        // continues the join with checkHasLocalAddress. An empty zip code or missing metadata
        // returns without a request.
        if (app.metaDataExist()) {
            if (zipcode == null || zipcode.isEmpty()) {
                return;
            }

            final String url = app.getMetaData().getZipcodeUrl();
            Type t = new TypeToken<HashMap<String, Object>>(){}.getType();
            final ArrayList httpParams = new ArrayList<>();
            httpParams.add(new BasicNameValuePair("mode", "find_zipname"));
            httpParams.add(new BasicNameValuePair("zipcode", zipcode));

            // Sent without the auth cookie.
            new HttpAsyncTask().run(url, httpParams, null, -1, t, new WebActionCallerInterface() {

                @Override
                public void completed(Object parameter, String origin) {
                    try {
                        HashMap<String, Object> response = (HashMap<String, Object>) parameter;

                        String ziplocale;

                        if (response.get("header").equals("FIND_ZIPNAME_OK")) {
                            HashMap<String, Object> ret = (HashMap<String, Object>) response.get("ret");

                            // Name parts are joined with spaces when present: sido A, sigungu B
                            // and eupmyeondong C give "A B C".
                            String zipname = "";

                            if (ret.get("sido") != null) {
                                String sido = (String) ret.get("sido");
                                zipname += sido + " ";
                            }

                            if (ret.get("sigungu") != null) {
                                String sigungu = (String) ret.get("sigungu");
                                zipname += sigungu + " ";
                            }

                            if (ret.get("eupmyeondong") != null) {
                                String eupmyeondong = (String) ret.get("eupmyeondong");
                                zipname += eupmyeondong;
                            }

                            app.putInfoToPrefDB("zipname", zipname);

                            app.putInfoToPrefDB("ziplocale", (String) ret.get("locale"));
                            ziplocale = (String) ret.get("locale");
                        } else {
                            // When the lookup finds nothing, the zip code itself is stored as both
                            // name and locale and is used for the next step.
                            app.putInfoToPrefDB("zipname", zipcode);
                            app.putInfoToPrefDB("ziplocale", zipcode);
                            ziplocale = zipcode;
                        }

                        checkHasLocalAddress(ziplocale);
                    } catch (Exception ex) {
                        Debug.err(ex);
                        errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
                    }
                }

                @Override
                public void failed() {
                    enableJoinBtn();
                    toast(R.string.info_get_failed);
                }

                @Override
                public void error() {
                    enableJoinBtn();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorLocation, String origin) {
                    app.saveErrorLog(activity, origin, url, ((BasicNameValuePair) httpParams.get(0)).getValue(), errorLocation);
                }
            });
        }
    }

    /**
     * Asks whether the locale has a local address and stores the answer on app. Then it finishes
     * the join the same way checkLimitNext does.
     */
    private void checkHasLocalAddress(String ziplocale) {
        if (app.metaDataExist()) {
            final String url = app.getMetaData().getZipcodeUrl();
            Type t = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String[] httpParams = new String[]{"mode", "hasLocalAddress", "locale", ziplocale};

            showLoadingDlg();

            new HttpAsyncTask().run(url, httpParams, null, -1, t, new WebActionCallerInterface() {

                @Override
                public void completed(Object parameter, String origin) {
                    hideLoadingDlg();

                    try {
                        HashMap<String, Object> response = (HashMap<String, Object>) parameter;

                        if (response.get("header").equals("OK")) {
                            app.setHasLocalAddress(true);
                        } else {
                            app.setHasLocalAddress(false);
                        }

                        // Missing basic info opens the form; complete info joins.
                        if (app.isBasicInfoMissed(event.getBasicInfo())) {
                            enableJoinBtn();

                            final Bundle extra = new Bundle();
                            extra.putBoolean("isEventDetail", true);
                            activity.push(BasicInfoSaveActivity.class, extra, "message");
                        } else {
                            join();
                        }
                    } catch (Exception ex) {
                        Debug.err(ex);
                        error();
                        errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), origin);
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
                public void errorLog(String errorLocation, String origin) {
                    app.saveErrorLog(activity, origin, url, httpParams[1], errorLocation);
                }
            });
        }
    }

    /**
     * Deletes the temporary banner file if it exists. The field keeps pointing at the deleted path
     * until it is replaced.
     */
    private void clearCache() {
        if (tmpFile != null && tmpFile.isFile()) {
            tmpFile.delete();
        }
    }

    /**
     * Opens the event's camp with CAMP_EVENT_VISIT, so its result comes back to onFragmentResult
     * and is forwarded up with the event.
     */
    private void moveToCamp() {
        Bundle extra = new Bundle();
        extra.putSerializable("camp", new Camp(event.getCampNo(), null));
        extra.putInt("requestCode", CAMP_EVENT_VISIT);
        activity.fragmentPush(CampMainActivity.class, extra);
    }

    @Override
    public void metaDataArrived() {
        // Metadata arriving late lets the refresh that stopped for lack of it run again.
        refresh(false);
    }

    /**
     * Nothing happens here. refresh already shows a retry snackbar when metadata is missing.
     */
    @Override
    public void noMetaData() {

    }

    /**
     * Methods called by page scripts through GTApp. These calls arrive on a WebView background
     * thread, so the ones that touch the UI post to the view's thread first.
     */
    private class IWeb {
        @JavascriptInterface
        public void closeByWeb() {
            // Finishes the fragment directly from the calling thread, without posting.
            activity.fragmentFinish(EventDetailActivity.this);
        }

        @JavascriptInterface
        public void eventJoinByWeb() {
            // A page-triggered join starts the same chain as the join buttons, from checkLimit.
            homepageWebView.post(new Runnable() {
                @Override
                public void run() {
                    checkLimit();
                }
            });
        }

        @JavascriptInterface
        public void backBtnByWeb(){
            homepageWebView.post(new Runnable() {
                @Override
                public void run() {
                    onBack();
                }
            });
        }

        @JavascriptInterface
        public void inviteBtnByWeb() {
            // The popup is a dialog, so it is posted to the WebView's thread like onBack.
            homepageWebView.post(new Runnable() {
                @Override
                public void run() {
                    showInvitePopup();
                }
            });
        }
    }

    /**
     * Each back press closes one thing, in order: the prize popup, then the air time popup, then
     * one page of WebView history. Only after those does it leave the screen. With server type
     * buzzer, the app is torn down and the activity finished first.
     */
    @Override
    public void onBack() {
        app.stopRunnable();

        if (app.getMetaData().getServerType() != null && app.getMetaData().getServerType().equals("buzzer")) {
            app.clearActivityPool();

            app.stopGtimeClient();
            app.stopUcheck();
            activity.finish();
            app.killApplication();
        }

        if (prizePopupWindow != null && prizePopupWindow.isShowing()) {
            prizePopupWindow.dismiss();
        } else if (airTimePopupWindow != null && airTimePopupWindow.isShowing()) {
            airTimePopupWindow.dismiss();
        } else if (homepageWebView.canGoBack()) {
            homepageWebView.goBack();
        } else {
            clearCache();

            // Leaving goes to the event's camp instead when no event is joined, the event has a
            // camp, no camp screen is in the stack and the type is not apply. Otherwise the event
            // is returned under the original request code and the fragment closes.
            if (app.getStEventID().isEmpty() && event != null && event.getCampNo() != null && !event.getCampNo().isEmpty() && !activity.isExistFragment(CampMainActivity.class) && !event.getType().equals("apply")) {
                moveToCamp();
            } else {
                Bundle extra = new Bundle();
                extra.putSerializable("event", event);
                activity.setResultOK(this, requestCode, extra);
                activity.fragmentFinish(this);
            }
        }
    }

    /**
     * The menu is shared with other screens, so this one shows only the invite entry with its
     * black icon and hides every other item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.inviteMore).setVisible(true);
        menu.findItem(R.id.inviteMore).setIcon(R.drawable.act_invite_black);

        menu.findItem(R.id.moveToCamp).setVisible(false);
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.del).setVisible(false);
        menu.findItem(R.id.restore).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false);
        menu.findItem(R.id.rightMenuOpen).setVisible(false);
        menu.findItem(R.id.campPostSearch).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other fragments on the stack may receive this call. Only the top detail screen handles
        // items; returning false passes them on.
        if (!(activity.getTopFragment() instanceof EventDetailActivity)) {
            return false;
        }

        // Uses the same link and share rules as showInvitePopup, reached here from the toolbar
        // menu.
        String link = "http://events.example/evt/" + event.getID() + "?inviter=" + app.getMyCode();

        int itemId = item.getItemId();

        if (itemId == R.id.inviteLinkCopy) {
            ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Clipboard copy", link);
            clipboardManager.setPrimaryClip(clipData);

            toast(R.string.invite_link_clipboard_copy);
        } else if (itemId == R.id.inviteKakao) {
            String linkWithoutParam = "mode=event&no=" + event.getNo() + "&type=" + event.getType() + "&homepage_exist=0&inviter=" + app.getMyCode();
            String linkWithParam;

            if (event.getHomepage() == null || event.getHomepage().isEmpty()) {
                linkWithParam = linkWithoutParam;
            } else {
                linkWithParam = "mode=event&no=" + event.getNo() + "&type=" + event.getType() + "&homepage_exist=1&inviter=" + app.getMyCode();
            }

            String title = getString(R.string.invite_event, event.getTitle());

            String banner = event.getBanner();
            String defaultExternalImgUrl = String.format("%s%s%s", app.getMetaData().getMainImgHost(), app.getMetaData().getImgDir("room"), banner);

            String externalImgUrl;
            if (banner.contains(app.getMetaData().getImgDir("room"))) {
                externalImgUrl = String.format("%s%s", app.getMetaData().getMainImgHost(), banner);
            } else {
                externalImgUrl = defaultExternalImgUrl;
            }

            String role = getString(R.string.inviter_code) + ": " + app.getMyCode();

            app.inviteKakao(activity, linkWithParam, title, role, externalImgUrl, link);
        } else if (itemId == R.id.inviteFacebook) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            AppEventsLogger.activateApp(app);

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();

            ShareDialog dialog = new ShareDialog(activity);
            dialog.show(content);
        } else if (itemId == android.R.id.home) {
            onBack();
        }

        // Every item that gets this far counts as handled, including ids not matched above.
        return true;
    }
}
