/*
 * Shows a camp's events in a pull-to-refresh list where members can open or play an event, owners
 * can delete theirs, and the camp owner or a manager can add new ones. onCreateView must call
 * init, then bindUIComponents, then bindListeners, because the later steps read the camp and tab
 * height through the campMainFrag that init fetches. loadEventList posts a "cafeRoomList" request
 * and refills eventList in place, and the adapter draws from that same list object. deleteEvent
 * posts "delRooms" and calls loadEventList again when the reply contains "OK".
 */
package melvivio.stime.module.camp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.adapter.CampEventAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.EventNewActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.ItemClickSupport;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampEventFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Put into the bundle as "requestCode" when EventNewActivity is pushed from the add button.
     */
    private final static int EVENT_ADD = 17;

    private BaseApp app;
    private MainActivity activity;
    private CampMainActivity campMainFrag;
    private Button eventAddBtn;
    private View rootArea;
    private TyaSwipeRefreshLayout refreshLayout;
    private CampEventAdapter eventAdapter;
    /**
     * This same list object is handed to CampEventAdapter, so loadEventList clears and refills it
     * rather than replacing it; a new list would leave the adapter showing the old one.
     */
    private ArrayList<SimpleEvent> eventList;

    /**
     * The list is created here so it already exists when bindUIComponents builds the adapter
     * around it.
     */
    public CampEventFragment() {
        eventList = new ArrayList<SimpleEvent>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        View view = inflater.inflate(R.layout.camp_event_fragment, container, false);

        init();
        bindUIComponents(view);
        bindListeners();

        return view;
    }

    /**
     * Reads through campMainFrag on every call, so this fails until init has set that field.
     */
    private Camp getCamp() {
        return campMainFrag.getCamp();
    }

    private void init() {
        // The cast assumes the host is a MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        app = (BaseApp) activity.getApplication();
        // Reads a static field, so CampMainActivity must have set campMainFrag before this view is
        // created; otherwise putFragment on the next line throws NullPointerException.
        campMainFrag = CampMainActivity.campMainFrag;

        campMainFrag.putFragment(this);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        eventListView = (RecyclerView) view.findViewById(R.id.campEventListView);
        eventListView.setLayoutManager(new LinearLayoutManager(activity));
        // Keeps the RecyclerView from passing nested scroll events to its parent layout.
        eventListView.setNestedScrollingEnabled(false);
        eventAdapter = new CampEventAdapter(activity, getCamp(), eventList);
        eventListView.setAdapter(eventAdapter);
        eventAddBtn = view.findViewById(R.id.eventAddBtn);
        setRefreshLayout(view);
    }

    private void setRefreshLayout(View view) {
        // The spinner's resting position is placed one and a half tab heights down, truncated to
        // int; a tab height of 95 gives (int)142.5 = 142 pixels.
        int swipeRefreshLayoutOffSet = (int)(campMainFrag.getTabHeight() * 1.5f);

        refreshLayout = (TyaSwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Scale is on, the spinner starts at 0 and stops at the offset computed above.
        refreshLayout.setProgressViewOffset(true, 0, swipeRefreshLayoutOffSet);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));
        // The pull distance in pixels that starts a refresh.
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }
    @Override
    public void onRefresh() {
        // Called by the swipe gesture and by the retry action of the item-click snackbar; both
        // reload the full list.
        loadEventList();
    }
    private void bindListeners() {
        ItemClickSupport support = ItemClickSupport.addTo(eventListView);

        support.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // A null item is treated as data that failed to load, and a snackbar offers a
                // reload instead of opening anything.
                if(eventAdapter.getItem(position) != null) {
                    Event event = new Event(eventAdapter.getItem(position));

                    // Ownership is tested first, so an owner or a member of the leader group sees
                    // the join list even for a quiz event.
                    if(event.isOwner(app.getMyID())
                            || (getCamp().isMemberMe() && getCamp().isCampLeaderGroup(app.getMyID()))) {
                        eventAdapter.showEventOwnerJoinList(event);
                    }
                    else if(event.getType().contains("quiz")
                            && (event.getHomepage() == null || event.getHomepage().isEmpty())) {
                        // The event is stored on app before pushPlayActivity is called.
                        app.setEvent(event);
                        app.pushPlayActivity();
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("event", event);
                        activity.fragmentPush(EventDetailActivity.class, bundle);
                    }
                }
                else {
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            onRefresh();
                        }
                    });
                }
            }
        });
        support.setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                final SimpleEvent event = eventAdapter.getItem(position);

                // Only the event's owner gets the delete prompt; other long presses do nothing.
                if(event != null && event.getOwner().equals(app.getMyID())) {
                    Util.confirm(activity, R.string.event_del_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK
                            dialog.dismiss();
                            // The dialog is closed before the request starts, and deleteEvent then
                            // shows its own loading dialog.
                            deleteEvent(event.getNo());
                        }
                    });
                }
                // Returns true whether or not a prompt was shown, so every long press counts as
                // handled.
                return true;
            }
        });
        eventAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("campNo", getCamp().getNo());
                bundle.putInt("requestCode", EVENT_ADD);
                activity.fragmentPush(EventNewActivity.class, bundle);
            }
        });
    }

    public void loadEventList() {
        // The button's existing params are changed in place and then set back below.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)eventAddBtn.getLayoutParams();
        // While an event is streaming with a non-empty URL, the add button moves to the left edge;
        // otherwise it sits on the right.
        if(!app.getStEventID().isEmpty()
                && activity.getPlayEvent() != null
                && activity.getPlayEvent().isStreaming()
                && !activity.getPlayEvent().getStreamingUrl().isEmpty()) {
            // addRule with 0 removes the opposite alignment, since a button left with both left
            // and right rules would stretch across the parent.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        eventAddBtn.setLayoutParams(layoutParams);
        // Only ever shown here, never hidden, so users who are neither owner nor manager keep the
        // layout's initial visibility.
        if(getCamp().isOwner(app.getMyID()) || getCamp().isCampManagerMe()) {
            eventAddBtn.setVisibility(View.VISIBLE);
        }

        // When offline the spinner stops and nothing else happens: no snackbar and no change to
        // the list.
        if(!Util.isNetworkAvailable(activity)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Any earlier retry snackbar is removed before the new request starts.
        activity.dismissSnackbar();

        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getEventActionUrl();
            // Gives the request the shape of the expected reply, a list of string-keyed maps.
            final Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
            // Alternating name and value pairs; index 1, the mode "cafeRoomList", is what errorLog
            // records.
            final String[] httpParams = {"mode", "cafeRoomList", "cafeNo", getCamp().getNo(), "phone", app.getMyPhone()};

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object obj, String errDetail) {
                    // The spinner is stopped first, so it stops whichever branch follows.
                    refreshLayout.setRefreshing(false);

                    try {
                        ArrayList<HashMap<String, Object>> mapList = (ArrayList<HashMap<String, Object>>) obj;
                        HashMap<String, Object> item;

                        // Only the first entry is checked for the auth error header. An empty
                        // result clears the list. A null result throws here and is reported
                        // through error() and errorLog.
                        item = mapList.isEmpty() ? null : mapList.get(0);
                        // An "ERR:AUTH" header on the first entry leaves the list untouched and
                        // offers to open account settings.
                        if (item != null && item.get("header") != null && item.get("header").equals("ERR:AUTH")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                            dialog.setTitle(getString(R.string.alert));
                            dialog.setMessage(getString(R.string.need_phone));
                            dialog.setPositiveButton(getString(R.string.move), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.push(AccountSettingActivity.class);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                        } else {
                            // For example, a reply of three maps replaces whatever was shown with
                            // exactly three SimpleEvent rows.
                            eventList.clear();
                            for (HashMap<String, Object> map : mapList) {
                                eventList.add(new SimpleEvent(map));
                            }
                            eventAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        // Logs as "ExceptionClass:message -> top stack frame" together with the
                        // detail string the task supplied.
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), errDetail);
                    }
                }

                @Override
                public void failed() {
                    refreshLayout.setRefreshing(false);
                    // failed and error run the same retry action and differ only in the message
                    // shown.
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            loadEventList();
                        }
                    });
                }

                @Override
                public void error() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            loadEventList();
                        }
                    });
                }

                @Override
                public void errorLog(String errMsg, String errDetail) {
                    // Records the URL and mode name with the message so list and delete failures
                    // can be told apart.
                    app.saveErrorLog(activity, errDetail, url, httpParams[1], errMsg);
                }
            });
        }
        // metaData not exist
        else {
            // Without metadata there is no URL to call, so the user gets the same retry snackbar
            // as a failed request.
            refreshLayout.setRefreshing(false);
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    loadEventList();
                }
            });
        }
    }

    private void deleteEvent(final String eventNo) {
        if(!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getEventActionUrl();
            // The event number is sent as the only "delItems" value, so one event is deleted per
            // call.
            final String[] httpParams = {"mode", "delRooms", "delItems", eventNo};

            // Every path out of the request (completed, failed, error) hides this dialog again.
            activity.showLoadingDlg();
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {
                @Override
                public void completed(Object obj, String errDetail) {
                    activity.hideLoadingDlg();
                    try {
                        String j = (String) obj;

                        // Any reply that contains "OK" anywhere counts as success; anything else,
                        // including null, shows the failure toast and logs the text ("null" for a
                        // null reply).
                        if (j != null && j.contains("OK")) {
                            loadEventList();
                        }
                        else {
                            failed();
                            errorLog(String.valueOf(j), errDetail);
                        }
                    }
                    catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), errDetail);
                    }
                }

                @Override
                public void failed() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.del_failed);
                }

                @Override
                public void error() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String errDetail) {
                    app.saveErrorLog(activity, errDetail, url, httpParams[1], errMsg);
                }
            });
        }
        else {
            // Without metadata no request is sent and the user just sees the delete-failed toast.
            activity.toast(R.string.del_failed);
        }
    }

    public void changeOnAirStatus() {
        // The adapter is null until onCreateView has run, so calls made earlier are ignored; this
        // only redraws the rows and does not reload them.
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigned in bindUIComponents, which must therefore run before bindListeners attaches click
     * support to it.
     */
    private RecyclerView eventListView;
}
