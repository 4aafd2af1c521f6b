/*
 * Shows a camp's members in a RecyclerView as two groups, pending join requests (state "1") and
 * approved members (state "2"), fetched 20 at a time from the camp user-action URL. onCreateView
 * runs init before bindUIComponents because the adapter and the refresh offset need the
 * CampMainActivity reference that init obtains. loadMemberList fetches page 1, replaces both
 * groups and turns paging on. loadMore then appends later pages until an empty page sets atlast
 * and removes the footer. approveJoin and refuseJoin each post one action and, when the response
 * header is "OK", reload the list from page 1. The adapter reads waitingData and memberData
 * through memberList, which after every successful load holds exactly those two lists in that
 * order.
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
import melvivio.stime.module.camp.CampProfilePhotoViewer;
import melvivio.stime.module.camp.adapter.CampMemberAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.ItemClickSupport;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampMemberFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private MainActivity activity;
    private CampMainActivity campMainFrag;
    private BaseApp app;
    private CampProfilePhotoViewer profileViewer;
    private View rootArea;
    private RecyclerView memberListView;
    /**
     * Outer list handed to the adapter. Index 0 is waitingData and index 1 is memberData. It is
     * rebuilt in place, so the adapter keeps seeing the same object.
     */
    private ArrayList<ArrayList<CampMember>> memberList = new ArrayList<ArrayList<CampMember>>();
    private ArrayList<CampMember> memberData = new ArrayList<CampMember>();
    private ArrayList<CampMember> waitingData = new ArrayList<CampMember>();
    private CampMemberAdapter memberAdapter;
    /**
     * Next page number for loadMore. loadMemberList sets it to 2 after fetching page 1, and each
     * non-empty loadMore result increments it.
     */
    private int page = 1;
    /**
     * When true, loadMore returns at once. It starts true so no page is appended before the first
     * full load, loadMemberList sets it false, and an empty page sets it true again.
     */
    private boolean atlast = true;
    /**
     * Loading row appended to the list. It is visible only while loadMore is waiting for a
     * response.
     */
    private View footer;
    private TyaSwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camp_member_fragment, container, false);
        // init must run first, since bindUIComponents uses campMainFrag and activity.
        init();
        bindUIComponents(view);
        bindListeners();
        return view;
    }

    /**
     * Reads the camp from campMainFrag on every call, so it only works after init has run.
     */
    private Camp getCamp() {
        return campMainFrag.getCamp();
    }

    /**
     * Depends on the static CampMainActivity.campMainFrag already being set, and registers this
     * fragment with it. The cast requires the host activity to be a MainActivity.
     */
    private void init() {
        activity = (MainActivity) getActivity();
        app = (BaseApp) activity.getApplication();
        campMainFrag = CampMainActivity.campMainFrag;
        campMainFrag.putFragment(this);
        profileViewer = campMainFrag.getProfileViewer();
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        // Inflated with no parent and hidden until loadMore shows it.
        footer = getActivity().getLayoutInflater().inflate(R.layout.loading_dlg, null, false);
        footer.setVisibility(View.GONE);
        memberListView = (RecyclerView) view.findViewById(R.id.campMemberListView);
        memberListView.setLayoutManager(new LinearLayoutManager(activity));
        memberListView.setNestedScrollingEnabled(false);
        // The adapter holds the memberList reference, so refilling that list and calling
        // notifyDataSetChanged is enough to redraw.
        memberAdapter = new CampMemberAdapter(activity, campMainFrag, memberList);
        memberListView.setAdapter(memberAdapter);
        // Added once here. loadMore removes it when it reaches the last page, and loadMemberList
        // adds it back.
        memberAdapter.addFooter(footer);
        setRefreshLayout(view);
    }

    private void setRefreshLayout(View view) {
        // The spinner's end position is 1.5 times the tab height, e.g. 100 px tabs give 150 px, so
        // the indicator settles below the tab bar.
        int tabBottomPos = (int) (campMainFrag.getTabHeight() * 1.5F);
        refreshLayout = (TyaSwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setProgressViewOffset(true, 0, tabBottomPos);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    @Override
    public void onRefresh() {
        loadMemberList();
    }

    private void bindListeners() {
        ItemClickSupport.addTo(memberListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // getItem returns a pair whose second element is the member. Tapping a row opens
                // that member's profile popup for the current camp.
                CampMember member = memberAdapter.getItem(position).second;
                profileViewer.showPopup(getCamp(), member, app);
            }
        });
    }

    public void loadMemberList() {
        // With no network the spinner is simply stopped and no message is shown.
        if (!Util.isNetworkAvailable(activity)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        activity.dismissSnackbar();
        // The URL comes from app metadata. Without it the user gets a retry snackbar instead of a
        // request.
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
            // Always page 1 with a limit of 20, whatever value page currently holds.
            final String[] httpParams = new String[] {"mode", "member_list", "cafeNo", getCamp().getNo(), "page", "1", "limit", "20", "fields", "*"};
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    refreshLayout.setRefreshing(false);
                    try {
                        // All three lists are cleared before refilling. waitingData and memberData
                        // are the same objects memberList holds, so they must be emptied too or
                        // old rows would remain.
                        memberList.clear();
                        ArrayList<HashMap<String, Object>> jsonObjList = (ArrayList) result;
                        memberData.clear();
                        waitingData.clear();
                        for (HashMap<String, Object> obj : jsonObjList) {
                            CampMember member = new CampMember((HashMap) obj);
                            // Deleted members are skipped, and any state other than "1" or "2" is
                            // dropped. For example, states 1, 2 and 3 put one member in each group
                            // and discard the third.
                            if (!member.isDeleted()) {
                                if (member.getState().equals("1"))
                                    waitingData.add(member);
                                else if (member.getState().equals("2"))
                                    memberData.add(member);
                            }
                        }
                        memberList.add(waitingData);
                        memberList.add(memberData);
                        // Adds the footer back only if loadMore had reached the end and removed
                        // it. On the first load page is still 1, so the footer added in
                        // bindUIComponents is not duplicated. Example: pages 1 and 2 loaded and
                        // page 3 empty leaves atlast true with page 3, so the footer is restored.
                        if (atlast && page > 1)
                            memberAdapter.addFooter(footer);
                        memberAdapter.notifyDataSetChanged();
                        // The next loadMore asks for page 2.
                        page = 2;
                        atlast = false;
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retrying repeats the whole page-1 load.
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void error() {
                    refreshLayout.setRefreshing(false);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void errorLog(String errorMsg, String jsonStr) {
                    // httpParams[1] is the mode value, so the log is tagged "member_list".
                    app.saveErrorLog(activity, jsonStr, url, httpParams[1], errorMsg);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadMemberList();
                }
            });
        }
    }

    public void loadMore() {
        // Nothing is appended before the first successful loadMemberList, or after the last page.
        if (atlast)
            return;
        activity.dismissSnackbar();
        footer.setVisibility(View.VISIBLE);
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
            // Requests the page stored in the field. page only advances once a non-empty result
            // has been appended.
            final String[] httpParams = new String[] {"mode", "member_list", "cafeNo", getCamp().getNo(), "page", String.valueOf(page), "limit", "20", "fields", "*"};
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    try {
                        ArrayList<HashMap<String, Object>> jsonObjList = (ArrayList) result;
                        // A null or empty result marks the end of the list. atlast blocks further
                        // calls, the footer is removed, and page is left unchanged.
                        if (jsonObjList == null || jsonObjList.isEmpty()) {
                            atlast = true;
                            // Footer and adapter updates in this callback are posted to the UI
                            // thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    memberAdapter.removeFooter(footer);
                                    footer.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        // Only the outer list is cleared. waitingData and memberData keep their
                        // rows, so new members are appended to the existing groups and the same
                        // two lists are added back.
                        memberList.clear();
                        for (HashMap<String, Object> obj : jsonObjList) {
                            CampMember member = new CampMember((HashMap) obj);
                            if (!member.isDeleted()) {
                                if (member.getState().equals("1"))
                                    waitingData.add(member);
                                else if (member.getState().equals("2"))
                                    memberData.add(member);
                            }
                        }
                        memberList.add(waitingData);
                        memberList.add(memberData);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                footer.setVisibility(View.GONE);
                                memberAdapter.notifyDataSetChanged();
                            }
                        });
                        // For example, after page 2 is appended, the next call asks for page 3.
                        page++;
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A retry after a failed page reloads from page 1 instead of repeating
                            // this page.
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void error() {
                    footer.setVisibility(View.GONE);
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void errorLog(String errorMsg, String jsonStr) {
                    app.saveErrorLog(activity, jsonStr, url, httpParams[1], errorMsg);
                }
            });
        } else {
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadMemberList();
                }
            });
        }
    }

    /**
     * Approves the join request of the user identified by userNo. The loading dialog is shown
     * before the request and hidden in every callback.
     */
    public void approveJoin(String userNo) {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            final String[] httpParams = new String[] {"mode", "approve", "userNo", userNo};
            activity.showLoadingDlg();
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    activity.hideLoadingDlg();
                    try {
                        HashMap<String, String> resMap = (HashMap<String, String>) result;
                        // Success requires the "header" entry to equal "OK". A missing header
                        // throws inside the try and is reported through error().
                        if (resMap.get("header").equals("OK")) {
                            // The user count is stored as a string, so it is parsed and
                            // incremented, e.g. "12" becomes 13, before the list reloads to move
                            // the member between groups.
                            getCamp().setUserCount(Integer.parseInt(getCamp().getUserCount()) + 1);
                            loadMemberList();
                        }
                        else {
                            // Any header other than "OK" counts as a failure, and the whole
                            // response map is logged.
                            failed();
                            errorLog(String.valueOf(resMap), response);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.approve_failed);
                }

                @Override
                public void error() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorMsg, String jsonStr) {
                    app.saveErrorLog(activity, jsonStr, url, httpParams[1], errorMsg);
                }
            });
        } else {
            activity.toast(R.string.approve_failed);
        }
    }

    /**
     * items is sent to the server unchanged as the "items" parameter.
     */
    public void refuseJoin(String items) {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            final String[] httpParams = new String[] {"mode", "refuseToJoin", "items", items};
            activity.showLoadingDlg();
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    activity.hideLoadingDlg();
                    try {
                        HashMap<String, String> resMap = (HashMap<String, String>) result;
                        // On success the list is reloaded from page 1. Unlike approveJoin, the
                        // camp's user count is left unchanged.
                        if (resMap.get("header").equals("OK"))
                            loadMemberList();
                        else {
                            // A header other than "OK" shows the refuse-failed toast and logs the
                            // full response map.
                            failed();
                            errorLog(String.valueOf(resMap), response);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.refuse_failed);
                }

                @Override
                public void error() {
                    activity.hideLoadingDlg();
                    activity.toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorMsg, String jsonStr) {
                    // httpParams[1] is "refuseToJoin", which tags the saved log entry.
                    app.saveErrorLog(activity, jsonStr, url, httpParams[1], errorMsg);
                }
            });
        } else {
            activity.toast(R.string.refuse_failed);
        }
    }
}
