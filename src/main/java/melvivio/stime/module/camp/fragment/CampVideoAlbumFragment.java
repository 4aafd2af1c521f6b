/*
 * Lists a camp's posts that carry a video, fetched from the camp post action URL in server pages
 * of 20 and shown in a vertical RecyclerView with pull-to-refresh. onCreateView must run init
 * before bindUIComponents, because the adapter and the refresh offset read the host activity and
 * the shared CampMainActivity.campMainFrag instance. loadVideoList requests page 1, keeps only
 * entries whose vod value is present and is neither empty nor ":", and replaces videoList.
 * loadMore appends later pages. The page and atlast fields link the two: a successful refresh
 * resets paging to page 2, and an empty page blocks loadMore until the next refresh.
 */
package melvivio.stime.module.camp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.camp.adapter.CampVideoAlbumAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.ItemClickSupport;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

//동영상이 첨부된 게시물들을 모아 보여주는 프래그먼트
public class CampVideoAlbumFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sent as the "requestCode" entry of the bundle passed to CampPostViewActivity when a row is
     * clicked.
     */
    private static final int POST_EDITED = 12;

    private BaseApp app;
    /**
     * Set in init by casting getActivity(), so a host that is not a MainActivity fails there with
     * a ClassCastException.
     */
    private MainActivity activity;
    /**
     * Read from the static CampMainActivity.campMainFrag field. It supplies the current camp, the
     * tab height for the refresh spinner, and is passed to the adapter.
     */
    private CampMainActivity campMainFrag;

    private TyaSwipeRefreshLayout refreshLayout;
    private RecyclerView videoListView;
    private CampVideoAlbumAdapter videoAlbumAdapter;
    /**
     * This list is given to the adapter when the adapter is built. Both loads change it in place
     * and then notify the adapter, rather than assigning a new list.
     */
    private ArrayList<HashMap<String, Object>> videoList = new ArrayList<>();
    /**
     * Loading row, hidden at first. loadMore shows it before a request, and it is hidden again
     * once a page arrives or removed when a page comes back empty.
     */
    private View footer;

    private View rootArea;

    /**
     * The next server page loadMore will request. loadVideoList sets it to 2 after loading page 1,
     * and loadMore adds one after each non-empty page.
     */
    private int page = 1;
    /**
     * While true, loadMore returns at once. It starts true, so no paging happens before
     * loadVideoList has succeeded once, and it becomes true again when a page comes back empty.
     */
    private boolean atlast = true;

    /**
     * init must come first because bindUIComponents uses activity and campMainFrag. bindListeners
     * must come after bindUIComponents because it attaches to videoListView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.camp_album_fragment, container, false);

        init();
        bindUIComponents(view);
        bindListeners();

        return view;
    }

    /**
     * Looks the camp up through campMainFrag on every call, so requests and clicks use whatever
     * camp it holds at that moment.
     */
    private Camp getCamp() {
        return campMainFrag.getCamp();
    }

    private void init() {
        activity = (MainActivity)getActivity();
        app = (BaseApp) activity.getApplication();
        campMainFrag = CampMainActivity.campMainFrag;
        campMainFrag.putFragment(this);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);

        // The footer is inflated with no parent, and no code here adds it to the list.
        footer = getActivity().getLayoutInflater().inflate(R.layout.loading_dlg, null, false);
        footer.setVisibility(View.GONE);

        videoListView = (RecyclerView) view.findViewById(R.id.photoGridView);
        videoListView.setLayoutManager(new LinearLayoutManager(activity));
        videoListView.setNestedScrollingEnabled(false);
        videoAlbumAdapter = new CampVideoAlbumAdapter(activity, campMainFrag, videoList);
        videoListView.setAdapter(videoAlbumAdapter);

        setRefreshLayout(view);
    }

    private void setRefreshLayout(View view) {
        // The spinner comes to rest at 1.5 times the tab height. For example, a tab height of 100
        // px gives (int)150.0 = 150, so setProgressViewOffset(true, 0, 150) scales the spinner in
        // from the top to 150 px.
        int refreshPositionHeight = (int)(campMainFrag.getTabHeight() * 1.5F);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setProgressViewOffset(true, 0, refreshPositionHeight);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));
        // A pull of 30 px is enough to start a refresh.
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    /**
     * Every swipe reloads from page 1 through loadVideoList, which discards any pages already
     * added by loadMore.
     */
    public void onRefresh() {
        loadVideoList();
    }

    private void bindListeners() {
        ItemClickSupport.addTo(videoListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    CampPost post = new CampPost(videoList.get(position));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", getCamp());
                    bundle.putSerializable("post", post);
                    bundle.putInt("requestCode", POST_EDITED);

                    activity.fragmentPush(CampPostViewActivity.class, bundle);
                } catch (Exception e) {
                    activity.toast(R.string.info_get_fail_retry_confirm);
                }
            }
        });
    }

    /**
     * With no network, the method only stops the spinner and returns, with no message shown. With
     * network, any old snackbar is dismissed before the request starts.
     */
    public void loadVideoList() {
        if (!Util.isNetworkAvailable(activity)) {
            refreshLayout.setRefreshing(false);
            return;
        }

        activity.dismissSnackbar();
        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getCampPostActionUrl(getCamp().getHost());
            Type returnType = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();

            // Parameters are flat name/value pairs, so index 1 holds the mode "videoList", which
            // errorLog reports. A refresh always asks for page 1 with a limit of 20.
            final String[] httpParams = new String[]{
                "mode", "videoList",
                "cafeNo", getCamp().getNo(),
                "page", "1",
                "limit", "20",
            };

            (new HttpAsyncTask()).run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, returnType, new WebActionCallerInterface() {
                // The result is cast to a list of maps. A null result makes the for loop throw,
                // and a result of another type throws on the cast; both land in the catch below.
                public void completed(Object result, String resultText) {
                    refreshLayout.setRefreshing(false);
                    try {
                        ArrayList<HashMap<String, Object>> videoPosts = new ArrayList<>();
                        // 동영상 정보가 있는 게시물만 목록에 추가
                        for (HashMap<String, Object> post: (ArrayList<HashMap<String, Object>>) result) {
                            // A post is kept only when vod is non-null and its String.valueOf text
                            // is neither "" nor ":". Non-string values are kept whenever their
                            // text passes the same test.
                            if (post.get("vod") != null) {
                                String vod = String.valueOf(post.get("vod"));
                                if (!vod.isEmpty() && !vod.equals(":"))
                                    videoPosts.add(post);
                            }
                        }
                        // The filtered posts replace the whole list. The adapter notice is posted
                        // through runOnUiThread so that it runs on the main thread whatever thread
                        // this callback uses.
                        videoList.clear();
                        videoList.addAll(videoPosts);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoAlbumAdapter.notifyDataSetChanged();
                            }
                        });
                        // Page 1 is now loaded, so the next loadMore asks for page 2. The page
                        // counts server pages, not kept rows: a page of 20 with 5 video posts
                        // still counts as loaded.
                        page = 2;
                        atlast = false;
                    } catch(Exception e) {
                        // The exception is logged, the callback's own error snackbar is shown, and
                        // a record is saved in the form "Class:message -> first stack frame" along
                        // with the raw response text.
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultText);
                    }
                }

                // The spinner is stopped, then an indefinite snackbar is shown whose retry action
                // runs loadVideoList again.
                public void failed() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        public void onClick(View v) {
                            loadVideoList();
                        }
                    });
                }

                // Same as failed, but with the temporary-connection message.
                public void error() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        public void onClick(View v) {
                            loadVideoList();
                        }
                    });
                }

                // Saves the response text, the URL and the request mode httpParams[1]
                // ("videoList") with the error text.
                public void errorLog(String errorText, String resultText) {
                    app.saveErrorLog(activity, resultText, url, httpParams[1], errorText);
                }
            });
        } else {
            // Without metadata there is no URL to build, so only a retry snackbar is shown.
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                public void onClick(View v) {
                    loadVideoList();
                }
            });
        }
    }

    /**
     * This method does not touch refreshLayout. Progress is shown only through the footer row.
     */
    public void loadMore() {
        if (atlast) {
            return;
        }
        activity.dismissSnackbar();
        footer.setVisibility(View.VISIBLE);

        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getCampPostActionUrl(getCamp().getHost());
            Type returnType = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
            // Uses the current page value. page is increased only after a non-empty response, so a
            // failed request asks for the same page again on the next call.
            final String[] httpParams = new String[]{
                "mode", "videoList",
                "cafeNo", getCamp().getNo(),
                "page", String.valueOf(page),
                "limit", "20",
            };
            (new HttpAsyncTask()).run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, returnType, new WebActionCallerInterface() {
                public void completed(Object result, String resultText) {
                    try {
                        ArrayList<HashMap<String, Object>> morePostList = (ArrayList<HashMap<String, Object>>) result;
                        // A null or empty page marks the end. atlast blocks further calls until
                        // loadVideoList resets it, and the footer is removed from the adapter and
                        // hidden.
                        if (morePostList == null || morePostList.isEmpty()) {
                            atlast = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoAlbumAdapter.removeFooter(footer);
                                    footer.setVisibility(View.GONE);
                                }
                            });
                            return;
                        } else {
                            // The size is captured before posts are added, so the notice covers
                            // exactly the new rows. For example, with 12 rows and 3 kept posts,
                            // the call is notifyItemRangeInserted(12, 3).
                            final int startPosition = videoList.size();

                            // Counts only the posts that pass the same vod test used in
                            // loadVideoList, not the size of the server page.
                            int itemCount = 0;
                            for (HashMap<String, Object> post: morePostList) {
                                if (post.get("vod") != null) {
                                    String vod = String.valueOf(post.get("vod"));
                                    if (!vod.isEmpty() && !vod.equals(":")) {
                                        videoList.add(post);
                                        itemCount++;
                                    }
                                }
                            }

                            final int finalItemCount = itemCount;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    footer.setVisibility(View.GONE);
                                    videoAlbumAdapter.notifyItemRangeInserted(startPosition, finalItemCount);
                                }
                            });

                            // Advances even when no post on this page passed the filter, because
                            // the server page was still consumed.
                            page++;
                        }
                    } catch(Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultText);
                    }
                }

                // The retry action reloads from page 1 through loadVideoList instead of calling
                // loadMore again.
                public void failed() {
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        public void onClick(View v) {
                            loadVideoList();
                        }
                    });
                }

                // Same as failed, but with the temporary-connection message. Its retry also runs
                // loadVideoList.
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        public void onClick(View v) {
                            loadVideoList();
                        }
                    });
                }

                // Records the same details as the errorLog in loadVideoList, with mode
                // "videoList".
                public void errorLog(String errorText, String resultText) {
                    app.saveErrorLog(activity, resultText, url, httpParams[1], errorText);
                }
            });
        } else {
            // Without metadata, only a retry snackbar is shown, and its retry also runs
            // loadVideoList.
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                public void onClick(View v) {
                    loadVideoList();
                }
            });
        }
    }
}
