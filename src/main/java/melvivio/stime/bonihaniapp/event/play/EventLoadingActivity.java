package melvivio.stime.bonihaniapp.event.play;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.QuizGame;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Loading screen shown after the event channel answered CHOK (STimeApp.chOK). It shows the
 * event's title for a moment, then opens MainActivity on PlayActivity, handing on the
 * "preFragment" it was given ("eventDetail" when the join started on the event page). A quiz-game
 * link joins the game's channel without the game's event, so that event is loaded first.
 */
public class EventLoadingActivity extends BaseActivity {

    private static final long LOADING_TIME = 1000;

    private final Runnable moveToPlay = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putSerializable("targetCls", PlayActivity.class);
            Bundle msgBundle = getIntent().getBundleExtra("message");
            if (msgBundle != null && msgBundle.getString("preFragment") != null) {
                bundle.putString("preFragment", msgBundle.getString("preFragment"));
            }
            move(MainActivity.class, bundle, "message");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_loading);

        rootArea = findViewById(R.id.rootArea);
        ImageView loadingIcon = (ImageView) findViewById(R.id.loading);
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading));

        Event event = app.getEvent();
        QuizGame game = app.getQuizGame();
        // The joined channel is a linked quiz game's (a game stays stored after its play) whose event the app lacks.
        if (game != null && game.getID().equals(app.getStEventID()) && (event == null || !game.getID().equals(event.getID())))
            loadGameEvent(game.getNo());
        else
            showAndMoveOn(event);
    }

    private void showAndMoveOn(Event event) {
        if (event != null) {
            ((TextView) findViewById(R.id.eventTitle)).setText(event.getTitle());
        }

        defaultHandler.postDelayed(moveToPlay, LOADING_TIME);
    }

    private void loadGameEvent(String roomNo) {
        final String url = BaseApp.getMetaData().getEventActionUrl();
        final String[] params = {"mode", "roomInfo", "roomNo", roomNo};
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String param) {
                try {
                    Event event = new Event((HashMap<String, Object>) result);
                    app.setEvent(event);
                    showAndMoveOn(event);
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), param);
                }
            }

            @Override
            public void failed() {
                error();
            }

            @Override
            public void error() {
                toast(R.string.temporary_cannot_connect);
                finish();
            }

            @Override
            public void errorLog(String error_log, String param) {
                app.saveErrorLog(EventLoadingActivity.this, param, url, params[1], error_log);
            }
        });
    }

    @Override
    protected void onDestroy() {
        defaultHandler.removeCallbacks(moveToPlay);
        super.onDestroy();
    }
}
