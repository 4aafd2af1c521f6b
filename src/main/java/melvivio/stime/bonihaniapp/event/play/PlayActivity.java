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

            // With no client core, event data is fetched first. Otherwise initialisation starts
            // directly.
            if (app.getSTimeClientCore() == null) {    // 클라이언트 코어가 없으면 이벤트 정보를 받아온다.
                getEventData();
            } else {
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
}
