/*
 * Fragment screen that lists a camp's events, loaded from the event action URL with mode
 * "cafeRoomList", and lets the user add or delete events. onCreateView reads the "camp" argument
 * and closes the screen if the camp or its number is missing; otherwise it runs init, toolbar
 * setup, view binding and listener binding in that order, then a first onRefresh. Pull-to-refresh,
 * the retry snackbars, a successful delete and a result for EVENT_ADD all go back through
 * loadEventList, which refills the eventList shared with the adapter. Taps open the join list for
 * permitted users, and long presses offer deletion to the event's owner.
 */
package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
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
import melvivio.stime.module.camp.adapter.CampEventAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventNewActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.ItemClickSupport;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampEventManageActivity extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code put in the bundle for the event creation screen; onFragmentResult matches it to
     * reload the list after an event is added.
     */
    private static final int EVENT_ADD = 17;

    private MainActivity activity;
    private BaseApp app;

    private TyaSwipeRefreshLayout refreshLayout;
    private RecyclerView eventListView;
    private CampEventAdapter eventAdapter;
    /**
     * The same list instance is given to CampEventAdapter in bindUIComponents, so loadEventList
     * clears and refills it in place and then notifies the adapter instead of assigning a new
     * list.
     */
    private ArrayList<SimpleEvent> eventList = new ArrayList<>();
    private Button eventAddBtn;

    private View rootArea;
    private Camp camp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.camp_event_manage, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            camp = (Camp) bundle.getSerializable("camp");
        }
        // A missing bundle, a missing camp, or a null or empty camp number all end here; activity
        // is assigned on this path only so the screen can close itself, because init is skipped.
        if (camp == null || camp.getNo() == null || camp.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity = (MainActivity) getActivity();
            activity.fragmentFinish(this);

        } else {
            // Order matters: init sets activity and app, which the later steps read; bindListeners
            // needs the list view and add button already bound, and onRefresh needs the refresh
            // layout and adapter.
            init();
            settingToolBar(root);
            bindUIComponents(root);
            bindListeners();

            onRefresh();
        }

        return root;
    }

    private void settingToolBar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.event_management);

        // The toolbar becomes the host activity's action bar, so the up icon reaches
        // onOptionsItemSelected as android.R.id.home; setHasOptionsMenu lets this fragment's menu
        // callbacks run.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void init() {
        activity = (MainActivity) getActivity();
        app = (BaseApp) activity.getApplication();
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);

        eventListView = view.findViewById(R.id.campEventListView);
        eventListView.setLayoutManager(new LinearLayoutManager(activity));
        eventListView.setNestedScrollingEnabled(false);
        eventAdapter = new CampEventAdapter(activity, camp, eventList);
        eventListView.setAdapter(eventAdapter);

        eventAddBtn = view.findViewById(R.id.eventAddBtn);
        setRefreshLayout(view);
    }

    private void setRefreshLayout(View view) {
        // The offset is 45 dp converted to pixels and truncated, then scaled by 1.5 and truncated
        // again; at a density of 2.0, 45 dp is 90 px and the offset is 135 px.
        int offset = (int) ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()) * 1.5f);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The spinner scales as it moves from 0 down to the computed offset.
        refreshLayout.setProgressViewOffset(true, 0, offset);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));
        // SwipeRefreshLayout takes this distance in pixels, so a pull of 30 px starts a refresh.
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    @Override
    public void onRefresh() {
        loadEventList();
    }

    private void bindListeners() {
        ItemClickSupport itemClickSupport = ItemClickSupport.addTo(eventListView);
        itemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // A null item means the adapter has no data for this position, so the user gets a
                // retry snackbar that reloads the list.
                if (eventAdapter.getItem(position) != null) {
                    Event event = new Event(eventAdapter.getItem(position));
                    // The join list opens for the event owner, or for a camp member in the camp
                    // leader group; a tap from anyone else does nothing.
                    if (event.isOwner(app.getMyID()) || (camp.isMemberMe() && camp.isCampLeaderGroup(app.getMyID()))) {
                        eventAdapter.showEventOwnerJoinList(event);
                    }
                } else {
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CampEventManageActivity.this.onRefresh();
                        }
                    });
                }
            }
        });

        itemClickSupport.setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                final SimpleEvent event = eventAdapter.getItem(position);

                // Deletion is offered only to the owner; the method returns true whether or not
                // the dialog was shown.
                if (event != null && event.getOwner().equals(app.getMyID())) {
                    Util.confirm(activity, R.string.event_del_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // event is captured as final, so the confirm callback deletes the row
                            // that was long-pressed.
                            deleteEvent(event.getNo());
                        }
                    });
                }

                return true;
            }
        });

        eventAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The creation screen receives the camp number and EVENT_ADD; onFragmentResult
                // reloads when that code comes back.
                bundle.putString("campNo", camp.getNo());
                bundle.putInt("requestCode", EVENT_ADD);
                activity.fragmentPush(EventNewActivity.class, bundle);
            }
        });
    }

    public void loadEventList(){
        // The add button moves to the left edge while a streaming event is playing (event ID set,
        // play event streaming, non-empty URL) and sits at the right edge otherwise; passing 0
        // removes the opposite rule so both edges are never set together.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) eventAddBtn.getLayoutParams();
        if (!app.getStEventID().isEmpty() && activity.getPlayEvent() != null && activity.getPlayEvent().isStreaming() && !activity.getPlayEvent().getStreamingUrl().isEmpty()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else{
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        eventAddBtn.setLayoutParams(layoutParams);
        eventAddBtn.setVisibility(View.VISIBLE);

        // Without network the spinner is stopped and nothing else happens; the list keeps its
        // contents and no message is shown.
        if (!Util.isNetworkAvailable(activity)) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // Clears any retry snackbar left by an earlier failure before the new request starts.
        activity.dismissSnackbar();

        // Without metadata there is no URL to call, so only the spinner is stopped.
        if (app.metaDataExist()){
            final String url = BaseApp.getMetaData().getEventActionUrl();

            Type responseType = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
            // Parameters are flat name/value pairs; index 1 holds the mode, which errorLog passes
            // to saveErrorLog.
            final String[] httpParams = new String[]{
                    "mode",     "cafeRoomList",
                    "cafeNo",   camp.getNo(),
                    "phone",    app.getMyPhone()
            };

            HttpAsyncTask httpTask = new HttpAsyncTask();
            httpTask.run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, responseType, new WebActionCallerInterface() {
                @Override
                public void completed(Object response, String requestParams) {
                    // The spinner is stopped on each callback path, so a pull-to-refresh never
                    // keeps spinning.
                    refreshLayout.setRefreshing(false);

                    // A null response leaves the list unchanged and shows no message.
                    if (response != null) {
                        try {
                            ArrayList<HashMap<String, Object>> resultList = (ArrayList<HashMap<String, Object>>) response;
                            // An empty result clears the current list.
                            if (resultList != null && resultList.size() > 0) {
                                // Only the first map's header is checked; "ERR:AUTH" there means
                                // the server wants a phone number, and the dialog offers the
                                // account settings screen instead of showing events.
                                HashMap<String, Object> resultMap = resultList.get(0);
                                if (resultMap.get("header") != null && resultMap.get("header").equals("ERR:AUTH")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(getString(R.string.alert));
                                    builder.setMessage(getString(R.string.need_phone))
                                            .setPositiveButton(getString(R.string.move), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    activity.push(AccountSettingActivity.class);
                                                }
                                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    // Otherwise each map, the first one included, becomes a
                                    // SimpleEvent; three maps yield three rows that replace
                                    // whatever was listed.
                                    eventList.clear();
                                    for (HashMap<String, Object> map : resultList) {
                                        SimpleEvent temp = new SimpleEvent(map);
                                        eventList.add(temp);
                                    }
                                    eventAdapter.notifyDataSetChanged();
                                }
                            } else if (resultList != null) {
                                eventList.clear();
                                eventAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            // A cast or parse failure shows the same retry snackbar as error() and
                            // records the exception class, message and first stack frame with the
                            // request parameters.
                            Debug.err(e);
                            error();
                            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), requestParams);
                        }
                    }
                }

                @Override
                public void failed() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadEventList();
                        }
                    });
                }

                @Override
                public void error() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadEventList();
                        }
                    });
                }

                @Override
                public void errorLog(String errMsg, String params) {
                    // Log entries carry the request parameters, the URL and the mode from
                    // httpParams[1], here "cafeRoomList".
                    app.saveErrorLog(activity, params, url, httpParams[1], errMsg);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void deleteEvent(String eventNo){
        // An offline delete is rejected with a toast before the loading dialog is shown, so
        // nothing needs hiding.
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()){
            final String url = BaseApp.getMetaData().getEventActionUrl();

            final String[] httpParams = new String[]{
                    "mode",     "delRooms",
                    "delItems", eventNo
            };

            activity.showLoadingDlg();

            HttpAsyncTask httpTask = new HttpAsyncTask();
            // No response type is given; completed reads the response as a String.
            httpTask.run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {
                @Override
                public void completed(Object response, String requestParams) {
                    activity.hideLoadingDlg();
                    try {
                        String result = (String) response;
                        // Any response text containing "OK" counts as success, and the list is
                        // reloaded from the server instead of removing the row locally; other text
                        // is treated as a failure and passed to errorLog, which is empty here, so
                        // nothing is recorded.
                        if (result != null && result.contains("OK")) {
                            loadEventList();
                        } else {
                            failed();
                            errorLog(String.valueOf(result), requestParams);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), requestParams);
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
                public void errorLog(String errMsg, String params) {}
            });
        } else {
            // Missing metadata is reported to the user as a failed delete.
            activity.toast(R.string.del_failed);
        }
    }
    
    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the activity's shared menu items that do not apply to this screen before the
        // superclass runs.
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.del).setVisible(false);
        menu.findItem(R.id.restore).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false);
        menu.findItem(R.id.inviteMore).setVisible(false);
        menu.findItem(R.id.moveToCamp).setVisible(false);
        menu.findItem(R.id.rightMenuOpen).setVisible(false);
        menu.findItem(R.id.campPostSearch).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are handled only while this fragment is on top; otherwise false leaves the
        // item unhandled here.
        if (!(activity.getTopFragment() instanceof CampEventManageActivity)) {
            return false;
        }

        // Only the up button does anything, closing this fragment; any other item is still
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBack();
        }

        return true;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle bundle, Intent data) {
        Debug.err("REQ:" + requestCode + ",BUNDLE:" + bundle + ",INTENT:" + data);
        // Only EVENT_ADD triggers a reload; other request codes are logged and ignored.
        switch (requestCode) {
            case EVENT_ADD:
                onRefresh();
                break;
        }
    }
}
