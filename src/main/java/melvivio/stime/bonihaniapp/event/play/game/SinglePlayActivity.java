/*
 * Runs a single-player quiz: it fetches a question list over HTTP, plays each question after a
 * countdown, scores answers on the device, and uploads the total when the list ends. onCreate
 * binds views and listeners, then clicks the again button, which resets quizIndex and
 * cumulativeScore and calls loadQuizList. A non-empty list starts readyForNextQuiz, whose timer
 * calls nextQuiz to load the current Quiz into the inherited quiz field. Answer controls call
 * next, which for a scored answer runs processQZSTOP; two seconds later processM2U scores the
 * answer, and seven seconds after that either the next countdown starts or close shows the total
 * and calls saveResult. The rank button fetches a leaderboard into rankUserList, and the many
 * IPlayListener callbacks at the end have empty bodies.
 */
package melvivio.stime.bonihaniapp.event.play.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.SelExBtn;
import melvivio.stime.bonihaniapp.event.play.WrdExBtn;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayRankAdapter;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Example;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.SingleRank;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.event.play.PlayBaseActivity;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Sound;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Shares state between UI listeners, HTTP callbacks and Runnables posted on defaultHandler through
 * its fields, chiefly quizIndex, cumulativeScore, quizInputAnswer and the per-question button
 * lists.
 */
public class SinglePlayActivity extends PlayBaseActivity implements IPlayListener {
    /**
     * Questions of the current round in server order; cleared and rebuilt by each successful
     * loadQuizList and read at quizIndex.
     */
    private ArrayList<Quiz> quizList = new ArrayList<Quiz>();
    /**
     * Position of the question being played; reset to 0 by againBtn and advanced after each
     * result, and the round ends once it reaches quizList.size().
     */
    private int quizIndex = 0;
    private ArrayList<String> tipList = new ArrayList<String>();

    /**
     * Handed to rankAdapter at bind time; openRankPopup clears and refills this same list object
     * before notifying the adapter, so the field is never reassigned.
     */
    private ArrayList<User> rankUserList = new ArrayList<User>();
    private PlayRankAdapter rankAdapter;
    /**
     * Running total for the current round, shown in scoreText and resultPointText with grouping
     * separators and uploaded by saveResult.
     */
    private int cumulativeScore = 0;

    /**
     * Choice buttons of the current question in the order they were added; setResultSel pairs them
     * with result rows purely by this position. Cleared at the start of each question.
     */
    private ArrayList<SelExBtn> selExBtnList = new ArrayList<SelExBtn>();
    /**
     * Answer-text buttons added by setResultWrd, which only creates them while this list is empty,
     * so clearing it in nextQuiz is what lets the next question build fresh ones.
     */
    private ArrayList<WrdExBtn> wrdExBtnList = new ArrayList<WrdExBtn>();

    private View displayArea;
    private View etcBtnArea;
    private View eventDetailExplain;
    private View loadingArea;
    private View mentArea;

    private View singlePlayPopup;
    private ImageView againBtn;
    private ImageView rankBtn;
    private View resultPointArea;
    private TextView resultPointText;


    /**
     * Order matters: bindUIComponents must run before bindListeners and init because both use the
     * views it looks up, and the final performClick starts the first round through the same path
     * as the replay button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_main);

        settingToolBar();
        bindUIComponents();

        bindListeners();
        init();

        againBtn.performClick();
    }

    /**
     * The custom toolbarTitle view carries the title, so the toolbar's own title is blanked; the
     * up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void settingToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back_white);
        toolbar.setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.single_play));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Looks up every view once; fields assigned here but not declared in this class are inherited
     * from PlayBaseActivity.
     */
    private void bindUIComponents(){
        rootArea = findViewById(R.id.rootArea);

        displayArea = findViewById(R.id.displayArea);
        etcBtnArea = findViewById(R.id.etcBtnArea);
        eventDetailExplain = findViewById(R.id.eventDetailExplain);
        scoreText = (TextView) findViewById(R.id.score);
        scoreArea = findViewById(R.id.scoreArea);

        quizArea = findViewById(R.id.quizArea);
        questionArea = findViewById(R.id.questionArea);
        quizNo = (TextView) findViewById(R.id.quizNo);
        questionText = (TextView) findViewById(R.id.questionText);
        quizPointArea = findViewById(R.id.quizPointArea);
        questionImg = (ImageView) findViewById(R.id.questionImg);
        pointText = (TextView) findViewById(R.id.point);

        explainRootArea = findViewById(R.id.explainRootArea);
        explainArea = findViewById(R.id.explainArea);
        explainText = (TextView) findViewById(R.id.explain);
        explainImg = (ImageView) findViewById(R.id.explainImg);
        timerText = (TextView) findViewById(R.id.timer);
        explainAnswer = (TextView) findViewById(R.id.explainAnswer);
        answerText = (TextView) findViewById(R.id.answerText);
        pointAndTimerArea = findViewById(R.id.pointAndTimerArea);
        exArea = (LinearLayout) findViewById(R.id.exArea);

        wrdInputArea = findViewById(R.id.wrdInputArea);
        srvAnsInputArea = findViewById(R.id.surveyAnsInputArea);
        srvAnsInputField = (EditText) findViewById(R.id.surveyAnsInputField);
        srvAnsSendBtn = (Button) findViewById(R.id.surveyAnsSendBtn);
        quesAnsInputArea = findViewById(R.id.quesAnsInputArea);
        quesAnsInputField = (EditText) findViewById(R.id.quesAnsInputField);
        quesAnsSendBtn = (Button) findViewById(R.id.quesAnsSendBtn);
        oxArea = findViewById(R.id.oxArea);
        oPrgsBarArea = findViewById(R.id.oPrgsBarArea);
        oBtn = (ImageView) findViewById(R.id.oBtn);
        oCorIcon = (ImageView) findViewById(R.id.oCorIco);
        oPercentage = (TextView) findViewById(R.id.oPercentage);
        oPrgsBar = (ProgressBar) findViewById(R.id.oPrgsBar);
        oBtnBg = findViewById(R.id.oBtnBg);
        xPrgsBarArea = findViewById(R.id.xPrgsBarArea);
        xBtn = (ImageView) findViewById(R.id.xBtn);
        xCorIcon = (ImageView) findViewById(R.id.xCorIco);
        xPercentage = (TextView) findViewById(R.id.xPercentage);
        xPrgsBar = (ProgressBar) findViewById(R.id.xPrgsBar);
        xBtnBg = findViewById(R.id.xBtnBg);

        waitingPopup  = findViewById(R.id.waitingPopup);
        counting = (ImageView) findViewById(R.id.counting);
        subAdImgView = (ImageView) findViewById(R.id.subAdImgView);

        rankPopup = findViewById(R.id.rankPopup);
        rankListView = (ListView) findViewById(R.id.rankListView);
        // The adapter is built once over rankUserList; openRankPopup refills that list and calls
        // notifyDataSetChanged instead of creating a new adapter.
        rankAdapter = new PlayRankAdapter(this, rankUserList, 0);
        rankListView.setAdapter(rankAdapter);
        rankCloseBtn = (ImageView) findViewById(R.id.rankCloseBtn);

        resultOXPopup = findViewById(R.id.resultOXPopup);
        resultIcon = (ImageView) findViewById(R.id.resultIcon);
        resultText = (TextView) findViewById(R.id.resultText);
        resultScoreArea = findViewById(R.id.resultScoreArea);
        pastScoreText = (TextView) findViewById(R.id.pastScore);
        newScoreText = (TextView) findViewById(R.id.newScore);
        resultExText = (TextView) findViewById(R.id.resultExText);

        singlePlayPopup = findViewById(R.id.singlePlayPopup);
        againBtn = (ImageView) findViewById(R.id.againBtn);
        rankBtn = (ImageView) findViewById(R.id.rankBtn);
        resultPointArea = findViewById(R.id.resultPointArea);
        resultPointText = (TextView) findViewById(R.id.resultPoint);


        // The loading and message areas are hidden from the start of single play.
        loadingArea = findViewById(R.id.loadingArea);
        loadingArea.setVisibility(View.GONE);
        mentArea = findViewById(R.id.mentArea);
        mentArea.setVisibility(View.GONE);

    }

    /**
     * Each answer handler submits through next() and disables its own input within the same call.
     */
    private void bindListeners(){
        againBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Resetting before reloading makes a replay start at the first question with a
                // zero score; onCreate relies on this same path for the first round.
                quizIndex = 0;
                cumulativeScore = 0;
                loadQuizList();
            }
        });

        rankBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openRankPopup();
            }
        });


        rankCloseBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The slide-down animation is started on the popup in the same call that sets it
                // GONE.
                Animation animation = AnimationUtils.loadAnimation(SinglePlayActivity.this, R.anim.slide_down);
                rankPopup.startAnimation(animation);
                rankPopup.setVisibility(View.GONE);
            }
        });

        // The keyboard Done action mirrors the send button; it returns true for Done even when the
        // trimmed answer is empty, consuming the action without submitting, and false for any
        // other action so the system handles it.
        srvAnsInputField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String answer = srvAnsInputField.getText().toString().trim();
                    if(!answer.isEmpty()){
                        playClickSound();
                        next(answer);
                        disableSurveyWrdBtn();
                    }
                    return true;
                }

                return false;
            }
        });

        // Text is trimmed before the emptiness check, so whitespace-only input is ignored.
        srvAnsSendBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                String answer = srvAnsInputField.getText().toString().trim();
                if(!answer.isEmpty()){
                    playClickSound();
                    next(answer);
                    disableSurveyWrdBtn();
                }
            }
        });

        // Same as the survey field but for scored questions; here the input is disabled before
        // next() runs.
        quesAnsInputField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String answer = quesAnsInputField.getText().toString().trim();
                    if(!answer.isEmpty()){
                        disableQuizWrdBtn();
                        playClickSound();
                        next(answer);
                    }
                    return true;
                }

                return false;
            }
        });

        quesAnsSendBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                String answer = quesAnsInputField.getText().toString().trim();
                if(!answer.isEmpty()){
                    disableQuizWrdBtn();
                    playClickSound();
                    next(answer);
                }
            }
        });

        // O is submitted as the answer "1" and X as "2"; processM2U and processStans compare
        // against these same codes.
        oBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                oBtnBg.setBackgroundResource(R.drawable.o_check_btn);
                disableOXBtn();
                playClickSound();
                next("1");
            }
        });

        // Taps on the surrounding background are forwarded to the button, so both share one submit
        // path.
        oBtnBg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                oBtn.performClick();
            }
        });

        xBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                xBtnBg.setBackgroundResource(R.drawable.x_check_btn);
                disableOXBtn();
                playClickSound();
                next("2");
            }
        });

        xBtnBg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                xBtn.performClick();
            }
        });
    }


    /**
     * Fetches the question list. Without network it only toasts and stays open; a failed request
     * or missing metadata closes the activity through eventFinish, while a parse error only
     * toasts.
     */
    private void loadQuizList(){
        if(!Util.isNetworkAvailable(this)){
            toast(R.string.plz_check_network);
            return;
        }

        if(app.metaDataExist()){
            // The response type tells HttpAsyncTask to deliver a list of maps, one map per
            // question.
            String addr = STimeApp.getMetaData().getQuizActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();

            // The country parameter comes from the device locale first and the saved zip code
            // second: locale KR gives "kr", a zip starting "342" under another locale gives "vn",
            // and anything unmatched sends an empty value.
            String zipCode = app.getInfoFromPrefDB("zipcode");
            String country = "";
            if(app.getMyLocale().equals("KR"))
                country = "kr";
            else if(app.getMyLocale().equals("VN"))
                country = "vn";
            else if(zipCode != null){
                if(zipCode.startsWith("223"))
                    country = "kr";
                else if(zipCode.startsWith("342"))
                    country = "vn";
            }
            final String [] httpParams = { "mode", "singleQuizzes", "country", country };

            // Every callback path below hides this loading dialog first.
            showLoadingDlg();

            new HttpAsyncTask().run(addr, httpParams, null, -1, type, new WebActionCallerInterface(){
                public void completed(Object response, String httpMethodType){
                    hideLoadingDlg();

                    try{
                        // Each map becomes a Quiz numbered from 1 in response order, so the third
                        // entry later shows as "Q3." or "S3." in nextQuiz.
                        ArrayList<HashMap<String, Object>> resultList = (ArrayList<HashMap<String, Object>>) response;
                        quizList.clear();
                        int i = 0;
                        for(HashMap<String, Object> quizData : resultList){
                            Quiz quiz = new Quiz(quizData);
                            quiz.setNo(String.valueOf(++i));
                            quizList.add(quiz);
                        }


                        // An empty list only shows a toast, and no countdown starts.
                        if(quizList.isEmpty()) toast(getString(R.string.info_get_fail_plz_retry_later));
                        else readyForNextQuiz();
                    } catch(Exception err){
                        Debug.err(err);
                        this.error();
                        this.errorLog(err.getClass().getName() + ":" + err.getMessage() + " -> " + err.getStackTrace()[0].toString(), httpMethodType);
                    }
                }

                // Without a question list play cannot continue, so failure closes the activity.
                public void failed(){
                    hideLoadingDlg();
                    toast(R.string.cannot_access_quiz_list);
                    eventFinish();
                }

                public void error(){
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                // httpParams[1] is the mode value, so the log entry is tagged with the request
                // kind.
                public void errorLog(String err, String httpMethodType){
                    app.saveErrorLog(SinglePlayActivity.this, httpMethodType, addr, httpParams[1], err);
                }
            });
        } else{
            toast(R.string.cannot_access_quiz_list);
            eventFinish();
        }
    }

    /**
     * Hides event-only panels and keeps the score area in the result popup and the point-and-timer
     * row visible for the whole session.
     */
    private void init(){
        displayArea.setVisibility(View.GONE);
        resultScoreArea.setVisibility(View.VISIBLE);
        subAdImgView.setVisibility(View.GONE);
        etcBtnArea.setVisibility(View.GONE);
        eventDetailExplain.setVisibility(View.GONE);
        pointAndTimerArea.setVisibility(View.VISIBLE);
    }
    /**
     * Shows a 3-2-1-start countdown of four 800 ms frames, 3.2 s in all, and after a separate 4000
     * ms timer calls nextQuiz, so the question appears 0.8 s after the last frame begins.
     */
    private void readyForNextQuiz(){
        // Hides the end-of-round popup when a replay starts and clears any animation on its two
        // buttons.
        singlePlayPopup.setVisibility(View.GONE);

        againBtn.clearAnimation();
        rankBtn.clearAnimation();

        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(ContextCompat.getDrawable(this, R.drawable.count_3_ico), 800);
        anim.addFrame(ContextCompat.getDrawable(this, R.drawable.count_2_ico), 800);
        anim.addFrame(ContextCompat.getDrawable(this, R.drawable.count_1_ico), 800);
        anim.addFrame(ContextCompat.getDrawable(this, R.drawable.count_start_ico), 800);
        anim.setOneShot(true);

        // The base class receives the countdown drawable; the timer below is stored in the shared
        // timer field so nextQuiz and onBackPressed can cancel it.
        readyForNextQuizSetting(anim);

        // The 1 ms tick interval does no work here, since onTick is empty; only onFinish matters.
        timer = new CountDownTimer(4000L, 1){
            @Override
            public void onTick(long millis){
            }

            @Override
            public void onFinish(){
                nextQuiz();
            }
        }.start();
    }

    @Override
    public void hidePopup(){
        waitingPopup.setVisibility(View.GONE);
        resultOXPopup.setVisibility(View.GONE);

    }

    @Override
    public void nextQuiz(){


        if(scoreArea.getVisibility() != View.VISIBLE) scoreArea.setVisibility(View.VISIBLE);
        String resultPoint = new DecimalFormat("###,###").format(cumulativeScore);
        scoreText.setText(resultPoint);
        selExBtnList.clear();
        wrdExBtnList.clear();

        if(timer != null){
            timer.cancel();
            timer = null;
        }

        // quizIndex must be below quizList.size(); the Runnables in processM2U check this before
        // calling readyForNextQuiz.
        quiz = quizList.get(quizIndex);

        // Types containing "srv" or "po" get an S prefix and all others a Q, so question 2 of a
        // poll shows "S2.".
        if(quiz.getType().contains("srv") || quiz.getType().contains("po")) quizNo.setText("S" + quiz.getNo() + ".");
        else quizNo.setText("Q" + quiz.getNo() + ".");

        questionSetting(null);
    }

    @Override
    public void disableSelExBtns(){
        for(SelExBtn selExBtn : selExBtnList){
            if(quiz.getType().contains("srv") && surveyInputAnswer.isEmpty()) continue;
            selExBtn.setClickable(false);
            selExBtn.setEnabled(false);
        }
    }


    /**
     * Restores the survey field to text input and re-enables and restyles its send button for a
     * new question.
     */
    private void enableSurveyWrdBtn(){
        srvAnsInputField.setInputType(InputType.TYPE_CLASS_TEXT);
        srvAnsSendBtn.setVisibility(View.VISIBLE);

        srvAnsSendBtn.setEnabled(true);
        srvAnsSendBtn.setBackgroundResource(R.drawable.wrd_srv_btn);
        srvAnsSendBtn.setTextColor(Color.WHITE);
    }

    @Override
    public void disableSurveyWrdBtn(){
        Util.hideKeyboard(srvAnsInputField);
        srvAnsInputField.setTextColor(ContextCompat.getColor(this, R.color.play_input_field_disable));
        srvAnsInputField.setInputType(InputType.TYPE_NULL);
        srvAnsInputField.clearFocus();

        srvAnsSendBtn.setEnabled(false);
        srvAnsSendBtn.setBackgroundResource(R.drawable.wrd_srv_btn_clicked);
    }

    /**
     * Returns the question field to black editable text and re-enables its send button.
     */
    private void enableQuizWrdBtn(){
        quesAnsInputField.setTextColor(Color.BLACK);
        quesAnsInputField.setInputType(InputType.TYPE_CLASS_TEXT);

        quesAnsSendBtn.setEnabled(true);
        quesAnsSendBtn.setBackgroundResource(R.drawable.sel_correct_blue);
        quesAnsSendBtn.setTextColor(Color.WHITE);
    }

    @Override
    public void disableQuizWrdBtn(){
        Util.hideKeyboard(quesAnsInputField);
        quesAnsInputField.setTextColor(ContextCompat.getColor(this, R.color.play_input_field_disable));
        quesAnsInputField.setInputType(InputType.TYPE_NULL);
        quesAnsInputField.clearFocus();

        quesAnsSendBtn.setEnabled(false);
        quesAnsSendBtn.setBackgroundResource(R.drawable.wrd_btn_clicked);
    }

    /**
     * Returns both O and X to their unselected images and hides the correctness icons and result
     * bars left from the previous OX question.
     */
    private void enableOXBtn(){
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
    }

    /**
     * Only clickability changes here; the chosen background set by the tap handler stays until
     * enableOXBtn resets it.
     */
    private void disableOXBtn(){
        oBtn.setClickable(false);
        xBtn.setClickable(false);

        oBtnBg.setClickable(false);
        xBtnBg.setClickable(false);
    }

    @Override
    public void initSelLayout(){
        wrdInputArea.setVisibility(View.GONE);
        exArea.setVisibility(View.VISIBLE);
        oxArea.setVisibility(View.GONE);

        int i = 1;
        for(Example example : quiz.getExList()){

            SelExBtn exBtn = new SelExBtn(this);
            exBtn.setNo(i);
            exBtn.setText(example.getText());

            ImageView exampleImg = exBtn.getImageView();


            if(example.getImg() != null){
                exampleImg.setVisibility(View.VISIBLE);

                // The image address is imgHost followed by quizImgUrl and the example's file name;
                // a failed load shows the default event image.
                String exampleImgPath = String.format("%s%s", imgHost, quizImgUrl + example.getImg());


                Glide.with(this).load(exampleImgPath).error(R.drawable.default_event).fitCenter().into(exampleImg);
            } else exampleImg.setVisibility(View.GONE);

            // All choice buttons are locked before the tapped one is marked selected, and the
            // submitted value is the example ID rather than the button's position.
            exBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    disableSelExBtns();
                    exBtn.selectQuestion();
                    playClickSound();
                    next(example.getID());
                }
            });

            selExBtnList.add(exBtn);
            exArea.addView(exBtn);

            i++;
        }
    }

    @Override
    public void initWrdLayout(){
        wrdInputArea.setVisibility(View.VISIBLE);
        exArea.setVisibility(View.GONE);
        oxArea.setVisibility(View.GONE);

        if(quiz.getType().contains("srv") || quiz.getType().contains("po")){
            srvAnsInputArea.setVisibility(View.VISIBLE);
            quesAnsInputArea.setVisibility(View.GONE);
        } else{
            srvAnsInputArea.setVisibility(View.GONE);
            quesAnsInputArea.setVisibility(View.VISIBLE);
        }

        srvAnsInputField.setText("");
        enableSurveyWrdBtn();

        quesAnsInputField.setText("");
        enableQuizWrdBtn();
    }

    @Override
    public void initOXLayout(){

        wrdInputArea.setVisibility(View.GONE);
        exArea.setVisibility(View.GONE);
        oxArea.setVisibility(View.VISIBLE);

        enableOXBtn();
    }

    @Override
    public void next(String input_answer){
        if(quiz.getType().contains("srv") && surveyInputAnswer.isEmpty()){
            if(timer != null){
                timer.cancel();
                timer = null;
            }
            enterCompleteSurveyAnswer(input_answer, null);
        } else{
            enterCompleteQuestionAnswer(input_answer);

            processQZSTOP();
        }
    }

    /**
     * Delay in milliseconds between ending a question and showing its statistics and result.
     */
    private static final int TIME_AFTER_COMPLETE = 2000;

    @Override
    public void processQZSTOP(){
        stopTimer();

        // An empty quizInputAnswer means nothing was submitted, so visible selections or typed
        // text are wiped before the answer is revealed.
        if(quizInputAnswer.isEmpty()){
            if(quiz != null && quiz.getType().contains("sel")){
                for(SelExBtn selExBtn : selExBtnList)
                    selExBtn.cancelSelectQuestion();
            } else if(quiz != null && quiz.getType().contains("wrd")){
                quesAnsInputField.setText("");

                if(quiz.getType().contains("po")) srvAnsInputField.setText("");
            } else if(quiz != null){
                if(quiz.getType().contains("ox")){

                }
            }
        }

        disableSelExBtns();
        disableQuizWrdBtn();
        disableOXBtn();
        // The survey field is only locked for survey and poll types, the ones that show it.
        if(quiz != null && (quiz.getType().contains("srv") || quiz.getType().contains("po"))) disableSurveyWrdBtn();

        // The Runnable reads the quiz field when it fires two seconds later, so it acts on
        // whichever question is current at that moment.
        defaultHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                if(quiz.getType().contains("srv")) processStsrv();

                processM2U();
            }
        }, TIME_AFTER_COMPLETE);
    }

    /**
     * Builds answer statistics for one local player, with the player's own choice at 100% and
     * every other option at 0%, in the row format the result views read; types containing "bd"
     * produce nothing.
     */
    private void processStans(){
        if(quiz.getType().contains("bd")) return;
        ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

        if(quiz.getType().contains("sel")){
            for(Example example : quiz.getExList()){
                HashMap<String, String> result = new HashMap<String, String>();
                result.put("answer_no", example.getID());
                result.put("answer", example.getText());
                result.put("answer_count", "1");
                if(example.getID().equals(quizInputAnswer)){
                    result.put("noExceptRate", "100.0%");
                    result.put("noExceptRate_int", "100");
                } else{
                    result.put("noExceptRate", "0.0%");
                    result.put("noExceptRate_int", "0");
                }

                resultList.add(result);
            }
            // Rows are sorted by answer_no as strings, so "10" sorts before "2"; setResultSel then
            // pairs rows with buttons by position.
            Collections.sort(resultList, new Comparator<HashMap<String, String>>(){
                @Override
                public int compare(HashMap<String, String> src, HashMap<String, String> target){
                    return src.get("answer_no").compareTo(target.get("answer_no"));
                }
            });

            // Poll types use the survey display mode 0, others the quiz mode 1.
            if(quiz.getType().contains("po")) setResultSel(0, resultList);
            else setResultSel(1, resultList);
        } else if(quiz.getType().contains("ox")){
            // OX always yields two fixed rows, O as answer_no "1" and X as "2", matching the codes
            // the O and X buttons submit.
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("answer_no", "1");
            result.put("answer", "O");
            result.put("answer_count", "1");
            if(quizInputAnswer.equals("1")){
                result.put("noExceptRate", "100.0%");
                result.put("noExceptRate_int", "100");
            } else{
                result.put("noExceptRate", "0.0%");
                result.put("noExceptRate_int", "0");
            }
            resultList.add(result);

            result = new HashMap<String, String>();
            result.put("answer_no", "2");
            result.put("answer", "X");
            result.put("answer_count", "1");
            if(quizInputAnswer.equals("2")){
                result.put("noExceptRate", "100.0%");
                result.put("noExceptRate_int", "100");
            } else{
                result.put("noExceptRate", "0.0%");
                result.put("noExceptRate_int", "0");
            }
            resultList.add(result);

            setResultOX(resultList);
        } else if(quiz.getType().contains("wrd")){
            // The typed text is row 1 at 100%; if it matches none of the accepted answers, the
            // first accepted answer is added as row 2 at 0%, so answer "cat:kitty" with input
            // "dog" gives "dog" 100% and "cat" 0%.
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("answer_no", "1");
            result.put("answer", quizInputAnswer);
            result.put("answer_count", "1");
            result.put("noExceptRate", "100.0%");
            result.put("noExceptRate_int", "100");
            resultList.add(result);

            boolean isCorrect = false;
            String[] answers = quiz.getAnswer().replace(":", ",").split(",");
            for(String answer : answers)
                if(answer.equals(quizInputAnswer)) isCorrect = true;

            if(!isCorrect){
                result = new HashMap<String, String>();
                result.put("answer_no", "2");
                result.put("answer", answers[0]);
                result.put("answer_count", "0");
                result.put("noExceptRate", "0.0%");
                result.put("noExceptRate_int", "0");
                resultList.add(result);
            }

            if(quiz.getType().contains("po")) setResultWrd(0, resultList);
            else setResultWrd(1, resultList);
        }

        // The statistics sound plays only when a call state is set, sound effects are on and the
        // activity is not paused.
        if(currentCallState != -1 && isSoundEffect && !isOnActivityPause)
            Sound.play(R.raw.stats);
    }

    /**
     * Survey counterpart of processStans, always in display mode 0: a choice survey marks the
     * chosen example 100%, and a typed survey shows the typed text as a single 100% row.
     */
    private void processStsrv(){
        ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

        if(quiz.getType().contains("sel")){
            for(Example example : quiz.getExList()){
                HashMap<String, String> result = new HashMap<String, String>();
                result.put("answer_no", example.getID());
                result.put("answer", example.getText());
                result.put("answer_count", "1");
                if(example.getID().equals(quizInputAnswer)){
                    result.put("noExceptRate", "100.0%");
                    result.put("noExceptRate_int", "100");
                } else{
                    result.put("noExceptRate", "0.0%");
                    result.put("noExceptRate_int", "0");
                }

                resultList.add(result);
            }
            // Sorted by answer_no as strings, the same as in processStans, before pairing with
            // buttons by position.
            Collections.sort(resultList, new Comparator<HashMap<String, String>>(){
                @Override
                public int compare(HashMap<String, String> src, HashMap<String, String> target){
                    return src.get("answer_no").compareTo(target.get("answer_no"));
                }
            });

            setResultSel(0, resultList);
        } else if(quiz.getType().contains("wrd")){
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("answer_no", "1");
            result.put("answer", quizInputAnswer);
            result.put("answer_count", "1");
            result.put("noExceptRate", "100.0%");
            result.put("noExceptRate_int", "100");
            resultList.add(result);

            setResultWrd(0, resultList);
        }
    }


    @Override
    public void setResultSel(int type, ArrayList<HashMap<String, String>> resultList){
        int i = 0;
        for(SelExBtn selExBtn : selExBtnList){
            if(type == 0)
                selExBtn.setQuestionGraph(resultList.get(i).get("noExceptRate"), resultList.get(i).get("noExceptRate_int"));
            else if(type == 1){
                selExBtn.setQuestionGraph(resultList.get(i).get("noExceptRate"), resultList.get(i).get("noExceptRate_int"));
            }

            i++;
        }
    }

    @Override
    public void setResultWrd(int type, ArrayList<HashMap<String, String>> resultList){
        Debug.log("type: " + type);

        exArea.setVisibility(View.VISIBLE);

        if(wrdExBtnList.size() == 0) for(HashMap<String, String> result : resultList){
            WrdExBtn exBtn = new WrdExBtn(this);
            exBtn.setText(result.get("answer"));
            Debug.log("answer: " + result.get("answer"));

            wrdExBtnList.add(exBtn);
            exArea.addView(exBtn);
        }

        int i = 0;
        for(WrdExBtn wrdExBtn : wrdExBtnList){
            if(type == 0){
                HashMap<String, String> result = resultList.get(i);
                if(wrdExBtn.getText().equals(result.get("answer"))){
                    wrdExBtn.showSurveyStatistic(result.get("noExceptRate"), result.get("noExceptRate_int"));
                }
            } else if(type == 1){
                boolean isFind = false;
                for(HashMap<String, String> result : resultList){
                    if(wrdExBtn.getText().equals(result.get("answer"))){
                        wrdExBtn.showQuizStatistic(result.get("noExceptRate"), result.get("noExceptRate_int"));
                        isFind = true;
                        break;
                    }
                }

                if(!isFind) wrdExBtn.showQuizStatistic("0.0%", "0");
            }

            i++;
        }
    }

    @Override
    public void setResultOX(ArrayList<HashMap<String, String>> resultList){

        oPrgsBarArea.setVisibility(View.VISIBLE);
        xPrgsBarArea.setVisibility(View.VISIBLE);

        for(HashMap<String, String> result : resultList){
            if(result.get("answer_no").equals("1")){
                oPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
                oPercentage.setText(result.get("noExceptRate"));
            }else if(result.get("answer_no").equals("2")){
                xPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
                xPercentage.setText(result.get("noExceptRate"));
            }
        }
    }

    @Override
    public void processM2U(){
        if(quiz == null) return;
        // A poll has no answer to score, so it only moves on to the next question.
        if(quiz.getType().contains("po")){
            defaultHandler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    quizIndex++;

                    if(quizList.size() > quizIndex) readyForNextQuiz();
                    else close();
                }
            }, 7000L);
            quizInputAnswer = "";
            return;
        }

        if(!quizInputAnswer.isEmpty())
            explainSetting(quiz.getExplain(), "", quiz.getAnswer(), quizInputAnswer, quiz.getType());
        else
            explainSetting(quiz.getExplain(), "", quiz.getAnswer(), "", quiz.getType());

        // Accepted answers may be separated by ":" or ",", so "2:4" becomes ["2","4"].
        String answerText = quiz.getAnswer().replace(":", ",");
        String[] answers = answerText.split(",");

        boolean isCorrect = false;
        // Every button whose number is an accepted answer is highlighted, so several can show as
        // correct; the player is correct if any accepted answer, once trimmed, equals the
        // submitted value.
        if(quiz.getType().contains("sel")){
            for(SelExBtn selExBtn : selExBtnList)
                for(String answer : answers)
                    if(selExBtn.getNo().equals(answer)){
                        selExBtn.showAnswer();
                        if(answer.trim().equals(quizInputAnswer)) isCorrect = true;
                    }
        } else if(quiz.getType().contains("wrd")){
            // A typed answer must equal one accepted answer exactly, with case counted.
            for(String answer : answers)
                if(answer.equals(quizInputAnswer)){
                    isCorrect = true;
                    break;
                }
        } else if(quiz.getType().contains("ox")){
            // An answer of exactly "1" makes O correct and any other value makes X correct, and
            // only the correct side is highlighted.
            if(answerText.equals("1")){
                isCorrect = quizInputAnswer.equals("1");
                oBtnBg.setBackgroundResource(R.drawable.o_correct_btn);
                oBtn.setImageResource(R.drawable.ox_o_wh);
                oCorIcon.setVisibility(View.VISIBLE);

            } else{
                isCorrect = quizInputAnswer.equals("2");
                xBtnBg.setBackgroundResource(R.drawable.x_correct_btn);
                xBtn.setImageResource(R.drawable.ox_x_wh);
                xCorIcon.setVisibility(View.VISIBLE);
            }
        }

        // A correct answer earns the full points while remainTimerSec exceeds a fifth of totalTime
        // (four times the limit), and a linear share below that. With a limit of 10 and 100 points
        // the cutoff is 8: 12 left gives 100, 4 left gives 4*100*5/40 = 50, and 3 left truncates
        // 37.5 to 37.
        int point = 0;
        if(isCorrect && remainTimerSec > 0){
            float timeHasRemained = (float) remainTimerSec;
            float questionPoint = Float.valueOf(quiz.getPoint());
            float totalTime = (Float.valueOf(quiz.getTimeLimit()) * 4);
            if(timeHasRemained > (totalTime / 5)) point = (int) questionPoint;
            else point = (int) (timeHasRemained * questionPoint * 5 / totalTime);
        }
        cumulativeScore += point;
        String resultPoint = new DecimalFormat("###,###").format(cumulativeScore);
        scoreText.setText(resultPoint);

        openResultPopup(isCorrect, point);

        // quizIndex advances only when this Runnable fires; quizInputAnswer is cleared straight
        // away below so the next question starts with no answer.
        defaultHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                quizIndex++;

                if(quizList.size() > quizIndex) readyForNextQuiz();
                else close();
            }
        }, 7000L);

        quizInputAnswer = "";
    }

    /**
     * Picks the icon, the background and the code "co" or "in", then hands the code, the points
     * just earned and the new total to the base setResultPopup.
     */
    private void openResultPopup(boolean isCorrect, int point){
        String result = "";

        if(isCorrect){
            resultIcon.setImageResource(R.drawable.correct_img);
            resultScoreArea.setBackgroundResource(R.drawable.play_correct);
            result = "co";
        } else{
            resultIcon.setImageResource(R.drawable.wrong_img);
            resultScoreArea.setBackgroundResource(R.drawable.play_wrong);
            result = "in";
        }

        setResultPopup(result, point, cumulativeScore);
    }

    @Override
    public void close(){
        hidePopup();

        singlePlayPopup.setVisibility(View.VISIBLE);
        resultPointArea.setVisibility(View.VISIBLE);
        againBtn.setVisibility(View.VISIBLE);
        againBtn.setEnabled(false);
        rankBtn.setEnabled(false);
        String resultPoint = new DecimalFormat("###,###").format(cumulativeScore);
        resultPointText.setText(resultPoint);

        saveResult();
    }

    /**
     * Uploads the total as add_single_point with the session cookie. A total below 1 is not sent
     * and the buttons come back at once; an OK reply re-enables them, while a non-OK reply, a
     * failed request or missing metadata opens retrySaveResult.
     */
    private void saveResult(){
        if(cumulativeScore < 1){
            againBtn.setEnabled(true);
            rankBtn.setEnabled(true);
            return;
        }

        if(!Util.isNetworkAvailable(this)){
            toast(R.string.plz_check_network);
            againBtn.setEnabled(true);
            rankBtn.setEnabled(true);
            return;
        }

        if(app.metaDataExist()){
            String addr = STimeApp.getMetaData().getMemberManagementUrl();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String [] httpParams = { "mode", "add_single_point", "point", String.valueOf(cumulativeScore) };

            showLoadingDlg();

            new HttpAsyncTask().run(addr, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface(){
                public void completed(Object response, String httpMethodType){
                    hideLoadingDlg();

                    try{
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) response;

                        // Only a header equal to "OK" counts as saved; any other reply goes
                        // through failed(), which opens the retry dialog, and is logged.
                        if(resultMap.get("header").equals("OK")){
                            toast(R.string.play_result_save_success);
                            againBtn.setEnabled(true);
                            rankBtn.setEnabled(true);
                        } else{
                            failed();
                            errorLog(String.valueOf(resultMap), httpMethodType);
                        }
                    } catch(Exception err){
                        Debug.err(err);
                        this.error();
                        this.errorLog(err.getClass().getName() + ":" + err.getMessage() + " -> " + err.getStackTrace()[0].toString(), httpMethodType);
                    }
                }

                public void failed(){
                    hideLoadingDlg();
                    retrySaveResult();
                }

                public void error(){
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String err, String httpMethodType){
                    app.saveErrorLog(SinglePlayActivity.this, httpMethodType, addr, httpParams[1], err);
                }
            });
        } else retrySaveResult();
    }

    /**
     * Retry locks the buttons again and repeats saveResult; Cancel drops the upload and re-enables
     * replay and ranking.
     */
    private void retrySaveResult(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.play_result_save_failed);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                againBtn.setEnabled(false);
                rankBtn.setEnabled(false);
                saveResult();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                againBtn.setEnabled(true);
                rankBtn.setEnabled(true);
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Requests the top 50 with the session cookie; on success the list shows the player's own row
     * first, then the returned users.
     */
    private void openRankPopup(){
        if(!Util.isNetworkAvailable(this)){
            toast(R.string.plz_check_network);
            return;
        }

        Debug.log("openRankPopup!");

        if(app.metaDataExist()){
            String addr = STimeApp.getMetaData().getMemberManagementUrl();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String [] httpParams = { "mode", "single_ranking", "limit", "50" };

            showLoadingDlg();

            new HttpAsyncTask().run(addr, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface(){
                public void completed(Object response, String httpMethodType){
                    hideLoadingDlg();

                    try{
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) response;

                        if(resultMap.get("header").equals("OK")){
                            HashMap<String, Object> content = (HashMap<String, Object>) resultMap.get("content");
                            SingleRank singleRank = new SingleRank(content);
                            // The player's row joins the nickname from preferences and the code
                            // and phone from the app with the score and rank from the reply.
                            String myNickname = app.getInfoFromPrefDB("nickname");
                            String mySignUpCode = app.getMyCode();
                            String myPhone = app.getMyPhone();
                            String myScore = singleRank.getMyScore();
                            String myRankNumber = singleRank.getMyRank();

                            rankUserList.clear();
                            rankUserList.add(new User(myNickname, mySignUpCode, myPhone, myScore, myRankNumber));
                            for(User user : singleRank.getUserList())
                                rankUserList.add(user);

                            if(rankUserList.size() > 0){
                                rankPopup.setVisibility(View.VISIBLE);
                                rankAdapter.notifyDataSetChanged();
                                rankListView.setSelection(0);
                            }
                            // The slide-up animation keeps its end state because of fillAfter;
                            // rankCloseBtn later plays slide_down while hiding the popup.
                            Animation animation = AnimationUtils.loadAnimation(SinglePlayActivity.this, R.anim.slide_up);
                            animation.setFillAfter(true);
                            rankPopup.startAnimation(animation);
                        } else{
                            failed();
                            errorLog(String.valueOf(resultMap), httpMethodType);
                        }
                    } catch(Exception err){
                        Debug.err(err);
                        this.error();
                        this.errorLog(err.getClass().getName() + ":" + err.getMessage() + " -> " + err.getStackTrace()[0].toString(), httpMethodType);
                    }
                }

                // A failed ranking request only toasts, leaving the round's end screen as it is.
                public void failed(){
                    hideLoadingDlg();
                    toast(R.string.info_get_failed);
                }

                public void error(){
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String err, String httpMethodType){
                    app.saveErrorLog(SinglePlayActivity.this, httpMethodType, addr, httpParams[1], err);
                }
            });
        } else toast(R.string.info_get_failed);
    }

    /**
     * Back and the home arrow both end here, so finishSetting in eventFinish always runs before
     * finish().
     */
    private void askFinish(){
        eventFinish();
    }

    @Override
    public void eventFinish(){
        finishSetting();
        finish();
    }

    @Override
    public void onBackPressed(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        if(rankPopup.getVisibility() == View.VISIBLE) rankPopup.setVisibility(View.GONE);
        else askFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
        if(itemId == android.R.id.home)
            askFinish();

        return true;
    }



    /**
     * This and the following IPlayListener callbacks have empty bodies, so a call to any of them
     * leaves this activity's state unchanged.
     */
    @Override
    public void addMent(String message){

    }

    @Override
    public void processCHOK(String status){

    }

    @Override
    public void processTSCR(){

    }

    @Override
    public void processTMOK(String status){

    }

    @Override
    public void processA(SegioMessage message){

    }

    @Override
    public void processPR(SegioMessage message){

    }

    @Override
    public void processPE(SegioMessage message){

    }

    @Override
    public void processULS(){

    }

    @Override
    public void processN(SegioMessage message){

    }

    @Override
    public void processMPL(SegioMessage message){

    }

    @Override
    public void processG(SegioMessage message){

    }

    @Override
    public void processC(SegioMessage message){

    }

    @Override
    public void addUserMsg(String nickname, String message){

    }

    @Override
    public void processMSG(boolean isAlertOff){

    }

    @Override
    public void processSHR(){

    }

    @Override
    public void processBL(SegioMessage message){

    }

    @Override
    public void processBO(){

    }

    @Override
    public void processTMERR(SegioMessage message){

    }

    @Override
    public void processTM(SegioMessage message){

    }

    @Override
    public void processQZEND(){

    }

    @Override
    public void processReset(String originator){

    }

    @Override
    public void kickedEvent(){

    }

    @Override
    public void failedConnect(Stime pushServer){

    }

    @Override
    public void successConnect(){

    }

    @Override
    public void retryConnect(){

    }

    @Override
    public void totalPerson(String message){

    }

    @Override
    public void resetQuizTimeout(int time){
    }

    @Override
    public void userInfo(String nickname, String code){
    }

    @Override
    public void processPING(){
    }

    @Override
    public void settingChannel(SegioMessage sw){
    }

    @Override
    public void processVideo(String transaction){
    }
}
