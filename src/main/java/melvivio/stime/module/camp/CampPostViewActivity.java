package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampPostViewAdapter;
import melvivio.stime.module.camp.adapter.CampUserTagAdapter;
import melvivio.stime.module.camp.adapter.StickerPagerAdapter;
import melvivio.stime.module.camp.listener.CampPostClickListener;
import melvivio.stime.module.camp.listener.CampStickerClickListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostApply;
import melvivio.stime.module.camp.object.CampPostComment;
import melvivio.stime.module.camp.object.CampPostEmotion;
import melvivio.stime.module.camp.object.CampPostVote;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * One camp post with its comments. Row 0 of the list is the post (CampPostViewAdapter), the other
 * rows are comments; replies show under their comment once opened. The comment box at the bottom
 * takes text, one sticker and member tags ("#tb#ucode#te#"), and replies to the chosen comment.
 * Opened pushed from the camp tabs (result POST_EDITED to CampMainActivity) or as MainActivity's
 * root (result in the activity's "message").
 */
public class CampPostViewActivity extends BaseFragment implements CampPostClickListener, CampStickerClickListener {

    private final static int POST_APPLY_CONTENT_EDITED = 2;
    private final static int POST_VOTING = 3;
    private final static int POST_EDITED = 12;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 2;

    private Camp camp;
    private CampPost post;
    private ArrayList<String> managerList;
    private int position;
    private boolean isCommentClick, isAlarm;
    private String prevType;

    /** All comments in server order (by path); commentList is what the list shows. */
    private ArrayList<CampPostComment> allCommentList = new ArrayList<>();
    private ArrayList<CampPostComment> commentList = new ArrayList<>();
    /** One comment per writer: names for tags and the tag suggestions. */
    private ArrayList<CampPostComment> userCommentList = new ArrayList<>();
    private ArrayList<CampPostEmotion> emotionList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> roomStreamingViewList = new ArrayList<>();

    private ListView listView, tagListView;
    private CampPostViewAdapter adapter;
    private CampUserTagAdapter tagAdapter;
    private EditText commentField;
    private Button commentSendBtn;
    private View stickerSelectBtn, replyArea, replyCancelBtn, selectedStickerArea, selectedStickerDelBtn;
    private TextView replyTarget;
    private ImageView selectedSticker;
    private PopupWindow stickerPopup;
    private CampProfilePhotoViewer profileViewer;

    private CampPostComment replyComment;
    private String commentSticker = "";
    /** Tagged names in the comment box and their member codes. */
    private LinkedHashMap<String, String> tagMap = new LinkedHashMap<>();
    private boolean isFinishingVote = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.camp_post_view, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            camp = (Camp) bundle.getSerializable("camp");
            post = (CampPost) bundle.getSerializable("post");
            managerList = bundle.getStringArrayList("managerList");
            position = bundle.getInt("position");
            requestCode = bundle.getInt("requestCode");
            isCommentClick = bundle.getBoolean("isCommentClick");
            isAlarm = bundle.getBoolean("isAlarm");
        }
        if (managerList == null) managerList = new ArrayList<>();

        if (camp == null || camp.getNo().isEmpty() || post == null || post.getNo() == null || post.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return view;
        }
        prevType = post.getType();

        settingToolBar(view);
        bindUIComponents(view);
        bindListeners();
        profileViewer = new CampProfilePhotoViewer(activity, activity, rootArea);

        // A camp or post passed with its number only (push, alarm) is loaded first.
        if (camp.getHost() == null || camp.getHost().isEmpty()) loadCamp();
        else if (post.getType() == null) loadPost();
        else loadPostData();

        if (isCommentClick) {
            commentField.requestFocus();
            Util.showKeyboard(commentField);
        }
        return view;
    }

    private void settingToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(camp.getName() != null ? camp.getName() : getString(R.string.post));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        listView = (ListView) view.findViewById(R.id.listView);
        tagListView = (ListView) view.findViewById(R.id.tagListView);
        commentField = (EditText) view.findViewById(R.id.commentField);
        commentSendBtn = (Button) view.findViewById(R.id.commentSendBtn);
        stickerSelectBtn = view.findViewById(R.id.stickerSelectBtn);
        replyArea = view.findViewById(R.id.replyArea);
        replyTarget = (TextView) view.findViewById(R.id.replyTarget);
        replyCancelBtn = view.findViewById(R.id.replyCancelBtn);
        selectedStickerArea = view.findViewById(R.id.selectedStickerArea);
        selectedSticker = (ImageView) view.findViewById(R.id.selectedSticker);
        selectedStickerDelBtn = view.findViewById(R.id.selectedStickerDelBtn);

        // Set on the list once the post is loaded (row 0 binds the post).
        adapter = new CampPostViewAdapter(activity, this, managerList, commentList, userCommentList, emotionList, roomStreamingViewList);
        tagAdapter = new CampUserTagAdapter(activity, userCommentList);
        tagListView.setAdapter(tagAdapter);
    }

    private void bindListeners() {
        commentSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        stickerSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerPopup();
            }
        });
        selectedStickerDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentSticker = "";
                selectedStickerArea.setVisibility(View.GONE);
            }
        });
        replyCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyComment = null;
                replyArea.setVisibility(View.GONE);
            }
        });
        // "@" followed by letters (no space) opens the member list for a tag.
        commentField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                boolean show = tagStart() >= 0 && !userCommentList.isEmpty();
                tagListView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                CampPostComment item = tagAdapter.getItem(i);
                commentTag(item.getWriterCampUname(), item.getWriterCode(), tagStart());
            }
        });
    }

    /** Where the "@word" being typed starts, or -1. */
    private int tagStart() {
        String text = commentField.getText().toString();
        int cursor = Math.max(0, commentField.getSelectionStart());
        int at = text.lastIndexOf('@', Math.max(0, cursor - 1));
        if (at < 0 || text.substring(at, cursor).contains(" ")) return -1;
        return at;
    }

    public Camp getCamp() { return camp; }

    public CampPost getCampPost() { return post; }

    private boolean isManager() {
        return camp.isOwner(app.getMyID()) || camp.isCampManagerMe() || managerList.contains(app.getMyID());
    }

    /**
     * Answer of a request of this screen. Unless overridden, a failure or an error is toasted; error
     * logs are saved with the request's url and mode.
     */
    private abstract class Reply implements WebActionCallerInterface {
        private final String url, mode;

        Reply(String url, String[] params) {
            this.url = url;
            this.mode = params[1];
        }

        @Override public void failed() { toast(R.string.info_get_failed); }
        @Override public void error() { toast(R.string.temporary_cannot_connect); }
        @Override public void errorLog(String message, String tag) { app.saveErrorLog(activity, tag, url, mode, message); }
    }

    /* ******************************************** *
     *                    Loading                   *
     * ******************************************** */

    private void loadCamp() {
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampActionUrl();
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        final String[] params = {"mode", "cafe", "cafeNo", camp.getNo(), "cafe_code", camp.getCampCode()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    if (((String) map.get("header")).equals("OK")) {
                        camp = new Camp((HashMap<String, Object>) map.get("content"));
                        toolbarTitle.setText(camp.getName());
                        if (post.getType() == null) loadPost();
                        else loadPostData();
                    } else {
                        failed();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
        });
    }

    /** Reads the post again (cafe_post "post") and then its comments, likes, ballots and application. */
    private void loadPost() {
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        final String[] params = {"mode", "post", "postNo", post.getNo()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    HashMap<String, Object> content = (HashMap<String, Object>) map.get("content");
                    if (((String) map.get("header")).equals("OK") && content != null && content.get("no") != null) {
                        post.setDelPost(false);
                        post.setContent(content);
                        if (prevType == null) prevType = post.getType();
                        loadPostData();
                    } else {
                        toast(R.string.deleted_post);
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
        });
    }

    private void loadPostData() {
        if (listView.getAdapter() == null) listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadComments();
        loadEmotions();
        if (post.getVote() != null && !post.getVote().isEmpty()) loadVoteState();
        if (post.getApply() != null && !post.getApply().isEmpty()) loadMyApply(false);
        if ("e_result".equals(post.getType())) loadStreamingViews();
        activity.invalidateOptionsMenu();
    }

    private void loadComments() {
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampCommentActionUrl(camp.getHost());
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        final String[] params = {"mode", "list", "postNo", post.getNo(), "cafeNo", camp.getNo()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    ArrayList<String> opened = new ArrayList<>();
                    for (CampPostComment c : allCommentList) if (c.isShowReply()) opened.add(c.getNo());
                    allCommentList.clear();
                    userCommentList.clear();
                    ArrayList<String> writers = new ArrayList<>();
                    int count = 0;
                    if (result instanceof ArrayList) {
                        for (HashMap<String, String> map : (ArrayList<HashMap<String, String>>) result) {
                            CampPostComment comment = new CampPostComment(map);
                            comment.setShowReply(opened.contains(comment.getNo()));
                            allCommentList.add(comment);
                            if (!comment.isDelComment()) count++;
                            if (!comment.getWriterCode().isEmpty() && !writers.contains(comment.getWriterCode())) {
                                writers.add(comment.getWriterCode());
                                userCommentList.add(comment);
                            }
                        }
                    }
                    post.setCommentCount(String.valueOf(count));
                    showComments();
                    tagAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
        });
    }

    /** Top-level comments, each followed by its replies when they are opened. */
    private void showComments() {
        commentList.clear();
        CampPostComment root = null;
        for (CampPostComment c : allCommentList) {
            if (isTopComment(c)) {
                root = c;
                commentList.add(c);
            } else if (root != null && root.isShowReply() && root.getNo().equals(c.getPathArr()[0])) {
                commentList.add(c);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean isTopComment(CampPostComment c) {
        return c.getLevel().isEmpty() || c.getLevel().equals("0");
    }

    private void loadEmotions() {
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        final String[] params = {"mode", "emotion_list", "postNo", post.getNo(), "cafeNo", camp.getNo()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    emotionList.clear();
                    if (result instanceof ArrayList) {
                        for (HashMap<String, String> map : (ArrayList<HashMap<String, String>>) result)
                            emotionList.add(new CampPostEmotion(map));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Debug.err(e);
                }
            }
            @Override public void failed() { }
            @Override public void error() { }
        });
    }

    private void loadVoteState() {
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampVoteActionUrl(camp.getHost());
        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
        final String[] params = {"mode", "list", "postNo", post.getNo(), "cafeNo", camp.getNo()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    ArrayList<CampPostVote> votes = new ArrayList<>();
                    if (result instanceof ArrayList) {
                        for (HashMap<String, Object> map : (ArrayList<HashMap<String, Object>>) result)
                            votes.add(new CampPostVote((HashMap) map));
                    }
                    post.setVoteStateList(votes);
                    adapter.setIsGetVoteState(true);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Debug.err(e);
                }
            }
            @Override public void failed() { }
            @Override public void error() { }
        });
    }

    /**
     * Looks for my own application to this post: it sets the post's submitted state, and with
     * open set shows the application (CampApplyStateViewActivity type 1).
     */
    private void loadMyApply(final boolean open) {
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampApplyActionUrl(camp.getHost());
        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
        final String[] params = {"mode", "list", "post_no", post.getNo(), "camp_no", camp.getNo(), "page", "1", "limit", "10", "ucode", app.getMyCode()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    CampPostApply mine = null;
                    if (result instanceof ArrayList) {
                        for (HashMap<String, Object> map : (ArrayList<HashMap<String, Object>>) result) {
                            if (app.getMyCode().equals(map.get("ucode"))) mine = new CampPostApply(map);
                        }
                    }
                    post.setApplySubmit(mine != null ? "1" : "0");
                    adapter.notifyDataSetChanged();
                    if (open && mine != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("camp", camp);
                        bundle.putSerializable("post", post);
                        bundle.putSerializable("postApply", mine);
                        bundle.putInt("type", 1);
                        bundle.putInt("requestCode", POST_APPLY_CONTENT_EDITED);
                        activity.fragmentPush(CampApplyStateViewActivity.class, bundle);
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }
            }
            @Override public void failed() { if (open) toast(R.string.info_get_failed); }
            @Override public void error() { if (open) toast(R.string.temporary_cannot_connect); }
        });
    }

    /** The event-result video: positions saved on the server for this room. */
    private void loadStreamingViews() {
        final HashMap<String, String> result = eventResultData();
        if (!app.metaDataExist() || result == null) return;
        final String url = BaseApp.getMetaData().getRoomStreamingActionUrl();
        Type type = new TypeToken<Object>() {}.getType();
        final String[] params = {"mode", "my_list", "campNo", camp.getNo(), "roomNo", result.get("roomNo")};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
            @Override
            public void completed(Object data, String tag) {
                try {
                    if (data instanceof ArrayList) {
                        roomStreamingViewList.clear();
                        roomStreamingViewList.addAll((ArrayList<HashMap<String, String>>) data);
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }
            }
            @Override public void failed() { }
            @Override public void error() { }
            @Override public void errorLog(String message, String tag) { }
        });
    }

    /** The JSON part of an event-result post's text: roomNo, campNo, noticeNo... */
    private HashMap<String, String> eventResultData() {
        try {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            return new Gson().fromJson(Define.gtDec(post.getText().split(":")[1]), type);
        } catch (Exception e) {
            Debug.err(e);
            return null;
        }
    }

    /** Sends the watched position of the event-result video ("complete" is "0" or "1"). */
    public void saveStreamingView(String positionMs, String complete) {
        final HashMap<String, String> result = eventResultData();
        if (!app.metaDataExist() || result == null) return;
        final String url = BaseApp.getMetaData().getRoomStreamingActionUrl();
        final String[] params = {"mode", "update", "campNo", camp.getNo(), "roomNo", result.get("roomNo"), "time", positionMs, "complete", complete, "url", post.getVideo()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {
            @Override public void completed(Object data, String tag) { }
            @Override public void failed() { }
            @Override public void error() { }
            @Override public void errorLog(String message, String tag) { }
        });
    }

    /* ******************************************** *
     *                   Comments                   *
     * ******************************************** */

    private void sendComment() {
        String text = commentField.getText().toString().trim();
        if (text.isEmpty() && commentSticker.isEmpty()) {
            toast(R.string.plz_enter_comment);
            return;
        }
        if (SlangUtil.checkSlangTxt(text)) {
            toast(R.string.alert_word_filter);
            return;
        }
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }
        if (!app.metaDataExist()) return;

        for (String name : tagMap.keySet()) text = text.replace("@" + name, "#tb#" + tagMap.get(name) + "#te#");
        String pno = "", level = "0";
        if (replyComment != null) {
            pno = replyComment.getNo();
            level = String.valueOf((replyComment.getLevel().isEmpty() ? 0 : Integer.parseInt(replyComment.getLevel())) + 1);
        }
        final CampPostComment root = replyComment == null ? null : findComment(replyComment.getPathArr()[0]);

        final String url = BaseApp.getMetaData().getCampCommentActionUrl(camp.getHost());
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        final String[] params = {"mode", "save", "postNo", post.getNo(), "cafeNo", camp.getNo(), "content", text,
                "emoticon", commentSticker, "pno", pno, "level", level};
        showLoadingDlg();
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                hideLoadingDlg();
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    if (((String) map.get("header")).equals("OK")) {
                        commentField.setText("");
                        tagMap.clear();
                        commentSticker = "";
                        selectedStickerArea.setVisibility(View.GONE);
                        replyComment = null;
                        replyArea.setVisibility(View.GONE);
                        Util.hideKeyboard(commentField);
                        if (root != null) root.setShowReply(true);
                        loadComments();
                    } else if ("banned".equals(map.get("content"))) {
                        alert(getString(R.string.camp_policy_violation_warning));
                    } else {
                        failed();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
            @Override public void failed() { hideLoadingDlg(); toast(R.string.save_failed); }
            @Override public void error() { hideLoadingDlg(); toast(R.string.temporary_cannot_connect); }
        });
    }

    private CampPostComment findComment(String no) {
        for (CampPostComment c : allCommentList) if (c.getNo().equals(no)) return c;
        return null;
    }

    /** Delete (mine, or as owner/manager) and report (others') for a comment. */
    @Override
    public void moreCommentClick(final CampPostComment comment) {
        if (comment.isDelComment()) return;
        final boolean mine = comment.getWriterID() != null && comment.getWriterID().equals(app.getMyID());
        final ArrayList<String> items = new ArrayList<>();
        if (mine || isManager()) items.add(getString(R.string.del));
        if (!mine) items.add(getString(R.string.comment_report));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (items.get(i).equals(getString(R.string.del))) {
                    Util.confirm(activity, R.string.comment_del_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            commentAction(comment, "del", "", R.string.del_failed);
                        }
                    });
                } else {
                    final String[] reasons = {getString(R.string.post_report_objectionable), getString(R.string.post_report_spam)};
                    new AlertDialog.Builder(activity).setTitle(R.string.comment_report).setItems(reasons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            commentAction(comment, "report", reasons[which], R.string.post_report_failed);
                        }
                    }).show();
                }
            }
        });
        builder.show();
    }

    private void commentAction(final CampPostComment comment, final String mode, String description, final int failMsg) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampCommentActionUrl(camp.getHost());
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        final String[] params = {"mode", mode, "commentNo", comment.getNo(), "postNo", post.getNo(), "cafeNo", camp.getNo(), "description", description};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    if (((String) map.get("header")).equals("OK")) {
                        if (mode.equals("report")) toast(R.string.post_report_success);
                        else loadComments();
                    } else {
                        failed();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
            @Override public void failed() { toast(failMsg); }
        });
    }

    /** The number of replies under a top-level comment (0 for replies). */
    @Override
    public int checkReplyComment(CampPostComment comment) {
        if (!isTopComment(comment)) return 0;
        int count = 0;
        for (CampPostComment c : allCommentList)
            if (c != comment && !isTopComment(c) && c.getPathArr()[0].equals(comment.getNo())) count++;
        return count;
    }

    @Override
    public void showReplyComment(CampPostComment comment) {
        comment.setShowReply(!comment.isShowReply());
        showComments();
    }

    @Override
    public void commentReplyClick(CampPostComment comment) {
        replyComment = comment;
        replyTarget.setText(getString(R.string.comment_reply_to, comment.getWriterCampUname().isEmpty() ? getString(R.string.guest) : comment.getWriterCampUname()));
        replyArea.setVisibility(View.VISIBLE);
        commentField.requestFocus();
        Util.showKeyboard(commentField);
    }

    /**
     * Puts "@name " in the comment box; on send it becomes "#tb#ucode#te#". start is where a typed
     * "@word" begins (replaced), or -1 to insert at the cursor.
     */
    @Override
    public void commentTag(String nickName, String memberNo, int start) {
        if (memberNo == null || memberNo.isEmpty()) return;
        tagMap.put(nickName, memberNo);
        Editable text = commentField.getText();
        int cursor = Math.max(0, commentField.getSelectionStart());
        if (start < 0 || start > cursor) start = cursor;
        text.replace(start, cursor, "@" + nickName + " ");
        tagListView.setVisibility(View.GONE);
        commentField.requestFocus();
    }

    private void showStickerPopup() {
        if (stickerPopup == null) {
            View layout = activity.getLayoutInflater().inflate(R.layout.camp_edit_sticker_popup, null);
            layout.findViewById(R.id.popupRootArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerPopup.dismiss();
                }
            });
            final ViewPager stickerPager = (ViewPager) layout.findViewById(R.id.stickerPager);
            stickerPager.setAdapter(new StickerPagerAdapter(activity, 0));
            layout.findViewById(R.id.ageStickerBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerPager.setAdapter(new StickerPagerAdapter(activity, 0));
                }
            });
            layout.findViewById(R.id.msStickerBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerPager.setAdapter(new StickerPagerAdapter(activity, 1));
                }
            });
            stickerPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            stickerPopup.setAnimationStyle(R.style.FadePopup);
        }
        stickerPopup.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void stickerClick(int resource, String stickerCode) {
        commentSticker = stickerCode;
        selectedSticker.setImageResource(resource);
        selectedStickerArea.setVisibility(View.VISIBLE);
        if (stickerPopup != null) stickerPopup.dismiss();
    }

    /* ******************************************** *
     *                 Post actions                 *
     * ******************************************** */

    @Override
    public void emotionClick(final CampPost target) {
        if (!app.metaDataExist()) return;
        final String state = "1".equals(post.getMyEmotion()) ? "0" : "1";
        final String url = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        final String[] params = {"mode", "set_emotion", "camp_no", camp.getNo(), "post_no", post.getNo(), "state", state};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    HashMap<String, String> map = (HashMap<String, String>) result;
                    if (map.get("header").equals("OK")) {
                        int count = Integer.parseInt(post.getEmotionCount());
                        post.setEmotionCount(String.valueOf(state.equals("1") ? count + 1 : count - 1));
                        post.setMyEmotion(state.equals("1") ? "1" : "");
                        loadEmotions();
                    } else {
                        if ("banned".equals(map.get("content"))) alert(getString(R.string.camp_policy_violation_warning));
                        failed();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
            // The adapter already drew the new state; a redraw puts the post's own state back.
            @Override public void failed() { adapter.notifyDataSetChanged(); }
            @Override public void error() { adapter.notifyDataSetChanged(); toast(R.string.temporary_cannot_connect); }
        });
    }

    @Override
    public void showProfile(final ArrayList<String> profileData) {
        if (!app.metaDataExist()) {
            profileViewer.showPopup(camp, profileData, app);
            return;
        }
        final String url = BaseApp.getMetaData().getCampUserActionUrl();
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        final String[] params = {"mode", "member", "cafeNo", camp.getNo(), "ucode", profileData.get(5)};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    HashMap map = (HashMap) result;
                    if (map.size() > 0) profileViewer.showPopup(camp, new CampMember(map), app);
                    else failed();
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
            @Override public void failed() { profileViewer.showPopup(camp, profileData, app); }
        });
    }

    /** Saves the post with its finished vote record (as the voting screen does). */
    @Override
    public void finishVote(final String voteFinishData) {
        if (isFinishingVote || !app.metaDataExist() || !Util.isNetworkAvailable(activity)) return;
        isFinishingVote = true;
        StringBuilder photo = new StringBuilder();
        for (String str : post.getPhotoList()) {
            if (photo.length() > 0) photo.append(",");
            photo.append(str);
        }
        final String url = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        final String[] params = {"mode", "save", "cafeNo", camp.getNo(), "postNo", post.getNo(), "text", post.getText(), "photo", photo.toString(),
                "sticker", post.getSticker(), "link", post.getLink(), "vote", voteFinishData, "apply", post.getApply()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                isFinishingVote = false;
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    if (((String) map.get("header")).equals("OK")) {
                        post.setVote(voteFinishData);
                        adapter.notifyDataSetChanged();
                    } else {
                        failed();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
            @Override public void failed() { isFinishingVote = false; toast(R.string.save_failed); }
            @Override public void error() { isFinishingVote = false; toast(R.string.temporary_cannot_connect); }
        });
    }

    @Override
    public void getMySubmitContent() {
        loadMyApply(true);
    }

    @Override
    public void linkClick(String url) {
        if (url == null || url.isEmpty()) return;
        if (!url.contains("://")) url = "http://" + url;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        } catch (Exception e) {
            Debug.err(e);
        }
    }

    /** Downloads an attachment into the app's download folder. */
    @Override
    public void attachClick(final String path) {
        if (!app.metaDataExist()) return;
        MetaData metaData = BaseApp.getMetaData();
        final String url = metaData.getSubImgHost() + metaData.getAttachDir("camp_attach") + path;
        final File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final String cookie = Util.getAuthCookie(app.getGSession());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestProperty("Cookie", cookie);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                    dir.mkdirs();
                    try (InputStream in = new BufferedInputStream(conn.getInputStream());
                         OutputStream out = new FileOutputStream(new File(dir, path.substring(path.lastIndexOf("/") + 1)))) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    return true;
                } catch (Exception e) {
                    Debug.err(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                toast(ok ? R.string.save_success : R.string.file_not_exist);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void deleteOrRestore(final String mode) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }
        if (!app.metaDataExist()) return;
        final String url = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        final String[] params = {"mode", mode, "postNo", post.getNo(), "cafeNo", camp.getNo()};
        new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new Reply(url, params) {
            @Override
            public void completed(Object result, String tag) {
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    if (((String) map.get("header")).equals("OK")) {
                        post.setDelPost(mode.equals("del"));
                        // Owners and managers still see a deleted post (and may restore it).
                        if (mode.equals("del") && !isManager()) onBack();
                        else {
                            adapter.notifyDataSetChanged();
                            activity.invalidateOptionsMenu();
                        }
                    } else {
                        failed();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    error();
                }
            }
            @Override public void failed() { toast(mode.equals("del") ? R.string.del_failed : R.string.save_failed); }
        });
    }

    @Override
    public void showPostReportMenu(CampPost post) { }

    @Override
    public void postClick(int postPosition) { }

    @Override
    public void commentClick(int postPosition) {
        commentField.requestFocus();
    }

    /** Ballots are sent by CampVotingActivity itself. */
    @Override
    public void addVote(String postNo) { }

    @Override
    public void updateVote(String postNo, String voteNo) { }

    /* ******************************************** *
     *              Results, menu, back             *
     * ******************************************** */

    @Override
    public void onFragmentResult(int req, int result, Bundle data, Intent intent) {
        switch (req) {
            case POST_VOTING:
            case POST_EDITED:
            case POST_APPLY_CONTENT_EDITED:
                loadPost();
                break;
        }
    }

    @Override
    public void onPermissionResult(int req) {
        if (req == PERMISSIONS_REQUEST_CALL_PHONE) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + profileViewer.getPhone()));
                startActivity(intent);
            } catch (SecurityException e) {
                Debug.err(e);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean mine = post.getWriterID() != null && post.getWriterID().equals(app.getMyID());
        boolean loaded = post.getType() != null;
        menu.findItem(R.id.edit).setVisible(loaded && mine && !post.isDelPost() && !post.getType().equals("e_result"));
        menu.findItem(R.id.del).setVisible(loaded && (mine || isManager()) && !post.isDelPost());
        menu.findItem(R.id.restore).setVisible(loaded && isManager() && post.isDelPost());
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false);
        menu.findItem(R.id.inviteMore).setVisible(false);
        menu.findItem(R.id.moveToCamp).setVisible(false);
        menu.findItem(R.id.rightMenuOpen).setVisible(false);
        menu.findItem(R.id.campPostSearch).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!(activity.getTopFragment() instanceof CampPostViewActivity)) return false;
        int itemId = item.getItemId();
        if (itemId == R.id.edit) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("camp", camp);
            bundle.putSerializable("post", post);
            bundle.putInt("requestCode", POST_EDITED);
            activity.fragmentPush(CampPostEditActivity.class, bundle);
        } else if (itemId == R.id.del) {
            Util.confirm(activity, R.string.post_del_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteOrRestore("del");
                }
            });
        } else if (itemId == R.id.restore) {
            deleteOrRestore("restore");
        } else if (itemId == android.R.id.home) {
            onBack();
        }
        return true;
    }

    @Override
    public void onBack() {
        if (profileViewer != null && profileViewer.isShowing()) {
            profileViewer.hidePopup();
            return;
        }
        if (tagListView != null && tagListView.getVisibility() == View.VISIBLE) {
            tagListView.setVisibility(View.GONE);
            return;
        }
        if (post != null && "e_result".equals(post.getType())) adapter.videoStop();
        if (commentField != null) Util.hideKeyboard(commentField);

        if (camp != null && post != null) {
            // A deleted post stays in the list only for owners and managers.
            Bundle data = new Bundle();
            data.putSerializable("post", post.isDelPost() && !isManager() ? null : post);
            data.putInt("position", position);
            data.putString("prevType", prevType);
            data.putString("currentType", post.getType());
            activity.setResultOK(this, requestCode, data);
        }
        // Opened from an alarm on its own: back goes on to the camp.
        if (isAlarm && camp != null && !activity.isExistFragment(CampMainActivity.class)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("camp", camp);
            activity.fragmentMove(this, CampMainActivity.class, bundle);
        } else {
            activity.fragmentFinish(this);
        }
    }
}
