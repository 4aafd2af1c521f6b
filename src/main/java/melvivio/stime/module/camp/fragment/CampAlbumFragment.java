/*
 * Shows the photos of a camp's posts in a three-column grid, with pull-to-refresh and paging.
 * loadPhotoList requests page 1, clears and rebuilds photoList, then sets page to 2 and clears
 * atlast. loadMore then asks for `page` and appends the results until an empty response sets
 * atlast again. Each photo entry containing a colon becomes one cell, a pair of the file name and
 * its post, unless CampPostHideDB marks that post hidden. Because the adapter holds the same
 * photoList, every change to it is followed by a notify call on the UI thread. Tapping a cell
 * opens the post view.
 */
package melvivio.stime.module.camp.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import melvivio.stime.module.camp.adapter.CampAlbumAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.db.CampPostHideDB;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.ItemClickSupport;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampAlbumFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Anchor view for the retry snackbars.
     */
    private View rootArea;
    private MainActivity activity;
    private TyaSwipeRefreshLayout refreshLayout;
    private CampMainActivity campMainFrag;
    private RecyclerView photoGridView;
    private CampAlbumAdapter albumAdapter;
    private BaseApp app;
    /**
     * Loading indicator appended to the grid; shown while loadMore runs and removed once paging
     * reaches an empty page.
     */
    private View footer;

    /**
     * The same list instance is given to the adapter, so the adapter reads changes made here after
     * each notify call.
     */
    private ArrayList<Pair<String, CampPost>> photoList = new ArrayList<>();

    /**
     * Sent as "requestCode" in the bundle when a post is opened.
     */
    private static final int POST_EDITED = 12;
    /**
     * Next page loadMore will request; set to 2 after a refresh because the refresh itself loads
     * page 1.
     */
    private int page = 1;
    /**
     * Starts true so loadMore does nothing until loadPhotoList has succeeded once.
     */
    private boolean atlast = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camp_album_fragment, container, false);
        // Must run before bindUIComponents, which needs campMainFrag for the adapter and the tab
        // height.
        init();

        bindUIComponents(view);
        bindListeners();
        return view;
    }

    private Camp getCamp() {
        return campMainFrag.getCamp();
    }

    private void init() {
        activity = (MainActivity)getActivity();
        app = (BaseApp)activity.getApplication();
        // Read from a static field, so it has to be set before this fragment's view is created;
        // putFragment would otherwise fail on null.
        campMainFrag = CampMainActivity.campMainFrag;
        campMainFrag.putFragment(this);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        // Inflated without a parent and kept hidden until loadMore shows it.
        footer = getActivity().getLayoutInflater().inflate(R.layout.loading_dlg, null, false);
        footer.setVisibility(View.GONE);

        photoGridView = view.findViewById(R.id.photoGridView);
        photoGridView.setLayoutManager(new GridLayoutManager(activity, 3));
        photoGridView.setNestedScrollingEnabled(false);

        albumAdapter = new CampAlbumAdapter(activity, campMainFrag, photoList);
        photoGridView.setAdapter(albumAdapter);
        albumAdapter.addFooter(footer);

        setRefreshLayout(view);
    }

    private void setRefreshLayout(View view) {
        // The spinner's resting position is pushed below the tabs: with a tab height of 100 the
        // offset is 150.
        int offset = (int) (campMainFrag.getTabHeight() * 1.5f);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setProgressViewOffset(true, 0, offset);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    @Override
    public void onRefresh() {
        loadPhotoList();
    }

    private void bindListeners() {
        ItemClickSupport.addTo(photoGridView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    // A position with no matching entry throws, and the catch shows a retry toast
                    // instead of opening a post.
                    CampPost post = photoList.get(position).second;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", getCamp());
                    bundle.putSerializable("post", post);
                    bundle.putInt("requestCode", POST_EDITED);
                    activity.fragmentPush(CampPostViewActivity.class, bundle);
                }
                catch(Exception e) {
                    activity.toast(R.string.info_get_fail_retry_confirm);
                }
            }
        });
    }

    public void loadPhotoList() {
        // Offline: the spinner is stopped and the list is left unchanged, with no message.
        if(!Util.isNetworkAvailable(activity)) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // Removes any earlier retry snackbar before a new request.
        activity.dismissSnackbar();

        if(app.metaDataExist()) {
            final MetaData meta = BaseApp.getMetaData();
            final String reqUrl = meta.getCampPostActionUrl(getCamp().getHost());
            final Type asyncReturnType = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
            // Alternating key and value pairs; the page is always "1" and the limit is 20.
            final String[] params = {"mode", "imageList", "cafeNo", getCamp().getNo(), "page", "1", "limit", "20"};
            new HttpAsyncTask().run(reqUrl, params, Util.getAuthCookie(app.getGSession()), -1, asyncReturnType, new WebActionCallerInterface() {
                @Override
                public void completed(Object obj, String resultString) {
                    // Stopped before parsing, so the spinner ends even if parsing fails.
                    refreshLayout.setRefreshing(false);

                    try {
                        // Cleared before parsing; if parsing throws partway, the list holds only
                        // the cells added so far, and the catch notifies the adapter so the grid
                        // matches it.
                        photoList.clear();

                        ArrayList<HashMap<String, Object>> listMapData = (ArrayList<HashMap<String, Object>>) obj;
                        for(HashMap<String, Object> item : listMapData) {
                            CampPost post = new CampPost(item);

                            // Entries without a colon are skipped; "f:x" gives the file name "f".
                            // A post with three such entries produces three cells, all pointing to
                            // the same post.
                            for(String photo : post.getPhotoList()) {
                                if(photo.contains(":")) {
                                    String fname = photo.split(":")[0];

                                    CampPostHideDB hideDb = new CampPostHideDB(activity);
                                    hideDb.getReadableDatabase();
                                    // The hide check uses the camp number, the post number and the
                                    // kind "post", so hiding a post removes all of its photos.
                                    boolean isHide = hideDb.isPostHide(getCamp().getNo(), post.getNo(), "post");
                                    hideDb.close();

                                    if(!isHide) photoList.add(new Pair<>(fname, post));
                                }
                            }
                        }
                        // The adapter is always notified on the UI thread, whatever thread
                        // delivers this callback. A footer removed at the end of paging is added
                        // back.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                albumAdapter.addFooter(footer);
                                albumAdapter.notifyDataSetChanged();
                            }
                        });

                        // Written on the callback thread after the UI update is posted, which
                        // opens paging from page 2.
                        page = 2;
                        atlast = false;
                    } catch (Exception e) {
                        Debug.err(e);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                albumAdapter.notifyDataSetChanged();
                            }
                        });
                        error();
                        // The logged text is the exception class, ":", its message, " -> " and the
                        // first stack frame, saved together with the raw response.
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultString);
                    }
                }
                @Override
                public void failed() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPhotoList();
                        }
                    });
                }

                @Override
                public void error() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPhotoList();
                        }
                    });
                }

                @Override
                public void errorLog(String error, String resultString) {
                    // params[1] is the mode value, "imageList".
                    app.saveErrorLog(activity, resultString, reqUrl, params[1], error);
                }
            });
        }
        else {
            // Without metadata no request is sent; the snackbar's retry calls this method again.
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPhotoList();
                }
            });
        }
    }

    public void loadMore() {
        // Returns at once while atlast is set: before the first successful refresh, or after an
        // empty page.
        if(atlast) return;

        activity.dismissSnackbar();
        footer.setVisibility(View.VISIBLE);

        if(app.metaDataExist()) {
            final MetaData meta = BaseApp.getMetaData();
            final String reqUrl = meta.getCampPostActionUrl(getCamp().getHost());
            final Type asyncReturnType = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
            // Same request as the refresh, except that the page comes from the page field.
            final String[] params = {"mode", "imageList", "cafeNo", getCamp().getNo(), "page", String.valueOf(page), "limit", "20"};
            new HttpAsyncTask().run(reqUrl, params, Util.getAuthCookie(app.getGSession()), -1, asyncReturnType, new WebActionCallerInterface() {
                @Override
                public void completed(Object obj, String resultString) {
                    int itemCount = 0;
                    // Last index before appending: with 20 cells this is 19, so new cells are
                    // reported from index 20.
                    int sPos = photoList.size() - 1;

                    try {
                        ArrayList<HashMap<String, Object>> listMapData = (ArrayList<HashMap<String, Object>>) obj;
                        // A null or empty page ends paging. The footer is removed and page is left
                        // unchanged, and only a new refresh clears atlast.
                        if(listMapData == null || listMapData.isEmpty()) {
                            atlast = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    albumAdapter.removeFooter(footer);
                                    footer.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }

                        for(HashMap<String, Object> item : listMapData) {
                            CampPost post = new CampPost(item);
                            // Uses the same colon and hide rules as loadPhotoList, but also counts
                            // the cells added so that only the new range is reported.
                            for(String photo : post.getPhotoList()) {
                                if(photo.contains(":")) {
                                    String fname = photo.split(":")[0];
                                    CampPostHideDB hideDb = new CampPostHideDB(activity);
                                    hideDb.getReadableDatabase();
                                    boolean isHide = hideDb.isPostHide(getCamp().getNo(), post.getNo(), "post");
                                    hideDb.close();

                                    if(!isHide) {
                                        photoList.add(new Pair<>(fname, post));
                                        itemCount++;
                                    }
                                }
                            }
                        }

                        // Copied into final locals so the UI runnable can read them.
                        final int finalItemCount = itemCount;
                        final int finalSPos = sPos;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                footer.setVisibility(View.GONE);
                                // For 20 existing cells and 6 new ones this reports items 20 to 25
                                // as inserted; if every photo was skipped, the count is 0.
                                albumAdapter.notifyItemRangeInserted(finalSPos + 1, finalItemCount);
                            }
                        });

                        // Advances even when no cell was added, as long as the response was not
                        // empty.
                        page += 1;
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultString);
                    }
                }
                @Override
                public void failed() {
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reloads everything from page 1 through loadPhotoList rather
                            // than asking for the same page again.
                            loadPhotoList();
                        }
                    });
                }

                @Override
                public void error() {
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As with failed, retry restarts from page 1.
                            loadPhotoList();
                        }
                    });
                }

                @Override
                public void errorLog(String error, String resultString) {
                    // Logs the request URL and mode with the raw response.
                    app.saveErrorLog(activity, resultString, reqUrl, params[1], error);
                }
            });
        }
        else {
            // Without metadata no request is sent; retry falls back to a full reload.
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPhotoList();
                }
            });
        }
    }
}
