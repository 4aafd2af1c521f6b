package melvivio.stime.bonihaniapp.event.play;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.adapter.MainPlayerAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.UserOpinionAdapter;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.stream.OpenTokConfig;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.Sound;
import melvivio.stime.module.util.Util;

public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

    /** 오픈톡 연결 */
    private NewVideoSession videoSession;
    private int mpState; /// 1.일반, 2.MP
    private boolean isOpentokConnecting; /// OT 연결 요청 상태 플래그
    private AlertDialog showVideoAlertDialog;

    private Double userHaveHeart; /// 사용자 하트
    private View cardArea;
    private FrameLayout hintArea;
    private ImageView questionAreaBtn;
    private FrameLayout popupHintArea;
    private View popupCardArea; /// popup card area
    private Button quesSendBtn; /// 정답 제출 버튼
    private boolean isQuizPopupShow; /// quiz popup 노출 여부
    /// 후원하기
    private TextView selectedMp;
    private TextView popupHeartCnt; /// 멤버 하트
    private EditText chatField, sendHeartCnt; /// 채팅, 후원하기 하트 개수 필드
    private Button sendHeartPopupBtn; /// 하트 선물 콜 버튼
    private View mpListArea, sendHeartSelectArea, sendHeartPopup; /// mp 리스트, mp 선택 후 하트 개수 입력하는 팝업
    /// MP
    private String selectMpNum, selectMpNick;
    private ArrayList<HashMap<String, String>> chatMessageData; /// 채팅내용 데이터
    private UserOpinionAdapter mentTextAdapter; /// 사용자 채팅내용 어댑터
    private MainPlayerAdapter mpAdapter; /// mp 리스트 어댑터
    private ArrayList<HashMap<String, String>> mpList; /// mp 리스트 정보

    /// 기타
    private View prizePopup, rootPrizePopup; /// 당첨 팝업 및 당첨 팝업 root layout
    private TextView prizeMent, gradationWow; // 당첨 멘트, 그라데이션 텍스트
    private boolean isResponsePING, isShowSTimeAlert; /// 핑 응답 플래그, STime Alert 플래그
    private long startTime; /// 연결 성공 시각
    private CountDownTimer pingTimer; /// 핑 타이머
    private Event event; /// event object
    private int nowOrientation;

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
        // The video state below changes only once both are granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.camera_permission_msg));
            builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 11 marks the camera request.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 11);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.mic_permission_msg));
            builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 12 marks the microphone request.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 12);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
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
}
