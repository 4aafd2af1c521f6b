/*
 * Shows the applications submitted to one camp post: it first asks the server how many exist, then
 * pulls them ten per request into a list the adapter shares. getTotalCount resets the list and
 * page and then starts refresh. Each refresh appends one page and calls itself again until the
 * remaining count reaches zero or a page comes back empty. Tapping a row opens the detail screen
 * with a request code. When that screen reports a result, the whole count-and-list sequence runs
 * again from page 1.
 */
package melvivio.stime.module.camp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampApplyStateAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostApply;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampApplyStateListActivity extends BaseFragment {
    private Camp camp;
    private TextView header;
    private ListView stateListView;
    private CampApplyStateAdapter stateAdapter;
    /**
     * The adapter holds this same list object, so it is only cleared and appended in place and
     * never replaced; notifyDataSetChanged then redraws it.
     */
    private ArrayList<CampPostApply> applyList = new ArrayList<>();
    private CampPost post;

    //paging
    private int page = 1;
    /**
     * Counts down: getTotalCount sets it to the server's total and each received page subtracts
     * its size, so it holds how many items are still to fetch.
     */
    private int totalCnt = 0;

    /**
     * Passed as requestCode to the detail screen; onFragmentResult compares against it to decide
     * whether to reload.
     */
    private static final int APPLY_READ = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.camp_apply_state_list, container, false);

        Bundle extra = getArguments();

        camp = null;
        post = null;

        if (extra != null) {
            camp = (Camp) extra.getSerializable("camp");
            post = (CampPost) extra.getSerializable("post");
        }

        // The toolbar title and the requests below dereference camp and post numbers, so a missing
        // or empty one closes the fragment before any of that runs.
        if (camp == null || camp.getNo() == null || camp.getNo().isEmpty() || post == null || post.getNo() == null || post.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);

            activity.fragmentFinish(this);
            return view;
        }

        settingToolBar(view);
        bindUIComponents(view);
        bindListeners();

        // Starts the load chain; the list itself is only requested from inside this call's success
        // callback.
        getTotalCount();

        return view;
    }

    private void settingToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        // The title is the first ';'-separated field of the post's apply string, passed through
        // Define.gtDec.
        toolbarTitle.setText(Define.gtDec(post.getApply().split(";")[0]));

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        header = (TextView) view.findViewById(R.id.header);

        stateListView = (ListView) view.findViewById(R.id.stateListView);
        // The adapter is given applyList itself, which the paging code fills later.
        stateAdapter = new CampApplyStateAdapter(activity, camp, post, applyList);
        stateListView.setAdapter(stateAdapter);
    }

    private void bindListeners() {
        stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the post's writer, the camp owner or a camp manager can open an
                // application; for anyone else a tap does nothing.
                if (post.getWriterID().equals(app.getMyID()) || camp.isOwner(app.getMyID()) || camp.isCampManagerMe()) {
                    CampPostApply postApply = (CampPostApply) stateAdapter.getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", camp);
                    bundle.putSerializable("post", post);
                    bundle.putSerializable("postApply", postApply);
                    // Type 0 opens the detail screen in read mode, where its delete menu stays
                    // hidden.
                    bundle.putInt("type", 0);
                    bundle.putInt("requestCode", APPLY_READ);      //FOR CHECK READ

                    activity.fragmentPush(CampApplyStateViewActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Fetches the total and restarts paging. Clearing the list and resetting page here, before
     * refresh, keeps a reload after returning from the detail screen from duplicating rows.
     */
    private void getTotalCount() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getCampApplyActionUrl(camp.getHost());
            Type returnDataType = new TypeToken<String>() {
            }.getType();

            String[] param = new String[]{"mode", "get_total_count", "post_no", post.getNo()};

            showLoadingDlg();

            new HttpAsyncTask().run(url, param, Util.getAuthCookie(app.getGSession()), -1, returnDataType, new WebActionCallerInterface() {
                @Override
                public void completed(Object data, String requestString) {
                    hideLoadingDlg();

                    try {
                        applyList.clear();
                        stateAdapter.notifyDataSetChanged();
                        page = 1;
                        // A null or empty reply counts as zero; any other non-numeric text makes
                        // parseInt throw, which lands in the catch below.
                        totalCnt = (data == null || data.toString().isEmpty()) ? 0 : Integer.parseInt(data.toString());

                        // With no applications the list request is skipped entirely and only the
                        // header shows 0.
                        if (totalCnt == 0) {
                            header.setText(getString(R.string.apply_join_total, 0));
                            return;
                        }

                        header.setText(getString(R.string.apply_join_total, totalCnt));

                        refresh();
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        // The log entry joins exception type, message and the first stack frame.
                        String errorInfo = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        errorLog(errorInfo, requestString);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    //클럽가입 신청 수 획득 실패
                    toast(R.string.info_get_failed);
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorInfo, String result) {
                    // param[1] is the mode value, so the log records which request failed.
                    app.saveErrorLog(activity, result, url, param[1], errorInfo);
                }
            });
        } else {
            toast(R.string.info_get_failed);
        }
    }

    /**
     * Requests one page of up to 10 applications for the current page number, appends them, and
     * calls itself for the next page while items remain.
     */
    private void refresh() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getCampApplyActionUrl(camp.getHost());
            Type returnDataType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();

            String[] param = new String[]{"mode", "list", "post_no", post.getNo(), "camp_no", camp.getNo(), "page", page + "", "limit", "10"};

            showLoadingDlg();

            new HttpAsyncTask().run(url, param, Util.getAuthCookie(app.getGSession()), -1, returnDataType, new WebActionCallerInterface() {
                @Override
                public void completed(Object data, String requestString) {
                    hideLoadingDlg();

                    try {
                        // The server answers with the text "false" when no one has applied; the
                        // header is reset to 0 and nothing is appended.
                        if (data.toString().equals("false")) {     //가입 신청한 사람 없음
                            header.setText(getString(R.string.apply_join_total, 0));

                            return;
                        }

                        ArrayList<HashMap<String, Object>> stateList = (ArrayList<HashMap<String, Object>>) data;
                        for (HashMap<String, Object> stateData : stateList) {
                            applyList.add(new CampPostApply(stateData));
                        }

                        // only the items of this page count against the remaining total
                        totalCnt -= stateList.size();
                        stateAdapter.notifyDataSetChanged();

                        // Example: a total of 23 becomes 13 after page 1, 3 after page 2, and 0
                        // after page 3, so paging stops. An empty page also stops it, even if the
                        // server total was higher than the items it returns.
                        if (totalCnt > 0 && !stateList.isEmpty()) {
                            ++page;
                            refresh();
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        String errorInfo = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        errorLog(errorInfo, requestString);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    //클럽가입 신청 수 획득 실패
                    toast(R.string.info_get_failed);
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorInfo, String result) {
                    app.saveErrorLog(activity, result, url, param[1], errorInfo);
                }
            });
        } else {
            toast(R.string.info_get_failed);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle extra, Intent data) {
        Debug.err("REQ:" + requestCode + ",BUNDLE:" + extra + ",INTENT:" + data);

        // Only the detail screen's read or delete result triggers a full reload of count and list.
        if (requestCode == APPLY_READ) {
            getTotalCount();
        }
    }

    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //menu hide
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
        // Every listed action item is hidden, so this screen shows only the back navigation.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When another fragment is on top, returning false leaves the selection unhandled here.
        if (!(activity.getTopFragment() instanceof CampApplyStateListActivity)) {
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBack();
                break;
        }

        // Returns true for any item while on top, though only home has an effect.
        return true;
    }
}
