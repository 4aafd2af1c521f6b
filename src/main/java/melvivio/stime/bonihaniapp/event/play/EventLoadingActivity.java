package melvivio.stime.bonihaniapp.event.play;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.MainActivity;

/**
 * Loading screen shown after the event channel answered CHOK (STimeApp.chOK). It shows the
 * event's title for a moment, then opens MainActivity on PlayActivity, handing on the
 * "preFragment" it was given ("eventDetail" when the join started on the event page).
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
        if (event != null) {
            ((TextView) findViewById(R.id.eventTitle)).setText(event.getTitle());
        }

        defaultHandler.postDelayed(moveToPlay, LOADING_TIME);
    }

    @Override
    protected void onDestroy() {
        defaultHandler.removeCallbacks(moveToPlay);
        super.onDestroy();
    }
}
