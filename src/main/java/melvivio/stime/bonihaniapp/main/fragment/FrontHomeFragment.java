/*
 * Shows the home list of camps, built from the front page data the host activity fetches, and
 * opens the right screen when a camp is tapped. onCreateView wires the views and, when the
 * activity already holds main page data, passes it to the activity's setMainData. This fragment's
 * setMainData splits the server map into premium and normal events and camps, and eventListSort
 * merges them into eventList and homeCampList, the list the adapter was built over. Tapping a camp
 * with a number fetches its rooms in getLiveEventList, keeps the on-air ones in liveEventList, and
 * movePage picks the destination from how many remain. changeEventData and changeOnAirStatus rerun
 * the merge so the list follows later changes.
 */
package melvivio.stime.bonihaniapp.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.game.SinglePlayIntroActivity;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.bonihaniapp.main.adapter.FrontHomeAdapter;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.ExpandableHeightListView;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class FrontHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in init from getActivity(); every later method assumes the host is a FrontPageActivity
     * and that init has already run.
     */
    private FrontPageActivity activity;
    private STimeApp app;


    private TyaSwipeRefreshLayout refreshLayout;
    private NestedScrollView rootArea;

    private ExpandableHeightListView homeCampView;

    //새로운 메시지 변수
    private SharedPreferences pref;

    //상단 액션바 사이즈
    private int actionBarHeight;

    /**
     * The four lists below hold the parsed server data and are cleared and refilled only by
     * setMainData; eventListSort never adds to or removes from them.
     */
    private ArrayList<SimpleEvent> premiumEventList = new ArrayList<>();
    private ArrayList<SimpleEvent> normalEventList = new ArrayList<>();
    /**
     * Merged by eventListSort: on-air premium events first, then on-air normal events that share
     * no number with a premium event, then the premium events that are not on air.
     */
    private ArrayList<SimpleEvent> eventList = new ArrayList<>();
    private ArrayList<Camp> premiumCampList = new ArrayList<>();
    private ArrayList<Camp> normalCampList = new ArrayList<>();
    /**
     * Rows of the home list; the adapter is created over this list, so it is cleared and refilled
     * in place rather than replaced, and notifyDataSetChanged makes the change show.
     */
    private ArrayList<Camp> homeCampList = new ArrayList<>();

    private FrontHomeAdapter homeAdapter;

    //새로고침 결과 처리
    private final static int NEED_REFRESH = 1;

    //방문 후 새로고침 필요 체크
    private final static int CAMP_EVENT_VISIT = 2;

    /**
     * On-air rooms of the last tapped camp; getLiveEventList refills it right before movePage
     * reads its size.
     */
    private ArrayList<HashMap<String, Object>> liveEventList = new ArrayList<>();

    private FrontPageActivity frontMainFrag;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.front_home_fragment, container, false);
        // init must run first, since bindUIComponents and bindListeners use activity, which init
        // sets.
        init();
        bindUIComponents(view);
        bindListeners();

        String mainPageData = activity.mainPageData;
        // Data the activity has already loaded is applied at once instead of waiting for a
        // pull-to-refresh; an empty string counts as no data.
        if(mainPageData != null && !mainPageData.isEmpty()) {
            activity.setMainData(mainPageData, "home");
        }
        return view;
    }

    private void init() {
        //초기화
        activity = (FrontPageActivity) getActivity();
        app = (STimeApp) activity.getApplication();
        // Mode 0 is Context.MODE_PRIVATE.
        pref = activity.getSharedPreferences("CAMP_NEW_ALARM", 0);

        //액션바 사이즈(min) 로드
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // The theme attribute yields a resource id, which is then turned into a pixel size.
        actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        // Registers this fragment with the activity-wide frontMainFrag, which must already be set
        // when this view is created, or this line throws a NullPointerException.
        frontMainFrag = FrontPageActivity.frontMainFrag;
        frontMainFrag.putFragment(this);
    }

    public void setTopFragment() {
        app.setTopFragment(this);
    }

    private void bindUIComponents(View view) {
        //UI Components Binding
        rootArea = view.findViewById(R.id.rootArea);
        homeCampView = view.findViewById(R.id.homeCampView);
        homeCampView.setExpanded(true);
        homeCampView.setFocusable(false);
        homeAdapter = new FrontHomeAdapter(activity, homeCampList);
        homeCampView.setAdapter(homeAdapter);

        setRefreshLayout(view);
    }

    private void setRefreshLayout(View view) {
        //상단 로딩 시작 위치
        int cardMedia = activity.getActionBarHeight()*2;

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The spinner travels from the top edge to twice the activity's action bar height; with a
        // 56 px bar it comes to rest 112 px down.
        refreshLayout.setProgressViewOffset(true, 0, cardMedia);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));
        // A pull of 30 pixels is enough to start a refresh.
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(1);
    }

    @Override
    public void onRefresh() {
        // Only asks the activity to reload; setMainData stops the spinner once new data arrives.
        activity.getFrontData();
    }

    private void bindListeners() {
        homeCampView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //이벤트 정보 구성 및 이동
                Camp camp = homeAdapter.getItem(position);

                // A camp with a number is a real camp whose live rooms decide the next screen; an
                // empty number marks the entry for plain single play.
                if(!camp.getNo().isEmpty()) {

                    getLiveEventList(camp);

                } else {
                    //일반 플레이
                    if(liveEventList != null) {
                        // Rooms left from an earlier camp are dropped when leaving for single
                        // play.
                        liveEventList.clear();
                    }

                    //일반 플레이룸으로 이동

                    activity.push(SinglePlayIntroActivity.class);

                }
            }
        });
    }

    public void setMainData(@NonNull HashMap<String, Object> campResult) {
        try {
            // Stops the spinner of a pull-to-refresh whose data has now arrived.
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            //데이터 초기화
            if(premiumEventList != null) {
                premiumEventList.clear();
            } else {
                premiumEventList = new ArrayList<>();
            }

            if(normalEventList != null) {
                normalEventList.clear();
            } else {
                normalEventList = new ArrayList<>();
            }

            if(premiumCampList != null) {
                premiumCampList.clear();
            } else {
                premiumCampList = new ArrayList<>();
            }

            if(normalCampList != null) {
                normalCampList.clear();
            } else {
                normalCampList = new ArrayList<>();
            }

            // Only the "camp" entry is null-checked; a missing "premium_event", "event" or
            // "premium_camp" key throws in its loop, which lands in the catch, shows the toast and
            // skips eventListSort with the lists only partly refilled.
            ArrayList<HashMap<String, Object>> premiumEvents = (ArrayList<HashMap<String, Object>>) campResult.get("premium_event");
            SimpleEvent event;
            for(HashMap<String, Object> premiumEvent : premiumEvents) {
                event = new SimpleEvent(premiumEvent);
                event.setPremium(true);
                premiumEventList.add(event);
            }

            ArrayList<HashMap<String, Object>> events = (ArrayList<HashMap<String, Object>>) campResult.get("event");
            for(HashMap<String, Object> homeEvent : events) {
                event = new SimpleEvent(homeEvent);
                normalEventList.add(event);
            }

            ArrayList<HashMap<String, Object>> premiumCamps = (ArrayList<HashMap<String, Object>>) campResult.get("premium_camp");
            Camp camp;
            for (HashMap<String, Object> premiumCamp : premiumCamps) {
                camp = new Camp(premiumCamp);
                // movePage reads this premium flag on a camp to choose its request code.
                camp.setPremium(true);
                premiumCampList.add(camp);
            }

            ArrayList<HashMap<String, Object>> camps = (ArrayList<HashMap<String, Object>>) campResult.get("camp");
            if (camps != null) {
                for (HashMap<String, Object> homeCamp : camps) {

                    camp = new Camp(homeCamp);

                    // Camps in state "1" are kept out of the normal list, so they reach the home
                    // list only if they also arrive as premium camps.
                    if(!camp.getState().equals("1")) {
                        normalCampList.add(camp);
                    }
                }
            }

            // Any exception here, including from eventListSort, ends in the same toast.
            eventListSort();
        } catch (Exception e) {
            Debug.err(e);
            activity.toast(R.string.temporary_cannot_connect);
        }
    }

    private void eventListSort() {
        if(eventList != null) {
            eventList.clear();
        } else {
            eventList = new ArrayList<>();
        }

        if(homeCampList != null) {
            homeCampList.clear();
        } else {
            homeCampList = new ArrayList<>();
        }

        // Numbers of premium camps already placed as live, so a normal camp with the same number
        // is not added a second time.
        ArrayList<String> homeOnAirCampList = new ArrayList<>();
        //프리미엄 동아리 상단 고정
        for (SimpleEvent premiumEvent : premiumEventList) {
            if(app.isEventOnAir(premiumEvent.getID())) {
                eventList.add(premiumEvent);
            }
        }

        for (Camp premiumCamp : premiumCampList) {
            // At this point eventList holds only on-air premium events; a premium camp is added
            // once, as live, when any of them names it as its camp, and the contains check stops a
            // camp with several live events from being added once per event.
            for (SimpleEvent ev : eventList) {
                if (premiumCamp.getNo().equals(ev.getCampNo()) && !homeCampList.contains(premiumCamp)) {
                    premiumCamp.setEventLive(true);
                    homeCampList.add(premiumCamp);
                    //라이브 이벤트 존재하는 동아리 번호 저장
                    homeOnAirCampList.add(premiumCamp.getNo());
                }
            }
        }

        //일반 동아리 하단 고정
        for (SimpleEvent normalEvent : normalEventList) {

            //프리미엄 이벤트에서 중복된 후보 이벤트 발생(상단 카드에서 이미 확인 가능하기 때문에 하단에서는 제거)
            Boolean violent = false;
            // A normal event sharing its number with any premium event is dropped whether on air
            // or not, since the premium copy is listed anyway.
            for (SimpleEvent premiumEvent : premiumEventList) {
                if(normalEvent.getNo().equals(premiumEvent.getNo())) {
                    violent = true;
                }
            }

            if(app.isEventOnAir(normalEvent.getID()) && !violent) {
                eventList.add(normalEvent);
            }
        }

        // eventList now holds on-air premium and normal events, so a normal camp can match either;
        // normal camps with no live event never reach the home list.
        for (Camp camp : normalCampList) {
            for(SimpleEvent ev : eventList) {
                if (camp.getNo().equals(ev.getCampNo()) && !homeCampList.contains(camp) && !homeOnAirCampList.contains(camp.getNo())) {
                    camp.setEventLive(true);
                    homeCampList.add(camp);
                }
            }
        }

        // Premium events not on air are appended last, so every premium event ends up in
        // eventList, live ones first.
        for (SimpleEvent premiumEvent : premiumEventList) {
            if(!eventList.contains(premiumEvent)) {
                eventList.add(premiumEvent);
            }
        }

        // Premium camps with no live event close the list. Example: premium P1 with an on-air
        // premium event, premium P2 with none, normal N1 with an on-air normal event and normal N2
        // with none give P1, N1, P2, and N2 is left out.
        for (Camp camp : premiumCampList) {
            if(!homeCampList.contains(camp)) {
                homeCampList.add(camp);
            }
        }

        // An emptied list is told too, so no stale rows stay shown.
        if(homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    public void changeEventData(SimpleEvent revisedEvent) {
        //일반이벤트 변경
        for (int i = 0; i < normalEventList.size(); i++) {
            // Only the first event with the same number is replaced in each list; an event found
            // in both lists is replaced in both, and one found in neither changes nothing but
            // still triggers a re-sort.
            if(revisedEvent.getNo().equals(normalEventList.get(i).getNo())) {
                normalEventList.set(i, revisedEvent);
                break;
            }
        }


        //프리미엄 이벤트 변경
        for (int i = 0; i < premiumEventList.size(); i++) {
            if(revisedEvent.getNo().equals(premiumEventList.get(i).getNo())) {
                premiumEventList.set(i, revisedEvent);
                break;
            }
        }

        eventListSort();
    }

    public void changeOnAirStatus() {
        // On-air state is read from app only while sorting, so re-sorting the stored lists is
        // enough to reorder them after that state changes.
        eventListSort();
    }

    public void movePage(Camp camp) {
        // Exactly one live room is opened directly; zero or several open the camp's main screen.
        if (liveEventList.size() == 1) {
            //바로 이동 가능한 이벤트 정보 구성
            Event moveEvent = new Event(liveEventList.get(0));

            // A room with a homepage opens its detail screen inside MainActivity; one without goes
            // straight to play through the app's current event.
            if(moveEvent.getHomepage() != null && !moveEvent.getHomepage().isEmpty()) {
                Bundle args = new Bundle();
                args.putSerializable("targetCls", EventDetailActivity.class);
                args.putSerializable("event", moveEvent);
                activity.push(MainActivity.class, args, "message");
            } else {
                app.setEvent(moveEvent);
                app.pushPlayActivity();
            }

        } else {

            //진행중인 이벤트가 하나가 아닐 때 동아리 메인으로 이동

            Bundle args = new Bundle();
            // Because && binds tighter than ||, the request code is NEED_REFRESH for a premium
            // camp with an empty state or for any camp in state "1", and CAMP_EVENT_VISIT
            // otherwise; a normal camp with state "" gets CAMP_EVENT_VISIT.
            args.putSerializable("targetCls", CampMainActivity.class);
            args.putSerializable("camp", camp);

            //유료 동아리 우선순위
            if(camp.getState().isEmpty() && camp.isPremium() || (camp.getState().equals("1"))) {
                activity.push(MainActivity.class, args, "message", NEED_REFRESH);
            } else {
                activity.push(MainActivity.class, args, "message", CAMP_EVENT_VISIT);
            }
        }
    }

    public void getLiveEventList(Camp camp) {
        // Without metadata there is no action URL, so the same retry snackbar as for a failed
        // request is shown instead.
        if(app.metaDataExist()) {
            String ACTION_URL = STimeApp.getMetaData().getEventActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();

            // Keys and values alternate; httpParams[1], the mode "cafeRoomList", is also what
            // errorLog records for this call.
            final String[] httpParams = {"mode", "cafeRoomList", "cafeNo", camp.getNo(), "phone", app.getMyPhone()};
            new HttpAsyncTask().run(ACTION_URL, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String gSessionId) {
                    // This local eventList hides the field of the same name; the response never
                    // touches the field.
                    ArrayList<HashMap<String, Object>> eventList = (ArrayList<HashMap<String, Object>>) result;
                    // A camp with no rooms gives an empty list, which is no auth failure.
                    HashMap<String, Object> firstEventInfo = eventList.isEmpty() ? new HashMap<String, Object>() : eventList.get(0);

                    // The server reports an auth failure in the first element's "header". The user
                    // is sent to account settings to register a phone, unless the fragment has
                    // been left meanwhile.
                    if (firstEventInfo.get("header") != null && firstEventInfo.get("header").equals("ERR:AUTH")) {
                        // The fragment may be detached by the time the response arrives, and
                        // without a context no dialog can be built.
                        if (getContext() == null) return;
                        //인증 실패 시 계정 설정 이동 안내
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.alert));
                        builder.setMessage(getString(R.string.need_phone));
                        builder.setPositiveButton(getString(R.string.move), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //새로운 액티비티로 이동
                                activity.push(AccountSettingActivity.class);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } else {

                        // Any running refresh spinner is stopped before the page changes.
                        refreshLayout.setRefreshing(false);

                        try {
                            //데이터 초기화
                            if(liveEventList != null) {
                                liveEventList.clear();
                            } else {
                                liveEventList = new ArrayList<>();
                            }

                            for (HashMap<String, Object> e : eventList) {
                                // Each room's "id" is checked against the app's on-air state; an
                                // id that is not a String throws a ClassCastException, which lands
                                // in the catch.
                                if (app.isEventOnAir((String) e.get("id"))) {
                                    liveEventList.add(e);
                                }
                            }
                            // movePage relies on liveEventList having just been refilled for this
                            // camp.
                            movePage(camp);
                        } catch (Exception e) {
                            Debug.err(e);
                            // error() here is this callback's own method, so the user gets the
                            // retry snackbar; errorLog then saves the exception class, message and
                            // first stack frame.
                            error();
                            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), gSessionId);
                        }


                    }
                }

                @Override
                public void failed() {
                    // A failed request only shows an indefinite snackbar whose retry repeats the
                    // request for the same camp; nothing is retried on its own.
                    refreshLayout.setRefreshing(false);

                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLiveEventList(camp);
                        }
                    });
                }

                @Override
                public void error() {
                    refreshLayout.setRefreshing(false);

                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLiveEventList(camp);
                        }
                    });
                }

                @Override
                public void errorLog(String rs, String cookie) {
                    app.saveErrorLog(activity, cookie, ACTION_URL, httpParams[1], rs);
                }
            });

        } else {
            refreshLayout.setRefreshing(false);

            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLiveEventList(camp);
                }
            });
        }
    }
}
