package melvivio.stime.bonihaniapp.event.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.opentok.android.Publisher;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.event.EventBoardActivity;
import melvivio.stime.module.event.EventStudyActivity;
import melvivio.stime.module.event.adapter.EventRightMenuAdapter;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.stream.VideoSubscriber;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.OnSoftInputListener;
import melvivio.stime.module.util.SoftInputDetector;
import melvivio.stime.module.util.Util;

public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

    private EditText chatField;
    private View chatFieldArea;
    private Button chatOKBtn;
    private Button chatSubMenuBtn;
    private LinearLayout chatSubMenuCover;
    private LinearLayout displayLayout;
    private ImageView emoji1Btn;
    private ImageView emoji2Btn;
    private ImageView emoji3Btn;
    private ImageView emoji4Btn;
    private ImageView emoji5Btn;
    private ImageView emoji6Btn;
    private Event event;
    private NavigationView eventRightMenu;
    private EventRightMenuAdapter eventRightMenuAdapter;
    private View heartPopup;
    private Button heartPopupCloseBtn;
    private Button howToBtn;
    private boolean isKeyBoardVisible;
    private boolean isShowSubMenuArea;
    private ImageView landscapeAudioBtn;
    private View mentArea;
    private ImageView mentAreaBtn;
    private ListView mentText;
    private View moveBuyHeart;
    private View mpListArea;
    private SharedPreferences pref;
    private LinearLayout previewControlArea;
    private Button prizeBtn;
    private View prizePopup;
    private Publisher publisher;
    private ImageView questionAreaBtn;
    private Button resultBtn;
    private View rightMenuBackView;
    private ExpandableListView rightMenuList;
    private View sendHeart;
    private EditText sendHeartCnt;
    private Button sendHeartMinus;
    private Button sendHeartPlus;
    private View sendHeartPopup;
    private Button sendHeartPopupBtn;
    private ImageView sendHeartPopupClose;
    private View sendHeartSelectArea;
    private SoftInputDetector softInputDetector;
    private VideoSubscriber subscriber;
    private LinearLayout subscriberControlArea;
    private RelativeLayout subscriberView;
    private ImageView videoAudioBtn;
    private ImageView videoCameraBtn;
    private Runnable videoControllerRun;
    private ImageView videoMicBtn;
    private FrameLayout videoPreviewArea;
    private NewVideoSession videoSession;
    private ArrayList<String> arrayGroup = new ArrayList<>();
    private HashMap<String, ArrayList<HashMap<String, String>>> arrayChild = new HashMap<>();
    private boolean vcsOnOffFlag;
    private boolean subscriberAudioOn;
    private boolean publisherMicOn;
    private boolean showControlArea;
    private Boolean isMentAreaOpen;
    private String mentAreaMode;
    private boolean bellOnOff;
    private int keyboardHeight;
    private boolean isKeyBoardHeightSaved;
    private boolean isQuizPlaying;
    private boolean isQuizPopupShow;
    private Double userHaveHeart;
    private String selectMpNum;
    private String selectMpNick;
    private Boolean isChatOn;
    private int nowOrientation;
    private int currentEmoji;
    private long mLastTime;
    private String bellNum;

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

}
