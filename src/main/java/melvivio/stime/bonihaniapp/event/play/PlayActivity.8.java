package melvivio.stime.bonihaniapp.event.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayRankAdapter;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Stans;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;

/**
 * A fragment that keeps a popup copy of most controls; each result update writes to both the main
 * and the popup views.
 */
public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

    private ImageView btBad;
    private ImageView btGood;
    private TextView cardInfoText;

    private Event event;

    private FrameLayout hintArea;
    private ImageView hintImage;
    private TextView hintText;

    private String myNickName;
    private User myRankUser;
    private String person;

    private ImageView popupBtBad;
    private ImageView popupBtGood;
    private FrameLayout popupHintArea;
    private ImageView popupHintImage;
    private TextView popupHintText;

    private Button popupQuesSendBtn;
    private Button quesSendBtn;

    private PlayRankAdapter rankAdapter;
    private CountDownTimer subAdTimer;
    private Timer wordSetupTimer;
    private ArrayList<User> rankUserList;
    private ArrayList<SelExBtn> selExBtnList;
    private int count;
    private ArrayList<SelExBtn> popupSelExBtnList;
    private boolean isRankBtnClicked;
    private boolean countingFlag;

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
                    File file = (File) event.getDownloadedQuizImgList().get(hintImageName);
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
}
