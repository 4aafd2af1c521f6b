package melvivio.stime.bonihaniapp.event.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.ReceiptActivity;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.BasicInfoSaveActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.db.HistoryDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.AD;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Prize;
import melvivio.stime.module.event.object.PrizeItem;
import melvivio.stime.module.event.object.QuizLimit;
import melvivio.stime.module.event.object.QuizResult;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.event.play.PrizeExBtn;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.ImageDownloadUtil;
import melvivio.stime.module.util.Sound;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * This extends PlayBaseFragment, so it runs as a fragment. It prepares the event (download, limit
 * checks, connection) and records the result to history.
 */
public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {
    private AnimationDrawable loadingAni;
    private LinearLayout readyContentArea;
    private View emojiArea;
    private LinearLayout eventDetailExplain;
    private FrameLayout videoPreviewArea;
    private Event event;
    private TextView eventDetailText;
    private Runnable mRunnable;
    private View loadingArea;
    private ImageView loadingIcon;
    private LinearLayout etcBtnArea;

    private String quizImgDirUrl;
    private String adImgDirUrl;
    private int totalImgCount;
    private int downloadedCount;
    private ProgressBar downloadPrgsBar;
    private PopupWindow prizePopupWindow;
    private AsyncTask<Void, Void, String> infoDownTask;
    private Button sendHeartPopupBtn;
    private boolean lifeFlag;
    private int nowOrientation;

    private void saveResultToHistory() {
        Debug.log("Life: " + lifeFlag);
        // A result is written only when one exists and lifeFlag is set. Otherwise no history row
        // is added.
        if (app.getLastQuizResult() != null && lifeFlag) {
            QuizResult result = app.getLastQuizResult();
            String eventName = event.getTitle();
            StringBuilder historyContent = new StringBuilder();
            historyContent.append(getString(R.string.event)).append(" : ").append(eventName);
            historyContent.append("\n").append(getString(R.string.type)).append(" : ");
            if (event.getType().equals("team_quiz")) {
                historyContent.append(getString(R.string.type_team));
                historyContent.append("\n").append(getString(R.string.team_rank)).append(" : ").append(result.getTeamRank());
                historyContent.append("\n").append(getString(R.string.team_score)).append(" : ").append(result.getTeamScore());
                historyContent.append("\n");
            } else {
                historyContent.append(getString(R.string.type_personal)).append("\n");
            }
            String format = getString(R.string.rank_format, result.getRankInCh());
            // Rank is hidden only when the flag is exactly "0". A null flag still shows it. The
            // score flag below follows the same rule.
            if (event.getRankFlag() == null || !event.getRankFlag().equals("0")) {
                historyContent.append(getString(R.string.personal_rank)).append(" : ").append(format).append("\n");
            }
            if (event.getScoreFlag() == null || !event.getScoreFlag().equals("0")) {
                if (event.getCampNo().equals("268") || event.getCampNo().equals("6036")) {
                    // these camps show the score converted to a 100-point scale
                    String score = String.format(Locale.getDefault(), "%.2f", Float
                            .valueOf((float) (Double.valueOf(Double.valueOf(Integer
                                    .parseInt(result.getPersonalScore()))) / 10.0)));
                    historyContent.append(getString(R.string.personal_score)).append(" : ")
                            .append(getString(R.string.point_format, score)).append(" (100점 만점 환산)").append("\n");
                } else {
                    historyContent.append(getString(R.string.personal_score)).append(" : ")
                            .append(getString(R.string.point_format, result.getPersonalScore())).append("\n");
                }
            }
            historyContent.append(getString(R.string.date)).append(" : ");
            Date now = new Date(Calendar.getInstance().getTimeInMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd(E) HH:mm", Locale.getDefault());
            historyContent.append(sdf.format(now));

            HistoryDB historyDB = new HistoryDB(activity);
            historyDB.getWritableDatabase();
            historyDB.insert(
                    event.getNo()
                    , event.getID()
                    , eventName
                    , historyContent.toString()
                    , app.getMyCode()
                    , app.getStimeClientLog()
                    , event.getCampNo()
                    , event.getRankFlag()
                    , event.getScoreFlag());
            historyDB.close();
        }
    }

    private void downloadInfo() {
        // With no event number, nothing is downloaded and the loading animation never starts.
        if (event != null && event.getNo() != null && !event.getNo().isEmpty()) {
            // Frames run 0-1-2-3-2-1 at 300 ms each and loop. One full cycle takes 1.8 s.
            loadingAni = new AnimationDrawable();
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_0), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_1), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_2), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_3), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_2), 300);
            loadingAni.addFrame(ContextCompat.getDrawable(activity, R.drawable.event_loading_1), 300);
            loadingAni.setOneShot(false);
            Util.setDrawable(loadingIcon, loadingAni);
            loadingAni.start();

            // Runs on the thread pool rather than the default serial executor, so it does not
            // queue behind other AsyncTasks.
            infoDownTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        ArrayList<String> quizImgList = event.getQuizImgList();
                        HashMap<String, AD> subAdList = event.getSubAdList();
                        ArrayList<AD> bottomAdList = event.getBottomAdList();

                        if (event.useBettingOpt()) {
                            getHeartData();
                        }

                        // The total must be known before any download, because each download step
                        // divides by it. When it is zero, no download runs and the bar is set
                        // straight to 100 on the UI thread.
                        totalImgCount = quizImgList.size() + subAdList.size() + bottomAdList.size();
                        if (totalImgCount > 0) {
                            event.setDownloadedQuizImgList(downloadQuizImg(quizImgList, quizImgDirUrl));
                            event.setDownloadedSubAdImgList(downloadSubAdImg(subAdList, adImgDirUrl));
                            event.setDownloadedBottomAdImgList(downloadBottomAdImg(bottomAdList, adImgDirUrl));
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadPrgsBar.setProgress(100);
                                }
                            });
                        }
                        SystemClock.sleep(500);
                        return "";
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private HashMap<String, File> downloadQuizImg(ArrayList<String> imgList, String dirUrl) {
        ImageDownloadUtil downloadUtil = new ImageDownloadUtil(activity);
        HashMap<String, File> files = new HashMap<>();

        try {
            for (String img : imgList) {
                File imgFile = downloadUtil.download(img, dirUrl);
                // Only existing, non-empty files are kept and counted. An exception ends the loop
                // early and returns the files gathered so far.
                if (imgFile.isFile() && imgFile.length() > 0) {
                    files.put(img, imgFile);
                    // This is integer percent of all images across the three lists, counting only
                    // non-empty files. For example, 3 of 8 gives 3 * 100 / 8 = 37.
                    int progress = ++downloadedCount * 100 / totalImgCount;
                    downloadPrgsBar.setProgress(progress);
                }
            }
        } catch (Exception e) {
            Debug.err(e);
        }

        return files;
    }

    private HashMap<String, File> downloadSubAdImg(HashMap<String, AD> subAdList, String dirUrl) {
        ImageDownloadUtil downloadUtil = new ImageDownloadUtil(activity);
        HashMap<String, File> files = new HashMap<>();

        try {
            for (String key : subAdList.keySet()) {
                // Sub ads keep their map key, so lookups use the same keys as
                // event.getSubAdList().
                File imgFile = downloadUtil.download(subAdList.get(key).getImage(), dirUrl);
                if (imgFile.isFile() && imgFile.length() > 0) {
                    files.put(key, imgFile);
                    int progress = ++downloadedCount * 100 / totalImgCount;
                    downloadPrgsBar.setProgress(progress);
                }
            }
        } catch (Exception e) {
            Debug.err(e);
        }

        return files;
    }

    private HashMap<String, File> downloadBottomAdImg(ArrayList<AD> bottomList, String dirUrl) {
        ImageDownloadUtil downloadUtil = new ImageDownloadUtil(activity);
        HashMap<String, File> files = new HashMap<>();

        try {
            for (AD ad : bottomList) {
                File imgFile = downloadUtil.download(ad.getImage(), dirUrl);
                if (imgFile.isFile() && imgFile.length() > 0) {
                    // Bottom ads are keyed by ad name, so two ads with the same name keep only the
                    // last downloaded file.
                    files.put(ad.getName(), imgFile);
                    int progress = ++downloadedCount * 100 / totalImgCount;
                    downloadPrgsBar.setProgress(progress);
                }
            }
        } catch (Exception e) {
            Debug.err(e);
        }

        return files;
    }

    public void showPrizePopup() {
        // The popup and its prize rows are built only once. Later calls re-show the same window,
        // so the rows are not added twice.
        if (prizePopupWindow == null) {
            View content = activity.getLayoutInflater().inflate(R.layout.event_prize_popup, null);
            // Tapping anywhere on the popup root dismisses it, as the close button does.
            content.findViewById(R.id.popupRootArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prizePopupWindow != null) {
                        prizePopupWindow.dismiss();
                    }
                }
            });
            prizePopupWindow = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            prizePopupWindow.setAnimationStyle(R.style.FadePopup);
            prizePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);

            LinearLayout prizeContent = (LinearLayout) content.findViewById(R.id.content);

            HashMap<String, Prize> prizeList = (HashMap<String, Prize>) event.getPrize();
            if (prizeList != null) {
                Prize rank = prizeList.get("rank");
                PrizeExBtn prizeItem;
                Debug.log("PrizeRank: " + rank);
                if (rank != null) {
                    for (PrizeItem item : rank.getItems()) {
                        prizeItem = new PrizeExBtn(activity);
                        prizeItem.setPrizeRank(getString(R.string.prize_item_rank, item.getRank()), item.getName());
                        prizeContent.addView(prizeItem);
                    }
                }
                Prize rand = prizeList.get("random");
                if (rand != null) {
                    ArrayList<PrizeItem> items = rand.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        prizeItem = new PrizeExBtn(activity);
                        // Only the first random prize gets the "추첨" title row. The rest are added
                        // as plain items under it.
                        if (i == 0) {
                            prizeItem.setPrizeRandomTitle("추첨", items.get(i).getName(), getString(R.string.prize_item_random, items.get(i).getNumOfPeople()));
                        } else {
                            prizeItem.setPrizeRandomItem(items.get(i).getName(), getString(R.string.prize_item_random, items.get(i).getNumOfPeople()));
                        }
                        prizeContent.addView(prizeItem);
                    }
                }
            }

            View close = content.findViewById(R.id.mentPopupClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prizePopupWindow != null) {
                        prizePopupWindow.dismiss();
                    }
                }
            });
        } else {
            prizePopupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void onAirSetting(boolean isOnAir) {
        // Air-state changes are ignored while a client core already exists.
        if (app.getSTimeClientCore() == null) {
            if (isOnAir) {
                isEventClose = false;
                // The owner, or any open state other than "0", skips the password popup.
                if (event.isOwner(app.getMyID()) || !event.getOpenState().equals("0")) {
                    checkLimit();
                } else {
                    showEventPasswordPopup();
                }
            } else {
                isEventClose = true;
                eventDetailInit();
            }
        }
    }

    private void checkLimit() {
        if (app.getMyPhone() == null || app.getMyPhone().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.plz_regist_phone));
            builder.setPositiveButton(getString(R.string.registration), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.push(AccountSettingActivity.class);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBack();
                }
            });
            builder.show();
        } else if (event.getCampNo().equals("6036") || event.getNo().equals("5026")){
            // these events go to the receipt survey unless the server reports an error
            Debug.log("Move Survey");
            // Without metadata, nothing further happens on this branch. No limit check and no
            // receipt screen follow.
            if (app.metaDataExist()) {
                final String url = STimeApp.getMetaData().getReceiptUrl();
                Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                final String[] httpParams = {
                        "mode", "getFile"
                        , "ucode", app.myCode
                            , "cafe_no", event.getCampNo()};
                new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                    @Override
                    public void completed(Object obj, String originalContent) {
                        try {
                            HashMap<String, Object> info = (HashMap<String, Object>) obj;

                            // Only the header value "ERR" falls back to the normal limit check.
                            // Any other header opens the receipt screen. A missing header throws,
                            // and the catch reports it through error and errorLog.
                            if (info.get("header").equals("ERR")) {
                                checkLimitNextServer();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("cafe_no", event.getCampNo());
                                activity.move(ReceiptActivity.class, bundle, "message");
                            }
                        } catch (Exception e) {
                            Debug.err(e);
                            error();
                            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), originalContent);
                        }
                    }

                    @Override
                    public void failed() {
                        // Retry restarts from checkLimit, so the phone check and the branch choice
                        // are evaluated again.
                        activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLimit();
                            }
                        });
                    }

                    @Override
                    public void error() {
                        activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLimit();
                            }
                        });
                    }

                    @Override
                    public void errorLog(String stackTrace, String responseBody) {
                        // httpParams[1] is the mode value sent with the request, so it is logged
                        // with the response body.
                        app.saveErrorLog(activity, responseBody, url, httpParams[1], stackTrace);
                    }

                    });
            }
        } else {
            checkLimitNextServer();
        }
    }

    public void checkLimitNextServer() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
        } else {

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (loadingAni != null) {
                        loadingAni.stop();
                    }
                    try {
                        // fragmentFinish can throw either of these exceptions. In that case the
                        // whole activity is finished instead, so the screen still goes away.
                        activity.fragmentFinish(PlayActivity.this);
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        activity.finish();
                    } catch (IllegalStateException ise) {
                        activity.finish();
                    }
                }
            };
            // This 7-second timer closes the fragment unless something cancels it first. callInit
            // cancels it on success, and the quiz-limit rejection swaps it for a shorter one. When
            // there is no network, no timer is posted at all.
            defaultHandler.postDelayed(mRunnable, 7000);
            // Only the "cafe" limit type consults the cached camp list. Every other type goes
            // straight to checkLimitNext.
            if (event.getQuizLimitType().equals("cafe")) {

                Boolean isPossible = false;

                // Reads the cached "MainPage" JSON. When nothing is cached, the camp restriction
                // is not applied and the flow goes straight on to checkLimitNext.
                PrefDB networkDB = new PrefDB(activity, "page_data");
                networkDB.getReadableDatabase();
                String mainJson = networkDB.get("MainPage");
                networkDB.close();

                if (mainJson != null) {
                    Gson gson;
                    gson = new Gson();
                    Type type = new TypeToken<HashMap<String, Object>>() {
                    }.getType();
                    HashMap<String, Object> mainLoaded = gson.fromJson(mainJson, type);
                    ArrayList<String> nos = new ArrayList<>();
                    ArrayList<HashMap<String, Object>> camps = (ArrayList<HashMap<String, Object>>) mainLoaded.get("camp");
                    for (int i = 0; i < camps.size(); i++) {
                        HashMap<String, Object> camp = camps.get(i);
                        Camp obj = new Camp(camp);
                        nos.add(obj.getNo());
                    }

                    ArrayList<QuizLimit> limitList = event.getQuizLimitList();

                    if (limitList != null && !limitList.isEmpty()) {
                        for (QuizLimit quizLimit : limitList) {
                            // Entry is allowed when any one limit camp is among the camps cached
                            // for the user. Once isPossible is true, later misses do not reset it.
                            if (nos.contains(quizLimit.getCampNo())) {
                                isPossible = true;
                            } else if (!isPossible) {
                                isPossible = false;
                            }
                        }

                        if (isPossible) {
                            checkLimitNext();
                        } else {
                            // Builds one line per limit camp. For example, camps A and B give
                            // "-A\n-B".
                            String campNames = "";
                            for (QuizLimit quizLimit : event.getQuizLimitList()) {
                                if (campNames.isEmpty()) {
                                    campNames = "-" + quizLimit.getCampName();
                                } else {
                                    campNames += "\n-" + quizLimit.getCampName();
                                }
                            }
                            alert(getString(R.string.cannot_join_due_to_quiz_limit, campNames));
                            // The pending 7-second close is cancelled before mRunnable is
                            // replaced, so only the 1.5-second askFinish path runs after the
                            // alert.
                            if (mRunnable != null) {
                                if (loadingAni != null) {
                                    loadingAni.stop();
                                }

                                if (loadingArea.isShown()) {
                                    loadingArea.setVisibility(View.GONE);
                                }
                                defaultHandler.removeCallbacks(mRunnable);
                            }

                            // After the rejection alert, this hides the loading area and asks the
                            // user to finish after 1.5 s.
                            mRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingAni != null && loadingAni.isRunning()) {
                                        loadingAni.stop();
                                    }

                                    if (loadingArea.isShown()) {
                                        loadingArea.setVisibility(View.GONE);
                                    }
                                    askFinish();
                                }
                            };
                            defaultHandler.postDelayed(mRunnable, 1500);

                        }
                    } else {
                        checkLimitNext();
                    }
                } else {
                    checkLimitNext();
                }
            } else {
                checkLimitNext();
            }
        }
    }

    public void checkLimitNext() {
        app.setEvent(event);

        // The region checks run only for events whose basic-info list includes "region".
        if (event.getBasicInfo().contains("region")) {
            PrefDB userData = new PrefDB(activity, "member");
            userData.getReadableDatabase();
            String isLocalMember = userData.get("ziplocale");
            String zipCode = userData.get("zipcode");
            String zipName = userData.get("zipname");

            userData.close();
            // A member with no stored "ziplocale" value goes through checkLocale, and the rest of
            // the flow stops here.
            if (isLocalMember == null || isLocalMember.isEmpty()) {
                checkLocale(zipCode);
                return;
            } else {
                if (!app.HasLocalAddress()) {
                    // Applies only when no zip name is stored and the zip code is a multiple of
                    // 1,000,000, for example 3000000. zipCode must parse as an integer here.
                    if (zipName == null && Integer.parseInt(zipCode) % 1000000 == 0) {
                        checkHasLocalAddress(isLocalMember);
                        return;
                    }
                }
            }
        }

        if (app.isBasicInfoMissed(event.getBasicInfo())) {
            // Opens the basic-info screen with request code 31 when required fields are missing.
            activity.push(BasicInfoSaveActivity.class, 31);
        } else {
            app.stopUcheck();

            // When the event ID matches the current channel's event, the client connects directly.
            // Otherwise a relay is requested for this event ID.
            if (event.getID().equals(app.getStEventID())) {
                app.connectToStimeClientCh(null);
            } else {
                app.requestStimeClientRelay(event.getID());
            }
        }
    }

    public void callInit() {
        // BGM starts only when the call state is not -1, the screen is not paused, this is the top
        // play fragment, and neither streaming nor an OT connection is active.
        if (currentCallState != -1 && !isOnActivityPause) {
            if (activity.isPlayTopFragment()) {
                if (!isStreaming && !isConnectOT) {
                    Sound.startBGM(activity, R.raw.bgm);
                }
            }
        }

        activity.playEventSetting(event);

        if (event.getCampNo().equals("10929") || event.getNo().equals("9164")) {
            emojiArea.setVisibility(View.VISIBLE);
        }

        // Integer arithmetic gives a third of the screen width plus 10. For example, 1080 px gives
        // 1080 / 3 = 360, * 2 = 720, / 2 = 360, + 10 = 370. The height becomes 370 * 3 / 4 = 277.
        int maxWidth = (int) (activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 3 * 2 / 2 + 10);
        videoPreviewArea.getLayoutParams().width = maxWidth;
        videoPreviewArea.getLayoutParams().height = maxWidth * 3/4;
        Debug.log("AAAA: OpenTok Size Width: " + videoPreviewArea.getLayoutParams().width + ", Height: " + videoPreviewArea.getLayoutParams().height);

        // Orientations other than portrait and landscape leave both areas as they are.
        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            eventDetailExplain.setVisibility(View.VISIBLE);
        } else if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            eventDetailExplain.setVisibility(View.GONE);
            readyContentArea.setVisibility(View.GONE);
        }

        if (STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo())) {
            sendHeartPopupBtn.setVisibility(View.VISIBLE);
        }

        eventDetailText.setText(event.getOverview());
        etcBtnArea.setVisibility(View.GONE);

        app.stopRunnable();

        // Cancels the 7-second close timer from checkLimitNextServer, so a fragment that reached
        // initialization is not closed from under the player.
        if (mRunnable != null) {
            if (loadingAni != null) {
                loadingAni.stop();
            }
            loadingArea.setVisibility(View.GONE);
            defaultHandler.removeCallbacks(mRunnable);
        }

        init();

        startNetworkSignalCheck();

        String playStat = event.getQuizPlayStat();
        if (playStat != null && playStat.contains("/")) {
            // Expects at least three '/'-separated fields: an integer first field and a third
            // field that may contain "play". Without a '/', the score, rank and resume steps are
            // all skipped.
            String[] stats = playStat.split("/");
            int parsedPlayStat = Integer.parseInt(stats[0]);
            if (parsedPlayStat > 0) {
                addMent(getString(R.string.quiz_play_stat, parsedPlayStat));
            }
            int parsedMyScore = Integer.parseInt(event.getMyScoreFromCh());
            DecimalFormat myFormatter = new DecimalFormat("###,###");
            String myFormattedScore = myFormatter.format(parsedMyScore);
            scoreText.setText(myFormattedScore);
            landscapeScoreText.setText(myFormattedScore);
            rankText.setText(event.getMyRankFromCh());
            landscapeRankText.setText(event.getMyRankFromCh());
            if (stats[2].contains("play")) {
                if (app.getPlayingQuiz() != null) {
                    nextQuiz();
                }

            }
        }

        setMainAd(event.getMainAd(), event.getMainAdLink());
        setVideoAd(event.getVideoAd());


        // A pending C value is processed once and then cleared, so a later callInit does not apply
        // it again.
        if (app.getC() != null) {
            processC(app.getC());
            app.setC(null);
        }
    }
}
