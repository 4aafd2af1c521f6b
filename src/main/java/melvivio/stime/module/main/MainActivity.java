/*
 * Hosts a stack of fragments in the single container R.id.content, beginning with a root fragment
 * whose class arrives in the launching intent's "message" bundle. The frags list mirrors that
 * stack. fragmentPush, fragmentMove and fragmentFinish change the list and the fragment manager
 * together. The topFragment field chooses which fragment receives forwarded callbacks: activity
 * and permission results, back presses, and core, on-air and metadata events. switchToCamp and
 * switchToPlay swap between the root play fragment and a camp fragment by hiding and showing them,
 * and playMoveBtn is the way back to play.
 */
package melvivio.stime.module.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.core.listener.GTimeCoreListener;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.stream.VideoSession;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

public class MainActivity extends BaseActivity
    implements EventOnAirListener, GTimeCoreListener, MetaListener {
    private static final String TAG = "MainActivity";
    private static final int PERMISSIONS_REQUEST_VIDEO_CAMERA = 11;
    private static final int PERMISSIONS_REQUEST_VIDEO_RECORD_AUDIO = 12;
    /**
     * Kept in push order, with index 0 as the root fragment created in init. Order matters because
     * fragmentCheck and setResultOK treat the entry at idx-1 as the caller, and finishing index 0
     * closes the activity.
     */
    private ArrayList<BaseFragment> frags = new ArrayList<>();

    private ServiceConnection otConnection;

    private boolean isBound = false;

    /**
     * Set only through setTopFragment, fragmentFinish and switchToPlay. It stays null until one of
     * them runs, and in that case onBackPressed falls back to the default behaviour.
     */
    private BaseFragment topFragment;

    private VideoSession videoSession;

    private Event playEvent;

    private Intent notificationIntent;
    private NotificationCompat.Builder notifyBuilder;

    private String videoUrl;

    private ImageView playMoveBtn;
    private EditText filed;
    private boolean playMoveFlag = false;
    /**
     * Set in onPause and cleared in onResume before super runs; switchToPlay checks it so that no
     * fragment transaction is started while the activity is paused.
     */
    private boolean isOnActivityPause;

    /* ******************************************** *
     *             Activity level method            *
     * ******************************************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        // The root fragment class is stored as a Serializable under "targetCls" inside the
        // "message" bundle. If the bundle or the class is absent, the activity shows a toast and
        // finishes before any views are bound.
        Bundle msgBundle = getIntent().getBundleExtra("message");
        Class targetCls = null;
        if( msgBundle != null )
            targetCls = (Class)msgBundle.getSerializable("targetCls");

        if( targetCls == null ) {
            toast(R.string.temporary_cannot_connect);
            finish();
            return;
        }

        // Views must be bound first because bindListeners dereferences playMoveBtn; the same
        // bundle then becomes the root fragment's arguments.
        bindUIComponents();
        bindListeners();
        init(targetCls, msgBundle);
    }

    @Override
    public void onResume() {
        isOnActivityPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        isOnActivityPause = true;
        super.onPause();
    }

    /**
     * 최 상위 Fragment Getter/Setter
     */
    public void setTopFragment(BaseFragment topF) { topFragment = topF; }
    public BaseFragment getTopFragment() { return topFragment; }

    /**
     * @동영상 재생 영역
     */
    public boolean getPlayMoveFlag() { return playMoveFlag; }

    /* ******************************************** *
     *                 Event Handler                *
     * ******************************************** */
    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);

        playMoveBtn = findViewById(R.id.playMoveBtn);
        filed = findViewById(R.id.filed);
    }

    private void bindListeners() {
        playMoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After switching back, the sound plays only when the play fragment is not
                // streaming. The cast requires that the first IPlayListener in frags is a
                // PlayBaseFragment.
                switchToPlay();
                if(!((PlayBaseFragment)getPlayFragment()).getIsStreaming())
                    ((PlayBaseFragment)getPlayFragment()).playSound();
            }
        });
    }

    private void init(Class firstCls, Bundle bundle) {
        // Fragment.instantiate builds the class by name and attaches the bundle as its arguments.
        frags.add((BaseFragment)Fragment.instantiate(this,
            firstCls.getName(), bundle));
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.add(R.id.content, frags.get(0));
        trans.commit();
    }

    public boolean isExistFragment(Class cls) {
        for( BaseFragment frag : frags ) {
            // Uses exact class identity, so a subclass of cls does not match, and the first match
            // in stack order wins.
            if( frag.getClass() == cls ) return true;
        }
        return false;
    }

    public BaseFragment getFragment(Class cls) {
        for( BaseFragment frag : frags ) {
            if( frag.getClass() == cls ) return frag;
        }
        return null;
    }

    /**
     * Adds the new fragment at the end of the list and on top in the container; earlier fragments
     * stay added beneath it. topFragment is not changed here.
     */
    public void fragmentPush(Class cls, Bundle bundle) {
        frags.add((BaseFragment)Fragment.instantiate(this,
            cls.getName(), bundle));
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.add(R.id.content, frags.get(frags.size()-1));
        trans.setCustomAnimations(R.animator.fragment_show, 0);
        trans.commit();
    }

    public void fragmentMove(BaseFragment target, Class cls, Bundle bundle) {
        // The target is removed in one transaction and the replacement is added in a second, so
        // the new fragment always lands at the end of the list, not at the target's old index.
        int idx = frags.indexOf(target);

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.remove(frags.get(idx));
        trans.commit();
        frags.remove(idx);

        frags.add((BaseFragment)Fragment.instantiate(this,
            cls.getName(), bundle));
        trans = getFragmentManager().beginTransaction();
        trans.add(R.id.content, frags.get(frags.size()-1));
        trans.setCustomAnimations(R.animator.fragment_show, 0);
        trans.commit();
    }

    /** 직전 fragment 가 CampMainActivity 인지 확인 */
    public boolean fragmentCheck(BaseFragment frag) {

        int idx = frags.indexOf(frag);
        // True only when the entry directly before frag is a CampMainActivity. The root (idx 0)
        // and an unknown fragment (idx -1) both give false.
        if( (idx > 0) && (frags.get(idx-1).getClass().equals(CampMainActivity.class))){
            return true;
        } else {
            return false;
        }
    }

    public void fragmentFinish(BaseFragment frag) {

        int idx = frags.indexOf(frag);
        // Finishing the root closes the whole activity; a fragment that is not in the list is
        // ignored.
        if( idx == 0 ) { finish(); return; } //for root fragment
        else if( idx == -1 ) return;

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.remove(frags.get(idx));
        trans.commit();
        frags.remove(idx);
        // Example: with frags [A, B, C], finishing C removes index 2, and B at index 1 becomes the
        // top fragment.
        topFragment = frags.get(idx-1);
    }

    public void setResultOK(BaseFragment frag, int requestCode, Bundle bundle) {
        int idx = frags.indexOf(frag);

        // A non-root fragment's result goes straight to the fragment beneath it with result code 0
        // and a null Intent. The root instead sets the activity result, wrapping the bundle under
        // "message", the same key onCreate reads.
        if( idx != 0 ) {
            //호출된 Fragment 일 때의 메시지 처리
            frags.get(idx-1).onFragmentResult(requestCode, 0, bundle, null);
        } else {
            //최초 호출된 Activity 일 때의 메시지 처리
            if( bundle != null ) {
                Intent intent = new Intent();
                intent.putExtra("message", bundle);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        Debug.err("REQ:"+request+",RET:"+result+",DATA:"+data);
        // RESULT_OK and the team select cancel (-99) are forwarded, with a null bundle and the original Intent.
        if( result != RESULT_OK && result != -99 ) return;
        topFragment.onFragmentResult(request, result, null, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grant) {
        // Only the first grant entry decides. The fragment gets just the request code, and a
        // denial or an empty result shows a toast.
        if( grant.length > 0 && grant[0] == PackageManager.PERMISSION_GRANTED)
            topFragment.onPermissionResult(requestCode);
        else
            toast(R.string.plz_accept_permission);
    }

    public void playEventSetting(Event event){
        playEvent = event;
        // The streaming URL is copied when the event is set, so later changes to the event do not
        // reach videoUrl.
        videoUrl = playEvent.getStreamingUrl();
    }

    public Event getPlayEvent() { return playEvent; }

    public BaseFragment getPlayFragment() {
        BaseFragment baseFragment;
        for(BaseFragment fragment : frags) {
            // Returns the first fragment in stack order that implements IPlayListener, or null if
            // none does.
            if(fragment instanceof IPlayListener){
                baseFragment = fragment;
                return baseFragment;
            }
        }
        return null;
    }

    /* ******************************************** *
     *                    Override                  *
     * ******************************************** */


    @Override
    public void changePlayUserCnt(String userCnt) {
    }

    /**
     * Camp Activity 전환
     */
    public void switchToCamp(String cntId) {

        Util.hideKeyboard(filed);

        // The camp screen is locked to portrait; switchToPlay returns control to the user's
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // The hide of the root is committed only on the push branch. If a camp fragment already
        // exists, the back press goes to topFragment.onBack instead.
        trans.hide(frags.get(0));

        if(isExistFragment(CampMainActivity.class)){
            onBackPressed();
        }else{
            Bundle bundle = new Bundle();
            Camp toCamp = new Camp(cntId, null);
            bundle.putSerializable("camp", toCamp);
            // fragmentPush commits its own transaction before the hide transaction above is
            // committed.
            fragmentPush(CampMainActivity.class, bundle);
            trans.commit();

            //적용
            playMoveBtn.setVisibility(View.VISIBLE);
            // While the camp is shown, the flag read through getPlayMoveFlag is true and the
            // return button is visible.
            playMoveFlag = true;
        }
    }

    /**
     * Play Activity 전환
     */
    public void switchToPlay() {

        if (isOnActivityPause) return;

        Util.hideKeyboard(filed);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.show(frags.get(0));
        // The root becomes the top fragment. Every other fragment is hidden but stays in frags and
        // in the container, so a later switchToCamp can find an existing camp fragment.
        topFragment = frags.get(0);
        for( int i=1;i<frags.size();i++ )
            trans.hide(frags.get(i));
        trans.commit();

        //적용
        playMoveBtn.setVisibility(View.GONE);
        playMoveFlag = false;
    }

    public boolean isPlayTopFragment() {
        return (topFragment instanceof PlayBaseFragment);
    }

    @Override
    public void loginCompleted() { app.requestGtimeConnect(); }

    @Override
    public void changeOnAirStatus(String status) {
        // Each listener callback here is passed to topFragment only when it implements the
        // matching interface; otherwise the callback is dropped.
        if( topFragment instanceof EventOnAirListener)
            ((EventOnAirListener)topFragment).changeOnAirStatus(status);
    }

    @Override
    public void connected() { if (topFragment instanceof GTimeCoreListener) ((GTimeCoreListener) topFragment).connected(); }

    @Override
    public void disconnected() { if (topFragment instanceof GTimeCoreListener) ((GTimeCoreListener) topFragment).disconnected(); }

    @Override
    public void metaDataArrived() { if (topFragment instanceof MetaListener) ((MetaListener) topFragment).metaDataArrived(); }

    @Override
    public void noMetaData() { if (topFragment instanceof MetaListener) ((MetaListener) topFragment).noMetaData(); }

    @Override
    public void onBackPressed() {
        // The top fragment's onBack decides what a back press does; the default back handling runs
        // only when no top fragment is set.
        if (topFragment != null) topFragment.onBack();
        else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.err(getClass(), "::onConfigurationChanged() " + newConfig);
    }
}
