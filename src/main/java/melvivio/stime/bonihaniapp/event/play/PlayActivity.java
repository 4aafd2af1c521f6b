package melvivio.stime.bonihaniapp.event.play;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.opentok.android.Publisher;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.adapter.MainPlayerAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayRankAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayTeamAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.UserOpinionAdapter;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.adapter.EventRightMenuAdapter;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.stream.VideoSubscriber;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.ExpandableHeightGridView;
import melvivio.stime.module.util.SoftInputDetector;
import uk.co.senab.photoview.PhotoViewAttacher;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.VideoView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import melvivio.stime.module.util.EventStreamingVideoView;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.event.EventBoardActivity;
import melvivio.stime.module.event.EventStudyActivity;
import melvivio.stime.module.util.OnSoftInputListener;
import melvivio.stime.module.util.Util;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.WebActionCallerInterface;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.SignalStrength;
import android.view.Display;
import android.view.Gravity;
import java.lang.reflect.Method;
import android.text.InputType;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.object.SegioMessage;
import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import melvivio.stime.module.event.object.Example;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.Sound;
import android.text.Spanned;
import android.widget.Toast;
import java.util.TimerTask;
import melvivio.stime.module.event.object.Stans;
import java.text.DecimalFormat;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.stream.OpenTokConfig;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import melvivio.stime.module.stream.ClearNotificationService;
import melvivio.stime.module.stream.CustomAudioDevice;
import melvivio.stime.module.util.SlangUtil;
import java.util.Calendar;
import melvivio.stime.bonihaniapp.event.ReceiptActivity;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.BasicInfoSaveActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.db.HistoryDB;
import melvivio.stime.module.event.object.AD;
import melvivio.stime.module.event.object.Prize;
import melvivio.stime.module.event.object.PrizeItem;
import melvivio.stime.module.event.object.QuizLimit;
import melvivio.stime.module.event.object.QuizResult;
import melvivio.stime.module.event.play.PrizeExBtn;
import melvivio.stime.module.util.ImageDownloadUtil;
import melvivio.stime.module.event.play.TeamSelectActivity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Html;
import melvivio.stime.module.main.MainActivity;
/**
 * Fragment hosting an event's play screen. It resolves orientation, loads image directories and
 * the keyboard height, then either fetches event data or calls callInit. If the event has no
 * number it closes itself.
 */
public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

    private static final String TAG = "PlayActivity";
    /**
     * Permission request codes. They share a number space with each other but not with activity
     * result codes like PICK_FROM_CAMERA.
     */
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int PERMISSIONS_REQUEST_VIDEO = 3;
    private static final int PERMISSIONS_REQUEST_VIDEO_CAMERA = 11;
    private static final int PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO = 12;
    /**
     * Equal to PERMISSIONS_REQUEST_READ_STORAGE. This is harmless only while one is used as an
     * activity result code and the other as a permission code.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private boolean fullScreenFlag = false;
    private boolean vcsOnOffFlag = false;
    private AlertDialog showVideoAlertDialog = null;
    private AlertDialog mplPermissionDialog = null;
    private String quizImgDirUrl = "";
    private String adImgDirUrl = "";

    /**
     * Static handle to the most recently created instance, assigned in onCreateView. A later
     * instance replaces it.
     */
    public static PlayActivity activityContext;
    private ServiceConnection otConnection;
    private BroadcastReceiver wifiRssiReceiver;
    private ArrayList<String> arrayGroup = new ArrayList<>(); // 그룹 명
    private HashMap<String, ArrayList<HashMap<String, String>>> arrayChild = new HashMap<>(); // 그룹 child item
    private Intent notificationIntent;
    private NotificationCompat.Builder notifyBuilder;

    private int count = 0;

    /* member 변수 */
    private String myNickName;
    private User myRankUser;
    private Event event;
    private String eventNo;
    private String bannerUrl;
    private AsyncTask<Void, Void, String> infoDownTask;
    private String person;
    private SharedPreferences pref;
    private long startTime;
    private long mLastTime = 0L;
    private boolean lifeFlag = false;
    private Runnable mRunnable;
    private boolean isBasicInfoOpen = false;
    private int currentPosition = 0;

    /* 경품사연 관련 멤버 변수 */
    private PopupWindow prizePopupWindow;
    private View rootPrizePopup;
    private View prizePopup;
    private Button prizeBtn;
    private TextView prizeMent;
    private int downloadedCount = 0;
    private int totalImgCount;
    private ArrayList<String> tipList = new ArrayList<>();
    private File tmpFile;

    /* member view */
    private Menu titleMenu;
    private NavigationView eventRightMenu;
    private ExpandableListView rightMenuList;
    private EventRightMenuAdapter eventRightMenuAdapter;
    private View rightMenuBackView;
    private TextView navTitleText;
    private ImageView navCloseBtn;
    private ImageView background;
    private View loadingArea;
    private ImageView loadingIcon;
    private AnimationDrawable loadingAni;
    private FrameLayout videoPreviewArea;
    private RelativeLayout videoPreview;
    private LinearLayout previewControlArea;
    private ImageView videoMicBtn;
    private ImageView videoCameraBtn;
    private ImageView videoAudioBtn;
    private EditText chatField;
    private Button chatSubMenuBtn;
    private Button chatOKBtn;
    private View chatFieldArea;
    private Button howToBtn;
    private LinearLayout chatSubMenuCover;
    private Button resultBtn;
    private SoftInputDetector softInputDetector;

    private View cardArea; // 카드 있는 부분
    private FrameLayout hintArea; // 힌트
    private TextView hintText;
    private ImageView hintImage;
    private ImageView sorryCard;
    private ImageView goodCard;
    private ImageView badCard;
    private View popupCardArea; // 팝업의 카드 있는 부분
    private FrameLayout popupHintArea; // 힌트
    private TextView popupHintText;
    private ImageView popupHintImage;
    private ImageView popupSorryCard;
    private ImageView popupGoodCard;
    private ImageView popupBadCard;
    private TextView gradationWow;
    private TextView selectedMp;
    private PopupWindow popupWindow;
    private Button quesSendBtn;
    private Button popupQuesSendBtn;

    private ImageView emoji1Btn;
    private ImageView emoji2Btn;
    private ImageView emoji3Btn;
    private ImageView emoji4Btn;
    private ImageView emoji5Btn;
    private ImageView emoji6Btn;

    private LinearLayout etcBtnArea;
    private LinearLayout eventDetailExplain;
    private LinearLayout displayLayout;
    private FrameLayout subscriberArea;
    private RelativeLayout subscriberView; // video 붙일 레이어
    private ImageView landscapeAudioBtn;
    private LinearLayout subscriberControlArea;
    private LinearLayout landscapeControlArea;
    private TextView eventDetailText;

    private ImageView questionAreaBtn;
    private ImageView mentAreaBtn;
    private View mentArea; // 멘트 영역
    private ListView mentText;
    private UserOpinionAdapter mentTextAdapter;
    private ExpandableHeightGridView mpGrideView;
    private View mpListArea;

    private ScrollView playScrollView;
    private ImageView btGood;
    private ImageView btBad;
    private LinearLayout btResultArea; // 버튼 영역
    private ImageView popupBtGood;
    private ImageView popupBtBad;
    private LinearLayout popupBtResultArea; // 버튼 영역
    private LinearLayout cardResultArea;
    private LinearLayout popupCardResultArea;
    private boolean isKeyBoardVisible; // 키보드 팝업 상태

    private View emojiArea; // 이모지 영역

    private TextView bonusHeartText;

    private ImageView heartIcon;
    private ImageView heartPlusBtn;
    private Button heartPopupCloseBtn;
    private View heartPopup;
    private LinearLayout readyContentArea;

    private TextView cardInfoText;

    private boolean isQuizPlaying = false;
    private boolean isQuizPopupShow = false;

    /* left menu fragment */
    private TextView myHeartText;
    private TextView totalHeartText;

    private Timer wordSetupTimer;

    private PhotoViewAttacher mAttacher;

    /**
     * 멤버 변수 퀴즈 파트
     */

    private String BLQuizTitle;
    private String BLQuizTimeCode;
    private String BLQuizLimit;
    private ArrayList<SelExBtn> selExBtnList = new ArrayList<>();
    private ArrayList<WrdExBtn> wrdExBtnList = new ArrayList<>();
    private ArrayList<SelExBtn> popupSelExBtnList = new ArrayList<>();
    private ArrayList<WrdExBtn> popupWrdExBtnList = new ArrayList<>();
    private boolean isShowResultWrd;

    /* Fragment */
    private CampMainActivity campMainFrag;

    private boolean isShowSubMenuArea;
    private ProgressBar downloadPrgsBar;

    /* Heart popup member */
    private LinearLayout myStatus;
    private Double userHaveHeart = 0.0;
    private Boolean isHeartGet = false;

    /* Team 변수 */
    private View teamArea;
    private ExpandableHeightGridView teamGridView;
    private PlayTeamAdapter teamAdapter;

    /* Popup menu member */
    private View sendHeart;
    private View sendHeartPopup;
    private View sendHeartSelectArea;
    private EditText sendHeartCnt;
    private Button sendHeartMinus;
    private Button sendHeartPlus;
    private Button sendHeartPopupBtn;
    private ImageView sendHeartPopupClose;
    private TextView popupHeartCnt;

    // MP 정보 create
    private MainPlayerAdapter mpAdapter;
    private ArrayList<HashMap<String, String>> mpList = new ArrayList<>();

    /* User Rank member */
    private PlayRankAdapter rankAdapter;
    private ArrayList<User> rankUserList = new ArrayList<>();

    private Bitmap sendPhotoBitmap;

    private CountDownTimer pingTimer;

    private Publisher publisher;
    /**
     * Starts true so the first ping check does not count as a missed response.
     */
    private boolean isResponsePING = true;
    private boolean isBound = false;

    // otConnection check member
    private boolean isOpentokConnecting = false;

    private VideoSubscriber subscriber;
    private boolean subscriberAudioOn = false;

    private NewVideoSession videoSession;
    private Runnable videoControllerRun;
    private boolean isNetworkAlertShow;

    private boolean isShowSTimeAlert;

    private boolean publisherMicOn = false;

    // MP 선택 변수
    private int mpState = 0;
    private boolean showControlArea = false;
    private Boolean isMentAreaOpen = false; // 채팅창 열기
    private String mentAreaMode = "default"; // 채팅창 모드

    private CountDownTimer bottomAdTimer;
    private CountDownTimer subAdTimer;

    private String chatMessage = ""; // 채팅창 메세지
    private ArrayList<HashMap<String, String>> chatMessageData = new ArrayList<>(); // 채팅창 메세지

    private boolean vcsFlag = false;

    private boolean bellOnOff = false;

    // 키보드 height 변수
    private int keyboardHeight = -1;


    private boolean isKeyBoardHeightSaved = true;

    private PhoneStateListener mobileSignalListener;

    // 화면 크기 관련 변수
    private int deviceWidth = 0;
    private int deviceHeight = 0;
    private int portVideoHeight = 0;
    private int portBannerHeight = 0;
    private int portPadding = 0;

    // Fragment 는 인자 없는 public 생성자가 필요하다.
    public PlayActivity() {
    }

    /* 광고 부분 */
    private ViewPager bottomAdPager;

    // 현 시점의 MP 상태값
    private String selectMpNum = "";
    private String selectMpNick = "";

    // remote command 정의
    private Boolean isChatOn = true; // 채팅 on/off control command

    /**
     * "-1" means no team change is pending.
     */
    private String changeTeamNum = "-1";

    //orientation 값 추가
    private int nowOrientation = 0;

    private View moveBuyHeart;
    private boolean isRankBtnClicked = false;

    // 이벤트 정보 확인 등 개별 메세지 확인을 위한 변수
    private final int BASIC_INFO_OK = 31;
    private final int TEAM_SELECT_OK = 41;
    private final int HEART_CHARGE = 51;

    private int currentEmoji = 1;
    private boolean countingFlag = true;

    private boolean chFlag = true;

    private String preFragment = "";
    private String bellNum = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View returnView = inflater.inflate(R.layout.play_main, container, false);
        activityContext = this;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // 화면 회전 값
        nowOrientation = this.getResources().getConfiguration().orientation;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // The configuration can report portrait while the display is already rotated. So a 90 or
        // 270 degree rotation wins. For example, configuration PORTRAIT with ROTATION_90 fails
        // this test and lands in the landscape branch.
        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT
                && rotation != Surface.ROTATION_90
                && rotation != Surface.ROTATION_270) {
            nowOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE ||
                rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_270) {
            nowOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        Bundle args = getArguments();
        if (args != null){
            preFragment = args.getString("preFragment");
        }

        event = app.getEvent();
        // A missing event, a null number or an empty number all take the else branch: a toast,
        // then close.
        if (event != null && event.getNo() != null && !event.getNo().isEmpty()) {
            // 로딩 메타데이터가 있는 경우 imgDir 을 callInit 이 진행되기 전에 얻어놓는다.
            if (app.metaDataExist()) {
                MetaData metaData = STimeApp.getMetaData();
                quizImgDirUrl = String.format("%s%s", metaData.getSubImgHost(), metaData.getImgDir("quiz"));
                adImgDirUrl = String.format("%s%s", metaData.getSubImgHost(), metaData.getEventAdvDir());
            }

            // The toolbar reads event.getTitle(), so it may only run after the event check above.
            settingToolBar(returnView);              // 타이틀 바 설정.
            bindUIComponents(returnView);// 뷰 바인드
            bindListeners();  // 리스너 바인드
            setCurrentEmoji(1);
            setRightMenuItems(1);

            // With no client core, event data is fetched first. Otherwise the channel already
            // answered CHOK (before the loading screen opened this one), and initialisation
            // starts directly.
            if (app.getSTimeClientCore() == null) {    // 클라이언트 코어가 없으면 이벤트 정보를 받아온다.
                getEventData();
            } else {
                processCHOK(null);
                callInit();
            }

            // keyboard height 가 Setting 되어 있다면 해당 값을 설정해 놓는 처리
            pref = activity.getSharedPreferences("DEVICE_STATE", 0);
            // -1 means no keyboard height has been measured on this device yet. In that case the
            // dimension resource is used, and isKeyBoardHeightSaved marks the value as an
            // estimate.
            keyboardHeight = pref.getInt("keyboardHeight", -1);
            if (keyboardHeight < 0) {
                isKeyBoardHeightSaved = false;
                keyboardHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
            }
            // The cover takes the keyboard height, whether saved or default.
            chatSubMenuCover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));

            // The member database is opened only long enough to read the recommendation value,
            // then closed.
            PrefDB prefdb = new PrefDB(activity, "member");
            prefdb.getReadableDatabase();
            String recommendation = prefdb.get("recommendation");
            prefdb.close();

            // A null or empty value triggers checkRecommendation. The value "0.0" only logs the
            // recommendation code.
            if (recommendation == null || recommendation.isEmpty()) {
                checkRecommendation();
            } else {
                if (recommendation != null && recommendation.equals("0.0")) {
                    Debug.log("recommendationCode: " + app.getRecommendationCode());
                }
            }
        } else {
            toast(R.string.cannot_access_event);

            // If fragmentFinish throws ArrayIndexOutOfBoundsException, the whole hosting activity
            // is finished instead, so the screen never stays open without an event.
            try {
                activity.fragmentFinish(PlayActivity.this);
            } catch(ArrayIndexOutOfBoundsException e) {
                activity.finish();
            }

            return returnView;
        }

        return returnView;
    }

    /**
     * Resumes whichever video path is active. It is the OpenTok session when connected, otherwise
     * the streaming player.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (videoWebView != null) {
            videoWebView.onResume();
            videoWebView.resumeTimers();
        }

        if (softInputDetector != null) {
            softInputDetector.start();
        }

        // Streaming restarts only for a streaming event with a non-empty URL that is not closed. A
        // visible video view is resumed in place. Otherwise a new stream starts unless one is
        // already running.
        if (!isConnectOT) {
            if (event.isStreaming() && !event.getStreamingUrl().isEmpty() && !isEventClose) {
                if (video != null && video.getVisibility() == View.VISIBLE) {
                    video.start();
                } else {
                    if (!isStreaming) {
                        playStreaming(event.getStreamingUrl());
                    }
                }
            }
        } else {
            setVideoSessionResume();
        }

        // The close timer held while the basic-info screen was open runs again on return.
        if (isBasicInfoOpen) {
            isBasicInfoOpen = false;
            if (mRunnable != null)
                defaultHandler.postDelayed(mRunnable, 7000);
        }
    }

    /**
     * Mirrors onResume. The web view, soft input detector, OpenTok video and streaming are all
     * stopped before super.onPause().
     */
    @Override
    public void onPause() {
        if (videoWebView != null) {
            videoWebView.onPause();
            videoWebView.pauseTimers();
        }

        if (softInputDetector != null) {
            softInputDetector.stop();
        }

        // stopOTVideo runs only while a session object exists.
        if(videoSession != null) {
            stopOTVideo();
        }

        if (isStreaming) {// 동영상 스트리밍중이면 stop 한다.
            stopStreaming();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        stopNetworkSignalCheck();
        super.onDestroy();
    }

    /**
     * toolbar setting 부분
     *
     * @param v 툴바가 들어 있는 뷰
     */
    private void settingToolBar(View v) {
        // toolbar 설정
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back_white);
        toolbar.setTitle("");
        toolbarTitle = (TextView) v.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(event.getTitle());
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needed so the fragment's options menu callbacks are invoked.
        setHasOptionsMenu(true);
    }



	// 오른쪽 사이드 메뉴


	///// 백그라운드 /////
	
	
	
	///// 컨트롤 영역 /////
	/**
	 * This list is handed to mentTextAdapter in bindUIComponents. After binding, change its
	 * contents rather than assigning a new list.
	 */
	
	 
	///// 이모지 입력 /////






	// 동영상

	// 각 레이아웃 컴포넌트










	/**
	 * This list is handed to rankAdapter in bindUIComponents. After binding, change its contents
	 * rather than assigning a new list.
	 */




	// 기본 정보


	//하트 선물하기




	/**
	 * This list is handed to mpAdapter in bindUIComponents. After binding, change its contents
	 * rather than assigning a new list.
	 */








	/**
	 * Binds every view of the play screen from rootView. Fields assigned here but not declared in
	 * this class come from PlayBaseFragment. Each cast has to match the view type in the layout,
	 * or binding stops with a ClassCastException. Views that are called right after lookup
	 * (readyText, readyIcon, rankTitle, rankListView, teamGridView, mentText, heartIcon,
	 * mpGrideView) must be present in rootView. findViewById returns null for an id that is not in
	 * the hierarchy, and the next call on it throws. activity must already be set, because
	 * colours, animations and adapters are built from it.
	 */
	private void bindUIComponents(View rootView) {

		/***** 오른쪽 메뉴 *****/
		eventRightMenu = (NavigationView) rootView.findViewById(R.id.eventRightMenu);
		rightMenuList = (ExpandableListView) rootView.findViewById(R.id.rightMenuList);
		rightMenuBackView = rootView.findViewById(R.id.rightMenuBackView);
		navCloseBtn = (ImageView) rootView.findViewById(R.id.navCloseBtn);
		navTitleText = (TextView) rootView.findViewById(R.id.navTitleText);


		/***** 이벤트 영역 *****/
		rootArea = rootView.findViewById(R.id.rootArea);
		
		playScrollView = (ScrollView) rootView.findViewById(R.id.playScrollView);

		// 백그라운드 이미지
		background = (ImageView) rootView.findViewById(R.id.background);

		// 스트리밍 or 이벤트내용 영역
		displayArea = rootView.findViewById(R.id.displayArea);
		videoArea = rootView.findViewById(R.id.videoArea);
		video = (EventStreamingVideoView) rootView.findViewById(R.id.video);
		// 네이티브 스트리밍 재생시에 사용
		exoPlayerView = (PlayerView) rootView.findViewById(R.id.videoPlayerView);
		// 웹뷰에서 재생시에 사용
		videoWebView = (WebView) rootView.findViewById(R.id.videoWebView);
		banner = (ImageView) rootView.findViewById(R.id.banner);

		// 방송중인 시청자 정보 영역
		rankText = (TextView) rootView.findViewById(R.id.rank);
		scoreText = (TextView) rootView.findViewById(R.id.score);
		// The heart count and heart area bind to the chip ids (chipCnt, chipArea), not to heart
		// ids.
		heartText = (TextView) rootView.findViewById(R.id.chipCnt);
		Debug.log("SCORE TEXT INIT");

		scoreArea = rootView.findViewById(R.id.scoreArea);
		heartArea = rootView.findViewById(R.id.chipArea);


		moreBtn = (ImageView)rootView.findViewById(R.id.moreBtn);
		landscapeBackground = rootView.findViewById(R.id.landscapeBackground);
		landscapeScoreArea = rootView.findViewById(R.id.landscapeScoreArea);
		landscapeRank = (LinearLayout) rootView.findViewById(R.id.landscapeRank);
		landscapeRankText = (TextView) rootView.findViewById(R.id.landscapeRankText);
		landscapeScore = (LinearLayout) rootView.findViewById(R.id.landscapeScore);
		landscapeScoreText = (TextView) rootView.findViewById(R.id.landscapeScoreText);
		landscapeHeart = (LinearLayout) rootView.findViewById(R.id.landscapeHeart);
		landscapeHeartCnt = (TextView) rootView.findViewById(R.id.landscapeHeartCnt);





		// 대기보여주는 영역
		readyArea = rootView.findViewById(R.id.readyAniArea);
		readyIcon = (ImageView) rootView.findViewById(R.id.readyIcon);
		readyText = (TextView) rootView.findViewById(R.id.readyText);


		// 대기 텍스트 그라데이션
		LinearGradient readyTextGradation = new LinearGradient(
				0, 0, 1000, 0,
				new int[] {
						ContextCompat.getColor(activity, R.color.start),
						ContextCompat.getColor(activity, R.color.end)
				},
				new float[] { 0, 1},
				Shader.TileMode.CLAMP);
		// The shader runs horizontally from x 0 to x 1000 px, going from R.color.start to
		// R.color.end. A glyph at x 500 gets the midpoint blend. Because of CLAMP, anything past x
		// 1000 keeps the end colour, so text wider than 1000 px ends in a flat colour.
		readyText.getPaint().setShader(readyTextGradation);


		// The ready animation starts as soon as the icon is bound, whether or not the ready area
		// is showing. readyIcon has to be bound before this point.
		readyAni = AnimationUtils.loadAnimation(activity, R.anim.ready_icon_scale);
		readyIcon.startAnimation(readyAni);
		readyContentArea = (LinearLayout) rootView.findViewById(R.id.readyContentArea);

		// 비디오 미리보기 영역
		videoPreviewArea = (FrameLayout) rootView.findViewById(R.id.videoPreviewArea);
		videoPreview = (RelativeLayout) rootView.findViewById(R.id.videoPreview);
		previewControlArea = (LinearLayout) rootView.findViewById(R.id.previewControlArea);

		// 비디오 subscriber 영역
		subscriberArea = (FrameLayout) rootView.findViewById(R.id.subscriberArea);
		subscriberView = (RelativeLayout) rootView.findViewById(R.id.subscriberView);
		subscriberControlArea = (LinearLayout) rootView.findViewById(R.id.subscriberControlArea);
		videoAudioBtn = (ImageView) rootView.findViewById(R.id.videoAudioBtn);
		videoMicBtn = (ImageView) rootView.findViewById(R.id.videoMicBtn);
		videoCameraBtn = (ImageView) rootView.findViewById(R.id.videoCameraBtn);

		// 가로모드 컨트롤 영역
		landscapeControlArea = (LinearLayout)rootView.findViewById(R.id.landscapeControlArea);
		landscapeAudioBtn = (ImageView)rootView.findViewById(R.id.landscapeAudioBtn);
		eventDetailExplain = (LinearLayout)rootView.findViewById(R.id.eventDetailExplain);




		// 이벤트 내용을 보여주는 영역
		eventDetailText = (TextView)rootView.findViewById(R.id.eventDetailText);

		// 이벤트 부가 기능 영역(상품, 결과, 사용법)
		etcBtnArea = (LinearLayout) rootView.findViewById(R.id.etcBtnArea);
		prizeBtn = (Button) rootView.findViewById(R.id.prizeBtn);
		resultBtn = (Button) rootView.findViewById(R.id.resultBtn);
		howToBtn = (Button) rootView.findViewById(R.id.howToBtn);

		// 내정보(선물하기, 포인트)
		myStatus = (LinearLayout) rootView.findViewById(R.id.myStatus);



		//공통 영역
		displayLayout = (LinearLayout) rootView.findViewById(R.id.displayLayout);

		//OX이벤트시 질문 출력부
		quizArea = rootView.findViewById(R.id.quizArea);
		questionArea = rootView.findViewById(R.id.questionArea);
		quizNo = (TextView) rootView.findViewById(R.id.quizNo);
		questionText = (TextView) rootView.findViewById(R.id.questionText);

		quizPointArea = rootView.findViewById(R.id.quizPointArea);
		pointAndTimerArea = rootView.findViewById(R.id.pointAndTimerArea);
		pointArea = rootView.findViewById(R.id.pointArea);
		wordSetupText = (TextView) rootView.findViewById(R.id.wordSetupText);

		hintArea = (FrameLayout) rootView.findViewById(R.id.hintArea);
		hintText = (TextView) rootView.findViewById(R.id.hintText);
		hintImage = (ImageView) rootView.findViewById(R.id.hintImage);

		questionImg = (ImageView) rootView.findViewById(R.id.questionImg);
		pointText = (TextView) rootView.findViewById(R.id.point);


		//OX입력부
		explainRootArea = rootView.findViewById(R.id.explainRootArea);
		explainArea = rootView.findViewById(R.id.explainArea);
		explainText = (TextView) rootView.findViewById(R.id.explain);
		explainAnswer = (TextView) rootView.findViewById(R.id.explainAnswer);
		answerText = (TextView) rootView.findViewById(R.id.answerText);
		explainImg = (ImageView) rootView.findViewById(R.id.explainImg);
		explainDotLine = (ImageView) rootView.findViewById(R.id.explainDotLine);
		timerText = (TextView) rootView.findViewById(R.id.timer);



		/***** 팝업 퀴즈 영역 *****/
		popupQuizArea = rootView.findViewById(R.id.popupQuizArea);
		// The popup quiz views mirror the in-page quiz views bound above, field by field. A change
		// to one set usually needs the matching change in the other.
		popupQuestionArea = rootView.findViewById(R.id.popupQuestionArea);
		popupQuizNo = (TextView) rootView.findViewById(R.id.popupQuizNo);
		popupQuestionText = (TextView) rootView.findViewById(R.id.popupQuestionText);

		popupQuizPointArea = rootView.findViewById(R.id.popupQuizPointArea);
		popupPointArea = rootView.findViewById(R.id.popupPointArea);
		popupWordSetupText = (TextView) rootView.findViewById(R.id.popupWordSetupText);

		popupHintArea = (FrameLayout) rootView.findViewById(R.id.popupHintArea);
		popupHintText = (TextView) rootView.findViewById(R.id.popupHintText);
		popupHintImage = (ImageView) rootView.findViewById(R.id.popupHintImage);


		popupQuestionImg = (ImageView) rootView.findViewById(R.id.popupQuestionImg);
		popupPointText = (TextView) rootView.findViewById(R.id.popupPoint);

		popupTimerAndExplainArea = rootView.findViewById(R.id.popupTimerAndExplainArea);
		popupExplainArea = rootView.findViewById(R.id.popupExplainArea);
		popupExplainText = (TextView) rootView.findViewById(R.id.popupExplain);
		popupExplainImg = (ImageView) rootView.findViewById(R.id.popupExplainImg);
		popupExplainDotLine = (ImageView) rootView.findViewById(R.id.popupExplainDotLine);
		popupTimerText = (TextView) rootView.findViewById(R.id.popupTimer);
		popupExplainAnswer = (TextView) rootView.findViewById(R.id.popupExplainAnswer);
		popupAnswerText = (TextView) rootView.findViewById(R.id.popupAnswerText);


		//카드
		cardArea = rootView.findViewById(R.id.cardArea);
		cardResultArea = (LinearLayout) rootView.findViewById(R.id.cardResultArea);
		btResultArea = (LinearLayout) rootView.findViewById(R.id.btResultArea);
		goodCard = (ImageView) rootView.findViewById(R.id.goodCard);
		badCard = (ImageView) rootView.findViewById(R.id.badCard);
		sorryCard = (ImageView) rootView.findViewById(R.id.sorryCard);
		btGood = (ImageView) rootView.findViewById(R.id.btGood);
		btBad = (ImageView) rootView.findViewById(R.id.btBad);
		cardInfoText = (TextView) rootView.findViewById(R.id.cardInfoText);


		//카드
		popupCardArea = rootView.findViewById(R.id.popupCardArea);
		popupCardResultArea = (LinearLayout) rootView.findViewById(R.id.popupCardResultArea);
		popupBtResultArea = (LinearLayout) rootView.findViewById(R.id.popupBtResultArea);
		popupGoodCard = (ImageView) rootView.findViewById(R.id.popupGoodCard);
		popupBadCard = (ImageView) rootView.findViewById(R.id.popupBadCard);
		popupSorryCard = (ImageView) rootView.findViewById(R.id.popupSorryCard);
		popupBtGood = (ImageView) rootView.findViewById(R.id.popupBtGood);
		popupBtBad = (ImageView) rootView.findViewById(R.id.popupBtBad);


		//퀴즈 라운드, 정답 영역
		quizRoundArea = rootView.findViewById(R.id.quizRoundArea);
		quizAnswerArea = rootView.findViewById(R.id.quizAnswerArea);

		exArea = (LinearLayout) rootView.findViewById(R.id.exArea);
		popupExArea = (LinearLayout) rootView.findViewById(R.id.popupExArea);

		quesSendBtn = (Button) rootView.findViewById(R.id.quesSendBtn);
		popupQuesSendBtn = (Button) rootView.findViewById(R.id.popupQuesSendBtn);

		//OX
		wrdInputArea = rootView.findViewById(R.id.wrdInputArea);
		// The srvAns fields bind to the surveyAns ids, so search the layout by the longer name.
		srvAnsInputArea = rootView.findViewById(R.id.surveyAnsInputArea); //정답입력
		srvAnsInputField = (EditText) rootView.findViewById(R.id.surveyAnsInputField);
		srvAnsSendBtn = (Button) rootView.findViewById(R.id.surveyAnsSendBtn);

		quesAnsInputArea = rootView.findViewById(R.id.quesAnsInputArea);
		quesAnsInputField = (EditText) rootView.findViewById(R.id.quesAnsInputField);
		quesAnsSendBtn = (Button) rootView.findViewById(R.id.quesAnsSendBtn);

		oxArea = rootView.findViewById(R.id.oxArea);//XO 입력부 전체

		oPrgsBarArea = rootView.findViewById(R.id.oPrgsBarArea); //O 내부 전체
		oBtn = (ImageView) rootView.findViewById(R.id.oBtn); //O이미지
		// The field is oCorIcon, but the id is oCorIco; the popup twin follows the same pattern.
		oCorIcon = (ImageView) rootView.findViewById(R.id.oCorIco);//체크
		oPercentage = (TextView) rootView.findViewById(R.id.oPercentage);//percent표시
		oPrgsBar = (ProgressBar) rootView.findViewById(R.id.oPrgsBar);//o progressbar

		xPrgsBarArea = rootView.findViewById(R.id.xPrgsBarArea); //X 내부 전체
		xBtn = (ImageView) rootView.findViewById(R.id.xBtn);// X 이미지
		xCorIcon = (ImageView) rootView.findViewById(R.id.xCorIco);//체크
		xPercentage = (TextView) rootView.findViewById(R.id.xPercentage);// percentage
		xPrgsBar = (ProgressBar) rootView.findViewById(R.id.xPrgsBar);//x progressbar


		oBtnBg = rootView.findViewById(R.id.oBtnBg);//O 뒷 배경
		xBtnBg = rootView.findViewById(R.id.xBtnBg);//X 뒷 배경

		//이미지
		sendPhotoArea = (ConstraintLayout) rootView.findViewById(R.id.sendPhotoArea);
		filmingBtn = (Button) rootView.findViewById(R.id.filmingBtn);
		imgCheckView = (ImageView) rootView.findViewById(R.id.imgCheckView);  //사진 촬영 후 확인 버튼
		imgCloseView = (ImageView) rootView.findViewById(R.id.imgCloseView); //사진 촬영 후 거부(X) 버튼
		sendPhotoBtn = (Button) rootView.findViewById(R.id.sendPhotoBtn);//서버로 사진 전송.

		//OX 팝업영역
		popupWrdInputArea = rootView.findViewById(R.id.popupWrdInputArea);
		// The popup srvAns fields also map to popupSurveyAns ids.
		popupSrvAnsInputArea = rootView.findViewById(R.id.popupSurveyAnsInputArea);
		popupSrvAnsInputField = (EditText) rootView.findViewById(R.id.popupSurveyAnsInputField); //정답입력 텍스트창
		popupSrvAnsSendBtn = (Button) rootView.findViewById(R.id.popupSurveyAnsSendBtn); //정답입력 후 제출 버튼

		popupQuesAnsInputArea = rootView.findViewById(R.id.popupQuesAnsInputArea);// 제출하기 버튼 영역
		popupQuesAnsInputField = (EditText) rootView.findViewById(R.id.popupQuesAnsInputField);
		popupQuesAnsSendBtn = (Button) rootView.findViewById(R.id.popupQuesAnsSendBtn);//OX 제출하기

		popupOxArea = rootView.findViewById(R.id.popupOxArea);//XO 입력부 전체

		popupOPrgsBarArea = rootView.findViewById(R.id.popupOPrgsBarArea); //O 내부 전체
		popupOBtn = (ImageView) rootView.findViewById(R.id.popupOBtn); //O이미지
		popupOCorIcon = (ImageView) rootView.findViewById(R.id.popupOCorIco);//체크
		popupOPercentage = (TextView) rootView.findViewById(R.id.popupOPercentage);//percent표시
		popupOPrgsBar = (ProgressBar) rootView.findViewById(R.id.popupOPrgsBar);//o progressbar

		popupXPrgsBarArea = rootView.findViewById(R.id.popupXPrgsBarArea); //X 내부 전체
		popupXBtn = (ImageView) rootView.findViewById(R.id.popupXBtn);// X 이미지
		popupXCorIcon = (ImageView) rootView.findViewById(R.id.popupXCorIco);//체크
		popupXPercentage = (TextView) rootView.findViewById(R.id.popupXPercentage);// percentage
		popupXPrgsBar = (ProgressBar) rootView.findViewById(R.id.popupXPrgsBar);//x progressbar


		popupOBtnBg = rootView.findViewById(R.id.popupOBtnBg);//O 뒷 배경
		popupXBtnBg = rootView.findViewById(R.id.popupXBtnBg);//X 뒷 배경

		//이미지
		popupSendPhotoArea = (ConstraintLayout) rootView.findViewById(R.id.popupSendPhotoArea);
		popupFilmingBtn = (Button) rootView.findViewById(R.id.popupFilmingBtn);
		popupImgCheckView = (ImageView) rootView.findViewById(R.id.popupImgCheckView);
		popupImgCloseView = (ImageView) rootView.findViewById(R.id.popupImgCloseView);

		popupSendPhotoBtn = (Button) rootView.findViewById(R.id.popupSendPhotoBtn);

		/***** 메인광고 팝업창 *****/
		mainAdPopup = rootView.findViewById(R.id.mainAdPopup);
		mainAdImgView = (ImageView) rootView.findViewById(R.id.mainAdImgView);
		mainAdTickTock = (TextView) rootView.findViewById(R.id.mainAdTicktock);

		mainAdCloseBtn = (Button) rootView.findViewById(R.id.mainAdCloseBtn);



		/***** 대기 팝업창 *****/
		waitingPopup = rootView.findViewById(R.id.waitingPopup);
		counting = (ImageView) rootView.findViewById(R.id.counting);//숫자
		subAdImgView = (ImageView) rootView.findViewById(R.id.subAdImgView);//이미지

		playQuizPopup = rootView.findViewById(R.id.playQuizPopup);

		/***** 비디오 형태 광고를 보여주는 팝업창 *****/
		videoAdPopup = rootView.findViewById(R.id.videoAdPopup);
		adVideoView = (VideoView) rootView.findViewById(R.id.adVideoView);
		videoAdSkipText = (TextView) rootView.findViewById(R.id.videoAdSkipText);

		/***** 순위 리스트를 보여주는 팝업창 *****/
		rankPopup = rootView.findViewById(R.id.rankPopup);
		rankListView = (ListView) rootView.findViewById(R.id.rankListView);
		rankTitle = (TextView) rootView.findViewById(R.id.rankTitle);
		// The rank popup title is set once here to a fixed string, not taken from a resource.
		rankTitle.setText("순위");
		// The adapter gets the rankUserList reference as it is at this point. Assigning a new list
		// to the field afterwards leaves the adapter on the old one, so change the list's contents
		// instead.
		rankAdapter = new PlayRankAdapter(activity, rankUserList, 1);
		rankListView.setAdapter(rankAdapter);
		rankCloseBtn = (ImageView) rootView.findViewById(R.id.rankCloseBtn);



		/***** OX 결과를 확인하는 팝업창 *****/
		resultOXPopup = rootView.findViewById(R.id.resultOXPopup);
		// The id is resultOXRootArea with OX in capitals, unlike the field name.
		resultOxRootArea = rootView.findViewById(R.id.resultOXRootArea);
		resultIcon = (ImageView) rootView.findViewById(R.id.resultIcon);
		resultText = (TextView) rootView.findViewById(R.id.resultText);


		resultScoreArea = rootView.findViewById(R.id.resultScoreArea);
		popupBg = (ImageView) rootView.findViewById(R.id.popupBg);

		pastScoreText = (TextView) rootView.findViewById(R.id.pastScore);//이전점수
		newScoreText = (TextView) rootView.findViewById(R.id.newScore);//계산된 점수
		resultExText = (TextView) rootView.findViewById(R.id.resultExText);//설명 텍스트

		/***** 베팅 영역 *****/
		bettingArea = rootView.findViewById(R.id.bettingArea);
		bettingPointText = (TextView) rootView.findViewById(R.id.bettingPoint);
		bettingInfoText = (TextView) rootView.findViewById(R.id.bettingInfoText);
		// A new list is built on every bind. Index 0 is chip1 through index 4 is chip5, so any
		// code that reads chips by position depends on this add order.
		chips = new ArrayList<>();
		chips.add((ImageView) rootView.findViewById(R.id.chip1));
		chips.add((ImageView) rootView.findViewById(R.id.chip2));
		chips.add((ImageView) rootView.findViewById(R.id.chip3));
		chips.add((ImageView) rootView.findViewById(R.id.chip4));
		chips.add((ImageView) rootView.findViewById(R.id.chip5));
		minusBtn = (ImageView) rootView.findViewById(R.id.minusBtn);
		plusBtn = (ImageView) rootView.findViewById(R.id.plusBtn);
		bettingScoreType = (TextView) rootView.findViewById(R.id.bettingScoreType);

		popupBettingArea = rootView.findViewById(R.id.popupBettingArea);
		popupBettingPointText = (TextView) rootView.findViewById(R.id.popupBettingPoint);
		popupBettingInfoText = (TextView) rootView.findViewById(R.id.popupBettingInfoText);
		// The popup chips use the same five-slot order as chips. Keep the two lists in step.
		popupChips = new ArrayList<>();
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip1));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip2));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip3));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip4));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip5));
		popupMinusBtn = (ImageView) rootView.findViewById(R.id.popupMinusBtn);
		popupPlusBtn = (ImageView) rootView.findViewById(R.id.popupPlusBtn);
		popupBettingScoreType = (TextView) rootView.findViewById(R.id.popupBettingScoreType);



		/***** 상품을 보여주는 팝업창 *****/
		prizePopup = rootView.findViewById(R.id.prizePopup);//상품 팝업
		// rootPrizePopup binds to the rootPrizeArea id.
		rootPrizePopup = rootView.findViewById(R.id.rootPrizeArea);

		gradationWow = (TextView) rootView.findViewById(R.id.gradationWow); //wow

		prizeMent = (TextView) rootView.findViewById(R.id.prizeMent);

		/***** 종료 영역 *****/
		finishArea = rootView.findViewById(R.id.finishArea);

		//팀 영역
		teamArea = rootView.findViewById(R.id.teamArea);
		teamGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.teamGridView);
		teamGridView.setExpanded(true);

		//하단 광고
		bottomAdPager = (ViewPager) rootView.findViewById(R.id.bottomAdPager);


		//usertext
		mentArea = rootView.findViewById(R.id.mentArea);
		mentText = (ListView) rootView.findViewById(R.id.mentText);
		// The same applies here: mentTextAdapter keeps the chatMessageData reference taken now,
		// and replacing the field later is not seen by it.
		mentTextAdapter = new UserOpinionAdapter(activity, chatMessageData);
		mentText.setAdapter(mentTextAdapter);


		mentAreaBtn = (ImageView)rootView.findViewById(R.id.mentAreaBtn);//간략보기, 상세보기로 여는 버튼.

		chatFieldArea = rootView.findViewById(R.id.chatFieldArea);//간략보기

		//사실상 간략보기부
		chatField = (EditText) rootView.findViewById(R.id.chatField);
		chatOKBtn = (Button)rootView.findViewById(R.id.chatOKBtn); //<-ok버튼

		questionAreaBtn = (ImageView) rootView.findViewById(R.id.questionAreaBtn);//입력버튼

		chatSubMenuCover = (LinearLayout) rootView.findViewById(R.id.chatSubMenuCover);
		chatSubMenuBtn = (Button) rootView.findViewById(R.id.chatSubMenuBtn);





		/***** 에러 영역 *****/
		networkErrorPopup = rootView.findViewById(R.id.networkErrorPopup);
		networkErrorIcon = (ImageView) rootView.findViewById(R.id.networkErrorIcon);


		/***** 하트 *****/
		heartPopup = rootView.findViewById(R.id.heartPopup);
		heartIcon = (ImageView) rootView.findViewById(R.id.heartIcon);
		Animation heartAni = AnimationUtils.loadAnimation(activity, R.anim.heart_icon_scale);
		// The heart animation also runs from binding onward. It is held only in a local variable,
		// not a field.
		heartIcon.startAnimation(heartAni);
		heartPlusBtn = (ImageView) rootView.findViewById(R.id.heartPlusBtn);
		heartPopupCloseBtn = (Button) rootView.findViewById(R.id.heartPopupCloseBtn);
		totalHeartText = (TextView) rootView.findViewById(R.id.totalHeartText);
		myHeartText = (TextView) rootView.findViewById(R.id.myHeartText);
		bonusHeartText = (TextView) rootView.findViewById(R.id.bonusHeartText);

		sendHeartPopupBtn = (Button) rootView.findViewById(R.id.sendHeartPopupBtn);

		//하트 전송 팝업
		sendHeartPopup = rootView.findViewById(R.id.sendHeartPopup);

		mpListArea = rootView.findViewById(R.id.mpListArea);

		sendHeartSelectArea = rootView.findViewById(R.id.sendHeartSelectArea);
		// The field is spelled mpGrideView, while the id is mpGridView.
		mpGrideView = (ExpandableHeightGridView) rootView.findViewById(R.id.mpGridView);
		mpGrideView.setExpanded(true);
		// mpAdapter keeps the mpList reference taken now and also receives this fragment.
		// Replacing mpList after binding leaves the grid on the old list.
		mpAdapter = new MainPlayerAdapter(activity, this, mpList);
		mpGrideView.setAdapter(mpAdapter);

		selectedMp = (TextView) rootView.findViewById(R.id.selectedMp);
		// The field has a popup prefix, but it binds to the plain R.id.heartCnt id.
		popupHeartCnt = (TextView) rootView.findViewById(R.id.heartCnt);
		sendHeartCnt = (EditText) rootView.findViewById(R.id.sendHeartCnt);
		sendHeartMinus = (Button) rootView.findViewById(R.id.sendHeartMinus);
		sendHeartPlus = (Button) rootView.findViewById(R.id.sendHeartPlus);
		moveBuyHeart = rootView.findViewById(R.id.moveBuyHeart);
		sendHeart = rootView.findViewById(R.id.sendHeart);
		sendHeartPopupClose = (ImageView)rootView.findViewById(R.id.sendHeartPopupClose);


		//로딩 팝업
		loadingArea =rootView.findViewById(R.id.loadingArea);
		// loadingIcon binds to R.id.loading.
		loadingIcon = (ImageView) rootView.findViewById(R.id.loading);
		downloadPrgsBar = (ProgressBar) rootView.findViewById(R.id.downloadPrgsBar);//다운로드

		//이모지
		//선택자 영역
		emoji1Btn = (ImageView)rootView.findViewById(R.id.emoji1Btn);
		emoji2Btn = (ImageView)rootView.findViewById(R.id.emoji2Btn);
		emoji3Btn = (ImageView)rootView.findViewById(R.id.emoji3Btn);
		emoji4Btn = (ImageView)rootView.findViewById(R.id.emoji4Btn);
		emoji5Btn = (ImageView)rootView.findViewById(R.id.emoji5Btn);
		emoji6Btn = (ImageView)rootView.findViewById(R.id.emoji6Btn);


		emojiArea = rootView.findViewById(R.id.emojiArea);
	}




    /**
     * Wires every view listener for the play screen. Views, arrayGroup, arrayChild, pref and event
     * must already be set. The adapter, group expansion and SoftInputDetector are created right
     * away; the other handlers read fields such as quiz, bellNum and userHaveHeart only when they
     * fire.
     */
    private void bindListeners() {
        // isChatOn and vcsOnOffFlag are passed as values at bind time. Reassigning those fields
        // later does not change what this adapter was given.
        eventRightMenuAdapter = new EventRightMenuAdapter(activity, arrayGroup, arrayChild, isChatOn, vcsOnOffFlag, this);
        rightMenuList.setAdapter(eventRightMenuAdapter);

        int groupCount = eventRightMenuAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            rightMenuList.expandGroup(i);
        }
        rightMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes group clicks, so the groups expanded above can never be
                // collapsed by the user.
                return true;
            }
        });
        rightMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // Returning false leaves child clicks to default handling.
                return false;
            }
        });
        rightMenuBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventRightMenu.setVisibility(View.GONE);
            }
        });

        softInputDetector = new SoftInputDetector(activity);
        softInputDetector.setOnSoftInputListener(new OnSoftInputListener() {
            @Override
            public void onSoftInputChanged(boolean softInputVisibility, int softInputHeight) {
                // When the keyboard belongs to chatField, the ment area and list grow to match
                // parent and isMentAreaOpen is set. When another field has focus, the chat list,
                // its toggle and the chat field are hidden instead.
                if (softInputVisibility) {
                    isKeyBoardVisible = true;
                    if (chatField.isFocused()) {
                        mentText.setBackgroundResource(R.drawable.ment_area_down);
                        mentText.setVisibility(View.VISIBLE);
                        mentAreaBtn.setVisibility(View.VISIBLE);
                        chatFieldArea.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams mentAreaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        mentArea.setLayoutParams(mentAreaLayoutParams);
                        FrameLayout.LayoutParams mentTextLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        mentText.setLayoutParams(mentTextLayoutParams);
                        mentText.invalidate();
                        isMentAreaOpen = true;
                    } else {
                        mentText.setVisibility(View.GONE);
                        mentAreaBtn.setVisibility(View.GONE);
                        chatFieldArea.setVisibility(View.GONE);
                    }
                    // The quiz toggle and send-heart button are hidden while any keyboard is up.
                    // They are restored in the hidden branch below, each under its own conditions.
                    if (questionAreaBtn.getVisibility() == View.VISIBLE) {
                        questionAreaBtn.setVisibility(View.GONE);
                    }
                    if (sendHeartPopupBtn.getVisibility() == View.VISIBLE) {
                        sendHeartPopupBtn.setVisibility(View.GONE);
                    }
                    // Runs only while isKeyBoardHeightSaved is false. The saved height is the
                    // reported keyboard height minus the navigation bar height. For example, 900
                    // px reported with a 126 px bar gives 774 px. It is stored under
                    // "keyboardHeight" and used as the height of chatSubMenuCover, so the sub menu
                    // fills the space the keyboard took.
                    if (!isKeyBoardHeightSaved) {
                        int navbarHeight = 0;

                        // Subtract the navigation bar height, if shown, from the reported keyboard height
                        Resources resources = getResources();
                        // getIdentifier returns 0 when no such resource exists, so both lookups
                        // are guarded by id > 0. The bar height is subtracted only when
                        // config_showNavigationBar is true; otherwise navbarHeight stays 0.
                        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                        if (id > 0) {
                            if (resources.getBoolean(id)) {
                                id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                                if (id > 0) {
                                    navbarHeight = resources.getDimensionPixelSize(id);
                                }
                            }
                        }

                        keyboardHeight = softInputHeight - navbarHeight;

                        SharedPreferences.Editor ed = pref.edit();
                        ed.putInt("keyboardHeight", keyboardHeight);
                        ed.apply();

                        chatSubMenuCover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
                    }
                    // The video preview is hidden while typing whenever isConnectOT is set. It is
                    // shown again on keyboard close only in portrait.
                    if (isConnectOT) {
                        videoPreviewArea.setVisibility(View.GONE);
                    }
                } else {
                    // Owner messages alone are enough to bring the list back, even when user
                    // comments are off.
                    if (event.isShowOwnerMsg() && mentText.getVisibility() == View.GONE) {
                        mentText.setVisibility(View.VISIBLE);
                        mentAreaBtn.setVisibility(View.VISIBLE);
                    }
                    if (event.isShowUserComment()) {
                        mentText.setVisibility(View.VISIBLE);
                        mentAreaBtn.setVisibility(View.VISIBLE);
                        // In "downsize" mode the chat field stays hidden after the keyboard
                        // closes, even when user comments are on.
                        if (!mentAreaMode.equals("downsize")) {
                            chatFieldArea.setVisibility(View.VISIBLE);
                        }
                    }
                    // Undoes the full-height layout set when the keyboard opened for chatField.
                    // The ment area goes back to wrap content, and the list goes back to six rows.
                    if (isMentAreaOpen) {
                        mentText.setBackgroundResource(R.drawable.ment_area_up);
                        LinearLayout.LayoutParams mentAreaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mentArea.setLayoutParams(mentAreaLayoutParams);

                        // Sizes the collapsed list from its first row. That row is measured at
                        // most as wide as the list, with unbounded height, and the list is made
                        // six rows tall (a 48 px row gives 288 px). This needs the adapter to hold
                        // at least one row.
                        int desiredWidth = View.MeasureSpec.makeMeasureSpec(mentText.getWidth(), View.MeasureSpec.AT_MOST);
                        View tempView = mentText.getAdapter().getView(0, null, mentText);
                        tempView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                        ViewGroup.LayoutParams layoutParams = mentText.getLayoutParams();
                        layoutParams.height = tempView.getMeasuredHeight() * 6;
                        mentText.setLayoutParams(layoutParams);
                        mentText.invalidate();

                        isMentAreaOpen = false;
                    }
                    // The quiz popup toggle returns only in landscape, only while a quiz is
                    // playing, and only when the chat field is hidden.
                    if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE && chatFieldArea.getVisibility() == View.GONE && isQuizPlaying) {
                        questionAreaBtn.setVisibility(View.VISIBLE);
                    }
                    // Checked before isKeyBoardVisible is cleared, so the sub menu is closed only
                    // on a visible-to-hidden change, not on repeated hidden reports.
                    if (isKeyBoardVisible) {
                        hideSubMenuPopup();
                    }

                    isKeyBoardVisible = false;

                    // isMentAreaOpen is false by this point. The send-heart button comes back only
                    // when this event's number equals the love-coin event number in the app
                    // metadata.
                    if (!isMentAreaOpen && STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
                        sendHeartPopupBtn.setVisibility(View.VISIBLE);
                    }
                    if (nowOrientation == Configuration.ORIENTATION_PORTRAIT && isConnectOT) {
                        videoPreviewArea.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mainAdCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMainAd();
            }
        });

        // Closes the video ad when playback ends by itself.
        adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                closeVideoAd();
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.log("rankClicked");
                requestRankList();
            }
        });

        srvAnsInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Whitespace-only input is ignored. Done is still consumed, so the keyboard
                    // action does nothing further.
                    String msg = srvAnsInputField.getText().toString().trim();
                    if (!msg.isEmpty()) {
                        playClickSound();
                        next(msg);
                        disableSurveyWrdBtn();
                    }

                    return true;
                }

                return false;
            }
        });

        srvAnsSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = srvAnsInputField.getText().toString().trim();
                if (!msg.isEmpty()) {
                    playClickSound();
                    next(msg);
                    disableSurveyWrdBtn();
                }
            }
        });

        quesAnsInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String msg = quesAnsInputField.getText().toString().trim();
                    if (!msg.isEmpty()) {
                        // For "bd:wrd_2" and "bt:wrd_2", both answer fields are cleared and input
                        // stays enabled, so several answers can be sent. Every other type disables
                        // the word buttons after one answer.
                        if(quiz.getType().equals("bd:wrd_2") || quiz.getType().equals("bt:wrd_2")) {
                            quesAnsInputField.setText("");
                            popupQuesAnsInputField.setText("");
                        } else {
                            disableQuizWrdBtn();
                        }
                        playClickSound();
                        // A bet is placed only when the type contains neither "bd" nor "bt", the
                        // event uses betting, the betting count is positive and the point is above
                        // 0. getPoint must hold integer text, or parseInt throws
                        // NumberFormatException.
                        if (!quiz.getType().contains("bd") && !quiz.getType().contains("bt") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                            betting(msg);
                        } else {
                            next(msg);
                        }
                    }

                    return true;
                }

                return false;
            }
        });

        quesAnsSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = quesAnsInputField.getText().toString().trim();
                if (!msg.isEmpty()) {
                    if(quiz.getType().equals("bd:wrd_2") || quiz.getType().equals("bt:wrd_2")) {
                        quesAnsInputField.setText("");
                        popupQuesAnsInputField.setText("");
                    } else {
                        disableQuizWrdBtn();
                    }
                    playClickSound();
                    if (!quiz.getType().contains("bd") && !quiz.getType().contains("bt") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                        betting(msg);
                    } else {
                        next(msg);
                    }
                }
            }
        });

        popupSrvAnsInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String msg = popupSrvAnsInputField.getText().toString().trim();
                    if (!msg.isEmpty()) {
                        playClickSound();
                        next(msg);
                        disableSurveyWrdBtn();
                    }

                    return true;
                }

                return false;
            }
        });

        popupSrvAnsSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = popupSrvAnsInputField.getText().toString().trim();
                if (!msg.isEmpty()) {
                    playClickSound();
                    next(msg);
                    disableSurveyWrdBtn();
                }
            }
        });

        popupQuesAnsInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String msg = popupQuesAnsInputField.getText().toString().trim();
                    if (!msg.isEmpty()) {
                        if(quiz.getType().equals("bd:wrd_2") || quiz.getType().equals("bt:wrd_2")) {
                            quesAnsInputField.setText("");
                            popupQuesAnsInputField.setText("");
                        } else {
                            disableQuizWrdBtn();
                        }
                        playClickSound();
                        if (!quiz.getType().contains("bd") && !quiz.getType().contains("bt") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                            betting(msg);
                        } else {
                            next(msg);
                        }
                    }

                    return true;
                }

                return false;
            }
        });

        popupQuesAnsSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = popupQuesAnsInputField.getText().toString().trim();
                if (!msg.isEmpty()) {
                    if(quiz.getType().equals("bd:wrd_2") || quiz.getType().equals("bt:wrd_2")) {
                        quesAnsInputField.setText("");
                        popupQuesAnsInputField.setText("");
                    } else {
                        disableQuizWrdBtn();
                    }
                    playClickSound();
                    if (!quiz.getType().contains("bd") && !quiz.getType().contains("bt") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                        betting(msg);
                    } else {
                        next(msg);
                    }
                }
            }
        });

        oBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the inline and popup backgrounds are marked, so the two views show the same
                // choice.
                oBtnBg.setBackgroundResource(R.drawable.o_check_btn);
                popupOBtnBg.setBackgroundResource(R.drawable.o_check_btn);
                Debug.log("OBTNSETONCLICK!!!");
                disableOXBtn();
                playClickSound();
                // Unlike the word answers, only types containing "bd" skip betting here. The O
                // button sends "1" and the X button sends "2".
                if (!quiz.getType().contains("bd") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                    betting("1");
                } else {
                    next("1");
                }
            }
        });

        xBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xBtnBg.setBackgroundResource(R.drawable.x_check_btn);
                popupXBtnBg.setBackgroundResource(R.drawable.x_check_btn);
                disableOXBtn();
                playClickSound();
                if (!quiz.getType().contains("bd") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                    betting("2");
                } else {
                    next("2");
                }
            }
        });

        // The background and popup O/X views forward to oBtn or xBtn, so the answer and betting
        // logic runs from one place.
        oBtnBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oBtn.performClick();
            }
        });

        xBtnBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xBtn.performClick();
            }
        });

        filmingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photos are refused during video participation and after the bell closes
                // (bellOnOff false). Each case shows its own message.
                if (vcsOnOffFlag) {
                    toast("영상 참여 중에는 사진 촬영을 할 수 없습니다.");
                } else if (!bellOnOff) {
                    toast("시간이 마감되었습니다.");
                } else {
                    startCameraForResult();
                }
            }
        });

        imgCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhotoQuizImgClose();
            }
        });

        sendPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bellOnOff) {
                    toast("시간이 마감되었습니다.");
                    return;
                }

                // bellNum fills the single placeholder. The message ends with a newline and is
                // written to the SC core.
                String data = String.format("BL;%s;PIC;\t:1010\n", bellNum);
                app.write(data, BaseCore.CORE_TYPE.SC);
            }
        });

        popupFilmingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filmingBtn.performClick();
            }
        });

        popupImgCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhotoQuizImgClose();
            }
        });

        popupSendPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhotoBtn.performClick();
            }
        });

        popupOBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oBtn.performClick();
            }
        });

        popupOBtnBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oBtn.performClick();
            }
        });

        popupXBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xBtn.performClick();
            }
        });

        popupXBtnBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xBtn.performClick();
            }
        });

        rankCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                rankPopup.startAnimation(anim);
                rankPopup.setVisibility(View.GONE);
            }
        });

        // chips and popupChips must each hold at least five views. Index i maps to position i + 1,
        // so the first chip passes 1 and the fifth passes 5.
        for (int i = 0; i < 5; i++) {
            final int position = i + 1;
            chips.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeChip(0, position);
                }
            });
            popupChips.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeChip(0, position);
                }
            });
        }

        // The minus and plus buttons pass a step of -1 or +1 with position 0. The chips pass step
        // 0 with their position.
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeChip(-1, 0);
            }
        });

        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeChip(1, 0);
            }
        });

        popupMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeChip(-1, 0);
            }
        });

        popupPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeChip(1, 0);
            }
        });

        prizePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePrizePopup();
            }
        });

        chatField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // This is a one-second throttle shared with chatOKBtn through mLastTime. Both
                    // use elapsedRealtime, which wall clock changes do not affect. Done is
                    // consumed even when throttled, and mLastTime moves only when a comment is
                    // actually sent.
                    if (SystemClock.elapsedRealtime() - mLastTime < 1000) {
                        return true;
                    }

                    sendComment();
                    mLastTime = SystemClock.elapsedRealtime();

                    return true;
                }

                return false;
            }
        });

        chatField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the chat field closes the sub menu, so the sub menu and keyboard are
                // not shown together. The click listener below covers taps on a field that already
                // has focus, where no focus change fires.
                if (hasFocus) {
                    if (isShowSubMenuArea) {
                        hideSubMenuPopup();
                    }
                }
            }
        });

        chatField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowSubMenuArea) {
                    hideSubMenuPopup();
                }
            }
        });

        chatOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastTime < 1000) {
                    return;
                }

                sendComment();
                mLastTime = SystemClock.elapsedRealtime();
            }
        });

        questionAreaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.log("CLICK!: " + playQuizPopup.getVisibility());
                if (playQuizPopup.getVisibility() == View.VISIBLE) {
                    isQuizPopupShow = false;
                    playQuizPopup.setVisibility(View.GONE);
                    questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);
                } else if (playQuizPopup.getVisibility() == View.GONE) {
                    isQuizPopupShow = true;
                    playQuizPopup.setVisibility(View.VISIBLE);
                    questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_hide_btn);
                }
            }
        });

        // This button has three states. If the keyboard expanded the area, it collapses the list
        // to six rows and hides the keyboard. If the mode is "default", it shrinks the list to 40
        // dp and hides the chat field. Otherwise it returns to "default" at six rows.
        mentAreaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout.LayoutParams mentAreaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mentArea.setLayoutParams(mentAreaLayoutParams);

                int desiredWidth = View.MeasureSpec.makeMeasureSpec(mentText.getWidth(), View.MeasureSpec.AT_MOST);
                View tempView = mentText.getAdapter().getView(0, null, mentText);
                tempView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                ViewGroup.LayoutParams layoutParams = mentText.getLayoutParams();
                DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();
                if (isMentAreaOpen) {
                    mentText.setBackgroundResource(R.drawable.ment_area_up);
                    layoutParams.height = tempView.getMeasuredHeight() * 6;
                    mentText.setLayoutParams(layoutParams);
                    mentText.invalidate();
                    isMentAreaOpen = false;

                    Util.hideKeyboard(chatField);
                } else if (mentAreaMode.equals("default")) {
                    chatFieldArea.setVisibility(View.GONE);
                    mentAreaMode = "downsize";
                    mentAreaBtn.setImageResource(R.drawable.chat_up);
                    mentAreaBtn.setVisibility(View.VISIBLE);
                    mentText.setBackgroundResource(R.drawable.ment_area_down);
                    // Sizes are converted from dp with the display density. At density 3.0 the
                    // list becomes 120 px and the portrait bottom padding 330 px.
                    layoutParams.height = (int) (40 * dm.density);
                    mentText.setLayoutParams(layoutParams);
                    if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        displayLayout.setPadding(0, 0, 0, (int) (110 * dm.density));
                    }
                    if (isShowSubMenuArea) {
                        hideSubMenuPopup();
                    }

                    mentText.invalidate();
                } else {
                    mentAreaMode = "default";
                    if (event.isShowUserComment() && isChatOn) {
                        chatFieldArea.setVisibility(View.VISIBLE);
                    }
                    mentAreaBtn.setImageResource(R.drawable.chat_down);
                    mentAreaBtn.setVisibility(View.VISIBLE);
                    layoutParams.height = tempView.getMeasuredHeight() * 6;
                    mentText.setLayoutParams(layoutParams);
                    if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Bottom padding grows by the list height on top of the padding already
                        // present. For example, 330 px after a downsize plus a 288 px list gives
                        // 618 px.
                        displayLayout.setPadding(0, 0, 0, displayLayout.getPaddingBottom() + layoutParams.height);
                    }
                    if (isShowSubMenuArea) {
                        hideSubMenuPopup();
                    }

                    mentText.invalidate();
                    mentText.setBackgroundResource(R.drawable.ment_area_up);
                }
            }
        });

        chatSubMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the sub menu hands focus back to chatField. The keyboard is requested
                // only when it is not already showing.
                if (!isShowSubMenuArea) {
                    isShowSubMenuArea = true;
                    chatSubMenuBtn.setBackgroundResource(R.drawable.camp_move_btn_blue);

                    showSubMenuPopup();
                } else {
                    hideSubMenuPopup();

                    chatField.requestFocus();

                    if (!isKeyBoardVisible) {
                        Util.showKeyboard(chatField);
                    }
                }
            }
        });

        prizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrizePopup();
            }
        });

        /* 시상 결과 버튼 */
        resultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notice board receives the event and its camp number.
                Bundle bundle = new Bundle();
                bundle.putString("board", "notice");
                bundle.putSerializable("event", event);
                bundle.putString("cafe_no", event.getCampNo());

                activity.fragmentPush(EventBoardActivity.class, bundle);
            }
        });

        /* 이용방법 버튼 */
        howToBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", event);

                activity.fragmentPush(EventStudyActivity.class, bundle);
            }
        });

        heartPopupCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartPopup.setVisibility(View.GONE);
            }
        });

        sendHeartPopupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHeartPopup.setVisibility(View.VISIBLE);
            }
        });

        sendHeartPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing resets the recipient to empty strings and the count to "1", then returns
                // to the member list with the selection area hidden.
                selectMpNum = "";
                selectMpNick = "";
                sendHeartCnt.setText("1");
                sendHeartPopup.setVisibility(View.GONE);
                mpListArea.setVisibility(View.VISIBLE);
                Util.hideKeyboard(sendHeartCnt);
                sendHeartSelectArea.setVisibility(View.GONE);
            }
        });

        sendHeartMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field resets to "1", and a count of 1 is never lowered. A typed count
                // above the balance is clamped to the rounded balance minus one. For example, 15
                // typed with a balance of 10 becomes 9.
                if (!sendHeartCnt.getText().toString().equals("")) {
                    String tempAmb = sendHeartCnt.getText().toString();
                    int tempAmt = Integer.parseInt(tempAmb);
                    if (tempAmt > 1) {
                        tempAmt -= 1;
                        if (Double.parseDouble(tempAmb) > userHaveHeart) {
                            tempAmt = (int) Math.round(userHaveHeart) - 1;
                        }
                        sendHeartCnt.setText(String.valueOf(tempAmt));
                        sendHeartCnt.setSelection(sendHeartCnt.getText().length());
                    }
                } else {
                    sendHeartCnt.setText("1");
                    sendHeartCnt.setSelection(sendHeartCnt.getText().length());
                }
            }
        });

        sendHeartPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sendHeartCnt.getText().toString().equals("")) {
                    // The count is incremented only while it is below the balance. Otherwise it
                    // snaps to the rounded balance, so 12 typed with a balance of 10 becomes 10.
                    if (Double.parseDouble(sendHeartCnt.getText().toString()) < userHaveHeart) {
                        int tempAmb = Integer.parseInt(sendHeartCnt.getText().toString()) + 1;
                        sendHeartCnt.setText(String.valueOf(tempAmb));
                        sendHeartCnt.setSelection(sendHeartCnt.getText().length());
                    } else {
                        int tempAmb = (int) Math.round(userHaveHeart);
                        sendHeartCnt.setText(String.valueOf(tempAmb));
                        sendHeartCnt.setSelection(sendHeartCnt.getText().length());
                    }
                } else {
                    sendHeartCnt.setText("1");
                    sendHeartCnt.setSelection(sendHeartCnt.getText().length());
                }
            }
        });

        moveBuyHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMpNum = "";
                selectMpNick = "";
                sendHeartCnt.setText("1");
                sendHeartSelectArea.setVisibility(View.GONE);
                mpListArea.setVisibility(View.VISIBLE);
                Util.hideKeyboard(sendHeartCnt);
                sendHeartPopup.setVisibility(View.GONE);
            }
        });

        sendHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sendHeartCnt.getText().toString().equals("")) {
                    // The count is parsed once and captured for the dialog, which shows it rounded
                    // to an int.
                    final Double heartText = Double.parseDouble(sendHeartCnt.getText().toString());

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(activity.getString(R.string.heart_gift_confirm, (int)Math.round(heartText)));
                    dialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The balance is checked again when OK is pressed, using userHaveHeart
                            // at that moment. Nothing is sent for a count below 1.
                            if (heartText > userHaveHeart) {
                                toast(getString(R.string.over_maximum_heart));
                            } else {
                                if (heartText >= 1) {
                                    //보내기
                                    app.write(String.format("P;G" + selectMpNum + ":l,+" + String.valueOf(heartText) + ";\t:"), BaseCore.CORE_TYPE.SC);
                                }
                            }
                        }
                    });
                    dialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel only dismisses the dialog; nothing is sent.
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        subscriberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap shows the controls in portrait only when they are hidden.
                // videoControllerRun is scheduled 3000 ms later, and nothing is scheduled without
                // a video session.
                if (videoSession != null && nowOrientation == Configuration.ORIENTATION_PORTRAIT && !showControlArea) {
                    subscriberControlArea.setVisibility(View.VISIBLE);
                    previewControlArea.setVisibility(View.VISIBLE);
                    showControlArea = true;

                    defaultHandler.postDelayed(videoControllerRun, 3000);
                }
            }
        });

        videoPreviewArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoSession != null) {
                    // In landscape only the preview controls appear. Portrait shows both control
                    // areas; each case uses the same 3000 ms delay.
                    if (nowOrientation == Configuration.ORIENTATION_PORTRAIT && !showControlArea) {
                        subscriberControlArea.setVisibility(View.VISIBLE);
                        previewControlArea.setVisibility(View.VISIBLE);
                        showControlArea = true;

                        defaultHandler.postDelayed(videoControllerRun, 3000);
                    } else if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE && !showControlArea) {
                        previewControlArea.setVisibility(View.VISIBLE);
                        showControlArea = true;

                        defaultHandler.postDelayed(videoControllerRun, 3000);
                    }
                }
            }
        });

        subscriberControlArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding early also removes the pending videoControllerRun, so it cannot fire
                // after the controls are already gone.
                if (showControlArea) {
                    subscriberControlArea.setVisibility(View.GONE);
                    previewControlArea.setVisibility(View.GONE);
                    showControlArea = false;
                    defaultHandler.removeCallbacks(videoControllerRun);
                }
            }
        });

        previewControlArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showControlArea) {
                    subscriberControlArea.setVisibility(View.GONE);
                    previewControlArea.setVisibility(View.GONE);
                    showControlArea = false;
                    defaultHandler.removeCallbacks(videoControllerRun);
                }
            }
        });

        videoAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscriber != null) {
                    // The toggle reads the subscriber's real audio state rather than
                    // subscriberAudioOn. Both the portrait and landscape icons are updated, and
                    // landscapeAudioBtn forwards here.
                    if (subscriber.getSubscribeToAudio()) {
                        subscriberAudioOn = false;
                        subscriber.setSubscribeToAudio(false);
                        videoAudioBtn.setImageResource(R.drawable.video_sound_off);
                        landscapeAudioBtn.setImageResource(R.drawable.video_sound_off);
                    } else {
                        subscriberAudioOn = true;
                        subscriber.setSubscribeToAudio(true);
                        videoAudioBtn.setImageResource(R.drawable.video_sound_on);
                        landscapeAudioBtn.setImageResource(R.drawable.video_sound_on);
                    }
                }
            }
        });

        videoMicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publisher != null) {
                    // This follows the publisher's actual audio state and keeps publisherMicOn in
                    // step. The camera toggle below keeps no flag.
                    if (publisher.getPublishAudio()) {
                        publisherMicOn = false;
                        videoMicBtn.setImageResource(R.drawable.video_mic_off);
                        publisher.setPublishAudio(false);
                    } else {
                        publisherMicOn = true;
                        videoMicBtn.setImageResource(R.drawable.video_mic_on);
                        publisher.setPublishAudio(true);
                    }
                }
            }
        });

        videoCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publisher != null) {
                    if (publisher.getPublishVideo()) {
                        videoCameraBtn.setImageResource(R.drawable.video_camera_off);
                        publisher.setPublishVideo(false);
                    } else {
                        videoCameraBtn.setImageResource(R.drawable.video_camera_on);
                        publisher.setPublishVideo(true);
                    }
                }
            }
        });

        landscapeAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoAudioBtn.performClick();
            }
        });

        emoji1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the emoji that is already selected does nothing.
                if (currentEmoji != 1) {
                    setCurrentEmoji(1);
                }
            }
        });

        emoji2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEmoji != 2) {
                    setCurrentEmoji(2);
                }
            }
        });

        emoji3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEmoji != 3) {
                    setCurrentEmoji(3);
                }
            }
        });

        emoji4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEmoji != 4) {
                    setCurrentEmoji(4);
                }
            }
        });

        emoji5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEmoji != 5) {
                    setCurrentEmoji(5);
                }
            }
        });

        emoji6Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEmoji != 6) {
                    setCurrentEmoji(6);
                }
            }
        });
    }













    private void startCameraForResult() {
        // Without CAMERA granted, an explanation dialog comes first, and only the agree button
        // triggers the system request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.alert));
            builder.setMessage(getString(R.string.camera_permission_msg));
            builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The permission result for PERMISSIONS_REQUEST_CAMERA goes to the activity. Nothing here
                    // relaunches the camera after a grant, so the caller must invoke this method
                    // again.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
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
            // The file name is the current time to the second, so two captures within the same
            // second share one name and the later one overwrites the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

            String imgMaPath = activity.getExternalCacheDir() + "/" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
            // The camera writes the JPEG to this path. The file lives in a field because the
            // capture result only arrives after this method has returned.
            tmpFile = new File(imgMaPath);

            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri phoneImagePath = FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile);
                i.putExtra(MediaStore.EXTRA_OUTPUT, phoneImagePath);
            } else {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            }
            // Started on the host activity, so the result for PICK_FROM_CAMERA arrives in the
            // activity's onActivityResult, not in this fragment's.
            activity.startActivityForResult(i, PICK_FROM_CAMERA);
        }
    }

    /**
     * Hides the check, close and send controls and brings back the filming button, in both the
     * inline and the popup copies.
     */
    private void sendPhotoQuizImgClose() {
        imgCheckView.setVisibility(View.GONE);
        imgCloseView.setVisibility(View.GONE);
        sendPhotoBtn.setVisibility(View.GONE);
        filmingBtn.setVisibility(View.VISIBLE);
        popupImgCheckView.setVisibility(View.GONE);
        popupImgCloseView.setVisibility(View.GONE);
        popupSendPhotoBtn.setVisibility(View.GONE);
        popupFilmingBtn.setVisibility(View.VISIBLE);
    }

    /**
     * finNum and myNum must be decimal integers; anything else throws NumberFormatException here
     * on the caller's thread. The upload starts only when myNum is below finNum: "2" against "3"
     * uploads, "3" against "3" does not. The buttons still switch to the sent state and the dialog
     * still shows in both cases, without waiting for the upload.
     */
    private void uploadPhoto(Bitmap bitmap, String time, String finNum, String myNum) {
        final int finCnt   = Integer.parseInt(finNum);
        final int myNumber = Integer.parseInt(myNum);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JPEG is compressed at quality 70, then Base64 grows it by about 4/3, so 300
                // KB becomes roughly 400 KB. DEFAULT mode adds line breaks, and the form encoding
                // then percent-escapes those along with + / and =.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] bundle = baos.toByteArray();
                String photo = Base64.encodeToString(bundle, Base64.DEFAULT);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("imgBitmap",photo));
                try {
                    showLoadingDlg();
                    HttpClient httpClient = new DefaultHttpClient();
                    // The query values are appended without URL encoding, so a time or code
                    // containing & or spaces would change the query.
                    String url = BaseApp.getMetaData().getPhotoQuizUrl()+"?mode=android&ucode="+app.getMyCode()+"&eventId="+event.getID()+"&quizTime="+time+"&myOrder="+myNum;
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                    // The response status and body are not examined; only exceptions count as
                    // failure, and a network error is also reported to the user.
                    httpClient.execute(httpPost);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast(R.string.temporary_cannot_connect);
                        }
                    });
                } finally {
                    hideLoadingDlg();
                }
            }
        });

        if(myNumber<finCnt) {
            t.start();
        }

        sendPhotoBtn.setText("사진 전송 완료");
        sendPhotoBtn.setTextColor(Color.parseColor("#ffffff"));
        sendPhotoBtn.setBackground(getResources().getDrawable(R.drawable.send_photo_end_btn));
        imgCloseView.setVisibility(View.GONE);
        sendPhotoBtn.setClickable(false);
        popupSendPhotoBtn.setText("사진 전송 완료");
        popupSendPhotoBtn.setTextColor(Color.parseColor("#ffffff"));
        popupSendPhotoBtn.setBackground(getResources().getDrawable(R.drawable.send_photo_end_btn));
        popupImgCloseView.setVisibility(View.GONE);
        popupSendPhotoBtn.setClickable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("사진 전송을 성공하였습니다.");
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        next("send ok");
        builder.show();
    }

    /**
     * The group list is cleared first so repeated calls do not stack entries. itemCnt 4 gives
     * invite, chat, video call, full screen and camp; 3 gives invite, chat, full screen and camp;
     * any other value leaves invite alone.
     */
    private void setRightMenuItems(int itemCnt) {
        navTitleText.setText(getString(R.string.event)+" "+getString(R.string.more));
        arrayGroup.clear();
        arrayChild.clear();
        arrayGroup.add(getString(R.string.invite_title));
        if(itemCnt == 4) {
            arrayGroup.add(getString(R.string.chat));
            arrayGroup.add(getString(R.string.vcall));
            arrayGroup.add(getString(R.string.full_screen));
            arrayGroup.add(getString(R.string.go_to_camp));
        } else if(itemCnt == 3) {
            arrayGroup.add(getString(R.string.chat));
            arrayGroup.add(getString(R.string.full_screen));
            arrayGroup.add(getString(R.string.go_to_camp));
        }
        ArrayList<HashMap<String, String>> invite = new ArrayList<>();
        for(int i = 0; i < invite.size(); i++) {
            arrayChild.put(arrayGroup.get(0), invite);
        }
        eventRightMenuAdapter.setChatOn(isChatOn);
        eventRightMenuAdapter.setThankTalkOn(vcsOnOffFlag);
        eventRightMenuAdapter.notifyDataSetChanged();
    }

    /**
     * First restores the normal drawable of the previous selection, then marks idx as clicked. A
     * value outside 1..6 matches no case, so with currentEmoji at 0 or after such an idx nothing
     * is highlighted.
     */
    private void setCurrentEmoji(int idx) {
        switch (currentEmoji) {
            case 1:
                emoji1Btn.setImageResource(R.drawable.emoji1);
                break;
            case 2:
                emoji2Btn.setImageResource(R.drawable.emoji2);
                break;
            case 3:
                emoji3Btn.setImageResource(R.drawable.emoji3);
                break;
            case 4:
                emoji4Btn.setImageResource(R.drawable.emoji4);
                break;
            case 5:
                emoji5Btn.setImageResource(R.drawable.emoji5);
                break;
            case 6:
                emoji6Btn.setImageResource(R.drawable.emoji6);
                break;
        }
        currentEmoji = idx;

        switch (currentEmoji) {
            case 1:
                emoji1Btn.setImageResource(R.drawable.emoji_clicked1);
                break;
            case 2:
                emoji2Btn.setImageResource(R.drawable.emoji_clicked2);
                break;
            case 3:
                emoji3Btn.setImageResource(R.drawable.emoji_clicked3);
                break;
            case 4:
                emoji4Btn.setImageResource(R.drawable.emoji_clicked4);
                break;
            case 5:
                emoji5Btn.setImageResource(R.drawable.emoji_clicked5);
                break;
            case 6:
                emoji6Btn.setImageResource(R.drawable.emoji_clicked6);
                break;
        }
    }

    private void init() {

        startTime = System.currentTimeMillis();

        getResources().getConfiguration();

        // Any flag value other than "1", including empty, turns the sound off. These lines only
        // ever clear the flags and never set them back to true.
        if(!event.getBGMFlag().equals("1")) {
            isSoundBGM = false;
        }
        if(!event.getEffectFlag().equals("1")) {
            isSoundEffect = false;
        }
        if(!event.isShowQuestion()) {
            isShowQuestion = false;
        }

        playSound();

        // getCampUname must be non-null here; an empty name falls back to the nickname saved in
        // preferences.
        if(!event.getCampUname().isEmpty()) {
            myNickName = event.getCampUname();
        } else {
            myNickName = app.getInfoFromPrefDB("nickname");
        }

        setDeviceSize();

        if(event.getBackground() != null && !event.getBackground().isEmpty() && app.metaDataExist()) {
            background.setVisibility(View.VISIBLE);
            String bkgImgUrl = String.format("%s%s", STimeApp.getMetaData().getSubImgHost(), event.getBackground());
            Glide.with(this).load(bkgImgUrl).into(background);
        }
        pointAndTimerArea.setVisibility(View.VISIBLE);
        myStatus.setVisibility(View.VISIBLE);
        if(event.getRankFlag().equals("1")) {
            rankText.setVisibility(View.GONE);
            landscapeRank.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
        }
        if(event.getScoreFlag().equals("1")) {
            scoreArea.setVisibility(View.VISIBLE);
            landscapeScore.setVisibility(View.VISIBLE);
            resultScoreArea.setVisibility(View.VISIBLE);
            popupBg.setImageResource(R.drawable.play_popup_bg);
        } else {
            scoreArea.setVisibility(View.GONE);
            landscapeScore.setVisibility(View.GONE);
            resultScoreArea.setVisibility(View.GONE);
        }

        if(event.useBettingOpt()) {
            heartArea.setVisibility(View.VISIBLE);
            landscapeHeart.setVisibility(View.VISIBLE);
            heartText.setText(event.getSpendableChipFromCh());
            landscapeHeartCnt.setText(event.getSpendableChipFromCh());
            // The chip count string must be a decimal integer, or parseInt throws.
            totalSpendableChips = Integer.parseInt(event.getSpendableChipFromCh());
        } else {
            heartArea.setVisibility(View.GONE);
            landscapeHeart.setVisibility(View.GONE);
        }
        if(!isStreaming && app.metaDataExist()) {
            String imgPath = event.getBanner();
            // Normally the banner URL is host + room directory + path. When the path already
            // contains the room directory, it is joined as host + "/" + path instead, so the
            // directory does not appear twice.
            bannerUrl = String.format("%s%s%s", STimeApp.getMetaData().getSubImgHost(), STimeApp.getMetaData().getImgDir("room"), imgPath);
            if(imgPath.contains(STimeApp.getMetaData().getImgDir("room"))) {
                bannerUrl = String.format("%s/%s", STimeApp.getMetaData().getSubImgHost(), imgPath);
            }
            Glide.with(this).load(bannerUrl).error(R.drawable.default_event).fitCenter().into(banner);

            if(event.isStreaming() && !event.getStreamingUrl().isEmpty()) {
                banner.setVisibility(View.GONE);
                // Re-checks the pause state so streaming is not started while the screen is
                // paused.
                if(!isStreaming && !isOnActivityPause) {
                    playStreaming(event.getStreamingUrl());
                }
            }
        }
        if(event.isShowOwnerMsg() || event.isShowUserComment()) {
            mentArea.setVisibility(View.VISIBLE);
            mentText.setVisibility(View.VISIBLE);
            mentAreaBtn.setVisibility(View.VISIBLE);
            mentAreaBtn.setImageResource(R.drawable.chat_down);
            if(event.isShowUserComment() && isChatOn) {
                chatFieldArea.setVisibility(View.VISIBLE);
            }
            String msg = getString(R.string.owner_chatting, getString(R.string.event_ready_ment));
            HashMap<String, String> data = new HashMap<>();
            data.put("type", "OwnerMsg");
            data.put("msg", msg);
            chatMessageData.add(data);
            mentTextAdapter.notifyDataSetChanged();

            // size the message list to six rows of the first item
            int listViewWidth = mentText.getWidth();
            // With UNSPECIFIED the width is only a hint, so a zero width before the first layout
            // still measures the row.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.UNSPECIFIED);
            View listItem = mentText.getAdapter().getView(0, null, mentText);
            listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams layoutParams = mentText.getLayoutParams();
            layoutParams.height = listItem.getMeasuredHeight() * 6;
            mentText.setLayoutParams(layoutParams);
            // The bottom padding grows by the list height so the content above is not hidden
            // behind the message list.
            displayLayout.setPadding(0, 0, 0, displayLayout.getPaddingBottom() + layoutParams.height);
            mentText.setBackgroundResource(R.drawable.ment_area_up);

            mentText.invalidate();
            mentText.requestLayout();
        } else {
            mentArea.setVisibility(View.GONE);
            mentAreaBtn.setVisibility(View.GONE);
        }

        if(event.isShowUserComment() && chFlag) {
            if(titleMenu != null) {
                MenuItem chatOnOffBtn = titleMenu.findItem(R.id.chatOnOff);
                chatOnOffBtn.setVisible(false);
            }
        } else {
            if (titleMenu != null) {
                MenuItem chatOnOffBtn = titleMenu.findItem(R.id.chatOnOff);
                chatOnOffBtn.setVisible(false);
            }
        }

        if(STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
            sendHeartPopupBtn.setVisibility(View.VISIBLE);
        }

        String zipcode = app.getInfoFromPrefDB("zipcode");

        if(zipcode != null) {
            ArrayList<String> chargeCountryList = STimeApp.getMetaData().getChargeCountryList();
            // The first three characters of the zipcode are the country number. The buy-heart
            // entry shows only when the charge list is non-empty and contains that number;
            // otherwise, including when no zipcode is stored, it is hidden.
            String countryNum = zipcode.substring(0, 3);

            if(chargeCountryList != null && !chargeCountryList.isEmpty()) {
                if (chargeCountryList.contains(countryNum)) {
                    moveBuyHeart.setVisibility(View.VISIBLE);
                } else {
                    moveBuyHeart.setVisibility(View.GONE);
                }
            } else {
                moveBuyHeart.setVisibility(View.GONE);
            }
        } else {
            moveBuyHeart.setVisibility(View.GONE);
        }

        readyArea.setVisibility(View.VISIBLE);
        readyIcon.startAnimation(readyAni);
        // The zero-child check builds the ready info only once, so a repeated init does not
        // duplicate it. The views are built in landscape too; only their visibility depends on
        // orientation.
        if(event.getReadyInfoList() != null && readyContentArea.getChildCount() == 0) {
            if(nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
                readyContentArea.setVisibility(View.VISIBLE);
            }
            int listPadding = initForPhotoView();
            ArrayList<HashMap<String, String>> infoList = event.getReadyInfoList();
            for(int i = 0; i<infoList.size(); i++) {
                // Inserts a 2 px line with 15 px margins above and below before each entry once
                // the area already holds a view.
                if (readyContentArea.getChildCount() > 0) {
                    View view = new View(activity);
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    layout.setMargins(0, 15, 0, 15);
                    view.setLayoutParams(layout);
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.play_ready_line));
                    readyContentArea.addView(view);
                }
                if(infoList.get(i).get("type").equals("text")) {
                    TextView text = new TextView(activity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    text.setLayoutParams(layoutParams);
                    text.setTextColor(Color.BLACK);
                    text.setTextSize(15.0f);
                    text.setText(infoList.get(i).get("content"));
                    readyContentArea.addView(text);
                } else if(infoList.get(i).get("type").equals("image")) {
                    // Image content is a semicolon-separated list, and each entry gets its own
                    // ImageView.
                    String[] photos = infoList.get(i).get("content").split(";");
                    for (String photo : photos) {
                        ImageView img = new ImageView(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        img.setLayoutParams(layoutParams);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        setImages(img, photo, listPadding);
                        readyContentArea.addView(img);
                    }
                }
            }
        }

        if(event.getType().equals("team_quiz")){
            String tNo = app.getStTeamNo();
            if(tNo != null) {
                showTeamList(tNo);
            }
        }

        // The gift popup needs the member's hearts (PrefDB heartTotal), fetched first.
        if(STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
            getHeartData();
        }

        if(loadingAni!=null) {
            loadingAni.stop();
        }
        loadingArea.setVisibility(View.GONE);

        playScrollView.smoothScrollTo(0, 0);


        if(event.useVCS()) {
            // The conference dialog appears only when the option is "1" and mpState is below 2. An
            // existing dialog is reused; otherwise a new one is built.
            if(event.getVCSOpt() != null && event.getVCSOpt().equals("1") && mpState < 2) {
                if(showVideoAlertDialog != null) {
                    showVideoConferenceDialog();
                } else {
                    initVideoConferenceDialog();
                }
            }
            // This runnable only hides both control areas if they are shown; nothing here
            // schedules it.
            videoControllerRun = new Runnable() {
                @Override
                public void run() {
                    if(showControlArea) {
                        subscriberControlArea.setVisibility(View.GONE);
                        previewControlArea.setVisibility(View.GONE);
                        showControlArea = false;
                    }
                }
            };
        }

    }

    private void showEventDataRetry() {
        activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEventData();
            }
        });
    }

    /**
     * Fetches the room info for the current event and rebuilds the event from it. When the network
     * is down it offers a retry; it returns without any callback when metadata is absent.
     */
    public void getEventData() {
        if(!Util.isNetworkAvailable(activity)) {
            showEventDataRetry();
            return;
        }
        if(app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getEventActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final String[] params = {
                    "mode",     "roomInfo",
                    "roomNo",   event.getNo()
            };

            new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object resultData, final String title) {
                    try {
                        HashMap<String, Object> roomInfo = (HashMap<String, Object>) resultData;
                        // This local shadows the field, which is why the field is reached as
                        // PlayActivity.this.event.
                        Event event = new Event(roomInfo);

                        app.setEvent(event);
                        // Reading back through app.getEvent() makes the field refer to whatever
                        // app now holds, so both stay the same object.
                        PlayActivity.this.event = app.getEvent();

                        toolbarTitle.setText(PlayActivity.this.event.getTitle());
                        toolbarTitle.setSelected(true);
                        toolbarTitle.setSingleLine(true);
                        toolbarTitle.setFocusable(true);
                        toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);

                        downloadInfo();

                        onAirSetting(app.isEventOnAir(PlayActivity.this.event.getID()));
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), title);
                    }

                }

                @Override
                public void failed() {
                    showEventDataRetry();
                }

                @Override
                public void error() {
                    showEventDataRetry();
                }

                @Override
                public void errorLog(String msg, String method) {
                    // params[1] is the mode value "roomInfo", logged as the request's action.
                    app.saveErrorLog(activity, method, url, params[1], msg);
                }
            });
        }
    }

    






    private void eventDetailInit()
    {
        questionAreaBtn.setVisibility(View.GONE);
        sendHeartPopupBtn.setVisibility(View.GONE);

        pointAndTimerArea.setVisibility(View.VISIBLE);
        readyArea.setVisibility(View.VISIBLE);
        readyIcon.startAnimation(readyAni);

        etcBtnArea.setVisibility(View.GONE);
        emojiArea.setVisibility(View.GONE);

        if (isEventClose && nowOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            readyArea.setVisibility(View.GONE);
            readyAni.cancel();
            pointAndTimerArea.setVisibility(View.GONE);

            eventDetailExplain.setVisibility(View.VISIBLE);
            etcBtnArea.setVisibility(View.VISIBLE);
            howToBtn.setVisibility(View.GONE);
            if (event.getPrize() != null && !event.getPrize().equals("0"))
            {
                prizeBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                prizeBtn.setVisibility(View.GONE);
            }

            if (event.getEtcResult() != null && event.getEtcResult().equals("1"))
            {
                resultBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                resultBtn.setVisibility(View.GONE);
            }

            if (event.getCampNo().equals("10929"))
            {
                resultBtn.setVisibility(View.GONE);
                prizeBtn.setVisibility(View.GONE);
            }
        }

        eventDetailText.setText(event.getOverview());

        setDeviceSize();

        if (!isStreaming && app.metaDataExist())
        {
            //배너설정
            String strBannerUrl = event.getBanner();

            bannerUrl = String.format("%s%s%s"
                    , STimeApp.getMetaData().getSubImgHost()
                    , STimeApp.getMetaData().getImgDir("room")
                    , strBannerUrl);

            if (strBannerUrl.contains(STimeApp.getMetaData().getImgDir("room")))
            {
                //배너 경로에 이미 room 디렉터리가 포함된 경우
                bannerUrl = String.format("%s/%s", STimeApp.getMetaData().getSubImgHost(), strBannerUrl);
            }
            Glide.with(PlayActivity.this)
                    .load(bannerUrl)
                    .error(R.drawable.default_event)
                    .fitCenter().into(this.banner);

            if (this.event.isStreaming() && !this.event.getStreamingUrl().isEmpty())
            {
                this.banner.setVisibility(View.GONE);

                if(!isStreaming && !isOnActivityPause)
                {
                    playStreaming(this.event.getStreamingUrl());
                }
            }
        }

        if (event.getReadyInfoList() != null && this.readyContentArea.getChildCount() == 0)
        {
            //준비정보 넣기
            if (nowOrientation == Configuration.ORIENTATION_PORTRAIT)
                readyContentArea.setVisibility(View.VISIBLE);

            int disWidth = initForPhotoView();

            for (HashMap<String, String> t : event.getReadyInfoList())
            {
                if (this.readyContentArea.getChildCount() > 0)
                {
                    View line = new View(activity);
                    LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    lineLP.setMargins(0, 15, 0, 15);
                    line.setLayoutParams(lineLP);
                    line.setBackgroundColor(ContextCompat.getColor(activity, R.color.play_ready_line));
                    readyContentArea.addView(line);
                }

                if (t.get("type").equals("text"))
                {
                    TextView readyText = new TextView(activity);
                    readyText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    readyText.setTextColor(Color.BLACK);
                    readyText.setTextSize(15);
                    readyText.setText(t.get("content"));
                    readyContentArea.addView(readyText);
                }
                else if (t.get("type").equals("image"))
                {
                    String[] temp = t.get("content").split(";");
                    for (String tempInfo : temp)
                    {
                        ImageView imgView = new ImageView(activity);
                        imgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        setImages(imgView, tempInfo, disWidth);
                        readyContentArea.addView(imgView);
                    }
                }
            }
        }

        if (event.getBackground() != null && !event.getBackground().isEmpty() && app.metaDataExist())
        {
            //메인배경 설정
            background.setVisibility(View.VISIBLE);
            Glide.with(PlayActivity.this).load(String.format("%s%s", STimeApp.getMetaData().getSubImgHost(), event.getBackground())).into(background);
        }

        if (event.getType().equals("team_quiz") && !isEventClose)
        {
            //팀퀴즈 팀명 세팅
            showTeamList("-1");
        }
        else
        {
            teamArea.setVisibility(View.GONE);
        }

        if (loadingAni != null)
            loadingAni.stop();

        loadingArea.setVisibility(View.GONE);

        playScrollView.smoothScrollTo(0, 0);

        setMainAd(event.getMainAd(), event.getMainAdLink());

        setVideoAd(event.getVideoAd());

        if (titleMenu != null)
        {
            if (titleMenu.findItem(R.id.chatOnOff).isVisible())
                titleMenu.findItem(R.id.chatOnOff).setVisible(false);
        }
    }


    private void setDeviceSize()
    {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            display.getRealSize(point);
        }
        else
        {
            display.getSize(point);
        }

        if (point.x > point.y)
        {
            this.deviceWidth = point.y;
            this.deviceHeight = point.x;
        }
        else
        {
            this.deviceWidth = point.x;
            this.deviceHeight = point.y;
        }

        setBannerAndVideoSize();
    }

    private void setBannerAndVideoSize()
    {
        this.banner.getLayoutParams().height = (this.deviceWidth * 9) / 16;
        this.videoArea.getLayoutParams().height = (this.deviceWidth * 9) / 16;
        this.subscriberView.getLayoutParams().height = (this.deviceWidth * 9) / 16;
        this.portVideoHeight = this.banner.getLayoutParams().height;
        this.portBannerHeight = this.banner.getLayoutParams().height;
        this.bottomAdPager.getLayoutParams().height = this.deviceWidth / 5;

        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            final float currentDensity = activity.getApplicationContext().getResources().getDisplayMetrics().density;
            int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);


            ViewGroup.LayoutParams videoLayoutParams, playerLayoutParams;

            videoLayoutParams = videoArea.getLayoutParams();
            playerLayoutParams = subscriberView.getLayoutParams();

            if (event.isShowOwnerMsg() && !isEventClose)
            {
                int onAirHeight = (int) (37f * currentDensity);
                videoLayoutParams.height = this.deviceWidth - (statusBarHeight + onAirHeight);
                playerLayoutParams.height = this.deviceWidth - (statusBarHeight + onAirHeight);
            }
            else
            {
                videoLayoutParams.height = this.deviceWidth - statusBarHeight;
                playerLayoutParams.height = this.deviceWidth - statusBarHeight;
            }
            videoArea.setLayoutParams(videoLayoutParams);
            subscriberView.setLayoutParams(playerLayoutParams);

            videoLayoutParams = banner.getLayoutParams();
            videoLayoutParams.height = this.deviceWidth - statusBarHeight;
            banner.setLayoutParams(videoLayoutParams);

            if (app.getSTimeClientCore() != null)
            {
                if (!isEventClose)
                    landscapeScoreArea.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showEventPasswordPopup()
    {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(event.getTitle());
        View view = activity.getLayoutInflater().inflate(R.layout.camp_link_dlg, (ViewGroup) activity.findViewById(R.id.dlgArea));
        final EditText linkField = view.findViewById(R.id.linkText);
        linkField.setHint(R.string.plz_enter_password);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, null);

        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);

        Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String inputPassword = linkField.getText().toString();
                if (inputPassword.isEmpty())
                {
                    linkField.setHint(getString(R.string.plz_enter_password));
                }
                else
                {
                    if (inputPassword.equals(event.getEventPassword()))
                    {
                        Util.hideKeyboard(linkField);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                checkLimit();
                            }
                        }, 150);
                    }
                    else
                    {
                        linkField.setText("");
                        linkField.setHint(getString(R.string.register_password_notmatch_err));
                    }
                }
            }
        });

        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.hideKeyboard(linkField);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.dismiss();
                        eventFinish();
                    }
                }, 150);
            }
        });
    }

    private void checkRecommendation()
    {
        if (!this.app.metaDataExist())
            return;

        final String THIS_URL = BaseApp.getMetaData().getHeartUrl();
        Type type = new TypeToken<HashMap<String, Object>>()
        {
        }.getType();
        final String[] params = new String[]{
                "mode", "check_save_by_invite"
        };
        new HttpAsyncTask().run(THIS_URL, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface()
        {
            @Override
            public void completed(Object result, String type)
            {
                try
                {
                    HashMap<String, Object> _result = (HashMap<String, Object>) result;

                    if (_result.get("header").equals("ok"))
                    {
                        String inviteYN = _result.get("exist").toString();
                        PrefDB prefDB = new PrefDB(activity, "member");
                        prefDB.getWritableDatabase();
                        prefDB.put("recommendation", inviteYN);
                        prefDB.close();
                    }
                    else if (_result.get("header").equals("err"))
                    {
                        activity.toast(R.string.check_inviter_fail);
                    }
                }
                catch (Exception e)
                {
                    Debug.err(e);

                    error();

                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString()
                            , type);
                }
            }

            @Override
            public void failed()
            {
                activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        checkRecommendation();
                    }
                });
            }

            @Override
            public void error()
            {
                activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        checkRecommendation();
                    }
                });
            }

            @Override
            public void errorLog(String err, String type)
            {
                app.saveErrorLog(activity, type, THIS_URL, params[1], err);
            }
        });
    }

    /**
     * 갤러리의 꽉찬 전체폭을 구해 반환한다.
     *
     * @return 사진이 차지할 가로길이
     */
    private int initForPhotoView()
    {
        int dp = Util.toPixel(10, activity);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x - dp;
    }

    private void setImages(ImageView imgView, String imageArray, int disWidth)
    {
        String[] temp = imageArray.split(";");
        imageArray = temp[0];
        int disHeight = -1;
        if (imageArray.contains(":"))
        {
            String tempSize[] = imageArray.split(":");
            try
            {
                imageArray = tempSize[0];//image name
                int width = Integer.parseInt(tempSize[1]);
                int height = Integer.parseInt(tempSize[2]);
                disHeight = height * disWidth / width;
            }
            catch (Exception e)
            {
                Debug.err(e);
            }
        }
        imgView.getLayoutParams().height = disHeight;
        if (this.app.metaDataExist())
        {
            String photoUrl = String.format("%s%s", STimeApp.getMetaData().getSubImgHost(), STimeApp.getMetaData().getImgDir("standbyScreen") + imageArray);

            Glide.with(PlayActivity.this)
                    .load(photoUrl)
                    .error(R.drawable.default_event)
                    .fitCenter().into(imgView);
        }
    }

    private void startNetworkSignalCheck()
    {
        if (mobileSignalListener != null)
            telManager.listen(mobileSignalListener, PhoneStateListener.LISTEN_NONE);
        if (wifiRssiReceiver != null)
            activity.unregisterReceiver(wifiRssiReceiver);

        mobileSignalListener = new PhoneStateListener()
        {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength)
            {
                super.onSignalStrengthsChanged(signalStrength);
                try
                {
                    String signalInfo = Util.getNetworkStatus(activity);
                    if (signalInfo.equals("WIFI"))
                        return;

                    Method method = signalStrength.getClass().getDeclaredMethod("getLevel");
                    Integer level = (Integer) method.invoke(signalStrength);

                    if (!isNetworkAlertShow && level < 1)
                    {
                        isNetworkAlertShow = true;
                        showNetworkSignalAlert();
                    }
                }
                catch (Exception e)
                {
                    Debug.err(e);
                }
            }
        };
        telManager.listen(mobileSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        wifiRssiReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String signalInfo = Util.getNetworkStatus(activity);
                if (!signalInfo.equals("WIFI"))
                    return;

                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                int numberOfLevels = 5;
                int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

                if (!isNetworkAlertShow && level < 1)
                {
                    isNetworkAlertShow = true;
                    showNetworkSignalAlert();
                }
            }
        };
        activity.registerReceiver(wifiRssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

        if (pingTimer == null)
        {
            pingTimer = new CountDownTimer(1000 * 60, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                }

                @Override
                public void onFinish()
                {
                    try
                    {
                        if (isResponsePING)
                        {
                            app.write("PN", BaseCore.CORE_TYPE.SC);
                            isResponsePING = false;
                            pingTimer.start();
                        }
                        else
                        {
                            if (!isNetworkAlertShow)
                            {
                                isNetworkAlertShow = true;
                                showNetworkSignalAlert();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            };

            app.write("PN", BaseCore.CORE_TYPE.SC);
            isResponsePING = false;
            pingTimer.start();
        }
    }

    private void showNetworkSignalAlert()
    {

        try
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage(getString(R.string.network_signal_instability_alert));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    eventFinish();
                }
            });
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        dialog.dismiss();
                        eventFinish();
                        return true;
                    }
                    return false;
                }
            });

            alertDialog.show();
        }
        catch (Exception e)
        {

        }
    }

    private void showNetworkSignalDebug(int state)
    {
        String message = "";
        if (state == 0)
        {
            message = "모바일 네트워크 신호가 불안정합니다.\n다시 참여해주세요.";
        }
        else if (state == 1)
        {
            message = "WIFI 네트워크 신호가 불안정합니다.\n다시 참여해주세요.";
        }
        else if (state == 2)
        {
            String timeStr = "a hh:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(timeStr, Locale.getDefault());

            String startTimeStr = sdf.format(new Date(startTime));
            String endTimeStr = sdf.format(new Date(System.currentTimeMillis()));

            message = "1분동안 서버로부터 응답이 없습니다.\n입장시간 : " + startTimeStr + ", 끊긴시간 : " + endTimeStr;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                eventFinish();
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                    eventFinish();
                    return true;
                }
                return false;
            }
        });

        alertDialog.show();
    }

    private void stopNetworkSignalCheck()
    {
        try
        {
            if (mobileSignalListener != null)
            {
                telManager.listen(mobileSignalListener, PhoneStateListener.LISTEN_NONE);
            }

            if (wifiRssiReceiver != null)
            {
                activity.unregisterReceiver(wifiRssiReceiver);
                wifiRssiReceiver = null;
            }

            if (pingTimer != null)
            {
                pingTimer.cancel();
            }
        }
        catch (Exception e)
        {
        }
    }

    public void showSubMenuPopup()
    {
        if (isKeyBoardVisible)
        {
            chatSubMenuCover.setVisibility(View.GONE);
        }
        else
        {
            chatSubMenuCover.setVisibility(View.VISIBLE);
        }

        if (popupWindow == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View popupView = inflater.inflate(R.layout.chat_submenu_popup, null);
            LinearLayout campAd = popupView.findViewById(R.id.subMenuCampPost);
            campAd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    stopSound();
                    hideSubMenuPopup();
                    hideChatPopup();
                    activity.switchToCamp(event.getCampNo());
                }
            });
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAtLocation(rootArea, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            popupWindow.setHeight(keyboardHeight);
            popupWindow.showAtLocation(rootArea, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideSubMenuPopup()
    {
        isShowSubMenuArea = false;
        chatSubMenuBtn.setBackgroundResource(R.drawable.camp_move_btn_gray);
        chatSubMenuCover.setVisibility(View.GONE);
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
    }


    // views

    // data

    // chatting

    // answer option buttons

    // text answer setup

    // others

    // for videos

    // for play banner ad


    //heart




    /**
     * A new adapter is made on each call. processN later notifies this adapter after updating
     * member counts in the shared team list.
     */
    private void showTeamList(String type) {
        teamAdapter = new PlayTeamAdapter(activity, event.getTeamList(), type, true);
        teamArea.setVisibility(View.VISIBLE);
        teamGridView.setAdapter(teamAdapter);
    }

    @Override
    public void addMent(String data) {
        // Owner messages are dropped when the event hides them, and also when the text is null or
        // blank.
        if(!event.isShowOwnerMsg())
            return;
        String ownerMsg;
        // check empty string
        if(data != null && !data.trim().isEmpty()) {
            ownerMsg = getString(R.string.owner_chatting, data);
        } else {
            return;
        }
        HashMap<String, String> message = new HashMap<>();
        message.put("type", "OwnerMsg");
        message.put("msg", ownerMsg);
        chatMessageData.add(message);
        mentTextAdapter.notifyDataSetChanged();
    }

    public void addOptChangeText(String data) {
        HashMap<String, String> message = new HashMap<>();
        message.put("type", "OptChange");
        message.put("msg", data);
        chatMessageData.add(message);
        mentTextAdapter.notifyDataSetChanged();
    }

    @Override
    public void addUserMsg(String validId, String comment) {
            // User messages are added only while chat is on. They are shown as "[id] comment".
            if(isChatOn){

                String userMsg = "[" + validId + "] " + comment;

                HashMap<String, String> message = new HashMap<>();
                message.put("type", "UserMsg");
                message.put("msg", userMsg);
                chatMessageData.add(message);
                mentTextAdapter.notifyDataSetChanged();

            }
    }

    /**
     * process 'N' message
     * @param message received message
     */
    @Override
    public void processN(SegioMessage message) {
        // "L" and "PN" carry ranking and team data. "R" starts the countdown to the next quiz.
        // Other first fields are ignored here.
        if(message.get(0).equals("L")||message.get(0).equals("PN")){
            String rankData = message.get(2);
            // The user count is the part of field 2 before the first ':'. For example, "120:..."
            // gives "120".
            rankAdapter.setUserCnt(rankData.split(":")[0]);
            if (event.getTeamList() != null && event.getTeamList().size() > 0) {

                // The option string is a list of "key:value" entries separated by ';'. Only the
                // "tm" entry is used here.
                String[] opt = message.getOpt().split(";");

                for (String str : opt) {

                    String[] optStr = str.split(":");

                    if (optStr[0].equals("tm")) {

                        // Each comma-separated entry in "tm" belongs to one team, in order.
                        // Position 1 maps to the team whose number is "1", and so on. The member
                        // count is the text after '/'. For example, "tm:a/3,b/5" sets team "1" to
                        // "3" and team "2" to "5". Teams with no matching position keep their old
                        // count.
                        String[] teamMember = optStr[1].split(",");
                        int teamNo = 1;
                        for (String aTeamMember : teamMember) {
                            String memLength = aTeamMember.split("/")[1];

                            for (int i = 0; i < event.getTeamList().size(); i++) {
                                if (event.getTeamList().get(i).getNo().equals(String.valueOf(teamNo))) {
                                    event.getTeamList().get(i).setMemberCount(memLength);
                                }
                            }
                            teamNo++;
                        }
                        // This relies on teamAdapter having been created by showTeamList.
                        teamAdapter.notifyDataSetChanged();
                    }
                }
            }
        }else if(message.get(0).equals("R")){

            // Ads and the ready screen are closed before the countdown starts, so the countdown is
            // not hidden behind them.
            switchToPlay();
            closeMainAd();
            closeVideoAd();

            readyForNextQuiz(message);
        }

    }

    @Override
    public void settingChannel(SegioMessage message) {
       changeSetting(message,event);
    }

    private void readyForNextQuiz(SegioMessage message) {
        // Countdown 3, 2, 1, start at 800 ms per frame, so 3.2 s in total. It plays once and does
        // not loop.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(ContextCompat.getDrawable(activity, R.drawable.count_3_ico), 800);
        animationDrawable.addFrame(ContextCompat.getDrawable(activity, R.drawable.count_2_ico), 800);
        animationDrawable.addFrame(ContextCompat.getDrawable(activity, R.drawable.count_1_ico), 800);
        animationDrawable.addFrame(ContextCompat.getDrawable(activity, R.drawable.count_start_ico), 800);
        animationDrawable.setOneShot(true);

        readyForNextQuizSetting(animationDrawable);

        // The comment area is opened by simulating a tap, and only while it is still in "default"
        // mode. This keeps the mode in mentAreaMode consistent with what is shown. A second tap
        // would close it again.
        if((event.isShowOwnerMsg() || event.isShowUserComment()) && mentAreaMode.equals("default"))
        {
            mentAreaBtn.performClick();
        }
        // Field 1 is expected as "key:resources". Only the part after the first ':' is passed on
        // as the sub-ad resources.
        String adResources = message.get(1).split(":")[1];
        setSubAd(adResources, true, event.getSubAdKey(), event.getSubAdSettingList(), event.getDownloadedSubAdImgList());
    }

    @Override
    public void hidePopup() {
        if (streamAlert != null)
            streamAlert.dismiss();
        // The heart popup is touched only if it is showing. The other popups are hidden
        // unconditionally.
        if (heartPopup.getVisibility() == View.VISIBLE) {
            heartPopup.setVisibility(View.GONE);
        }
        waitingPopup.setVisibility(View.GONE);
        resultOXPopup.setVisibility(View.GONE);

        rankPopup.setVisibility(View.GONE);
        hidePrizePopup();
        Debug.log("AAAA: hideChatPopup");
        hideChatPopup();
    }

    /**
     * show next quiz
     */
    @Override
    public void nextQuiz() {
        switchToPlay();
        closeMainAd();
        closeVideoAd();
        timerText.setBackgroundResource(R.drawable.timer_normal);


        // Precedence makes this (event streaming and local stream active) or a video session
        // exists. In either case the top banner is hidden to make room for the video.
        if(event.isStreaming() && isStreaming || videoSession != null)
        {
            banner.setVisibility(View.GONE);
        }else{
            banner.setVisibility(View.VISIBLE);
        }

        bottomAdPager.setVisibility(View.GONE);
        if (bottomAdTimer != null) {
            bottomAdTimer.cancel();
        }
        // 이전 선택지 & 문제 초기화
        selExBtnList.clear();
        wrdExBtnList.clear();
        popupSelExBtnList.clear();
        popupWrdExBtnList.clear();
        wordSetupText.setVisibility(View.GONE);
        popupWordSetupText.setVisibility(View.GONE);
        setExplainAnswer("");
        if (wordSetupTimer != null)
            wordSetupTimer.cancel();

        isShowResultWrd = false;
        // The bet defaults to one chip, or to whatever is left if fewer remain. With 5 chips it is
        // 1, with 1 chip it is 1, and with 0 chips it is 0.
        if(event.useBettingOpt()){
            if(totalSpendableChips > 1){
                selectChipsCnt = 1;
            }else{
                selectChipsCnt = totalSpendableChips;
            }
        }

        quiz = app.getPlayingQuiz();
        isQuizPlaying = true;
        isQuizPopupShow = true;
        Debug.log("QuizType2:  " + quiz.getType() + ", No: " + quiz.getNo());
        // Types containing "srv" or "po" are numbered with "S", all others with "Q". Quiz 3 of a
        // survey shows "S3.".
        if (quiz.getType().contains("srv") || quiz.getType().contains("po")) {
            quizNo.setText("S" + quiz.getNo() + ".");
            popupQuizNo.setText("S" + quiz.getNo() + ".");
        } else {
            quizNo.setText("Q" + quiz.getNo() + ".");
            popupQuizNo.setText("Q" + quiz.getNo() + ".");
        }

        // 퀴즈 이미지 처리
        File attachFile = null;
        // Survey quizzes take their image from the survey image key, all others from the question
        // image key. If no key is set, or the key has no downloaded file, attachFile stays null.
        if (quiz.getType().contains("srv")) {
            if (quiz.getSurveyImg() != null)
                attachFile = event.getDownloadedQuizImgList().get(quiz.getSurveyImg());
        } else {
            if (quiz.getQuestionImg() != null)
                attachFile = event.getDownloadedQuizImgList().get(quiz.getQuestionImg());
        }

        // The event description and ready content are removed once the first quiz arrives.
        if(eventDetailExplain.getVisibility() == View.VISIBLE) {
            eventDetailExplain.setVisibility(View.GONE);
            readyContentArea.setVisibility(View.GONE);
        }

        questionSetting(attachFile);

        // Points are shown only when the score flag is "1". In landscape they move into the popup
        // and the inline copies become INVISIBLE, so the layout keeps its space.
        if(event.getScoreFlag().equals("1")){
            if(nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                quizPointArea.setVisibility(View.INVISIBLE);
                pointAndTimerArea.setVisibility(View.INVISIBLE);
                pointArea.setVisibility(View.INVISIBLE);
                popupQuizPointArea.setVisibility(View.VISIBLE);
                popupPointArea.setVisibility(View.VISIBLE);
                landscapeBackground.setVisibility(View.VISIBLE);
                quizRoundArea.setVisibility(View.GONE);
            }else{
                Debug.log("portrait2");
                quizPointArea.setVisibility(View.VISIBLE);
                pointAndTimerArea.setVisibility(View.VISIBLE);
                pointArea.setVisibility(View.VISIBLE);
                popupQuizPointArea.setVisibility(View.INVISIBLE);
                popupPointArea.setVisibility(View.INVISIBLE);
                landscapeBackground.setVisibility(View.GONE);
                quizRoundArea.setVisibility(View.VISIBLE);
            }
        }else{
            pointArea.setVisibility(View.INVISIBLE);
            popupPointArea.setVisibility(View.INVISIBLE);
            Debug.log("score!!");
        }
        cardArea.setVisibility(View.GONE);
        hintArea.setVisibility(View.GONE);
        popupCardArea.setVisibility(View.GONE);
        popupHintArea.setVisibility(View.GONE);

        // The betting popup opens only when all of these hold: the type is not "bd" or "po",
        // betting is on, the quiz allows bets, and its point value is positive. The point value
        // must be a numeric string, or parseInt throws.
        if (!quiz.getType().contains("bd") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0 && !quiz.getType().contains("po")) {
            openBettingPopup();
        }

        // These are exact matches. Other "bd"/"bt" types do not get the card area.
        if(quiz.getType().equals("bd:wrd_2")){
            btResultArea.setVisibility(View.GONE);
            cardArea.setVisibility(View.VISIBLE);
            cardResultArea.setVisibility(View.VISIBLE);

            popupBtResultArea.setVisibility(View.GONE);
            popupCardArea.setVisibility(View.VISIBLE);
            popupCardResultArea.setVisibility(View.VISIBLE);
            initCard(true);
        }
        if(quiz.getType().equals("bt:wrd_2")){
            cardResultArea.setVisibility(View.GONE);
            cardArea.setVisibility(View.VISIBLE);
            btResultArea.setVisibility(View.VISIBLE);

            popupCardResultArea.setVisibility(View.GONE);
            popupCardArea.setVisibility(View.VISIBLE);
            popupBtResultArea.setVisibility(View.VISIBLE);
            initCard(true);
        }
        // In landscape the quiz is shown in the popup. The inline card area shown above is hidden
        // again so it does not appear twice.
        if(nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isQuizPopupShow = true;
            playQuizPopup.setVisibility(View.VISIBLE);
            questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_hide_btn);
            questionAreaBtn.setVisibility(View.VISIBLE);
            if(cardArea.getVisibility() == View.VISIBLE){
                cardArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * enable selection options' buttons
     */
    private void enableSelExBtns() {
        for (SelExBtn btn : selExBtnList) {
            btn.setClickable(true);
            btn.setEnabled(true);
        }
        for (SelExBtn btn : popupSelExBtnList) {
            btn.setClickable(true);
            btn.setEnabled(true);
        }
    }

    @Override
    public void disableSelExBtns() {
        for (SelExBtn btn : selExBtnList) {
            // For surveys, buttons stay enabled until a survey answer has been recorded, so an
            // empty answer does not lock the user out.
            if (quiz.getType().contains("srv") && surveyInputAnswer.isEmpty())
                continue;
            btn.setClickable(false);
            btn.setEnabled(false);
        }
        for (SelExBtn btn : popupSelExBtnList) {
            if (quiz.getType().contains("srv") && surveyInputAnswer.isEmpty())
                continue;
            btn.setClickable(false);
            btn.setEnabled(false);
        }
    }

    private void enableSurveyWrdBtn() {
        srvAnsInputField.setInputType(InputType.TYPE_CLASS_TEXT);
        srvAnsSendBtn.setVisibility(View.VISIBLE);
        srvAnsSendBtn.setEnabled(true);
        srvAnsSendBtn.setBackgroundResource(R.drawable.wrd_srv_btn);
        srvAnsSendBtn.setTextColor(Color.WHITE);

        popupSrvAnsInputField.setInputType(InputType.TYPE_CLASS_TEXT);
        popupSrvAnsInputField.setTextColor(Color.WHITE);
        popupSrvAnsSendBtn.setVisibility(View.VISIBLE);
        popupSrvAnsSendBtn.setEnabled(true);
        popupSrvAnsSendBtn.setBackgroundResource(R.drawable.wrd_srv_btn);
        popupSrvAnsSendBtn.setTextColor(Color.WHITE);
    }

    @Override
    public void disableSurveyWrdBtn() {
        // The keyboard is left up while the chat list has focus, so locking the answer field does
        // not interrupt typing a chat message.
        if (!mentText.isFocused()) {
            Util.hideKeyboard(srvAnsInputField);
        }
        srvAnsInputField.setTextColor(ContextCompat.getColor(activity, R.color.play_input_field_disable));
        srvAnsInputField.setInputType(InputType.TYPE_NULL);
        srvAnsInputField.clearFocus();
        srvAnsSendBtn.setEnabled(false);
        srvAnsSendBtn.setBackgroundResource(R.drawable.wrd_srv_btn_clicked);
        popupSrvAnsInputField.setTextColor(ContextCompat.getColor(activity, R.color.play_input_field_disable));
        popupSrvAnsInputField.setInputType(InputType.TYPE_NULL);
        popupSrvAnsInputField.clearFocus();
        popupSrvAnsInputField.setTextColor(Color.WHITE);
        popupSrvAnsSendBtn.setEnabled(false);
        popupSrvAnsSendBtn.setBackgroundResource(R.drawable.wrd_srv_btn_clicked);

        // Survey input stays visible after locking so the sent text remains readable. Text-answer
        // surveys also hide the send buttons, since only one answer is taken.
        if (quiz.getType().contains("srv")) {
            quesAnsInputArea.setVisibility(View.VISIBLE);
            popupQuesAnsInputArea.setVisibility(View.VISIBLE);
            if (quiz.getType().contains("wrd")) {
                srvAnsInputField.setTextColor(Color.parseColor("#f58a42"));
                popupSrvAnsInputField.setTextColor(Color.parseColor("#FFFFFF"));
                srvAnsSendBtn.setVisibility(View.GONE);
                popupSrvAnsSendBtn.setVisibility(View.GONE);
            }
        }
    }
    private void enableQuizWrdBtn() {
        quesAnsInputField.setTextColor(Color.BLACK);
        quesAnsInputField.setInputType(InputType.TYPE_CLASS_TEXT);
        quesAnsInputField.setEnabled(true);
        quesAnsSendBtn.setEnabled(true);
        quesAnsSendBtn.setBackgroundResource(R.drawable.sel_correct_blue);
        quesAnsSendBtn.setTextColor(Color.WHITE);
        popupQuesAnsInputField.setTextColor(Color.WHITE);
        popupQuesAnsInputField.setInputType(InputType.TYPE_CLASS_TEXT);
        popupQuesAnsInputField.setEnabled(true);
        popupQuesAnsSendBtn.setEnabled(true);
        popupQuesAnsSendBtn.setBackgroundResource(R.drawable.sel_correct_blue);
        popupQuesAnsSendBtn.setTextColor(Color.WHITE);
    }

    @Override
    public void disableQuizWrdBtn() {
        // This uses the same rule as disableSurveyWrdBtn: the keyboard is not hidden while the
        // chat list has focus.
        if (!mentText.isFocused()) {
            Util.hideKeyboard(srvAnsInputField);
        }
        quesAnsInputField.setTextColor(ContextCompat.getColor(activity, R.color.play_input_field_disable));
        quesAnsInputField.setInputType(InputType.TYPE_NULL);
        quesAnsInputField.clearFocus();
        quesAnsInputField.setEnabled(false);
        quesAnsSendBtn.setEnabled(false);
        quesAnsSendBtn.setBackgroundResource(R.drawable.wrd_btn_clicked);
        popupQuesAnsInputField.setTextColor(Color.WHITE);
        popupQuesAnsInputField.setInputType(InputType.TYPE_NULL);
        popupQuesAnsInputField.setEnabled(false);
        popupQuesAnsInputField.clearFocus();
        popupQuesAnsSendBtn.setEnabled(false);
        popupQuesAnsSendBtn.setBackgroundResource(R.drawable.wrd_btn_clicked);
    }

    /**
     * Besides unlocking the buttons, this resets the O/X images and hides the correct-answer icons
     * and progress bars left over from the last result.
     */
    private void enableOXBtn() {
        oBtn.setClickable(true);
        oBtnBg.setClickable(true);
        oBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
        oBtn.setImageResource(R.drawable.ox_o);
        oCorIcon.setVisibility(View.GONE);
        oPrgsBarArea.setVisibility(View.GONE);
        xBtn.setClickable(true);
        xBtnBg.setClickable(true);
        xBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
        xBtn.setImageResource(R.drawable.ox_x);
        xCorIcon.setVisibility(View.GONE);
        xPrgsBarArea.setVisibility(View.GONE);

        popupOBtn.setClickable(true);
        popupOBtnBg.setClickable(true);
        popupOBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
        popupOBtn.setImageResource(R.drawable.ox_o);

        popupOCorIcon.setVisibility(View.GONE);
        popupOPrgsBarArea.setVisibility(View.GONE);
        popupXBtn.setClickable(true);
        popupXBtnBg.setClickable(true);
        popupXBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
        popupXBtn.setImageResource(R.drawable.ox_x);
        popupXCorIcon.setVisibility(View.GONE);
        popupXPrgsBarArea.setVisibility(View.GONE);
    }

    /**
     * This only blocks taps. The images and result icons are left as they are, so a shown result
     * stays visible.
     */
    private void disableOXBtn() {
        oBtn.setClickable(false);
        xBtn.setClickable(false);
        oBtnBg.setClickable(false);
        xBtnBg.setClickable(false);
        popupOBtn.setClickable(false);
        popupXBtn.setClickable(false);
        popupOBtnBg.setClickable(false);
        popupXBtnBg.setClickable(false);
    }

    /**
     * 사진 전송 옵션에 대한 상태 변경
     */
    private void enableSendPhotoBtn() {
        imgCloseView.setClickable(true);
        filmingBtn.setClickable(true);
        sendPhotoBtn.setClickable(true);
        sendPhotoBtn.setText("사진 전송");

        popupImgCloseView.setClickable(true);
        popupFilmingBtn.setClickable(true);
        popupSendPhotoBtn.setClickable(true);
        popupSendPhotoBtn.setText("사진 전송");
    }

    private void disableSendPhotoBtn() {
        imgCloseView.setClickable(false);
        filmingBtn.setClickable(false);
        sendPhotoBtn.setClickable(false);
        popupImgCloseView.setClickable(false);
        popupFilmingBtn.setClickable(false);
        popupSendPhotoBtn.setClickable(false);
    }

    private void initCard(boolean isReady) {
        // "bd" is checked before "bt", so a type containing both is treated as a card game.
        // isReady shows the "ready" text, and false hides it.
        if(quiz != null && quiz.getType() != null && quiz.getType().contains("bd")){
            goodCard.setImageResource(R.drawable.card_correct_off);
            badCard.setImageResource(R.drawable.card_wrong_off);
            sorryCard.setImageResource(R.drawable.card_overlap_off);
            popupGoodCard.setImageResource(R.drawable.card_correct_off);
            popupBadCard.setImageResource(R.drawable.card_wrong_off);
            popupSorryCard.setImageResource(R.drawable.card_overlap_off);
            if (isReady) {
                cardInfoText.setVisibility(View.VISIBLE);
                cardInfoText.setText(getString(R.string.card_game_ready));
            } else {
                cardInfoText.setVisibility(View.GONE);
            }
        } else if (quiz != null && quiz.getType() != null && quiz.getType().contains("bt")){
                btGood.setImageResource(R.drawable.word_correct_off);
                btBad.setImageResource(R.drawable.word_wrong_off);
                popupBtGood.setImageResource(R.drawable.word_correct_off);
                popupBtBad.setImageResource(R.drawable.word_wrong_off);
                if(isReady){
                    cardInfoText.setVisibility(View.VISIBLE);
                    cardInfoText.setText(getString(R.string.card_game_ready));
                }else{
                    cardInfoText.setVisibility(View.GONE);
                }
        } else {
            cardInfoText.setVisibility(View.GONE);
        }
    }

    private void enableBettingBtn() {
        plusBtn.setClickable(true);
        minusBtn.setClickable(true);
        popupPlusBtn.setClickable(true);
        popupMinusBtn.setClickable(true);
        // This assumes exactly five chips in both lists. Fewer entries throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < 5; i++) {
            chips.get(i).setClickable(true);
            popupChips.get(i).setClickable(true);
        }
    }

    @Override
    protected void disableBettingBtn() {
        plusBtn.setClickable(false);
        minusBtn.setClickable(false);
        popupPlusBtn.setClickable(false);
        popupMinusBtn.setClickable(false);
        for (int i = 0; i < 5; i++) {
            chips.get(i).setClickable(false);
            popupChips.get(i).setClickable(false);
        }
    }




    @SuppressLint("SetTextI18n")
    @Override
    public void initSelLayout() {
        // Every answer area exists twice, in the main layout and in the landscape popup, and each
        // change is applied to both.
        wrdInputArea.setVisibility(View.GONE);
        exArea.setVisibility(View.VISIBLE);
        oxArea.setVisibility(View.GONE);
        sendPhotoArea.setVisibility(View.GONE);

        popupWrdInputArea.setVisibility(View.GONE);
        popupExArea.setVisibility(View.VISIBLE);
        popupOxArea.setVisibility(View.GONE);
        popupSendPhotoArea.setVisibility(View.GONE);

        // The selection count starts fresh for each quiz.
        count = 0;
        String msg;
        // Button numbers start at 1; these numbers, not the example ids, are what the multi-select
        // send reports.
        int exNo = 1;

        for (Example ex : quiz.getExList()) {
            SelExBtn selExBtn = new SelExBtn(activity);
            SelExBtn popupSelExBtn = new SelExBtn(activity);

            msg = Define.newMacDec(ex.getText());
            selExBtn.setNo(exNo);
            selExBtn.setText(msg);
            popupSelExBtn.setNo(exNo);
            popupSelExBtn.setText(msg);

            ImageView exImg = selExBtn.getImageView();
            ImageView popupExImg = popupSelExBtn.getImageView();
            if (ex.getImg() != null) {
                exImg.setVisibility(View.VISIBLE);
                File exFile = event.getDownloadedQuizImgList().get(ex.getImg());


                popupExImg.setVisibility(View.VISIBLE);

                // A downloaded non-empty file is decoded once and shared by both image views.
                // Otherwise the image is loaded from imgHost plus quizImgUrl plus the file name,
                // with default_event shown on failure.
                if (exFile != null && exFile.isFile() && exFile.length() > 0) {
                    Bitmap bit = BitmapFactory.decodeFile(exFile.getAbsolutePath());
                    Glide.with(this).load(bit).fitCenter().into(exImg);
                    Glide.with(this).load(bit).fitCenter().into(popupExImg);
                } else {
                    String exImgUrl = String.format("%s%s", imgHost, quizImgUrl + ex.getImg());
                    Glide.with(this).load(exImgUrl).error(R.drawable.default_event).fitCenter().into(exImg);
                    Glide.with(this).load(exImgUrl).error(R.drawable.default_event).fitCenter().into(popupExImg);
                }

            } else {
                exImg.setVisibility(View.GONE);
                popupExImg.setVisibility(View.GONE);
            }


            selExBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // number of answers that may be selected, taken from the quiz type
                    int maxCnt;
                    try {
                        // The quiz type carries the answer limit after "sel" and an underscore.
                        // For example, "sel_3" splits into "" and "_3", then "_3" splits into ""
                        // and "3", so the limit is 3. A type without that suffix throws here, and
                        // the limit falls back to 1, which means single choice.
                        maxCnt = Integer.parseInt(quiz.getType().split("sel")[1].split("_")[1]);
                    } catch (Exception ignored) {
                        maxCnt = 1;
                    }

                    // Multi-select mode. Count is shared by all buttons of this quiz, and both the
                    // main and popup copies are changed together so they stay in step.
                    if (quiz.getType().contains("sel") && maxCnt > 1) {
                        if (count == 0) {
                            selExBtn.selectQuestion();
                            popupSelExBtn.selectQuestion();
                            count++;
                        } else if (count == maxCnt && selExBtn.getQuestionIsSelect()) {
                            selExBtn.selectQuestion();
                            popupSelExBtn.selectQuestion();
                            count--;
                        } else if (count == maxCnt && !selExBtn.getQuestionIsSelect()) {
                            toast(getString(R.string.max_possible_answer_count, maxCnt));
                        } else if (selExBtn.getQuestionIsSelect()) {
                            selExBtn.cancelSelectQuestion();
                            popupSelExBtn.cancelSelectQuestion();
                            count--;
                        } else {
                            selExBtn.selectQuestion();
                            popupSelExBtn.selectQuestion();
                            count++;
                        }
                    } else {
                        // Single choice: every button is disabled first so a second tap cannot
                        // send another answer.
                        disableSelExBtns();
                        // In the first stage of a survey selection (no survey answer yet), the
                        // button is marked as a survey pick rather than a quiz answer.
                        if (quiz.getType().contains("srv") && quiz.getType().contains("sel") && surveyInputAnswer.isEmpty()) {
                            selExBtn.selectSurvey();
                            popupSelExBtn.selectSurvey();
                        } else {
                            selExBtn.selectQuestion();
                            popupSelExBtn.selectQuestion();
                        }
                        playClickSound();
                        // The betting popup only opens for non-"bd", non-"po" quizzes with betting
                        // enabled, chips and points. A survey must already hold its survey answer.
                        // Otherwise the choice goes straight to next().
                        if (!quiz.getType().contains("bd") && event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0 && (!quiz.getType().contains("srv") || !surveyInputAnswer.isEmpty()) && !quiz.getType().contains("po")) {
                            betting(ex.getID());
                        } else {
                            next(ex.getID());
                        }
                    }
                }
            });

            popupSelExBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup copy delegates to the main button so the count and the send happen
                    // once, not twice.
                    selExBtn.performClick();
                }
            });

            selExBtnList.add(selExBtn);
            popupSelExBtnList.add(popupSelExBtn);

            exArea.addView(selExBtn);
            popupExArea.addView(popupSelExBtn);
            exNo++;
        }

        int sel;
        try {
            // Same parse as in the click handler. It decides whether a separate send button is
            // needed (limit above 1).
            sel = Integer.parseInt(quiz.getType().split("sel")[1].split("_")[1]);
        } catch (Exception e) {
            Debug.err("err: " + e);
            sel = 1;
        }
        if (quiz.getType().contains("sel") && sel > 1) {
            quesSendBtn.setVisibility(View.VISIBLE);
            popupQuesSendBtn.setVisibility(View.VISIBLE);

            quesSendBtn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void onClick(View v) {
                    // Nothing selected: refuse to send.
                    if (count == 0) {
                        toast(getString(R.string.plz_select_answer));
                    } else {
                        // Both send buttons are locked and restyled before sending, so a double
                        // tap cannot send the answer twice.
                        quesSendBtn.setClickable(false);
                        popupQuesSendBtn.setClickable(false);

                        quesSendBtn.setBackgroundResource(R.drawable.wrd_btn_clicked);
                        popupQuesSendBtn.setBackgroundResource(R.drawable.wrd_btn_clicked);

                        disableSelExBtns();
                        String nos = "";
                        try {
                            for (int o = 0; o < selExBtnList.size(); o++) {
                                selExBtnList.get(o).setClickable(false);
                                if (selExBtnList.get(o).getQuestionIsSelect()) {
                                    // Selected numbers are joined with colons, then the trailing
                                    // colon is cut. Selecting 1 and 3 gives "1:3:" and then "1:3".
                                    // With nothing selected, charAt(-1) throws, is swallowed, and
                                    // nos stays empty; the count check above keeps that from
                                    // happening.
                                    nos += selExBtnList.get(o).getNo() + ":";
                                }
                            }

                            if (String.valueOf(nos.charAt(nos.length() - 1)).equals(":")) {
                                nos = nos.substring(0, nos.length() - 1);
                            }
                        } catch (Exception e) {
                        }

                        enterCompleteQuestionAnswer(nos);

                        // Answer format: "RE;<quiz id>;;<numbers>;", then "<chips>:;" when betting
                        // applies, then a tab and colon. For example, quiz id 12, answers 1:3 and
                        // 5 chips gives "RE;12;;1:3;5:;\t:".
                        String sendMsg = String.format("RE;%s;;%s;", quiz.getID(), nos);

                        if (event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                            sendMsg += selectChipsCnt + ":;";
                        }
                        sendMsg += "\t:";

                        app.write(sendMsg, BaseCore.CORE_TYPE.SC);
                        // In landscape the quiz sits in an overlay popup, which is faded out once
                        // the answer is sent.
                        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            isQuizPopupShow = false;
                            Animation fadeAnim = AnimationUtils.loadAnimation(activity, R.anim.landscape_fadeout);
                            playQuizPopup.startAnimation(fadeAnim);
                            playQuizPopup.setVisibility(View.GONE);
                            questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);
                        }

                    }
                }
            });

            popupQuesSendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   quesSendBtn.performClick();
                }
            });


        } else {
            quesSendBtn.setVisibility(View.GONE);
            popupQuesSendBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWrdLayout() {
        wrdInputArea.setVisibility(View.VISIBLE);
        exArea.setVisibility(View.GONE);
        oxArea.setVisibility(View.GONE);
        quesSendBtn.setVisibility(View.GONE);
        sendPhotoArea.setVisibility(View.GONE);

        popupWrdInputArea.setVisibility(View.VISIBLE);
        popupExArea.setVisibility(View.GONE);
        popupOxArea.setVisibility(View.GONE);
        popupQuesSendBtn.setVisibility(View.GONE);
        popupSendPhotoArea.setVisibility(View.GONE);

        // Survey ("srv") and "po" quizzes use the survey input field; all others use the quiz
        // answer field.
        if (quiz.getType().contains("srv") || quiz.getType().contains("po")) {
            srvAnsInputArea.setVisibility(View.VISIBLE);
            quesAnsInputArea.setVisibility(View.GONE);

            popupSrvAnsInputArea.setVisibility(View.VISIBLE);
            popupQuesAnsInputArea.setVisibility(View.GONE);
        } else {
            srvAnsInputArea.setVisibility(View.GONE);
            quesAnsInputArea.setVisibility(View.VISIBLE);

            popupSrvAnsInputArea.setVisibility(View.GONE);
            popupQuesAnsInputArea.setVisibility(View.VISIBLE);
        }
        // Both fields are cleared and both send buttons re-enabled, so leftovers from the previous
        // quiz are not resent.
        srvAnsInputField.setText("");
        popupSrvAnsInputField.setText("");
        enableSurveyWrdBtn();

        quesAnsInputField.setText("");
        popupQuesAnsInputField.setText("");
        enableQuizWrdBtn();
    }

    @Override
    public void initOXLayout() {
        wrdInputArea.setVisibility(View.GONE);
        exArea.setVisibility(View.GONE);
        oxArea.setVisibility(View.VISIBLE);
        quesSendBtn.setVisibility(View.GONE);
        sendPhotoArea.setVisibility(View.GONE);

        popupWrdInputArea.setVisibility(View.GONE);
        popupExArea.setVisibility(View.GONE);
        popupOxArea.setVisibility(View.VISIBLE);
        popupQuesSendBtn.setVisibility(View.GONE);
        popupSendPhotoArea.setVisibility(View.GONE);

        enableOXBtn();
    }


    public void initPhotoQuizLayout() {
        wrdInputArea.setVisibility(View.GONE);
        exArea.setVisibility(View.GONE);
        oxArea.setVisibility(View.GONE);
        quesSendBtn.setVisibility(View.GONE);
        sendPhotoArea.setVisibility(View.VISIBLE);

        popupWrdInputArea.setVisibility(View.GONE);
        popupExArea.setVisibility(View.GONE);
        popupOxArea.setVisibility(View.GONE);
        popupQuesSendBtn.setVisibility(View.GONE);
        popupSendPhotoArea.setVisibility(View.VISIBLE);

        filmingBtn.setVisibility(View.VISIBLE);
        imgCloseView.setVisibility(View.GONE);
        imgCheckView.setVisibility(View.GONE);
        sendPhotoBtn.setVisibility(View.GONE);

        popupFilmingBtn.setVisibility(View.VISIBLE);
        popupImgCloseView.setVisibility(View.GONE);
        popupImgCheckView.setVisibility(View.GONE);
        popupSendPhotoBtn.setVisibility(View.GONE);

        enableSendPhotoBtn();

    }

    @Override
    public void next(String ex) {
        Debug.log("next: " + ex);
        setExplainAnswer(ex);


        // First stage of a survey: the pick is stored through enterCompleteSurveyAnswer and
        // nothing is sent yet.
        if (quiz.getType().contains("srv") && surveyInputAnswer.isEmpty()) {
            String questionNo = "Q" + quiz.getNo() + ".";
            quizNo.setText(questionNo);
            popupQuizNo.setText(questionNo);

            File selQuestionImg = null;
            if (quiz.getQuestionImg() != null) {
                selQuestionImg = event.getDownloadedQuizImgList().get(quiz.getQuestionImg());
            }

            enterCompleteSurveyAnswer(ex, selQuestionImg);
        } else {
            enterCompleteQuestionAnswer(ex);
            String sendMsg;
            // When a survey answer exists it fills the second field, e.g. "RE;12;yes;4;".
            // Otherwise that field stays empty.
            if (surveyInputAnswer.isEmpty()) {
                sendMsg = String.format("RE;%s;;%s;", quiz.getID(), ex);
            } else {
                sendMsg = String.format("RE;%s;%s;%s;", quiz.getID(), surveyInputAnswer, ex);
            }

            if (event.useBettingOpt() && quiz.getBettingCount() > 0 && Integer.parseInt(quiz.getPoint()) > 0) {
                sendMsg += selectChipsCnt + ":;";
            }
            sendMsg += "\t:";

            app.write(sendMsg, BaseCore.CORE_TYPE.SC);


            // Card-game types show a sending notice and skip the waiting popup and counting toast
            // below.
            if (quiz.getType().equals("bd:wrd_2") || quiz.getType().equals("bt:wrd_2")) {
                cardInfoText.setText(getString(R.string.answer_sending));
            }

            if (!quiz.getType().equals("bd:wrd_2") && !quiz.getType().equals("bt:wrd_2")) {
                if (event.getSubAdList() != null && event.getSubAdList().size() > 0) {
                    waitingPopup.setVisibility(View.VISIBLE);
                    counting.setVisibility(View.GONE);

                    setSubAd(quiz.getNo(), false, event.getSubAdKey(), event.getSubAdSettingList(), event.getDownloadedSubAdImgList());

                    // The waiting popup with the sub ad stays for 6 seconds; the ticks are not
                    // used.
                    subAdTimer = new CountDownTimer(6000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            waitingPopup.setVisibility(View.GONE);
                        }
                    };

                    subAdTimer.start();
                }

                if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    try {
                        isQuizPopupShow = false;
                        // The landscape quiz popup is faded out one second after sending, so the
                        // chosen answer stays visible briefly.
                        defaultHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Animation fadeAnim = AnimationUtils.loadAnimation(activity, R.anim.landscape_fadeout);
                                playQuizPopup.startAnimation(fadeAnim);
                                playQuizPopup.setVisibility(View.GONE);
                                questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);
                            }
                        }, 1000);
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                }
                toast(getString(R.string.counting));

                // The counting flag is cleared after each sent answer.
                countingFlag = false;
            }
        }

    }

    @Override
    public int bettingOvIcon() {
        // Chip icon "2" selects the gold heart; any other value uses the default heart.
        if (event.getBettingChipIcon().equals("2")) {
            return R.drawable.betting_gold_heart;
        } else {
            return R.drawable.heart_click_btn;
        }
    }

    private void openBettingPopup() {
        // Betting types 1 and 3 show BONUS, and others show SCORE. Types 2 and 3 show the no-loss
        // help text, while 1 and any other type show the point-loss text.
        if (quiz.getBettingType().equals("1") || quiz.getBettingType().equals("3")) {
            bettingScoreType.setText("BONUS");
            popupBettingScoreType.setText("BONUS");
            if (quiz.getBettingType().equals("1")) {
                bettingInfoText.setText(getString(R.string.lose_point_help));
                popupBettingInfoText.setText(getString(R.string.lose_point_help));
            } else {
                bettingInfoText.setText(getString(R.string.not_lose_point_help));
                popupBettingInfoText.setText(getString(R.string.not_lose_point_help));
            }
        } else {
            bettingScoreType.setText("SCORE");
            popupBettingScoreType.setText("SCORE");
            if (quiz.getBettingType().equals("2")) {
                bettingInfoText.setText(getString(R.string.not_lose_point_help));
                popupBettingInfoText.setText(getString(R.string.not_lose_point_help));
            } else {
                bettingInfoText.setText(getString(R.string.lose_point_help));
                popupBettingInfoText.setText(getString(R.string.lose_point_help));
            }
        }

        // In landscape only the popup betting area is shown; in portrait both are.
        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            bettingArea.setVisibility(View.GONE);
        } else {
            bettingArea.setVisibility(View.VISIBLE);
        }
        popupBettingArea.setVisibility(View.VISIBLE);

        initChips();

        enableBettingBtn();
    }

    @Override
    protected void disableSelectAnswer() {
        // This re-enables the answer controls for the current type and clears every selection on
        // both button lists. The selection count is left as it is.
        if (quiz.getType().contains("sel")) {
            enableSelExBtns();
            for (SelExBtn btn : selExBtnList) {
                btn.cancelSelectQuestion();
            }
            for (SelExBtn btn : popupSelExBtnList) {
                btn.cancelSelectQuestion();
            }
        } else if (quiz.getType().contains("wrd")) {
            enableQuizWrdBtn();
        } else if (quiz.getType().contains("ox")) {
            enableOXBtn();
        }
    }

    @Override
    public void processA(SegioMessage message) {
        remainTimeCheck(message);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void processPR(SegioMessage message) {
        // For types other than "bd", "bw" and "bt", a PR message only matters when it contains
        // "bl". Its fourth field is this player's order, used for the photo upload. After the
        // upload the type checks below still run.
        if (!quiz.getType().contains("bd") && !quiz.getType().contains("bw") && !quiz.getType().contains("bt")) {
            if (!message.getRawMsg().contains("bl")) {
                return;
            }
            String myOrder = message.getRawMsg().split(";")[3];
            uploadPhoto(sendPhotoBitmap, BLQuizTimeCode, BLQuizLimit, myOrder);
        }

        // Order matters: "bd:wrd_2" with a non-empty option matches none of these branches,
        // because the "bd" branch excludes "wrd_2".
        if (quiz.getType().equals("bd:wrd_2") && (message.getOpt() == null || message.getOpt().isEmpty())) {
            cardGame(message);
        } else if (quiz.getType().equals("bw:wrd_1")) {
            boundWTypeQuiz(message);
        } else if (quiz.getType().contains("bd") && !quiz.getType().contains("wrd_2")) {
            immediatelyWrd(message);
        } else if (quiz.getType().contains("bt")) {
            boundTTypeQuiz(message);
        }
    }

    public void cardGame(SegioMessage message) {
        goodCard.setImageResource(R.drawable.card_correct_off);
        badCard.setImageResource(R.drawable.card_wrong_off);
        sorryCard.setImageResource(R.drawable.card_overlap_off);
        popupGoodCard.setImageResource(R.drawable.card_correct_off);
        popupBadCard.setImageResource(R.drawable.card_wrong_off);
        popupSorryCard.setImageResource(R.drawable.card_overlap_off);

        String msg = "";
        // Field 2 holds the result before any "/". "0" is correct, "-1" is wrong, and anything
        // else shows the third card.
        String result = message.get(2).split("/")[0];
        switch (result) {
            case "0":
                goodCard.setImageResource(R.drawable.card_correct_on);
                popupGoodCard.setImageResource(R.drawable.card_correct_on);
                msg = "[ " + message.get(1) + " ] " + getString(R.string.card_game_good);
                Sound.play(R.raw.correct);
                break;
            case "-1":
                badCard.setImageResource(R.drawable.card_wrong_on);
                popupBadCard.setImageResource(R.drawable.card_wrong_on);
                msg = "[ " + message.get(1) + " ] " + getString(R.string.card_game_bad);
                Sound.play(R.raw.incorrect);
                break;
            default:
                sorryCard.setImageResource(R.drawable.card_overlap_on);
                popupSorryCard.setImageResource(R.drawable.card_overlap_on);
                msg = "[ " + message.get(1) + " ] " + getString(R.string.card_game_sorry);
                Sound.play(R.raw.incorrect);
                break;
        }


        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ssb.clearSpans();

        // The message starts with "[ " and the name, so the name spans index 2 to its length plus
        // 2. For example, with the name "abc", the red span covers indices 2 to 5.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 2, message.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cardInfoText.setText("");
        cardInfoText.append(ssb);
    }

    public void immediatelyWrd(SegioMessage message) {
        String result = message.get(2).split("/")[0];
        // Results carrying an option are ignored here.
        if (message.getOpt() == null || message.getOpt().isEmpty()) {
            switch (result) {
                case "0":
                    resultIcon.setImageResource(R.drawable.correct_img);
                    resultScoreArea.setBackgroundResource(R.drawable.play_correct);
                    resultText.setText("Good");
                    resultText.setTextColor(Color.parseColor("#5742f5"));
                    resultExText.setText("정답입니다!");
                    Sound.play(R.raw.correct);
                    break;
                case "-1":
                    resultIcon.setImageResource(R.drawable.wrong_img);
                    resultScoreArea.setBackgroundResource(R.drawable.play_wrong);
                    resultText.setText("Bad");
                    resultText.setTextColor(Color.parseColor("#f24151"));
                    resultExText.setText("아쉽네요!");
                    Sound.play(R.raw.incorrect);
                    break;
                default:
                    resultIcon.setImageResource(R.drawable.wrong_img);
                    resultScoreArea.setBackgroundResource(R.drawable.play_wrong);
                    resultText.setText(getString(R.string.no_first_correct_answer));
                    resultText.setTextColor(Color.parseColor("#f24151"));
                    resultExText.setText(getString(R.string.non_response));
                    Sound.play(R.raw.incorrect);
                    break;
            }

            if (resultText.getVisibility() == View.GONE) {
                resultText.setVisibility(View.VISIBLE);
            }

            // In landscape the result popup and icon are drawn slightly smaller so they fit.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                resultOxRootArea.setScaleX(1f);
                resultOxRootArea.setScaleY(1f);
                resultIcon.setScaleX(.95f);
                resultIcon.setScaleY(.95f);
            } else {
                resultOxRootArea.setScaleX(.9f);
                resultOxRootArea.setScaleY(.9f);
                resultIcon.setScaleX(.85f);
                resultIcon.setScaleY(.85f);
            }

            resultOXPopup.setVisibility(View.VISIBLE);
            // Only the icon and text are shown; the score area stays hidden for immediate results.
            resultScoreArea.setVisibility(View.GONE);
            popupBg.setImageResource(R.drawable.play_popup_bg_2);

            Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.play_icon_scale);
            resultIcon.startAnimation(zoomAnimation);

            // The result popup closes itself after 3 seconds; the ticks are not used.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    resultOXPopup.setVisibility(View.GONE);
                }
            }.start();

        }
    }











    // 단어 퀴즈 결과: 정답 단어 / 진행 중인 단어를 깜빡이며 표시
    public void boundWTypeQuiz(SegioMessage message) {
        if (message.get(0).indexOf(":") != -1 && message.get(0).split(":")[1].equals("qr")) {
            // Cancel the previous timer first, so only one blink task writes to the word text
            // views.
            if (wordSetupTimer != null) wordSetupTimer.cancel();

            // Example: "x:ab/cde" shows "abcde" and highlights the first 2 letters, the part
            // before the first slash.
            if (message.get(1).split(":").length != 1) {
                String wordText = message.get(1).split(":")[1].replace("/", "");
                int answerLength = message.get(1).split(":")[1].split("/")[0].length();
                SpannableStringBuilder spannable = new SpannableStringBuilder(wordText);

                wordSetupTimer = new Timer();
                // Alternates two green shades on each tick so the answer blinks; count belongs to
                // this task only.
                TimerTask blinkTask = new TimerTask() {
                    int count = 0;

                    @Override
                    public void run() {
                        // Timer runs on its own thread, and the text views may only be changed on
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count % 2 == 0) {
                                    spannable.clearSpans();
                                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#52e518")), 0, answerLength,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else if (count % 2 == 1) {
                                    spannable.clearSpans();
                                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#15b600")), 0, answerLength,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                count++;

                                wordSetupText.setText("");
                                wordSetupText.append(spannable);
                                popupWordSetupText.setText("");
                                popupWordSetupText.append(spannable);
                            }
                        });
                    }
                };

                if (isShowQuestion) {
                    // Starts at once and ticks every 300 ms. When the question is hidden, the new
                    // timer is never scheduled.
                    wordSetupTimer.schedule(blinkTask, 0L, 300L);
                    wordSetupText.setVisibility(View.VISIBLE);
                    popupWordSetupText.setVisibility(View.VISIBLE);
                } else {
                    if (wordSetupTimer != null) wordSetupTimer.cancel();
                    wordSetupText.setVisibility(View.GONE);
                    popupWordSetupText.setVisibility(View.GONE);
                }
            }
        } else if (message.get(0).indexOf(":") != -1 && message.get(0).split(":")[1].equals("co")) {
            if (wordSetupTimer != null) wordSetupTimer.cancel();

            String wordText = message.get(1).split(":")[2].replace("/", "");
            int textLength = wordText.length();
            String[] words = message.get(1).split(":")[2].split("/");
            int correctCount = Integer.parseInt(message.get(1).split(":")[1]);

            // 맞힌 단어들의 전체 길이
            int correctLength = 0;
            // correctCount must not exceed the number of slash-separated words, or words[i]
            // throws.
            for (int i = 0; i < correctCount; i++) {
                correctLength += words[i].length();
            }
            // 다음 단어가 끝나는 위치
            int nextEnd = correctCount < words.length && words[correctCount].length() > 1
                    ? wordText.indexOf(words[correctCount], correctLength) + words[correctCount].length() : correctLength + 1;

            SpannableStringBuilder spannable = new SpannableStringBuilder(wordText);
            wordSetupTimer = new Timer();
            // correctLength is reassigned in the loop, so it cannot be captured by the anonymous
            // class; these copies can.
            int correctNum = correctLength;
            int nextTextNum = nextEnd;
            TimerTask blinkTask = new TimerTask() {
                int count = 0;

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count % 2 == 0) {
                                if (correctNum <= textLength) {
                                    spannable.clearSpans();
                                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f30000")), 0, correctNum,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // When every word is answered, correctNum equals textLength,
                                    // so the green span is skipped and an end beyond the text is
                                    // never used.
                                    if (correctNum != textLength) {
                                        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#19d800")), correctNum,
                                                nextTextNum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            } else if (count % 2 == 1 && correctNum <= textLength) {
                                spannable.clearSpans();
                                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f30000")), 0, correctNum,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (correctNum != textLength) {
                                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#15b600")), correctNum,
                                            nextTextNum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            count++;

                            wordSetupText.setText("");
                            wordSetupText.append(spannable);
                            popupWordSetupText.setText("");
                            popupWordSetupText.append(spannable);
                        }
                    });
                }
            };

            if (isShowQuestion) {
                wordSetupTimer.schedule(blinkTask, 0L, 300L);
                wordSetupText.setVisibility(View.VISIBLE);
                popupWordSetupText.setVisibility(View.VISIBLE);
            } else {
                if (wordSetupTimer != null) wordSetupTimer.cancel();
                wordSetupText.setVisibility(View.GONE);
                popupWordSetupText.setVisibility(View.GONE);
            }

            // The result popup is shown only when the message carries no opt.
            if (message.getOpt() == null || message.getOpt().isEmpty()) {
                resultIcon.setImageResource(R.drawable.correct_img);
                setResultPopup("co", -1, -1);
            }
        } else if (message.get(0).indexOf(":") != -1 && message.get(0).split(":")[1].equals("in")
                && (message.getOpt() == null || message.getOpt().isEmpty())) {
            resultIcon.setImageResource(R.drawable.wrong_img);
            setResultPopup("in", -1, -1);
        }
    }

    // 카드 게임 결과와 힌트 표시
    public void boundTTypeQuiz(SegioMessage message) {
        String answerInfo = message.get(1);
        int length = answerInfo.split(":").length;
        String hintImageName = null;
        String hintInfo;
        if (length > 2) {
            hintInfo = answerInfo.split(":")[2];
        } else {
            hintInfo = null;
        }

        String resultType;
        if (message.getOpt() == null || message.getOpt().isEmpty()) {
            btGood.setImageResource(R.drawable.word_correct_off);
            btBad.setImageResource(R.drawable.word_wrong_off);
            popupBtGood.setImageResource(R.drawable.word_correct_off);
            popupBtBad.setImageResource(R.drawable.word_wrong_off);

            // The result type is the second colon field of the first item: "co", "in" or "p".
            if (message.get(0).split(":").length > 1) {
                resultType = message.get(0).split(":")[1];
                String word = message.get(1).split(":")[0];
                String resultText;
                if (resultType.equals("co")) {
                    btGood.setImageResource(R.drawable.word_correct_on);
                    popupBtGood.setImageResource(R.drawable.word_correct_on);
                    resultText = "[ " + word + " ] " + getString(R.string.card_game_good);
                } else if (resultType.equals("in")) {
                    btBad.setImageResource(R.drawable.word_wrong_on);
                    popupBtBad.setImageResource(R.drawable.word_wrong_on);
                    resultText = "[ " + word + " ] " + getString(R.string.card_game_bad);
                } else {
                    if (resultType.equals("p")) {
                        cardInfoText.setText(getString(R.string.quiz_pass));
                    }
                    resultText = "";
                }

                if (!resultText.equals("") && !resultType.equals("pass")) {
                    // 단어 부분만 빨간색으로 표시
                    SpannableStringBuilder builder = new SpannableStringBuilder(resultText);
                    builder.clearSpans();
                    // Example: word "cat" gives "[ cat ] ...", and the span 2..5 colours only the
                    // word after the "[ " prefix.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 2, word.length() + 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cardInfoText.setText("");
                    cardInfoText.append(builder);
                }
            } else {
                resultType = "";
            }
        } else {
            resultType = "";
        }

        if (hintInfo != null && isShowQuestion) {
            // 힌트 형식: 암호화된 힌트 문구[.이미지 파일명.확장자]
            String[] hintParts = hintInfo.split("[.]");
            // A hint made only of dots splits to an empty array, and the hint area is hidden.
            if (hintParts.length <= 0) {
                hintArea.setVisibility(View.GONE);
                popupHintArea.setVisibility(View.GONE);
            } else if (hintParts.length >= 1) {
                hintArea.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                hintImage.setVisibility(View.GONE);
                popupHintArea.setVisibility(View.VISIBLE);
                popupHintText.setVisibility(View.GONE);
                popupHintImage.setVisibility(View.GONE);

                // The first part is decoded with Define.gtDec before it is shown.
                String hintStr = Define.gtDec(hintParts[0]);
                // With an image, the hint needs at least three parts: text, file name and
                // extension. Two parts would make hintParts[2] throw.
                if (hintParts.length > 1) {
                    hintImageName = hintParts[1] + "." + hintParts[2];
                }

                if (!hintStr.isEmpty() && hintStr != "") {
                    hintText.setText(hintStr);
                    hintText.setVisibility(View.VISIBLE);
                    popupHintText.setText(hintStr);
                    popupHintText.setVisibility(View.VISIBLE);
                }

                if (hintImageName != null) {
                    File file = event.getDownloadedQuizImgList().get(hintImageName);
                    // Prefer the downloaded copy. An empty file is skipped and the image is loaded
                    // from imgHost + quizImgUrl, with default_event shown on error.
                    if (file != null && file.isFile() && file.length() > 0L) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        Glide.with(this).load(bitmap).fitCenter().into(hintImage);
                        Glide.with(this).load(bitmap).fitCenter().into(popupHintImage);
                    } else {
                        String imageUrl = String.format("%s%s", imgHost, quizImgUrl + hintImageName);
                        Glide.with(this).load(imageUrl).error(R.drawable.default_event).fitCenter().into(hintImage);
                        Glide.with(this).load(imageUrl).error(R.drawable.default_event).fitCenter().into(popupHintImage);
                    }
                    hintImage.setVisibility(View.VISIBLE);
                    popupHintImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (hintInfo == null && !resultType.equals("in")) {
            hintArea.setVisibility(View.GONE);
            popupHintArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void processQZSTOP() {
        stopTimer();

        // Every call after the first shows the counting toast.
        if (countingFlag) Toast.makeText(getContext(), getString(R.string.counting), Toast.LENGTH_LONG).show();
        countingFlag = true;

        quesSendBtn.setClickable(false);
        popupQuesSendBtn.setClickable(false);


        // 타이머가 끝나고 나서 정답을 제출하지 않았을 때
        if (quizInputAnswer.isEmpty()) {
            // 선다 타입의 객관식 문제일 경우
            if (quiz != null && quiz.getType().contains("sel")) {
                // 선다형 버튼들의 효과를 취소시킴
                for (SelExBtn btn : selExBtnList) btn.cancelSelectQuestion();
                for (SelExBtn btn : popupSelExBtnList) btn.cancelSelectQuestion();

            } else if (quiz != null && quiz.getType().contains("wrd")) { // 주관식 타입의 문제일 경우

                quesAnsInputField.setText("");
                popupQuesAnsInputField.setText("");

                if (quiz.getType().contains("po")) {
                    srvAnsInputField.setText("");
                    popupSrvAnsInputField.setText("");
                }

            } else if (quiz != null && quiz.getType().contains("ox")) { // OX 타입의 객관식 문제일 경우
                oBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
                xBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
                oBtn.setImageResource(R.drawable.ox_o);
                xBtn.setImageResource(R.drawable.ox_x);
                oCorIcon.setVisibility(View.GONE);
                xCorIcon.setVisibility(View.GONE);

                popupOBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
                popupXBtnBg.setBackgroundResource(R.drawable.ox_base_btn);
                popupOBtn.setImageResource(R.drawable.ox_o);
                popupXBtn.setImageResource(R.drawable.ox_x);
                popupOCorIcon.setVisibility(View.GONE);
                popupXCorIcon.setVisibility(View.GONE);
            }
        }

        //베팅버튼을 전부 비활성화 한다.
        disableBettingBtn();

        // 선다, OX, 주관식 버튼을 전부 비활성화 시킨다.
        disableSelExBtns();
        disableQuizWrdBtn();
        disableOXBtn();
        disableSendPhotoBtn();

        // The survey input exists only for srv and po types.
        if (quiz != null && (quiz.getType().contains("srv") || quiz.getType().contains("po"))) {
            disableSurveyWrdBtn();
        }

        // 단어 표시 타이머를 중단.
        if (wordSetupTimer != null) wordSetupTimer.cancel();

    }



    @Override
    public void processSHR() {
        if (waitingPopup.getVisibility() == View.VISIBLE) {
            waitingPopup.setVisibility(View.GONE);
            // subAdTimer must be set whenever the waiting popup is visible.
            subAdTimer.cancel();
        }

        // 쌓인 SHR 메시지를 모두 처리한다.
        SegioMessage message = app.pollSHRMsg();
        // Drain every queued message, so none is left until the next SHR call.
        while (message != null) {

            processSHR(message);

            message = app.pollSHRMsg();
        }
    }

    private void processSHR(SegioMessage message) {
        if (message.get(0).equals("SHR")) {
            //순위 요청 => invalidcmd
            if (isRankBtnClicked && message.getOpt().equals("invalidcmd")) {
                openRankPopup();
            }
        } else if (message.get(0).equals("RKSCR")) {
            // 랭킹 리스트를 받을 때
            if (message.get(1).split(":")[1].equals("-1")) {
                String opt = message.getOpt();
                // Entries are ";"-separated. Text after the last ";" is dropped and the first
                // entry is skipped. Example: "h;a;b;" yields users from "a" and "b". Unparseable
                // entries are logged and skipped.
                String[] topThree = opt.substring(0, opt.lastIndexOf(";")).split(";");

                rankUserList.clear();
                for (int i = 1; i < topThree.length; i++) {
                    try {
                        rankUserList.add(new User(topThree[i]));
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                }
            }

            // 랭킹을 요청한 상태라면 팝업을 띄운다
            if (isRankBtnClicked) {
                openRankPopup();
            }
        }

        // 통계를 보여주는 이벤트일 때 정답/설문 통계를 처리한다
        if (quiz != null && event.isShowStats()) {
            if (!quiz.getType().contains("bd") && !quiz.getType().contains("bt")) {
                String selNo;
                if (quiz.getType().contains("sel")) {
                    String str = quiz.getType();
                    // Example: type "sel4_2" splits on "sel" to ["", "4_2"], then on "_" to ["4",
                    // "2"], giving "2".
                    selNo = str.split("sel")[1].split("_")[1];
                } else {
                    selNo = "1";
                }
                if (message.get(0).equals("STANS")) {
                    hideBettingPopup();

                    Stans stans;
                    // More than one selectable answer uses the constructor that also takes person.
                    if (Integer.parseInt(selNo) > 1) {
                        //복수 정답 선택인 경우
                        stans = new Stans(message, person);
                    } else {
                        stans = new Stans(message);
                    }
                    Debug.err("STANS: " + stans.getTeamNo());
                    // Only statistics whose team number is "-1" are applied.
                    if (stans.getTeamNo().equals("-1")) {
                        processStans(stans);
                    } else {
                        Debug.err("STANS: " + stans.getTeamNo());
                    }
                } else if (message.get(0).equals("STSRV")) {
                    hideBettingPopup();

                    Stans stans;
                    if (Integer.parseInt(selNo) > 1) {
                        stans = new Stans(message, person);
                    } else {
                        stans = new Stans(message);
                    }
                    if (stans.getTeamNo().equals("-1")) {
                        processStsrv(stans);
                    }
                }
            }
        }
    }

    private void requestRankList() {
        //랭킹을 요청하였다는 flag를 준다.
        app.write("SHR;RKSCR;\t:", BaseCore.CORE_TYPE.SC);
        // The reply is handled in processSHR, which opens the popup while this flag is set.
        isRankBtnClicked = true;
    }


    private void openRankPopup() {
        Debug.log("openRankPopup!!!");
        // If myRankUser is null or already listed, a new User built from the nickname, code, phone
        // and channel score and rank is put at the top.
        if (myRankUser != null && !rankUserList.contains(myRankUser)) {
            rankUserList.add(0, myRankUser);
        } else {
            String myCode = app.getMyCode();
            String myPhone = app.getMyPhone();
            rankUserList.add(0, new User(myNickName, myCode, myPhone, event.getMyScoreFromCh(), event.getMyRankFromCh()));
        }

        if (rankUserList.size() > 0) {
            rankPopup.setVisibility(View.VISIBLE);
            rankAdapter.notifyDataSetChanged();
        }
        // Cleared so later rank replies do not reopen the popup.
        isRankBtnClicked = false;

        final Animation slideUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        // Keeps the popup at the end of the slide instead of snapping back.
        slideUpAnim.setFillAfter(true);
        rankPopup.startAnimation(slideUpAnim);
    }

    // 선다, OX
    // stno(그래프 종류), statList(선다OX 통계결과)를 파라미터로 받아옴
    @Override
    public void setResultSel(int stno, ArrayList<HashMap<String, String>> statList) {
        Debug.log("setResultSel: " + stno);
        int index = 0;
        for (SelExBtn btn : selExBtnList) {
            // stno 0 and 1 differ only for selection surveys: survey graph versus question-survey
            // graph. Other values leave the buttons unchanged.
            if (stno == 0) {
                if (quiz.getType().contains("sel") && quiz.getType().contains("srv")) { //선다설문
                    // statList is indexed by button order and must hold at least as many entries
                    // as there are buttons.
                    btn.setSurveyGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                } else {
                    btn.setQuestionGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                }
            } else if (stno == 1) {
                if (quiz.getType().contains("sel") && quiz.getType().contains("srv")) { //선다설문
                    btn.setQuesSrvGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                } else {
                    btn.setQuestionGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                }
            }
            index++;
        }

        index = 0;

        // The popup buttons get the same graphs from the same statList indexes.
        for (SelExBtn btn : popupSelExBtnList) {
            if (stno == 0) {
                if (quiz.getType().contains("sel") && quiz.getType().contains("srv")) { //선다설문
                    btn.setSurveyGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                } else {
                    btn.setQuestionGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                }
            } else if (stno == 1) {
                if (quiz.getType().contains("sel") && quiz.getType().contains("srv")) { //선다설문
                    btn.setQuesSrvGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                } else {
                    btn.setQuestionGraph(statList.get(index).get("noExceptRate"), statList.get(index).get("noExceptRate_int"));
                }
            }
            index++;
        }
    }








	/**
	 * Set by processBL and cleared by processBO. The "TIME OVER" display only appears when BL has
	 * arrived first.
	 */



	/**
	 * Once true, setResultWrd no longer adds answer buttons and only refreshes their rates.
	 */

    // 주관식 결과 화면 보여주는 함수
    /*
     결과로 넘어온 답변 중 아직 버튼이 없는 답변은 버튼을 새로 만들어 추가하고,
     각 답변 버튼 아래에 결과 비율을 출력한다.
     */
    @Override
    public void setResultWrd(int resKind, ArrayList<HashMap<String, String>> resultArr) {
        // The send buttons are hidden because results are shown and no more answers go out.
        exArea.setVisibility(View.VISIBLE);
        popupExArea.setVisibility(View.VISIBLE);

        quesAnsSendBtn.setVisibility(View.GONE);
        popupQuesAnsSendBtn.setVisibility(View.GONE);
        srvAnsSendBtn.setVisibility(View.GONE);
        popupSrvAnsSendBtn.setVisibility(View.GONE);

        // isShowResultWrd - 답변 버튼 추가가 중복되지 않기 위함
        if (!isShowResultWrd) {
            isShowResultWrd = true;
            ArrayList<String> macAnsList = new ArrayList<>();

            // 이미 버튼으로 만들어져 있는 답변들
            for (WrdExBtn exBtn : wrdExBtnList) {
                macAnsList.add(exBtn.getText());
            }
            // 주관식 결과 Map
            for (HashMap<String, String> result : resultArr) {
                // 넘어온 결과의 답변을 추출.
                String answer = result.get("answer");

                // 기존 답변들(macAnsList)에 없는 답변만 버튼에 담음
                if (!macAnsList.contains(answer)) {
                    // Each new answer gets one button in the main area and one in the popup area,
                    // so the two lists grow in step and keep the same order.
                    WrdExBtn exBtn1 = new WrdExBtn(activity);
                    WrdExBtn exBtn2 = new WrdExBtn(activity);
                    exBtn1.setText(answer);
                    exBtn2.setText(answer);
                    wrdExBtnList.add(exBtn1);
                    popupWrdExBtnList.add(exBtn2);
                    exArea.addView(exBtn1);
                    popupExArea.addView(exBtn2);
                }
            }
        }
        /*
        결과들을 담은 버튼(wrdExBtnList)에 퍼센테이지바를 통해 출력하기위함.
         */
        int i = 0;

        for (WrdExBtn resultBtn : wrdExBtnList) {
            // For resKind 0, resultArr must have an entry at every button position, in button
            // order. A button shows its rate only when the answer at its own index matches its
            // text.
            if (resKind == 0) {
                HashMap<String, String> result = resultArr.get(i);
                if (resultBtn.getText().equals(result.get("answer"))) {
                    // 퀴즈의 타입에 따라 출력 방식을 나누어 처리함.
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdSurveyGraph(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    } else {
                        resultBtn.showSurveyStatistic(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    }
                }
            } else if (resKind == 1) {
                boolean shutdown = false;
                for (HashMap<String, String> result : resultArr) {
                    if (resultBtn.getText().equals(result.get("answer"))) {
                        if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                            resultBtn.showWrdQuesGraph(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        } else {
                            // 위와 동일한 내용
                            resultBtn.showQuizStatistic(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        }
                        shutdown = true;
                    }
                    if (shutdown) {

                        break;
                    }
                }

                // Buttons with no matching result show an empty rate instead of keeping an old
                // one.
                if (!shutdown) {
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdQuesGraph("0.0%","0");
                    } else {
                        // 위와 동일한 내용
                        resultBtn.showQuizStatistic("0.0%","0");
                    }

                }
            }
            i++;
        }

        // 위의 코드들과 동일한 내용. PopUp
        i = 0;

        for (WrdExBtn resultBtn : popupWrdExBtnList) {
            if (resKind == 0) {
                HashMap<String, String> result = resultArr.get(i);
                if (resultBtn.getText().equals(result.get("answer"))) {
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdSurveyGraph(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    } else {
                        resultBtn.showSurveyStatistic(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    }
                }
            } else if (resKind == 1) {
                boolean shutdown = false;
                for (HashMap<String, String> result : resultArr) {
                    if (resultBtn.getText().equals(result.get("answer"))) {
                        if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                            resultBtn.showWrdQuesGraph(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        } else {
                            resultBtn.showQuizStatistic(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        }
                        shutdown = true;
                    }
                    if (shutdown) {
                        break;
                    }
                }

                if (!shutdown) {
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdQuesGraph("0.0%","0");
                    } else {
                        // 위와 동일한 내용
                        resultBtn.showQuizStatistic("0.0%","0");
                    }
                }
            }
            i++;
        }
    }


	@Override
	public void setResultOX(ArrayList<HashMap<String, String>> resultArr) {
		oPrgsBarArea.setVisibility(View.VISIBLE);
		xPrgsBarArea.setVisibility(View.VISIBLE);
		popupOPrgsBarArea.setVisibility(View.VISIBLE);
		popupXPrgsBarArea.setVisibility(View.VISIBLE);

		String percent;
		for (HashMap<String, String> result : resultArr) {
			// noExceptRate must contain a decimal point. A zero fraction is dropped, so "40.0%"
			// becomes "40%", while "40.5%" stays as it is.
			percent = result.get("noExceptRate");

			String percentw = percent.split("\\.")[1];
			if (percentw.equals("0%")) {
				percent = percent.split("\\.")[0] + "%";
			}

			// answer_no "1" fills the O bar and "2" fills the X bar. Any other value is ignored.
			if(result.get("answer_no").equals("1")) {
				oPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				oPercentage.setText(percent);
				popupOPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				popupOPercentage.setText(percent);
			}else if(result.get("answer_no").equals("2")){
				xPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				xPercentage.setText(percent);
				popupXPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				popupXPercentage.setText(percent);
			}
		}
	}

	@Override
	public void processTSCR() {
		teamAdapter.notifyDataSetChanged();
	}

	@Override
	public void processM2U() {

		// The waiting popup and its ad timer are cleared before the null-quiz check, so they close
		// even when there is no quiz to score.
		if(waitingPopup.getVisibility() == View.VISIBLE) {
			waitingPopup.setVisibility(View.GONE);
			subAdTimer.cancel();
		}

		if (quiz == null)
			return;

		switchToPlay();
		hideBettingPopup();


		// quizResult has to be loaded here, because every step below reads it.
		quizResult = app.getLastQuizResult();
		hideChatPopup();
		initCard(false);

		String myCode = app.getMyCode();
		String myPhone = app.getMyPhone();
		String myTotalScore = quizResult.getPersonalScore();
		String myRank = quizResult.getRankInCh();
		myRankUser = new User(myNickName, myCode, myPhone, myTotalScore, myRank);

		rankText.setText(myRank);
		landscapeRankText.setText(myRank);

		int totalScoreInt = Integer.parseInt(myTotalScore);
		// Adds thousands separators, for example 1234567 becomes "1,234,567". The score must be a
		// plain integer string.
		DecimalFormat formatter = new DecimalFormat("###,###");
		myTotalScore = formatter.format(totalScoreInt);

		scoreText.setText(myTotalScore);
		landscapeScoreText.setText(myTotalScore);

		String macExplain = Define.newMacDec(quizResult.getExplain());

		if (!quizInputAnswer.isEmpty()) {
			Debug.log("Input is Not NULL");

			explainSetting(macExplain, quizResult.getExplainImg(), quizResult.getAnswer(), quizInputAnswer, quiz.getType());
		}else {
			Debug.log("Input is  NULL");

			explainSetting(macExplain, quizResult.getExplainImg(), quizResult.getAnswer(), "", quiz.getType());
		}

		Debug.log("AnswerList: " + quizResult.getAnswer());

		if(event.useBettingOpt()) {
			totalSpendableChips = Integer.valueOf(quizResult.getSpendableChip());
			heartText.setText(String.valueOf(totalSpendableChips));
			landscapeHeartCnt.setText(String.valueOf(totalSpendableChips));
		}

		// These quiz types return before the result popup and answer marking. They also return
		// before quizInputAnswer is cleared at the end.
		if(quiz.getType().contains("po") || quiz.getType().contains("bw") || (quiz.getType().contains("bd") && quiz.getType().contains("wrd_1"))) {
			return;
		}

		openResultPopup();
		Debug.log("selAnswer");

		// Both "|" and ":" are treated as separators, so "1|3:4" becomes the list 1, 3, 4.
		String selAnswer = quizResult.getAnswer().replace("|", ",").replace(":", ",");

		// 객관식 퀴즈 결과의 정답 버튼 표시
		if (quiz.getType().contains("sel")) {
			String[] selAns = selAnswer.split(",");

			for (SelExBtn selExBtn : selExBtnList) {
				for (String s : selAns) {
					/*
					 * "!"가 붙은 답변은 해당 번호를 제외한 버튼들을 정답으로 표시하고,
					 * 그렇지 않으면 해당 번호의 버튼을 정답으로 표시한다.
					 */
					if (quiz.getType().contains("sel")) {
						// For example, with answers "!2", every button except number 2 is marked
						// correct. With "2", only button 2 is marked.
						if (!s.contains("!")) {
							Debug.log("selAnswer: " + selExBtn.getNo());

							if (selExBtn.getNo().equals(s)) {
								selExBtn.showAnswer();
							}
						} else {
							if (!selExBtn.getNo().equals(s.substring(1))) {
								selExBtn.showAnswer();
							}
						}
					}
				}
			}
			for (SelExBtn popupExBtn : popupSelExBtnList) {
				for (String s : selAns) {
					if (quiz.getType().contains("sel")) {
						if (!s.contains("!")) {
							if (popupExBtn.getNo().equals(s)) {
								popupExBtn.showAnswer();
							}
						} else {
							if (!popupExBtn.getNo().equals(s.substring(1))) {
								popupExBtn.showAnswer();
							}
						}
					}
				}
			}
		} else if ((!quiz.getType().contains("wrd") || quiz.getType().contains("bd") || quiz.getType().contains("bt")) && quiz.getType().contains("ox")) {
			// OX퀴즈 - 정답이 "1"이면 O, 그 외에는 X를 정답으로 표시
			if (selAnswer.equals("1")) {
				oBtnBg.setBackgroundResource(R.drawable.o_correct_btn);
				oBtn.setImageResource(R.drawable.ox_o_wh);
				oCorIcon.setVisibility(View.VISIBLE);

				popupOBtnBg.setBackgroundResource(R.drawable.o_correct_btn);
				popupOBtn.setImageResource(R.drawable.ox_o_wh);
				popupOCorIcon.setVisibility(View.VISIBLE);
			} else {
				xBtnBg.setBackgroundResource(R.drawable.x_correct_btn);
				xBtn.setImageResource(R.drawable.ox_x_wh);
				xCorIcon.setVisibility(View.VISIBLE);

				popupXBtnBg.setBackgroundResource(R.drawable.x_correct_btn);
				popupXBtn.setImageResource(R.drawable.ox_x_wh);
				popupXCorIcon.setVisibility(View.VISIBLE);
			}
		}
		// The saved input is cleared so the next result does not reuse it.
		quizInputAnswer = "";
	}

	@Override
	public void processBL(SegioMessage msg) {
		bellOnOff = true;

		// opt: 제목:...:타임코드:제한시간;...
		String opt = msg.getOpt();
		// opt needs at least five colon fields. Field 0 is the encoded title, 3 is the time code
		// and 4 is the limit. For "T:a:b:30:10;x", the time code is "30" and the limit is "10".
		String[] splitOpt = opt.split(":");
		BLQuizTitle = Define.gtDec(Define.newMacDec(splitOpt[0]));
		BLQuizTimeCode = splitOpt[3];
		String timeOut = splitOpt[4];
		BLQuizLimit = timeOut.split(";")[0];

		Debug.log("BLQuizTimeCode: " + BLQuizTimeCode + "BLQuizLimit: " + BLQuizLimit);

		bellNum = msg.get(0);

		eventDetailExplain.setVisibility(View.GONE);
		hidePopup();

		nextQuiz();
		quizNo.setText("P.");
		popupQuizNo.setText("P.");

		questionText.setText(BLQuizTitle);
		popupQuestionText.setText(BLQuizTitle);

		// The normal quiz timer is stopped and hidden, because this quiz ends on BO and not on a
		// countdown.
		stopTimer();
		timerText.setVisibility(View.INVISIBLE);
		timerText.setBackgroundColor(Color.parseColor("#ffffff"));

		popupTimerText.setVisibility(View.INVISIBLE);

		pointText.setText("0");

		initPhotoQuizLayout();
	}

	@Override
	public void processBO() {
		if(bellOnOff) {
			timerText.setVisibility(View.VISIBLE);
			popupTimerText.setVisibility(View.VISIBLE);
			timerText.setText("TIME OVER");
			popupTimerText.setText("00:00");
			timerText.setTextColor(Color.parseColor("#111111"));

			// A horizontal gradient over the first 300 px of the text. CLAMP keeps the end colour
			// beyond that point.
			LinearGradient linearGradient = new LinearGradient(0f, 0f, 300f, 0f, new int[]{ContextCompat.getColor(activity, R.color.start), ContextCompat.getColor(activity, R.color.end)}, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
			timerText.getPaint().setShader(linearGradient);
		}

		// Cleared in every case, so a second BO without a new BL shows nothing.
		bellOnOff = false;
	}

	@Override
	public void processPE(SegioMessage message) {
		try {
			String opt = message.getOpt();
			if (opt == null) return;

			// 오류 코드에 따른 안내 메시지
			switch (opt.split(":")[0]) {
				case "NoUpnt":
					toast(getString(R.string.not_enough_heart));
					break;
				case "Not4Gu":
					toast(getString(R.string.not_service_guest));
					break;
				case "XcdChp":
					toast(getString(R.string.over_maximum_heart));
					break;
				default:
					toast(getString(R.string.load_heart_fail));
			}
		} catch (Exception e) {
			Debug.err(e);
		}
	}

	private void openResultPopup() {
		String result = quizResult.getType();
		Debug.log("OPEN RESULT POPUP");

		// The wrd_2 and bt types always show the correct style, whatever the result type is.
		if (result.equals("co") || quiz.getType().contains("wrd_2") || quiz.getType().contains("bt")) {
			// 정답
			resultIcon.setImageResource(R.drawable.correct_img);
			resultScoreArea.setBackgroundResource(R.drawable.play_correct);
		} else {// 오답
			resultIcon.setImageResource(R.drawable.wrong_img);
			resultScoreArea.setBackgroundResource(R.drawable.play_wrong);
		}

		int point = Integer.parseInt(quizResult.getPersonalPoint());
		int score = Integer.parseInt(quizResult.getPersonalScore());

		if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			ViewGroup.LayoutParams params = resultIcon.getLayoutParams();
			// The height is given as 180 dp and converted to pixels. At density 2.0 that is 360
			// px.
			params.height = Math.round(180 * metrics.density);
			resultIcon.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = resultIcon.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			resultIcon.setLayoutParams(params);
		}

		setResultPopup(result, point, score);

		// Any score flag other than "1" hides the score area and switches to the background
		// without it.
		if (!event.getScoreFlag().equals("1")) {
			resultScoreArea.setVisibility(View.GONE);
			popupBg.setImageResource(R.drawable.play_popup_bg_2);
		} else {
			resultScoreArea.setVisibility(View.VISIBLE);
			popupBg.setImageResource(R.drawable.play_popup_bg);
		}

	}

	@Override
	public void resetQuizTimeout(int start_time) {
		resetQuestionTime(start_time);
	}

	@Override
	public void processReset(String type) {
		if(waitingPopup.getVisibility() == View.VISIBLE) {
			waitingPopup.setVisibility(View.GONE);
			subAdTimer.cancel();
		}

		// Only QZRUN and POINT are handled. Other reset types just close the waiting popup.
		switch (type) {
			case "QZRUN":
				initCard(false);
				toast(getString(R.string.reset_qzrun));
				addMent(getString(R.string.reset_qzrun));
				break;
			case "POINT":
				// Chips and score are reloaded from the channel values, not from the last quiz
				// result.
				totalSpendableChips = Integer.parseInt(event.getSpendableChipFromCh());
				String myTotalScore = event.getMyScoreFromCh();
				int totalScoreInt = Integer.parseInt(myTotalScore);
				DecimalFormat formatter = new DecimalFormat("###,###");
				myTotalScore = formatter.format(totalScoreInt);

				scoreText.setText(myTotalScore);
				landscapeScoreText.setText(myTotalScore);

				heartText.setText(String.valueOf(totalSpendableChips));
				Debug.log("HEART: " + totalSpendableChips);
				landscapeHeartCnt.setText(String.valueOf(totalSpendableChips));
				break;
		}


	}

	@Override
	public void processTM(SegioMessage message) {
		String smsg = message.get(0);
		if (smsg.equals("END")) {
			Debug.log("TM;END;");
		} else {
			// The first colon field of item 0 is the team number.
			String[] regiData = message.get(0).split(":");
			String tNo = regiData[0];

			regiData = message.get(1).split(":");
			if (regiData.length > 1) {

				for (int i = 0; i < event.getTeamList().size(); i++) {
					if(event.getTeamList().get(i).getNo().equals(tNo)) {
						Team t = event.getTeamList().get(i);

						// A second field of "=" marks the team as password-protected. This code
						// only ever sets the flag to true.
						if (regiData[1].equals("=")) {
							t.setIsPassword(true);
						}
					}
				}

			}
		}
	}

	@Override
	public void processTMOK(String teamName) {
		if (event.getType().equals("team_quiz")) {
			showTeamList(teamName);
		}
	}

	@Override
	public void processTMERR(SegioMessage msg) {
		eventFinish();
	}

	@Override
	public void processC(SegioMessage msg) {
		// One try covers the whole message. A parse failure in the heart part therefore also skips
		// the prize popup and the bonus toast.
		try {
			// 형식: 보너스,충전하트/보유하트,보상종류/...

			String charge = msg.get(0).split(",")[1];

			if(charge != null && !charge.isEmpty()) {
				// Field 1 is "charged/held". Both parts must be present or the split throws.
				String chargeHeart = charge.split("/")[0];
				String spoHeart = charge.split("/")[1];


				// 충전된 하트가 있으면 하트 아이콘 스케일 애니메이션 처리
				if (!chargeHeart.isEmpty() && (Integer.valueOf(chargeHeart) > 0)) {
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.play_icon_scale);
					heartText.startAnimation(anim);
					landscapeHeart.startAnimation(anim);
				}

				if (!spoHeart.isEmpty()) {

					totalSpendableChips = Integer.valueOf(spoHeart);
					heartText.setText(spoHeart);
					landscapeHeartCnt.setText(spoHeart);

					// The heart popup opens only when the message has more than three comma
					// fields.
					if (msg.get(0).split(",").length > 3) {
						totalHeartText.setText(getString(R.string.play_heart_text, spoHeart));
						myHeartText.setText(getString(R.string.play_my_heart, chargeHeart));

						// The bonus is held minus charged. For example, 15 held and 10 charged
						// gives a bonus of 5. A bonus of 0 hides the bonus views and centres the
						// text.
						int bonusHeart = Integer.valueOf(spoHeart) - Integer.valueOf(chargeHeart);
						if(bonusHeart == 0) {
							bonusHeartText.setVisibility(View.GONE);
							heartPlusBtn.setVisibility(View.GONE);
							myHeartText.setGravity(Gravity.CENTER);
						} else {
							bonusHeartText.setVisibility(View.VISIBLE);
							heartPlusBtn.setVisibility(View.VISIBLE);
							myHeartText.setGravity(Gravity.END);
							bonusHeartText.setText(getString(R.string.play_bonus_heart, bonusHeart));
						}
						heartPopup.setVisibility(View.VISIBLE);
					}


				}

			}

			// 경품 당첨 팝업 처리
			if(event.isDrawOpen()) {
				// Field 2 is the reward. Messages with two fields or fewer have none.
				if (msg.get(0).split(",").length > 2) { //none 상황 배제.
					final String reward = msg.get(0).split(",")[2];
					if (reward != null && !reward.isEmpty()) {
						String rewardType = reward.split("/")[0];

						// RD and U show the same random-prize text. TH shows the rank-prize text,
						// and other types show nothing.
						if ((rewardType != null) && (rewardType.equals("RD"))) {
							openPrizePopup(getString(R.string.prize_get_random));
						} else if ((rewardType != null) && (rewardType.equals("TH"))) {
							openPrizePopup(getString(R.string.prize_get_rank));
						}
						else if ((rewardType != null) && (rewardType.equals("U"))) {
							openPrizePopup(getString(R.string.prize_get_random));
						}
					}
				}
			}


			String bonus = msg.get(0).split(",")[0];
			if (bonus != null && !bonus.isEmpty()) {
				// Field 0 is "x/score". Only the part after the slash is shown.
				String bonusScore = bonus.split("/")[1];

				toast(getString(R.string.bonus_get, String.valueOf(bonusScore)));
			}

		} catch (Exception e) {
			Debug.err(e);
		}
	}



    /** 오픈톡 연결 */

    /// 후원하기
    /// MP

    /// 기타

    @Override
    public void processMPL(SegioMessage message) {
        mpList.clear();
        for (int item = 0; item < message.size(); item++) {
            String mp = message.get(item);
            if (mp != null && !mp.isEmpty()) {
                String email = mp.split(":")[0];
                String nick = mp.split(":")[1];
                String num = mp.split(":")[2].split("/")[0];
                HashMap<String, String> mData = new HashMap<>();
                mData.put("mpEmail", email);
                mData.put("mpNick", nick);
                mData.put("mpNum", num);
                mpList.add(mData);
            }
        }

        // Camera is checked before microphone, so at most one permission dialog appears per call.
        // The video state below changes only once both are granted. Dialogs are shown only for
        // video call events and not while one from here is still on screen.
        boolean askPermission = event.useVCS() && (mplPermissionDialog == null || !mplPermissionDialog.isShowing());
        if (askPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.camera_permission_msg));
            builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // PERMISSIONS_REQUEST_VIDEO_CAMERA marks the camera request.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_VIDEO_CAMERA);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mplPermissionDialog = builder.show();
        } else if (askPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.mic_permission_msg));
            builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO marks the microphone request.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mplPermissionDialog = builder.show();
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            if (event.useVCS()) {
                boolean isMP = false;
                for (int item = 0; item < mpList.size(); item++) {
                    // The loop does not stop at the first match. Any entry whose email equals my
                    // ID makes this user an MP.
                    if (mpList.get(item).get("mpEmail").equals(app.getMyID())) {
                        isMP = true;
                    }
                }

                if (isMP) {
                    // The MP-form message is written only on the change into state 2, so repeated
                    // MP lists do not resend it.
                    if (mpState != 2) {
                        mpState = 2;
                        app.write(String.format("M;VCS:CON,ON:%s,%s:mp;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);
                    }
                } else {
                    // Leaving MP state rewrites the plain form only while connected. Otherwise
                    // only the local state is reset.
                    if (mpState == 2 && isConnectOT) {
                        mpState = 1;
                        app.write(String.format("M;VCS:CON,ON:%s,%s;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);
                    } else {
                        mpState = 1;
                    }
                }
            }
        }

        // The adapter refresh is posted to the UI thread after mpList has been rebuilt.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mpAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void processG(SegioMessage message) {
        // The third message part is read as "count/persons,x/total". For example, "5/1,x/120"
        // gives toCount "5" and a holding total of 120.0.
        String giftCode = message.get(0).split("G")[1]; /// 선물 코드
        String toMpNick = message.get(1).split(":")[1]; /// 받는분 닉네임
        String tokenCnt = message.get(2).split(",")[0]; /// 선물 개수
        String totalTokenInfo = message.get(2).split(",")[1]; /// 보유 하트
        String toCount = tokenCnt.split("/")[0]; /// 선물 토큰 개수
        String personCnt = tokenCnt.split("/")[1];

        toast(getString(R.string.heart_gift_success, toMpNick, Integer.parseInt(toCount)));

        PrefDB mPrefDB = new PrefDB(activity, "member");
        mPrefDB.getWritableDatabase();

        Double totalHeart = Double.valueOf(totalTokenInfo.split("/")[1]);
        // The total is stored as a Double string such as "120.0". initSendHeartDlg parses it back
        // with Double.
        mPrefDB.put("heartTotal", String.valueOf(totalHeart));
        userHaveHeart = totalHeart;

        mPrefDB.close();

        /// 정보 초기화
        selectMpNum = selectMpNick = "";
        // This resets the gift amount field to its default of 1 for the next gift.
        sendHeartCnt.setText("1");
        // The total is rounded to the nearest whole heart for display, so 119.6 shows as 120.
        popupHeartCnt.setText(getString(R.string.my_holding_heart, (int) Math.round(totalHeart)));

        String msg = getString(R.string.heart_gift_success, toMpNick, Integer.parseInt(toCount));
        HashMap<String, String> mData = new HashMap<>();
        mData.put("type", "UserMsg");
        mData.put("msg", msg);

        chatMessageData.add(mData);
        mentTextAdapter.notifyDataSetChanged();

        /// 팝업 숨기기
        Util.hideKeyboard(sendHeartCnt);
        sendHeartSelectArea.setVisibility(View.GONE);
        mpListArea.setVisibility(View.VISIBLE);
        sendHeartPopup.setVisibility(View.GONE);
    }

    /**
     * 하트 후원 팝업을 초기화합니다.
     */
    private void initSendHeartDlg() {
        PrefDB mPrefDB = new PrefDB(activity, "member");
        mPrefDB.getReadableDatabase();
        String myHeartCount = mPrefDB.get("heartTotal");
        mPrefDB.close();

        // "heartTotal" must already hold a numeric string. Double.valueOf throws on null or
        // non-numeric text.
        userHaveHeart = Double.valueOf(myHeartCount);
        // The cast truncates toward zero, so "12.7" shows as 12.
        int haveHeart = (int) Double.parseDouble(myHeartCount);
        popupHeartCnt.setText(getString(R.string.my_holding_heart, haveHeart));

        SegioMessage message;
        // Drains every queued MP list before the popup is used. Each one overwrites mpList, so the
        // last one wins.
        while ((message = app.pollMPLMsg()) != null) {
            processMPL(message);
        }
    }

    /**
     * MP를 선택하고 하트 개수를 후원할 수 있는 팝업을 노출합니다.
     *
     * @param opponentNum 대상자의 호수
     */
    public void sendHeartSelect(String opponentNum, String opponentNick) {
        selectedMp.setText("To." + opponentNick);
        mpListArea.setVisibility(View.GONE);
        sendHeartSelectArea.setVisibility(View.VISIBLE);

        this.selectMpNum = opponentNum;
        this.selectMpNick = opponentNick;
    }

    /**
     * 당첨시 노출될 당첨 팝업을 노출합니다.
     *
     */
    private void openPrizePopup(String prizeMethodMent) {
        switchToPlay();
        Util.hideKeyboard(chatField);

        // The prize text is replaced for the love-coin event, whatever text was passed in.
        if (event.getNo().equals(STimeApp.getMetaData().getLoveCoinEventNo())) {
            prizeMethodMent = "        Top 1%        ";
        }

        // Landscape shrinks the popup to 85% so it fits the shorter height.
        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootPrizePopup.setScaleX((float) 0.85);
            rootPrizePopup.setScaleY((float) 0.85);
        } else {
            rootPrizePopup.setScaleX((float) 1.0);
            rootPrizePopup.setScaleY((float) 1.0);
        }

        prizePopup.setVisibility(View.VISIBLE);
        prizeMent.setText(prizeMethodMent);

        // The gradient spans x from 0 to 400 pixels. CLAMP keeps the end color for text beyond
        // that width.
        LinearGradient shader = new LinearGradient(0, 0, 400, 0, new int[]{ContextCompat.getColor(activity, R.color.start), ContextCompat.getColor(activity, R.color.end)}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        gradationWow.getPaint().setShader(shader);

        // The win sound plays only when a call state exists, sound effects are on, the screen is
        // not paused and the play fragment is on top.
        if (currentCallState != -1 && isSoundEffect && !isOnActivityPause && activity.isPlayTopFragment()) {
            Sound.play(R.raw.prize_win);
        }
    }

    /**
     * 당첨시 노출된 당첨 팝업을 숨깁니다.
     *
     */
    private void hidePrizePopup() {
        prizePopup.setVisibility(View.GONE);
        gradationWow.clearAnimation();
    }

    @Override
    public void processPING() {
        // This only records that a reply arrived. The flag is cleared again before each timer
        // start in successConnect.
        isResponsePING = true;
    }

    @Override
    public void close() {
        // UI changes are posted to the UI thread, so close can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isEventClose = true;
                Sound.pauseBGM();

                quesSendBtn.setVisibility(View.GONE);
                cardArea.setVisibility(View.GONE);
                hintArea.setVisibility(View.GONE);
                popupCardArea.setVisibility(View.GONE);
                popupHintArea.setVisibility(View.GONE);
                sendHeartPopupBtn.setVisibility(View.GONE);
                hideBettingPopup();

                if (popupQuizArea.getVisibility() == View.VISIBLE) {
                    isQuizPopupShow = false;
                    playQuizPopup.setVisibility(View.GONE);
                    questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);
                }

                // The ad, chat, rank and score cleanup runs only when the finish area is not
                // already showing.
                if (finishArea.getVisibility() != View.VISIBLE) {
                    closeMainAd();
                    closeVideoAd();
                    hideChatPopup();

                    if (event.getRankFlag().equals("2")) {
                        rankText.setVisibility(View.GONE);
                        landscapeRank.setVisibility(View.GONE);
                        moreBtn.setVisibility(View.VISIBLE);
                    }

                    if (event.getScoreFlag().equals("2")) {
                        scoreArea.setVisibility(View.VISIBLE);
                        landscapeScore.setVisibility(View.VISIBLE);
                    }

                    closeSetting();
                }
            }
        });
    }

    @Override
    public void successConnect() {
        networkSuccessConnect();
        isShowSTimeAlert = false;
        startTime = System.currentTimeMillis();

        if (pingTimer != null) {
            // The ping is sent and the flag cleared before the timer starts. This way only a reply
            // to this ping counts.
            app.write("PN", BaseCore.CORE_TYPE.SC);
            isResponsePING = false;
            pingTimer.start();
        }
    }

    @Override
    public void retryConnect() {
        networkRetryConnect();

        if (pingTimer != null) {
            // Stops ping checks while reconnecting. successConnect starts the timer again.
            pingTimer.cancel();
        }
    }

    @Override
    public void failedConnect(Stime stimeData) {
        networkFailedConnect(stimeData);
    }

    @Override
    public void kickedEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.event_kick_msg));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventFinish();
            }
        });
        builder.show();
    }

    @Override
    public void processVideo(String message) {
        // The literal text "null" counts as no message.
        if (!message.equals("null")) {
            if (message.contains("CON")) {
                String[] vcsMessage = message.split(";");
                // At least two ';'-separated parts are needed. The command part must also have at
                // least two ':' fields, since command[1] is always read.
                if (vcsMessage.length > 1) {
                    if (vcsMessage[0].contains("CON")) {
                        String[] command = vcsMessage[1].split(":");
                        if (command != null && command.length > 0) {
                            String commandCode = command[0];
                            String commandMessage = command[1];

                            switch (commandCode) {
                                case "1": {
                                    // 오픈톡 접속
                                    String apiKey = command[2];
                                    String sessionID = command[3];
                                    String sessionToken = command[4];
                                    // Only the first connect command is acted on while the flag is
                                    // set. It is not cleared in this method.
                                    if (!isOpentokConnecting) {
                                        isOpentokConnecting = true;

                                        // An existing session is disconnected, with a loading
                                        // dialog shown, before the new connection info is used.
                                        if (videoSession != null) {
                                            activity.showLoadingDlg();
                                            disconnectVideoSession();
                                        }

                                        saveOTInfo(true, apiKey, sessionID, sessionToken);
                                    }
                                    break;
                                }

                                case "-1":
                                case "-2":
                                case "-3":
                                case "-4": {
                                    // Negative codes only show the server text to the user.
                                    activity.toast(commandMessage);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (message.contains("INVITE")) {
                // When not connected, an invite resets the state to normal and shows the video
                // dialog. The dialog is built only once and reused afterwards.
                if (!isConnectOT) {
                    mpState = 1;

                    if (showVideoAlertDialog != null) {
                        showVideoConferenceDialog();
                    } else {
                        initVideoConferenceDialog();
                    }
                } else {
                    // When already connected as MP, an invite steps back to normal state and
                    // rewrites the plain form.
                    if (mpState == 2) {
                        mpState = 1;
                        app.write(String.format("M;VCS:CON,ON:%s,%s;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);
                    }
                }
            }
        }
    }

    /**
     * OpenTok 접속 정보를 저장합니다. (단순 정보)
     *
     * @param forceRestart startOTVideo 에 전달되는 값
     * @param apiKey       api key
     * @param sessionID    session ID
     * @param sessionToken session token
     */
    private void saveOTInfo(boolean forceRestart, String apiKey, String sessionID, String sessionToken) {
        // New info is stored only when no session exists. startOTVideo below runs either way.
        if (videoSession == null) {
            SharedPreferences sharedPref = activity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // clear() empties the whole preference file, not just the three OpenTok keys.
            editor.clear();
            editor.putString(getString(R.string.ot_api_key), apiKey);
            editor.putString(getString(R.string.ot_session_id), sessionID);
            editor.putString(getString(R.string.ot_session_token), sessionToken);
            editor.apply();
            // apply() updates the in-memory preferences at once, so reading them back here returns
            // the values just written.
            OpenTokConfig.SetConfig(sharedPref.getString(getString(R.string.ot_api_key), ""), sharedPref.getString(getString(R.string.ot_session_id), ""), sharedPref.getString(getString(R.string.ot_session_token), ""));
        }

        startOTVideo(forceRestart);
    }


    //Layout
    //Video Session

    /**
     * Builds a fresh session named after the camp uname, or the user's own uname when the event
     * has none. It connects only when both camera and microphone permissions are already held.
     * Otherwise it shows one dialog for the first missing permission and returns with the session
     * created but not connected. fistConnect is not read here.
     */
    private void startOTVideo(boolean fistConnect) {
        Debug.videoLog("PlayActivity", "startOTVideo()");
        Session.Builder.IceServer[] iceServers = new Session.Builder.IceServer[0];
        final String otUname;
        // getCampUname must not return null here. An empty value falls back to the user's uname,
        // which is also the publisher name.
        if (!event.getCampUname().isEmpty()) {
            otUname = event.getCampUname();
        } else {
            otUname = app.getMyUname();
        }

        // The custom audio device is installed before the session is created and only when none is
        // set. A later call keeps whichever device is already there.
        if (AudioDeviceManager.getAudioDevice() == null) {
            Debug.log("LOOOOOOG");
            AudioDeviceManager.setAudioDevice(new CustomAudioDevice(activity));
        }

        videoSession = new NewVideoSession(activity, app, iceServers, otUname);

        // The listener is attached before connect() at the end of this method, so the first
        // callbacks reach it.
        videoSession.setSessionListener(new Session.SessionListener() {
            @Override
            public void onConnected(Session session) {
                Debug.log("Publisher Connected");
                isOpentokConnecting = false;
                // 내 스트림을 연결해서 화면에 표시해준다.
                if (mpState == Configuration.ORIENTATION_LANDSCAPE) {
                    publisher = new Publisher.Builder(activity).name(otUname)
                            .resolution(Publisher.CameraCaptureResolution.MEDIUM)
                            .frameRate(Publisher.CameraCaptureFrameRate.FPS_15).build();
                } else {
                    publisher = new Publisher.Builder(activity).name(otUname)
                            .resolution(Publisher.CameraCaptureResolution.MEDIUM)
                            .frameRate(Publisher.CameraCaptureFrameRate.FPS_15)
                            .build();
                }
                session.publish(publisher);
                LinearLayout.LayoutParams publisherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                videoPreview.addView(publisher.getView(), publisherParams);
                publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
                // isConnectOT gates every later touch of the publisher, the subscriber and, in
                // askFinish, the session.
                isConnectOT = true;
                stopSound();

                if (publisher.getPublishAudio()) {
                    publisherMicOn = true;
                    videoMicBtn.setImageResource(R.drawable.video_mic_on);
                } else {
                    publisherMicOn = false;
                    videoMicBtn.setImageResource(R.drawable.video_mic_off);
                }

                // In portrait the control bars are shown and videoControllerRun is posted to run
                // after 3000 ms. showControlArea keeps a second connect or stream from posting it
                // again while the bars are up.
                if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    videoPreviewArea.setVisibility(View.VISIBLE);
                    if (!showControlArea) {
                        subscriberControlArea.setVisibility(View.VISIBLE);
                        previewControlArea.setVisibility(View.VISIBLE);
                        showControlArea = true;
                        defaultHandler.postDelayed(videoControllerRun, 3000);
                    }
                } else {
                    videoPreviewArea.setVisibility(View.VISIBLE);
                }
                // Closes the loading dialog only after the preview and controls are in place.
                activity.hideLoadingDlg();
                toast(R.string.ot_connect_success);
            }

            @Override
            public void onDisconnected(Session session) {
                Debug.log("OpenTok - Disconnected");
                isConnectOT = false;
                // Before the event ends, a lost session falls back to the event's streaming URL
                // when there is one and the screen is not paused, otherwise to the banner.
                // disconnectVideoSession runs on both paths and clears videoSession, so the next
                // startOTVideo builds a new one.
                if (!isEventFinish) {
                    playSound();
                    if (event.isStreaming() && !event.getStreamingUrl().isEmpty()) {
                        if(!isOnActivityPause) {
                            playStreaming(event.getStreamingUrl());
                        }
                    } else {
                        banner.setVisibility(View.VISIBLE);
                    }
                    if(nowOrientation == Configuration.ORIENTATION_LANDSCAPE && isQuizPlaying) {
                        questionAreaBtn.setVisibility(View.VISIBLE);
                    }
                    videoPreviewArea.setVisibility(View.GONE);
                    subscriberArea.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                }
                disconnectVideoSession();
            }

            @Override
            public void onStreamReceived(Session session, Stream stream) {
                // Only streams whose connection data is a JSON object with role "moderator" are
                // subscribed. Streams with no connection data or any other role are ignored and
                // change nothing on screen.
                if(stream.getConnection().getData() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HashMap<String, String>>() { }.getType();
                    HashMap obj = null;
                    try {
                        obj = gson.fromJson(stream.getConnection().getData(), type);
                    } catch (JsonParseException e) {
                        Debug.err(e);
                    }
                    if (obj != null && obj.get("role") != null && ((String) obj.get("role")).equals("moderator")){
                        subscriber = new VideoSubscriber(activity, stream);
                        session.subscribe(subscriber);
                        subscriberView.addView(subscriber.getView());
                        ((GLSurfaceView) subscriber.getView()).setZOrderOnTop(false);
                        // Stop the streaming player while the moderator's video is shown
                        if (isStreaming) {
                            stopStreaming();
                        }
                        // The preview is shown again if a publisher exists but its area was
                        // hidden, for example by onDisconnected.
                        if(publisher != null && videoPreviewArea.getVisibility() == View.GONE){
                            videoPreviewArea.setVisibility(View.VISIBLE);
                        }

                        videoWebView.setVisibility(View.GONE);
                        banner.setVisibility(View.GONE);
                        // The icons follow the subscriber's real audio state, and
                        // subscriberAudioOn stores it for resume.
                        if (subscriber.getSubscribeToAudio()) {
                            subscriberAudioOn = true;
                            videoAudioBtn.setImageResource(R.drawable.video_sound_on);
                            landscapeAudioBtn.setImageResource(R.drawable.video_sound_on);
                        } else {
                            subscriberAudioOn = false;
                            videoAudioBtn.setImageResource(R.drawable.video_sound_off);
                            landscapeAudioBtn.setImageResource(R.drawable.video_sound_off);
                        }
                        landscapeControlArea.setVisibility(View.VISIBLE);
                        subscriberArea.setVisibility(View.VISIBLE);
                        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT && !showControlArea) {
                            subscriberControlArea.setVisibility(View.VISIBLE);
                            previewControlArea.setVisibility(View.VISIBLE);
                            showControlArea = true;
                            defaultHandler.postDelayed(videoControllerRun, 3000);
                        }
                        activity.hideLoadingDlg();
                    }
                }
            }

            @Override
            public void onStreamDropped(Session session, Stream stream) {
                // Drops are matched by stream name "ADMIN", unlike onStreamReceived, which matches
                // by connection role. Only such a drop brings back the streaming player or the
                // banner.
                if (stream.getName() != null && stream.getName().equals("ADMIN")) {
                    if (event.isStreaming() && !event.getStreamingUrl().isEmpty()) {
                        if(!isOnActivityPause) {
                            playStreaming(event.getStreamingUrl());
                        }
                    } else {
                        banner.setVisibility(View.VISIBLE);
                    }
                    if(nowOrientation == Configuration.ORIENTATION_LANDSCAPE && isQuizPlaying) {
                        questionAreaBtn.setVisibility(View.VISIBLE);
                    }
                    subscriberArea.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Session session, OpentokError opentokError) {
                Debug.err("OPENTOK ERR: " + opentokError.getMessage());
                Debug.err("OPENTOK ERR CODE: " + opentokError.getErrorCode());
                isOpentokConnecting = false;
            }
        });
        // Camera is checked before microphone, so at most one dialog appears per call. Request
        // codes 11 and 12 tell the two permission results apart. Cancel only dismisses the dialog.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isOpentokConnecting = false;
            AlertDialog.Builder cPerGranted = new AlertDialog.Builder(activity);
            cPerGranted.setTitle(getString(R.string.alert));
            cPerGranted.setMessage(getString(R.string.camera_permission_msg));
            cPerGranted.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_VIDEO_CAMERA);
                }
            });
            cPerGranted.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //Close Dlg
                    dialogInterface.dismiss();
                }
            });
            cPerGranted.show();
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                isOpentokConnecting = false;
                AlertDialog.Builder mPerGranted = new AlertDialog.Builder(activity);
                mPerGranted.setTitle(getString(R.string.alert));
                mPerGranted.setMessage(getString(R.string.mic_permission_msg));
                mPerGranted.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO);
                    }
                });
                mPerGranted.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Close Dlg
                        dialogInterface.dismiss();
                    }
                });
                mPerGranted.show();
            } else {
                videoSession.connect();
            }
        }
    }

    /**
     * Turns audio back on only where it was on before the pause. setVideoSessionPause mutes both
     * sides but leaves subscriberAudioOn and publisherMicOn as they were, so these flags, not the
     * current SDK state, decide what comes back.
     */
    public void setVideoSessionResume() {
        if (videoSession != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (subscriber != null && isConnectOT && subscriberAudioOn) {
                    subscriber.setSubscribeToAudio(true);
                }
                if (publisher != null && isConnectOT && publisherMicOn) {
                    publisher.setPublishAudio(true);
                }
            }
            videoSession.onResume();
        }
    }

    /**
     * Mutes incoming and outgoing audio without touching subscriberAudioOn or publisherMicOn, so
     * setVideoSessionResume can restore exactly what was on. Audio is changed only when both
     * permissions are held and isConnectOT is true.
     */
    public void setVideoSessionPause() {
        if (videoSession != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (subscriber != null && isConnectOT && subscriber.getSubscribeToAudio()) {
                    subscriber.setSubscribeToAudio(false);
                }
                if (publisher != null && isConnectOT && publisher.getPublishAudio()) {
                    publisher.setPublishAudio(false);
                }
            }
            videoSession.onPause();
        }
    }

    /**
     * Views are removed before unsubscribing or unpublishing and destroying. publisher is set to
     * null so the null checks in the session callbacks and pause or resume see it as gone.
     */
    public void disconnectVideoSession() {
        if(videoSession != null) {
            if (subscriber != null) {
                subscriberView.removeView(subscriber.getView());
                videoSession.unsubscribe(subscriber);
                subscriber.destroy();
                subscriber = null;
            }
            if (publisher != null) {
                videoPreview.removeView(publisher.getView());
                videoSession.unpublish(publisher);
                publisher.destroy();
                publisher = null;
            }
            videoSession = null;
        }
    }

    /**
     * Mutes the session and shows an ongoing notification through ClearNotificationService.
     * Binding happens only while isBound is false, so repeated calls bind once.
     */
    private void stopOTVideo() {
        setVideoSessionPause();
        notifyBuilder = new NotificationCompat.Builder(activity)
                .setContentTitle(activity.getTitle())
                .setContentText(getResources().getString(R.string.notification))
                .setOngoing(true);
        //Create Intent
        notificationIntent = new Intent(activity, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(activity, 0,
                notificationIntent, 0);
        notifyBuilder.setContentIntent(intent);

        // The connection is built once and reused. onServiceDisconnected clears it so the next
        // call builds a new one.
        if (otConnection == null) {
            otConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    ClearNotificationService.ClearBinder clearBinder = (ClearNotificationService.ClearBinder) binder;
                    ClearNotificationService clear = clearBinder.service;
                    clear.startService(new Intent(activity, ClearNotificationService.class));
                    NotificationManager nfManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    nfManager.notify(ClearNotificationService.NOTIFICATION_ID, notifyBuilder.build());
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    otConnection = null;
                }
            };
        }

        if (!isBound) {
            activity.bindService(new Intent(activity, ClearNotificationService.class), otConnection, Context.BIND_AUTO_CREATE);
            isBound = true;
            activity.startService(new Intent(activity, ClearNotificationService.class));
        }
    }

    /**
     * Disconnects and drops the session, so later pause or resume calls do nothing until
     * startOTVideo runs again.
     */
    public void stopPublishing() {
        if (videoSession != null) {
            videoSession.disconnect();
            videoSession = null;
        }
        if (otConnection != null) {
            activity.unbindService(otConnection);
            isBound = false;
            activity.stopService(new Intent(activity, ClearNotificationService.class));
        }
    }

    /* Quiz Server's Interface Listener. */

    @Override
    public void totalPerson(String person) {
        this.person = person;
    }

    @Override
    public void processMSG(boolean isAlertOff) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * lifeFlag is set once and nothing here clears it. The right menu is set again on every call.
     */
    @Override
    public void processCHOK(String id) {
        if (!lifeFlag) {
            lifeFlag = true;
        }
        setRightMenuItems(3);
    }

    /**
     * Order matters. The UI is hidden first, then publishing stops, results are saved, and the
     * client is stopped and the event id cleared before any navigation. A closed quiz not opened
     * from the event detail resets to the detail view. Every other case locks portrait and either
     * moves to the front page or closes this fragment.
     */
    @Override
    public void eventFinish() {
        hidePrizePopup();
        //UI Clear
        mentText.setVisibility(View.GONE);
        mentAreaBtn.setVisibility(View.GONE);
        chatFieldArea.setVisibility(View.GONE);
        emojiArea.setVisibility(View.GONE);
        quizPointArea.setVisibility(View.INVISIBLE);
        readyArea.setVisibility(View.GONE);
        pointAndTimerArea.setVisibility(View.GONE);
        timerText.setVisibility(View.INVISIBLE);
        popupTimerText.setVisibility(View.INVISIBLE);

        stopPublishing();
        saveResultToHistory();
        finishSetting();
        stopNetworkSignalCheck();
        app.stopSTimeClient();
        app.setStEventID(null);

        // askFinish clears isEventClose before calling here, so a user-requested finish always
        // takes the leaving path.
        if (event.getType().contains("quiz") && isEventClose) {
            if (preFragment == null || !preFragment.equals("eventDetail")) {
                if (isEventClose) {
                    finishArea.setVisibility(View.GONE);
                    rankText.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.GONE);
                    scoreArea.setVisibility(View.GONE);
                    heartArea.setVisibility(View.GONE);
                    displayArea.setVisibility(View.VISIBLE);
                    if (!isStreaming) {
                        banner.setVisibility(View.VISIBLE);
                    }
                    landscapeScoreArea.setVisibility(View.GONE);
                    isQuizPlaying = false;
                    isEventFinish = false;
                    eventDetailInit();
                }
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (!app.isExistFrontPage()) {
                    activity.move(app.getFrontPageClass());
                } else {
                    activity.fragmentFinish(this);
                }
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (!app.isExistFrontPage()) {
                activity.move(app.getFrontPageClass());
            } else {
                activity.fragmentFinish(this);
            }
        }
    }

    private void switchToPlay() {
        // Avoids switching when this screen is already on top.
        if (!(activity.getTopFragment() instanceof PlayActivity)) {
            activity.switchToPlay();
        }
    }

    private void hideChatPopup() {
        // Acts only when comments are enabled for the event and chat is on.
        if (event.isShowUserComment() && isChatOn) {
            Util.hideKeyboard(chatField);
            mentText.setVisibility(View.VISIBLE);
            // 열려 있는 채팅창은 접음
            if (mentAreaMode.equals("default") || isMentAreaOpen) {
                chatFieldArea.setVisibility(View.VISIBLE);

                mentArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Row 0 is measured at most as wide as the list with an unspecified height. The
                // adapter therefore needs at least one row here. A 40 px row gives a 240 px list.
                int desiredWidth = View.MeasureSpec.makeMeasureSpec(mentText.getWidth(), View.MeasureSpec.AT_MOST);
                View listItem = mentText.getAdapter().getView(0, null, mentText);
                listItem.measure(desiredWidth, 0);
                ViewGroup.LayoutParams listParams = mentText.getLayoutParams();
                Debug.log("AAAA: Value; ListParams: " + listParams.height + ", ListItem: " + listItem.getMeasuredHeight()
                +", L: "+listItem.getHeight());
                // Collapsed list shows six rows
                listParams.height = listItem.getMeasuredHeight() * 6;
                mentText.setLayoutParams(listParams);
                mentText.invalidate();
                isMentAreaOpen = false;
            }
            if(nowOrientation == Configuration.ORIENTATION_LANDSCAPE && isQuizPlaying) {
                questionAreaBtn.setVisibility(View.VISIBLE);
            }
            // The heart button returns only for the event whose number matches the love coin
            // event.
            if (STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
                sendHeartPopupBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The slang-filtered text goes to the server, but the local list shows the trimmed text as
     * typed. The payload is "M;C;<encoded>;\t:", with "emoji" and currentEmoji appended when the
     * emoji panel is visible. For example, currentEmoji 3 ends it with "\t:emoji3".
     */
    private void sendComment() {
        String msg = chatField.getText().toString().trim();
        if (!msg.isEmpty()) {
            String resultMsg = SlangUtil.translatesSlangTxt(msg);
            if (emojiArea.getVisibility() == View.VISIBLE) {
                app.write(String.format("M;C;%s;\t:emoji" + currentEmoji, Define.gtEnc(resultMsg)), BaseCore.CORE_TYPE.SC);
            } else {
                app.write(String.format("M;C;%s;\t:", Define.gtEnc(resultMsg)), BaseCore.CORE_TYPE.SC);
            }
            Date sendTime = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String eventCampUName;
            // Uses the same name choice as the session: camp uname, else own uname. For example,
            // camp uname "abc" shows "[abc] hello".
            if (event.getCampUname() != null && !event.getCampUname().isEmpty()) {
                eventCampUName = "[" + event.getCampUname() + "] ";
            } else {
                eventCampUName = "[" + app.getMyUname() + "] ";
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "UserMsg");
            map.put("msg", eventCampUName + msg);
            chatMessageData.add(map);
            mentTextAdapter.notifyDataSetChanged();
            chatField.setText("");
            // Scrolls to the row just added so the sent message is visible.
            mentText.setSelection(mentTextAdapter.getCount() - 1);
        } else {
            toast(R.string.plz_enter_comment);
        }
    }

    /**
     * Stops local playback and streaming first. Clearing isEventClose sends eventFinish down the
     * leaving path. The session is disconnected here only when isConnectOT is true, which needs
     * videoSession to be non-null at that point.
     */
    private void askFinish(){
        if (loadingAni != null) {
            loadingAni.stop();
        }
        isEventClose = false;
        stopStreaming();
        //DisConnect with OpenTok
        if (isConnectOT) {
            videoPreviewArea.setVisibility(View.GONE);
            subscriberArea.setVisibility(View.GONE);
            videoSession.disconnect();
        }
        eventFinish();
    }




    private void saveResultToHistory() {
        Debug.log("Life: " + lifeFlag);
        // A result is written only when one exists and lifeFlag is set. Otherwise no history row
        // is added.
        if (app.getLastQuizResult() != null && lifeFlag) {
            QuizResult result = app.getLastQuizResult();
            String eventName = event.getTitle();
            StringBuilder historyContent = new StringBuilder();
            historyContent.append(getString(R.string.event)).append(" : ").append(eventName);
            historyContent.append("\n").append(getString(R.string.type)).append(" : ");
            if (event.getType().equals("team_quiz")) {
                historyContent.append(getString(R.string.type_team));
                historyContent.append("\n").append(getString(R.string.team_rank)).append(" : ").append(result.getTeamRank());
                historyContent.append("\n").append(getString(R.string.team_score)).append(" : ").append(result.getTeamScore());
                historyContent.append("\n");
            } else {
                historyContent.append(getString(R.string.type_personal)).append("\n");
            }
            String format = getString(R.string.rank_format, result.getRankInCh());
            // Rank is hidden only when the flag is exactly "0". A null flag still shows it. The
            // score flag below follows the same rule.
            if (event.getRankFlag() == null || !event.getRankFlag().equals("0")) {
                historyContent.append(getString(R.string.personal_rank)).append(" : ").append(format).append("\n");
            }
            if (event.getScoreFlag() == null || !event.getScoreFlag().equals("0")) {
                if (event.getCampNo().equals("268") || event.getCampNo().equals("6036")) {
                    // these camps show the score converted to a 100-point scale
                    String score = String.format(Locale.getDefault(), "%.2f", Float
                            .valueOf((float) (Double.valueOf(Double.valueOf(Integer
                                    .parseInt(result.getPersonalScore()))) / 10.0)));
                    historyContent.append(getString(R.string.personal_score)).append(" : ")
                            .append(getString(R.string.point_format, score)).append(" (100점 만점 환산)").append("\n");
                } else {
                    historyContent.append(getString(R.string.personal_score)).append(" : ")
                            .append(getString(R.string.point_format, result.getPersonalScore())).append("\n");
                }
            }
            historyContent.append(getString(R.string.date)).append(" : ");
            Date now = new Date(Calendar.getInstance().getTimeInMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd(E) HH:mm", Locale.getDefault());
            historyContent.append(sdf.format(now));

            HistoryDB historyDB = new HistoryDB(activity);
            historyDB.getWritableDatabase();
            historyDB.insert(
                    event.getNo()
                    , event.getID()
                    , eventName
                    , historyContent.toString()
                    , app.getMyCode()
                    , app.getStimeClientLog()
                    , event.getCampNo()
                    , event.getRankFlag()
                    , event.getScoreFlag());
            historyDB.close();
        }
    }

    private void downloadInfo() {
        // With no event number, nothing is downloaded and the loading animation never starts.
        if (event != null && event.getNo() != null && !event.getNo().isEmpty()) {
            // Frames run 0-1-2-3-2-1 at 300 ms each and loop. One full cycle takes 1.8 s.
            loadingAni = new AnimationDrawable();
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_0), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_1), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_2), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_3), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_2), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_1), 300);
            loadingAni.setOneShot(false);
            Util.setDrawable(loadingIcon, loadingAni);
            loadingAni.start();

            // Runs on the thread pool rather than the default serial executor, so it does not
            // queue behind other AsyncTasks.
            infoDownTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        ArrayList<String> quizImgList = event.getQuizImgList();
                        HashMap<String, AD> subAdList = event.getSubAdList();
                        ArrayList<AD> bottomAdList = event.getBottomAdList();

                        if (event.useBettingOpt()) {
                            getHeartData();
                        }

                        // The total must be known before any download, because each download step
                        // divides by it. When it is zero, no download runs and the bar is set
                        // straight to 100 on the UI thread.
                        totalImgCount = quizImgList.size() + subAdList.size() + bottomAdList.size();
                        if (totalImgCount > 0) {
                            event.setDownloadedQuizImgList(downloadQuizImg(quizImgList, quizImgDirUrl));
                            event.setDownloadedSubAdImgList(downloadSubAdImg(subAdList, adImgDirUrl));
                            event.setDownloadedBottomAdImgList(downloadBottomAdImg(bottomAdList, adImgDirUrl));
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadPrgsBar.setProgress(100);
                                }
                            });
                        }
                        SystemClock.sleep(500);
                        return "";
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private HashMap<String, File> downloadQuizImg(ArrayList<String> imgList, String dirUrl) {
        ImageDownloadUtil downloadUtil = new ImageDownloadUtil(activity);
        HashMap<String, File> files = new HashMap<>();

        try {
            for (String img : imgList) {
                File imgFile = downloadUtil.download(img, dirUrl);
                // Only existing, non-empty files are kept and counted. An exception ends the loop
                // early and returns the files gathered so far.
                if (imgFile.isFile() && imgFile.length() > 0) {
                    files.put(img, imgFile);
                    // This is integer percent of all images across the three lists, counting only
                    // non-empty files. For example, 3 of 8 gives 3 * 100 / 8 = 37.
                    int progress = ++downloadedCount * 100 / totalImgCount;
                    downloadPrgsBar.setProgress(progress);
                }
            }
        } catch (Exception e) {
            Debug.err(e);
        }

        return files;
    }

    private HashMap<String, File> downloadSubAdImg(HashMap<String, AD> subAdList, String dirUrl) {
        ImageDownloadUtil downloadUtil = new ImageDownloadUtil(activity);
        HashMap<String, File> files = new HashMap<>();

        try {
            for (String key : subAdList.keySet()) {
                // Sub ads keep their map key, so lookups use the same keys as
                // event.getSubAdList().
                File imgFile = downloadUtil.download(subAdList.get(key).getImage(), dirUrl);
                if (imgFile.isFile() && imgFile.length() > 0) {
                    files.put(key, imgFile);
                    int progress = ++downloadedCount * 100 / totalImgCount;
                    downloadPrgsBar.setProgress(progress);
                }
            }
        } catch (Exception e) {
            Debug.err(e);
        }

        return files;
    }

    private HashMap<String, File> downloadBottomAdImg(ArrayList<AD> bottomList, String dirUrl) {
        ImageDownloadUtil downloadUtil = new ImageDownloadUtil(activity);
        HashMap<String, File> files = new HashMap<>();

        try {
            for (AD ad : bottomList) {
                File imgFile = downloadUtil.download(ad.getImage(), dirUrl);
                if (imgFile.isFile() && imgFile.length() > 0) {
                    // Bottom ads are keyed by ad name, so two ads with the same name keep only the
                    // last downloaded file.
                    files.put(ad.getName(), imgFile);
                    int progress = ++downloadedCount * 100 / totalImgCount;
                    downloadPrgsBar.setProgress(progress);
                }
            }
        } catch (Exception e) {
            Debug.err(e);
        }

        return files;
    }

    public void showPrizePopup() {
        // The popup and its prize rows are built only once. Later calls re-show the same window,
        // so the rows are not added twice.
        if (prizePopupWindow == null) {
            View content = activity.getLayoutInflater().inflate(R.layout.event_prize_popup, null);
            // Tapping anywhere on the popup root dismisses it, as the close button does.
            content.findViewById(R.id.popupRootArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prizePopupWindow != null) {
                        prizePopupWindow.dismiss();
                    }
                }
            });
            prizePopupWindow = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            prizePopupWindow.setAnimationStyle(R.style.FadePopup);
            prizePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);

            LinearLayout prizeContent = (LinearLayout) content.findViewById(R.id.content);

            HashMap<String, Prize> prizeList = (HashMap<String, Prize>) event.getPrize();
            if (prizeList != null) {
                Prize rank = prizeList.get("rank");
                PrizeExBtn prizeItem;
                Debug.log("PrizeRank: " + rank);
                if (rank != null) {
                    for (PrizeItem item : rank.getItems()) {
                        prizeItem = new PrizeExBtn(activity);
                        prizeItem.setPrizeRank(getString(R.string.prize_item_rank, item.getRank()), item.getName());
                        prizeContent.addView(prizeItem);
                    }
                }
                Prize rand = prizeList.get("random");
                if (rand != null) {
                    ArrayList<PrizeItem> items = rand.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        prizeItem = new PrizeExBtn(activity);
                        // Only the first random prize gets the "추첨" title row. The rest are added
                        // as plain items under it.
                        if (i == 0) {
                            prizeItem.setPrizeRandomTitle("추첨", items.get(i).getName(), getString(R.string.prize_item_random, items.get(i).getNumOfPeople()));
                        } else {
                            prizeItem.setPrizeRandomItem(items.get(i).getName(), getString(R.string.prize_item_random, items.get(i).getNumOfPeople()));
                        }
                        prizeContent.addView(prizeItem);
                    }
                }
            }

            View close = content.findViewById(R.id.mentPopupClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prizePopupWindow != null) {
                        prizePopupWindow.dismiss();
                    }
                }
            });
        } else {
            prizePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void onAirSetting(boolean isOnAir) {
        // Air-state changes are ignored while a client core already exists.
        if (app.getSTimeClientCore() == null) {
            if (isOnAir) {
                isEventClose = false;
                // The owner, or any open state other than "0", skips the password popup.
                if (event.isOwner(app.getMyID()) || !event.getOpenState().equals("0")) {
                    checkLimit();
                } else {
                    showEventPasswordPopup();
                }
            } else {
                isEventClose = true;
                eventDetailInit();
            }
        }
    }

    private void checkLimit() {
        if (app.getMyPhone() == null || app.getMyPhone().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.plz_regist_phone));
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
                    onBack();
                }
            });
            builder.show();
        } else if (event.getCampNo().equals("6036") || event.getNo().equals("5026")){
            // these events go to the receipt survey unless the server reports an error
            Debug.log("Move Survey");
            // Without metadata, nothing further happens on this branch. No limit check and no
            // receipt screen follow.
            if (app.metaDataExist()) {
                final String url = STimeApp.getMetaData().getReceiptUrl();
                Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                final String[] httpParams = {
                        "mode", "getFile"
                        , "ucode", app.myCode
                            , "cafe_no", event.getCampNo()};
                new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                    @Override
                    public void completed(Object obj, String originalContent) {
                        try {
                            HashMap<String, Object> info = (HashMap<String, Object>) obj;

                            // Only the header value "ERR" falls back to the normal limit check.
                            // Any other header opens the receipt screen. A missing header throws,
                            // and the catch reports it through error and errorLog.
                            if (info.get("header").equals("ERR")) {
                                checkLimitNextServer();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("cafe_no", event.getCampNo());
                                activity.move(ReceiptActivity.class, bundle, "message");
                            }
                        } catch (Exception e) {
                            Debug.err(e);
                            error();
                            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), originalContent);
                        }
                    }

                    @Override
                    public void failed() {
                        // Retry restarts from checkLimit, so the phone check and the branch choice
                        // are evaluated again.
                        activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLimit();
                            }
                        });
                    }

                    @Override
                    public void error() {
                        activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLimit();
                            }
                        });
                    }

                    @Override
                    public void errorLog(String stackTrace, String responseBody) {
                        // httpParams[1] is the mode value sent with the request, so it is logged
                        // with the response body.
                        app.saveErrorLog(activity, responseBody, url, httpParams[1], stackTrace);
                    }

                    });
            }
        } else {
            checkLimitNextServer();
        }
    }

    public void checkLimitNextServer() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
        } else {

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (loadingAni != null) {
                        loadingAni.stop();
                    }
                    try {
                        // fragmentFinish can throw either of these exceptions. In that case the
                        // whole activity is finished instead, so the screen still goes away.
                        activity.fragmentFinish(PlayActivity.this);
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        activity.finish();
                    } catch (IllegalStateException ise) {
                        activity.finish();
                    }
                }
            };
            // This 7-second timer closes the fragment unless something cancels it first. callInit
            // cancels it on success, and the quiz-limit rejection swaps it for a shorter one. When
            // there is no network, no timer is posted at all.
            defaultHandler.postDelayed(mRunnable, 7000);
            // Only the "cafe" limit type consults the cached camp list. Every other type goes
            // straight to checkLimitNext.
            if (event.getQuizLimitType().equals("cafe")) {

                Boolean isPossible = false;

                // Reads the cached "MainPage" JSON. When nothing is cached, the camp restriction
                // is not applied and the flow goes straight on to checkLimitNext.
                PrefDB networkDB = new PrefDB(activity, "page_data");
                networkDB.getReadableDatabase();
                String mainJson = networkDB.get("MainPage");
                networkDB.close();

                if (mainJson != null) {
                    Gson gson;
                    gson = new Gson();
                    Type type = new TypeToken<HashMap<String, Object>>() {
                    }.getType();
                    HashMap<String, Object> mainLoaded = gson.fromJson(mainJson, type);
                    ArrayList<String> nos = new ArrayList<>();
                    ArrayList<HashMap<String, Object>> camps = (ArrayList<HashMap<String, Object>>) mainLoaded.get("camp");
                    for (int i = 0; i < camps.size(); i++) {
                        HashMap<String, Object> camp = camps.get(i);
                        Camp obj = new Camp(camp);
                        nos.add(obj.getNo());
                    }

                    ArrayList<QuizLimit> limitList = event.getQuizLimitList();

                    if (limitList != null && !limitList.isEmpty()) {
                        for (QuizLimit quizLimit : limitList) {
                            // Entry is allowed when any one limit camp is among the camps cached
                            // for the user. Once isPossible is true, later misses do not reset it.
                            if (nos.contains(quizLimit.getCampNo())) {
                                isPossible = true;
                            } else if (!isPossible) {
                                isPossible = false;
                            }
                        }

                        if (isPossible) {
                            checkLimitNext();
                        } else {
                            // Builds one line per limit camp. For example, camps A and B give
                            // "-A\n-B".
                            String campNames = "";
                            for (QuizLimit quizLimit : event.getQuizLimitList()) {
                                if (campNames.isEmpty()) {
                                    campNames = "-" + quizLimit.getCampName();
                                } else {
                                    campNames += "\n-" + quizLimit.getCampName();
                                }
                            }
                            alert(getString(R.string.cannot_join_due_to_quiz_limit, campNames));
                            // The pending 7-second close is cancelled before mRunnable is
                            // replaced, so only the 1.5-second askFinish path runs after the
                            // alert.
                            if (mRunnable != null) {
                                if (loadingAni != null) {
                                    loadingAni.stop();
                                }

                                if (loadingArea.isShown()) {
                                    loadingArea.setVisibility(View.GONE);
                                }
                                defaultHandler.removeCallbacks(mRunnable);
                            }

                            // After the rejection alert, this hides the loading area and asks the
                            // user to finish after 1.5 s.
                            mRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingAni != null && loadingAni.isRunning()) {
                                        loadingAni.stop();
                                    }

                                    if (loadingArea.isShown()) {
                                        loadingArea.setVisibility(View.GONE);
                                    }
                                    askFinish();
                                }
                            };
                            defaultHandler.postDelayed(mRunnable, 1500);

                        }
                    } else {
                        checkLimitNext();
                    }
                } else {
                    checkLimitNext();
                }
            } else {
                checkLimitNext();
            }
        }
    }

    public void checkLimitNext() {
        app.setEvent(event);

        // The region checks run only for events whose basic-info list includes "region".
        if (event.getBasicInfo().contains("region")) {
            PrefDB userData = new PrefDB(activity, "member");
            userData.getReadableDatabase();
            String isLocalMember = userData.get("ziplocale");
            String zipCode = userData.get("zipcode");
            String zipName = userData.get("zipname");

            userData.close();
            // A member with no stored "ziplocale" value goes through checkLocale, and the rest of
            // the flow stops here.
            if (isLocalMember == null || isLocalMember.isEmpty()) {
                checkLocale(zipCode);
                return;
            } else {
                if (!app.HasLocalAddress()) {
                    // Applies only when no zip name is stored and the zip code is a multiple of
                    // 1,000,000, for example 3000000. zipCode must parse as an integer here.
                    if (zipName == null && Long.parseLong(zipCode) % 1000000 == 0) {
                        checkHasLocalAddress(isLocalMember);
                        return;
                    }
                }
            }
        }

        if (app.isBasicInfoMissed(event.getBasicInfo())) {
            // Opens the basic-info screen with request code 31 when required fields are missing.
            defaultHandler.removeCallbacks(mRunnable);
            isBasicInfoOpen = true;
            activity.push(BasicInfoSaveActivity.class, 31);
        } else {
            app.stopUcheck();

            // When the event ID matches the current channel's event, the client connects directly.
            // Otherwise a relay is requested for this event ID.
            if (event.getID().equals(app.getStEventID())) {
                app.connectToStimeClientCh(null);
            } else {
                app.requestStimeClientRelay(event.getID());
            }
        }
    }

    public void callInit() {
        // BGM starts only when the call state is not -1, the screen is not paused, this is the top
        // play fragment, and neither streaming nor an OT connection is active.
        if (currentCallState != -1 && !isOnActivityPause) {
            if (activity.isPlayTopFragment()) {
                if (!isStreaming && !isConnectOT) {
                    Sound.startBGM(activity, R.raw.bgm);
                }
            }
        }

        activity.playEventSetting(event);

        if (event.getCampNo().equals("10929") || event.getNo().equals("9164")) {
            emojiArea.setVisibility(View.VISIBLE);
        }

        // Integer arithmetic gives a third of the screen width plus 10. For example, 1080 px gives
        // 1080 / 3 = 360, * 2 = 720, / 2 = 360, + 10 = 370. The height becomes 370 * 3 / 4 = 277.
        int maxWidth = activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 3 * 2 / 2 + 10;
        videoPreviewArea.getLayoutParams().width = maxWidth;
        videoPreviewArea.getLayoutParams().height = maxWidth * 3/4;
        Debug.log("AAAA: OpenTok Size Width: " + videoPreviewArea.getLayoutParams().width + ", Height: " + videoPreviewArea.getLayoutParams().height);

        // Orientations other than portrait and landscape leave both areas as they are.
        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            eventDetailExplain.setVisibility(View.VISIBLE);
        } else if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            eventDetailExplain.setVisibility(View.GONE);
            readyContentArea.setVisibility(View.GONE);
        }

        if (STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
            sendHeartPopupBtn.setVisibility(View.VISIBLE);
        }

        eventDetailText.setText(event.getOverview());
        etcBtnArea.setVisibility(View.GONE);

        app.stopRunnable();

        // Cancels the 7-second close timer from checkLimitNextServer, so a fragment that reached
        // initialization is not closed from under the player.
        if (mRunnable != null) {
            if (loadingAni != null) {
                loadingAni.stop();
            }
            loadingArea.setVisibility(View.GONE);
            defaultHandler.removeCallbacks(mRunnable);
        }

        init();

        startNetworkSignalCheck();

        String playStat = event.getQuizPlayStat();
        if (playStat != null && playStat.contains("/")) {
            // Expects at least three '/'-separated fields: an integer first field and a third
            // field that may contain "play". Without a '/', the score, rank and resume steps are
            // all skipped.
            String[] stats = playStat.split("/");
            int parsedPlayStat = Integer.parseInt(stats[0]);
            if (parsedPlayStat > 0) {
                addMent(getString(R.string.quiz_play_stat, parsedPlayStat));
            }
            int parsedMyScore = Integer.parseInt(event.getMyScoreFromCh());
            DecimalFormat myFormatter = new DecimalFormat("###,###");
            String myFormattedScore = myFormatter.format(parsedMyScore);
            scoreText.setText(myFormattedScore);
            landscapeScoreText.setText(myFormattedScore);
            rankText.setText(event.getMyRankFromCh());
            landscapeRankText.setText(event.getMyRankFromCh());
            if (stats[2].contains("play")) {
                if (app.getPlayingQuiz() != null) {
                    nextQuiz();
                }

            }
        }

        setMainAd(event.getMainAd(), event.getMainAdLink());
        setVideoAd(event.getVideoAd());


        // A pending C value is processed once and then cleared, so a later callInit does not apply
        // it again.
        if (app.getC() != null) {
            processC(app.getC());
            app.setC(null);
        }
    }






  public void joinTeam() {
    if (app.getStTeamNo() != null) {
      callInit();
    } else {
      // A null server type counts as not "buzzer", so team-quiz events take this branch.
      if (event.getType().equals("team_quiz") && (BaseApp.getMetaData().getServerType() == null
          || !BaseApp.getMetaData().getServerType().equals("buzzer"))) {
        String baseType = "";
        if (event.getTeamBase() != null) {
          // Only the first comma-separated entry counts: "cafe,x" gives "cafe". A null team base
          // leaves "" and falls through to the automatic branch.
          baseType = event.getTeamBase().split(",")[0];
        }
        if (baseType.equals("manual") || baseType.equals("cafe")) {
          app.stopRunnable();
          if (mRunnable != null) {
            if (loadingAni != null)
              loadingAni.stop();

            // The loading area is hidden only when a runnable was set.
            loadingArea.setVisibility(View.GONE);
            defaultHandler.removeCallbacks(mRunnable);
          }

          // The result arrives as request code 41. There, -99 closes this fragment and any other
          // result runs callInit.
          activity.push(TeamSelectActivity.class, 41);
        } else {
          // When no automatic team is found, nothing is sent and callInit still runs without a
          // team number.
          String autoTeamNo = app.findAutoTeamNo(baseType);
          if (autoTeamNo != null) {
            app.write(String.format("TM;%s;\t:", autoTeamNo), BaseCore.CORE_TYPE.SC);
            app.setStTeamNo(autoTeamNo);
          }
          callInit();
        }
      } else {
        callInit();
      }
    }
  }

  @Override
  public void changeOnAirStatus(String eventID) {
    // Status changes for other events are ignored.
    if (event.getID().equals(eventID)) {
      onAirSetting(app.isEventOnAir(eventID));
    }
  }

  public void getHeartData() {
    if (app.metaDataExist()) {
      String url = STimeApp.getMetaData().getHeartUrl();
      final Type type = new TypeToken<HashMap<String, Object>>() {
      }.getType();
      final String[] httpParams = {"mode", "heart"};

      new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
        @Override
        public void completed(Object result, String TAG) {
          try {
            HashMap map = (HashMap) result;
            // A missing header throws, and the catch block reports it through error() and
            // errorLog.
            if (map.get("header").equals("OK")) {
              ArrayList heart = (ArrayList) map.get("heart");
              Double coin = 0.0, heartTotal = 0.0;

              // Coin and heart totals stay 0.0 unless the list has exactly five entries. The first
              // entry is the coin total and the fifth the heart total, so an empty or short list
              // stores "0.0" for both.
              if (heart != null && heart.size() > 0)
                if (heart.size() == 5) {
                  coin = Double.parseDouble(heart.get(0).toString());
                  heartTotal = Double.parseDouble(heart.get(4).toString());
                }

              PrefDB db = new PrefDB(activity, "member");
              db.getWritableDatabase();
              db.put("coinTotal", String.valueOf(coin));
              db.put("heartTotal", String.valueOf(heartTotal));
              db.close();
              if (STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo()))
                initSendHeartDlg();
            } else {
              failed();
              errorLog(String.valueOf(map), TAG);
            }
          } catch (Exception e) {
            Debug.err(e);
            error();
            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), TAG);
          }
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
        public void failed() {
          activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              getHeartData();
            }
          });
        }

        @Override
        public void errorLog(String err, String TAG) {
          // The mode value "heart" labels the log entry.
          app.saveErrorLog(activity, TAG, url, httpParams[1], err);
        }
      });
    }
  }

  private void checkLocale(final String zipcode) {
    if (app.metaDataExist() && zipcode != null && !zipcode.isEmpty()) {
      final String url = BaseApp.getMetaData().getZipcodeUrl();
      final Type type = new TypeToken<HashMap<String, Object>>() {
      }.getType();
      final ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
      httpParams.add(new BasicNameValuePair("mode", "find_zipname"));
      httpParams.add(new BasicNameValuePair("zipcode", zipcode));

      new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
        @Override
        public void completed(Object result, String TAG) {
          try {
            HashMap map = (HashMap) result;
            String locale;
            // For any other header, the raw zipcode is stored as both zipname and ziplocale and
            // used as the locale.
            if (map.get("header").equals("FIND_ZIPNAME_OK")) {
              HashMap ret = (HashMap) map.get("ret");
              String zipname = "";
              if (ret.get("sido") != null) {
                // Each part is added only when present, so a result without eupmyeondong keeps a
                // trailing space.
                zipname += (String) ret.get("sido") + " ";
              }
              if (ret.get("sigungu") != null) {
                zipname += (String) ret.get("sigungu") + " ";
              }
              if (ret.get("eupmyeondong") != null) {
                zipname += (String) ret.get("eupmyeondong");
              }

              app.putInfoToPrefDB("zipname", zipname);
              app.putInfoToPrefDB("ziplocale", (String) ret.get("locale"));
              locale = (String) ret.get("locale");
            } else {
              app.putInfoToPrefDB("zipname", zipcode);
              app.putInfoToPrefDB("ziplocale", zipcode);

              locale = zipcode;
            }

            checkHasLocalAddress(locale);
          } catch (Exception e) {
            Debug.err(e);
            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), TAG);
          }
        }

        // Network errors and failures show nothing, so checkHasLocalAddress is never reached on
        // those paths.
        @Override
        public void error() {

        }

        @Override
        public void failed() {

        }

        @Override
        public void errorLog(String err, String TAG) {
          app.saveErrorLog(activity, TAG, url, httpParams.get(0).getValue(), err);
        }
      });
    }
  }

  private void checkHasLocalAddress(final String locale) {
    if (app.metaDataExist()) {
      final String url = BaseApp.getMetaData().getZipcodeUrl();
      final Type type = new TypeToken<HashMap<String, Object>>() {
      }.getType();
      final String[] httpParams = {"mode", "hasLocalAddress", "locale", locale};

      showLoadingDlg();
      new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
        @Override
        public void completed(Object result, String TAG) {
          // Every callback path hides the loading dialog opened above.
          hideLoadingDlg();
          try {
            HashMap map = (HashMap) result;
            // Any header other than "OK" counts as having no local address.
            if (map.get("header").equals("OK")) {
              app.setHasLocalAddress(true);

            } else {
              app.setHasLocalAddress(false);
            }

            // Missing basic info opens the save screen. Its result, request code 31, runs the same
            // connect branch below.
            if (app.isBasicInfoMissed(event.getBasicInfo())) {
              defaultHandler.removeCallbacks(mRunnable);
              isBasicInfoOpen = true;
              activity.push(BasicInfoSaveActivity.class, 31);
            } else {
              app.stopUcheck();

              // When this is the event already on the client, the app connects directly; otherwise
              // it asks for a relay to this event.
              if (event.getID().equals(app.getStEventID()))
                app.connectToStimeClientCh(null);
              else
                app.requestStimeClientRelay(event.getID());
            }

          } catch (Exception e) {
            Debug.err(e);
            error();
            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), TAG);
          }
        }

        @Override
        public void error() {
          hideLoadingDlg();
          toast(R.string.temporary_cannot_connect);
        }

        @Override
        public void failed() {
          hideLoadingDlg();
        }

        @Override
        public void errorLog(String err, String TAG) {
          app.saveErrorLog(activity, TAG, url, httpParams[1], err);
        }
      });
    }
  }

  private void showVideoConferenceDialog() {
    // The dialog shows only before the user has agreed, once it has been built, and when it is not
    // already on screen, so it never stacks.
    if (!vcsFlag) {
      if (showVideoAlertDialog != null)
        if (!showVideoAlertDialog.isShowing()) {
          Debug.log("isShowing");
          showVideoAlertDialog.show();
        }
    }
  }

  private void initVideoConferenceDialog() {

    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
    dlgAlert.setTitle(getString(R.string.alert));
    dlgAlert.setMessage(getString(R.string.video_conference_confirm));
    dlgAlert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Once agreed, vcsFlag keeps showVideoConferenceDialog from showing the dialog again. A
        // refusal leaves it false, so the dialog can reappear.
        vcsFlag = true;
        vcsOnOffFlag = true;
        setRightMenuItems(4);
        // The connect message is written only while mpState is below 2.
        if (mpState < 2)
          app.write(String.format("M;VCS:CON,ON:%s,%s;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);
      }
    });
    dlgAlert.setNegativeButton(getString(R.string.refuse), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        app.write(String.format("M;VCS:CON,OFF;"), BaseCore.CORE_TYPE.SC);
        // The landscape audio button is hidden only when the event's VCS option is "1".
        if (event.getVCSOpt() != null)
          if (event.getVCSOpt().equals("1")) {
            landscapeAudioBtn.setVisibility(View.GONE);
          }
        setRightMenuItems(4);
        dialogInterface.dismiss();
      }
    });

    showVideoAlertDialog = dlgAlert.create();
    showVideoConferenceDialog();
  }

  @Override
  public void onBack() {
    // Back closes one overlay at a time, in this order. Only when none is open does it ask to
    // finish.
    if (rankPopup.getVisibility() == View.VISIBLE) {
      rankPopup.setVisibility(View.GONE);
    } else if (isShowSubMenuArea) {
      hideSubMenuPopup();
    } else if (sendHeartPopup.getVisibility() == View.VISIBLE) {
      sendHeartPopup.setVisibility(View.GONE);
    } else if (heartPopup.getVisibility() == View.VISIBLE) {
      heartPopup.setVisibility(View.GONE);
    } else if (prizePopupWindow != null && prizePopupWindow.isShowing()) {
      prizePopupWindow.dismiss();
    } else {
      askFinish();
    }
  }

  public Boolean checkFbInstalled() {
    // Returns false only when the package manager reports the package as not found.
    boolean isInstalled = true;
    PackageManager pm = getContext().getPackageManager();
    try {
      pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      isInstalled = false;
    }
    return isInstalled;
  }

  public Boolean checkKaInstalled() {
    boolean isInstalled = true;
    PackageManager pm = getContext().getPackageManager();
    try {
      pm.getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      isInstalled = false;
    }
    return isInstalled;
  }

  // Title option Menu init here
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // All shared title items are hidden except the right-menu button, and the menu is kept in
    // titleMenu.
    titleMenu = menu;
    menu.findItem(R.id.inviteMore).setVisible(false);
    menu.findItem(R.id.inviteMore).setIcon(R.drawable.act_invite);
    menu.findItem(R.id.chatOnOff).setVisible(false);
    menu.findItem(R.id.moveToCamp).setVisible(false);
    menu.findItem(R.id.moveToCamp).setIcon(R.drawable.ic_camp_back);

    menu.findItem(R.id.inviteKakao).setVisible(false);
    menu.findItem(R.id.inviteFacebook).setVisible(false);

    menu.findItem(R.id.sendUserOpinion).setVisible(false);
    menu.findItem(R.id.save).setVisible(false);

    menu.findItem(R.id.newPost).setVisible(false);
    menu.findItem(R.id.edit).setVisible(false);
    menu.findItem(R.id.del).setVisible(false);
    menu.findItem(R.id.restore).setVisible(false);

    menu.findItem(R.id.rightMenuOpen).setVisible(true);

    menu.findItem(R.id.campPostSearch).setVisible(false);

    super.onPrepareOptionsMenu(menu);
  }

  // Set Title option menu
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns false when another fragment is on top, leaving the item to it. Unmatched item ids
    // still return true while this fragment is on top.
    if (activity.getTopFragment() instanceof PlayActivity) {
      switch (item.getItemId()) {
        case android.R.id.home:
          askFinish();
          break;
        case R.id.rightMenuOpen:
          eventRightMenu.setVisibility(View.VISIBLE);
          eventRightMenu.setClickable(true);
          eventRightMenu.bringToFront();
          // The close button stays hidden while the right menu is opened from the title bar.
          navCloseBtn.setVisibility(View.GONE);
          break;
      }
    } else {
      return false;
    }

    return true;
  }

  @Override
  public void onFragmentResult(int requestCode, int resultCode, Bundle params, Intent bundle) {
    switch (requestCode) {
      case PICK_FROM_CAMERA:
        try {
          File thumbFile = new File(app.getImgCacheDir() + "/" + tmpFile.getName());

          sendPhotoBitmap = Util.makeThumb(tmpFile, Define.MAX_PHOTO_SIZE, Define.MAX_PHOTO_SIZE);
          int h = sendPhotoBitmap.getHeight();
          sendPhotoBitmap.getWidth();

          // Thumbnails taller than 1111 get a 510 by 680 preview, shorter ones 680 by 510. A
          // 1440-high bitmap gets 510 wide by 680 high; a 1080-high one gets 680 wide by 510 high.
          // Both preview views always get the same size.
          if (h > 1111) {
            imgCheckView.getLayoutParams().width = 510;
            imgCheckView.getLayoutParams().height = 680;

            popupImgCheckView.getLayoutParams().width = 510;
            popupImgCheckView.getLayoutParams().height = 680;
          }
          else {
            imgCheckView.getLayoutParams().width = 680;
            imgCheckView.getLayoutParams().height = 510;

            popupImgCheckView.getLayoutParams().width = 680;
            popupImgCheckView.getLayoutParams().height = 510;
          }

          imgCheckView.requestLayout();
          popupImgCheckView.requestLayout();

          // The thumbnail is written to the image cache before the camera file is deleted, so the
          // photo survives only as thumbFile and sendPhotoBitmap.
          Util.saveBitmapToFile(sendPhotoBitmap, thumbFile);

          if (tmpFile.isFile())
            tmpFile.delete();

          imgCheckView.setImageBitmap(sendPhotoBitmap);
          imgCheckView.setVisibility(View.VISIBLE);
          imgCloseView.setVisibility(View.VISIBLE);
          sendPhotoBtn.setVisibility(View.VISIBLE);
          filmingBtn.setVisibility(View.GONE);

          popupImgCheckView.setImageBitmap(sendPhotoBitmap);
          popupImgCheckView.setVisibility(View.VISIBLE);
          popupImgCloseView.setVisibility(View.VISIBLE);
          popupSendPhotoBtn.setVisibility(View.VISIBLE);
          popupFilmingBtn.setVisibility(View.GONE);

          // Set before the simulated click so the button's handler sees the default mode.
          mentAreaMode = "default";
          mentAreaBtn.performClick();

        } catch (Exception e) {
          Debug.err(e);
        }
        break;
      case 31:
        if (event.getID().equals(app.getStEventID()))
          app.connectToStimeClientCh(null);
        else
          app.requestStimeClientRelay(event.getID());
        break;
      case 41:
        Debug.log("TEAMSELECT");
        if (resultCode == -99) {
          activity.fragmentFinish(this);
          Debug.log("CANCEL");
        } else {
          callInit();
          Debug.log("CALLINIT");
        }
        break;
      case 51:
        // The heart dialog opens only for the event numbered as the love-coin event in the
        // metadata. The message below is written in every case.
        if (STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo()))
          initSendHeartDlg();

        app.write(String.format("P;C:l,+0;\t:"), BaseCore.CORE_TYPE.SC);
        break;
    }

  }

  @Override
  public void onPermissionResult(int requestCode) {
    switch (requestCode) {
      case PERMISSIONS_REQUEST_CAMERA:
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        // The name has one-second resolution, so two captures in the same second share one path.
        String path = activity.getExternalCacheDir() + "/" + timeStamp.format(new Date(System.currentTimeMillis())) + ".jpg";
        tmpFile = new File(path);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

          // From API 24 a file URI passed to another app throws FileUriExposedException, so a
          // FileProvider content URI is used. The authority string must match the provider's
          // declared authority.
          intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
        } else {
          intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        }
        // The result comes back to onFragmentResult as PICK_FROM_CAMERA.
        activity.startActivityForResult(intent, PICK_FROM_CAMERA);
        break;
      case PERMISSIONS_REQUEST_VIDEO_CAMERA:
        // Without the microphone permission, the user is asked first. Agreeing requests it with
        // PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO, and cancelling leaves the video session unconnected.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
          AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
          dlgAlert.setTitle(getString(R.string.alert));
          dlgAlert.setMessage(getString(R.string.mic_permission_msg));
          dlgAlert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO);
            }
          });
          dlgAlert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
            }
          });

          dlgAlert.show();
        } else {
          if (videoSession != null) {
            videoSession.connect();
          }
        }
        break;
      case PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO:
        if (videoSession != null) {
          videoSession.connect();
        }
        break;
    }
  }




	// 이벤트 툴바

	// 동영상 관련

	// 채팅 영역

	// 퀴즈

	// 레이아웃 사이즈 관련

	// 팀퀴즈

	// 배팅




	// 얘기방 사용 유무


	// 현재 화면 방향 (1 : 세로, 2 : 가로)

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The device size is measured only on the first call. Width always stores the shorter
		// side, so the values are portrait dimensions in either orientation. For example,
		// 1920x1080 seen in landscape gives deviceWidth 1080 and deviceHeight 1920.
		if(deviceWidth == 0 && deviceHeight == 0) {
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();

			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealSize(size);
			} else {
				display.getSize(size);
			}

			if (size.x > size.y) {
				deviceWidth = size.y;
				deviceHeight = size.x;
			}
			else {
				deviceWidth = size.x;
				deviceHeight = size.y;
			}
		}

		// The banner is 16:9 on the short side, with integer division: 1080 * 9 / 16 = 607. The
		// same value is kept for the video and banner so the portrait branch can restore both
		// heights after landscape overwrote them.
		banner.getLayoutParams().height = (deviceWidth * 9 / 16);
		portVideoHeight = banner.getLayoutParams().height;
		portBannerHeight = banner.getLayoutParams().height;

		// The ad pager takes a fifth of the short side: 1080 / 5 = 216 px.
		bottomAdPager.getLayoutParams().height = deviceWidth / 5;

		if (mAttacher == null)
			mAttacher = new PhotoViewAttacher(mainAdImgView);

		Resources resources = activity.getApplicationContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// nowOrientation is 2 for landscape and 1 for portrait. itemSelected reads it so it only
		// changes the bottom padding in portrait.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			nowOrientation = 2;

			landscapeBackground.setVisibility(View.VISIBLE);	// 가로 화면 어둡게 만들어주는 Background 보이기
			eventRightMenuAdapter.setFullScreen(true);
			eventRightMenuAdapter.notifyDataSetChanged();

			int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
			int status_bar_height = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);

			if (isQuizPlaying)
			{
				// Answers typed in the portrait fields move into the landscape popup fields. An
				// empty field never overwrites the other one, so a blank side cannot wipe an
				// answer already entered.
				String tempSrvAnswer = srvAnsInputField.getText().toString().trim();
				String tempQuesAnswer = quesAnsInputField.getText().toString().trim();

				if (tempSrvAnswer != null && !tempSrvAnswer.equals(""))
					popupSrvAnsInputField.setText(tempSrvAnswer);

				if (tempQuesAnswer != null && !tempQuesAnswer.equals(""))
					popupQuesAnsInputField.setText(tempQuesAnswer);

				ViewGroup.LayoutParams param = resultIcon.getLayoutParams();
				param.height = Math.round(180 * metrics.density);
				resultIcon.setLayoutParams(param);

				if (!isMentAreaOpen)
				{
					if (isQuizPopupShow)
					{
						questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_hide_btn);
						playQuizPopup.setVisibility(View.VISIBLE);
						popupQuizArea.setVisibility(View.VISIBLE);
						popupQuizPointArea.setVisibility(View.VISIBLE);
					}
					else
						questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);

					questionAreaBtn.setVisibility(View.VISIBLE);
				}
				else
					questionAreaBtn.setVisibility(View.GONE);

				// Betting and card areas are hidden in landscape. The portrait branch shows them
				// again only when their popup counterparts are visible.
				if (bettingArea.getVisibility() == View.VISIBLE)
					bettingArea.setVisibility(View.GONE);

				if (cardArea.getVisibility() == View.VISIBLE)
					cardArea.setVisibility(View.GONE);
			}

			if (isEventClose)
			{
				landscapeScoreArea.setVisibility(View.GONE);

				mentArea.setVisibility(View.GONE);
			}
			else
			{
				landscapeScoreArea.setVisibility(View.VISIBLE);

				timerText.setVisibility(View.INVISIBLE);
				quizPointArea.setVisibility(View.GONE);
				pointAndTimerArea.setVisibility(View.GONE);

				if (event.getType().equals("team_quiz"))
					teamArea.setVisibility(View.VISIBLE);
			}

			if(!event.getScoreFlag().equals("1"))
				popupPointArea.setVisibility(View.INVISIBLE);
			else
				popupPointArea.setVisibility(View.VISIBLE);

			quizArea.setVisibility(View.GONE);
			myStatus.setVisibility(View.INVISIBLE);
			Debug.log("ROUNT GONE");

			etcBtnArea.setVisibility(View.GONE);
			quizRoundArea.setVisibility(View.GONE);
			quizAnswerArea.setVisibility(View.GONE);
			bottomAdPager.setVisibility(View.GONE);
			eventDetailExplain.setVisibility(View.GONE);
			readyContentArea.setVisibility(View.GONE);

			if(rankPopup.getVisibility() == View.VISIBLE)
			{
				Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
				rankPopup.startAnimation(slideDown);
				rankPopup.setVisibility(View.GONE);
			}

			ViewGroup.LayoutParams videoAreaParams = videoArea.getLayoutParams();
			ViewGroup.LayoutParams subscriberViewParams = subscriberView.getLayoutParams();

			if(event.isShowOwnerMsg() && !isEventClose)
			{
				// The landscape video fills the short side minus the status bar, and minus a
				// further 37dp strip when the owner message shows. At density 3 with a 72 px
				// status bar this gives 1080 - (111 + 72) = 897 px.
				videoAreaParams.height = deviceWidth - ((int) (37 * metrics.density) + status_bar_height);
				subscriberViewParams.height = deviceWidth - ((int) (37 * metrics.density) + status_bar_height);
			}
			else
			{
				videoAreaParams.height = deviceWidth - status_bar_height;
				subscriberViewParams.height = deviceWidth - status_bar_height;
			}

			videoArea.setLayoutParams(videoAreaParams);
			subscriberView.setLayoutParams(subscriberViewParams);

			// Resetting showControlArea keeps the flag in line with the hidden controls, so the
			// next toggle starts from the hidden state.
			if(showControlArea)
			{
				subscriberControlArea.setVisibility(View.GONE);
				previewControlArea.setVisibility(View.GONE);
				showControlArea = false;
			}

			ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
			bannerParams.height = deviceWidth - status_bar_height;
			banner.setLayoutParams(bannerParams);

			if(mAttacher == null)
				mAttacher = new PhotoViewAttacher(mainAdImgView);

			// 세로 화면의 하단 패딩을 저장하고 가로 화면에서는 패딩 제거
			portPadding = displayLayout.getPaddingBottom();
			displayLayout.setPadding(0, 0, 0, 0);
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			nowOrientation = 1;

			quizRoundArea.setVisibility(View.VISIBLE);
			eventRightMenuAdapter.setFullScreen(false);
			eventRightMenuAdapter.notifyDataSetChanged();

			if (isQuizPlaying)
			{
				// This mirrors the landscape branch: non-empty popup answers go back into the
				// portrait fields.
				String tempSrvAnswer = popupSrvAnsInputField.getText().toString().trim();
				String tempQuesAnswer = popupQuesAnsInputField.getText().toString().trim();

				if (tempSrvAnswer != null && !tempSrvAnswer.equals(""))
					srvAnsInputField.setText(tempSrvAnswer);

				if (tempQuesAnswer != null && !tempQuesAnswer.equals(""))
					quesAnsInputField.setText(tempQuesAnswer);

				ViewGroup.LayoutParams param = resultIcon.getLayoutParams();
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				resultIcon.setLayoutParams(param);

				quizArea.setVisibility(View.VISIBLE);
				quizPointArea.setVisibility(View.VISIBLE);
				timerText.setVisibility(View.VISIBLE);
				quizAnswerArea.setVisibility(View.VISIBLE);
				eventDetailExplain.setVisibility(View.GONE);
				readyContentArea.setVisibility(View.GONE);
				playQuizPopup.setVisibility(View.GONE);
				popupQuizArea.setVisibility(View.GONE);
				popupQuizPointArea.setVisibility(View.GONE);

				if(popupBettingArea.getVisibility() == View.VISIBLE)
					bettingArea.setVisibility(View.VISIBLE);

				if(popupCardArea.getVisibility() == View.VISIBLE)
					cardArea.setVisibility(View.VISIBLE);
			}
			else
			{
				pointAndTimerArea.setVisibility(View.INVISIBLE);
				timerText.setVisibility(View.INVISIBLE);

				eventDetailExplain.setVisibility(View.VISIBLE);

				if (event.getReadyInfoList() != null)
					readyContentArea.setVisibility(View.VISIBLE);
			}

			if(isEventClose)
			{
				etcBtnArea.setVisibility(View.VISIBLE);
				mentArea.setVisibility(View.GONE);
				myStatus.setVisibility(View.INVISIBLE);

				pointAndTimerArea.setVisibility(View.GONE);
				readyArea.setVisibility(View.GONE);
			}
			else
			{
				pointAndTimerArea.setVisibility(View.VISIBLE);
				myStatus.setVisibility(View.VISIBLE);

				if (event.getType().equals("team_quiz"))
					teamArea.setVisibility(View.VISIBLE);
			}

			if(!event.getScoreFlag().equals("1"))
				pointArea.setVisibility(View.INVISIBLE);
			else
				pointArea.setVisibility(View.VISIBLE);

			toolbar.setVisibility(View.VISIBLE);
			landscapeScoreArea.setVisibility(View.GONE);
			landscapeBackground.setVisibility(View.GONE);	// 가로 화면 어둡게 만들어주는 Background 사라지게 하기
			questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);
			questionAreaBtn.setVisibility(View.GONE);

			ViewGroup.LayoutParams videoAreaParams = videoArea.getLayoutParams();
			ViewGroup.LayoutParams subscriberViewParams = subscriberView.getLayoutParams();

			videoAreaParams.height = portVideoHeight;
			subscriberViewParams.height = portVideoHeight;

			videoArea.setLayoutParams(videoAreaParams);
			subscriberView.setLayoutParams(subscriberViewParams);

			// The preview area is shown again only while the video connection is up.
			if(isConnectOT)
				videoPreviewArea.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
			bannerParams.height = portBannerHeight;
			banner.setLayoutParams(bannerParams);

			// Item 0 is measured only when the list has at least one row, since its height sizes
			// the padding.
			if((event.isShowOwnerMsg() || event.isShowUserComment()) && mentText.getAdapter().getCount() > 0)
			{
				int mentTextAreaWidth = mentText.getWidth();

				// ListView 항목 높이 구하기
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mentTextAreaWidth, View.MeasureSpec.AT_MOST);
				View listItem = mentText.getAdapter().getView(0, null, mentText);
				// A height spec of 0 is MeasureSpec.UNSPECIFIED, so the row takes its natural
				// height within the list width.
				listItem.measure(widthMeasureSpec, 0);

				// The padding is 110dp, plus six rows in "default" mode. At density 3 with 60 px
				// rows that is 330 + 360 = 690 px.
				int bottomPadding = (int) (110 * metrics.density);

				if(mentAreaMode.equals("default"))
					displayLayout.setPadding(0, 0, 0, bottomPadding + (6 * listItem.getMeasuredHeight()));
				else
					displayLayout.setPadding(0, 0, 0, bottomPadding);
			}
		}
	}

	@Override
	public int bettingIcon() {
		return R.drawable.heart_default_btn;
	}

	@Override
	public void changePlayUserCnt(String count) {

	}

	@Override
	public void processQZEND() {

	}

	@Override
	public void processULS() {

	}

	@Override
	public void userInfo(String nickname, String name) {

	}

	@Override
	public void itemSelected(int groupPosition)
	{
		switch (groupPosition)
		{
			case 0:
			{
				// The invite link combines the event ID with the user's own code as the inviter
				// parameter.
				String invite = "http://event-site.example/evt/" + event.getID() + "?inviter=" + app.getMyCode();
				ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Clipboard copy", invite);
				clipboard.setPrimaryClip(clip);

				toast(R.string.invite_link_clipboard_copy);
			}
			break;

			case 1:
			{
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mentArea.setLayoutParams(param);

				int mentTextAreaWidth = mentText.getWidth();

				// ListView 항목 높이 구하기
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mentTextAreaWidth, View.MeasureSpec.AT_MOST);
				int listItemHeight = 0;
				if (mentText.getAdapter().getCount() > 0)
				{
					View listItem = mentText.getAdapter().getView(0, null, mentText);
					listItem.measure(widthMeasureSpec, 0);
					listItemHeight = listItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams layoutParams = mentText.getLayoutParams();
				Resources resources = activity.getApplicationContext().getResources();
				DisplayMetrics metrics = resources.getDisplayMetrics();

				// These branches toggle the chat. Turning it off shrinks the list to 40dp and
				// hides the input. Turning it on sizes the list to six measured rows.
				if (isChatOn)
				{
					isChatOn = false;

					chatFieldArea.setVisibility(View.GONE);
					mentAreaMode = "downsize";

					mentAreaBtn.setImageResource(R.drawable.chat_up);
					mentText.setBackgroundResource(R.drawable.ment_area_down);
					layoutParams.height = (int) (40 * metrics.density);

					mentText.setLayoutParams(layoutParams);

					// Off resets the portrait padding to exactly 110dp. On adds the list height to
					// the current padding, so off then on ends at 110dp plus six rows, as the
					// portrait rotation branch sets.
					if(nowOrientation == 1)
						displayLayout.setPadding(0, 0, 0, (int) (110 * metrics.density));

					mentText.invalidate();

					toast(getString(R.string.chat_off));
					addOptChangeText(getString(R.string.chat_off_msg));

					if(chatField.isFocused())
						Util.hideKeyboard(chatField);
				}
				else
				{
					isChatOn = true;

					chatFieldArea.setVisibility(View.VISIBLE);
					mentAreaMode = "default";

					mentAreaBtn.setImageResource(R.drawable.chat_down);
					mentText.setBackgroundResource(R.drawable.ment_area_up);
					layoutParams.height = 6 * listItemHeight;

					mentText.setLayoutParams(layoutParams);

					if(nowOrientation == 1)
						displayLayout.setPadding(0, 0, 0, displayLayout.getPaddingBottom() + layoutParams.height);

					mentText.invalidate();

					toast(getString(R.string.chat_on));
					addOptChangeText(getString(R.string.chat_on_msg));
				}

				Debug.log("BBBB: mentText: " + mentText.getLayoutParams().height);

				eventRightMenuAdapter.setChatOn(isChatOn);
				eventRightMenuAdapter.notifyDataSetChanged();
			}
			break;
		}

		// Positions 0 and 1 are the same in every menu. With four entries, 2 rotates the screen
		// and 3 moves to the camp. With more than four, 2 is the video call, 3 rotates and 4 moves
		// to the camp.
		if(arrayGroup.size() == 4)
		{
			switch (groupPosition)
			{
				case 2:	// 화면 회전
				{
					// fullScreenFlag records which orientation lock was last requested, so the
					// same entry switches between landscape and portrait.
					if(!fullScreenFlag)
					{
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						fullScreenFlag = true;
					}
					else
					{
						// The label goes back to the full screen text only when returning to
						// portrait.
						arrayGroup.set(2, getString(R.string.full_screen));
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						fullScreenFlag = false;
					}

					eventRightMenuAdapter.setFullScreen(fullScreenFlag);
					eventRightMenuAdapter.notifyDataSetChanged();
				}
				break;

				case 3:
				{
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setMessage(getString(R.string.move_to_camp_question))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									stopSound();
									activity.switchToCamp(event.getCampNo());
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				break;
			}
		}
		else if(arrayGroup.size() > 4)
		{
			switch (groupPosition)
			{
				case 2:
				{
					AlertDialog dialog;

					// vcsOnOffFlag chooses between the disconnect and connect dialogs. Only the
					// positive buttons change it.
					if(vcsOnOffFlag)
					{
						dialog = new AlertDialog.Builder(activity)
								.setTitle(Html.fromHtml("<b>" + getString(R.string.video_call_disconnect_title) + "</b>"))
								.setMessage(getString(R.string.video_call_disconnect_message))
								.setPositiveButton(getString(R.string.disconnected), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Disconnecting stops the stream only if a connection
										// exists. The flag is cleared either way.
										if(isConnectOT)
										{
											setVideoSessionPause();
											videoSession.disconnect();

											subscriberControlArea.setVisibility(View.GONE);
											landscapeAudioBtn.setVisibility(View.GONE);
											// Removing the pending controller callback stops a
											// scheduled run from toggling the controls after the
											// state changed here.
											defaultHandler.removeCallbacks(videoControllerRun);
										}

										vcsOnOffFlag = false;
									}
								})
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();

					}
					else
					{
						dialog = new AlertDialog.Builder(activity)
								.setTitle(Html.fromHtml("<b>" + getString(R.string.video_call_connect_title) + "</b>"))
								.setMessage(getString(R.string.video_call_connect_message))
								.setPositiveButton(getString(R.string.connect), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which)
									{
										// An mpState of 2 or more adds the ":mp" marker to the
										// connect request. Otherwise the message is identical. ID
										// and phone both go through Define.gtEnc.
										if(mpState < 2)
											app.write(String.format("M;VCS:CON,ON:%s,%s;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);
										else
											app.write(String.format("M;VCS:CON,ON:%s,%s:mp;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);

										// The flag and controls are set as soon as the request is
										// written, and the loading dialog covers the wait for the
										// connection.
										vcsOnOffFlag = true;

										subscriberControlArea.setVisibility(View.VISIBLE);
										landscapeAudioBtn.setVisibility(View.VISIBLE);

										activity.showLoadingDlg();

										defaultHandler.removeCallbacks(videoControllerRun);
									}
								})
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
					}

					dialog.show();

					// show() does not block, so this runs before the user answers. It reflects
					// vcsOnOffFlag as it was when the dialog opened.
					eventRightMenuAdapter.setThankTalkOn(!vcsOnOffFlag);
					eventRightMenuAdapter.notifyDataSetChanged();
					break;
				}

				case 3:	// 화면 회전
				{
					if(!fullScreenFlag)
					{
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						fullScreenFlag = true;
					}
					else
					{
						arrayGroup.set(3, getString(R.string.full_screen));
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						fullScreenFlag = false;
					}

					eventRightMenuAdapter.setFullScreen(fullScreenFlag);
					eventRightMenuAdapter.notifyDataSetChanged();
				}
				break;

				case 4:
				{
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setMessage(getString(R.string.move_to_camp_question))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									stopSound();
									activity.switchToCamp(event.getCampNo());
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				break;
			}
		}

		// The right menu closes after any selection, including positions no case handles.
		eventRightMenu.setVisibility(View.GONE);
	}
}
