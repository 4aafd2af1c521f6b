package melvivio.stime.bonihaniapp.event.play;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.adapter.UserOpinionAdapter;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.event.adapter.EventRightMenuAdapter;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends PlayBaseFragment, so the host screen is reached through activity. It receives play,
 * on-air and right-menu callbacks.
 */
public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

    private Event event;
    private ImageView background;
    private View mentArea;
    private View chatFieldArea;
    private ScrollView playScrollView;
    private ListView mentText;
    private LinearLayout previewControlArea;
    private LinearLayout subscriberControlArea;

    private LinearLayout displayLayout;
    private LinearLayout myStatus;
    private LinearLayout readyContentArea;

    private AnimationDrawable loadingAni;
    private View loadingArea;

    private Runnable videoControllerRun;
    private boolean showControlArea;
    private boolean vcsOnOffFlag;

    private TextView navTitleText;
    private Menu titleMenu;
    private EventRightMenuAdapter eventRightMenuAdapter;
    private ArrayList<String> arrayGroup = new ArrayList<>();
    private HashMap<String, ArrayList<HashMap<String, String>>> arrayChild = new HashMap<>();
    private File tmpFile;

    private Button sendHeartPopupBtn;
    private String bannerUrl;
    private int mpState;
    private int nowOrientation;

    private AlertDialog showVideoAlertDialog;

    private ImageView emoji1Btn;
    private ImageView emoji2Btn;
    private ImageView emoji3Btn;
    private ImageView emoji4Btn;
    private ImageView emoji5Btn;
    private ImageView emoji6Btn;
    private int currentEmoji;
    private View moveBuyHeart;

    private long startTime;
    private ImageView mentAreaBtn;
    private UserOpinionAdapter mentTextAdapter;
    private ArrayList<HashMap<String, String>> chatMessageData;
    private Boolean isChatOn;
    private String myNickName;
    private boolean chFlag;

    private void startCameraForResult() {
        // Without CAMERA granted, an explanation dialog comes first, and only the agree button
        // triggers the system request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.alert));
            builder.setMessage(getString(R.string.camera_permission_msg));
            builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The permission result for request code 2 goes to the activity. Nothing here
                    // relaunches the camera after a grant, so the caller must invoke this method
                    // again.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
                }
            });
            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // The file name is the current time to the second, so two captures within the same
            // second share one name and the later one overwrites the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

            String imgMaPath = activity.getExternalCacheDir() + "/" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
            // The camera writes the JPEG to this path. The file lives in a field because the
            // capture result only arrives after this method has returned.
            tmpFile = new File(imgMaPath);

            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri phoneImagePath = FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile);
                i.putExtra(MediaStore.EXTRA_OUTPUT, phoneImagePath);
            } else {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            }
            // Started on the host activity, so the result for request code 1 arrives in the
            // activity's onActivityResult, not in this fragment's.
            activity.startActivityForResult(i, 1);
        }
    }

    /**
     * Hides the check, close and send controls and brings back the filming button, in both the
     * inline and the popup copies.
     */
    private void sendPhotoQuizImgClose() {
        imgCheckView.setVisibility(View.GONE);
        imgCloseView.setVisibility(View.GONE);
        sendPhotoBtn.setVisibility(View.GONE);
        filmingBtn.setVisibility(View.VISIBLE);
        popupImgCheckView.setVisibility(View.GONE);
        popupImgCloseView.setVisibility(View.GONE);
        popupSendPhotoBtn.setVisibility(View.GONE);
        popupFilmingBtn.setVisibility(View.VISIBLE);
    }

    /**
     * finNum and myNum must be decimal integers; anything else throws NumberFormatException here
     * on the caller's thread. The upload starts only when myNum is below finNum: "2" against "3"
     * uploads, "3" against "3" does not. The buttons still switch to the sent state and the dialog
     * still shows in both cases, without waiting for the upload.
     */
    private void uploadPhoto(Bitmap bitmap, String time, String finNum, String myNum) {
        final int finCnt   = Integer.parseInt(finNum);
        final int myNumber = Integer.parseInt(myNum);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JPEG is compressed at quality 70, then Base64 grows it by about 4/3, so 300
                // KB becomes roughly 400 KB. DEFAULT mode adds line breaks, and the form encoding
                // then percent-escapes those along with + / and =.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] bundle = baos.toByteArray();
                String photo = Base64.encodeToString(bundle, Base64.DEFAULT);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("imgBitmap",photo));
                try {
                    showLoadingDlg();
                    HttpClient httpClient = new DefaultHttpClient();
                    // The query values are appended without URL encoding, so a time or code
                    // containing & or spaces would change the query.
                    String url = BaseApp.getMetaData().getPhotoQuizUrl()+"?mode=android&ucode="+app.getMyCode()+"&eventId="+event.getID()+"&quizTime="+time+"&myOrder="+myNum;
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                    // The response status and body are not examined; only exceptions count as
                    // failure, and they are just printed.
                    httpClient.execute(httpPost);
                    hideLoadingDlg();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        if(myNumber<finCnt) {
            t.start();
        }

        sendPhotoBtn.setText("사진 전송 완료");
        sendPhotoBtn.setTextColor(Color.parseColor("#ffffff"));
        sendPhotoBtn.setBackground(getResources().getDrawable(R.drawable.send_photo_end_btn));
        imgCloseView.setVisibility(View.GONE);
        sendPhotoBtn.setClickable(false);
        popupSendPhotoBtn.setText("사진 전송 완료");
        popupSendPhotoBtn.setTextColor(Color.parseColor("#ffffff"));
        popupSendPhotoBtn.setBackground(getResources().getDrawable(R.drawable.send_photo_end_btn));
        popupImgCloseView.setVisibility(View.GONE);
        popupSendPhotoBtn.setClickable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("사진 전송을 성공하였습니다.");
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        next("send ok");
        builder.show();
    }

    /**
     * The group list is cleared first so repeated calls do not stack entries. itemCnt 4 gives
     * invite, chat, video call and full screen; 3 gives invite, chat and full screen; any other
     * value leaves invite alone.
     */
    private void setRightMenuItems(int itemCnt) {
        navTitleText.setText(getString(R.string.event)+" "+getString(R.string.more));
        arrayGroup.clear();
        arrayChild.clear();
        arrayGroup.add(getString(R.string.invite_title));
        if(itemCnt == 4) {
            arrayGroup.add(getString(R.string.chat));
            arrayGroup.add(getString(R.string.vcall));
            arrayGroup.add(getString(R.string.full_screen));
        } else if(itemCnt == 3) {
            arrayGroup.add(getString(R.string.chat));
            arrayGroup.add(getString(R.string.full_screen));
        }
        ArrayList<HashMap<String, String>> invite = new ArrayList<>();
        for(int i = 0; i < invite.size(); i++) {
            arrayChild.put(arrayGroup.get(0), invite);
        }
        eventRightMenuAdapter.setChatOn(isChatOn);
        eventRightMenuAdapter.setThankTalkOn(vcsOnOffFlag);
        eventRightMenuAdapter.notifyDataSetChanged();
    }

    /**
     * First restores the normal drawable of the previous selection, then marks idx as clicked. A
     * value outside 1..6 matches no case, so with currentEmoji at 0 or after such an idx nothing
     * is highlighted.
     */
    private void setCurrentEmoji(int idx) {
        switch (currentEmoji) {
            case 1:
                emoji1Btn.setImageResource(R.drawable.emoji1);
                break;
            case 2:
                emoji2Btn.setImageResource(R.drawable.emoji2);
                break;
            case 3:
                emoji3Btn.setImageResource(R.drawable.emoji3);
                break;
            case 4:
                emoji4Btn.setImageResource(R.drawable.emoji4);
                break;
            case 5:
                emoji5Btn.setImageResource(R.drawable.emoji5);
                break;
            case 6:
                emoji6Btn.setImageResource(R.drawable.emoji6);
                break;
        }
        currentEmoji = idx;

        switch (currentEmoji) {
            case 1:
                emoji1Btn.setImageResource(R.drawable.emoji_clicked1);
                break;
            case 2:
                emoji2Btn.setImageResource(R.drawable.emoji_clicked2);
                break;
            case 3:
                emoji3Btn.setImageResource(R.drawable.emoji_clicked3);
                break;
            case 4:
                emoji4Btn.setImageResource(R.drawable.emoji_clicked4);
                break;
            case 5:
                emoji5Btn.setImageResource(R.drawable.emoji_clicked5);
                break;
            case 6:
                emoji6Btn.setImageResource(R.drawable.emoji_clicked6);
                break;
        }
    }

    private void init() {

        startTime = System.currentTimeMillis();

        getResources().getConfiguration();

        // Any flag value other than "1", including empty, turns the sound off. These lines only
        // ever clear the flags and never set them back to true.
        if(!event.getBGMFlag().equals("1")) {
            isSoundBGM = false;
        }
        if(!event.getEffectFlag().equals("1")) {
            isSoundEffect = false;
        }
        if(!event.isShowQuestion()) {
            isShowQuestion = false;
        }

        playSound();

        // getCampUname must be non-null here; an empty name falls back to the nickname saved in
        // preferences.
        if(!event.getCampUname().isEmpty()) {
            myNickName = event.getCampUname();
        } else {
            myNickName = app.getInfoFromPrefDB("nickname");
        }

        setDeviceSize();

        if(event.getBackground() != null && !event.getBackground().isEmpty() && app.metaDataExist()) {
            background.setVisibility(View.VISIBLE);
            String bkgImgUrl = String.format("%s%s", STimeApp.getMetaData().getSubImgHost(), event.getBackground());
        }
        pointAndTimerArea.setVisibility(View.VISIBLE);
        myStatus.setVisibility(View.VISIBLE);
        if(event.getRankFlag().equals("1")) {
            rankText.setVisibility(View.GONE);
            landscapeRank.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
        }
        if(event.getScoreFlag().equals("1")) {
            scoreArea.setVisibility(View.VISIBLE);
            landscapeScore.setVisibility(View.VISIBLE);
            resultScoreArea.setVisibility(View.VISIBLE);
            popupBg.setImageResource(R.drawable.play_popup_bg);
        } else {
            scoreArea.setVisibility(View.GONE);
            landscapeScore.setVisibility(View.GONE);
            resultScoreArea.setVisibility(View.GONE);
        }

        if(event.useBettingOpt()) {
            heartArea.setVisibility(View.VISIBLE);
            landscapeHeart.setVisibility(View.VISIBLE);
            heartText.setText(event.getSpendableChipFromCh());
            landscapeHeartCnt.setText(event.getSpendableChipFromCh());
            // The chip count string must be a decimal integer, or parseInt throws.
            totalSpendableChips = Integer.parseInt(event.getSpendableChipFromCh());
        } else {
            heartArea.setVisibility(View.GONE);
            landscapeHeart.setVisibility(View.GONE);
        }
        if(!isStreaming && app.metaDataExist()) {
            String imgPath = event.getBanner();
            // Normally the banner URL is host + room directory + path. When the path already
            // contains the room directory, it is joined as host + "/" + path instead, so the
            // directory does not appear twice.
            bannerUrl = String.format("%s%s%s", STimeApp.getMetaData().getSubImgHost(), STimeApp.getMetaData().getImgDir("room"), imgPath);
            if(imgPath.contains(STimeApp.getMetaData().getImgDir("room"))) {
                bannerUrl = String.format("%s/%s", STimeApp.getMetaData().getSubImgHost(), imgPath);
            }
            Glide.with(this).load(bannerUrl).error(R.drawable.default_event).fitCenter().into(banner);

            if(event.isStreaming() && !event.getStreamingUrl().isEmpty()) {
                banner.setVisibility(View.GONE);
                // Re-checks the pause state so streaming is not started while the screen is
                // paused.
                if(!isStreaming && !isOnActivityPause) {
                    playStreaming(event.getStreamingUrl());
                }
            }
        }
        if(event.isShowOwnerMsg() || event.isShowUserComment()) {
            mentArea.setVisibility(View.VISIBLE);
            mentText.setVisibility(View.VISIBLE);
            mentAreaBtn.setVisibility(View.VISIBLE);
            mentAreaBtn.setImageResource(R.drawable.chat_down);
            if(event.isShowUserComment() && isChatOn) {
                chatFieldArea.setVisibility(View.VISIBLE);
            }
            String msg = getString(R.string.owner_chatting, getString(R.string.event_ready_ment));
            HashMap<String, String> data = new HashMap<>();
            data.put("type", "OwnerMsg");
            data.put("msg", msg);
            chatMessageData.add(data);
            mentTextAdapter.notifyDataSetChanged();

            // size the message list to six rows of the first item
            int listViewWidth = mentText.getWidth();
            // With UNSPECIFIED the width is only a hint, so a zero width before the first layout
            // still measures the row.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.UNSPECIFIED);
            View listItem = mentText.getAdapter().getView(0, null, mentText);
            listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams layoutParams = mentText.getLayoutParams();
            layoutParams.height = listItem.getMeasuredHeight() * 6;
            mentText.setLayoutParams(layoutParams);
            // The bottom padding grows by the list height so the content above is not hidden
            // behind the message list.
            displayLayout.setPadding(0, 0, 0, displayLayout.getPaddingBottom() + layoutParams.height);
            mentText.setBackgroundResource(R.drawable.ment_area_up);

            mentText.invalidate();
            mentText.requestLayout();
        } else {
            mentArea.setVisibility(View.GONE);
            mentAreaBtn.setVisibility(View.GONE);
        }

        if(event.isShowUserComment() && chFlag) {
            if(titleMenu != null) {
                MenuItem chatOnOffBtn = titleMenu.findItem(R.id.chatOnOff);
                chatOnOffBtn.setVisible(false);
            }
        } else {
            if (titleMenu != null) {
                MenuItem chatOnOffBtn = titleMenu.findItem(R.id.chatOnOff);
                chatOnOffBtn.setVisible(false);
            }
        }

        if(STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
            sendHeartPopupBtn.setVisibility(View.VISIBLE);
        }

        String zipcode = app.getInfoFromPrefDB("zipcode");

        if(zipcode != null) {
            ArrayList<String> chargeCountryList = STimeApp.getMetaData().getChargeCountryList();
            // The first three characters of the zipcode are the country number. The buy-heart
            // entry shows only when the charge list is non-empty and contains that number;
            // otherwise, including when no zipcode is stored, it is hidden.
            String countryNum = zipcode.substring(0, 3);

            if(chargeCountryList != null && !chargeCountryList.isEmpty()) {
                if (chargeCountryList.contains(countryNum)) {
                    moveBuyHeart.setVisibility(View.VISIBLE);
                } else {
                    moveBuyHeart.setVisibility(View.GONE);
                }
            } else {
                moveBuyHeart.setVisibility(View.GONE);
            }
        } else {
            moveBuyHeart.setVisibility(View.GONE);
        }

        readyArea.setVisibility(View.VISIBLE);
        readyIcon.startAnimation(readyAni);
        // The zero-child check builds the ready info only once, so a repeated init does not
        // duplicate it. The views are built in landscape too; only their visibility depends on
        // orientation.
        if(event.getReadyInfoList() != null && readyContentArea.getChildCount() == 0) {
            if(nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
                readyContentArea.setVisibility(View.VISIBLE);
            }
            int listPadding = initForPhotoView();
            ArrayList<HashMap<String, String>> infoList = event.getReadyInfoList();
            for(int i = 0; i<infoList.size(); i++) {
                // Inserts a 2 px line with 15 px margins above and below before each entry once
                // the area already holds a view.
                if (readyContentArea.getChildCount() > 0) {
                    View view = new View(activity);
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    layout.setMargins(0, 15, 0, 15);
                    view.setLayoutParams(layout);
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.play_ready_line));
                    readyContentArea.addView(view);
                }
                if(infoList.get(i).get("type").equals("text")) {
                    TextView text = new TextView(activity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    text.setLayoutParams(layoutParams);
                    text.setTextColor(Color.BLACK);
                    text.setTextSize(15.0f);
                    text.setText(infoList.get(i).get("content"));
                    readyContentArea.addView(text);
                } else if(infoList.get(i).get("type").equals("image")) {
                    // Image content is a semicolon-separated list, and each entry gets its own
                    // ImageView.
                    String[] photos = infoList.get(i).get("content").split(";");
                    for (String photo : photos) {
                        ImageView img = new ImageView(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        img.setLayoutParams(layoutParams);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        setImages(img, photo, listPadding);
                        readyContentArea.addView(img);
                    }
                }
            }
        }

        if(event.getType().equals("team_quiz")){
            String tNo = app.getStTeamNo();
            if(tNo != null) {
                showTeamList(tNo);
            }
        }

        if(STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
            initSendHeartDlg();
        }

        if(loadingAni!=null) {
            loadingAni.stop();
        }
        loadingArea.setVisibility(View.GONE);

        playScrollView.smoothScrollTo(0, 0);


        if(event.useVCS()) {
            // The conference dialog appears only when the option is "1" and mpState is below 2. An
            // existing dialog is reused; otherwise a new one is built.
            if(event.getVCSOpt() != null && event.getVCSOpt().equals("1") && mpState < 2) {
                if(showVideoAlertDialog != null) {
                    showVideoConferenceDialog();
                } else {
                    initVideoConferenceDialog();
                }
            }
            // This runnable only hides both control areas if they are shown; nothing here
            // schedules it.
            videoControllerRun = new Runnable() {
                @Override
                public void run() {
                    if(showControlArea) {
                        subscriberControlArea.setVisibility(View.GONE);
                        previewControlArea.setVisibility(View.GONE);
                        showControlArea = false;
                    }
                }
            };
        }

    }

    /**
     * Fetches the room info for the current event and rebuilds the event from it. It returns
     * without any callback when the network is down or metadata is absent.
     */
    public void getEventData() {
        if(!Util.isNetworkAvailable(activity)) {
            return;
        }
        if(app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getEventActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final String[] params = {
                    "mode",     "roomInfo",
                    "roomNo",   event.getNo()
            };

            new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object resultData, final String title) {
                    try {
                        HashMap<String, Object> roomInfo = (HashMap<String, Object>) resultData;
                        // This local shadows the field, which is why the field is reached as
                        // PlayActivity.this.event.
                        Event event = new Event(roomInfo);

                        app.setEvent(event);
                        // Reading back through app.getEvent() makes the field refer to whatever
                        // app now holds, so both stay the same object.
                        PlayActivity.this.event = app.getEvent();

                        toolbarTitle.setText(PlayActivity.this.event.getTitle());
                        toolbarTitle.setSelected(true);
                        toolbarTitle.setSingleLine(true);
                        toolbarTitle.setFocusable(true);
                        toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);

                        downloadInfo();

                        onAirSetting(app.isEventOnAir(PlayActivity.this.event.getID()));
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), title);
                    }

                }

                @Override
                public void failed() {

                }

                @Override
                public void error() {

                }

                @Override
                public void errorLog(String msg, String method) {
                    // params[1] is the mode value "roomInfo", logged as the request's action.
                    app.saveErrorLog(activity, method, url, params[1], msg);
                }
            });
        }
    }

    
}
