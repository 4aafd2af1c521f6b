package melvivio.stime.bonihaniapp.event.play;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener
{

    private ImageView background;
    private Event event;
    private LinearLayout etcBtnArea, readyContentArea, eventDetailExplain;
    private Button prizeBtn, resultBtn, howToBtn, chatSubMenuBtn, sendHeartPopupBtn;
    private TextView eventDetailText;
    private View teamArea, emojiArea, loadingArea;
    private LinearLayout chatSubMenuCover;
    private ImageView questionAreaBtn;
    private PopupWindow popupWindow;
    private CountDownTimer pingTimer;

    private boolean isShowSubMenuArea, isKeyBoardVisible, isResponsePING, isNetworkAlertShow;
    private PhoneStateListener mobileSignalListener;
    private BroadcastReceiver wifiRssiReceiver;
    private int deviceWidth, deviceHeight, portVideoHeight, portBannerHeight, keyboardHeight;
    private long startTime;
    private String bannerUrl;
    private RelativeLayout subscriberView;
    private AnimationDrawable loadingAni;
    private ViewPager bottomAdPager;
    private ScrollView playScrollView;
    private Menu titleMenu;
    private int nowOrientation;


    private void eventDetailInit()
    {
        questionAreaBtn.setVisibility(View.GONE);
        sendHeartPopupBtn.setVisibility(View.GONE);

        pointAndTimerArea.setVisibility(View.VISIBLE);
        readyArea.setVisibility(View.VISIBLE);
        readyIcon.startAnimation(readyAni);

        etcBtnArea.setVisibility(View.GONE);
        emojiArea.setVisibility(View.GONE);

        if (isEventClose && nowOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            readyArea.setVisibility(View.GONE);
            readyAni.cancel();
            pointAndTimerArea.setVisibility(View.GONE);

            eventDetailExplain.setVisibility(View.VISIBLE);
            etcBtnArea.setVisibility(View.VISIBLE);
            howToBtn.setVisibility(View.GONE);
            if (event.getPrize() != null && !event.getPrize().equals("0"))
            {
                prizeBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                prizeBtn.setVisibility(View.GONE);
            }

            if (event.getEtcResult() != null && event.getEtcResult().equals("1"))
            {
                resultBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                resultBtn.setVisibility(View.GONE);
            }

            if (event.getCampNo().equals("10929"))
            {
                resultBtn.setVisibility(View.GONE);
                prizeBtn.setVisibility(View.GONE);
            }
        }

        eventDetailText.setText(event.getOverview());

        setDeviceSize();

        if (!isStreaming && app.metaDataExist())
        {
            //배너설정
            String strBannerUrl = event.getBanner();

            bannerUrl = String.format("%s%s%s"
                    , STimeApp.getMetaData().getSubImgHost()
                    , STimeApp.getMetaData().getImgDir("room")
                    , strBannerUrl);

            if (strBannerUrl.contains(STimeApp.getMetaData().getImgDir("room")))
            {
                //배너 경로에 이미 room 디렉터리가 포함된 경우
                bannerUrl = String.format("%s/%s", STimeApp.getMetaData().getSubImgHost(), strBannerUrl);
            }
            Glide.with(PlayActivity.this)
                    .load(bannerUrl)
                    .error(R.drawable.default_event)
                    .fitCenter().into(this.banner);

            if (this.event.isStreaming() && !this.event.getStreamingUrl().isEmpty())
            {
                this.banner.setVisibility(View.GONE);

                if(!isStreaming && !isOnActivityPause)
                {
                    playStreaming(this.event.getStreamingUrl());
                }
            }
        }

        if (event.getReadyInfoList() != null && this.readyContentArea.getChildCount() == 0)
        {
            //준비정보 넣기
            if (nowOrientation == Configuration.ORIENTATION_PORTRAIT)
                readyContentArea.setVisibility(View.VISIBLE);

            int disWidth = initForPhotoView();

            for (HashMap<String, String> t : event.getReadyInfoList())
            {
                if (this.readyContentArea.getChildCount() > 0)
                {
                    View line = new View(activity);
                    LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    lineLP.setMargins(0, 15, 0, 15);
                    line.setLayoutParams(lineLP);
                    line.setBackgroundColor(ContextCompat.getColor(activity, R.color.play_ready_line));
                    readyContentArea.addView(line);
                }

                if (t.get("type").equals("text"))
                {
                    TextView readyText = new TextView(activity);
                    readyText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    readyText.setTextColor(Color.BLACK);
                    readyText.setTextSize(15);
                    readyText.setText(t.get("content"));
                    readyContentArea.addView(readyText);
                }
                else if (t.get("type").equals("image"))
                {
                    String[] temp = t.get("content").split(";");
                    for (String tempInfo : temp)
                    {
                        ImageView imgView = new ImageView(activity);
                        imgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        setImages(imgView, tempInfo, disWidth);
                        readyContentArea.addView(imgView);
                    }
                }
            }
        }

        if (event.getBackground() != null && !event.getBackground().isEmpty() && app.metaDataExist())
        {
            //메인배경 설정
            background.setVisibility(View.VISIBLE);
            String.format("%s%s", STimeApp.getMetaData().getSubImgHost(), event.getBackground());
        }

        if (event.getType().equals("team_quiz") && !isEventClose)
        {
            //팀퀴즈 팀명 세팅
            showTeamList("-1");
        }
        else
        {
            teamArea.setVisibility(View.GONE);
        }

        if (loadingAni != null)
            loadingAni.stop();

        loadingArea.setVisibility(View.GONE);

        playScrollView.smoothScrollTo(0, 0);

        setMainAd(event.getMainAd(), event.getMainAdLink());

        setVideoAd(event.getVideoAd());

        if (titleMenu != null)
        {
            if (titleMenu.findItem(R.id.chatOnOff).isVisible())
                titleMenu.findItem(R.id.chatOnOff).setVisible(false);
        }
    }


    private void setDeviceSize()
    {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            display.getRealSize(point);
        }
        else
        {
            display.getSize(point);
        }

        if (point.x > point.y)
        {
            this.deviceWidth = point.y;
            this.deviceHeight = point.x;
        }
        else
        {
            this.deviceWidth = point.x;
            this.deviceHeight = point.y;
        }

        setBannerAndVideoSize();
    }

    private void setBannerAndVideoSize()
    {
        this.banner.getLayoutParams().height = (this.deviceWidth * 9) / 16;
        this.videoArea.getLayoutParams().height = (this.deviceWidth * 9) / 16;
        this.subscriberView.getLayoutParams().height = (this.deviceWidth * 9) / 16;
        this.portVideoHeight = this.banner.getLayoutParams().height;
        this.portBannerHeight = this.banner.getLayoutParams().height;
        this.bottomAdPager.getLayoutParams().height = this.deviceWidth / 5;

        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            final float currentDensity = activity.getApplicationContext().getResources().getDisplayMetrics().density;
            int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);


            ViewGroup.LayoutParams videoLayoutParams, playerLayoutParams;

            videoLayoutParams = videoArea.getLayoutParams();
            playerLayoutParams = subscriberView.getLayoutParams();

            if (event.isShowOwnerMsg() && !isEventClose)
            {
                int onAirHeight = (int) (37f * currentDensity);
                videoLayoutParams.height = this.deviceWidth - (statusBarHeight + onAirHeight);
                playerLayoutParams.height = this.deviceWidth - (statusBarHeight + onAirHeight);
            }
            else
            {
                videoLayoutParams.height = this.deviceWidth - statusBarHeight;
                playerLayoutParams.height = this.deviceWidth - statusBarHeight;
            }
            videoArea.setLayoutParams(videoLayoutParams);
            subscriberView.setLayoutParams(playerLayoutParams);

            videoLayoutParams = banner.getLayoutParams();
            videoLayoutParams.height = this.deviceWidth - statusBarHeight;
            banner.setLayoutParams(videoLayoutParams);

            if (app.getSTimeClientCore() != null)
            {
                if (!isEventClose)
                    landscapeScoreArea.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showEventPasswordPopup()
    {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(event.getTitle());
        View view = activity.getLayoutInflater().inflate(R.layout.camp_link_dlg, (ViewGroup) activity.findViewById(R.id.dlgArea));
        final EditText linkField = view.findViewById(R.id.linkText);
        linkField.setHint(R.string.plz_enter_password);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, null);

        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);

        Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String inputPassword = linkField.getText().toString();
                if (inputPassword.isEmpty())
                {
                    linkField.setHint(getString(R.string.plz_enter_password));
                }
                else
                {
                    if (inputPassword.equals(event.getEventPassword()))
                    {
                        Util.hideKeyboard(linkField);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                checkLimit();
                            }
                        }, 150);
                    }
                    else
                    {
                        linkField.setText("");
                        linkField.setHint(getString(R.string.register_password_notmatch_err));
                    }
                }
            }
        });

        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.hideKeyboard(linkField);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.dismiss();
                        eventFinish();
                    }
                }, 150);
            }
        });
    }

    private void checkRecommendation()
    {
        if (!this.app.metaDataExist())
            return;

        final String THIS_URL = BaseApp.getMetaData().getHeartUrl();
        Type type = new TypeToken<HashMap<String, Object>>()
        {
        }.getType();
        final String[] params = new String[]{
                "mode", "check_save_by_invite"
        };
        new HttpAsyncTask().run(THIS_URL, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface()
        {
            @Override
            public void completed(Object result, String type)
            {
                try
                {
                    HashMap<String, Object> _result = (HashMap<String, Object>) result;

                    if (_result.get("header").equals("ok"))
                    {
                        String inviteYN = _result.get("exist").toString();
                        PrefDB prefDB = new PrefDB(activity, "member");
                        prefDB.getWritableDatabase();
                        prefDB.put("recommendation", inviteYN);
                        prefDB.close();
                    }
                    else if (_result.get("header").equals("err"))
                    {
                        activity.toast(R.string.check_inviter_fail);
                    }
                }
                catch (Exception e)
                {
                    Debug.err(e);

                    error();

                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString()
                            , type);
                }
            }

            @Override
            public void failed()
            {
                activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        checkRecommendation();
                    }
                });
            }

            @Override
            public void error()
            {
                activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        checkRecommendation();
                    }
                });
            }

            @Override
            public void errorLog(String err, String type)
            {
                app.saveErrorLog(activity, type, THIS_URL, params[1], err);
            }
        });
    }

    /**
     * 갤러리의 꽉찬 전체폭을 구해 반환한다.
     *
     * @return 사진이 차지할 가로길이
     */
    private int initForPhotoView()
    {
        int dp = Util.toPixel(10, activity);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x - dp;
    }

    private void setImages(ImageView imgView, String imageArray, int disWidth)
    {
        String[] temp = imageArray.split(";");
        imageArray = temp[0];
        int disHeight = -1;
        if (imageArray.contains(":"))
        {
            String tempSize[] = imageArray.split(":");
            try
            {
                imageArray = tempSize[0];//image name
                int width = Integer.parseInt(tempSize[1]);
                int height = Integer.parseInt(tempSize[2]);
                disHeight = height * disWidth / width;
            }
            catch (Exception e)
            {
                Debug.err(e);
            }
        }
        imgView.getLayoutParams().height = disHeight;
        if (this.app.metaDataExist())
        {
            String photoUrl = String.format("%s%s", STimeApp.getMetaData().getSubImgHost(), STimeApp.getMetaData().getImgDir("standbyScreen") + imageArray);

            Glide.with(PlayActivity.this)
                    .load(photoUrl)
                    .error(R.drawable.default_event)
                    .fitCenter().into(imgView);
        }
    }

    private void startNetworkSignalCheck()
    {

        mobileSignalListener = new PhoneStateListener()
        {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength)
            {
                super.onSignalStrengthsChanged(signalStrength);
                try
                {
                    String signalInfo = Util.getNetworkStatus(activity);
                    if (signalInfo.equals("WIFI"))
                        return;

                    Method method = signalStrength.getClass().getDeclaredMethod("getLevel");
                    Integer level = (Integer) method.invoke(signalStrength);

                    if (!isNetworkAlertShow && level < 1)
                    {
                        isNetworkAlertShow = true;
                        showNetworkSignalAlert();
                    }
                }
                catch (Exception e)
                {
                    Debug.err(e);
                }
            }
        };
        telManager.listen(mobileSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        wifiRssiReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String signalInfo = Util.getNetworkStatus(activity);
                if (!signalInfo.equals("WIFI"))
                    return;

                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                int numberOfLevels = 5;
                int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

                if (!isNetworkAlertShow && level < 1)
                {
                    isNetworkAlertShow = true;
                    showNetworkSignalAlert();
                }
            }
        };
        activity.registerReceiver(wifiRssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

        if (pingTimer == null)
        {
            pingTimer = new CountDownTimer(1000 * 60, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                }

                @Override
                public void onFinish()
                {
                    try
                    {
                        if (isResponsePING)
                        {
                            app.write("PN", BaseCore.CORE_TYPE.SC);
                            isResponsePING = false;
                            pingTimer.start();
                        }
                        else
                        {
                            if (!isNetworkAlertShow)
                            {
                                isNetworkAlertShow = true;
                                showNetworkSignalAlert();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            };

            app.write("PN", BaseCore.CORE_TYPE.SC);
            isResponsePING = false;
            pingTimer.start();
        }
    }

    private void showNetworkSignalAlert()
    {

        try
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage(getString(R.string.network_signal_instability_alert));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    eventFinish();
                }
            });
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        dialog.dismiss();
                        eventFinish();
                        return true;
                    }
                    return false;
                }
            });

            alertDialog.show();
        }
        catch (Exception e)
        {

        }
    }

    private void showNetworkSignalDebug(int state)
    {
        String message = "";
        if (state == 0)
        {
            message = "모바일 네트워크 신호가 불안정합니다.\n다시 참여해주세요.";
        }
        else if (state == 1)
        {
            message = "WIFI 네트워크 신호가 불안정합니다.\n다시 참여해주세요.";
        }
        else if (state == 2)
        {
            String timeStr = "a hh:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(timeStr, Locale.getDefault());

            String startTimeStr = sdf.format(new Date(startTime));
            String endTimeStr = sdf.format(new Date(System.currentTimeMillis()));

            message = "1분동안 서버로부터 응답이 없습니다.\n입장시간 : " + startTimeStr + ", 끊긴시간 : " + endTimeStr;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                eventFinish();
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                    eventFinish();
                    return true;
                }
                return false;
            }
        });

        alertDialog.show();
    }

    private void stopNetworkSignalCheck()
    {
        try
        {
            if (mobileSignalListener != null)
            {
                telManager.listen(mobileSignalListener, PhoneStateListener.LISTEN_NONE);
            }

            if (wifiRssiReceiver != null)
            {
                activity.unregisterReceiver(wifiRssiReceiver);
            }

            if (pingTimer != null)
            {
                pingTimer.cancel();
            }
        }
        catch (Exception e)
        {
        }
    }

    public void showSubMenuPopup()
    {
        if (isKeyBoardVisible)
        {
            chatSubMenuCover.setVisibility(View.GONE);
        }
        else
        {
            chatSubMenuCover.setVisibility(View.VISIBLE);
        }

        if (popupWindow == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View popupView = inflater.inflate(R.layout.chat_submenu_popup, null);
            LinearLayout campAd = popupView.findViewById(R.id.subMenuCampPost);
            campAd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    stopSound();
                    hideSubMenuPopup();
                    hideChatPopup();
                    activity.switchToCamp(event.getCampNo());
                }
            });
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAtLocation(rootArea, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            popupWindow.setHeight(keyboardHeight);
            popupWindow.showAtLocation(rootArea, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideSubMenuPopup()
    {
        isShowSubMenuArea = false;
        chatSubMenuBtn.setBackgroundResource(R.drawable.camp_move_btn_gray);
        chatSubMenuCover.setVisibility(View.GONE);
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
    }
}
