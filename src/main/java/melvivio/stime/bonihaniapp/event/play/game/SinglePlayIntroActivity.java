/*
 * Runs the single-play intro screen. Its start and ranking buttons are enabled once app meta data
 * is present, either right away in onCreate or later when metaDataArrived is called. The ranking
 * button requests up to 50 ranking entries with the session's auth cookie. The reply is rebuilt
 * into the list behind the adapter, with the user's own entry first, and the popup slides up. The
 * close button slides the popup down and hides it. Network, server and parsing failures each end
 * in a toast, and the latter two also save an error log that names the URL and the request mode.
 */
package melvivio.stime.bonihaniapp.event.play.game;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayRankAdapter;
import melvivio.stime.module.event.object.SingleRank;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.main.NoTitledBarBaseActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class SinglePlayIntroActivity extends NoTitledBarBaseActivity implements MetaListener {


    private STimeApp app;

    private ImageView backBtn;

    private ImageView singlePlayStartBtn;
    private ImageView singlePlayRankBtn;

    protected View rankPopup;
    protected ListView rankListView;
    private PlayRankAdapter rankAdapter;
    protected ImageView rankCloseBtn;
    /**
     * This is the same list instance handed to the adapter in bindUIComponents. openRankPopup
     * clears and refills it in place and then notifies the adapter, so the list should be changed
     * in place rather than replaced by a new one.
     */
    private ArrayList<User> rankUserList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.front_quiz_fragment);

        init();
        bindUIComponents();
        bindListeners();

        // When meta data is not loaded yet, the buttons are left as the layout defines them and
        // loadMetaData is started; metaDataArrived enables both buttons when that callback comes
        // in.
        if (app.metaDataExist()) {
            singlePlayStartBtn.setEnabled(true);
            singlePlayRankBtn.setEnabled(true);
        } else {
            app.loadMetaData();
        }
    }

    private void init() {
        this.app = (STimeApp) getApplication();
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);

        backBtn = findViewById(R.id.backBtn);

        singlePlayStartBtn = findViewById(R.id.singlePlayStartBtn);

        singlePlayRankBtn = findViewById(R.id.singlePlayRankBtn);
        rankPopup = findViewById(R.id.rankPopup);
        rankListView = findViewById(R.id.rankListView);
        rankAdapter = new PlayRankAdapter(this, rankUserList, 0);
        rankListView.setAdapter(rankAdapter);
        rankCloseBtn = findViewById(R.id.rankCloseBtn);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        singlePlayStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                push(SinglePlayActivity.class);
            }
        });

        singlePlayRankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRankPopup();
            }
        });

        rankCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is set to GONE right after the slide-down starts, and the same view is
                // shown and slid up again in openRankPopup.
                Animation slideDown= AnimationUtils.loadAnimation(SinglePlayIntroActivity.this, R.anim.slide_down);
                rankPopup.startAnimation(slideDown);
                rankPopup.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void metaDataArrived() {
        singlePlayStartBtn.setEnabled(true);
        singlePlayRankBtn.setEnabled(true);
    }

    @Override
    public void noMetaData() {

    }

    /**
     * It checks network and meta data first, each with its own toast, before any request is sent.
     * On success it fills the shared list and shows the popup; any other outcome goes through the
     * callback's failed, error or errorLog.
     */
    private void openRankPopup() {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String url = STimeApp.getMetaData().getMemberManagementUrl();
            final Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            // The array holds alternating keys and values. Element 1, "single_ranking", also
            // serves as the mode label passed to saveErrorLog.
            final String[] querys = { "mode", "single_ranking", "limit", "50" };
            showLoadingDlg();
            // The TypeToken type describes the reply as a string-keyed map, and completed casts
            // its result to that map.
            new HttpAsyncTask().run(url, querys, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String logtag) {
                    hideLoadingDlg();
                    try {
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) result;

                        // Only a "header" value of "OK" counts as success. A reply without a
                        // "header" key makes equals throw, which lands in the catch below and
                        // shows the connection toast.
                        if (resultMap.get("header").equals("OK")) {

                            HashMap<String, Object> contentMap = (HashMap<String, Object>) resultMap.get("content");
                            SingleRank singleRank = new SingleRank(contentMap);

                            String nickname = app.getInfoFromPrefDB("nickname");
                            String user_no = app.getMyCode();
                            String photo = app.getMyPhone();
                            // The user's own score and rank come from the ranking reply, while the
                            // nickname, code and photo come from local app state.
                            String score = singleRank.getMyScore();
                            String rank = singleRank.getMyRank();

                            // own entry first, then the ranking list
                            rankUserList.clear();
                            rankUserList.add(new User(nickname, user_no, photo, score, rank));
                            for (User u : singleRank.getUserList()) {
                                rankUserList.add(u);
                            }

                            // The user's own entry is added just above, so the list holds at least
                            // one item when this check runs.
                            if (rankUserList.size() > 0) {

                                rankPopup.setVisibility(View.VISIBLE);
                                rankAdapter.notifyDataSetChanged();
                                // This scrolls back to the top so the user's own entry is in view
                                // after a refresh.
                                rankListView.setSelection(0);
                            }

                            Animation slideUp = AnimationUtils.loadAnimation(SinglePlayIntroActivity.this, R.anim.slide_up);
                            // FillAfter keeps the popup at the animation's end position once the
                            // slide-up finishes.
                            slideUp.setFillAfter(true);
                            Debug.log("slideUP");
                            rankPopup.startAnimation(slideUp);
                        } else {
                            // These call the callback's own methods: failed shows the "info get
                            // failed" toast, and errorLog stores the whole reply map as text.
                            failed();
                            errorLog(String.valueOf(resultMap), logtag);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        // The log message has the form "ExceptionClass:message -> first stack
                        // frame".
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), logtag);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    toast(R.string.info_get_failed);
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String message, String logtag) {
                    // The error log records the request URL and the mode value from the query
                    // array, so entries from this screen can be told apart from other requests.
                    app.saveErrorLog(SinglePlayIntroActivity.this, logtag, url, querys[1], message);
                }
            });
        } else {
            // Meta data is missing here, and this path only shows a toast; it does not call
            // loadMetaData.
            toast(R.string.info_get_failed);
        }
    }
}
