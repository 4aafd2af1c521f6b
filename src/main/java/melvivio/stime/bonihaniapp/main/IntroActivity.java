/*
 * Acts as the launch screen that decides where the user goes once app metadata and login are
 * ready. Each onResume starts a background check that either loads metadata or calls
 * metaDataArrived, which picks the login screen, member login, a delayed quiz event, or an event
 * web page based on the metadata's server type. After loginCompleted, move() routes on the intent:
 * a deep link URI, push extras, a social-login request, or the metadata's main event, and
 * otherwise opens the front page. In social-login mode the screen returns the encrypted member ID
 * and join type as an activity result, then shuts the app down. The camp and post fields are
 * shared between the worker and UI halves of one download task.
 */
package melvivio.stime.bonihaniapp.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.EventWebPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.db.PushHistoryDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.QuizGame;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.NoTitledBarBaseActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.LocaleManager;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Implements MetaListener so that the metadata loader can report success through metaDataArrived
 * or failure through noMetaData.
 */
public class IntroActivity extends NoTitledBarBaseActivity implements MetaListener {

    /**
     * Written on the worker thread of downloadCampAndPost and read in its onPostExecute; the push
     * branch of move() uses same-named locals instead of these fields.
     */
    private Camp camp;
    private CampPost post;

    /**
     * The social-login views replace tyaIntroArea only when the launching intent carries the
     * "TQageLogin" extra.
     */
    private View socialLoginArea;
    private Button socialLoginOk;
    private Button socialLoginCancel;
    private View tyaIntroArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MultiDex.install runs before super.onCreate so that classes in secondary dex files can
        // be loaded during the rest of startup.
        MultiDex.install(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        bindUIComponent();
        bindListeners();

        // The locale is reset only when a non-empty stored language differs from the current one,
        // for example stored "ko" with a current "en" calls setNewLocale(this, "ko"); a null or
        // empty stored value leaves the locale alone.
        String preLanguage = app.getInfoFromPrefDB("language");
        // On API 24 and up the first entry of the locale list is used; older releases read the
        // single deprecated locale field.
        String language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0).getLanguage() : getResources().getConfiguration().locale.getLanguage();
        if (preLanguage != null && !preLanguage.isEmpty() && !preLanguage.equals(language))
            LocaleManager.setNewLocale(this, preLanguage);
    }

    private void bindUIComponent() {
        rootArea = findViewById(R.id.rootArea);
        tyaIntroArea = findViewById(R.id.tyaIntroArea);
        socialLoginArea = findViewById(R.id.socialLoginArea);
        socialLoginOk = findViewById(R.id.socialLoginOk);
        socialLoginCancel = findViewById(R.id.socialLoginCancel);
    }

    private void bindListeners() {
        socialLoginOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored email and join type from the "member" prefs database and closes
                // it before the network call, so no database handle stays open while getJoinType
                // waits.
                PrefDB prefDB = new PrefDB(IntroActivity.this, "member");
                prefDB.getReadableDatabase();
                String id = prefDB.get("email");
                String joinType = prefDB.get("joinType");
                prefDB.close();
                getJoinType(id, joinType);
            }
        });
        socialLoginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling hands RESULT_CANCELED back to the caller, then killAll tears the app
                // down.
                setResult(RESULT_CANCELED);
                killAll();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() runs on every resume, not just on first creation, so the metadata check repeats
        // each time this screen returns to the foreground.
        start();
    }

    private void start() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MetaData meta = STimeApp.getMetaData();
                    // Three of the four cases are handled: offline with no metadata triggers a
                    // load, and metadata already held, whether offline or online, goes straight to
                    // metaDataArrived on this worker thread; online with no metadata does nothing
                    // here.
                    if (!Util.isNetworkAvailable(IntroActivity.this)) { //네트워크가 없는 경우
                        if (meta == null) //localStorage에도 저장된 meta가 없음
                            app.loadMetaData();
                        else //localStorage에 저장된 meta가 있음
                            metaDataArrived();
                    } else { //네트워크가 있는 경우
                        if (meta != null) {
                            metaDataArrived();
                        }
                    }
                } catch (Exception e) {
                    // A failure is only logged, so the screen stays where it is until the next
                    // resume.
                    Debug.err(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void metaDataArrived() {
        // The handler is created on first use and reused for the 800 ms delayed navigations below.
        if (defaultHandler == null)
            defaultHandler = new Handler();

        // When the server type or event page is missing, the normal flow applies. With no stored
        // member code the login screen opens; otherwise memberLogin runs. In both cases an
        // "inviter" query parameter is saved first, for example a link ending in ?inviter=ABC
        // stores "ABC" as the recommendation code.
        if (BaseApp.getMetaData().getServerType() == null || BaseApp.getMetaData().getEventPage() == null) {
            if (app.getMyCode().isEmpty()) {
                Uri data = getIntent().getData();
                if (data != null) {
                    String recommendationCode = data.getQueryParameter("inviter");
                    app.setRecommendationCode(recommendationCode);
                }
                move(LoginActivity.class);
            }
            else {
                Uri data = getIntent().getData();
                if (data != null) {
                    String recommendationCode = data.getQueryParameter("inviter");
                    app.setRecommendationCode(recommendationCode);
                }
                app.memberLogin();
            }
        } else {
            Debug.log("QuizOn!");
            // The "buzzer" server type requires a member. A logged-in user gets memberLogin, and
            // 800 ms later MainActivity is pushed with EventDetailActivity as its target and the
            // metadata's event page as the event. Any other server type opens EventWebPageActivity
            // after 800 ms, whether or not the user is logged in.
            if (BaseApp.getMetaData().getServerType().equals("buzzer")) {
                if (app.getMyCode().isEmpty())
                    move(LoginActivity.class);
                else {
                    app.memberLogin();
                    defaultHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Debug.log("QuizOn!");
                            Bundle b = new Bundle();
                            b.putSerializable("targetCls", EventDetailActivity.class);
                            b.putSerializable("event", new Event(BaseApp.getMetaData().getEventPage(), null));
                            push(MainActivity.class, b, "message");
                        }
                    }, 800);
                }
            } else {
                defaultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IntroActivity.this.move(EventWebPageActivity.class);
                    }
                }, 800L);
            }
        }
    }

    @Override
    public void noMetaData() {
        // The dialog is built inside runOnUiThread. Retry reloads metadata, whose outcome comes
        // back through the MetaListener callbacks; cancel closes the app.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                builder.setMessage(getString(R.string.info_get_fail_retry_confirm));
                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.loadMetaData();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        killAll();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * The push history is always cleared first, even when a reconnect returns early. Routing then
     * checks, in order, link data, the "fromPush" extra, the "TQageLogin" extra, and a non-empty
     * main event number. Any branch that does not return, such as an unknown host, a null mode, or
     * push type "12", falls through to moveToMainPage.
     */
    private void move() {
        PushHistoryDB db = new PushHistoryDB(this);
        db.getWritableDatabase();
        db.deleteAll();
        db.close();

        if (app.getIsReconn()) return;

        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            // Direct hosts take the target number from the "no" parameter, for example a host of
            // "camp" with no=15 calls downloadCampInfo("15").
            if (data.getHost().equalsIgnoreCase("camp")) {
                downloadCampInfo(data.getQueryParameter("no"));
                return;
            }

            if (data.getHost().equalsIgnoreCase("event")) {
                moveToPlayEvent(data.getQueryParameter("no"));
                return;
            }

            // This host selects its target from the "mode" parameter and mirrors the camp, event
            // and quizgame hosts handled directly.
            if (data.getHost().equalsIgnoreCase("kakaolink")) {
                String moveMode = data.getQueryParameter("mode");

                if (moveMode == null) { /** Do nothing **/ }
                else if (moveMode.equalsIgnoreCase("camp")) {
                    downloadCampInfo(data.getQueryParameter("no"));
                    return;
                }
                else if (moveMode.equalsIgnoreCase("event")) {
                    String no = data.getQueryParameter("no");
                    String eventType = data.getQueryParameter("type");
                    String homepegeExist = data.getQueryParameter("homepage_exist");
                    // A quiz event whose homepage_exist is not "1" goes straight to play. For
                    // example, a type containing "quiz" with homepage_exist "0" calls
                    // moveToPlayEvent, while homepage_exist "1" or a non-quiz type opens the event
                    // detail instead.
                    boolean isQuiz = eventType.contains("quiz");
                    if (isQuiz && !homepegeExist.equals("1"))
                        moveToPlayEvent(no);
                    else
                        downloadInvitedEventInfo(no);
                    return;
                }
                else if (moveMode.equalsIgnoreCase("quizgame")) {
                    String id = data.getQueryParameter("id");
                    moveToQuizGame(id);
                    return;
                }
            }
            else if (data.getHost().equalsIgnoreCase("quizgame")) {
                String id = data.getQueryParameter("id");
                moveToQuizGame(id);
                return;
            }
        }
        else if (getIntent().getStringExtra("fromPush") != null) {
            // Push codes are grouped by target. "INVITE" and "8" play the event; "13" opens the
            // event detail; "12" falls through to the main page; "7", "6" and "9" open the camp;
            // "2", "3", "4", "5", "10" and "11" open a camp post. The serialized objects are read
            // from the "message" bundle.
            String pushType = getIntent().getStringExtra("fromPush");
            Bundle b = getIntent().getBundleExtra("message");
            if(pushType.equals("INVITE") || pushType.equals("8")) {
                SimpleEvent event = (SimpleEvent)b.getSerializable("event");
                moveToPlayEvent(event.getNo());
                return;
            } else if(pushType.equals("13")) {
                SimpleEvent event = (SimpleEvent)b.getSerializable("event");
                downloadInvitedEventInfo(event.getNo());
                return;
            } else if(pushType.equals("12")) {
                //메인으로
            } else if(pushType.equals("7") || pushType.equals("6") || pushType.equals("9")) {
                Camp camp = (Camp)b.getSerializable("camp");
                downloadCampInfo(camp.getNo());
                return;
            } else if(pushType.equals("2") || pushType.equals("3") || pushType.equals("5")|| pushType.equals("10")
                || pushType.equals("11") || pushType.equals("4")) {
                Camp camp = (Camp)b.getSerializable("camp");
                CampPost post = (CampPost)b.getSerializable("post");
                downloadCampAndPost(camp.getNo(), post.getNo());
                return;
            }
        }
        else if (getIntent().getStringExtra("TQageLogin") != null) {
            // Social-login mode only swaps the visible areas and does not navigate; the confirm
            // and cancel buttons bound in bindListeners finish the flow.
            tyaIntroArea.setVisibility(View.GONE);
            socialLoginArea.setVisibility(View.VISIBLE);
            return;
        } else if (!STimeApp.getMetaData().getMainEventNo().isEmpty()) {
            downloadInvitedEventInfo(STimeApp.getMetaData().getMainEventNo());
            return;}

        moveToMainPage();
    }

    /**
     * Despite the name, nothing is fetched here; MainActivity is pushed with a bundle naming the
     * target screen and an Event built only from its number. downloadCampInfo follows the same
     * pattern with a Camp.
     */
    private void downloadInvitedEventInfo(String eventNo){
        Bundle b = new Bundle();
        b.putSerializable("targetCls", EventDetailActivity.class);
        b.putSerializable("event", new Event(eventNo, null));
        push(MainActivity.class, b, "message");
    }

    private void moveToPlayEvent(String eventNo) {
        // The event is built by copying a number-only Event, stored on the app, and then the play
        // activity is pushed.
        Event event = new Event(new Event(eventNo, null));
        app.setEvent(event);
        app.pushPlayActivity();
    }

    private void downloadCampInfo(String campNo) {
        Bundle b = new Bundle();
        b.putSerializable("targetCls", CampMainActivity.class);
        b.putSerializable("camp", new Camp(campNo, null));
        push(MainActivity.class, b, "message");
    }

    private void downloadCampAndPost(final String campNo, final String postNo) {
        // Without a network the user is told to check the connection and sent to the main page
        // instead of being left on the intro screen.
        if(!Util.isNetworkAvailable(IntroActivity.this)) {
            toast(R.string.plz_check_network);
            moveToMainPage();
            return;
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Two GETs run in sequence on a worker thread. The first fetches the camp with
                    // mode=cafe and cafeNo; the second fetches the post from a URL derived from
                    // the camp's host, with mode=post and postNo. The result is "true" or
                    // "deleted_post"; every other outcome, including a non-OK header, a null post
                    // URL or an exception, yields "false".
                    String cookie = Util.getAuthCookie(app.getGSession());
                    String url = STimeApp.getMetaData().getCampActionUrl();
                    String[] params = new String[4];
                    params[0] = "mode"; params[1] = "cafe"; params[2] = "cafeNo"; params[3] = campNo;
                    Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

                    String campResult = Http2.get(url, params, cookie);
                    Debug.err("GET CAMP: "+campResult);
                    Gson gson = new Gson();
                    HashMap<String, Object> campResultMap = gson.fromJson(campResult, type);
                    // Only an "OK" header is accepted; the "content" map is then handed to the
                    // Camp constructor.
                    if(campResultMap.get("header").equals("OK")) {
                        camp = new Camp((HashMap<String, Object>) campResultMap.get("content"));
                        url = STimeApp.getMetaData().getCampPostActionUrl(camp.getHost());
                        if(url != null) {
                            params = new String[4];
                            params[0] = "mode"; params[1] = "post"; params[2] = "postNo"; params[3] = postNo;
                            String postResult = Http2.get(url, params, cookie);
                            HashMap<String, Object> postResultMap = gson.fromJson(postResult, type);
                            if(postResultMap.get("header").equals("OK")) {
                                post = new CampPost((HashMap<String, Object>)postResultMap.get("content"));
                                // A post that parses with an empty number is reported as
                                // "deleted_post" rather than opened.
                                return post.getNo().isEmpty() ? "deleted_post" : "true";
                            }
                        }
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }
                return "false";
            }

            @Override
            protected void onPostExecute(String res) {
                // Each of the three results leads somewhere: both failure cases toast and go to
                // the main page, and success passes the camp and post fields to
                // CampPostViewActivity through MainActivity.
                switch(res) {
                    case "deleted_post":
                        toast(R.string.deleted_post);
                        moveToMainPage();
                        break;
                    case "false":
                        toast(R.string.temporary_cannot_connect);
                        moveToMainPage();
                        break;
                    case "true":
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("targetCls", CampPostViewActivity.class);
                        bundle.putSerializable("camp", camp);
                        bundle.putSerializable("post", post);
                        push(MainActivity.class, bundle, "message");
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void moveToQuizGame(String id) {
        // Without metadata there is no quiz game URL, so the user goes straight to the main page.
        if (!app.metaDataExist()) {
            moveToMainPage();
            return;
        }

        String quizGameActionUrl = STimeApp.getMetaData().getQuizGameActionUrl();
        // The response type is left as a plain Object; completed casts the result to a HashMap
        // itself.
        Type type = new TypeToken<Object>() {
        }.getType();
        String[] params;
        params = new String[4];
        params[0] = "mode";
        params[1] = "info";
        params[2] = "id";
        params[3] = id;

        // Final copies let the callback capture the URL and parameters, which errorLog reuses.
        final String finalQuizGameActionUrl = quizGameActionUrl;
        final String[] finalParams = params;
        new HttpAsyncTask().run(finalQuizGameActionUrl, finalParams, null, -1, type, new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String param) {

                try {
                    // A result that prints as "NULL" ends silently, with no navigation or message.
                    if (String.valueOf(result).equalsIgnoreCase("NULL"))
                        return;

                    // Joining needs the connection that isGtimeConnected reports; without it the
                    // user is told the join failed and sent to the main page.
                    if (!app.isGtimeConnected()) {
                        toast(R.string.quiz_game_join_failed);
                        moveToMainPage();
                        return;
                    } else {
                        HashMap<String, Object> map = (HashMap) result;
                        QuizGame game = new QuizGame((HashMap) map);
                        int maxUserCnt = 0;
                        int currUserCnt = 0;
                        // The game's user count is replaced with the app's own count for that game
                        // ID, and joining happens only when that count is below the maximum. For
                        // example, a maximum of "10" with a current count of "9" joins and relays
                        // the game ID, while "10" shows the full-participants toast. A non-numeric
                        // count lands in the catch block.
                        game.setUserCount(app.getEventPlayUserCnt(game.getID()));

                        maxUserCnt = Integer.parseInt(game.getMaxUserCount());
                        currUserCnt = Integer.parseInt(game.getUserCount());
                        if (currUserCnt < maxUserCnt) {
                            app.setQuizGame(game);
                            app.requestStimeClientRelay(game.getID());
                        } else {
                            toast(R.string.personnel_full_participate_failed);
                        }
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                    // The saved log holds the exception class, its message and the first stack
                    // frame, alongside the callback parameter.
                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), param);
                }
            }

            @Override
            public void failed() {
                moveToMainPage();
            }

            @Override
            public void error() {
                moveToMainPage();
                toast(R.string.temporary_cannot_connect);
            }

            @Override
            public void errorLog(String error_log, String param) {
                // finalParams[1] is the "info" mode value, which is logged as the action name.
                app.saveErrorLog(IntroActivity.this, param, finalQuizGameActionUrl, finalParams[1], error_log);
            }
        });
    }

    private void moveToMainPage() {
        // With no metadata, a load is started and navigation waits for the MetaListener callback.
        // Otherwise the first three characters of the stored zipcode are matched against the
        // metadata list; for example "12345" gives "123", and if the list contains "123" on API 21
        // or later, FrontWebPageActivity opens.
        MetaData meta = STimeApp.getMetaData();
        if(meta == null)
            app.loadMetaData();
        else {
            String zipcode = app.getInfoFromPrefDB("zipcode");
            if(zipcode != null && !zipcode.isEmpty()) {
                String zipcodeSub = zipcode.substring(0, 3);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && meta.getUseZipWebCountryList() != null && meta.getUseZipWebCountryList().contains(zipcodeSub))
                    move(FrontWebPageActivity.class);
                else
                    move(FrontPageActivity.class);
            } else
                move(FrontPageActivity.class);
        }
    }

    private void getJoinType(final String uid, final String nowType) {
        // The server's join type is looked up for the given uid. Only the "FINDOK" and "NODATA"
        // headers produce a result; any other header leaves the screen as it is, with no result
        // and no retry prompt.
        final String url = BaseApp.getMetaData().getMemberManagementUrl();
        final Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        final String[] params = new String[4];
        params[0] = "mode";	params[1] = "getJoinType";	params[2] = "uid";	params[3] = uid;

        new HttpAsyncTask().run(url, params, null, -1, type, new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String errorLog) {
                try {
                    String uid = "";
                    String joinType = "";

                    HashMap<String, Object> resultMap = (HashMap<String, Object>) result;

                    if (resultMap.get("header").equals("FINDOK") || resultMap.get("header").equals("NODATA")) {
                        // A missing "content" becomes "", which returns an empty join type without
                        // touching the prefs.
                        joinType = resultMap.get("content") != null ? resultMap.get("content").toString() : "";

                        if (joinType != null && !joinType.isEmpty()) {
                            // The stored join type is rewritten only when the server's value
                            // differs from the local one (none stored yet counts as different).
                            if (!joinType.equals(nowType)) {
                                final PrefDB prefDB = new PrefDB(IntroActivity.this, "member");
                                prefDB.getWritableDatabase();
                                prefDB.put("joinType", joinType);
                                prefDB.close();
                            } else {
                                joinType = nowType;
                            }
                        } else {
                            joinType = "";
                        }

                        Intent data = new Intent();
                        try {
                            // The returned ID is the encrypted app member ID, not the uid
                            // argument. If encryption throws, RESULT_OK is still set, but without
                            // the extras.
                            uid = Util.encrypt(app.getMyID());
                            data.putExtra("id", uid);
                            data.putExtra("joinType", joinType);
                        } catch (Exception e) {
                            Debug.err(e);
                        }


                        setResult(RESULT_OK, data);
                        killAll();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }
            }

            @Override
            public void failed() {
                // Failure and error both show an indefinite snackbar whose retry calls getJoinType
                // again with the same uid and local join type.
                indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJoinType(uid, nowType);
                    }
                });
            }

            @Override
            public void error() {
                indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJoinType(uid, nowType);
                    }
                });
            }

            @Override
            public void errorLog(String error_log, String param) {
                app.saveErrorLog(IntroActivity.this, param, url, params[1], error_log);
            }
        });
    }

    private void killAll(){
        // The app is closed in a fixed order: the activity pool is cleared, stopUcheck runs, this
        // activity finishes, and then killApplication is called.
        app.clearActivityPool();
        app.stopUcheck();
        finish();
        app.killApplication();
    }

    @Override
    public void loginCompleted() {
        // After the base class handles login, move() performs the routing; in this file, this is
        // the only place move() is called.
        super.loginCompleted();
        move();
    }
}
