package melvivio.stime.bonihaniapp.event.play;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayRankAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayTeamAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.UserOpinionAdapter;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.ExpandableHeightGridView;
import melvivio.stime.module.util.Util;

/**
 * Play screen for a live quiz event. It handles server messages, the chat list and the answer
 * controls. Nearly every control has a "popup" twin in the quiz popup that is shown in landscape,
 * and each enable/disable method updates both so they stay in step across orientation changes.
 */
public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {
    // views
    private ImageView questionAreaBtn;  // 화면 비율 변경시 QuesAnswhWrap 활성화, 비활성화 버튼 (Quiz Only)
    private ImageView mentAreaBtn;
    private FrameLayout hintArea;
    private FrameLayout popupHintArea;

    // data
    private Event event;
    private String mentAreaMode; // for check mentAreaBtn touch result
    private boolean isShowResultWrd;

    // chatting
    private ListView mentText;
    private ArrayList<HashMap<String, String>> chatMessageData;
    private UserOpinionAdapter mentTextAdapter;

    // answer option buttons
   private ArrayList<SelExBtn> selExBtnList;
   private ArrayList<WrdExBtn> wrdExBtnList;
   private ArrayList<SelExBtn> popupSelExBtnList;
   private ArrayList<WrdExBtn> popupWrdExBtnList;

    // text answer setup
    private Timer wordSetupTimer;

    // others
    private Boolean isChatOn;
    private ImageView sorryCard, goodCard, badCard;
    private ImageView popupSorryCard, popupGoodCard, popupBadCard;
    private View cardArea;
    private View popupCardArea;
    private LinearLayout cardResultArea;
    private LinearLayout popupCardResultArea;
    private LinearLayout eventDetailExplain;
    private LinearLayout btResultArea;
    private LinearLayout popupBtResultArea;
    private ImageView btGood, btBad;
    private ImageView popupBtGood, popupBtBad;
    private TextView cardInfoText;
    private PlayRankAdapter rankAdapter;
    private LinearLayout readyContentArea;

    // for videos
    private NewVideoSession videoSession;

    // for play banner ad
    private ViewPager bottomAdPager;
    private CountDownTimer bottomAdTimer;

    private ExpandableHeightGridView teamGridView;
    private View teamArea;
    private PlayTeamAdapter teamAdapter;

    //heart
    private View heartPopup; //하트 기다리는 팝업 뷰

    private boolean isQuizPlaying; // 퀴즈 진행중인가

    private boolean isQuizPopupShow; // 퀴즈 보기버튼 상태

    private int nowOrientation; // 가로, 세로 모드 상태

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
                                if (((Team) event.getTeamList().get(i)).getNo().equals(String.valueOf(teamNo))) {
                                    ((Team) event.getTeamList().get(i)).setMemberCount(memLength);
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
                attachFile = (File) event.getDownloadedQuizImgList().get(quiz.getSurveyImg());
        } else {
            if (quiz.getQuestionImg() != null)
                attachFile = (File) event.getDownloadedQuizImgList().get(quiz.getQuestionImg());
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
}
