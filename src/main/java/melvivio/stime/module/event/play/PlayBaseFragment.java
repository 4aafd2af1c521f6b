/*
 * Runs the quiz play screen during a live event. Each quiz view has a landscape popup twin, and
 * question text, images, timers, answers and betting chips are written to both sets side by side.
 * Server messages come in through public methods. changeSetting applies sound and
 * streaming-address switches. questionSetting, startTimer and remainTimeCheck lay out a question
 * and count it down. processStans and processStsrv turn answer statistics into rows for the
 * setResult hooks, and explainSetting and setResultPopup show the outcome. Sound is gated on the
 * shared flags currentCallState, isOnActivityPause, isStreaming, isConnectOT and isEventClose. A
 * second strand plays the event video in a WebView, a VideoView or ExoPlayer, and stores the
 * viewing position locally and on the server so playback can resume.
 */
package melvivio.stime.module.event.play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.RoomStreamingViewDB;
import melvivio.stime.module.event.object.AnswerIn;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Example;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.QuizResult;
import melvivio.stime.module.event.object.RoomStreamingView;
import melvivio.stime.module.event.object.Stans;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.EventStreamingVideoView;
import melvivio.stime.module.util.FullScreenWebChromeClient;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Sound;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class PlayBaseFragment extends BaseFragment {

    //video streaming
    protected EventStreamingVideoView video;
    /**
     * Shows the seconds left before the video ad may be skipped. setVideoAd turns it into a
     * clickable SKIP label when its 6-second countdown ends.
     */
    protected TextView videoAdSkipText;
    protected FullScreenWebChromeClient videoFullScreen;
    protected WebView videoWebView;
    protected ExoPlayer exoPlayer;
    protected PlayerView exoPlayerView;
    protected boolean isStreaming;
    /**
     * Repeating 5-second timer that writes the playback position to the local database. Its
     * onFinish starts it again, so it keeps firing until it is cancelled. The VideoView and
     * ExoPlayer paths each create one into this same field, and stopStreaming cancels whichever is
     * current.
     */
    protected CountDownTimer videoCheckTimer;
    protected ImageView banner;
    protected ImageView subAdImgView;
    protected ImageView mainAdImgView;
    /**
     * Only cancelled in this class, after a null check, by closeMainAd and finishSetting.
     */
    CountDownTimer mainAdTimer;
    protected View mainAdPopup;
    protected View videoAdPopup;
    protected VideoView adVideoView;
    protected TextView mainAdTickTock;
    protected Button mainAdCloseBtn;
    protected View videoArea;
    /**
     * Position in subAds of the ad the rotation handler shows next. It wraps to 0 after the last
     * entry.
     */
    private int index;
    /**
     * Index of the ad last decoded into subAdImgView, or -1 while none has loaded. It lets the
     * handler skip decoding the same file again, and it tells the handler that no file was
     * available at all.
     */
    private int tmpIndex;
    /**
     * Ad keys for the current page, split from a comma list. It starts as an empty array, so the
     * length test in setSubAd is valid before any ads arrive.
     */
    private String[] subAds = new String[0];
    /**
     * Drives the sub-ad rotation with message 0. setSubAd removes pending messages before it
     * builds a new handler, so an old loop does not keep running beside the new one.
     */
    private Handler subAdHandler;

    //callback
    protected DialogInterface streamAlert = null;

    //phone call listener
    protected TelephonyManager telManager;
    protected PhoneStateListener phoneStateListener;
    /**
     * Either TelephonyManager.CALL_STATE_IDLE or -1, where -1 stands for any non-idle call state.
     * Every sound path in this class first checks that it is not -1.
     */
    protected int currentCallState;

    //quiz area
    protected View finishArea;
    protected View quizArea;
    protected View quesAnsInputArea;
    protected EditText quesAnsInputField;
    protected Button quesAnsSendBtn;
    protected View srvAnsInputArea;
    protected EditText srvAnsInputField;
    protected Button srvAnsSendBtn;
    protected View quizRoundArea;
    protected TextView quizNo;
    protected View pointArea;
    protected TextView pointText;
    protected View quizAnswerArea;
    protected View questionArea;
    protected ImageView questionImg;
    protected TextView questionText;
    protected TextView timerText;
    protected TextView wordSetupText;
    protected View pointAndTimerArea;
    protected View quizPointArea;
    protected ConstraintLayout sendPhotoArea;
    protected Button sendPhotoBtn;
    protected Button filmingBtn;
    protected ImageView imgCheckView;
    protected ImageView imgCloseView;

    //popup quiz area
    protected View playQuizPopup;
    protected Button popupSendPhotoBtn;
    protected ConstraintLayout popupSendPhotoArea;
    protected Button popupFilmingBtn;
    protected ImageView popupImgCheckView;
    protected ImageView popupImgCloseView;
    protected ImageView popupBg;
    protected View popupQuizArea;
    protected View popupQuizPointArea;
    protected TextView popupQuizNo;
    protected View popupPointArea;
    protected TextView popupPointText;
    protected View popupTimerAndExplainArea;
    protected TextView popupTimerText;
    protected View popupQuestionArea;
    protected ImageView popupQuestionImg;
    protected TextView popupQuestionText;
    protected View popupSrvAnsInputArea;
    protected EditText popupSrvAnsInputField;
    protected Button popupSrvAnsSendBtn;
    protected View popupQuesAnsInputArea;
    protected EditText popupQuesAnsInputField;
    protected Button popupQuesAnsSendBtn;
    protected TextView popupWordSetupText;

    //answer area and explain
    protected View explainRootArea;
    protected View explainArea;
    protected TextView answerText;
    protected ImageView explainDotLine;
    protected TextView explainAnswer;
    protected ImageView explainImg;
    protected TextView explainText;
    protected LinearLayout exArea;
    protected View wrdInputArea;
    protected View oxArea;
    protected View bettingArea;
    protected ImageView moreBtn;

    //popup answer area and explain
    protected View popupExplainArea;
    protected TextView popupAnswerText;
    protected ImageView popupExplainDotLine;
    protected TextView popupExplainAnswer;
    protected ImageView popupExplainImg;
    protected TextView popupExplainText;
    protected LinearLayout popupExArea;
    protected View popupWrdInputArea;
    protected View popupOxArea;
    protected View popupBettingArea;

    //ready / score
    protected View readyArea;
    protected TextView readyText;
    protected ImageView readyIcon;
    protected Animation readyAni;
    protected ImageView counting;
    protected View waitingPopup;
    protected TextView pastScoreText;
    protected TextView newScoreText;
    protected View scoreArea;
    protected TextView scoreText;
    protected TextView rankText;
    protected TextView rankTitle;

    //other
    protected View heartArea;
    protected TextView heartText;
    protected View displayArea;
    protected View landscapeScoreArea;
    protected TextView landscapeScoreText;
    protected TextView landscapeRankText;
    protected View landscapeBackground;

    //result popup
    protected View resultOXPopup;
    protected View resultOxRootArea;
    protected ImageView resultIcon;
    protected View resultScoreArea;
    protected TextView resultExText;
    protected TextView resultText;

    //landscape
    protected LinearLayout landscapeScore;
    protected LinearLayout landscapeRank;
    protected LinearLayout landscapeHeart;
    protected TextView landscapeHeartCnt;

    //rank
    protected View rankPopup;
    protected ImageView rankCloseBtn;
    protected ListView rankListView;

    //ox
    protected ImageView oBtn;
    protected View oBtnBg;
    protected ImageView oCorIcon;
    protected TextView oPercentage;
    protected ProgressBar oPrgsBar;
    protected View oPrgsBarArea;
    protected ImageView xBtn;
    protected View xBtnBg;
    protected ImageView xCorIcon;
    protected TextView xPercentage;
    protected ProgressBar xPrgsBar;
    protected View xPrgsBarArea;

    //popup ox
    protected ImageView popupOBtn;
    protected View popupOBtnBg;
    protected ImageView popupOCorIcon;
    protected TextView popupOPercentage;
    protected ProgressBar popupOPrgsBar;
    protected View popupOPrgsBarArea;
    protected ImageView popupXBtn;
    protected View popupXBtnBg;
    protected ImageView popupXCorIcon;
    protected TextView popupXPercentage;
    protected ProgressBar popupXPrgsBar;
    protected View popupXPrgsBarArea;

    //network error
    protected View networkErrorPopup;
    protected ImageView networkErrorIcon;

    //betting
    protected TextView bettingInfoText;
    protected TextView bettingPointText;
    protected TextView bettingScoreType;
    protected ImageView minusBtn;
    protected ImageView plusBtn;
    protected ArrayList<ImageView> chips;
    protected TextView popupBettingInfoText;
    protected TextView popupBettingPointText;
    protected TextView popupBettingScoreType;
    protected ImageView popupMinusBtn;
    protected ImageView popupPlusBtn;
    protected ArrayList<ImageView> popupChips;
    /**
     * Chips the player can still bet. It starts at 20 and betting subtracts the selected count
     * from it.
     */
    protected int totalSpendableChips = 20;
    /**
     * Number of chips currently selected. Chip images with an index below this value show the
     * selected icon, and setBettingPoint multiplies the quiz point by it.
     */
    protected int selectChipsCnt = 1;

    /**
     * Current question. The question, betting, statistics and result methods read its type and
     * point without a null check, so it must be set before any of them runs.
     */
    protected Quiz quiz;
    protected QuizResult quizResult;
    /**
     * Seconds allowed for the current question. questionSetting sets it to -1 when the limit text
     * cannot be parsed, and -1 hides the timer.
     */
    protected int quizlimitTime;
    protected String surveyInputAnswer = "";
    /**
     * Answer typed for the current question. While it is empty, the countdown switches to fast
     * ticking near the end. Once an answer is stored, the slow loop stays.
     */
    protected String quizInputAnswer = "";
    /**
     * Image host prefix taken from the metadata in onCreateView. With no metadata it stays empty,
     * so image URLs built later start with the directory part alone.
     */
    protected String imgHost = "";
    protected String quizImgUrl = "";
    /**
     * Running countdown, or null when none runs. Many checks treat a non-null value as "a question
     * is being timed".
     */
    protected CountDownTimer timer;
    /**
     * Remaining seconds most recently reported by the server through remainTimeCheck.
     * enterCompleteSurveyAnswer reuses it to time the follow-up question.
     */
    protected int remainSec;
    /**
     * Whole seconds left on the local countdown, refreshed on every tick. remainTimeCheck compares
     * it with remainSec.
     */
    protected int remainTimerSec;

    //option
    protected boolean isSoundBGM = true;
    protected boolean isSoundEffect = true;
    /**
     * When false, the question and survey text are replaced by the vision_mode_help string. The
     * question image is still shown.
     */
    protected boolean isShowQuestion = true;
    /**
     * Ticking stage of the current countdown: 1 before the first tick, 2 once the slow loop has
     * started, and 3 once fast ticking has started. playSound, changeSetting and stopStreaming use
     * it to resume the matching sound.
     */
    protected int soundCount = 1;
    /**
     * Set by finishSetting. The delayed close in closeSetting checks it so that eventFinish is not
     * called after the event has already finished.
     */
    protected boolean isEventFinish;
    /**
     * While true, changeSetting neither starts streaming nor restarts sounds, and playSound stays
     * silent.
     */
    protected boolean isConnectOT;
    protected boolean isEventClose;
    /**
     * True between onPause and onResume. Timer ticks and server messages that arrive meanwhile
     * check it and skip sound.
     */
    protected boolean isOnActivityPause;

    /**
     * Address of the stream now playing. Server viewing records are matched to it after their
     * android_url is passed through Define.gtDec.
     */
    protected String eventStreamingUrl = "";
    /**
     * Rows of the server's my_list reply. The code reads the keys room_no, cafe_no, wdate,
     * playing_time, android_url and complete. getStreamingViewList replaces its contents on every
     * successful reply.
     */
    protected ArrayList<HashMap<String, String>> roomStreamingViewList = new ArrayList<>();
    /**
     * Duration string reported by the web player in onPlayerReady, possibly with a decimal part.
     * stopStreaming compares its integer part with the saved position.
     */
    protected String videoDuration = "";
    protected int liveClickCount = 0;

    /**
     * Sets up sound, image paths and the call listener, and starts loading saved viewing
     * positions. It returns null, so no layout is inflated by this method and the view fields are
     * not assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //setup sound
        Sound.setContext(activity);
        Sound.clearWithoutBGM();
        // BGM runs at 0.03 and effects at 0.08. stopSound and playStreaming lower effects to 0.05,
        // and playSound and stopStreaming raise them back to 0.08.
        Sound.setBGMVolume(0.03f);
        Sound.setEffectVolume(0.08f);

        //initialize var
        if(app.metaDataExist()) {
            // Without metadata, imgHost and quizImgUrl stay empty strings, and the quiz image URL
            // becomes just the file name.
            imgHost = BaseApp.getMetaData().getSubImgHost();
            quizImgUrl = BaseApp.getMetaData().getImgDir("quiz");
        }

        // telManager must exist before bindListeners runs, because bindListeners registers its
        // listener on it.
        telManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is assumed idle until the listener reports otherwise, so sound may start
        // right away.
        currentCallState = TelephonyManager.CALL_STATE_IDLE;

        // From here until finishSetting unregisters the listener, call state changes reach this
        // fragment.
        bindListeners();

        // This fills roomStreamingViewList with the saved viewing positions. If playback is
        // prepared before the reply arrives, no server record is found. Without an event the
        // subclass shows its own message and closes.
        if (app.getEvent() != null) getStreamingViewList();

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before playSound because playSound does nothing while the fragment
        // counts as paused.
        isOnActivityPause = false;
        playSound();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is set before the sounds are released, so timer ticks and server messages
        // arriving later skip sound instead of restarting it.
        isOnActivityPause = true;

        //sound
        Sound.pauseBGM();
        // Loop, sequence and effect players are all released here. onResume only restarts BGM and
        // the ticking stage through playSound, and other effects start again when the next event
        // plays them.
        Sound.stopLoop();
        Sound.releaseSeqPlay();
        Sound.release();
    }

    //bind listeners
    private void bindListeners() {

        //phone call 리시버
        phoneStateListener = new PhoneStateListener() {
            // Registered by telManager.listen below. Any state other than idle counts as being on
            // a call.
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                //Idle 상태가 아니면 통화 중으로 보고 사운드를 막는다
                if (state == TelephonyManager.CALL_STATE_IDLE ) {
                    // Returning to idle restarts BGM and the ticking sound for the current stage
                    // through playSound.
                    currentCallState = TelephonyManager.CALL_STATE_IDLE;
                    playSound();
                }
                else {
                    // -1 is a sentinel that every sound path checks, so ringing and off-hook both
                    // silence the game.
                    currentCallState = -1;
                }
            }
        };
        // The listener stays registered until finishSetting switches it to LISTEN_NONE.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    //해당 fragment가 top으로 올라왔을 때 사운드를 시작한다
    public void playSound() {
        // The effect volume is restored to 0.08 even when the checks below end up playing nothing.
        Sound.setEffectVolume(0.08f);
        // Without a client core, nothing plays at all.
        if(app.getSTimeClientCore() == null)
            return;

        // Sound starts only when every gate holds: no call, this fragment on top, not paused, no
        // stream playing, isConnectOT false and the event not closed.
        if(currentCallState != -1 ) {
            if (activity.isPlayTopFragment()) {
                if (!isOnActivityPause) {

                    if (!isStreaming) {

                        if(!isConnectOT){

                            if(!isEventClose) {

                                // BGM follows the admin switch. When it is off, BGM is paused
                                // rather than released, so turning it back on resumes it.
                                if (isSoundBGM) {
                                    Sound.startBGM(activity, R.raw.bgm);
                                }
                                else {
                                    Sound.pauseBGM();
                                }

                                // Stage 1 is left alone here because the timer's next tick starts
                                // the slow loop itself. Stages 2 and 3 are resumed now, because
                                // their tick-driven switches have already happened.
                                if (isSoundEffect) {
                                    // Example: a timer with soundCount 2 restarts the slow loop,
                                    // and one with soundCount 3 replays the fast clip from its
                                    // start.
                                    if (timer != null && soundCount == 2) {
                                        Sound.stopLoop();
                                        Sound.playLoop(R.raw.ticking_slow);
                                    }
                                    else if (timer != null && soundCount == 3) {
                                        Sound.stopLoop();
                                        Sound.releaseSeqPlay();
                                        Sound.play(new int[]{R.raw.ticking_fast});
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //배경음과 Timer 관련 사운드를 중단한다
    public void stopSound() {

        // Stops BGM and the ticking sounds and lowers effects to 0.05. Unlike onPause, it does not
        // release the effect player.
        Sound.pauseBGM();
        Sound.stopLoop();
        Sound.releaseSeqPlay();
        Sound.setEffectVolume(0.05f);
    }

    public void playClickSound() {
        // Unlike the other sound paths, this does not check the pause, top-fragment or streaming
        // state. Only a call or the effect switch silences the click.
        if(currentCallState != -1 ) {
            if (isSoundEffect) {
                Sound.play(R.raw.click);
            }
        }
    }


    /**
     * Applies admin settings from a message whose field 0 is ETC. Field 1 holds colon-separated
     * entries, each made of a name and a value separated by a comma. For example "bgm,0:effect,1"
     * turns BGM off and effects on. An ST entry carries a streaming address that is passed through
     * Define.gtDec before use.
     */
    public void changeSetting(SegioMessage sgMsg, Event m_event) {

        Debug.log("changeSetting: " + sgMsg.getRawMsg());

        // Messages with any other first field are ignored.
        if(sgMsg.get(0).equals("ETC")) {

            String settingStr = sgMsg.get(1);

            String[] settingSplit = settingStr.split(":");

            for (String setting : settingSplit) {

                // String.split drops trailing empty parts, so "ST," and "ST" both give one element
                // and land in the branch that ends the stream.
                String[] detailSplit = setting.split(",");

                if (detailSplit[0].equals("bgm")) { //배경음
                    if (detailSplit.length > 1) {
                        // "0" turns the sound off. Any other value turns it on.
                        if (detailSplit[1].equals("0")) {
                            // The toast appears only when the setting actually changes, so a
                            // repeated message stays quiet.
                            if (isSoundBGM)
                                toast(R.string.bgm_off_by_admin);
                            isSoundBGM = false;
                            Sound.pauseBGM();
                        } else {
                            if(!isSoundBGM)
                                toast(R.string.bgm_on_by_admin);
                            isSoundBGM = true;

                            // BGM starts at once only when no call is active, the fragment is
                            // resumed and on top, no stream plays and isConnectOT is false.
                            // Otherwise playSound starts it later.
                            if(currentCallState != -1 ) {
                                if (!isOnActivityPause) {
                                    if (activity.isPlayTopFragment()) {
                                        if (!isStreaming) {

                                            if (!isConnectOT) {
                                                Sound.startBGM(activity, R.raw.bgm);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (detailSplit[0].equals("effect")) { //효과음
                    if (detailSplit.length > 1) {
                        // Turning effects off also stops a ticking loop that is already running.
                        if (detailSplit[1].equals("0")) {
                            isSoundEffect = false;
                            Sound.stopLoop();
                            Sound.releaseSeqPlay();

                        } else {
                            isSoundEffect = true;

                            if(currentCallState != -1 ) {
                                if (!isOnActivityPause) {
                                    if (activity.isPlayTopFragment()) {
                                        if (!isStreaming) {
                                            if (!isConnectOT) {
                                                // Effects turned back on resume the ticking stage
                                                // the countdown has already reached.
                                                if (timer != null && soundCount == 2) {
                                                    Sound.stopLoop();
                                                    Sound.playLoop(R.raw.ticking_slow);
                                                }
                                                else if (timer != null && soundCount == 3) {
                                                    Sound.stopLoop();
                                                    Sound.releaseSeqPlay();
                                                    Sound.play(new int[]{R.raw.ticking_fast});
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (detailSplit[0].equals("ST")) { //실시간 주소
                    if (detailSplit.length > 1) {

                        //주소 디코드 필요함
                        String streaming_url = Define.gtDec(detailSplit[1]);
                        // The address is stored before any other check, so it is updated even when
                        // playback is not started.
                        eventStreamingUrl = streaming_url;
                        // While a stream plays, a new address restarts playback. When it matches
                        // the event's stored address, nothing happens and no toast is shown.
                        if (isStreaming) {

                            if (!m_event.getStreamingUrl().equals(streaming_url)) {
                                stopStreaming();
                                toast(getString(R.string.streaming_address_change));

                                // While paused or with isConnectOT set, the address is recorded
                                // but not played.
                                if(!isOnActivityPause) {
                                    if(!isConnectOT)
                                        playStreaming(streaming_url);
                                }

                                m_event.setStreamingUrl(streaming_url);
                            }

                        } else {

                            // With no stream playing, any address starts playback, subject to the
                            // same pause and isConnectOT checks.
                            if(!isOnActivityPause) {
                                if(!isConnectOT)
                                    playStreaming(streaming_url);
                            }

                            m_event.setStreamingUrl(streaming_url);
                        }
                    }
                    else if(isStreaming){
                        toast(getString(R.string.streaming_ended));
                        stopStreaming();
                        m_event.setStreamingUrl("");
                    }
                }
            }
        }
    }

    public void readyForNextQuizSetting(final AnimationDrawable ani) {
        // Clears the quiz popups first, so the waiting popup is shown alone. The sub-ad rotation
        // keeps going only while this popup stays visible.
        hidePopup();

        //ready for the next quiz
        waitingPopup.setVisibility(View.VISIBLE);

        // The start sound plays only when no call is active, effects are on, and the fragment is
        // resumed and on top. Sound.release runs before it so other effects do not overlap it.
        if(currentCallState != -1 ) {
           if (isSoundEffect) {
               if (!isOnActivityPause) {
                   if (activity.isPlayTopFragment()) {
                       Sound.release();
                       Sound.play(R.raw.start_play);
                   }
               }
           }
        }

        counting.setVisibility(View.VISIBLE);
        counting.setImageDrawable(ani);
        // The countdown animation is started from a post delayed 200 ms on the counting view, not
        // inside this call.
        counting.postDelayed(new Runnable() {
            @Override
            public void run() {
                ani.start();
            }
        },200);
    }

    /**
     * Lays out a new question. It clears earlier answers, shows the portrait or landscape set by
     * the current orientation, and empties every answer area. It then fills point, number, text
     * and image, asks a hook for the answer layout and starts the timer. questionImgFile is a
     * local copy of the question image that is used when it exists and is not empty.
     */
    public void questionSetting(File questionImgFile) {

        //empty input area
        surveyInputAnswer = "";
        // Both answers are cleared, so the timer's fast-ticking switch and the empty-answer checks
        // start fresh.
        quizInputAnswer = "";

        Debug.log("hidePopup");
        hidePopup();

        // A betting area left open from the last question is hidden. Subclasses show it again if
        // needed.
        hideBettingPopup();

        // Portrait shows the inline quiz areas and hides the popup quiz. Landscape does the
        // reverse, so only one of the two sets is visible.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            Debug.log("portrait!");
            quizArea.setVisibility(View.VISIBLE);
            quizAnswerArea.setVisibility(View.VISIBLE);
            quizRoundArea.setVisibility(View.VISIBLE);
            popupQuizArea.setVisibility(View.INVISIBLE);
            quizPointArea.setVisibility(View.VISIBLE);
            pointAndTimerArea.setVisibility(View.VISIBLE);

        }
        else {

            Debug.log("LANDSCAPE !!");
            quizArea.setVisibility(View.GONE);
            quizAnswerArea.setVisibility(View.GONE);
            quizRoundArea.setVisibility(View.GONE);
            popupQuizArea.setVisibility(View.VISIBLE);
            quizPointArea.setVisibility(View.GONE);
            pointAndTimerArea.setVisibility(View.GONE);

        }

        explainArea.setVisibility(View.GONE); //설명 영역 지우기
        explainRootArea.setVisibility(View.VISIBLE);

        wrdInputArea.setVisibility(View.GONE); //주관식 영역 지우기

        exArea.setVisibility(View.GONE); //객관식 영역 지우기
        // Option views from the previous question are removed, since the sel layout hook adds new
        // ones.
        exArea.removeAllViews();

        oxArea.setVisibility(View.GONE); //OX 영역 지우기

        popupExplainArea.setVisibility(View.GONE); //설명 영역 지우기
        popupTimerAndExplainArea.setVisibility(View.VISIBLE);
        popupWrdInputArea.setVisibility(View.GONE); //주관식 영역 지우기
        popupExArea.setVisibility(View.GONE); //객관식 영역 지우기
        popupExArea.removeAllViews();
        popupOxArea.setVisibility(View.GONE); //OX 영역 지우기

        //poinText
        int pointInt = Integer.parseInt(quiz.getPoint());
        // The point string is parsed with Integer.parseInt just above, and a non-integer throws
        // out of this method. The format groups thousands, so 12000 becomes "12,000" in a locale
        // that uses commas.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        String point = decimalFormat.format(pointInt);
        pointText.setText(point);
        popupPointText.setText(point);

        quesAnsSendBtn.setVisibility(View.VISIBLE); //퀴즈 정답 전송 버튼 보여주기
        popupQuesAnsSendBtn.setVisibility(View.VISIBLE); //퀴즈 정답 전송 버튼 보여주기

        //quiz type check
        Debug.log("QuizType1:  " + quiz.getType());

        // The answer text from the last explanation is cleared in both views.
        setExplainAnswer("");

        // The type is matched by substring. "srv" is tested first, so a survey type shows the
        // survey text and image even when it also contains "po".
        if(quiz.getType().contains("srv")) {
            // Survey questions and "po" types get an "S" prefix, and other types get "Q". For
            // example, number 3 of a plain type shows "Q3.".
            quizNo.setText("S" + quiz.getNo() + ".");
            popupQuizNo.setText("S" + quiz.getNo() + ".");

            Debug.log("isShow: " + isShowQuestion);
            if(isShowQuestion) {
                questionText.setText(quiz.getSurvey());
                popupQuestionText.setText(quiz.getSurvey());
            }
            else {
                questionText.setText(getString(R.string.vision_mode_help));
                popupQuestionText.setText(getString(R.string.vision_mode_help));
            }

            // The local file is preferred when it is a non-empty regular file. Otherwise the image
            // loads from imgHost + quizImgUrl + the image name, and default_event is shown if that
            // load fails.
            if(quiz.getSurveyImg() != null){
                if (questionImgFile != null && questionImgFile.isFile() && questionImgFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(questionImgFile.getAbsolutePath());
                    Glide.with(this).load(bitmap).fitCenter().into(questionImg);
                    Glide.with(this).load(bitmap).fitCenter().into(popupQuestionImg);
                }
                else {
                    // Each of the two image views gets its own Glide request, so the bitmap or URL
                    // is loaded twice.
                    String url_img = String.format("%s%s", imgHost, quizImgUrl + quiz.getSurveyImg());
                    Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(questionImg);
                    Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(popupQuestionImg);
                }
                questionImg.setVisibility(View.VISIBLE);
                popupQuestionImg.setVisibility(View.VISIBLE);
            }
            else {
                questionImg.setVisibility(View.GONE);
                popupQuestionImg.setVisibility(View.GONE);
            }
        }
        else{

            if(quiz.getType().contains("po")) {
                quizNo.setText("S" + quiz.getNo() + ".");
                popupQuizNo.setText("S" + quiz.getNo() + ".");
            }
            else {
                quizNo.setText("Q" + quiz.getNo() + ".");
                popupQuizNo.setText("Q" + quiz.getNo() + ".");
            }

            if(isShowQuestion) {
                questionText.setText(quiz.getQuestion());
                popupQuestionText.setText(quiz.getQuestion());
            }
            else {
                questionText.setText(getString(R.string.vision_mode_help));
                popupQuestionText.setText(getString(R.string.vision_mode_help));
            }


            if(quiz.getQuestionImg() != null){

                if (questionImgFile != null && questionImgFile.isFile() && questionImgFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(questionImgFile.getAbsolutePath());
                    Glide.with(this).load(bitmap).fitCenter().into(questionImg);
                    Glide.with(this).load(bitmap).fitCenter().into(popupQuestionImg);
                }
                else {
                    String url_img = String.format("%s%s", imgHost, quizImgUrl + quiz.getQuestionImg());
                    Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(questionImg);
                    Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(popupQuestionImg);
                }
                questionImg.setVisibility(View.VISIBLE);
                popupQuestionImg.setVisibility(View.VISIBLE);
            }
            else {
                questionImg.setVisibility(View.GONE);
                popupQuestionImg.setVisibility(View.GONE);
            }
        }


        // Only the first matching type gets a layout hook, in the order sel, wrd, ox. A type that
        // contains none of these gets no answer layout.
        if(quiz.getType().contains("sel")){ // 선택 퀴즈

            //question layout
            initSelLayout();

        }
        else if(quiz.getType().contains("wrd")){  //단문형 퀴즈

            //question layout
            initWrdLayout();

        }
        else if(quiz.getType().contains("ox")) { //ox퀴즈
            //question layout
            initOXLayout();
        }

        // -1 stays if the limit does not parse as an integer, and that hides the timer below.
        quizlimitTime = -1;

        try {
            quizlimitTime = Integer.parseInt(quiz.getTimeLimit());
        }catch (Exception e){
            Debug.err(e);
        }

        // A limit of 0 means no timer. Example: "30" starts a 30-second countdown, while "0" or
        // "abc" hide the timer text.
        if(quizlimitTime != 0 && quizlimitTime != -1) {
            timerText.setVisibility(View.VISIBLE);
            popupTimerText.setVisibility(View.VISIBLE);

            // A new countdown starts only when none runs and the limit is under 100 seconds. A
            // limit of 120, or a timer already running, shows a hidden "- -".
            if(timer == null && quizlimitTime < 100 )
                startTimer(quizlimitTime);
            else {
                timerText.setText("- -");
                popupTimerText.setText("- -");
                timerText.setVisibility(View.INVISIBLE);
                popupTimerText.setVisibility(View.INVISIBLE);
            }
        }
        else{
            timerText.setVisibility(View.INVISIBLE);
            popupTimerText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called once the survey part has been answered. It animates both quiz areas and then switches
     * them to the quiz question that follows. The countdown here uses remainSec, the remaining
     * time last reported by the server, rather than the question's own limit.
     */
    public void enterCompleteSurveyAnswer(String input, File questionImgFile) {

        // One Animation object drives both areas, so they scale in step.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.question_scale);
        quizArea.startAnimation(animation);
        popupQuizArea.startAnimation(animation);

        surveyInputAnswer = input;

        // An empty survey answer on a wrd question calls the disable hook for the survey word
        // button.
        if(surveyInputAnswer.isEmpty() && quiz.getType().contains("wrd")) {
            disableSurveyWrdBtn();
        }

        // The server's remaining time must be between 1 and 99 seconds to start a countdown. With
        // 0, or with a timer already running, the timer text is hidden.
        if(timer == null && remainSec < 100 && remainSec > 0)
            startTimer(remainSec);
        else {
            timerText.setText("- -");
            popupTimerText.setText("- -");
            timerText.setVisibility(View.INVISIBLE);
            popupTimerText.setVisibility(View.INVISIBLE);
        }

        // The quiz question and its image replace the survey ones, using the same
        // local-file-or-URL rule as questionSetting.
        if(isShowQuestion) {
            questionText.setText(quiz.getQuestion());
            popupQuestionText.setText(quiz.getQuestion());
        }
        else {
            questionText.setText(getString(R.string.vision_mode_help));
            popupQuestionText.setText(getString(R.string.vision_mode_help));
        }

        if(quiz.getQuestionImg() != null){
            if (questionImgFile != null && questionImgFile.isFile() && questionImgFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(questionImgFile.getAbsolutePath());
                Glide.with(this).load(bitmap).fitCenter().into(questionImg);
                Glide.with(this).load(bitmap).fitCenter().into(popupQuestionImg);
            }
            else {
                String url_img = String.format("%s%s", imgHost, quizImgUrl + quiz.getQuestionImg());
                Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(questionImg);
                Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(popupQuestionImg);
            }
            questionImg.setVisibility(View.VISIBLE);
            popupQuestionImg.setVisibility(View.VISIBLE);
        }
        else {
            questionImg.setVisibility(View.GONE);
            popupQuestionImg.setVisibility(View.GONE);
        }
    }

    public void enterCompleteQuestionAnswer(String input) {
        // Storing a non-empty answer stops the running countdown from switching to fast ticking.
        quizInputAnswer = input;

        // An empty answer on a wrd question calls the disable hook for the quiz word button.
        if(quizInputAnswer.isEmpty() && quiz.getType().contains("wrd")) {
            disableQuizWrdBtn();
        }
    }

    public void remainTimeCheck(SegioMessage sgMsg) {
        // The remaining seconds are read from the server message through AnswerIn.
        AnswerIn answerIn = new AnswerIn(sgMsg);

        remainSec = answerIn.getRemainSec();
        // A remaining time of 0 or less is ignored, and so are times of 100 seconds or more.
        if(remainSec > 0) { //남은시간 체크
            // With no local timer, the countdown starts from the server's figure.
            if (timer == null && remainSec < 100)
                startTimer(remainSec);
            if (timer != null && remainSec < 100) {
                //타이머와 서버의 남은 시간이 2초 넘게 차이 나면 타이머를 다시 시작한다
                if(remainTimerSec-remainSec > 2 || remainSec-remainTimerSec > 2) {
                    // Drift of more than 2 seconds either way restarts the countdown at the
                    // server's value. For example, local 20 against server 17 differs by 3 and
                    // restarts at 17, while 19 against 17 is kept.
                    stopTimer();
                    startTimer(remainSec);
                }
            }
        }
    }

    public void startTimer(final int limitTime) {
        // Undoes the TIME OVER styling left by an earlier countdown, which set a dark color and a
        // gradient shader.
        timerText.setTextColor(Color.parseColor("#FFFFFF"));
        timerText.getPaint().setShader(null);

        // The start value is shown at once. The first tick then replaces it with the formatted
        // text.
        timerText.setText(limitTime + "");
        popupTimerText.setText(limitTime + "");
        timerText.setVisibility(View.VISIBLE);
        popupTimerText.setVisibility(View.VISIBLE);

        // Each countdown starts again at stage 1, so its first tick starts the slow loop.
        soundCount = 1;

        // A 1 ms interval makes onTick run as often as the handler allows. The text and the sound
        // checks below therefore follow the time closely, and the 11-second window is not skipped.
        timer = new CountDownTimer(limitTime * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division keeps whole seconds, so 9500 ms left shows 9.
                remainTimerSec = (int)(millisUntilFinished/1000);
                timerText.setText(Util.getTimerFormat(remainTimerSec));
                popupTimerText.setText(Util.getTimerFormat(remainTimerSec));

                // Stage 1 becomes stage 2 on the first tick even when the sound is gated off.
                // Later calls to playSound, changeSetting or stopStreaming restart the slow loop
                // for stage 2.
                if (soundCount == 1) {
                    if(currentCallState != -1 ) {
                        if (isSoundEffect) {
                            if (!isOnActivityPause) {
                                if (activity.isPlayTopFragment()) {
                                    if(!isStreaming){
                                        if(!isConnectOT){
                                            Sound.stopLoop();
                                            Sound.playLoop(R.raw.ticking_slow);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    soundCount++;
                }

                //남은 시간이 11초일 때 사운드를 바꾼다
                if(quizInputAnswer.isEmpty()) {
                    // With no answer yet, stage 2 moves to fast ticking once between 11.1 and 10.1
                    // seconds before the end. The fast clip then plays from its start.
                    if ((int) millisUntilFinished < 11100 && (int) millisUntilFinished > 10100 && soundCount == 2) {
                        if(currentCallState != -1 ) {
                            if (isSoundEffect) {
                                if (!isOnActivityPause) {
                                    if (activity.isPlayTopFragment()) {

                                        if(!isStreaming){
                                            if(!isConnectOT) {
                                                Sound.stopLoop();
                                                Sound.releaseSeqPlay();
                                                Sound.play(new int[]{R.raw.ticking_fast});
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        soundCount++;
                    }
                    else if ((int) millisUntilFinished < 10100 && soundCount == 2) {

                        if(currentCallState != -1 ) {
                            if (isSoundEffect) {
                                if (!isOnActivityPause) {
                                    if (activity.isPlayTopFragment()) {
                                        if(!isStreaming){
                                            if(!isConnectOT) {
                                                //현재위치를 찾는다
                                                int seekTo = 10000-((int) millisUntilFinished - ((int) millisUntilFinished % 1000));

                                                Sound.stopLoop();
                                                Sound.releaseSeqPlay();
                                                // The offset rounds the remaining time down to whole
                                                // seconds and subtracts that from a 10-second span.
                                                // For example, 7450 ms left gives 10000 - 7000 =
                                                // 3000 ms into the clip. With startTimer(5), the
                                                // first tick moves straight from stage 1 to stage 2,
                                                // and fast ticking begins about 6000 ms in.
                                                Sound.setEffectSeekTo(seekTo, new int[]{R.raw.ticking_fast});
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        soundCount++;

                    }
                }
            }
            // timer is set to null before the styling, so the null checks elsewhere treat the
            // countdown as over. onFinish does not stop the ticking sounds; stopTimer does.
            @Override
            public void onFinish()
            {
                timerText.setText("00:00");
                popupTimerText.setText("00:00");
                timer = null;

                // The styling change is wrapped in runOnUiThread, and any exception from it is
                // printed and ignored.
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setBackgroundResource(R.drawable.timeover);
                            timerText.setText("TIME OVER");
                            timerText.setTextColor(Color.parseColor("#111111"));

                            // The gradient runs horizontally over 1000 px between the start and
                            // end colors. startTimer clears it again.
                            LinearGradient currentPaint =
                                    new LinearGradient(0, 0, 1000, 0, new int[]{
                                            ContextCompat.getColor(activity, R.color.start),
                                            ContextCompat.getColor(activity, R.color.end)
                                    }, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
                            timerText.getPaint().setShader(currentPaint);
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }.start();
    }
    public void stopTimer() {
        // The ticking sounds are stopped even when no timer exists, so callers can use this to
        // silence the countdown.
        Sound.stopLoop();
        Sound.releaseSeqPlay();

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void resetQuestionTime(int limitTime) {
        // The new limit is stored before stopTimer, so later reads of quizlimitTime see it.
        quizlimitTime = limitTime;

        stopTimer();

        // After stopTimer, timer is always null, so the choice depends only on the limit being
        // under 100 seconds.
        if(timer == null && quizlimitTime < 100 )
            startTimer(quizlimitTime);
        else {
            timerText.setText("- -");
            popupTimerText.setText(" - -");
            timerText.setVisibility(View.INVISIBLE);
            popupTimerText.setVisibility(View.INVISIBLE);
        }
    }

    //for betting
    public void initChips() {
        // Resets the chip selection for a new betting question. Betting types "1" and "3" start
        // with no chip selected and other types with one. With no chips left, nothing is selected.
        // Then both chip rows are repainted and the bet point is recalculated.
        if (totalSpendableChips > 0) {
            if (quiz.getBettingType().equals("1") || quiz.getBettingType().equals("3")) {
                selectChipsCnt = 0;
            }
            else {
                selectChipsCnt = 1;
            }

            // Chips with an index below selectChipsCnt get the selected icon. For example, a count
            // of 1 marks only the first chip in each row.
            int count1 = 0;
            for (ImageView chip : chips) {
                if (count1 < selectChipsCnt) {
                    chip.setImageResource(bettingOvIcon());
                } else {
                    chip.setImageResource(bettingIcon());
                }
                count1++;
            }

            int count2 = 0;
            for (ImageView chip : popupChips) {
                if (count2 < selectChipsCnt) {
                    chip.setImageResource(bettingOvIcon());
                } else {
                    chip.setImageResource(bettingIcon());
                }
                count2++;
            }

        } else {
            // A player without chips starts with none selected, whatever the betting type.
            selectChipsCnt = 0;
            int count1 = 0;
            for (ImageView chip : chips) {
                if (count1 < selectChipsCnt) {
                    chip.setImageResource(bettingOvIcon());
                } else {
                    chip.setImageResource(bettingIcon());
                }
                count1++;
            }
            int count2 = 0;
            for (ImageView chip : popupChips) {
                if (count2 < selectChipsCnt) {
                    chip.setImageResource(bettingOvIcon());
                } else {
                    chip.setImageResource(bettingIcon());
                }
                count2++;
            }
        }

        // The bet point is refreshed even when the count did not change.
        setBettingPoint();
    }

    /**
     * The bet point is the quiz point times the selected chips. For example, a point of "500" with
     * 3 chips shows "1500", and 0 chips show "0". A non-integer point throws.
     */
    public void setBettingPoint() {

        int result = Integer.parseInt(quiz.getPoint()) * selectChipsCnt;

        bettingPointText.setText(String.valueOf(result));
        popupBettingPointText.setText(String.valueOf(result));
    }


    /**
     * Resource id of an unselected chip. It returns 0 here, and setImageResource(0) leaves the
     * chip without an image.
     */
    protected int bettingIcon() {
        return 0;
    }
    /**
     * Resource id of a selected chip. It returns 0 here as well.
     */
    protected int bettingOvIcon() {
        return 0;
    }

    /**
     * Handles chip input. A count of 0 means a direct tap on chip number tag, a negative count
     * removes one chip and a positive count adds one. Types "1" and "3" may drop to 0 selected
     * chips, and other types keep at least one. Additions stop at 5 and at the chips the player
     * still has.
     */
    public void changeChip(int count, int tag) {
        if (quiz.getBettingType().equals("1") || quiz.getBettingType().equals("3")) {
            if (count == 0) {
                // With types "1" and "3", tapping the first chip while it is the only one selected
                // deselects it, so the selection can go to zero.
                if (selectChipsCnt == 1 && tag == 1) {
                    selectChipsCnt = 0;
                    chips.get(0).setImageResource(bettingIcon());
                    popupChips.get(0).setImageResource(bettingIcon());

                } else {
                    // A tap beyond the chips the player has selects all of them and shows a toast.
                    // For example, with 3 chips left, tapping chip 5 selects 3.
                    if (totalSpendableChips < tag) {
                        selectChipsCnt = totalSpendableChips;
                        toast(getString(R.string.available_chip_num, totalSpendableChips));
                    } else
                        selectChipsCnt = tag;

                    int count1 = 0;
                    for (ImageView chip : chips) {
                        if (count1 < selectChipsCnt) {
                            chip.setImageResource(bettingOvIcon());
                        } else {
                            chip.setImageResource(bettingIcon());
                        }
                        count1++;
                    }

                    int count2 = 0;
                    for (ImageView chip : popupChips) {
                        if (count2 < selectChipsCnt) {
                            chip.setImageResource(bettingOvIcon());
                        } else {
                            chip.setImageResource(bettingIcon());
                        }
                        count2++;
                    }
                }

            } else if (selectChipsCnt >= 1 && count < 0) {
                // Only the last selected chip is repainted, so the rows must already match
                // selectChipsCnt.
                chips.get(selectChipsCnt - 1).setImageResource(bettingIcon());
                popupChips.get(selectChipsCnt - 1).setImageResource(bettingIcon());
                selectChipsCnt--;
            } else if (selectChipsCnt < 5 && count > 0) {
                // Adding would exceed the chips the player has, so a toast is shown and nothing
                // changes. For example, with 2 left and 2 selected, the add is refused.
                if (totalSpendableChips < selectChipsCnt + 1) {
                    toast(getString(R.string.available_chip_num, totalSpendableChips));
                    return;
                } else {
                    // The chip at index selectChipsCnt is the next unselected one. The cap of 5
                    // means each chip list needs at least five entries.
                    chips.get(selectChipsCnt).setImageResource(bettingOvIcon());
                    popupChips.get(selectChipsCnt).setImageResource(bettingOvIcon());
                    selectChipsCnt++;
                }
            } else {
                // Nothing changed, so the point text is not recalculated.
                return;
            }

        } else {
            if (count == 0) {
                // The same direct-tap rule applies to other types, without the toggle to zero.
                if (totalSpendableChips < tag) {
                    selectChipsCnt = totalSpendableChips;
                    toast(getString(R.string.available_chip_num, totalSpendableChips));
                } else
                    selectChipsCnt = tag;

                int count1 = 0;
                for (ImageView chip : chips) {
                    if (count1 < selectChipsCnt) {
                        chip.setImageResource(bettingOvIcon());
                    } else {
                        chip.setImageResource(bettingIcon());
                    }
                    count1++;
                }
                int count2 = 0;
                for (ImageView chip : popupChips) {
                    if (count2 < selectChipsCnt) {
                        chip.setImageResource(bettingOvIcon());
                    } else {
                        chip.setImageResource(bettingIcon());
                    }
                    count2++;
                }

            } else if (selectChipsCnt > 1 && count < 0) {
                chips.get(selectChipsCnt - 1).setImageResource(bettingIcon());
                popupChips.get(selectChipsCnt - 1).setImageResource(bettingIcon());
                selectChipsCnt--;
            } else if (selectChipsCnt < 5 && count > 0) {
                if (totalSpendableChips < selectChipsCnt + 1) {
                    toast(getString(R.string.available_chip_num, totalSpendableChips));
                    return;
                } else {
                    chips.get(selectChipsCnt).setImageResource(bettingOvIcon());
                    popupChips.get(selectChipsCnt).setImageResource(bettingOvIcon());
                    selectChipsCnt++;
                }
            } else {
                // Nothing changed, so the point text is not recalculated.
                return;
            }
        }

        // Reached only after a change, so the point text follows the new count.
        setBettingPoint();

    }

    //베팅하기 버튼을 누르면...
    public void betting(String answer) {


        //잔액을 확인한다
        if(quiz.getBettingType().equals("1") || quiz.getBettingType().equals("3")) {//배팅 칩을 사용하지 않는 경우
        }
        else{
            // Types other than "1" and "3" need at least one chip. Without one, the answer buttons
            // are disabled through the hook and the bet is dropped.
            if(totalSpendableChips <= 0) {
                toast(R.string.cannot_join_due_to_chip_lack);
                disableSelectAnswer();
                return;
            }
        }

        // The selected count is taken off the balance. For example, 20 chips with 3 selected leave
        // 17. A selection of 0 leaves the balance unchanged.
        totalSpendableChips -= selectChipsCnt;

        // The new balance is shown in the portrait heart counter and the landscape counter.
        heartText.setText(String.valueOf(totalSpendableChips));

        landscapeHeartCnt.setText(String.valueOf(totalSpendableChips));

        disableBettingBtn();
        // The betting button is disabled before the answer is handed to next, so the same bet
        // cannot be placed twice.
        next(answer);
    }

    public void hideBettingPopup() {
        bettingArea.setVisibility(View.GONE);
        popupBettingArea.setVisibility(View.GONE);
    }

    /**
     * Hook for leaving the event. closeSetting calls it after its delay, and so does the quit
     * button in networkFailedConnect. It is empty here.
     */
    protected void eventFinish() {

    }

    /**
     * Turns the answer statistics for the current question into rows for the result hooks. Rows
     * carry the keys answer_no, answer, answer_count, rate, rate_int, noExceptRate and
     * noExceptRate_int. Selection questions get one row per option, OX questions exactly two rows,
     * and word questions the server rows as they came. Afterwards the stats effect sound plays if
     * the sound gates allow it.
     */
    public void processStans(Stans stans) {

        Debug.err("Stans!!!");

        ArrayList<HashMap<String, String>> list = stans.getData();

        //데이터를 소팅한다(기본적으로는 example 순서대로)
        ArrayList<HashMap<String, String>> statsDataList = new ArrayList<>();

        //퀴즈 타입에 따라 다르게 처리하야 한다
        if(quiz.getType().contains("sel")) { //선택형이면
            //결과를 이제 example과 기입한 숫자로 바꾼다
            ArrayList<Example> real_exList = quiz.getExList();
            // Options are walked in quiz order and matched to a server row by equal option ID and
            // answer string. The first match is used.
            for (Example example : real_exList) {
                boolean isExist = false;
                for (int n = 0; n < list.size(); n++) {
                    //리스트에서 해당 값을 가져오고 문자열 번호로 매핑해서 새로운 리스트를 만든다
                    String answer_no = list.get(n).get("answer");
                    String result = example.getID();

                    // A matched row keeps the server's counts and rates but takes its display text
                    // from the option.
                    if (result.equals(answer_no)) {
                        isExist = true;

                        String real_answer = example.getText();
                        HashMap<String, String> statsData = new HashMap<>();
                        statsData.put("answer_no", answer_no);
                        statsData.put("answer", real_answer);
                        statsData.put("answer_count",list.get(n).get("answer_count"));
                        statsData.put("rate", list.get(n).get("rate"));
                        statsData.put("rate_int", list.get(n).get("rate_int"));
                        statsData.put("noExceptRate", list.get(n).get("noExceptRate"));
                        statsData.put("noExceptRate_int", list.get(n).get("noExceptRate_int"));
                        statsDataList.add(statsData);
                        break;
                    }
                }
                // An option nobody picked gets a zero row. For example, options 1, 2 and 3 with
                // server rows only for 2 and 3 still produce three rows, and the row for 1 reads
                // "0.0%".
                if(!isExist) { //보기를 골라지지 않은 경우, 퍼센테이지는 0이다
                    HashMap<String, String> statsData = new HashMap<>();
                    statsData.put("answer_no", example.getID());
                    statsData.put("answer", example.getText());
                    statsData.put("answer_count","0");
                    statsData.put("rate", "0.0%");
                    statsData.put("rate_int", "0");
                    statsData.put("noExceptRate", "0.0%");
                    statsData.put("noExceptRate_int", "0");
                    statsDataList.add(statsData);
                }
            }

            // Rows are ordered by answer_no parsed as an integer, so "10" comes after "9". An ID
            // that is not an integer throws here.
            Collections.sort(statsDataList, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> left, HashMap<String, String> right) {
                    // answer_no 오름차순
                    return (Integer.parseInt(left.get("answer_no")) <
                            Integer.parseInt(right.get("answer_no"))) ? -1 : 1;
                }
            });

            // "po" types go to the result hook with answerStatus 0 and other selection types with
            // 1.
            if(quiz.getType().contains("po")) {
                setResultSel(0, statsDataList);
            }
            else {
                setResultSel(1, statsDataList);
            }
        }
        else if(quiz.getType().contains("ox")) { //OX형이면
            // OX results always become two rows, "1" for O and "2" for X, in that order. A side
            // nobody picked keeps the zero rates set below.
            ArrayList<HashMap<String, String>> oxStatsList = new ArrayList<>();

            //"1"은 ox 중 o를 의미
            HashMap<String, String> statsData1 = new HashMap<>();
            statsData1.put("answer_no", "1");
            statsData1.put("answer", "O");
            statsData1.put("rate", "0.0%");
            statsData1.put("rate_int", "0");
            statsData1.put("noExceptRate", "0.0%");
            statsData1.put("noExceptRate_int", "0");
            // The first server row whose answer is "1" supplies the O figures.
            for (int n = 0; n < list.size(); n++) {
                String selection = list.get(n).get("answer");
                if (selection.equals("1")) {
                    statsData1.put("rate", list.get(n).get("rate"));
                    statsData1.put("rate_int", list.get(n).get("rate_int"));
                    statsData1.put("noExceptRate", list.get(n).get("noExceptRate"));
                    statsData1.put("noExceptRate_int", list.get(n).get("noExceptRate_int"));
                    statsData1.put("answer_count",list.get(n).get("answer_count"));
                    break;
                }
            }
            oxStatsList.add(statsData1);

            //"2"는 ox 중 x를 의미
            HashMap<String, String> statsData2 = new HashMap<>();
            statsData2.put("answer_no", "2");
            statsData2.put("answer", "X");
            statsData2.put("rate", "0.0%");
            statsData2.put("rate_int", "0");
            statsData2.put("noExceptRate", "0.0%");
            statsData2.put("noExceptRate_int", "0");
            // The first server row whose answer is "2" supplies the X figures.
            for (int n = 0; n < list.size(); n++) {
                String selection = list.get(n).get("answer");
                if (selection.equals("2")) {
                    statsData2.put("rate", list.get(n).get("rate"));
                    statsData2.put("rate_int", list.get(n).get("rate_int"));
                    statsData2.put("noExceptRate", list.get(n).get("noExceptRate"));
                    statsData2.put("noExceptRate_int", list.get(n).get("noExceptRate_int"));
                    statsData2.put("answer_count",list.get(n).get("answer_count"));
                    break;
                }
            }
            oxStatsList.add(statsData2);

            // The list taken from stans is cleared and refilled with the two OX rows, and that
            // same list object is passed on.
            list.clear();
            for(HashMap<String, String> o : oxStatsList)
                list.add(o);

            setResultOX(list);
        }
        else  if(quiz.getType().contains("wrd")) {
            // Word statistics are passed on unchanged, with answerStatus 0 for "po" types and 1
            // otherwise.
            if(quiz.getType().contains("po")) {
                setResultWrd(0, list);
            }
            else {
                setResultWrd(1, list);
            }

        }

        //effect sound play
        if(currentCallState != -1 ) {
            // The stats sound plays only when no call is active, effects are on, and the fragment
            // is resumed and on top.
            if (isSoundEffect) {
                if (!isOnActivityPause) {
                    if (activity.isPlayTopFragment()) {
                        Sound.play(R.raw.stats);
                    }
                }
            }
        }

    }

    /**
     * Statistics for a survey. The selection mapping matches processStans, but the result hooks
     * always get answerStatus 0. There is no OX branch and no sound.
     */
    public void processStsrv(Stans stans) {

        ArrayList<HashMap<String, String>> list = stans.getData();

        //데이터를 소팅한다(기본적으로는 example 순서대로)
        ArrayList<HashMap<String, String>> statsDataList = new ArrayList<>();

        //퀴즈 타입에 따라 다르게 처리하야 한다
        if(quiz.getType().contains("sel")) { //선택형이면
            //결과를 이제 example과 기입한 숫자로 바꾼다
            ArrayList<Example> real_exList = quiz.getExList();
            // Options are matched to server rows by ID in the same way as in processStans. Options
            // nobody picked get zero rows.
            for (Example example : real_exList) {
                boolean isExist = false;
                for (int n = 0; n < list.size(); n++) {
                    //리스트에서 해당 값을 가져오고 문자열 번호로 매핑해서 새로운 리스트를 만든다
                    String answer_no = list.get(n).get("answer");
                    String result = example.getID();

                    if (result.equals(answer_no)) {
                        isExist = true;

                        String real_answer = example.getText();
                        HashMap<String, String> statsData = new HashMap<>();
                        statsData.put("answer_no", answer_no);
                        statsData.put("answer", real_answer);
                        statsData.put("answer_count",list.get(n).get("answer_count"));
                        statsData.put("rate", list.get(n).get("rate"));
                        statsData.put("rate_int", list.get(n).get("rate_int"));
                        statsData.put("noExceptRate", list.get(n).get("noExceptRate"));
                        statsData.put("noExceptRate_int", list.get(n).get("noExceptRate_int"));
                        statsDataList.add(statsData);
                        break;
                    }
                }
                if(!isExist) { //보기를 골라지지 않은 경우, 퍼센테이지는 0이다
                    HashMap<String, String> statsData = new HashMap<>();
                    statsData.put("answer_no", example.getID());
                    statsData.put("answer", example.getText());
                    statsData.put("answer_count","0");
                    statsData.put("rate", "0.0%");
                    statsData.put("rate_int", "0");
                    statsData.put("noExceptRate", "0.0%");
                    statsData.put("noExceptRate_int", "0");
                    statsDataList.add(statsData);
                }
            }

            // The rows are sorted numerically by answer_no, as in processStans.
            Collections.sort(statsDataList, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> left, HashMap<String, String> right) {
                    // answer_no 오름차순
                    return (Integer.parseInt(left.get("answer_no")) <
                            Integer.parseInt(right.get("answer_no"))) ? -1 : 1;
                }
            });

            // Survey results always go to the hooks with answerStatus 0.
            setResultSel(0,statsDataList);
        }
        else if(quiz.getType().contains("wrd")) {
            setResultWrd(0,list);
        }

    }

    /**
     * Called by betting after the chips are deducted. It is empty here.
     */
    protected void next(String answer) {

    }

    /**
     * Receives the rows built by processStans or processStsrv. answerStatus is 0 for "po" types
     * and surveys, and 1 for other selection questions.
     */
    protected void setResultSel(int answerStatus, ArrayList<HashMap<String, String>> statsDataList) {

    }

    protected void setResultWrd(int answerStatus, ArrayList<HashMap<String, String>> statsDataList) {

    }

    protected void setResultOX(ArrayList<HashMap<String, String>> statsResultList){

    }

    protected void disableSelExBtns() {
    }

    protected void disableSelectAnswer() {
    }

    protected void disableBettingBtn() {
    }

    /**
     * questionSetting passes "" to clear the answer from the previous question in both views.
     */
    public void setExplainAnswer(String answer) {
        answerText.setText(answer);

        popupAnswerText.setText(answer);
    }

    /**
     * Fills the explanation area. When there is no explanation and no image, only word questions
     * show the accepted answers. Otherwise the text, the answer and the image are shown.
     * answerExplain holds the correct answer, where "1" means O in OX types, and answer holds the
     * player's answer.
     */
    public void explainSetting(String explain, String imgFile, String answerExplain, String answer, String type) { //OX일 경우 답, 선택일 경우 번호 or 번호그룹, 장문일 경우 장문

        if(explain.isEmpty() && imgFile.isEmpty()){
            // The type must contain "wrd", and either contain no ":" or also contain "srv". For
            // example, "wrd_1" and "srv:wrd" show the answers, while "bd:wrd_1" shows nothing.
            if(quiz.getType().contains("wrd") && (!quiz.getType().contains(":") || (quiz.getType().contains(":") && quiz.getType().contains("srv")))){

                Debug.log("WrdType: " + quiz.getType());
                explainArea.setVisibility(View.VISIBLE);
                popupExplainArea.setVisibility(View.VISIBLE);

                explainText.setVisibility(View.GONE);
                popupExplainText.setVisibility(View.GONE);

                explainImg.setVisibility(View.GONE);
                popupExplainImg.setVisibility(View.GONE);

                // Alternative answers arrive joined by "|" and are shown comma-separated, so "a|b"
                // becomes "a, b".
                answerExplain = answerExplain.replace("|",", ");
                explainAnswer.setText(answerExplain);
                popupExplainAnswer.setText(answerExplain);

                // Backgrounds from an earlier selection question are cleared because the same
                // views are reused.
                answerText.setBackgroundResource(0);
                popupAnswerText.setBackgroundResource(0);

                explainAnswer.setBackgroundResource(0);
                popupExplainAnswer.setBackgroundResource(0);

                explainAnswer.setTextColor(Color.parseColor("#5c97f7"));
                popupExplainAnswer.setTextColor(Color.parseColor("#5c97f7"));
            }
        }
        else {

            Debug.log("explain!!: " + explain);

            explainArea.setVisibility(View.VISIBLE);
            popupExplainArea.setVisibility(View.VISIBLE);

            // An empty explanation leaves the text views as they were, and only an image is added.
            if(!explain.isEmpty()) {
                explainText.setVisibility(View.VISIBLE);
                explainText.setText(explain);

                popupExplainText.setVisibility(View.VISIBLE);
                popupExplainText.setText(explain);
            }


            // The OX check uses the type argument, while the selection check below uses
            // quiz.getType(). Here "1" shows O and any other value shows X, for both the correct
            // and the given answer.
            if(type.contains("ox")) {
                if (answerExplain.equals("1")) {
                    explainAnswer.setText("O");
                    popupExplainAnswer.setText("O");
                } else {
                    explainAnswer.setText("X");
                    popupExplainAnswer.setText("X");
                }

                if(answer.equals("1")){
                    answerText.setText("O");
                    popupAnswerText.setText("O");
                } else {
                    answerText.setText("X");
                    popupAnswerText.setText("X");
                }
            }
            else {
                answerText.setText(answer);
                popupAnswerText.setText(answer);
                // Several correct options may come joined by "|" or ":", so "1|3" is shown as "1,
                // 3".
                answerExplain = answerExplain.replace("|", ", ").replace(":",", ");
                explainAnswer.setText(answerExplain);
                popupExplainAnswer.setText(answerExplain);
            }

            Debug.log("Type: " + quiz.getType());

            // Selection questions show the answers as badges on a white-text background. Other
            // types clear the padding and background and use blue text.
            if(quiz.getType().contains("sel")) { // 선택형 예외처리

                if(answer != null  && !answer.isEmpty()){
                    Debug.log("isNotEmpty: " + answer);
                    answerText.setBackgroundResource(R.drawable.explain_answer);
                    popupAnswerText.setBackgroundResource(R.drawable.explain_answer);
                }

                if(answerExplain.contains("|") || answerExplain.contains(":")){

                    explainAnswer.setPadding(16, 0, 16, 0);
                    popupExplainAnswer.setPadding(16, 0, 16, 0);

                    Debug.log("AT");
                }
                else{
                    explainAnswer.setPadding(0, 0, 0, 0);
                    popupExplainAnswer.setPadding(0, 0, 0, 0);
                }

                explainAnswer.setBackgroundResource(R.drawable.explain_quiz_explain);
                popupExplainAnswer.setBackgroundResource(R.drawable.explain_quiz_explain);

                explainAnswer.setTextColor(Color.WHITE);
                popupExplainAnswer.setTextColor(Color.WHITE);
            }
            else {
                explainAnswer.setPadding(0, 0, 0, 0);
                popupExplainAnswer.setPadding(0, 0, 0, 0);

                answerText.setBackgroundResource(0);
                popupAnswerText.setBackgroundResource(0);

                explainAnswer.setBackgroundResource(0);
                popupExplainAnswer.setBackgroundResource(0);

                explainAnswer.setTextColor(Color.parseColor("#5c97f7"));
                popupExplainAnswer.setTextColor(Color.parseColor("#5c97f7"));
            }

            // The explanation image loads from imgHost + quizImgUrl + file name and falls back to
            // default_event if the load fails.
            if (!imgFile.isEmpty()) {
                String url_img = String.format("%s%s", imgHost, quizImgUrl + imgFile);
                Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(explainImg);
                Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(popupExplainImg);
                explainImg.setVisibility(View.VISIBLE);
                popupExplainImg.setVisibility(View.VISIBLE);
            }
            else{
                explainImg.setVisibility(View.GONE);
                popupExplainImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the result popup for three seconds. result "co" counts as correct and any other value
     * as wrong. pointDelta is shown signed, and newPoint is the score after the change.
     */
    public void setResultPopup(String result, int pointDelta, int newPoint) {

        // Landscape shrinks the popup to 0.9 and the icon to 0.85, and portrait restores 1 and
        // 0.95.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            resultOxRootArea.setScaleX(1);
            resultOxRootArea.setScaleY(1);
            resultIcon.setScaleX((float) 0.95);
            resultIcon.setScaleY((float) 0.95);
        } else{ //가로모드인 경우
            resultOxRootArea.setScaleX((float) 0.9);
            resultOxRootArea.setScaleY((float) 0.9);
            resultIcon.setScaleX((float) 0.85);
            resultIcon.setScaleY((float) 0.85);
        }


        resultOXPopup.setVisibility(View.VISIBLE);
        // Positive changes get a plus sign. For example, 30 shows "+30P", 0 shows "0P" and -20
        // shows "-20P".
        if(pointDelta > 0)
            resultExText.setText("+" + pointDelta + "P");
        else
            resultExText.setText(pointDelta + "P");

        // Correct answers play the correct sound, if the sound gates allow it, and show Good with
        // the correct icon.
        if(result.equals("co")) {
            if(currentCallState != -1 ) {
                if (isSoundEffect) {
                    if (!isOnActivityPause) {
                        if (activity.isPlayTopFragment()) {
                            Sound.play(R.raw.correct);
                        }
                    }
                }
            }
            resultText.setText("Good");
            resultText.setTextColor(Color.parseColor("#5742f5"));
            resultIcon.setImageResource(R.drawable.correct_img);

        }
        else {
            if(currentCallState != -1 ) {
                if (isSoundEffect) {
                    if (!isOnActivityPause) {
                        if (activity.isPlayTopFragment()) {
                            Sound.play(R.raw.incorrect);
                        }
                    }
                }

            }
            // For "wrd_2" and "bt" types a wrong result sets no Bad text or icon. The score branch
            // below then shows them as Good.
            if(!quiz.getType().contains("wrd_2") && !quiz.getType().contains("bt")){
                resultText.setText("Bad");
                resultText.setTextColor(Color.parseColor("#f24151"));
                resultIcon.setImageResource(R.drawable.wrong_img);
            }
        }

        // The icon animation starts before the score area is arranged, every time the popup
        // appears.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.play_icon_scale);
        resultIcon.startAnimation(animation);

        // Types containing "bw" or "bd:wrd_1" hide the score area and the point change and switch
        // the popup background to the second image.
        if (quiz.getType().contains("bw") || quiz.getType().contains("bd:wrd_1")){
            if(resultText.getVisibility() == View.GONE)
                resultText.setVisibility(View.VISIBLE);

            resultScoreArea.setVisibility(View.GONE);
            resultExText.setVisibility(View.INVISIBLE);
            popupBg.setImageResource(R.drawable.play_popup_bg_2);
        }
        else {

            // The previous score is worked back from the new one. For example, newPoint 150 with a
            // delta of 30 shows "120P" and then "150P".
            pastScoreText.setText((newPoint - pointDelta)+ "P");
            newScoreText.setText(newPoint + "P");

            // "wrd_2" and "bt" types always show Good with the correct icon here, whatever the
            // result.
            if(quiz.getType().contains("wrd_2") || quiz.getType().contains("bt")) {
                resultIcon.setImageResource(R.drawable.correct_img);
                resultText.setText("Good");
                resultText.setTextColor(Color.parseColor("#5742f5"));
            }

            resultText.setVisibility(View.VISIBLE);

            // The score area and the normal background are restored only if a "bw" or "bd:wrd_1"
            // result had hidden them.
            if(resultScoreArea.getVisibility() == View.GONE) {
                resultScoreArea.setVisibility(View.VISIBLE);
                popupBg.setImageResource(R.drawable.play_popup_bg);
            }

            if(resultExText.getVisibility() == View.INVISIBLE) {
                resultExText.setVisibility(View.VISIBLE);
            }
        }

        // Hides the popup after three seconds. The ticks are ignored.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                resultOXPopup.setVisibility(View.GONE);
            }
        }.start();
    }

    protected void initSendPhotoLayout() {
    }

    /**
     * Shows the main ad image. A click opens the ad link after a confirmation dialog. Without an
     * image or without metadata the popup is hidden, and any exception also hides it.
     */
    public void setMainAd(String img, final String link) {

        try {

            if(img == null || img.isEmpty() || !app.metaDataExist()) {
                mainAdPopup.setVisibility(View.GONE);
                return;
            }

            // The image URL is imgHost + the event ad directory + img.
            String url_img = String.format("%s%s", imgHost, BaseApp.getMetaData().getEventAdvDir() + img);

            //화면 창 띄우기
            mainAdPopup.setVisibility(View.VISIBLE);

            Glide.with(this).load(url_img).error(R.drawable.default_event).fitCenter().into(mainAdImgView);

            //광고창을 클릭했다면 링크 나가기
            mainAdPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null link leaves the click with no effect, and no dialog
                    // appears.
                    if(link != null && !link.isEmpty()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert.setMessage(getString(R.string.move_to_advertisement_confirm));
                        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!link.contains("http://") && !link.contains("https://"))
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://" + link)));
                                else
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)));
                            }
                        });
                        alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }

                }
            });
        }catch (Exception e){
            Debug.err(e);
            mainAdPopup.setVisibility(View.GONE);
        }
    }

    public void closeMainAd() {

        // Only a visible ad is closed. The fade-out starts and the view is hidden in the same
        // call.
        if(mainAdPopup.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.popup_animation_fade_out);
            mainAdPopup.startAnimation(animation);

            if(mainAdTimer != null)
                mainAdTimer.cancel();

            mainAdPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Shows sub-ads for pageName. ocastAllAdKey maps a page to "startKeys:otherKeys", each part a
     * comma list of ad keys, and isQuizStart picks the part. Several keys rotate through a
     * handler, while a missing entry falls back to the single key ocastAdKey. subAdList maps keys
     * to downloaded image files.
     */
    public void setSubAd(final String pageName, final boolean isQuizStart, final String ocastAdKey, final HashMap<String,String> ocastAllAdKey, final HashMap<String, File> subAdList) {
        try {
            // Any earlier ad and a pending rotation are cleared first, so each call starts from an
            // empty view.
            subAdImgView.setImageDrawable(null);
            subAdImgView.setVisibility(View.GONE);
            if(subAdHandler != null)
                subAdHandler.removeMessages(0);
            if(ocastAllAdKey.containsKey(pageName)) {
                // Without a limit, split drops a trailing empty part, so "a,b:" would have no
                // second element. With -1, "a,b:" gives ["a,b", ""]. A value with no ":" still
                // fails on [1], and the catch below logs it.
                String ads;
                if(isQuizStart)
                    ads = ocastAllAdKey.get(pageName).split(":")[0];
                else
                    ads = ocastAllAdKey.get(pageName).split(":", -1)[1];

                if(!ads.isEmpty())
                    subAds = ads.split(",");
                if(subAds.length > 0) {
                    // Rotation starts at the first key, and tmpIndex -1 records that nothing is
                    // shown yet.
                    index=0;
                    tmpIndex=-1;
                    subAdImgView.setVisibility(View.VISIBLE);
                    subAdHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // The loop ends as soon as the waiting popup is no longer visible, so
                            // ads rotate only while the player waits.
                            if (waitingPopup.getVisibility() != View.VISIBLE) {
                                subAdHandler.removeMessages(0);
                                return;
                            }
                            // The handler looks up the downloaded file for the current key, and a
                            // key with no file counts as missing.
                            File adImgFile = subAdList.get(subAds[index]);
                            if (adImgFile != null && adImgFile.isFile() && adImgFile.length() > 0) {

                                // The image is decoded only when the index moved. With a single
                                // ad, it is decoded once and then only rescheduled.
                                if (index != tmpIndex) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(adImgFile.getAbsolutePath());
                                    Glide.with(activity).load(bitmap).skipMemoryCache(true).fitCenter().into(subAdImgView);
                                    tmpIndex = index;
                                }

                                // Ads change every 1.5 s at quiz start and every 2 s otherwise.
                                if(isQuizStart)
                                    subAdHandler.sendEmptyMessageDelayed(0, 1500);
                                else
                                    subAdHandler.sendEmptyMessageDelayed(0, 2000);

                            } else {
                                //다운도 안된 상황이면...
                                if (index == subAds.length - 1 && tmpIndex == -1) {
                                    // Reaching the last key with nothing ever shown means no file
                                    // was downloaded. The loop stops, and outside quiz start the
                                    // waiting popup is hidden too.
                                    subAdHandler.removeMessages(0);
                                    if(!isQuizStart)
                                        waitingPopup.setVisibility(View.GONE);

                                    return;
                                }
                                // A missing file moves straight on to the next key without a
                                // delay. For example, with keys ["a","b"] and only b downloaded, a
                                // is skipped at once and b is then shown every cycle.
                                subAdHandler.sendEmptyMessage(0);
                            }

                            // The index advances after every message and wraps after the last key.
                            if(index == subAds.length-1)
                                index = 0;
                            else
                                index++;
                        }
                    };
                    // The first message is sent at once, and the return skips the single-ad
                    // fallback.
                    subAdHandler.sendEmptyMessage(0);
                    return;
                }
            }
            // Without a rotation, the single ad's view is made visible even if its file is
            // missing, and then shows nothing.
            if(ocastAdKey != null) {
                File adImgFile = subAdList.get(ocastAdKey);
                subAdImgView.setVisibility(View.VISIBLE);
                if (adImgFile != null && adImgFile.isFile() && adImgFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(adImgFile.getAbsolutePath());
                    Glide.with(this).load(bitmap).fitCenter().skipMemoryCache(true).into(subAdImgView);
                }
            }
        }catch (Exception e){
            Debug.err(e);
        }
    }

    public void setVideoAd(String videoName) {

        // An empty name does nothing. The name is parsed as a URI and played with a media
        // controller.
        if(videoName.isEmpty())
            return;

        videoAdPopup.setVisibility(View.VISIBLE);

        adVideoView.setVideoURI(Uri.parse(videoName));
        MediaController mc = new MediaController(activity);
        mc.setAnchorView(adVideoView);
        adVideoView.setMediaController(mc);
        adVideoView.requestFocus();
        adVideoView.start();

        //남은 시간을 보여주고 끝나면 SKIP 버튼을 활성화한다
        new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Ticks come about once a second from 6000 ms, so the label counts 5, 4, ... in
                // whole seconds.
                int second = ((int)millisUntilFinished/1000);
                videoAdSkipText.setText(getString(R.string.ad_video_close_ment, second));
            }

            // The skip click is attached only after the countdown, so the ad cannot be closed
            // earlier through this label.
            public void onFinish() {
                videoAdSkipText.setText("SKIP");
                videoAdSkipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeVideoAd();
                    }
                });
            }
        }.start();

    }

    /**
     * Hides the ad popup and stops its video.
     */
    public void closeVideoAd() {

            videoAdPopup.setVisibility(View.GONE);
            adVideoView.stopPlayback();
    }

    protected void disableSurveyWrdBtn(){

    }

    protected void disableQuizWrdBtn(){

    }

    /**
     * Called first by readyForNextQuizSetting, questionSetting and closeSetting. It is empty here.
     */
    protected void hidePopup() {

    }

    protected void initSelLayout() {

    }

    protected void initOXLayout() {

    }

    protected void initWrdLayout() {

    }

    protected void processQZSTOP() {

    }

    public void networkSuccessConnect() {

        // Hides the error popup and stops its icon animation once the connection is back.
        networkErrorPopup.setVisibility(View.GONE);
        networkErrorIcon.clearAnimation();
    }

    public void networkRetryConnect() {

        // Repeated retry calls while the popup is showing do nothing, so the animation is not
        // restarted.
        if(networkErrorPopup.getVisibility() != View.VISIBLE) {

            // The keyboard is hidden so it does not cover the error popup.
            Util.hideKeyboard(quesAnsInputField);
            networkErrorPopup.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.play_network_icon_scale);
            networkErrorIcon.startAnimation(animation);
        }
    }

    public void networkFailedConnect(Stime stimeConn) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(getString(R.string.network_disconnect));
        alert.setPositiveButton(getString(R.string.retry_connect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reconnects with the raw message of the failed connection. Quit goes to the
                // eventFinish hook.
                app.connectToStimeClientCh(stimeConn.getRawMsg());
            }
        });
        alert.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventFinish();
            }
        });
        alert.show();
    }

    /**
     * Shows the finish area in place of every quiz area and plays the finish sound. After five
     * seconds it leaves through eventFinish, unless finishSetting has already run.
     */
    public void closeSetting() {
        hidePopup();

        quizArea.setVisibility(View.GONE);
        wrdInputArea.setVisibility(View.GONE);
        exArea.setVisibility(View.GONE);
        oxArea.setVisibility(View.GONE);

        sendPhotoArea.setVisibility(View.GONE);

        finishArea.setVisibility(View.VISIBLE);

        if(currentCallState != -1 ) {
            if (!isOnActivityPause) {
                if (activity.isPlayTopFragment()) {
                    if (isSoundEffect) {
                        Sound.play(R.raw.finish);
                    }
                }
            }
        }

        // Only onFinish acts. It checks isEventFinish, so a finish that already happened is not
        // repeated.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                if(!isEventFinish)
                    eventFinish();
            }
        }.start();
    }

    public void finishSetting() {
        // The flag is set first, so the delayed close in closeSetting sees it.
        isEventFinish = true;

        //전화 오는 거 캐치하는 부분을 해제한다
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Unlike onPause, BGM is released here rather than paused.
        if(mainAdTimer != null)
            mainAdTimer.cancel();

        Sound.releaseBGM();
        Sound.stopLoop();
        Sound.releaseSeqPlay();
        Sound.release();
    }

    /**
     * Starts the event video and picks the player by the address: YouTube addresses play in the
     * web page, addresses containing "rtsp" in the VideoView, and everything else in ExoPlayer.
     * Each path resumes or records the position from the newer of the local record and the
     * matching server record. Any exception in setup is logged and swallowed, and isStreaming
     * stays true.
     */
    public void playStreaming(String streamingUrl) {

        // isStreaming is set before anything else, so sound checks elsewhere stay silent while the
        // stream starts.
        isStreaming = true;

        //실시간 스트리밍 비디오 소리를 들어야하기 때문에 다 꺼준다
        Sound.pauseBGM();
        Sound.stopLoop();
        Sound.releaseSeqPlay();
        Sound.setEffectVolume(0.05f);

        // eventStreamingUrl is what the resume logic and stopStreaming match against, so it is set
        // before any player starts.
        eventStreamingUrl = streamingUrl;
        try {
            // The YouTube test comes first, so an address containing both "youtu.be" and "rtsp"
            // still goes to the web player.
            if(streamingUrl.contains("youtube") || streamingUrl.contains("youtu.be")) {
                videoWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }
                });
                videoWebView.getSettings().setJavaScriptEnabled(true);
                // The page reaches the IWeb methods under the name GTApp. They report playback
                // time, state changes, errors and readiness.
                videoWebView.addJavascriptInterface(new IWeb(), "GTApp");
                videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

                videoWebView.setOnLongClickListener(null);

                // Mixed content mode exists only from API 21, so older devices skip it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    videoWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                // The page gets the ID that extractYoutubeId takes from the address as a query
                // value.
                videoWebView.loadUrl("https://streaming.example/event/event_streaming.php?streamingUrl="+extractYoutubeId(streamingUrl) );

                videoWebView.setWebChromeClient(new FullScreenWebChromeClient(activity));
                // Lets the page start the video without a tap.
                videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                videoWebView.requestFocus();
                banner.setVisibility(View.GONE);
                videoWebView.setVisibility(View.VISIBLE);
                exoPlayerView.setVisibility(View.GONE);
            }
            else if (streamingUrl.contains("rtsp")) {

                Debug.log("videoUrl: " + streamingUrl);

                // A controller is attached so the user can play, pause and seek the VideoView.
                MediaController mc = new MediaController(activity);
                mc.setAnchorView(video);
                video.setMediaController(mc);


                // Each onFinish saves the position locally and starts the timer again. The timer
                // starts on play and is cancelled on pause or completion.
                videoCheckTimer = new CountDownTimer(5000, 1000) { // 5초

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        String playTime = String.valueOf(video.getCurrentPosition());
                        saveToLocalStreamingView(playTime);

                        videoCheckTimer.start();
                    }
                };


                // Pausing also sends the position to the server as not complete.
                video.setPlayPauseListener(new EventStreamingVideoView.PlayPauseListener() {
                    @Override
                    public void onPlay() {
                        if(videoCheckTimer != null)
                            videoCheckTimer.start();
                    }

                    @Override
                    public void onPause() {
                        if(videoCheckTimer != null)
                            videoCheckTimer.cancel();
                        String playTime = String.valueOf(video.getCurrentPosition());
                        saveToLocalStreamingView(playTime);
                        saveStreamingView(playTime, "0");

                    }
                });

                // Runs once the video is prepared and its duration is known. It then chooses where
                // to resume.
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // The local record is looked up by event number. A record for another
                        // address is discarded below.
                        RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
                        db.getReadableDatabase();
                        RoomStreamingView local_streaming_view = db.get(app.getEvent().getNo());
                        db.close();

                        // The last server row that matches both the room and the decoded address
                        // wins. finalIdx stays -1 when none matches, including when the my_list
                        // reply has not arrived.
                        int finalIdx = -1;
                        for(int i=0; i<roomStreamingViewList.size(); i++) {
                            if( roomStreamingViewList.get(i).get("room_no").equals(app.getEvent().getNo()) &&
                                    Define.gtDec(roomStreamingViewList.get(i).get("android_url")).equals(eventStreamingUrl))
                            {
                                finalIdx = i;
                            }
                        }

                        // A duration of "0" means the video is not loaded, and the resume step is
                        // then skipped.
                        String video_duration = String.valueOf(video.getDuration());
                        RoomStreamingView server_streaming_view = null;
                        Boolean isAlreadyCompleted = false;
                        // The matched row becomes a RoomStreamingView. Its numeric fields must
                        // parse as integers or this listener throws.
                        if(finalIdx != -1) {
                            HashMap<String, String> curStreamingInfo = roomStreamingViewList.get(finalIdx);
                            int roomNo = Integer.parseInt(curStreamingInfo.get("room_no"));
                            int cafeNo = Integer.parseInt(curStreamingInfo.get("cafe_no"));
                            int wdate = Integer.parseInt(curStreamingInfo.get("wdate"));
                            int playingTime = Integer.parseInt(curStreamingInfo.get("playing_time"));
                            String url = Define.gtDec(curStreamingInfo.get("android_url"));
                            if(curStreamingInfo.get("complete").equals("1"))
                                isAlreadyCompleted = true;
                            server_streaming_view = new RoomStreamingView(roomNo, cafeNo, wdate, playingTime, url);
                        }

                        //로컬과 서버 중 마지막에 저장된 시청 정보를 사용한다
                        RoomStreamingView streamingViewData = null;
                        // A local record counts only when it is for the current address. It wins
                        // when there is no server record or when its save time is later. For
                        // example, a local save time of 1700 beats a server save time of 1600.
                        if(local_streaming_view != null && local_streaming_view.getStreamingUrl().equals(eventStreamingUrl)) {
                            if (server_streaming_view == null || local_streaming_view.getLastSaveTime() > server_streaming_view.getLastSaveTime())
                                streamingViewData = local_streaming_view;
                            else
                                streamingViewData = server_streaming_view;
                        }else {
                            streamingViewData = server_streaming_view;
                        }

                        //아예 이벤트 시청을 안했거나 영상을 로드하지 못한 상태에서는 그대로 놔둔다
                        if(streamingViewData != null && !video_duration.equals("0")){

                            //이미 영상을 다 본 상태이면 마지막 화면으로 넘겨준다
                            if(streamingViewData.getPlayTime() == Integer.parseInt(video_duration)) {
                                // The complete flag read from the server is overwritten here, so
                                // only this position-against-duration test decides whether to
                                // seek.
                                isAlreadyCompleted = true;

                                saveStreamingView(String.valueOf(streamingViewData.getPlayTime()), "1");
                                // A finished video is reported as complete and the controller is
                                // shown indefinitely, without seeking.
                                mc.show(0);

                            }
                            else {
                                // A partly watched video is reported as not complete and then
                                // sought to the saved position.
                                saveStreamingView(String.valueOf(streamingViewData.getPlayTime()), "0");
                                isAlreadyCompleted = false;
                            }

                            if(!isAlreadyCompleted) {
                                // Addresses containing "rtsp" are not sought.
                                if(!eventStreamingUrl.contains("rtsp"))
                                    video.seekTo(streamingViewData.getPlayTime());
                            }


                        }
                    }
                });

                // On completion the server is told the video is complete, and the local record is
                // deleted so the next start does not resume from it.
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if(videoCheckTimer != null)
                            videoCheckTimer.cancel();
                        // The final position is read before the periodic timer's last save can
                        // overwrite it.
                        String playTime = String.valueOf(video.getCurrentPosition());
                        saveStreamingView(playTime, "1");

                        RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
                        db.getWritableDatabase();
                        db.getReadableDatabase();
                        db.delete(app.getEvent().getNo());
                        db.close();
                    }
                });

                video.setVideoURI(Uri.parse(streamingUrl));
                video.requestFocus();
                // rtsp streams start playing at once. Other files are only positioned at 1 ms and
                // wait for the controller.
                if(streamingUrl.contains("rtsp"))  {
                    video.start();
                } else{
                    video.seekTo(1);
                }
                banner.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                exoPlayerView.setVisibility(View.GONE);

            }
            else {

                // The player is created only when none exists. stopStreaming releases it and sets
                // it to null, so the next call builds a new one.
                if(exoPlayer == null) {
                    exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, new DefaultTrackSelector());
                    exoPlayerView.setPlayer(exoPlayer);
                    exoPlayerView.setUseController(true);
                    exoPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
                }

                // A listener is added on every call, to whichever player the field holds.
                exoPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                        // Playing in the ready state starts the periodic local save.
                        if (playWhenReady && playbackState == Player.STATE_READY) {
                            if(videoCheckTimer != null)
                                videoCheckTimer.start();
                        } else if (playWhenReady) {

                            switch (playbackState) {
                                // Still idle while asked to play counts as a failure. The player
                                // is released and this fragment is closed.
                                case Player.STATE_IDLE : {
                                    Debug.log("aasdasdadadadasd");
                                    String msg = getString(R.string.video_play_not) + '\n' + getString(R.string.plz_retry_later);
                                    toast(msg);

                                    if(exoPlayer != null) {
                                        exoPlayerView.setPlayer(null);
                                        exoPlayer.release();
                                        exoPlayer = null;
                                    }
                                    activity.fragmentFinish(PlayBaseFragment.this);
                                    break;
                                }

                                // The end of playback stops the periodic save and deletes the
                                // local record. HLS playlists (m3u, m3u8) are saved as not
                                // complete, and other files as complete.
                                case Player.STATE_ENDED : {
                                    if(videoCheckTimer != null)
                                        videoCheckTimer.cancel();
                                    String playTime = String.valueOf(exoPlayer.getCurrentPosition());
                                    if(streamingUrl.contains("m3u") || streamingUrl.contains("m3u8")) {
                                        saveStreamingView(playTime, "0");
                                    } else
                                        saveStreamingView(playTime, "1");

                                    RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
                                    db.getWritableDatabase();
                                    db.getReadableDatabase();
                                    db.delete(app.getEvent().getNo());
                                    db.close();

                                }
                            }


                        } else {
                            // Not asked to play means paused. The position is saved both locally
                            // and on the server as not complete.
                            if(videoCheckTimer != null)
                                videoCheckTimer.cancel();
                            String playTime = String.valueOf(exoPlayer.getCurrentPosition());
                            saveToLocalStreamingView(playTime);
                            saveStreamingView(playTime, "0");
                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }
                });
                // The user agent is built from the app context with "tqage" as the app name. The
                // data source factory below uses it for every request.
                String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(activity, "tqage");
                DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);

                //m3u, m3u8 형태 재생
                if(streamingUrl.contains(" m3u8") || streamingUrl.contains("m3u")) {
                    // Addresses containing "m3u", which includes m3u8, load as HLS. No periodic
                    // save timer is created for them.
                    HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamingUrl));
                    exoPlayer.prepare(hlsMediaSource);
                }
                else {

                    // Files other than HLS get a 5-second timer that saves the position locally
                    // and starts itself again.
                    videoCheckTimer = new CountDownTimer(5000, 1000) { // 5초

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            String playTime = String.valueOf(exoPlayer.getCurrentPosition());
                            saveToLocalStreamingView(playTime);

                            videoCheckTimer.start();
                        }
                    };

                    ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamingUrl));
                    exoPlayer.prepare(extractorMediaSource);
                }
                // Playback starts as soon as the player is ready.
                exoPlayer.setPlayWhenReady(true);



                // The resume data is read right after prepare, in this same call, not in a
                // callback.
                RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
                db.getReadableDatabase();
                RoomStreamingView local_streaming_view = db.get(app.getEvent().getNo());
                db.close();


                // The last server row whose room and decoded address match is used.
                int finalIdx = -1;
                for(int i=0; i<roomStreamingViewList.size(); i++) {
                    if( roomStreamingViewList.get(i).get("room_no").equals(app.getEvent().getNo()) &&
                            Define.gtDec(roomStreamingViewList.get(i).get("android_url")).equals(eventStreamingUrl))
                    {
                        finalIdx = i;
                    }
                }

                // The duration is the ExoPlayer's; while it is still unknown (negative) it counts
                // as "0", a video not loaded yet.
                String video_duration = String.valueOf(Math.max(exoPlayer.getDuration(), 0));
                RoomStreamingView server_streaming_view = null;
                Boolean isAlreadyCompleted = false;
                // The matched row becomes a RoomStreamingView, in the same way as in the VideoView
                // path.
                if(finalIdx != -1) {
                    HashMap<String, String> curStreamingInfo = roomStreamingViewList.get(finalIdx);
                    int roomNo = Integer.parseInt(curStreamingInfo.get("room_no"));
                    int cafeNo = Integer.parseInt(curStreamingInfo.get("cafe_no"));
                    int wdate = Integer.parseInt(curStreamingInfo.get("wdate"));
                    int playingTime = Integer.parseInt(curStreamingInfo.get("playing_time"));
                    String url = Define.gtDec(curStreamingInfo.get("android_url"));
                    if(curStreamingInfo.get("complete").equals("1"))
                        isAlreadyCompleted = true;
                    server_streaming_view = new RoomStreamingView(roomNo, cafeNo, wdate, playingTime, url);
                }

                //로컬과 서버 중 마지막에 저장된 시청 정보를 사용한다
                RoomStreamingView streamingViewData = null;
                // The newer of a matching local record and the server record is chosen, as in the
                // VideoView path.
                if(local_streaming_view != null && local_streaming_view.getStreamingUrl().equals(eventStreamingUrl)) {
                    if (server_streaming_view == null || local_streaming_view.getLastSaveTime() > server_streaming_view.getLastSaveTime())
                        streamingViewData = local_streaming_view;
                    else
                        streamingViewData = server_streaming_view;
                }else {
                    streamingViewData = server_streaming_view;
                }

                //아예 이벤트 시청을 안했거나 영상을 로드하지 못한 상태에서는 그대로 놔둔다
                if(streamingViewData != null && !video_duration.equals("0")){

                    //이미 영상을 다 본 상태이면 완료로 저장한다
                    if(streamingViewData.getPlayTime() == Integer.parseInt(video_duration)) {
                        // This branch only reports the chosen position to the server. It never
                        // seeks the ExoPlayer.
                        isAlreadyCompleted = true;

                        saveStreamingView(String.valueOf(streamingViewData.getPlayTime()), "1");
                    }
                    else {
                        saveStreamingView(String.valueOf(streamingViewData.getPlayTime()), "0");
                        isAlreadyCompleted = false;
                    }
                }

                // The ExoPlayer view replaces the banner and the other two players.
                exoPlayerView.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
                videoWebView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Debug.err(e);
        }

    }

    private String extractYoutubeId(String streamingUrl) throws MalformedURLException {
        String id = null;
        try {
            URL url = new URL(streamingUrl);
            String query = url.getQuery();
            // A query without a v parameter gives null, so "youtu.be/ID?t=5" yields no ID.
            if(query != null) {
                // v= 파라미터에서 유튜브 id를 추출한다
                String[] params = query.split("&");

                for(String param : params){
                    String[] keyValues = param.split("=");
                    // When v appears more than once, the last one wins. A bare "v" without "="
                    // throws, and the catch keeps any ID found before.
                    if(keyValues[0].equals("v")){
                        id = keyValues[1];
                    }
                }
            }
            else if(streamingUrl.contains("embed") || streamingUrl.contains("youtu.be")) {
                // 쿼리가 없는 주소는 마지막 경로가 id
                id = streamingUrl.substring(streamingUrl.lastIndexOf("/") + 1);
            }
        } catch(Exception e){
            // Errors are only logged, and the method returns whatever ID was found before the
            // failure.
            Debug.err(e.toString());
        }
        return id;
    }

    /**
     * Bridge that the web player page calls through GTApp. WebView runs these methods on its own
     * background thread, not the UI thread, so any WebView call made from here is posted instead.
     */
    private class IWeb {
        @JavascriptInterface
        public void checkVideoPlayTime(String e){
            // Periodic reports from the page only update the local record.
            saveToLocalStreamingView(e);
        }
        @JavascriptInterface
        public void onPlayerStateChange(String state, String e){ // 현재 재생 상태(state)와 정지하는 시간(e) 웹에서 넘어옴
            switch (state) {
                case "0": //종료
                    Event event = app.getEvent();
                    // The end of the video is reported as complete, and the local record is
                    // deleted so it cannot trigger a resume.
                    saveStreamingView(e, "1");

                    RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
                    db.getWritableDatabase();
                    db.delete(event.getNo());
                    db.close();
                    break;
                case "1": //재생
                    break;
                case "2": //일시 정지
                    Debug.log("Video Pause");
                    // The local record keeps only the integer part of the time, while the server
                    // gets it as received. For example, "12.34" is stored as "12" and sent as
                    // "12.34".
                    String pausedTime = e.split("\\.")[0];
                    saveToLocalStreamingView(pausedTime);
                    saveStreamingView(e, "0");
                    break;
                case "3": //버퍼링 상태
                    break;
                default:
                    break;
            }
        }
        @JavascriptInterface
        public void onPlayerError(String state){
            // Every error code is accepted and ignored.
            switch (state) {
                case "2": //잘못된 매개변수
                    break;
                case "100": // 동영상을 찾을 수 없음 (삭제 되거나 비공개로 설정되어 있을 때)
                    break;
                case "101": // 동영상 소유자가 내장 플레이어에서 재생하는 것을 허용하지 않을 때
                case "150":
                    break;
                default:
                    break;
            }
        }
        @JavascriptInterface
        public void onPlayerReady(String e){
            // The duration is kept for stopStreaming. "0" means not loaded, and the resume step is
            // skipped.
            videoDuration = e;
            if (e.equals("0")) {
                return;
            }
            Event event = app.getEvent();
            RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
            db.getReadableDatabase();
            RoomStreamingView local_streaming_view = db.get(event.getNo());
            db.close();


            // The last server row whose room and decoded address match is used.
            int finalIdx = -1;
            for(int i=0; i<roomStreamingViewList.size(); i++) {
                if( roomStreamingViewList.get(i).get("room_no").equals(event.getNo()) &&
                        Define.gtDec(roomStreamingViewList.get(i).get("android_url")).equals(eventStreamingUrl))
                {
                    finalIdx = i;
                }
            }

            // Only the integer part of the duration is compared. For example, "215.3" becomes 215,
            // and a saved position of 215 counts as finished.
            String video_duration = e.split("\\.")[0];
            RoomStreamingView server_streaming_view = null;
            Boolean isAlreadyCompleted = false;
            if(finalIdx != -1) {
                HashMap<String, String> curStreamingInfo = roomStreamingViewList.get(finalIdx);
                int roomNo = Integer.parseInt(curStreamingInfo.get("room_no"));
                int cafeNo = Integer.parseInt(curStreamingInfo.get("cafe_no"));
                int wdate = Integer.parseInt(curStreamingInfo.get("wdate"));
                int playingTime = Integer.parseInt(curStreamingInfo.get("playing_time"));
                String url = Define.gtDec(curStreamingInfo.get("android_url"));
                if(curStreamingInfo.get("complete").equals("1"))
                    isAlreadyCompleted = true;
                server_streaming_view = new RoomStreamingView(roomNo, cafeNo, wdate, playingTime, url);
            }

            //로컬과 서버 중 마지막에 저장된 시청 정보를 사용한다
            RoomStreamingView streamingViewData = null;
            // The newer of a matching local record and the server record is chosen, as in the
            // other players.
            if(local_streaming_view != null && local_streaming_view.getStreamingUrl().equals(eventStreamingUrl)) {
                if (server_streaming_view == null || local_streaming_view.getLastSaveTime() > server_streaming_view.getLastSaveTime())
                    streamingViewData = local_streaming_view;
                else
                    streamingViewData = server_streaming_view;
            }else {
                streamingViewData = server_streaming_view;
            }

            // Without any record, the page is left where it starts.
            if(streamingViewData != null) {

                //이미 영상을 다 본 상태이면 처음부터 재생한다
                if(streamingViewData.getPlayTime() == Integer.parseInt(video_duration)) {
                    isAlreadyCompleted = true;

                    saveStreamingView(String.valueOf(streamingViewData.getPlayTime()), "1");

                }
                else {
                    saveStreamingView(String.valueOf(streamingViewData.getPlayTime()), "0");
                    isAlreadyCompleted = false;
                }

                // A finished video restarts at 0, and any other video resumes at its saved
                // position.
                final int playSeconds = isAlreadyCompleted ? 0 : streamingViewData.getPlayTime();

                // loadUrl is posted through defaultHandler and not called on the bridge thread.
                // The page's playerSeekTo function gets the position.
                defaultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoWebView.loadUrl(String.format("javascript:playerSeekTo('%d')", playSeconds));
                    }
                });
            }
        }
    }
    /**
     * Ends the stream. It brings back BGM and the ticking sound if the gates allow, saves the
     * final position for whichever player was in use, then tears the players down and shows the
     * banner again.
     */
    public void stopStreaming() {
        // isStreaming is cleared first, so the sound gates below and in later calls allow sound
        // again.
        isStreaming = false;
        Sound.setEffectVolume(0.08f);
        // Sound comes back only with no call and the event not closed, isConnectOT false, and the
        // fragment resumed.
        if(currentCallState != -1 ) {
            if (!isEventClose) {

                if(!isConnectOT){

                    if (isSoundBGM && !isOnActivityPause) {
                        Sound.startBGM(activity, R.raw.bgm);
                    }
                    if (isSoundEffect && !isOnActivityPause) {
                        if (timer != null && soundCount == 2) {
                            Sound.stopLoop();
                            Sound.playLoop(R.raw.ticking_slow);
                        }
                        else if (timer != null && soundCount == 3) {
                            Sound.stopLoop();
                            Sound.releaseSeqPlay();
                            Sound.play(new int[]{R.raw.ticking_fast});
                        }
                    }
                }
            }
        }

        // The web player counts as used when its URL is set and not empty.
        if(videoWebView != null)
            if(videoWebView.getUrl() != null &&  !videoWebView.getUrl().isEmpty()){

                Event event = app.getEvent();

                //로컬 DB에 마지막으로 저장된 위치의 시간으로 저장
                RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
                // The last position the page reported is taken from the local record, since the
                // page cannot be asked synchronously here.
                db.getReadableDatabase();
                RoomStreamingView local_streaming_view = db.get(event.getNo());
                db.close();

                // Without a duration from onPlayerReady, nothing is sent to the server.
                if(local_streaming_view != null && !videoDuration.isEmpty()) {
                    // A saved position equal to the integer part of the duration counts as
                    // finished.
                    if (local_streaming_view.getPlayTime() == Integer.parseInt(videoDuration.split("\\.")[0])) {
                        saveStreamingView(String.valueOf(local_streaming_view.getPlayTime()), "1");

                    } else {
                        saveStreamingView(String.valueOf(local_streaming_view.getPlayTime()), "0");
                    }


                }

                // The page's playerStop runs before the page is replaced with about:blank, which
                // stops the audio.
                videoWebView.loadUrl(String.format("javascript:playerStop()"));
                videoWebView.loadUrl("about:blank");
                videoWebView.clearHistory();
            }

        if(video != null){

            // The periodic save is cancelled first so it does not write again after the final
            // save.
            if(videoCheckTimer != null)
                videoCheckTimer.cancel();

            // A position is saved only while the video is playing. Stopping a paused video saves
            // nothing here.
            if(video.isPlaying()) {
                String totalDuration = String.valueOf(video.getDuration());
                String playTime = String.valueOf(video.getCurrentPosition());
                // rtsp streams are always saved as not complete. Other files count as complete
                // only when the position string equals the duration string, both in milliseconds.
                if(eventStreamingUrl.contains("rtsp"))
                    saveStreamingView(playTime, "0");
                else if(!totalDuration.equals("0")) {
                    if (playTime.equals(totalDuration))
                        saveStreamingView(playTime, "1");
                    else
                        saveStreamingView(playTime, "0");
                }
                else
                {
                    saveStreamingView(playTime, "0");
                }
            }
            // The VideoView is stopped whether or not a position was saved.
            video.stopPlayback();
        }
        // The ExoPlayer is released without saving its position here. Its pause callback may
        // already have saved it.
        if(exoPlayer != null) {
            if (videoCheckTimer != null)
                videoCheckTimer.cancel();

            // The view is detached before release so it holds no released player. The field is set
            // to null so playStreaming builds a new one.
            exoPlayerView.setPlayer(null);
            exoPlayer.release();
            exoPlayer = null;
        }

        // The banner comes back, and the web and VideoView players are hidden.
        banner.setVisibility(View.VISIBLE);
        videoWebView.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
    }

    public boolean getIsStreaming() {
        return this.isStreaming;
    }

    /**
     * Posts the viewing position to the server with mode update and the camp and room numbers.
     * time is passed as given: VideoView and ExoPlayer callers send milliseconds. isComplete is
     * "1" or "0".
     */
    private void saveStreamingView(String time, String isComplete) {
        Event event = app.getEvent();

        // The metadata is read without a check, so this must only run once metadata has been
        // loaded.
        String addr = BaseApp.getMetaData().getRoomStreamingActionUrl();

        Debug.log("URL: " + event.getStreamingUrl());
        // The address sent is the event's stored addresses, not eventStreamingUrl: the Android one
        // and the iOS one, each passed through Define.gtEnc and joined by ":".
        String url = Define.gtEnc(event.getStreamingUrl()) +":" + Define.gtEnc(event.getIosStreamingUrl());

        // Parameters alternate key and value.
        String param[] = {"mode", "update", "campNo", event.getCampNo(), "roomNo", event.getNo(), "time", time, "complete", isComplete, "url", url};

        HttpAsyncTask task = new HttpAsyncTask();
        // A failure or error shows an indefinite snackbar whose retry sends the same time and flag
        // again.
        task.run(addr, param,
                Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {
                    @Override
                    public void failed() {
                        //snackbar로 보여줌
                        activity.indefiniteSnackbar(rootArea, R.string.save_failed, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveStreamingView(time, isComplete);
                            }
                        });
                    }
                    @Override
                    public void error() {
                        //snackbar로 보여줌
                        activity.indefiniteSnackbar(rootArea, R.string.save_failed, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveStreamingView(time, isComplete);
                            }
                        });
                    }
                    @Override
                    public void completed(Object result, String url) {
                        String message = (String) result;

                        // A reply containing "Error" is handled as a failure, which also offers
                        // the retry snackbar.
                        if (message.contains("Error")) {
                            failed();
                            return;
                        } else {
                            Debug.log("성공~");
                        }

                    }
                    @Override
                    public void errorLog(String error, String url)
                    {

                    }
                });
    }

    /**
     * Records the position in the local database under the event number. playStreaming and
     * stopStreaming look the record up by that number, and the completion handlers delete it by
     * that number. The event's camp number and stored address are saved with it.
     */
    private void saveToLocalStreamingView(String e) {
        Event event = app.getEvent();
        RoomStreamingViewDB db = new RoomStreamingViewDB(activity);
        db.getWritableDatabase();
        // The stored address is what playStreaming later compares with eventStreamingUrl before it
        // trusts the record.
        db.put(event.getNo(), event.getCampNo(), e, event.getStreamingUrl());
        db.close();
    }

    /**
     * Asks the server for this event's saved viewing records and replaces roomStreamingViewList
     * with them. onCreateView calls it only when an event exists. A failure or error shows an
     * indefinite snackbar whose retry asks again.
     */
    private void getStreamingViewList() {
        Event event = app.getEvent();

        String addr = BaseApp.getMetaData().getRoomStreamingActionUrl();

        // TypeToken<Object> makes HttpAsyncTask hand back the parsed reply as a generic object.
        // The completion handler casts it to a list of string maps.
        final Type responseDataType = new TypeToken<Object>() {
        }.getType();

        // Parameters alternate key and value. my_list asks for the records of this camp and room.
        String param[] = {"mode", "my_list", "campNo", event.getCampNo(), "roomNo", event.getNo()};

        HttpAsyncTask task = new HttpAsyncTask();
        task.run(addr, param,
                Util.getAuthCookie(app.getGSession()), -1, responseDataType, new WebActionCallerInterface() {
                    @Override
                    public void failed() {
                        activity.indefiniteSnackbar(rootArea, R.string.info_get_fail_plz_retry_later, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getStreamingViewList();
                            }
                        });
                    }
                    @Override
                    public void error() {
                        activity.indefiniteSnackbar(rootArea, R.string.info_get_fail_plz_retry_later, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getStreamingViewList();
                            }
                        });
                    }
                    @Override
                    public void completed(Object result, String time) {

                        // A null reply or one equal to "Error" keeps the previous list.
                        if(result == null || result.toString().equals("Error"))
                            return;

                        // The list is cleared before the new rows are added, so nothing from an
                        // earlier reply remains.
                        roomStreamingViewList.clear();

                        ArrayList<HashMap<String, String>> viewList = (ArrayList<HashMap<String, String>>) result;

                        roomStreamingViewList.addAll(viewList);
                    }
                    @Override
                    public void errorLog(String error, String time)
                    {

                    }
                });
    }
}
