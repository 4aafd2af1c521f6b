/*
 * Runs the play screen of a live quiz event. It shows each question, runs the answer countdown
 * with its ticking sounds, tracks betting chips, and lays out answer statistics, explanations and
 * result popups. Server-driven public methods such as remainTimeCheck, processStans,
 * explainSetting and changeSetting update the shared fields quiz, timer, soundCount and the two
 * answer strings. The protected methods left empty in this class (layout setup, result display,
 * popup hiding, next and eventFinish) are the points where that flow hands off screen-specific
 * work. A phone-state listener keeps currentCallState up to date, and each sound call checks it
 * together with isOnActivityPause and the sound flags. Shutdown goes closeSetting, then
 * eventFinish ten seconds later unless finishSetting has already run.
 */
package melvivio.stime.module.event.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.AnswerIn;
import melvivio.stime.module.event.object.Example;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.QuizResult;
import melvivio.stime.module.event.object.Stans;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Sound;
import melvivio.stime.module.util.Util;

/**
 * No view field is assigned in this class, so every view reference must be set before any UI
 * method runs. Only bettingPopup is null-checked; the rest are dereferenced directly.
 */
public class PlayBaseActivity extends BaseActivity {
    protected static final int PERMISSIONS_REQUEST_CAMERA = 1;

    protected ImageView banner;
    protected ImageView counting;

    protected View quizArea, scoreArea, explainArea, questionArea;
    protected View quesAnsInputArea, srvAnsInputArea, wrdInputArea, oxArea, finishArea, explainRootArea;
    protected LinearLayout exArea;
    protected View waitingPopup, resultOXPopup, rankPopup, bettingPopup, networkErrorPopup;
    protected TextView quizNo, questionText, scoreText, resultText, resultExText, bettingRemainSecText;
    protected TextView explainText;
    protected ImageView currentScoreIcon, resultIcon, finishLightImg, finishPollenImg, explainImg, questionImg, subAdImgView;
    protected ImageView rankCloseBtn, xCorIcon, oCorIcon;
    protected ListView rankListView;
    protected EditText quesAnsInputField, srvAnsInputField;
    protected TextView answerText, pastScoreText, newScoreText;
    protected Button quesAnsSendBtn, srvAnsSendBtn, okBtn, cancelBtn;
    protected ImageView srvAnsStamp, oBtn, xBtn, plusBtn, minusBtn, networkErrorIcon;
    protected View resultScoreArea;
    protected View xPrgsBarArea, oPrgsBarArea, oBtnBg, xBtnBg;
    protected ProgressBar xPrgsBar, oPrgsBar;
    protected TextView bettingPointText, chipCntText;
    protected TextView oPercentage, xPercentage;
    protected TextView timerText, pointText;
    protected TextView explainAnswer;
    protected View pointAndTimerArea, quizPointArea;
    protected AnimationDrawable bettingTimerAni;

    protected Quiz quiz;
    protected CountDownTimer timer;
    protected TelephonyManager telManager;
    /**
     * Holds TelephonyManager.CALL_STATE_IDLE while no call is active and -1 while a call is
     * ringing or off-hook. Every effect and music start tests it against -1.
     */
    protected int currentCallState;

    /**
     * True from onPause until onResume, so sound starts triggered by timers or messages stay
     * silent while the screen is in the background.
     */
    protected boolean isOnActivityPause;
    /**
     * isEventFinish is set only by finishSetting. The delayed timer in closeSetting reads it so
     * that it does not call eventFinish after finishSetting has run.
     */
    protected boolean isEventFinish, isEventClose;
    protected PhoneStateListener phoneStateListener;

    protected QuizResult quizResult;
    /**
     * remainSec is the last remaining-seconds value reported by the server. remainTimerSec is the
     * whole seconds left on the local countdown, rewritten on every tick. remainTimeCheck compares
     * the two.
     */
    protected int remainSec, remainTimerSec;
    /**
     * An empty answer string means that part has not been answered yet. An empty quizInputAnswer
     * lets the timer switch to fast ticking, and an empty surveyInputAnswer makes a survey
     * time-out send a blank answer. imgHost is the prefix of every remote image URL.
     */
    protected String surveyInputAnswer="", quizInputAnswer="", imgHost="";

    /**
     * Joined between imgHost and the image file name, so a remote image URL is imgHost +
     * quizImgUrl + file name. When no metadata exists, both stay "".
     */
    protected String quizImgUrl = "";

    /**
     * The sound flags are switched by changeSetting. When isShowQuestion is false, the question
     * text is replaced by the vision_mode_help string everywhere a question is shown.
     */
    protected boolean isSoundBGM = true, isSoundEffect = true, isShowQuestion = true;
    /**
     * Ticking stage of the running countdown. 1 means it has just started with no tick sound yet,
     * 2 means the slow loop is playing, and 3 means the fast track has been played. playSound and
     * changeSetting read it to resume the matching sound.
     */
    protected int soundCount = 1;

    /**
     * chips are ordered, and the first selectChipsCnt of them show the selected icon.
     * totalSpendableChips drops with each bet. The one-step moves in changeChip keep
     * selectChipsCnt between 1 and 5.
     */
    protected ArrayList<ImageView> chips;
    protected int totalSpendableChips = 20, selectChipsCnt = 1;
    /**
     * Parsed time limit of the current question in seconds. It is -1 when it cannot be parsed, 0
     * or -1 hides the timer, and 100 or more shows a placeholder instead of counting down.
     */
    protected int quizlimitTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Sound.setContext(this);
        Sound.clearWithoutBGM();
        Sound.setBGMVolume(0.03f);
        Sound.setEffectVolume(0.08f);

        // Without metadata, imgHost and quizImgUrl stay "" and image URLs reduce to the bare file
        // name.
        if (app.metaDataExist()) {
            imgHost = BaseApp.getMetaData().getSubImgHost();
            quizImgUrl = BaseApp.getMetaData().getImgDir("quiz");
        }

        telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Starts out assuming no call. The listener registered next overwrites this on each state
        // change.
        currentCallState = TelephonyManager.CALL_STATE_IDLE;

        // Must run after telManager is set, because bindListeners registers through it.
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        isOnActivityPause = false;

        // Reads the live call state rather than currentCallState, so a call still in progress on
        // return keeps sound off. The listener restarts sound when that call ends.
        if (telManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            playSound();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isOnActivityPause = true;
        // All sound stops on pause. onResume or the call listener later restarts music and the
        // ticking that matches soundCount through playSound.
        Sound.pauseBGM();
        Sound.stopLoop();
        Sound.releaseSeqPlay();
        Sound.release();
    }

    @Override
    protected void onDestroy() {
        // A screen left without finishSetting stops call-state updates here.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private void bindListeners() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // idle resumes sound, unless the screen is paused (onResume starts it then);
                // ringing or offhook marks a call in progress
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    currentCallState = TelephonyManager.CALL_STATE_IDLE;
                    if (!isOnActivityPause) playSound();
                } else {
                    currentCallState = -1;
                }
            }
        };
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Restarts music and, when a countdown exists, the ticking for its stage. Stage 2 resumes the
     * slow loop and stage 3 replays the fast track from its start. At stage 1 nothing is started
     * here, because the timer's next tick starts the slow loop itself.
     */
    public void playSound() {
        if (isSoundBGM) Sound.startBGM(this, R.raw.bgm);
        if (isSoundEffect) {
            if (timer != null && soundCount == 2) {
                Sound.stopLoop();
                Sound.playLoop(R.raw.ticking_slow);
            } else if (timer != null && soundCount == 3) {
                Sound.stopLoop();
                Sound.releaseSeqPlay();
                Sound.play(new int[]{R.raw.ticking_fast});
            }
        }
    }

    public void playClickSound() {
        if (currentCallState != -1 && isSoundEffect)
            Sound.play(R.raw.click);
    }

    /**
     * Applies sound settings sent in field 1 of an "ETC" message as colon-separated "name,value"
     * pairs; for example, "bgm,0:effect,1" turns music off and effects on. Any value other than
     * "0" counts as on, and names other than bgm and effect are ignored.
     */
    public void changeSetting(SegioMessage msg) {
        if (msg.get(0).equals("ETC")) {
            String[] settingStr = msg.get(1).split(":");
            for (String setting : settingStr) {
                String[] temp = setting.split(",");
                if (temp[0].equals("bgm")) {
                    if (temp[1].equals("0")) {
                        isSoundBGM = false;
                        Sound.pauseBGM();
                        toast(R.string.bgm_off_by_admin);
                    } else {
                        isSoundBGM = true;
                        // Turning music on records the flag even during a call or pause. The music
                        // itself then starts later through playSound.
                        if (currentCallState != -1 && !isOnActivityPause)
                        Sound.startBGM(this, R.raw.bgm);
                        toast(R.string.bgm_on_by_admin);
                    }
                } else if (temp[0].equals("effect")) {
                    if (temp[1].equals("0")) {
                        isSoundEffect = false;
                        Sound.stopLoop();
                        Sound.releaseSeqPlay();
                    } else {
                        isSoundEffect = true;
                        // Uses the same stage choice as playSound, so re-enabled effects pick up
                        // the ticking the countdown has reached.
                        if (currentCallState != -1 && !isOnActivityPause) {
                            if (timer != null && soundCount == 2) {
                                Sound.stopLoop();
                                Sound.playLoop(R.raw.ticking_slow);
                            } else if (timer != null && soundCount == 3) {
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

    /**
     * Shows the waiting popup and plays the counting animation before the next question arrives.
     */
    public void readyForNextQuizSetting(final AnimationDrawable ani) {
        hidePopup();
        waitingPopup.setVisibility(View.VISIBLE);
        if (currentCallState != -1 && isSoundEffect && !isOnActivityPause)
        Sound.play(R.raw.start_play);

        counting.setVisibility(View.VISIBLE);
        counting.setImageDrawable(ani);
        // ani.start runs 200 ms later through the view's message queue, after the drawable has
        // been placed on counting.
        counting.postDelayed(new Runnable() {
            @Override
            public void run() {
                ani.start();
            }
        }, 200);
    }

    /**
     * Clears both answers and lays out the question held in quiz. filePath is a locally stored
     * image, used only when it is an existing non-empty file. Otherwise the image loads from
     * imgHost + quizImgUrl + name, and default_event is shown if loading fails.
     */
    public void questionSetting(File filePath) {
        surveyInputAnswer = "";
        quizInputAnswer = "";

        hidePopup();

        quizArea.setVisibility(View.VISIBLE);
        explainArea.setVisibility(View.GONE);
        timerText.setVisibility(View.VISIBLE);
        explainRootArea.setVisibility(View.VISIBLE);
        wrdInputArea.setVisibility(View.GONE);

        exArea.setVisibility(View.GONE);
        exArea.removeAllViews();
        oxArea.setVisibility(View.GONE);

        quizPointArea.setVisibility(View.VISIBLE);
        pointText.setText(quiz.getPoint());

        // Type checks are substring tests, so one type string can match several branches; for
        // example, a type containing both "srv" and "sel" shows survey text and the selection
        // layout.
        if (quiz.getType().contains("srv")) {
            quizNo.setText("S" + quiz.getNo() + ".");
            if (isShowQuestion) {
                questionText.setText(quiz.getSurvey());
            } else {
                questionText.setText(getString(R.string.vision_mode_help));
            }
            if (quiz.getSurveyImg() != null) {
                if (filePath != null && filePath.isFile() && filePath.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath());
                    Glide.with(this).load(bitmap)
                            .fitCenter().into(questionImg);
                } else {
                    String imgPath = String.format("%s%s", this.imgHost, quizImgUrl + quiz.getSurveyImg());
                    RequestBuilder<Drawable> task = Glide.with(this).load(imgPath).error(R.drawable.default_event);
                    task.fitCenter().into(questionImg);
                }
                questionImg.setVisibility(View.VISIBLE);
            } else {
                questionImg.setVisibility(View.GONE);
            }
        } else {
            // Numbers are prefixed "S" for survey and "po" types and "Q" for all others; for
            // example, quiz number 3 of a plain quiz shows "Q3.".
            if (quiz.getType().contains("po")) quizNo.setText("S" + quiz.getNo() + ".");
            else quizNo.setText("Q" + quiz.getNo() + ".");
            if (isShowQuestion) {
                questionText.setText(quiz.getQuestion());
            } else {
                questionText.setText(getString(R.string.vision_mode_help));
            }
            if (quiz.getQuestionImg() != null) {
                if (filePath != null && filePath.isFile() && filePath.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath());
                    Glide.with(this).load(bitmap)
                            .fitCenter().into(questionImg);
                } else {
                    String imgPath = String.format("%s%s", this.imgHost, quizImgUrl + quiz.getQuestionImg());
                    RequestBuilder<Drawable> task = Glide.with(this).load(imgPath).error(R.drawable.default_event);
                    task.fitCenter().into(questionImg);
                }
                questionImg.setVisibility(View.VISIBLE);
            } else {
                questionImg.setVisibility(View.GONE);
            }
        }

        // Only the first match in the order sel, wrd, ox sets up an input layout. A type
        // containing none of them sets up none.
        if(quiz.getType().contains("sel")) {
            initSelLayout();
        } else if(quiz.getType().contains("wrd")) {
            initWrdLayout();
        } else if(quiz.getType().contains("ox")) {
            initOXLayout();
        }

        // -1 marks a limit that failed to parse. Debug.err logs the exception, and the question is
        // shown without a timer.
        quizlimitTime = -1;
        try {
            quizlimitTime = Integer.parseInt(quiz.getTimeLimit());
        } catch (Exception e) {
            Debug.err(e);
        }

        // Only limits from 1 to 99 count down locally; for example, 30 starts a 30-second
        // countdown, while 120 shows "- - : - -". A countdown that is still running is not
        // replaced, and the placeholder is shown instead.
        if (quizlimitTime == 0 || quizlimitTime == -1) {
            timerText.setVisibility(View.INVISIBLE);
        } else {
            timerText.setVisibility(View.VISIBLE);
            if (timer == null && quizlimitTime < 100) {
                startTimer(quizlimitTime);
            } else {
                timerText.setText("- - : - -");
            }
        }

    }

    /**
     * Empty in this class. It is called first by readyForNextQuizSetting, questionSetting and
     * closeSetting, before they change what is visible.
     */
    protected void hidePopup() {

    }

    /**
     * Moves a survey-then-question item on to its question part. It records the survey answer,
     * restarts the countdown from the last server value in remainSec, and shows the question text
     * and image using the same file-or-URL rule as questionSetting.
     */
    public void enterCompleteSurveyAnswer(String answer, File filePath) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.question_scale);
        quizArea.startAnimation(animation);

        surveyInputAnswer = answer;

        if (surveyInputAnswer.isEmpty() && quiz.getType().contains("wrd")) {
            disableSurveyWrdBtn();
        }

        // Stopping first leaves timer null, so only remainSec < 100 decides whether a new
        // countdown starts.
        stopTimer();

        if (timer == null && remainSec < 100) {
            startTimer(remainSec);
        } else {
            timerText.setText("- - : - -");
        }

        if (isShowQuestion) {
            questionText.setText(quiz.getQuestion());
        } else {
            questionText.setText(getString(R.string.vision_mode_help));
        }
        if(quiz.getQuestionImg() != null) {
            if (filePath != null && filePath.isFile() && filePath.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath());
                Glide.with(this).load(bitmap)
                        .fitCenter().into(questionImg);
            } else {
                String imgPath = String.format("%s%s", this.imgHost, quizImgUrl + quiz.getQuestionImg());
                RequestBuilder<Drawable> task = Glide.with(this).load(imgPath).error(R.drawable.default_event);
                task.fitCenter().into(questionImg);
            }
            questionImg.setVisibility(View.VISIBLE);
        } else {
            questionImg.setVisibility(View.GONE);
        }
    }

    protected void disableSurveyWrdBtn() {

    }

    /**
     * A non-empty answer stops the running timer from switching to fast ticking, because onTick
     * checks quizInputAnswer.
     */
    public void enterCompleteQuestionAnswer(String answer) {
        quizInputAnswer = answer;
        if (quizInputAnswer.isEmpty() && quiz.getType().contains("wrd")) {
            disableQuizWrdBtn();
        }
    }

    protected void disableQuizWrdBtn() {

    }

    /**
     * Keeps the local countdown in step with the server's remaining seconds. Values of 0 or less
     * are ignored.
     */
    public void remainTimeCheck(SegioMessage msg) {
        AnswerIn answerIn = new AnswerIn(msg);
        remainSec = answerIn.getRemainSec();
        if (remainSec > 0) {
            // Starts a countdown when none is running and the value is under 100.
            if (timer == null && remainSec < 100) {
                startTimer(remainSec);
            }
            if (timer != null && remainSec < 100) {
                // Restarts only when the drift is more than one second either way; for example,
                // local 20 against server 17 restarts at 17, while 18 against 17 keeps running.
                if (remainTimerSec - remainSec > 1 || remainSec - remainTimerSec > 1) {
                    stopTimer();
                    startTimer(remainSec);
                }
            }
            // While the betting popup is open, its timer animation runs for values under 100 and
            // stops above 100. A value of exactly 100 leaves the animation as it is.
            if (bettingPopup != null && bettingPopup.getVisibility() == View.VISIBLE) {
                if (!bettingTimerAni.isRunning() && remainSec < 100) {
                    bettingRemainSecText.setVisibility(View.VISIBLE);
                    bettingTimerAni.start();
                } else if (bettingTimerAni.isRunning() && remainSec > 100) {
                    bettingRemainSecText.setVisibility(View.GONE);
                    bettingTimerAni.stop();
                }
            }
        }
    }

    /**
     * Counts down sec seconds with a 1 ms tick interval, so the display and the sound stages are
     * checked about as often as the main thread allows. Resetting soundCount to 1 makes the first
     * tick start the slow loop.
     */
    public void startTimer(int sec) {
        timerText.setText(Util.getTimerFormat(sec));
        if(bettingPopup != null && bettingPopup.getVisibility() == View.VISIBLE) {
            bettingRemainSecText.setText(String.valueOf(sec));
        }
        soundCount = 1;

        timer = new CountDownTimer(sec * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates; for example, 10 999 ms left shows 10 seconds.
                remainTimerSec = (int) (millisUntilFinished / 1000);
                timerText.setText(Util.getTimerFormat(remainTimerSec));

                if(bettingPopup != null && bettingPopup.getVisibility() == View.VISIBLE) {
                    bettingRemainSecText.setText(String.valueOf(remainTimerSec));
                }

                // The stage advances even when sound is blocked by a call, pause or the effect
                // flag, so playSound can later resume the right ticking.
                if (soundCount == 1) {
                    if (currentCallState != -1 && isSoundEffect && !isOnActivityPause) {
                        Sound.stopLoop();
                        Sound.playLoop(R.raw.ticking_slow);
                    }
                    soundCount++;
                }
                if (quizInputAnswer.isEmpty()) {
                    // Between 10.1 s and 11.1 s left, the fast track plays from its start. If the
                    // first such tick is already below 10.1 s, because the countdown started late,
                    // the branch below seeks into the track instead.
                    if (((int) millisUntilFinished) < 11100 && ((int) millisUntilFinished) > 10100 && soundCount == 2) {
                        if (currentCallState != -1 && isSoundEffect && !isOnActivityPause) {
                            Sound.stopLoop();
                            Sound.releaseSeqPlay();
                            Sound.play(new int[]{R.raw.ticking_fast});
                        }
                        soundCount++;
                    } else if (((int) millisUntilFinished) < 10100 && soundCount == 2) {
                        if (currentCallState != -1 && isSoundEffect && !isOnActivityPause) {
                            int milli = (int) millisUntilFinished;
                            // Seeks by the whole seconds already elapsed below ten; for example, 7
                            // 400 ms left gives 10 000 − 7 000 = 3 000 ms, so the track sounds as
                            // if it had begun at the ten-second mark.
                            milli = 10000 - (milli - (milli % 1000));
                            Sound.stopLoop();
                            Sound.releaseSeqPlay();
                            Sound.setEffectSeekTo(milli, new int[]{R.raw.ticking_fast});
                        }
                        soundCount++;
                    }
                }
            }

            @Override
            public void onFinish() {
                timerText.setText("00:00");
                timer = null;
                if(quiz.getType().contains("srv") && surveyInputAnswer.isEmpty()) {
                    next(" ");
                } else {
                    processQZSTOP();
                }
            }
        };
        timer.start();
    }

    /**
     * Stops the ticking sound even when no countdown exists, and can be called when timer is null.
     */
    public void stopTimer() {
        Sound.stopLoop();
        Sound.releaseSeqPlay();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void processQZSTOP() {

    }

    /**
     * Replaces the current limit and restarts the countdown with the same under-100 rule as
     * questionSetting.
     */
    public void resetQuestionTime(int limitTime) {
        quizlimitTime = limitTime;

        stopTimer();
        if (timer == null && limitTime < 100) {
            startTimer(limitTime);
        } else {
            timerText.setText("- - : - -");
        }
    }

    protected void initSelLayout() {

    }

    protected void initWrdLayout() {

    }

    protected void initOXLayout() {

    }

    /**
     * Paints the first selectChipsCnt chips as selected and the rest as unselected, then refreshes
     * the bet total; for example, 3 selected out of 5 gives 3 selected icons and 2 plain ones.
     */
    public void initChips() {
        int i = 0;
        for(ImageView img : chips) {
            if(i < selectChipsCnt) {
                img.setImageResource(bettingOvIcon());
            } else {
                img.setImageResource(bettingIcon());
            }
            i++;
        }
        setBettingPoint();
    }

    /**
     * Returns 0 in this class, and both initChips and changeChip pass that value to
     * setImageResource.
     */
    protected int bettingIcon() {
        return 0;
    }

    protected int bettingOvIcon() {
        return 0;
    }

    /**
     * Bet value is the quiz point times the selected chips; for example, a point of "10" with 3
     * chips shows 30. quiz.getPoint() must hold an integer string, or parseInt throws.
     */
    public void setBettingPoint() {
        int selectPoint = Integer.parseInt(quiz.getPoint()) * selectChipsCnt;
        bettingPointText.setText(String.valueOf(selectPoint));
    }

    /**
     * A plus0Minus1 of 0 jumps straight to selectCount, capped by the chips left with a toast; for
     * example, tapping the fourth chip with 2 left selects 2. A negative value removes the last
     * selected chip but never goes below one. A positive value adds the next chip while fewer than
     * 5 are selected and enough remain.
     */
    public void changeChip(int plus0Minus1, int selectCount) {
        if(plus0Minus1 == 0) {// jump to specific number -> select
            if (totalSpendableChips < selectCount) {
                selectChipsCnt = totalSpendableChips;
                toast(getString(R.string.available_chip_num, totalSpendableChips));
            } else {
                selectChipsCnt = selectCount;
            }
            int i = 0;
            for (ImageView img : chips) {
                if (i < selectChipsCnt) {
                    img.setImageResource(bettingOvIcon());
                } else {
                    img.setImageResource(bettingIcon());
                }
                i++;
            }
        } else if(selectChipsCnt > 1 && plus0Minus1 < 0) {// deselect 1
            // Index selectChipsCnt − 1 is the last selected chip, which is turned back to the
            // plain icon.
            chips.get(selectChipsCnt-1).setImageResource(bettingIcon());
            selectChipsCnt--;
        } else if (selectChipsCnt < 5 && plus0Minus1 > 0) {// select 1
            // For example, 3 chips left with 3 already selected shows the toast and leaves the
            // selection unchanged.
            if(totalSpendableChips < selectChipsCnt+1) {
                toast(getString(R.string.available_chip_num, totalSpendableChips));
                return;
            }
            chips.get(selectChipsCnt).setImageResource(bettingOvIcon());
            selectChipsCnt++;
        } else {
            return;
        }
        setBettingPoint();
    }

    public void betting(String selectedAnswer) {
        // For example, 20 chips with 3 selected leaves 17.
        totalSpendableChips -= selectChipsCnt;
        // The selection is capped by what is left, so a repeated bet can't take the total below 0.
        selectChipsCnt = Math.min(selectChipsCnt, totalSpendableChips);
        chipCntText.setText(String.valueOf(totalSpendableChips));

        // The answer is passed to next before the popup is hidden.
        next(selectedAnswer);
        hideBettingPopup();
    }

    public void hideBettingPopup() {
        // Only the animation is null-checked; bettingPopup must be set.
        if(bettingTimerAni != null) bettingTimerAni.stop();
        bettingPopup.setVisibility(View.GONE);
    }

    /**
     * Turns the server's per-answer statistics into display rows, editing the list from obj in
     * place, and plays the stats sound when allowed. Selection rows get example texts, OX rows are
     * rebuilt as exactly O and X, and word rows pass through unchanged.
     */
    public void processStans(Stans obj) {
        ArrayList<HashMap<String, String>> stAnsList = obj.getData();

        if (quiz.getType().contains("sel")) {
            ArrayList<Example> exList = quiz.getExList();

            for (Example ex : exList) {
                boolean isExist = false;

                // Each example is matched to the first row whose "answer" equals its ID.
                for (int i = 0; i < stAnsList.size(); i++) {
                    String stAnsNo = stAnsList.get(i).get("answer");
                    if (ex.getID().equals(stAnsNo)) {
                        String answerStr = ex.getText();
                        // answer_no takes the ID before "answer" is overwritten with the example
                        // text, because the ID arrives in "answer".
                        stAnsList.get(i).put("answer_no", stAnsNo);
                        stAnsList.get(i).put("answer", answerStr);

                        isExist = true;
                        break;
                    }
                }

                // Examples nobody chose are added with zero counts and rates, so every choice
                // appears in the result.
                if (!isExist) {
                    HashMap<String, String> exMap = new HashMap<>();
                    exMap.put("answer_no", ex.getID());
                    exMap.put("answer", ex.getText());
                    exMap.put("answer_count", "0");
                    exMap.put("rate", "0.0%");
                    exMap.put("rate_int", "0");
                    exMap.put("noExceptRate", "0.0%");
                    exMap.put("noExceptRate_int", "0");
                    stAnsList.add(exMap);
                }
            }

            // Orders rows by answer_no read as integers, so 1, 2, 10 stay in that order rather
            // than string order. Every row needs a numeric answer_no.
            Collections.sort(stAnsList, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                    if (Integer.parseInt(o1.get("answer_no")) < Integer.parseInt(o2.get("answer_no"))) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });

            // "po" types pass 0 to setResultSel and other types pass 1. processStsrv always passes
            // 0.
            if (quiz.getType().contains("po")) {
                setResultSel(0, stAnsList);
            } else {
                setResultSel(1, stAnsList);
            }
        } else if (quiz.getType().contains("ox")) {
            // Builds exactly two rows, O for answer "1" and X for answer "2". Each copies the
            // statistics of the first server row with that answer and otherwise keeps zero
            // defaults. Server rows with other answers are dropped.
            ArrayList<HashMap<String, String>> stAnsListTemp = new ArrayList<>();

            HashMap<String, String> oHash = new HashMap<>();
            oHash.put("answer_no", "1");
            oHash.put("answer", "O");
            oHash.put("rate", "0.0%");
            oHash.put("rate_int", "0");
            oHash.put("noExceptRate", "0.0%");
            oHash.put("noExceptRate_int", "0");
            for (int j = 0; j < stAnsList.size(); j++) {
                String stAns = stAnsList.get(j).get("answer");
                if (stAns.equals("1")) {
                    String rate = stAnsList.get(j).get("rate");
                    String rateInt = stAnsList.get(j).get("rate_int");
                    String noExceptRate = stAnsList.get(j).get("noExceptRate");
                    String noExceptRateInt = stAnsList.get(j).get("noExceptRate_int");
                    String answerCnt = stAnsList.get(j).get("answer_count");
                    oHash.put("rate", rate);
                    oHash.put("rate_int", rateInt);
                    oHash.put("noExceptRate", noExceptRate);
                    oHash.put("noExceptRate_int", noExceptRateInt);
                    oHash.put("answer_count", answerCnt);
                    break;
                }
            }
            stAnsListTemp.add(oHash);

            HashMap<String, String> xHash = new HashMap<>();
            xHash.put("answer_no", "2");
            xHash.put("answer", "X");
            xHash.put("rate", "0.0%");
            xHash.put("rate_int", "0");
            xHash.put("noExceptRate", "0.0%");
            xHash.put("noExceptRate_int", "0");
            for (int k = 0; k < stAnsList.size(); k++) {
                String stAns = stAnsList.get(k).get("answer");
                if (stAns.equals("2")) {
                    String rate = stAnsList.get(k).get("rate");
                    String rateInt = stAnsList.get(k).get("rate_int");
                    String noExceptRate = stAnsList.get(k).get("noExceptRate");
                    String noExceptRateInt = stAnsList.get(k).get("noExceptRate_int");
                    String answerCnt = stAnsList.get(k).get("answer_count");
                    xHash.put("rate", rate);
                    xHash.put("rate_int", rateInt);
                    xHash.put("noExceptRate", noExceptRate);
                    xHash.put("noExceptRate_int", noExceptRateInt);
                    xHash.put("answer_count", answerCnt);
                    break;
                }
            }
            stAnsListTemp.add(xHash);

            // The rebuilt rows go back into the same list object, which is then handed to
            // setResultOX.
            stAnsList.clear();
            for (HashMap<String, String> map : stAnsListTemp) {
                stAnsList.add(map);
            }

            setResultOX(stAnsList);
        } else if(quiz.getType().contains("wrd")) {
            if (quiz.getType().contains("po")) {
                setResultWrd(0, stAnsList);
            } else {
                setResultWrd(1, stAnsList);
            }
        }
        if (currentCallState != -1 && isSoundEffect && !isOnActivityPause)
        Sound.play(R.raw.stats);
    }

    protected void setResultSel(int type, ArrayList<HashMap<String, String>> stAnsList) {

    }

    protected void setResultWrd(int type, ArrayList<HashMap<String, String>> stAnsList) {

    }

    protected void setResultOX(ArrayList<HashMap<String, String>> stAnsList) {

    }

    /**
     * Survey statistics, using the same selection merge and numeric sort as processStans. It
     * always passes 0 to the result methods, has no OX branch and plays no sound.
     */
    public void processStsrv(Stans obj) {
        ArrayList<HashMap<String, String>> stAnsList = obj.getData();

        if (quiz.getType().contains("sel")) {
            ArrayList<Example> exList = quiz.getExList();

            for (Example ex : exList) {
                boolean isExist = false;

                for (int i = 0; i < stAnsList.size(); i++) {
                    String stAnsNo = stAnsList.get(i).get("answer");
                    if (ex.getID().equals(stAnsNo)) {
                        String answerStr = ex.getText();
                        stAnsList.get(i).put("answer_no", stAnsNo);
                        stAnsList.get(i).put("answer", answerStr);

                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    HashMap<String, String> exMap = new HashMap<>();
                    exMap.put("answer_no", ex.getID());
                    exMap.put("answer", ex.getText());
                    exMap.put("answer_count", "0");
                    exMap.put("rate", "0.0%");
                    exMap.put("rate_int", "0");
                    exMap.put("noExceptRate", "0.0%");
                    exMap.put("noExceptRate_int", "0");
                    stAnsList.add(exMap);
                }
            }

            Collections.sort(stAnsList, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                    if (Integer.parseInt(o1.get("answer_no")) < Integer.parseInt(o2.get("answer_no"))) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });

            setResultSel(0, stAnsList);
        } else if (quiz.getType().contains("wrd")) {
            setResultWrd(0, stAnsList);
        }
    }

    /**
     * An empty explain leaves the explanation area and the answer texts unchanged. The OX case
     * uses the type parameter, while the selection styling below uses quiz.getType().
     */
    public void explainSetting(String explain, String img, String explainAnswer, String myAnswer, String type) {
        if (!explain.isEmpty()) {
            explainArea.setVisibility(View.VISIBLE);
            explainText.setVisibility(View.VISIBLE);
            explainText.setText(explain);
            Debug.log("Explain: "+explainAnswer+", selAnswer: "+myAnswer+", isTrue: "+explainAnswer.equals(myAnswer));

            if(type.contains("ox")) {
                // "1" shows O, and any other value, including an empty one, shows X; this applies
                // to both the correct answer and the player's answer.
                if(explainAnswer.equals("1")) {
                    this.explainAnswer.setText("O");
                } else {
                    this.explainAnswer.setText("X");
                }
                if(myAnswer.equals("1")) {
                    answerText.setText("O");
                } else {
                    answerText.setText("X");
                }
            } else {
                // Multiple answers joined by "|" or ":" are shown comma-separated; for example,
                // "2|4" becomes "2, 4". this.explainAnswer is the TextView field, which the String
                // parameter of the same name shadows.
                this.explainAnswer.setText(explainAnswer.replace("|", ", ").replace(":", ", "));
                answerText.setText(myAnswer);
            }

            Debug.log("Type: "+quiz.getType());
            if (quiz.getType().contains("sel")) {
                if (myAnswer != null && !myAnswer.isEmpty()) {
                    Debug.log("selAnswer!!!: "+myAnswer);
                    answerText.setBackgroundResource(R.drawable.explain_answer);
                }
                // Multi-answer text gets 16 px side padding inside the highlighted background; a
                // single answer gets none.
                if (explainAnswer.contains("|") || explainAnswer.contains(":")) {
                    this.explainAnswer.setPadding(16, 0, 16, 0);
                    Debug.log("AT");
                } else {
                    this.explainAnswer.setPadding(0, 0, 0, 0);
                }
                this.explainAnswer.setBackgroundResource(R.drawable.explain_quiz_explain);
                this.explainAnswer.setTextColor(Color.WHITE);
            } else {
                // Non-selection types clear both backgrounds and show the answer in blue text.
                this.explainAnswer.setPadding(0, 0, 0, 0);
                answerText.setBackgroundResource(0);
                this.explainAnswer.setBackgroundResource(0);
                this.explainAnswer.setTextColor(Color.parseColor("#5c97f7"));
            }

            // The explanation image always loads from the server URL and never from a local file.
            if(!img.isEmpty()) {
                String imgPath = String.format("%s%s", this.imgHost, quizImgUrl + img);

                RequestBuilder<Drawable> task = Glide.with(this).load(imgPath).error(R.drawable.default_event);
                task.fitCenter().into(explainImg);
                explainImg.setVisibility(View.VISIBLE);
            } else {
                explainImg.setVisibility(View.GONE);
            }
        }
    }

    protected void disableSelExBtns() {

    }

    /**
     * Positive points get a plus sign; for example, point 30 with score 130 shows "+30P", past
     * "100P" and new "130P". Zero or negative points are shown as they are, such as "-10P". Only
     * the result "co" counts as correct. The popup hides itself after 3 seconds.
     */
    public void setResultPopup(String result, int point, int score) {
        resultOXPopup.setVisibility(View.VISIBLE);

        if (point > 0) {
            resultExText.setText("+" + point + "P");
        } else {
            resultExText.setText(point + "P");
        }

        if (result.equals("co")) {
            if (currentCallState != -1 && isSoundEffect && !isOnActivityPause)
            Sound.play(R.raw.correct);

            resultText.setText("Good");
            resultText.setTextColor(Color.parseColor("#5742f5"));

        } else {
            if (currentCallState != -1 && isSoundEffect && !isOnActivityPause)
            Sound.play(R.raw.incorrect);

            resultText.setText("Bad");
            resultText.setTextColor(Color.parseColor("#f24151"));
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.play_icon_scale);
        resultIcon.startAnimation(animation);

        pastScoreText.setText((score - point) + "P");
        newScoreText.setText(score + "P");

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

    public void networkSuccessConnect() {
        networkErrorPopup.setVisibility(View.GONE);
        networkErrorIcon.clearAnimation();
    }

    public void networkRetryConnect() {
        // Only the first call while the popup is hidden shows it and starts the icon animation, so
        // repeated retries do not restart the animation. networkSuccessConnect hides the popup and
        // clears the animation.
        if (networkErrorPopup.getVisibility() != View.VISIBLE) {
            Util.hideKeyboard(quesAnsInputField);
            networkErrorPopup.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.play_network_icon_scale);
            networkErrorIcon.startAnimation(animation);
        }
    }

    /**
     * Retry reconnects by passing the raw message of stimeConn to app.connectToStimeClientCh; Quit
     * goes to eventFinish.
     */
    public void networkFailedConnect(final Stime stimeConn) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.network_disconnect));
        alertDialogBuilder.setPositiveButton(getString(R.string.retry_connect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.connectToStimeClientCh(stimeConn.getRawMsg());
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventFinish();
            }
        });
        alertDialogBuilder.show();
    }

    protected void eventFinish() {

    }

    /**
     * Hides the quiz and shows the animated finish area. The finish sound checks only the call
     * state and the pause flag, not isSoundEffect.
     */
    public void closeSetting() {
        hidePopup();

        banner.setVisibility(View.GONE);
        quizArea.setVisibility(View.GONE);
        wrdInputArea.setVisibility(View.GONE);
        exArea.setVisibility(View.GONE);
        oxArea.setVisibility(View.GONE);
        finishArea.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.play_finish_rotate);
        finishLightImg.startAnimation(animation);

        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.play_finish_scale);
        finishPollenImg.startAnimation(animation2);

        if (currentCallState != -1 && !isOnActivityPause)
        Sound.play(R.raw.finish);

        // Ten seconds later eventFinish is called, unless finishSetting has set isEventFinish by
        // then.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (!isEventFinish) {
                    eventFinish();
                }
            }
        }.start();
    }

    /**
     * Unlike onPause, this releases the music as well, and it stops the call listener so call
     * events no longer restart sound.
     */
    public void finishSetting() {
        isEventFinish = true;
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        Sound.releaseBGM();
        Sound.stopLoop();
        Sound.releaseSeqPlay();
        Sound.release();
    }

    /**
     * Empty in this class. betting calls it with the chosen answer, and a survey countdown that
     * ends unanswered calls it with a single space.
     */
    protected void next(String selectedAnswer) {

    }
}
