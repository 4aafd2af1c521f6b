/*
 * Shows a list of notices followed by alarm history entries, with swipe-to-refresh, paging and
 * tap-through to posts, camps and notices. After the views are built, refresh() requests recent
 * notices and, only once they arrive, getAlarmList() requests the first history page and rebuilds
 * the shared data list as notices then alarms, resetting the paging state. loadMore() appends
 * later history pages using the page counter and the atlast flag. Taps on post-type alarms go
 * through moveToPost(), which fetches the camp and then the post on a background thread before
 * opening a screen. Every request failure shows an indefinite snackbar whose retry re-runs the
 * same step.
 */
package melvivio.stime.bonihaniapp.main.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.bonihaniapp.main.adapter.FrontAlarmAdapter;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.NoticeBoardActivity;
import melvivio.stime.module.object.AlarmItem;
import melvivio.stime.module.object.NoticeItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Implements OnRefreshListener so that a swipe on refreshLayout calls onRefresh(), which reloads
 * everything through refresh().
 */
public class FrontAlarmFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, cast in init(); the cast throws ClassCastException if the fragment is
     * attached to any other activity type.
     */
    private FrontPageActivity activity;
    private STimeApp app;

    private View rootArea;
    private ListView alarmListView;
    private FrontAlarmAdapter alarmAdapter;
    private View footer, emptyTextArea;
    private TyaSwipeRefreshLayout refreshLayout;
    /**
     * Taken from a static field of FrontPageActivity in init(), where this fragment registers
     * itself through putFragment().
     */
    private FrontPageActivity frontMainFrag; //main 프래그먼트들을 조작하기 위해

    /**
     * Backing list shared with alarmAdapter, which receives this reference in bindUIComponents();
     * it is cleared and refilled in place, so notifyDataSetChanged() is enough for the list to
     * show new contents. NoticeItem objects come first, then AlarmItem objects.
     */
    private ArrayList<Object> data = new ArrayList<>(); //alarm data
    private ArrayList<Object> noticeData = new ArrayList<>(); //notice data

    /**
     * Next history page loadMore() requests; getAlarmList() loads page 1 and resets this to 2, and
     * each appended page increments it.
     */
    private int page = 2; //초기 1페이지 로드 후 바로 추가 요청하는 것을 방지하고자 함
    /**
     * Starts true, so loadMore() does nothing until getAlarmList() has loaded a non-empty list; it
     * becomes true again when a later page comes back empty.
     */
    private boolean atlast = true; //더 불러올 항목이 없으면 true

    /**
     * camp and post are written by moveToPost()'s background thread and read in its
     * onPostExecute() on the main thread.
     */
    private Camp camp;
    private CampPost post;

    /**
     * The order matters: init() sets activity, which setRefreshLayout() needs, and
     * bindUIComponents() must create refreshLayout and rootArea before refresh() uses them.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.front_alarm_fragment, container, false);

        init();
        bindUIComponents(rootView);
        bindListeners();
        refresh();

        return rootView;
    }

    private void init() {
        activity = (FrontPageActivity) getActivity();
        app = (STimeApp) activity.getApplication();
        frontMainFrag = FrontPageActivity.frontMainFrag;
        frontMainFrag.putFragment(this);
    }

    public void setTopFragment(){
        app.setTopFragment(this);
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void bindUIComponents(View rootView) {

        rootArea = rootView.findViewById(R.id.rootArea);

        // Loading footer inflated without a parent and kept hidden; loadMore() shows it while a
        // page request is in flight.
        footer = getActivity().getLayoutInflater().inflate(R.layout.loading_dlg, null, false);
        footer.setVisibility(View.GONE);

        emptyTextArea = rootView.findViewById(R.id.emptyTextArea);

        alarmListView = (ListView) rootView.findViewById(R.id.alarmListView);
        // The footer occupies list position data.size(), which is why the click handler ignores
        // positions at or past that index.
        alarmListView.addFooterView(footer);
        alarmAdapter = new FrontAlarmAdapter(activity, data);
        alarmListView.setAdapter(alarmAdapter);

        // The spin animation is started once here; afterwards only the footer's visibility
        // changes.
        ImageView progressBar = (ImageView) footer.findViewById(R.id.loading);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading);
        progressBar.setAnimation(anim);
        anim.start();

        setRefreshLayout(rootView);
    }

    private void setRefreshLayout(View rootView) {
        // The refresh spinner travels from offset 0 down to actionBarHeight pixels, so it comes to
        // rest at the action bar's height rather than at the very top.
        int actionBarHeight = activity.getActionBarHeight();

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setProgressViewOffset(true, 0, actionBarHeight);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.parseColor("#00AEEF"));
        // Pull distance, in pixels, needed before a swipe triggers onRefresh().
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void bindListeners(){

        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Taps on the footer row fall past the end of data and are ignored.
                if (position >= data.size()) {
                    return;
                }
                Object o = data.get(position);

                Debug.log("FrontAlarmFragment, data: "+data);
                Bundle bundle;


                if(o instanceof AlarmItem) {
                    AlarmItem item = (AlarmItem) o;
                    String type = item.getType();

                    // Post, photo, link, vote and comment alarms all open the same post view,
                    // which first needs the camp and post loaded over the network.
                    switch (type) {
                        case AlarmItem.POST:
                        case AlarmItem.PHOTO:
                        case AlarmItem.LINK:
                        case AlarmItem.VOTE:
                        case AlarmItem.COMMENT:

                            moveToPost(String.valueOf(item.getCampNo()), String.valueOf(item.getPostNo()));
                            break;

                        default:
                            // A substring match: any type containing CAMP_ACT opens the camp's
                            // main screen, built directly from the alarm's own fields with no
                            // network call.
                            if (type.contains(AlarmItem.CAMP_ACT)) {

                                Camp camp = new Camp(String.valueOf(item.getCampNo()), item.getCampName(), item.getCampHost());
                                bundle = new Bundle();
                                bundle.putSerializable("targetCls", CampMainActivity.class);
                                bundle.putSerializable("camp", camp);
                                activity.push(MainActivity.class, bundle, "message");
                            }
                            else if(type.equals("12")){
                                activity.push(NoticeBoardActivity.class);
                            }
                            break;
                    }
                }else if(o instanceof NoticeItem) {
                    NoticeItem item = (NoticeItem) o;
                    bundle = new Bundle();
                    bundle.putString("notice", item.getNo());
                    activity.push(NoticeBoardActivity.class, bundle, "message");
                }

            }
        });

    }

    private void moveToPost(final String campNo, final String postNo){
        // Checked before the loading dialog is shown, so an offline tap only shows a toast.
        if(!Util.isNetworkAvailable(activity)){
            activity.toast(R.string.plz_check_network);
            return;
        }

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // Result codes read by onPostExecute(): "true" opens the post, "deleted_post"
                // shows a toast, and anything else, including this default, shows access denied.
                // So missing metadata, a non-OK header, a null post URL or any exception all end
                // in the access-denied toast.
                String result = "false";

                try{
                    if(app.metaDataExist()) {
                        String auth = Util.getAuthCookie(app.getGSession());
                        String actionUrl = STimeApp.getMetaData().getCampActionUrl();

                        // First request loads the camp by number; the camp's host then selects the
                        // URL for the post request.
                        String[] httpParams = {"mode", "cafe", "cafeNo", campNo};
                        Type type = new TypeToken<HashMap<String, Object>>() {
                        }.getType();
                        String jsonStr = Http2.get(actionUrl, httpParams, auth);
                        Gson gson = new Gson();
                        HashMap map = gson.fromJson(jsonStr, type);

                        // If the response has no "header" key, this throws, the catch logs it, and
                        // result stays "false".
                        if(map.get("header").equals("OK")) {
                            HashMap contentMap = (HashMap) map.get("content");
                            camp = new Camp(contentMap);

                            actionUrl = STimeApp.getMetaData().getCampPostActionUrl(camp.getHost());

                            if(actionUrl != null) {

                                String[] postParams = {"mode", "post", "postNo", postNo};
                                jsonStr = Http2.get(actionUrl, postParams, auth);

                                HashMap mapPost = gson.fromJson(jsonStr, type);
                                if(mapPost.get("header").equals("OK")) {
                                    post = new CampPost((HashMap) mapPost.get("content"));

                                    // A post that comes back OK but without a number is treated as
                                    // deleted.
                                    if(post.getNo() == null){
                                        result = "deleted_post";
                                    }else {
                                        result = "true";
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e){
                    Debug.err(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog shown before execute() is hidden here first, whatever the result.
                app.hideLoadingDlg();
                switch (result){
                    case "true":

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("targetCls", CampPostViewActivity.class);
                        bundle.putSerializable("camp", camp);
                        bundle.putSerializable("post", post);
                        bundle.putBoolean("isAlarm", true);
                        activity.push(MainActivity.class, bundle, "message");

                        break;

                    case "deleted_post":
                        activity.toast(R.string.deleted_post);
                        break;

                    default:
                        activity.toast(R.string.access_denied);
                        break;
                }
            }
        };
        app.showLoadingDlg();
        // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refresh() {
        // Clears any retry snackbar from an earlier failure before a new attempt.
        activity.dismissSnackbar();

        if (app.metaDataExist()) {
            final String actionUrl = STimeApp.getMetaData().getNoticeActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            final String[] httpParams = {"mode", "recentLists"};

            refreshLayout.setRefreshing(true);
            new HttpAsyncTask().run(actionUrl, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object output, final String jsonStr) {

                    try {
                        // Clearing before refilling keeps repeated refreshes from duplicating
                        // notices.
                        if (noticeData != null) {
                            noticeData.clear();
                        } else {
                            noticeData = new ArrayList<>();
                        }

                        ArrayList notices= (ArrayList) output; //미리 파서에서 파싱된 맵들의 어레이

                        if (notices != null) {
                            for (Object noticeMap : notices) {
                                HashMap map = (HashMap) noticeMap;
                                NoticeItem noticeItem = new NoticeItem(map);

                                noticeData.add(noticeItem);
                            }
                        }

                        // The alarm request starts only after notices have been stored, so data
                        // always lists notices before alarms. The refresh spinner stays on until
                        // getAlarmList()'s callback stops it.
                        getAlarmList();

                    } catch (final Exception e) {
                        Debug.err(e);
                        error();
                        // The logged message joins the exception class, its message and its first
                        // stack frame, and is saved with the raw JSON.
                        errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), jsonStr);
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
                public void errorLog(String errorMessage, String jsonStr) {
                    // httpParams[1] is the mode value, here "recentLists", stored with the URL,
                    // raw JSON and message.
                    app.saveErrorLog(activity, jsonStr, actionUrl, httpParams[1], errorMessage);
                }
            });
        } else {
            // Without metadata no request is made; the spinner stops and the snackbar offers a
            // retry of the whole refresh.
            refreshLayout.setRefreshing(false);
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    public void getAlarmList(){
        // Reads metadata without calling metaDataExist(); within this class it runs only from
        // refresh()'s success path, after that check has passed.
        final String actionUrl = STimeApp.getMetaData().getHistoryActionUrl();
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

        // Always page 1 with 20 items; later pages come from loadMore().
        final String[] httpParams = {"mode", "news_list", "limit", "20", "page", "1"};
        new HttpAsyncTask().run(actionUrl, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public void completed(Object output, String jsonStr) {
                // Stops the spinner first, so it ends on every outcome of this callback.
                refreshLayout.setRefreshing(false);
                try{
                    // data is rebuilt from scratch: cleared, then notices, then the alarms from
                    // this response.
                    if (data != null) {
                        data.clear();
                    } else {
                        data = new ArrayList<>();
                    }

                    if(noticeData != null){
                        data.addAll(noticeData);
                    }

                    HashMap map = (HashMap) output;
                    ArrayList list = (ArrayList) map.get("list");

                    // "list" is read before the header check but only used when the header is
                    // "OK".
                    if(map.get("header").equals("OK")) {

                        if (list != null) {
                            for (Object e : list) {
                                HashMap alarmMap = (HashMap) e;

                                AlarmItem item = new AlarmItem(alarmMap);
                                data.add(item);
                            }
                        }

                        // Notices count too: with 3 notices and 0 alarms, data holds 3 items, so
                        // the list is shown and paging is enabled.
                        if (!data.isEmpty()) {
                            emptyTextArea.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);

                            alarmAdapter.notifyDataSetChanged();

                            // A fresh first page re-enables paging and points the next loadMore()
                            // at page 2.
                            atlast = false;
                            page = 2;
                        } else {
                            emptyTextArea.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-OK header shows the retry snackbar and logs the whole response map
                        // as text.
                        failed();
                        errorLog(map+"", jsonStr);
                    }
                } catch (Exception e){
                    Debug.err(e);
                    error();
                    errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), jsonStr);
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
            public void errorLog(String errorMessage, String jsonStr) {
                app.saveErrorLog(activity, jsonStr, actionUrl, httpParams[1], errorMessage);
            }
        });
    }

    /**
     * Appends the next history page to data; the request uses the same URL and limit as
     * getAlarmList() with the current page number.
     */
    public void loadMore() {
        if (atlast) { //더이상 로드할 게시물이 없음
            return;
        }

        activity.dismissSnackbar();
        footer.setVisibility(View.VISIBLE);

        if (app.metaDataExist()) {
            final String actionUrl = STimeApp.getMetaData().getHistoryActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            // After a first load, page is 2, so this asks for page 2; a successful non-empty
            // response moves page to 3.
            final String[] httpParams = {"mode", "news_list", "limit", "20", "page", String.valueOf(page)};

            new HttpAsyncTask().run(actionUrl, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object output, String jsonStr) {
                    try {

                        HashMap map = (HashMap) output;
                        ArrayList list = (ArrayList) map.get("list");

                        if(map.get("header").equals("OK")) {

                            // An empty or missing list means no more entries: paging stops and
                            // page is not advanced.
                            if (list == null || list.isEmpty()) {
                                atlast = true;
                                footer.setVisibility(View.GONE);
                                return;
                            }

                            for (Object e : list) {

                                HashMap alarmMap = (HashMap) e;

                                AlarmItem item = new AlarmItem(alarmMap);
                                data.add(item);
                            }

                            alarmAdapter.notifyDataSetChanged();

                            footer.setVisibility(View.GONE);
                            // page advances only after items were appended, so a retry after a
                            // failure asks for the same page again.
                            page++;
                        } else {
                            failed();
                            errorLog(map+"", jsonStr);
                        }

                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), jsonStr);
                    }
                }

                @Override
                public void failed() { //에러메세지 출력
                    // Hides the footer and offers a retry that calls loadMore() again rather than
                    // a full refresh.
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }

                @Override
                public void error() { //함수내부 Exception이 발생한 경우
                    // Reached when completed() throws; the retry again repeats only this page
                    // request.
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }

                @Override
                public void errorLog(String errorMessage, String jsonStr) {
                    app.saveErrorLog(activity, jsonStr, actionUrl, httpParams[1], errorMessage);
                }
            });
        } else {
            // With no metadata nothing is requested; page and atlast are unchanged, so the retry
            // asks for the same page.
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }
    }
}
