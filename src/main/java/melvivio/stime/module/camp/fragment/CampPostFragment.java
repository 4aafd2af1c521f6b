/*
 * Shows a camp's feed as one scrolling list: notices first, then a block of on-air and premium
 * events, then posts and other events ordered newest first by wdate. refresh loads page 1 and
 * rebuilds the working lists. showData flattens those lists into the adapter's data list. loadMore
 * appends later pages, dataAdd prepends items written after refreshTime, and dataChange keeps the
 * lists aligned when a post is edited, moved between notice and post, or deleted. Scroll callbacks
 * play video only in the item that fills the largest share of the screen, and only on Wi-Fi.
 */
package melvivio.stime.module.camp.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.camp.adapter.CampPostAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.db.CampPostHideDB;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.ItemClickSupport;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Implements the pull-to-refresh listener, but its own gesture only delegates to the host; the
 * list reload itself lives in refresh, loadMore and dataAdd, all of which share the fields below.
 */
public class CampPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private BaseApp app;
    private MainActivity activity;
    private View rootArea;

    //uis
    private TyaSwipeRefreshLayout refreshLayout;
    /**
     * Public so that other code can scroll or query the list directly.
     */
    public RecyclerView postListView;
    /**
     * Receives the same data and managerList objects as this fragment at construction, so clearing
     * and refilling those lists in place is what the adapter sees.
     */
    private CampPostAdapter postAdapter;
    private View footer;

    //data
    private ArrayList<Object> data = new ArrayList<>();
    /**
     * Holds notices in the same order as the head of data, so a notice's index here equals its
     * data position.
     */
    private ArrayList<CampPost> noticeList = new ArrayList<>(); //공지 데이터 저장용
    /**
     * Merged timeline of raw post and event maps, newest first, that matches the part of data
     * after the notice and premium blocks; dataChange turns a data position into an index here by
     * subtracting premiumEventSize and the notice count.
     */
    private ArrayList<HashMap<String, Object>> campEventList = new ArrayList<>(); //캠프 데이터, 이벤트합친 데이터 저장용
    /**
     * Raw event maps from the last refresh plus new ones from dataAdd; showData picks the premium
     * block from here and loadMore takes older events from here.
     */
    private ArrayList<HashMap<String, Object>> eventList = new ArrayList<>(); //캠프 이벤트 데이터 저장용
    private ArrayList<HashMap<String, Object>> heartAd = new ArrayList<>();
    /**
     * Manager uids from the last refresh, passed to the adapter and into the post view bundle.
     */
    private ArrayList<String> managerList = new ArrayList<>();
    /**
     * Host taken from a static field in init, so that field must be set before this fragment
     * creates its view.
     */
    private CampMainActivity campMainFrag;
    /**
     * Empty means no category filter; the value is sent with every list request and also used by
     * dataAdd to drop posts of other categories.
     */
    private String categoryNo = "";

    /**
     * Number of event entries that showData placed right after the notices; every insert offset
     * into the timeline part of data adds this to the notice count.
     */
    private int premiumEventSize;
    /**
     * Unix time in seconds of the last successful refresh or dataAdd; dataAdd sends it as
     * last_time.
     */
    private long refreshTime;
    private static final int POST_WRITE = 11;
    private static final int POST_EDITED = 12;
    /**
     * Items requested per page, also handed to the adapter.
     */
    private int pageLimit = 10;
    /**
     * Next page for loadMore; refresh loads page 1 itself and resets this to 2.
     */
    private int page = 2;
    /**
     * Starts true so loadMore does nothing until a refresh completes, and is set true again once a
     * page comes back empty.
     */
    private boolean atlast = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first, but init must run before bindUIComponents, because the
        // adapter and refresh layout need activity and campMainFrag.
        View layout = inflater.inflate(R.layout.camp_post_fragment, container, false);

        init();
        bindUIComponents(layout);
        bindListeners();
        return layout;
    }

    /**
     * Reads the camp from the host on each call instead of caching it, so a reloaded camp is seen
     * right away.
     */
    private Camp getCamp() { return campMainFrag.getCamp(); }

    private void init() {
        // Casting to MainActivity means this fragment can only be hosted by that activity.
        activity = (MainActivity) getActivity();
        app = (BaseApp) activity.getApplication();
        campMainFrag = CampMainActivity.campMainFrag;
        // Registers this fragment with the host so the host can reach it later.
        campMainFrag.putFragment(this);
    }

    private void bindUIComponents(View layout) {
        rootArea = layout.findViewById(R.id.rootArea);

        //로딩창이랑 빈 아이템 (푸터)
        footer = getActivity().getLayoutInflater().inflate(R.layout.loading_dlg, null, false);
        // View.GONE reached through an instance; the footer stays hidden until loadMore shows it
        // during a page request.
        int GONE = footer.GONE;
        footer.setVisibility(GONE);

        //가입 게시판 레이아웃이랑 매니저 해서 게시판 카드 뿌림
        //어댑터를 연결한다
        //게시물 카드 아이템 그려주는 코드
        //postAdapter 해당 객체를 사용해서 아이템 그려줌
        postListView = (RecyclerView) layout.findViewById(R.id.campPostListView);
        postListView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter keeps references to data and managerList, so any later change to them needs
        // a notify call before it appears on screen.
        postAdapter = new CampPostAdapter(activity, campMainFrag, data, managerList, pageLimit);
        postListView.setAdapter(postAdapter);
        postListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override   //영상 컨트롤
            //스크롤 끝났을 때 화면에 가장 많이 보이는 아이템의 영상만 재생
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Video control runs only when scrolling has settled; onScrolled does nothing
                // beyond the super call.
                super.onScrollStateChanged(recyclerView, newState);
                //가장 많이 보이는 아이템 포지션값 가지고옴
                int startPosition = getVideoStartPosition(recyclerView);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the target item is worked out on
                // every state change but only used once the list is idle.
                if (newState == 0) {
                    int size = postAdapter.getArraySize();
                    //재생할 비디오 첫번째 포지션값 보내줌
                    if (size != -1 && netWorkStatus()) {
                        for (int i = 0; i < size; i++) {

                            // Each video holder slot is matched by its adapter position; only the
                            // slot whose position equals the most-visible item may play, and only
                            // if it is not already playing and is visible.
                            if (postAdapter.getPosition(i) != -1 && postAdapter.getVideoHolder(i) != null && startPosition == postAdapter.getPosition(i)) {
                                if (!postAdapter.videoIsPlay(postAdapter.getVideoHolder(i)) && postAdapter.isVisibleHolder(postAdapter.getVideoHolder(i))) {
                                    postAdapter.playVideo(postAdapter.getVideoHolder(i));
                                }
                            } else {
                                //어레이 사이즈 변경
                                if (postAdapter.getPosition(i) == -1) {
                                    postAdapter.delHolder(postAdapter.getVideoHolder(i));
                                }
                                postAdapter.stopVideo(postAdapter.getVideoHolder(i));
                            }
                        }
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The loading footer sits at the end of the list from the start; refresh adds it again and
        // loadMore removes it once the last page is reached.
        postAdapter.addFooter(footer);

        // Starts the spinner animation on the footer's image, so it is already running whenever
        // the footer is made visible.
        ImageView loading = footer.findViewById(R.id.loading);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading);
        loading.setAnimation(anim);
        anim.start();

        // Needs the host's tab height, which is why init has to have set campMainFrag before this
        // runs.
        setRefreshLayout(layout);
    }

    //스크롤 컨트롤-비디오 스크롤 끝났을 때 화면에 가장 많이 보이는 아이템 가져오는 코드
    private int getVideoStartPosition(RecyclerView recyclerView) {
        // The chosen item is the one with the largest visible height as a share of the screen
        // height; ties keep the earlier item because the test below uses a strict greater-than.
        int startPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int endPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int targetPosition = startPosition;
        // This is one less than the number of visible items, so the loop below runs itemCount + 1
        // times to cover both ends.
        int itemCount = endPosition - startPosition;
        //화면에 하나만 있는 애
        if (itemCount == 0) {
            // With a single visible item there is nothing to compare, so the first visible
            // position is returned as it is.
            targetPosition = startPosition;
        } else {
            //마지막 보이는 아이템 -첫번째 보이는 아이템 겟아이템 카운트
            float startPositionVideoHeight = 0;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Uses the full display height rather than the RecyclerView's height, both to clip
            // item bottoms and as the divisor of the visible share.
            int displayHeight = displayMetrics.heightPixels;

            for (int i = 0; i < itemCount + 1; i++) {
                int viewPosition = startPosition + i;
                //1:1로 매핑
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(viewPosition);
                if (viewHolder != null) {

                    ///뷰 홀더 해서 그려져 있는 부분의 가시성을 저장해서 알아들음
                    //상하 가시성 다르게 지정해줄 수 있음...
                    int startViewPosition = viewHolder.itemView.getTop() < 0 ? 0 : viewHolder.itemView.getTop();
                    int endViewPosition = viewHolder.itemView.getBottom() > displayHeight ? displayHeight : viewHolder.itemView.getBottom();
                    //화면 높이 대비 보이는 비율이 가장 큰 애를 가져와서 재생
                    float playerSize = endViewPosition - startViewPosition;
                    float playerRect = playerSize / displayHeight;
                    if (playerRect > startPositionVideoHeight) {
                        targetPosition = viewPosition;

                        startPositionVideoHeight = playerRect;
                    }
                }
            }
        }
        return targetPosition;
    }


    private void setRefreshLayout(View layout) {
        // The spinner settles 1.5 tab heights below the top so it clears the tabs; with a 120 px
        // tab the end offset is 180 px.
        int refreshViewOffset = (int)(campMainFrag.getTabHeight() * 1.5f);
        refreshLayout = (TyaSwipeRefreshLayout) layout.findViewById(R.id.refreshLayout);
        // true lets the spinner scale in, and it travels from offset 0 down to refreshViewOffset.
        refreshLayout.setProgressViewOffset(true, 0, refreshViewOffset);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));

        // A 30 px pull is enough to trigger onRefresh.
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    //당겨서 새로고침 체크
    @Override
    public void onRefresh() {
        //새로 고침시 캠프 정보 다시 불러옴
        campMainFrag.campInfoLoad(new int[]{0});
    }

    private void bindListeners() {
        //게시글 읽기화면에 적용될...?
        ItemClickSupport.addTo(postListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View v) {
                //해당 포시션에 있는 아이템 가져옴
                Object object = postAdapter.getItem(position);
                if (getCamp().isMemberMe()) {
                    //자기가 속한 곳인지 체크
                    //게시물인지 아닌지 체크
                    if (object instanceof CampPost) {
                        CampPost post = (CampPost) object;
                        //데이터가 있을 경우 영상 재생중이라면 멈춤
                        if (postAdapter.getArraySize() != -1) {
                            for (int i = 0; i < postAdapter.getArraySize(); i++) {
                                if (postAdapter.getVideoHolder(i) != null) {
                                    postAdapter.stopVideo(postAdapter.getVideoHolder(i));
                                }
                            }
                        }
                        //해당 아이템에 대해 가리기가 있는지 체크해서 있으면 해당 게시물은 다시 안나타났으면 좋겠다
                        CampPostHideDB postHideDB = new CampPostHideDB(activity);
                        postHideDB.getReadableDatabase();
                        boolean postHide = postHideDB.isPostHide(getCamp().getNo(), post.getNo(), "post");
                        postHideDB.close();
                        if (!postHide) {
                            Bundle args = new Bundle();
                            //해당 번들에 게시물 관련 정보를 담아서 게시물 뷰 쪽으로 보냄
                            //가입자, 해당 게시물, 매니저

                            //자기 라는 것을 넣어줌
                            args.putSerializable("camp", getCamp());
                            args.putSerializable("post", post);
                            args.putStringArrayList("managerList", managerList);
                            // The position and POST_EDITED travel with the post, so an edit can
                            // later be mapped back through dataChange to this data index.
                            args.putInt("position", position);
                            args.putInt("requestCode", POST_EDITED);
                            //푸쉬 해줌
                            activity.fragmentPush(CampPostViewActivity.class, args);
                        }
                    }
                } else {
                    //가입하라는 문구를 띄워준다
                    if (object instanceof CampPost) {
                        activity.toast(R.string.camp_join_plz);
                    }
                }
            }
        });
    }

    /**
     * Reloads page 1 and rebuilds every working list from the response, then redraws everything
     * through showData. A failed request, a missing metadata entry or a parse exception each leave
     * the current data in place and show a snackbar whose action calls refresh again.
     */
    public void refresh() {
        activity.dismissSnackbar();
        // Jumps to the top before loading, because the whole list will be replaced.
        postListView.scrollToPosition(0);

        if(app.metaDataExist()) {
            String url = BaseApp.getMetaData().getNewsFeedActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            String[] httpParams = new String[]{
                    "mode", "news_list",
                    "cafeNo", getCamp().getNo(),
                    "limit", String.valueOf(pageLimit),
                    "page", "1",
                    "category", categoryNo
            };
            // All four callbacks stop the refresh spinner, so a pull never leaves it turning.
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseUrl) {
                    // The spinner is stopped before parsing, so it also stops when parsing throws.
                    refreshLayout.setRefreshing(false);
                    try {
                        //데이터 새로고침 하므로 기존 객체는 지워줌
                        if (noticeList != null) noticeList.clear();
                        else noticeList = new ArrayList<>();
                        if (campEventList != null) campEventList.clear();
                        else campEventList = new ArrayList<>();
                        if (eventList != null) eventList.clear();
                        else eventList = new ArrayList<>();
                        if (managerList != null) managerList.clear();
                        else managerList = new ArrayList<>();

                        //데이터 가져옴(서버에 새로 접속하여 다시 받아옴)
                        HashMap<String, Object> resp = (HashMap<String, Object>)result;
                        //데이터들은 캠프에 들어있는 모든 게시물들에 대한 정보를 담고 있는 상태임
                        ArrayList<HashMap<String, Object>> postList = (ArrayList<HashMap<String, Object>>)resp.get("list");
                        for(HashMap<String, Object> dataHashMap : postList) {
                            boolean adminHide = false;
                            String del_flag = (String) dataHashMap.get("del_flag");
                            String admin_flag = (String) dataHashMap.get("admin_flag");
                            // A flag counts as set only when it is the string "1"; a missing flag
                            // counts as not set.
                            if ((del_flag != null && del_flag.equals("1")) || (admin_flag != null && admin_flag.equals("1"))) {
                                adminHide = true;
                            }
                            // Owners and camp managers still see flagged items. Example: a post
                            // with del_flag "1" is skipped for an ordinary member but kept for the
                            // owner.
                            if (adminHide && !getCamp().isOwner(app.getMyID()) && !getCamp().isCampManagerMe()) {
                                //admin이 삭제한 데이터는 admin이 아닌 모든 가입자에게 보여지지 않음.
                                //del_flag와 admin_flag가 1이면서 내가 운영자 또는 매니저가 아닐경우가 조건임.
                                continue;
                            }
                            //가입자가 게시물을 보는 부분
                            String type = (String) dataHashMap.get("type");
                            // The type must be present, because a null type throws here and sends
                            // the whole response to the catch block. Types other than notice and
                            // post are ignored at this step.
                            if(type.equals("notice")) { //캠프 공지글
                                noticeList.add(new CampPost(dataHashMap));
                            } else if(type.equals("post")) { //일반 게시글
                                campEventList.add(dataHashMap);
                            }
                        }
                        // Events are merged unless "event" is false. The merged list is then
                        // sorted newest first by wdate.
                        if(!String.valueOf(resp.get("event")).equals("false")) {
                            // 캠프에 등록된 이벤트들이 있을 때,
                            if (!campEventList.isEmpty()) {
                                //캠프 이벤트 리스트에 게시물이 있다면 가장 마지막 게시물의 작성 시간을 가져옴
                                int lastPostDate = Integer.parseInt((String)campEventList.get(campEventList.size()-1).get("wdate"));
                            }
                            //이벤트 순서쪽...
                            ArrayList<HashMap<String, Object>> eventList = (ArrayList<HashMap<String, Object>>)resp.get("event");
                            //지금 이벤트로 서 있는 애들을 넣어줌
                            for(HashMap<String, Object> eventHashMap : eventList) {
                                //캠프 이벤트 리스트에 일반 게시물과 통합해서 집합 리스트에 추가해줌
                                CampPostFragment.this.eventList.add(eventHashMap);
                                // contains compares HashMaps by content, so an event equal to a
                                // map already in the timeline is not added twice.
                                if (!CampPostFragment.this.campEventList.contains(eventHashMap)) {
                                    campEventList.add(eventHashMap);
                                }
                            }
                            // 게시글 시간순 정렬
                            //시간 순으로 정렬
                            Collections.sort(campEventList, new Comparator<HashMap<String, Object>>() {
                                @Override
                                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                                    // Compares right to left so the list sorts descending: an item
                                    // with wdate 1700 comes before one with 1600. wdate must be a
                                    // numeric string in int range or parseInt throws into the
                                    // catch block.
                                    return Integer.compare(Integer.parseInt((String) rhs.get("wdate")),
                                            Integer.parseInt((String) lhs.get("wdate")));
                                }
                            });
                        }
                        //매니저를 구분해줌
                        ArrayList<HashMap<String, Object>> managerList = (ArrayList<HashMap<String, Object>>)resp.get("manager");
                        for(HashMap<String, Object> managerHashMap : managerList) {
                            // Only each manager's uid is kept, as a string.
                            CampPostFragment.this.managerList.add(managerHashMap.get("uid").toString());
                        }
                        //가입자 정보로 매니저를 구분한 후 각 캠프별로 나타내주는 하나의 객체로 통합해서 표현하기 위함임
                        showData();
                        postAdapter.addFooter(footer);
                        atlast = false;
                        page = 2;
                        // Stored as Unix seconds so dataAdd can ask for anything written after
                        // this refresh.
                        refreshTime = System.currentTimeMillis() / 1000;
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        // Reports the exception type, message and first stack frame together with
                        // the response URL.
                        errorLog(e.getClass().getName() + ":" + e.getMessage()
                                + " -> " + e.getStackTrace()[0].toString(), responseUrl);
                    }
                }

                @Override
                public void failed() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }

                @Override
                public void error() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }

                @Override
                public void errorLog(String errorLog, String responseUrl) {
                    // httpParams[1] is the mode value, news_list, which labels the saved log
                    // entry.
                    app.saveErrorLog(activity, responseUrl, url, httpParams[1], errorLog);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    /**
     * Flattens the working lists into data in a fixed order: all notices, then on-air events, then
     * this camp's premium events that are not on air, then the merged timeline with on-air and
     * premium events left out so none appear twice. premiumEventSize is recounted here and counts
     * both event groups.
     */
    private void showData() {
        if(data != null) data.clear();
        else data = new ArrayList<>();

        data.addAll(noticeList);

        premiumEventSize = 0;
        // Walks eventList twice so that every on-air event comes before every premium one,
        // whatever their order in eventList.
        for(HashMap<String, Object> premiumEventHashMap : eventList) { // 유료 이벤트 먼저 등록.
            if(app.isEventOnAir((String)premiumEventHashMap.get("id"))) {
                data.add(new SimpleEvent(premiumEventHashMap));
                premiumEventSize++;
            }
        }
        // 프리미엄 이벤트 나중에 등록
        for(HashMap<String, Object> premiumEventHashMap : eventList) {
            if(!app.isEventOnAir((String)premiumEventHashMap.get("id"))) {
                if(getCamp().getPremiumEventList().contains(premiumEventHashMap.get("no"))) {
                    data.add(new SimpleEvent(premiumEventHashMap));
                    premiumEventSize++;
                }
            }
        }

        // Timeline events that are neither on air nor premium stay at their sorted place among the
        // posts.
        for(HashMap<String, Object> dataHashMap : campEventList) {
            String type = (String)dataHashMap.get("type");
            if (type.equals("post")) {
                CampPost post = new CampPost(dataHashMap);
                // Duplicate posts are dropped by CampPost's own equality.
                if (!data.contains(post)) {
                    data.add(post);
                }
            } else if (type.equals("event")) {
                SimpleEvent event = new SimpleEvent(dataHashMap);
                // 캠프 이벤트 광고 등록 X
                if(!app.isEventOnAir(event.getID()))
                    if(!getCamp().getPremiumEventList().contains(event.getNo()))
                        data.add(event);
            }
        }
       // Posting through runOnUiThread makes the notify run on the main thread whichever thread
       // called showData.
       activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postAdapter.notifyDataSetChanged();
            }
        });
    }

    //스크롤 최고점 가서 최 하단값에서 새로운 카드를 뿌려줌 (게시물 리스트 불러옴)
    public void loadMore() {
        // Does nothing until a refresh has completed, and nothing after the last page was reached.
        if (atlast) return;
        activity.dismissSnackbar();
        // The footer spinner shows while this page loads, and every outcome below hides it again.
        footer.setVisibility(View.VISIBLE);
        if(app.metaDataExist()) {
            String url = BaseApp.getMetaData().getNewsFeedActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            String[] httpParams = new String[]{
                    "mode", "news_list",
                    "cafeNo", getCamp().getNo(),
                    "limit", String.valueOf(pageLimit),
                    "page", String.valueOf(page),
                    "category", categoryNo
            };
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseUrl) {
                    try {
                        HashMap<String, Object> resp = (HashMap<String, Object>)result;
                        //이부분이 포스팅 관련 (게시물 데이터들)
                        ArrayList<HashMap<String, Object>> postList = (ArrayList<HashMap<String, Object>>)resp.get("list");
                        // An empty or missing list marks the end of paging and triggers one last
                        // pass that appends older events.
                        if (postList == null || postList.isEmpty()) { //전부 받아왔음을 감지
                            atlast = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean eventLoad = false;
                                    // Only events older than the oldest timeline item are
                                    // appended, minus on-air and premium ones, which are already
                                    // shown. Example: with the oldest post at wdate 1000, an event
                                    // at 900 is added and one at 1000 is not. They are appended in
                                    // eventList order without sorting.
                                    if (!campEventList.isEmpty()) { //전부 받아오고 비어있는지 확인 전체 게시물에 대한 정보가 비어있는 상태체크
                                        int lastPostDate = Integer.parseInt((String) campEventList.get(campEventList.size() - 1).get("wdate"));
                                        for (HashMap<String, Object> loadedEvent : eventList) { //각 캠프 별 통합 데이터 하나씩 불러옴
                                            int eventDate = Integer.parseInt((String) loadedEvent.get("wdate")); //가져온 하나의 이벤트 시간 핵쳐가지고옴
                                            if (lastPostDate > eventDate) { //특정 시간 이전의 이벤트만 추가하겠다. 기존에 포스팅의 조건일 때 에만 추가한다.
                                                if (app.isEventOnAir((String) loadedEvent.get("id"))) {
                                                    continue;
                                                }
                                                if (getCamp().getPremiumEventList().contains((loadedEvent.get("no")))) {
                                                    continue;
                                                }
                                                campEventList.add(loadedEvent);
                                                data.add(new SimpleEvent(loadedEvent));
                                                eventLoad = true;
                                            }
                                        }
                                    }
                                    if (eventLoad)
                                        //이벤트 관련 업데이트 해 주는 부분
                                        postAdapter.notifyDataSetChanged();
                                    // The footer is removed for good; only refresh adds it back.
                                    postAdapter.removeFooter(footer);
                                    footer.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        //캠프 게시판에 새로운 게시물에 대한 리스트를 집합 리스트에 추가함.
                        int postListSize = campEventList.size(); //전체 게시물 수
                        for(HashMap<String, Object> loadedPost : postList) {
                            boolean adminHide = false;
                            String del_flag = (String) loadedPost.get("del_flag");
                            String admin_flag = (String) loadedPost.get("admin_flag");
                            if ((del_flag != null && del_flag.equals("1")) || (admin_flag != null && admin_flag.equals("1"))) {
                                adminHide = true;
                            }
                            if (adminHide && !getCamp().isOwner(app.getMyID()) && !getCamp().isCampManagerMe()) {
                                //admin이 삭제한 데이터는 admin이 아닌 모든 가입자에게 보여지지 않음.
                                //del_flag와 admin_flag가 1이면서 내가 운영자 또는 매니저가 아닐경우가 조건임.
                                continue;
                            }
                            //가입된 글들을 하나씩 루프 문을 돌면서 넣어줌
                            String postType = (String) loadedPost.get("type");
                            // Unlike refresh, notices from later pages go into the timeline and
                            // are shown as ordinary rows, not in the notice block.
                            if ((postType.equals("notice") || postType.equals("post")) && !campEventList.contains(loadedPost)) {
                                campEventList.add(loadedPost); //캠프 일반 게시물 하나씩 데이터 추가
                            }
                        }
                        //캠프 일반 게시물과 이벤트가 합쳐져 있는 곳으로 형태가 변화함
                        //이벤트를 합쳐 주는 부분
                        int firstPostDate = Integer.parseInt((String) campEventList.get(postListSize - 1).get("wdate")); //기존에 받아온 마지막 포스트 날짜
                        int lastPostDate = Integer.parseInt((String) campEventList.get(campEventList.size() - 1).get("wdate")); //새로 받아온 마지막 포스트 날짜
                        boolean eventLoad = false;
                        //이벤트 가져오는 부분
                        for (HashMap<String, Object> loadedEvent : eventList) { //하나씩 데이터 꺼내와서
                            int eventData = Integer.parseInt((String) loadedEvent.get("wdate"));
                            //첫포스트 데이트 시간보다 추출된 이벤트 날짜에 이벤트 작성날짜가 더 작으며, 동시에 라스포스트 데이트 시간보다 추출한 날짜가 크면 대략 사이값이라고 판단을 한다
                            if (firstPostDate > eventData && lastPostDate < eventData) { //새로 받아온 게시물들 사이에 추가 될 이벤트만 추가함.
                                campEventList.add(loadedEvent);
                                eventLoad = true;
                            }
                        }
                        if (eventLoad) { //새로 이벤트가 추가됨.
                            //시간순으로 내림차순 부분
                            Collections.sort(campEventList, new Comparator<HashMap<String, Object>>() {
                                @Override
                                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                                    return Integer.compare(Integer.parseInt((String) rhs.get("wdate")),
                                            Integer.parseInt((String) lhs.get("wdate")));
                                }
                            });
                        }

                        ///뷰 퍼서에 게시물에 대한 정보 혹은 이벤트의 정보를 넣어주는 부분으로 정보를 파싱한다
                        for (int k = postListSize; k < campEventList.size(); k++) { //캠프 전체 데이터에 새로운 데이텅 추가
                            String type = (String) campEventList.get(k).get("type");
                            if (type.equals("notice") || type.equals("post")) { //새로 받아온 게시물들 data에 추가
                                data.add(new CampPost(campEventList.get(k)));
                            } else if (type.equals("event")) { //새로 받아온 이벤트들 data에 추가
                                SimpleEvent event = new SimpleEvent(campEventList.get(k));
                                if(!app.isEventOnAir(event.getID())) {
                                    if(!getCamp().getPremiumEventList().contains(event.getNo())) {
                                        data.add(event);
                                    }
                                }
                            }
                        }

                        // The UI update goes through the activity, because this callback may not
                        // be running on the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //해당 이벤트를 받은 후 이벤트가 발생했기 때문에 어댑터에게 변경되었음을 알려줌
                                footer.setVisibility(View.GONE);
                                postAdapter.notifyDataSetChanged();
                            }
                        });

                        // Advances only after a successful parse, so a failure leaves page
                        // unchanged and a retry asks for the same page again.
                        page++; //페이지 수 증가
                    } catch (Exception e) {
                        Debug.err(e);
                        // A parse failure here only hides the footer and logs; no retry snackbar
                        // is shown, unlike failed and error.
                        footer.setVisibility(View.GONE);
                        errorLog(e.getClass().getName() + ":" + e.getMessage()
                                + " -> " + e.getStackTrace()[0].toString(), responseUrl);
                    }
                }

                @Override
                public void failed() {
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadMore();
                                }
                            });
                }

                @Override
                public void error() {
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadMore();
                                }
                            });
                }

                @Override
                public void errorLog(String errorLog, String responseUrl) {
                    app.saveErrorLog(activity, responseUrl, url, httpParams[1], errorLog);
                }
            });
        } else {
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadMore();
                        }
                    });
        }
    }

    //마지막 새로고침 이후의 새 게시물을 받아와 목록 앞쪽에 추가
    public void dataAdd() {
        // Checks connectivity before building the request and only shows a toast when offline, so
        // no error UI is involved.
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }
        if(app.metaDataExist()) {
            String url = BaseApp.getMetaData().getNewsFeedActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            // Sends last_time instead of page and limit, asking for items newer than refreshTime.
            String[] httpParams = new String[]{
                    "mode", "news_list",
                    "cafeNo", getCamp().getNo(),
                    "last_time", String.valueOf(refreshTime),
                    "category", categoryNo
            };
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseUrl) {
                    try {
                        HashMap<String, Object> resp = (HashMap<String, Object>)result;
                        ArrayList<HashMap<String, Object>> postList = (ArrayList<HashMap<String, Object>>)resp.get("list");

                        // Walks the response backwards and inserts each item at the same spot, so
                        // the response's first item ends up highest in the list.
                        for(int k = postList.size()-1; k >=0; k--) {
                            //유형 가져와서 각 게시물에 대한 분기를 나눠 주는 부분
                            String writeType = (String)postList.get(k).get("type");
                            switch (writeType) {
                                case "notice": // 게시물이 공지사항인 경우
                                    CampPost postNotice = new CampPost(postList.get(k));
                                    //없데이트전에 미리 값들을 추가해 줌
                                    noticeList.add(0, postNotice);
                                    data.add(0, postNotice);
                                    postAdapter.notifyItemInserted(0); // 새로 추가된 아이템만 새로고침 해줌
                                    // The row pushed down from position 0 is rebound as well.
                                    postAdapter.notifyItemChanged(1); //기존에 있던 애 변경
                                    break;
                                case "post": // 일반 게시물로 분기처리함
                                    CampPost post = new CampPost(postList.get(k));
                                    //카테고리 처리
                                    if (!categoryNo.equals("")) {
                                        if (post.getCategoryNo() == null
                                                || !post.getCategoryNo().equals(categoryNo)) {
                                            break;
                                        }
                                    }
                                    campEventList.add(0, postList.get(k));
                                    // New posts go right after the notice and premium blocks.
                                    // Example: with 2 notices and 1 premium event the post lands
                                    // at index 3.
                                    data.add(premiumEventSize + noticeList.size(), post);
                                    postAdapter.notifyItemInserted(premiumEventSize + noticeList.size());
                                    break;
                                case "event":
                                    //이미 가지고 있는 이벤트라면 경우는 게시물을 보여줄 필요가 없다
                                    //신규 게시글일 경우에만 보여줌
                                    SimpleEvent event = new SimpleEvent(postList.get(k));
                                    boolean duplicated = false;
                                    for (int j = 0; j < eventList.size(); j++) {
                                        // An event whose no is already in eventList is skipped, so
                                        // a repeat from the server adds nothing.
                                        if (eventList.get(j).get("no").equals(event.getNo())) {
                                            duplicated = true;
                                            break;
                                        }
                                    }
                                    if (!duplicated) {
                                        eventList.add(postList.get(k));
                                        campEventList.add(0, postList.get(k));
                                        data.add(premiumEventSize + noticeList.size(), new SimpleEvent(postList.get(k)));
                                        postAdapter.notifyItemInserted(premiumEventSize + noticeList.size());
                                    }
                                    break;
                            }
                        }
                        // Scrolls up so the inserted items come into view.
                        postListView.smoothScrollToPosition(0);
                        refreshTime = (System.currentTimeMillis() / 1000) + 10; // 10초 더함.
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage()
                                + " -> " + e.getStackTrace()[0].toString(), responseUrl);
                    }
                }

                @Override
                public void failed() {
                    activity.toast(getString(R.string.info_get_failed));
                }

                @Override
                public void error() {
                    activity.toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorLog, String responseUrl) {
                    app.saveErrorLog(activity, responseUrl, url, httpParams[1], errorLog);
                }
            });
        } else {
            activity.toast(getString(R.string.info_get_failed));
        }
    }

    /**
     * position is a data index. While a notice, an item's noticeList index equals that position;
     * while a post, its campEventList index is position minus premiumEventSize minus the notice
     * count. A null post means the item was deleted, and before then picks which list it is
     * removed from.
     */
    public void dataChange(int position, CampPost post, String before, String after) { // 공지를 일반으로, 일반을 공지로
        if(post != null) {
            if(before != null && after != null) {
                switch (before) {
                    case "notice":
                        switch (after) {
                            case "notice":
                                // An edited notice stays a notice and is replaced in place at the
                                // same index in both lists.
                                noticeList.set(position, post);
                                data.set(position, post);
                                postAdapter.notifyItemChanged(position);
                                break;
                            case "post":
                                noticeList.remove(position);
                                data.remove(position);
                                postAdapter.notifyItemRemoved(position);

                                // The moved post is added to the timeline and re-sorted so its
                                // insert position follows from its wdate.
                                campEventList.add(post.getData());
                                // 게시글 시간순 재정렬
                                Collections.sort(campEventList, new Comparator<HashMap<String, Object>>() {
                                    @Override
                                    public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                                        return Integer.compare(Integer.parseInt((String) rhs.get("wdate")),
                                                Integer.parseInt((String) lhs.get("wdate")));
                                    }
                                });
                                // Uses the notice count after the removal above. Example: 1 notice
                                // left, 2 premium events and sorted index 3 give data position 6.
                                int postInsertPosition = campEventList.indexOf(post.getData()) + noticeList.size() + premiumEventSize;

                                data.add(postInsertPosition, post);
                                postAdapter.notifyItemInserted(postInsertPosition);
                                break;
                        }
                        break;
                    case "post":
                        switch (after) {
                            case "notice":
                                // Example: position 5 with 2 notices and 1 premium event removes
                                // timeline index 2; this runs before noticeList grows, so the
                                // offset is still right.
                                campEventList.remove(position - premiumEventSize - noticeList.size());
                                data.remove(position);
                                postAdapter.notifyItemRemoved(position);

                                noticeList.add(post);
                                // 게시글 시간순 재정렬
                                Collections.sort(noticeList, new Comparator<CampPost>() {
                                    @Override
                                    public int compare(CampPost lhs, CampPost rhs) {
                                        return Integer.compare(rhs.getWriteDate(), lhs.getWriteDate());
                                    }
                                });
                                // After the newest-first sort the notice's index in noticeList is
                                // also its data position.
                                int noticeInsertPosition = noticeList.indexOf(post);
                                data.add(noticeInsertPosition, post);
                                postAdapter.notifyItemInserted(noticeInsertPosition);
                                // When the moved notice becomes the first row, the row it pushed
                                // down to position 1 is rebound too.
                                if (noticeInsertPosition == 0) {
                                    postAdapter.notifyItemChanged(1);
                                }
                                postListView.smoothScrollToPosition(0);

                                break;
                            case "post":
                                // A post edited in place keeps its timeline slot, and its stored
                                // map is replaced with the edited data.
                                campEventList.set(position - premiumEventSize - noticeList.size(), post.getData());
                                data.set(position, post);
                                postAdapter.notifyItemChanged(position);
                                break;
                        }
                        break;
                }
            }
        } else {
            switch (before) {
                case "notice":
                    noticeList.remove(position);
                    data.remove(position);
                    postAdapter.notifyItemRemoved(position);
                    break;
                case "post":
                    // The timeline entry is removed by its map rather than by index, so it no
                    // longer depends on the offset arithmetic.
                    CampPost tmpPost = (CampPost) data.get(position);
                    campEventList.remove(tmpPost.getData());
                    data.remove(position);
                    postAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    }

    //어댑터에게 데이터 변경을 알려줌
    public void notifyData() {
        // Lets other code force a full redraw after changing items in data; the notify always runs
        // on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the post view with isCommentClick set, for a tap on a post's comment area. position
     * must be a data index holding a CampPost, because the cast below assumes it.
     */
    public void commentClick(int position) {
        if (position >= 0 && position < data.size()) // 보여지는 위치 좌표값(position)에 따라서 해당 장소를 박스가 범위를 가져야하는 부분
        {
            CampPost campPost = (CampPost) data.get(position);
            // The hide lookup runs before the membership test, so it also happens for non-members.
            CampPostHideDB postHideDB = new CampPostHideDB(activity);
            postHideDB.getReadableDatabase();
            boolean postHide = postHideDB.isPostHide(getCamp().getNo(), campPost.getNo(), "post");
            postHideDB.close();

            if (getCamp().isMemberMe()) {
                //아이디니?
                if (!postHide && (!campPost.isDelPost() || getCamp().isOwner(app.getMyID()) || getCamp().isCampManagerMe())) {
                    Bundle args = new Bundle();
                    args.putSerializable("camp", getCamp());
                    //여기서도 해당 포스트 정보를 같이 맵핑함 그 게시물 한관해서
                    args.putSerializable("post", campPost);
                    args.putStringArrayList("managerList", managerList);
                    args.putBoolean("isCommentClick", true); // 댓글 클릭에서 들어왔습니다.
                    args.putInt("position", position);
                    args.putInt("requestCode", POST_EDITED);
                    //뷰 포스터 페이지로 ㄱㄱㄱ하는 부분
                    activity.fragmentPush(CampPostViewActivity.class, args);
                }
            } else {
                activity.toast(R.string.camp_join_plz);
            }
        }
    }

    /**
     * Same gate and bundle as commentClick, without isCommentClick, after stopping every video
     * holder first.
     */
    public void postClick(int position) {
        if (position >= 0 && position < data.size()) // 보여지는 위치 좌표값(position)에 따라서 해당 장소를 박스가 범위를 가져야하는 부분
        {
            CampPost campPost = (CampPost) data.get(position);

            //일단 액티비티로 가기전에 재생 중이던 비디오는 멈춤!(뷰 포스터 페이지로 이동 시)
            if (postAdapter.getArraySize() != -1) {
                for (int i = 0; i < postAdapter.getArraySize(); i++) {
                    if (postAdapter.getVideoHolder(i) != null) {
                        postAdapter.stopVideo(postAdapter.getVideoHolder(i));
                    }
                }
            }

            CampPostHideDB postHideDB = new CampPostHideDB(activity);
            postHideDB.getReadableDatabase();
            boolean postHide = postHideDB.isPostHide(getCamp().getNo(), campPost.getNo(), "post");
            postHideDB.close();

            if (getCamp().isMemberMe()) {
                if (!postHide && (!campPost.isDelPost() || getCamp().isOwner(app.getMyID()) || getCamp().isCampManagerMe())) {
                    Bundle args = new Bundle();
                    args.putSerializable("camp", getCamp());
                    //여기서도 해당 포스트 정보를 같이 맵핑함 그 게시물 한관해서
                    args.putSerializable("post", campPost);
                    args.putStringArrayList("managerList", managerList);
                    args.putInt("position", position);
                    args.putInt("requestCode", POST_EDITED);
                    //뷰 포스터 페이지로 ㄱㄱㄱ하는 부분
                    activity.fragmentPush(CampPostViewActivity.class, args);
                }
            } else {
                activity.toast(R.string.camp_join_plz);
            }
        }
    }

    /**
     * The dialog lists the two reasons in order, and the chosen label's localized text is passed
     * on as the report description.
     */
    public void showPostReportMenu(final CampPost post) {
        final String[] items = new String[]{
                getString(R.string.post_report_objectionable),
                getString(R.string.post_report_spam)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.post_report);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                postReport(post, items[i]);
            }
        });
        builder.create().show();
    }
    /**
     * Reports a post to the blacklist endpoint with the post number and its writer's code. The
     * loading dialog is shown before the request, and every callback hides it again.
     */
    private void postReport(CampPost post, String reason) {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }
        if(app.metaDataExist()) {
            String url = BaseApp.getMetaData().getBlackListActionUrl();
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            String[] httpParams = new String[]{
                    "mode", "save",
                    "camp_no", getCamp().getNo(),
                    "content_type", "post",
                    "content_no", post.getNo(),
                    "description", reason,
                    "content_ucode", post.getWriterCode()
            };
            activity.showLoadingDlg();
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseUrl) {
                    activity.hideLoadingDlg();
                    try {
                        HashMap<String, String> resp = (HashMap<String, String>)result;
                        String header = resp.get("header");
                        // Anything other than a header of "OK" is treated as a failed report, and
                        // the raw response is logged.
                        if(header.equals("OK"))
                            activity.toast(R.string.post_report_success);
                        else {
                            failed();
                            errorLog(String.valueOf(result), responseUrl);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage()
                                + " -> " + e.getStackTrace()[0].toString(), responseUrl);
                    }
                }

                @Override
                public void failed() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.post_report_failed);
                }

                @Override
                public void error() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorLog, String responseUrl) {
                    app.saveErrorLog(activity, responseUrl, url, httpParams[1], errorLog);
                }
            });
        } else {
            activity.toast(R.string.post_report_failed);
        }
    }

    /**
     * Rebuilds data from the stored lists without a request, so events whose on-air state changed
     * move between the premium block and the timeline.
     */
    public void changeOnAirStatus() {
        showData();
    }

    /**
     * True only for a connected Wi-Fi network; any exception while reading the active network is
     * treated as having none, so autoplay stays off.
     */
    public boolean netWorkStatus() {
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = conMan.getActiveNetworkInfo();
        } catch (Exception e) {
            //activeNetwork is null
        }
        boolean isWifiConn = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

        return isWifiConn;
    }

    /**
     * Takes effect on the next refresh, loadMore or dataAdd; the current rows are not filtered
     * again.
     */
    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public void showRefreshing(boolean isRefresh) {
        refreshLayout.setRefreshing(isRefresh);
    }

    public void watchHeartAd(boolean isFullDisplay) {
        postAdapter.watchHeartAd(isFullDisplay);
        // With 200 ms total and a 1000 ms interval, this works as a single delay of about 200 ms
        // before the full redraw.
        new CountDownTimer(200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                postAdapter.notifyDataSetChanged();
            }
        }.start();
    }
}
