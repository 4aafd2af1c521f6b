package melvivio.stime.bonihaniapp.event.play;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.adapter.UserOpinionAdapter;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.stream.ClearNotificationService;
import melvivio.stime.module.stream.CustomAudioDevice;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.stream.VideoSubscriber;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {
    //Layout
    private EditText chatField;
    private View chatFieldArea;
    private View emojiArea;
    private Event event;
    private ImageView landscapeAudioBtn;
    private LinearLayout landscapeControlArea;
    private AnimationDrawable loadingAni;
    private View mentArea;
    private ImageView mentAreaBtn;
    private ListView mentText;
    private UserOpinionAdapter mentTextAdapter;
    private Intent notificationIntent;
    private NotificationCompat.Builder notifyBuilder;
    private ServiceConnection otConnection;
    private String person;
    private LinearLayout previewControlArea;
    //Video Session
    private Publisher publisher;
    private ImageView questionAreaBtn;
    private Button sendHeartPopupBtn;
    private VideoSubscriber subscriber;
    private FrameLayout subscriberArea;
    private LinearLayout subscriberControlArea;
    private RelativeLayout subscriberView;
    private ImageView videoAudioBtn;
    private Runnable videoControllerRun;
    private ImageView videoMicBtn;
    private RelativeLayout videoPreview;
    private FrameLayout videoPreviewArea;
    private NewVideoSession videoSession;
    private boolean isBound;
    private boolean isOpentokConnecting;
    private boolean subscriberAudioOn;
    private boolean publisherMicOn;
    private int mpState;
    private boolean showControlArea;
    private Boolean isMentAreaOpen;
    private String mentAreaMode;
    private ArrayList<HashMap<String, String>> chatMessageData;
    private boolean isQuizPlaying;
    private String preFragment;
    private Boolean isChatOn;
    private int nowOrientation;
    private int currentEmoji;
    private boolean lifeFlag;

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
                    HashMap obj = gson.fromJson(stream.getConnection().getData(), type);
                    if (obj.get("role") != null && ((String) obj.get("role")).equals("moderator")){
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
            }
        });
        // Camera is checked before microphone, so at most one dialog appears per call. Request
        // codes 11 and 12 tell the two permission results apart. Cancel only dismisses the dialog.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder cPerGranted = new AlertDialog.Builder(activity);
            cPerGranted.setTitle(getString(R.string.alert));
            cPerGranted.setMessage(getString(R.string.camera_permission_msg));
            cPerGranted.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 11);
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
                AlertDialog.Builder mPerGranted = new AlertDialog.Builder(activity);
                mPerGranted.setTitle(getString(R.string.alert));
                mPerGranted.setMessage(getString(R.string.mic_permission_msg));
                mPerGranted.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 12);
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
        notificationIntent = new Intent(activity, PlayBaseFragment.class);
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
            activity.startService(notificationIntent);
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
            activity.stopService(notificationIntent);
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
}
