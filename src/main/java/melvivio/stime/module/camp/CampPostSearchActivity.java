/*
 * Searches one camp's posts by keyword and lists them in a paged RecyclerView, with results coming
 * from the news-feed endpoint. onCreate reads the Camp from the intent's "message" bundle before
 * bindUIComponents hands it to the adapter. The keyboard's search action runs searchPost, which
 * replaces the results and resets paging. The adapter's scroll-end callback runs loadMore, which
 * appends the next page. searchPostList holds the raw maps and data holds the matching CampPost
 * objects at the same indexes, which dataChange relies on; member profiles and post reports go
 * through their own endpoints.
 */
package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampPostSearchAdapter;
import melvivio.stime.module.camp.listener.CampPostClickListener;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostComment;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Receives loadMore from the list's scroll listener and post actions from the adapter; most
 * CampPostClickListener callbacks here have empty bodies, and only profile display and post
 * reporting do work.
 */
public class CampPostSearchActivity extends BaseActivity implements LoadMoreListener, CampPostClickListener {

    private LinearLayout rootArea, emptyTextArea;
    private EditText postSearchField;
    private Button clearBtn;

    private View footer;
    private CampPostSearchAdapter campPostSearchAdapter;
    /**
     * Adapter's backing list of CampPost objects, passed to the adapter's constructor; it is
     * cleared and refilled in place rather than reassigned, and notify calls make changes visible.
     */
    private ArrayList<Object> data = new ArrayList<>();

    private RecyclerView searchPostListView;
    /**
     * Raw result maps for the current keyword, kept index-aligned with data because both are
     * filled from the same filtered items in the same order.
     */
    private ArrayList<HashMap<String, Object>> searchPostList = new ArrayList<>();

    /**
     * Next page number for loadMore; the first search fetches page 1, so paging continues at 2,
     * and each appended page increments it.
     */
    private int page = 2;
    /**
     * True until a search returns at least one post, and set again when a later page comes back
     * empty; while true, loadMore returns without a request.
     */
    private boolean atlast = true;
    /**
     * Trimmed keyword of the last submitted search, reused by loadMore so later pages match the
     * first.
     */
    private String searchKeyword = "";

    private Camp camp;

    /**
     * Request code checked in onActivityResult for a post edited or deleted on another screen.
     */
    private static int POST_EDITED = 12;
    private CampProfilePhotoViewer profileViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camp_post_search);

        // The camp is needed by every request (camp.getNo()) and by the adapter, so it is read
        // before bindUIComponents; without the bundle, camp stays null.
        Bundle message = getIntent().getBundleExtra("message");
        if(message != null) {
            camp = (Camp)message.getSerializable("camp");
        }

        settingToolBar();
        bindUIComponents();
        bindListeners();

        profileViewer = new CampProfilePhotoViewer(CampPostSearchActivity.this, this, rootArea);
    }


    /**
     * The title is emptied so only the back arrow shows; setDisplayHomeAsUpEnabled makes that
     * arrow dispatch android.R.id.home to onOptionsItemSelected.
     */
    private void settingToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        emptyTextArea = findViewById(R.id.emptyTextArea);
        clearBtn = findViewById(R.id.clearBtn);

        postSearchField = findViewById(R.id.postSearchField);
        Util.showKeyboard(postSearchField);

        footer = getLayoutInflater().inflate(R.layout.loading_dlg, null,false); //명시적으로 null을 선언해줌
        // The footer serves as the loading indicator: hidden until a request starts and hidden
        // again when its response or failure arrives.
        footer.setVisibility(View.GONE);

        searchPostListView = findViewById(R.id.searchPostListView);
        searchPostListView.setLayoutManager(new LinearLayoutManager(this));
        campPostSearchAdapter = new CampPostSearchAdapter(this, camp, data);
        searchPostListView.setAdapter(campPostSearchAdapter);
        campPostSearchAdapter.addFooter(footer);

        ImageView footer_img = footer.findViewById(R.id.loading);
        // Starts the spinner animation once; later code only toggles the footer's visibility.
        Animation footer_anim = AnimationUtils.loadAnimation(this, R.anim.loading);
        footer_img.setAnimation(footer_anim);
        footer_anim.start();
    }


    private void bindListeners() {

        postSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed text, so whitespace-only input such as three spaces keeps the
                // clear button hidden.
                if(postSearchField.getText().toString().trim().isEmpty()) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        postSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action submits; returning true consumes every editor action,
                // including those that do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Stored before the call, so loadMore pages through the same keyword; it is
                    // stored even when searchPost then rejects it for length.
                    searchKeyword = postSearchField.getText().toString().trim();
                    searchPost(searchKeyword);
                }
                return true;
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text also fires afterTextChanged, which hides the button as well;
                // results already shown stay on screen.
                postSearchField.setText(null);
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Runs a fresh search. It checks the keyword and network, requests page 1 with 10 items, then
     * replaces searchPostList and data with the visible posts and resets paging.
     */
    private void searchPost(final String keyword) {

        // The keyword must be at least two characters after the caller's trim; for example "a"
        // only shows a toast and sends nothing.
        if(keyword == null || keyword.length() < 2) {
            toast(R.string.plz_enter_keyword_more_two_character);
            return;
        }

        if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        Util.hideKeyboard(postSearchField);
        footer.setVisibility(View.VISIBLE);

        if(app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getNewsFeedActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();

            // Flat key/value pairs: even indexes are names and odd indexes are values, so
            // httpParams[1] is the mode value passed to the error log.
            final String[] httpParams = {"mode", "news_list",
                    "cafeNo", camp.getNo(),
                    "limit", "10",
                    "page", "1",
                    "keyword", keyword};

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String json) {

                    try {
                        footer.setVisibility(View.GONE);

                        // Previous results are discarded so each search starts from an empty list.
                        if(searchPostList != null) {
                            searchPostList.clear();

                        } else {
                            searchPostList = new ArrayList<>();
                        }

                        HashMap<String, Object> searchListMap = (HashMap<String, Object>) result;
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) searchListMap.get("list");

                        boolean hiding = false;
                        for (HashMap<String, Object> map : list) {
                            String delFlag = (String) map.get("del_flag");
                            String adminFlag = (String) map.get("admin_flag");
                            // A post counts as hidden when del_flag or admin_flag is "1"; hidden
                            // posts are kept only for the camp owner or a camp manager. For
                            // example, del_flag "1" seen by an ordinary member is skipped.
                            hiding = (delFlag != null && delFlag.equals("1")) ||
                                    (adminFlag != null && adminFlag.equals("1"));

                            if(hiding && !(camp.isOwner(app.getMyID()) || camp.isCampManagerMe()))
                                continue;

                            String type = (String) map.get("type");
                            // Only items of type "post" are kept on a fresh search, while loadMore
                            // also keeps "notice".
                            if(type.equals("post")) {
                                searchPostList.add(map);
                            }
                        }

                        // Paging is enabled only after a non-empty first page, and page resets to
                        // 2 because page 1 was just fetched. An empty result leaves atlast and
                        // page unchanged and only swaps which view is visible.
                        if(searchPostList.size() > 0) {
                            searchPostListView.setVisibility(View.VISIBLE);
                            emptyTextArea.setVisibility(View.GONE);

                            showData();
                            atlast = false;
                            page = 2;

                        } else {
                            searchPostListView.setVisibility(View.GONE);
                            emptyTextArea.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        // Logs the exception class, message and first stack frame together with
                        // the raw JSON through app.saveErrorLog.
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), json);
                    }
                }

                @Override
                public void failed() {
                    footer.setVisibility(View.GONE);
                    indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reruns the keyword captured by this call, not the field's
                            // current text.
                            searchPost(keyword);
                        }
                    });
                }

                @Override
                public void error() {
                    footer.setVisibility(View.GONE);
                    indefiniteSnackbar(rootArea,  R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchPost(keyword);
                        }
                    });
                }

                @Override
                public void errorLog(String errorCode, String json) {
                    app.saveErrorLog(CampPostSearchActivity.this, json, url, httpParams[1], errorCode);
                }

            });

        } else {
            // Without metadata there is no endpoint URL, so only a retry snackbar is shown.
            indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchPost(keyword);
                }
            });
        }
    }


    /**
     * Rebuilds data from searchPostList with one CampPost per post map, keeping the two lists
     * index-aligned, then refreshes the whole adapter.
     */
    private void showData() {

        if(data != null)
            data.clear();
        else
            data = new ArrayList<>();

        for(HashMap<String, Object> piece : searchPostList) {
            String type = (String) piece.get("type");
            if(type.equals("post")) {
                data.add(new CampPost(piece));
            }
        }

        // runOnUiThread runs the notify at once when already on the UI thread, and posts it there
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                campPostSearchAdapter.notifyDataSetChanged();
            }
        });
    }


    /*
    * loadMore() - 스크롤이 바닥까지 도달하면 리스너가 호출하는 메소드.
    * */
    @Override
    public void loadMore() {

        // Returns before any request when no search has produced results yet or the last page came
        // back empty.
        if(atlast) {
            return;
        }

        // Removes a retry snackbar left from an earlier failure before trying again.
        dismissSnackbar();
        footer.setVisibility(View.VISIBLE);

        if(app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getNewsFeedActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();

            // Same request as searchPost but with the stored page and keyword, so retyping without
            // submitting still pages through the old keyword.
            final String[] httpParams = {"mode", "news_list",
                    "cafeNo", camp.getNo(),
                    "limit", "10",
                    "page", String.valueOf(page),
                    "keyword", searchKeyword};

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String json) {

                    try {
                        HashMap<String, Object> body = (HashMap<String, Object>) result;
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)body.get("list");
                        // An empty or missing list marks the end; page is not advanced, and later
                        // calls return early through atlast.
                        if(list == null || list.isEmpty()) {
                            atlast = true;
                            footer.setVisibility(View.GONE);
                            return;
                        }

                        // New maps are appended after originSize and only that tail is converted
                        // below, so earlier CampPost objects keep their positions.
                        int originSize = searchPostList.size();

                        boolean hiding = false;
                        for (HashMap<String, Object> map : list) {
                            String delFlag = (String) map.get("del_flag");
                            String adminFlag = (String) map.get("admin_flag");
                            hiding = (delFlag != null && delFlag.equals("1")) ||
                                    (adminFlag != null && adminFlag.equals("1"));

                            // Same hidden-post rule as in searchPost: flagged posts are skipped
                            // unless the user is owner or manager.
                            if(hiding && !(camp.isOwner(app.getMyID()) || camp.isCampManagerMe()))
                                continue;

                            String type = (String) map.get("type");
                            // Pages after the first also accept "notice" items.
                            if(type.equals("notice") || type.equals("post")) {
                                searchPostList.add(map);
                            }
                        }

                        Integer.parseInt((String) searchPostList.get(originSize - 1).get("wdate"));
                        Integer.parseInt((String) searchPostList.get(searchPostList.size() - 1).get("wdate"));

                        // Converts only the items this page appended; the type check matches the
                        // one above, so each added map gets a CampPost and the two lists stay
                        // aligned.
                        for(int i=originSize; i<searchPostList.size(); i++) {
                            String type = (String) searchPostList.get(i).get("type");
                            if(type.equals("notice") || type.equals("post")) {
                                data.add(new CampPost(searchPostList.get(i)));
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                footer.setVisibility(View.GONE);
                                campPostSearchAdapter.notifyDataSetChanged();
                            }
                        });

                        // Advanced only after a page was appended; a failure leaves page
                        // unchanged, so retrying requests the same page.
                        page++;

                    } catch (Exception e) {
                        Debug.err(e);
                        // A parse failure hides the footer and shows the retry snackbar, as in
                        // searchPost().
                        footer.setVisibility(View.GONE);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), json);
                    }
                }

                @Override
                public void failed() {
                    footer.setVisibility(View.GONE);
                    indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry calls loadMore again with the unchanged page and keyword.
                            loadMore();
                        }
                    });
                }

                @Override
                public void error() {
                    footer.setVisibility(View.GONE);
                    indefiniteSnackbar(rootArea,  R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }

                @Override
                public void errorLog(String errorCode, String json) {
                    app.saveErrorLog(CampPostSearchActivity.this, json, url, httpParams[1], errorCode);
                }

            });

        } else {
            indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }
    }


    /**
     * Applies an edit or deletion reported back from another screen; selectPosition indexes both
     * searchPostList and data, so it depends on their alignment.
     */
    public void dataChange(int selectPosition, CampPost selectPost) {

        if(selectPost != null) { //modify
            // Modify: replaces the item at the same index in both lists and redraws only that row.
            searchPostList.set(selectPosition, selectPost.getData());
            data.set(selectPosition, selectPost);

            campPostSearchAdapter.notifyItemChanged(selectPosition);

        } else { //remove
            // Remove: takes the raw map from the CampPost and removes it from searchPostList by
            // equals, then removes from data by index.
            CampPost localPost = (CampPost)data.get(selectPosition);
            searchPostList.remove(localPost.getData());
            data.remove(selectPosition);

            campPostSearchAdapter.notifyItemRemoved(selectPosition);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home (the toolbar's back arrow) hides the keyboard before finishing; every item is
        // reported as handled by returning true.
        switch(item.getItemId()) {
            case android.R.id.home: {
                Util.hideKeyboard(postSearchField);
                finish();
            }
            default:
                break;
        }
        return true;
    }


    @Override
    public void postClick(int selectPosition) { }


    @Override
    public void attachClick(String attachData) {

    }


    @Override
    public void linkClick(String linkData) {

    }


    @Override
    public void emotionClick(CampPost post) {

    }


    @Override
    public void commentClick(int selectPosition) {

    }


    @Override
    public void commentReplyClick(CampPostComment selectComment) {

    }


    @Override
    public void moreCommentClick(CampPostComment comment) {

    }


    @Override
    public void commentTag(String tagName, String ucode, int type) {

    }


    /**
     * Fetches the member's current profile using the ucode at index 5 of profileDataList and shows
     * the popup; without metadata, or on failure, it shows the popup from profileDataList instead.
     */
    @Override
    public void showProfile(final ArrayList<String> profileDataList) {

        if(app.metaDataExist()) {

            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            final Type resultType = new TypeToken<HashMap<String, String>>(){}.getType();

            final String[] httpParams = {"mode", "member",
                    "cafeNo", camp.getNo(),
                    "ucode", profileDataList.get(5)};

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String json) {
                    try {
                        HashMap<String, String> body = (HashMap<String, String>) result;
                        // An empty map is treated like a failure: failed() shows the popup from
                        // the passed list, then the body is logged.
                        if(body.size() > 0) {
                            CampMember campMember = new CampMember(body);
                            profileViewer.showPopup(camp, campMember, app);

                        } else {
                            failed();
                            errorLog(String.valueOf(body), json);
                        }

                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), json);
                    }
                }

                @Override
                public void failed() {
                    profileViewer.showPopup(camp, profileDataList, app);
                }

                @Override
                public void error() {
                    // On error only a toast appears; no popup is shown.
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorCode, String json) {
                    app.saveErrorLog(CampPostSearchActivity.this, json, url, httpParams[1], errorCode);
                }
            });

        } else {
            profileViewer.showPopup(camp, profileDataList, app);
        }
    }


    @Override
    public void showReplyComment(CampPostComment comment) {

    }


    @Override
    public int checkReplyComment(CampPostComment prev) {
        return 0;
    }


    @Override
    public void finishVote(String voteId) {

    }


    @Override
    public void getMySubmitContent() {

    }


    @Override
    public void addVote(String voteId) {

    }


    @Override
    public void updateVote(String voteId, String voteKeyword) {

    }


    @Override
    public void showPostReportMenu(final CampPost post) {

        // The chosen label text itself is sent as the report description.
        final String[] items = new String[] { getString(R.string.post_report_objectionable), getString(R.string.post_report_spam) };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.post_report);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into items.
                String text = items[which];
                postReport(post, text);
            }
        });

        dialog.create();
        dialog.show();
    }


    /**
     * Sends a report for one post to the blacklist endpoint, showing a loading dialog until a
     * callback hides it.
     */
    private void postReport(CampPost selectedPost, String selectedText) {

        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        if(app.metaDataExist()) {

            final String url = BaseApp.getMetaData().getBlackListActionUrl();
            final Type resultType = new TypeToken<HashMap<String, String>>(){}.getType();

            final String[] httpParams = { "mode", "save",
                    "camp_no", camp.getNo(),
                    "content_type", "post",
                    "content_no", selectedPost.getNo(),
                    "description", selectedText,
                    "content_ucode", selectedPost.getWriterCode() };

            // The dialog is shown only after both checks pass, and each of the three callbacks
            // below hides it.
            showLoadingDlg();

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String json) {
                    hideLoadingDlg();

                    try {
                        HashMap<String, String> body = (HashMap<String, String>)result;
                        String header = body.get("header");

                        // Success requires header "OK"; any other value shows the failure toast
                        // and logs the body.
                        if(header.equals("OK")) {
                            toast(R.string.post_report_success);

                        } else {
                            failed();
                            errorLog(String.valueOf(body), json);
                        }

                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), json);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    toast(R.string.post_report_failed);
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorCode, String json) {
                    app.saveErrorLog(CampPostSearchActivity.this, json, url, httpParams[1], errorCode);
                }
            });

        } else {
            toast(R.string.post_report_failed);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result bundle carries "position" and "post"; "post" is null when the post was
        // deleted.
        if(requestCode == POST_EDITED && resultCode == RESULT_OK) {
            Bundle message = data.getBundleExtra("message");
            // A null post passed here makes dataChange take its remove branch.
            dataChange(message.getInt("position"), (CampPost) message.getSerializable("post"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
