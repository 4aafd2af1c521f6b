/*
 * Plays one campaign ad as a YouTube video in a chromeless player sized to 16:9 across the
 * device's shorter side, and rewards hearts for watching it. The caller passes the session, video
 * id and ad object in a "message" bundle. Player callbacks drive a once-per-second timer that
 * shows the remaining seconds and, for keyword ads, brings up a keyword prompt. Reaching the end
 * of the video or entering a correct keyword sends a heart-up request. On success the stored heart
 * total is updated and RESULT_OK is set. Until a reward has been granted, closing the screen first
 * asks for confirmation.
 */
package melvivio.stime.module.camp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.CampAdv;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Activity that hosts the ad player, its countdown text, the optional keyword prompt, and the
 * reward request; it extends YouTubeBaseActivity because YouTubePlayerView must live inside it.
 */
public class AdPlayActivity extends YouTubeBaseActivity {
    private String type;
    private String adType = "";
    /**
     * YouTube video id passed to cueVideo; when it is null no player is initialized, and only the
     * description and link areas are filled.
     */
    private String videoPath;
    private YouTubePlayerView youtubeVideo;
    /**
     * Set only in onInitializationSuccess and cleared when the screen closes, so every use is
     * guarded by a null check.
     */
    private YouTubePlayer playPlayer;
    private ImageView adPlayBtn;
    private ImageView adCloseBtn;
    private ImageView adPlayAreaBg;
    private View adTimeArea;
    private View linkArea;
    private TextView adTimeText;
    private TextView description;
    private View adDividingLine;
    private TextView link;
    /**
     * Created lazily by whichever of onVideoStarted or onPlaying fires first, then reused; start()
     * restarts it and cancel() stops it.
     */
    private CountDownTimer adTimer;
    /**
     * Shorter screen side, whatever the orientation; it sizes the player and keyword areas.
     */
    private int deviceWidth = 0;
    /**
     * Longer screen side.
     */
    private int deviceHeight = 0;
    private CampAdv adItem;
    /**
     * True from the first start or play event until onVideoEnded; Continue, Cancel and onResume
     * use it to decide whether to resume playback.
     */
    private boolean isVideoPlaying;
    /**
     * Set after a successful reward; it switches the countdown wording and lets back close the
     * screen without asking.
     */
    private boolean isHeartUp;
    BaseApp app;
    private String gsession;

    private TextView keywordAdExplain;
    private TextView adContinue;
    private View keywordAdArea;
    private ImageView keywordTitleImg;
    private TextView adKeyword;
    private EditText keywordInput;
    private Button accumulatingBtn;

    /**
     * True when the ad carries keywords, which enables the mid-video keyword prompt.
     */
    private boolean isKeywordAd = false;
    /**
     * Latch that keeps the keyword prompt from appearing more than once.
     */
    private boolean showKeywordAd = false;

    /**
     * Reads the launch bundle, then wires views, listeners, locale-dependent text and the player
     * in that order; init and setYoutubeVideo use views found by bindUIComponents and dereference
     * adItem, so the bundle must carry "adItem".
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_play_view);
        app = (BaseApp) getApplicationContext();

        Bundle bundle = getIntent().getBundleExtra("message");

        if (bundle != null) {
            gsession = bundle.getString("gsession");
            videoPath = bundle.getString("videoPath");
            type = bundle.getString("type");
            adItem = (CampAdv) bundle.getSerializable("adItem");
            adType = bundle.getString("adType");
        }

        // Views must be bound before listeners are attached and before init or the player setup
        // touch them.
        bindUIComponents();
        bindListeners();
        init();
        setYoutubeVideo();


    }

    /**
     * Looks up every view from ad_play_view; later methods rely on these fields being non-null.
     */
    private void bindUIComponents() {
        youtubeVideo = (YouTubePlayerView) findViewById(R.id.youtubeVideo);
        adPlayBtn = (ImageView) findViewById(R.id.adPlayBtn);
        adCloseBtn = (ImageView) findViewById(R.id.adCloseBtn);
        adPlayAreaBg = (ImageView) findViewById(R.id.adPlayAreaBg);
        adTimeArea = findViewById(R.id.adTimeArea);
        adTimeText = (TextView) findViewById(R.id.adTimeText);
        linkArea = findViewById(R.id.linkArea);
        description = (TextView) findViewById(R.id.description);
        link = (TextView) findViewById(R.id.link);
        adDividingLine = findViewById(R.id.adDividingLine);

        keywordAdExplain = (TextView) findViewById(R.id.keywordAdExplain);
        adContinue = (TextView) findViewById(R.id.adContinue);
        keywordAdArea = findViewById(R.id.keywordAdArea);
        keywordTitleImg = (ImageView) findViewById(R.id.keywordTitleImg);
        adKeyword = (TextView) findViewById(R.id.adKeyword);
        keywordInput = (EditText) findViewById(R.id.keywordInput);
        accumulatingBtn = (Button) findViewById(R.id.accumulatingBtn);
    }

    /**
     * Attaches handlers for play, close, continue and keyword submission; each handler that
     * touches the player checks it first, since it may not be initialized yet.
     */
    private void bindListeners() {
        adPlayBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts playback after the end overlay or a pause; it does nothing until player
                // initialization has succeeded.
                if (playPlayer != null)
                    playPlayer.play();
            }
        });
        adCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Routed through onBackPressed so the close button gets the same confirmation as
                // the back key.
                onBackPressed();
            }
        });
        adContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismisses the keyword prompt and brings back the countdown area; playback
                // resumes only if the video had started and not yet ended.
                Util.hideKeyboard(keywordInput);
                keywordAdArea.setVisibility(View.GONE);
                adContinue.setVisibility(View.GONE);
                adTimeArea.setVisibility(View.VISIBLE);
                if (playPlayer != null && isVideoPlaying) {
                    playPlayer.play();
                }
            }
        });
        accumulatingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Surrounding whitespace is trimmed, so input that is only spaces counts as empty
                // and just shows a toast.
                String keyword = keywordInput.getText().toString().trim();

                if (!keyword.isEmpty()) {
                    Util.hideKeyboard(keywordInput);
                    keywordHeartUp(keyword);
                } else {
                    app.toast(getString(R.string.plz_enter_keyword));
                }
            }
        });
    }

    /**
     * Underlines the Continue link, picks the title image and explanation styling by language, and
     * decides whether this is a keyword ad.
     */
    private void init() {

        adContinue.setPaintFlags(adContinue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The language is chosen from the first available source: the stored "language"
        // preference, then the app locale, then the device country. If the preference exists but
        // is not "kr" or "ko", the later sources are not consulted. For example, a stored "KO"
        // lowercases to "ko" and selects the Korean assets even on a device whose country is "us".
        String lang = app.getInfoFromPrefDB("language");
        String country = Locale.getDefault().getCountry().toLowerCase();

        boolean is_KR = false;

        if (lang != null) {
            if (lang.toLowerCase().equals("kr") || lang.toLowerCase().equals("ko"))
                is_KR = true;
        } else if (app.getMyLocale() != null && !app.getMyLocale().isEmpty()) {
            if (app.getMyLocale().toLowerCase().equals("kr") || app.getMyLocale().toLowerCase().equals("ko"))
                is_KR = true;
        } else if (country.toLowerCase().equals("kr") || country.toLowerCase().equals("ko"))
            is_KR = true;

        if (is_KR) {
            keywordTitleImg.setImageResource(R.drawable.keyword_ad_title_kr);
            SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.keyword_ad_explain));
            // Colors characters 10 through 17 of the explanation (the end index is exclusive);
            // setSpan throws if that string is shorter than 18 characters.
            SS.setSpan(new ForegroundColorSpan(Color.parseColor("#ef4136")), 10, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            keywordAdExplain.setText(SS);
        } else {
            keywordTitleImg.setImageResource(R.drawable.keyword_ad_title_en);
        }

        // Any keyword on the ad makes it a keyword ad; its keyword text is shown in the prompt.
        if (!adItem.getKeywordList().isEmpty()) {
            isKeywordAd = true;
            adKeyword.setText(adItem.getAdKeywordStr());
        } else {
            isKeywordAd = false;
        }
    }

    /**
     * Sizes the player, initializes it with the manifest key, installs the playback callbacks, and
     * fills the description and link areas.
     */
    @SuppressLint("NewApi")
    private void setYoutubeVideo() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // getRealSize, available from API 17, includes system bars; older devices fall back to
        // getSize, which excludes them.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        // Normalizes to portrait. A 1920x1080 landscape reading gives deviceWidth 1080 and
        // deviceHeight 1920.
        if (size.x > size.y) {
            deviceWidth = size.y;
            deviceHeight = size.x;
        } else {
            deviceWidth = size.x;
            deviceHeight = size.y;
        }

        // Gives a 16:9 height from the shorter side using integer math: 1080 * 9 / 16 = 607.
        youtubeVideo.getLayoutParams().height = deviceWidth * 9 / 16;
        // The keyword prompt gets the same height as the player so it fills the player's area when
        // shown.
        keywordAdArea.getLayoutParams().height = deviceWidth * 9 / 16;

        if (videoPath != null) {
            try {
                ApplicationInfo ai;
                // The API key comes from the application's manifest meta-data; a missing package
                // lands in the NameNotFoundException handler below.
                ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String key = ai.metaData.getString("com.google.android.geo.API_KEY");

                youtubeVideo.initialize(key, new OnInitializedListener() {

                            @Override
                            public void onInitializationSuccess(Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
                                // Kept so the buttons, back handling and onResume can control
                                // playback.
                                playPlayer = youTubePlayer;
                                // cueVideo loads the video without starting it; onLoaded then
                                // calls play, so the ad starts on its own.
                                youTubePlayer.cueVideo(videoPath);
                                // Chromeless hides YouTube's own controls, which leaves the custom
                                // play button and countdown text as the only controls.
                                youTubePlayer.setPlayerStyle(PlayerStyle.CHROMELESS);

                                youTubePlayer.setPlayerStateChangeListener(new PlayerStateChangeListener() {

                                    @Override
                                    public void onLoading() {
                                    }

                                    @Override
                                    public void onLoaded(String arg0) {
                                        youTubePlayer.play();
                                    }

                                    @Override
                                    public void onAdStarted() {
                                    }

                                    @Override
                                    public void onVideoStarted() {
                                        // Both this callback and onPlaying may start the timer.
                                        // Its total length is the duration at creation, but each
                                        // tick reads the player's position, so the text follows
                                        // the video rather than millisUntilFinished.
                                        if (adTimer != null)
                                            adTimer.start();
                                        else {
                                            adTimer = new CountDownTimer(youTubePlayer.getDurationMillis(), 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    long duration = youTubePlayer.getDurationMillis();
                                                    long current = youTubePlayer.getCurrentTimeMillis();
                                                    // Remaining seconds use long division before
                                                    // rounding. With duration 30000 and current 12500,
                                                    // (30000 - 12500) / 1000 = 17.
                                                    int remain = Math.round((duration - current) / 1000);

                                                    // Once the ad is rewarded or already watched, the
                                                    // text shows only the time until the end instead of
                                                    // the time until the heart reward.
                                                    if (isHeartUp || adItem.getWatchAd()) {
                                                        adTimeText.setText(getString(R.string.ad_end_time, remain));
                                                    } else {
                                                        adTimeText.setText(getString(R.string.ad_heart_time, remain));
                                                    }

                                                    // show the keyword prompt once a third of the video has played
                                                    if (isKeywordAd && !isHeartUp && !adItem.getWatchAd() && Math.round(duration / 3 / 1000) <= Math.round(current / 1000) && !showKeywordAd) {
                                                        // Threshold example: duration 30000 gives 30000 / 3
                                                        // / 1000 = 10, so the prompt appears on the first
                                                        // tick where current is at least 10000. The
                                                        // countdown area is swapped for the prompt and the
                                                        // Continue link, and the latch stops any repeat.
                                                        showKeywordAd = true;
                                                        adTimeArea.setVisibility(View.GONE);
                                                        adContinue.setVisibility(View.VISIBLE);
                                                        keywordAdArea.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                }
                                            };
                                        }
                                        // Marks the video as in progress, which allows Continue,
                                        // Cancel and onResume to resume it.
                                        isVideoPlaying = true;
                                    }

                                    @Override
                                    public void onVideoEnded() {
                                        // At the end, a heart-up request of type "end" is sent
                                        // only if no reward was granted and the ad was not already
                                        // watched. Either way, the overlay and play button return
                                        // so the video can be replayed.
                                        isVideoPlaying = false;
                                        if (isHeartUp || adItem.getWatchAd()) {
                                            adTimeText.setText(getString(R.string.ad_end));
                                        } else {
                                            adTimeText.setText(getString(R.string.ad_heart_time, 0));
                                            adHeartUp("end");
                                        }
                                        adPlayAreaBg.setVisibility(View.VISIBLE);
                                        adPlayBtn.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(ErrorReason arg0) {
                                        // Playback errors are only logged; the screen stays open.
                                        Debug.err("YoutubeError: " + arg0);
                                    }
                                });

                                youTubePlayer.setPlaybackEventListener(new PlaybackEventListener() {

                                    @Override
                                    public void onStopped() {
                                        // Stopping the countdown keeps ticks from updating text
                                        // while nothing plays; onPlaying starts it again.
                                        if (adTimer != null)
                                            adTimer.cancel();
                                    }

                                    @Override
                                    public void onPlaying() {
                                        // Hides the replay overlay whenever playback starts,
                                        // including after the end or a pause.
                                        adPlayAreaBg.setVisibility(View.GONE);
                                        adPlayBtn.setVisibility(View.GONE);
                                        if (adTimer != null)
                                            adTimer.start();
                                        else {
                                            // Same countdown as in onVideoStarted; whichever
                                            // callback runs first creates the shared timer.
                                            adTimer = new CountDownTimer(youTubePlayer.getDurationMillis(), 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    long duration = youTubePlayer.getDurationMillis();
                                                    long current = youTubePlayer.getCurrentTimeMillis();
                                                    int remain = Math.round((duration - current) / 1000);

                                                    if (isHeartUp || adItem.getWatchAd()) {
                                                        adTimeText.setText(getString(R.string.ad_end_time, remain));
                                                    } else {
                                                        adTimeText.setText(getString(R.string.ad_heart_time, remain));
                                                    }

                                                    // show the keyword prompt once a third of the video has played
                                                    if (isKeywordAd && !isHeartUp && !adItem.getWatchAd() && Math.round(duration / 3 / 1000) <= Math.round(current / 1000) && !showKeywordAd) {
                                                        showKeywordAd = true;
                                                        adTimeArea.setVisibility(View.GONE);
                                                        adContinue.setVisibility(View.VISIBLE);
                                                        keywordAdArea.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                }
                                            };
                                        }
                                        // Marks the video as in progress, as onVideoStarted does.
                                        isVideoPlaying = true;
                                    }

                                    @Override
                                    public void onPaused() {
                                        // A pause, including the one onBackPressed makes before
                                        // its dialog, cancels the countdown.
                                        if (adTimer != null)
                                            adTimer.cancel();
                                    }

                                    @Override
                                    public void onSeekTo(int arg0) {
                                    }

                                    @Override
                                    public void onBuffering(boolean arg0) {
                                    }
                                });
                            }

                            @Override
                            public void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason) {
                                // When initialization fails, playPlayer stays null, so the play
                                // button, Continue and onResume do nothing.
                                Debug.err("YoutubeInitError: " + errorReason.toString());
                            }
                        });
            } catch (NameNotFoundException e) {
                // A missing package entry is only logged, and the player is left uninitialized.
                Debug.err(e);
            }
        }

        // Description and link are shown independently; the dividing line appears when either one
        // is present. Both getters must return non-null strings.
        if (!adItem.getAdDescription().isEmpty()) {
            description.setText(adItem.getAdDescription());
            description.setVisibility(View.VISIBLE);
            adDividingLine.setVisibility(View.VISIBLE);
        }
        if (!adItem.getAdLink().isEmpty()) {
            link.setText(adItem.getAdLink());
            linkArea.setVisibility(View.VISIBLE);
            adDividingLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A keyword is accepted when indexOf on the ad's keyword list finds it, and that triggers a
     * "keyword" reward request. Otherwise an alert opens, and its OK button brings the keyboard
     * back for another try.
     */
    private void keywordHeartUp(String keyword) {
        if (adItem.getKeywordList().indexOf(keyword) != -1) {
            adHeartUp("keyword");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.not_valid_keyword));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Util.showKeyboard(keywordInput);
                }
            });
            builder.show();
        }
    }

    /**
     * Sends the heart-up request for this ad with the session cookie and parses the JSON reply as
     * a map of strings. The type argument only decides whether a keyword prompt is cleaned up
     * afterward.
     */
    private void adHeartUp(final String type) {
        final String URL = BaseApp.getMetaData().getHeartAdUpUrl();
        final Type TYPE = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // Flattened name and value pairs; PARAMS[1] is reused as the label when an error log is
        // saved.
        final String[] PARAMS = {"mode", "heart_up", "no", adItem.getAdNo()};

        new HttpAsyncTask().run(URL, PARAMS, Util.getAuthCookie(gsession), -1, TYPE, new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String jsonString) {
                try {
                    Debug.log("ADDDDD: " + result.toString());

                    HashMap<String, String> resultMap = new HashMap<String, String>();
                    // Copies the reply into a typed map; a reply that is not a map throws, which
                    // is handled by the catch below.
                    resultMap.putAll((Map<? extends String, ? extends String>) result);

                    // Status "200" grants the reward, "401" reports a duplicate, "500" asks for a
                    // later retry, and any other status does nothing. A reply without "status"
                    // makes get return null, and the equals call throws into the catch.
                    if (resultMap.get("status").equals("200")) {
                        PrefDB pref = new PrefDB(AdPlayActivity.this, "member");

                        // The local total changes only if one is already stored. The amount is
                        // added as doubles and saved as a string: a stored "12" plus heart "3"
                        // becomes "15.0".
                        pref.getReadableDatabase();
                        if (pref.get("heartTotal") != null) {
                            double totalHeart = Double.valueOf(pref.get("heartTotal"));
                            pref.getWritableDatabase();
                            pref.put("heartTotal", String.valueOf(totalHeart + Double.valueOf(resultMap.get("heart"))));
                        }

                        pref.close();

                        // The result tells the caller which ad and type were rewarded; it is set
                        // only on success.
                        Intent intent = new Intent();
                        intent.putExtra("video", adItem.getAdVideo());
                        intent.putExtra("type", adItem.getAdType());
                        setResult(Activity.RESULT_OK, intent);

                        // From here on the countdown shows end-only text and back closes the
                        // screen without a prompt.
                        isHeartUp = true;
                        adTimeText.setText(getString(R.string.heart_up_successed, resultMap.get("heart")));
                        Toast.makeText(AdPlayActivity.this, getString(R.string.heart_up_successed, resultMap.get("heart")), Toast.LENGTH_LONG).show();

                        // For a keyword reward, the prompt is hidden and the Continue link is
                        // relabeled but stays visible, so the user can resume the video.
                        if (type.equals("keyword")) {
                            keywordAdArea.setVisibility(View.GONE);
                            adContinue.setText(getString(R.string.continuing_view_ad));
                            adTimeArea.setVisibility(View.VISIBLE);
                        }
                    } else if (resultMap.get("status").equals("401")) {
                        Toast.makeText(AdPlayActivity.this, getString(R.string.heart_up_failed_by_duplicate), Toast.LENGTH_SHORT).show();
                    } else if (resultMap.get("status").equals("500")) {
                        Toast.makeText(AdPlayActivity.this, getString(R.string.plz_retry_later), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply shows a retry toast, closes the
                    // screen, and saves an error log with the first stack frame and the raw JSON.
                    Debug.err(e);
                    error();
                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), jsonString);
                }
            }

            @Override
            public void failed() {
                Toast.makeText(AdPlayActivity.this, getString(R.string.plz_retry_later), Toast.LENGTH_SHORT).show();
                // A failed request closes the screen after the toast.
                finish();
            }

            @Override
            public void error() {
                Toast.makeText(AdPlayActivity.this, getString(R.string.plz_retry_later), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void errorLog(String errMsg, String fullErrMsg) {
                // The error log is saved only when the raw reply, the URL and the message are all
                // present.
                if (fullErrMsg != null && URL != null && errMsg != null)
                    app.saveErrorLog(AdPlayActivity.this, fullErrMsg, URL, PARAMS[1], errMsg);
            }
        });

    }

    /**
     * Before a reward, back pauses the video and asks for confirmation. After a reward, or for an
     * ad already watched, it releases the player and closes at once.
     */
    @Override
    public void onBackPressed() {

        if (!isHeartUp && !adItem.getWatchAd()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.ad_close_msg));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pausing before release, nulling the field and cancelling the timer stop
                    // later callbacks and ticks from using a released player.
                    if (playPlayer != null) {
                        if (playPlayer.isPlaying())
                            playPlayer.pause();
                        playPlayer.release();
                        playPlayer = null;
                    }
                    if (adTimer != null)
                        adTimer.cancel();
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel resumes playback only if the video was in progress. After the end it
                    // stays on the replay overlay.
                    if (playPlayer != null && isVideoPlaying) {
                        playPlayer.play();
                    }
                }
            });

            // Pausing here also cancels the countdown through onPaused while the dialog is open.
            if (playPlayer != null)
                playPlayer.pause();
            builder.show();

        } else {

            // Same teardown as the confirm button, without asking.
            if (playPlayer != null) {
                if (playPlayer.isPlaying())
                    playPlayer.pause();
                playPlayer.release();
                playPlayer = null;
            }
            if (adTimer != null)
                adTimer.cancel();
            finish();
        }
    }

    /**
     * Returning to the screen resumes the video only if it had started and not ended; before
     * initialization playPlayer is null and nothing happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playPlayer != null && isVideoPlaying)
            playPlayer.play();
    }
}
