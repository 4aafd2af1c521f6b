package melvivio.stime.bonihaniapp.event.play;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import java.io.File;
import java.util.ArrayList;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Example;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.Sound;

public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

    private String BLQuizLimit;
    private String BLQuizTimeCode;
    private ImageView badCard;
    private TextView cardInfoText;
    private Event event;
    private ImageView goodCard;
    private ImageView popupBadCard;
    private ImageView popupGoodCard;
    private Button popupQuesSendBtn;
    private ImageView popupSorryCard;
    private Button quesSendBtn;
    private Bitmap sendPhotoBitmap;
    private ImageView sorryCard;
    private CountDownTimer subAdTimer;
    private ArrayList<SelExBtn> selExBtnList;
    private int count;
    private ArrayList<SelExBtn> popupSelExBtnList;
    private boolean isQuizPopupShow;
    private int nowOrientation;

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

    private ImageView questionAreaBtn;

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

    private boolean countingFlag;
}
