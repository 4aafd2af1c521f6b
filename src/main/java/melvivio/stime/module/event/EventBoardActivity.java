/*
 * Shows a board screen for one event with two tabs: a notice board loaded from a remote board
 * action URL, and a history list read from the local HistoryDB. onCreateView reads the event,
 * survey number, starting board and cafe number from the arguments. Without an event it finishes
 * the fragment; otherwise it builds the toolbar, the tabs, both boards and the post editor, then
 * picks the starting tab. Switching tabs hides the editor and reloads that tab's data. Deleting
 * and saving a notice post go to the same URL, and an OK header reloads the visible tab.
 */
package melvivio.stime.module.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.HistoryDB;
import melvivio.stime.module.event.adapter.MyHistoryAdapter;
import melvivio.stime.module.event.adapter.NoticeBoardAdapter;
import melvivio.stime.module.event.object.EventPost;
import melvivio.stime.module.event.object.History;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class EventBoardActivity extends BaseFragment implements View.OnClickListener {
    /**
     * Required. Its getNo() is sent as roomNo in every board request, and its getID() keys the
     * history lookup.
     */
    private SimpleEvent event;
    /**
     * Forwarded to the notice detail screen only when non-null.
     */
    private String surveyNo;
    /**
     * "notice" opens the notice tab, any other non-null value opens history, and null opens
     * notice.
     */
    private String initBoard;
    /**
     * Used only by MyHistoryAdapter, which receives it when the history board is built.
     */
    private String cafe_no;
    private Button noticeTab;
    private Button historyTab;
    private View notiBrdView, historyBrdView;
    /**
     * Post editor panel. Its visibility decides whether back closes the editor or the whole
     * fragment.
     */
    private View postEditView;

    // notice board
    private ListView notiBrdListView;
    /**
     * The same list object is given to NoticeBoardAdapter, so it is cleared and refilled in place
     * rather than reassigned; the adapter would otherwise keep showing the old list.
     */
    private ArrayList<EventPost> notiBrdItems = new ArrayList<>();
    private NoticeBoardAdapter notiBrdAdapter;
    private EditText postEditTitleField;
    private EditText postEditContField;
    /**
     * Post being edited, or null for a new post. savePost sends its number as postNo, or an empty
     * string when null.
     */
    private EventPost currentPost;

    // history board
    private ListView historyListView;
    /**
     * Backing list of MyHistoryAdapter, refilled in place for the same reason as notiBrdItems.
     */
    private ArrayList<History> historyData = new ArrayList<>();
    private MyHistoryAdapter myHistoryAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.event_board_main, container, false);

        Bundle args = getArguments();
        if(args != null){
            this.event = (SimpleEvent) args.getSerializable("event");
            this.surveyNo = args.getString("survey");
            this.initBoard = args.getString("board");
            this.cafe_no = args.getString("cafe_no");
        }
        // With no event, none of the init methods run, so view fields such as postEditView stay
        // null; the inflated view is still returned.
        if(this.event == null){
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
        }else{
            // All five init calls must run before a tab is chosen, because setNoticeBoardTab and
            // setHistoryTab touch the tabs, both board views, the editor and its content field.
            settingToolBar(rootView);
            bindUIComponents(rootView);
            initNoticeBoard(rootView);
            initHistoryBrd(rootView);
            initPostEditView(rootView);
            // Example: a "board" argument of "history" calls setHistoryTab, while a missing
            // argument calls setNoticeBoardTab.
            if(initBoard != null){
                if(initBoard.equals("notice"))
                    setNoticeBoardTab();
                else
                    setHistoryTab();
            }else{
                setNoticeBoardTab();
            }
        }

        return rootView;
    }

    /**
     * Clears the toolbar's own title and puts the event title in a separate TextView.
     * setHasOptionsMenu makes onPrepareOptionsMenu and onOptionsItemSelected take part.
     */
    private void settingToolBar(View v){
        this.toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        this.toolbarTitle = (TextView) v.findViewById(R.id.toolbarTitle);
        this.toolbarTitle.setText(event.getTitle());
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View v){
        // rootArea is an inherited field, filled here from the layout.
        rootArea = v.findViewById(R.id.rootArea);
        noticeTab = (Button) v.findViewById(R.id.noticeTab);
        historyTab = (Button) v.findViewById(R.id.historyTab);
        noticeTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
    }

    private void initNoticeBoard(View v){
        notiBrdView = v.findViewById(R.id.noticeBoardView);
        this.notiBrdListView = (ListView) v.findViewById(R.id.noticeBoardListView);
        this.notiBrdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes notiBrdItems directly, because that list is the
                // adapter's data.
                final EventPost cur = notiBrdItems.get(position);
                Bundle args = new Bundle();
                args.putString("title", event.getTitle());
                args.putString("postNo", cur.getNo());
                args.putString("content", cur.getContent());
                if(EventBoardActivity.this.surveyNo != null){
                    args.putString("surveyNo", EventBoardActivity.this.surveyNo);
                }
                activity.fragmentPush(EventNoticeDetailActivity.class, args);
            }
        });

        // The long-click menu is attached only if a session exists when the view is built; signing
        // in later does not add it.
        if(app.getGSession() != null) {
                this.notiBrdListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final EventPost cur = notiBrdItems.get(position);
                        // Only posts whose writer equals the user's ID open the dialog. For other
                        // posts the long press is still consumed, since true is returned.
                        if (cur != null && cur.getWriter().equals(app.getMyID())) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                            alertBuilder.setTitle(getString(R.string.notice_edit));
                            // Posts of type "1" get only the delete button. Any other type also
                            // gets edit, which opens the editor filled with that post.
                            if (!cur.getType().equals("1"))
                                alertBuilder.setPositiveButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setPostEditView(cur);
                                    }
                                });
                            alertBuilder.setNegativeButton(getString(R.string.del), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    delPost(cur.getNo());
                                }
                            });
                            alertBuilder.show();
                        }

                        return true;
                    }
                });
        }

        // The adapter holds the field list, so later refreshes only need notifyDataSetChanged.
        notiBrdAdapter = new NoticeBoardAdapter(activity, notiBrdItems);
        notiBrdListView.setAdapter(notiBrdAdapter);
    }

    private void setPostEditView(EventPost item){
        // The editor is never opened while the history board is showing.
        if(historyBrdView.getVisibility() == View.VISIBLE) return;
        // Clears both fields first, so the new-post case (item null) always starts empty instead
        // of keeping earlier text.
        postEditTitleField.setText(null);
        postEditContField.setText(null);
        Util.hideKeyboard(postEditContField);

        currentPost = item;
        postEditView.setVisibility(View.VISIBLE);
        postEditTitleField.setVisibility(View.VISIBLE);
        if(item != null){
            // The title is prefilled only while the notice view is visible; the content is always
            // prefilled from the item.
            if(notiBrdView.getVisibility() == View.VISIBLE)
                postEditTitleField.setText(item.getTitle());
            postEditContField.setText(item.getContent());
        }
    }

    /**
     * Takes a post number. It sends a delete request only when the number is non-null, the network
     * is up and metadata exists.
     */
    private void delPost(String item){
        if(item == null) return;
        if(!Util.isNetworkAvailable(activity)){
            toast(R.string.plz_check_network);
        }else{
            if(app.metaDataExist()){
                final String targetUrl = BaseApp.getMetaData().getBoardActionUrl();
                Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
                // Params are alternating key/value pairs. Index 1 ("notice") and index 3 ("del")
                // are what errorLog records, as "notice, subMode=del".
                final String[] params = {"mode", "notice", "subMode", "del", "delItems", item, "roomNo", event.getNo()};
                WebActionCallerInterface callback = new WebActionCallerInterface() {
                    @Override
                    public void completed(Object data, String callFunc) {
                        try{
                            HashMap<String, Object> json = (HashMap<String, Object>) data;
                            // A header other than OK shows the failure toast and logs the whole
                            // response. A missing header throws and ends in the catch block
                            // instead.
                            if(((String) json.get("header")).equals("OK")){
                                // Reloading whichever tab is visible fetches the list again, so
                                // the deleted post disappears.
                                if(notiBrdView.getVisibility() == View.VISIBLE)
                                    setNoticeBoardTab();
                                else
                                    setHistoryTab();
                            }else{
                                failed();
                                errorLog(String.valueOf(json), callFunc);
                            }
                        }catch(Exception e){
                            Debug.err(e);
                            error();
                            // Logs the exception class, its message and only the first stack
                            // frame, together with the calling function.
                            errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), callFunc);
                        }
                    }

                    @Override
                    public void failed() {
                        toast(R.string.del_failed);
                    }

                    @Override
                    public void error() {
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String error, String callFunc) {
                        app.saveErrorLog(activity, callFunc, targetUrl, params[1] + ", subMode=" + params[3], error);
                    }
                };

                HttpAsyncTask http = new HttpAsyncTask();
                http.run(targetUrl, params, Util.getAuthCookie(app.getGSession()), -1, type, callback);
            }else{
                //if metaData does not exist
                toast(R.string.del_failed);
            }
        }
    }

    /**
     * Besides switching views, it closes any open editor and hides the keyboard before requesting
     * the notice list.
     */
    private void setNoticeBoardTab(){
        Util.hideKeyboard(postEditContField);
        notiBrdView.setVisibility(View.VISIBLE);
        historyBrdView.setVisibility(View.GONE);
        historyTab.setSelected(false);
        noticeTab.setSelected(true);
        postEditView.setVisibility(View.GONE);
        refreshBoards("notice");
    }

    private void setHistoryTab(){
        Util.hideKeyboard(postEditContField);
        notiBrdView.setVisibility(View.GONE);
        historyBrdView.setVisibility(View.VISIBLE);
        historyTab.setSelected(true);
        noticeTab.setSelected(false);
        // The history tab also forces its list view visible, which the notice tab does not do for
        // its list.
        historyListView.setVisibility(View.VISIBLE);
        postEditView.setVisibility(View.GONE);
        refreshBoards("history");
    }

    /**
     * The network check covers both branches, so with no network the history list is not reloaded
     * either, even though it comes from the local database.
     */
    private void refreshBoards(String type){
        if(type == null || event == null) return;
        if(!Util.isNetworkAvailable(activity))
            toast(R.string.plz_check_network);
        else {
            // If the type is "notice" but metadata is missing, the else-if below fails too,
            // because it tests for "history", and nothing happens.
            if(type.equals("notice") && app.metaDataExist()){
                final String targetUrl = BaseApp.getMetaData().getBoardActionUrl();
                Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();
                final String[] params = {"mode", type, "subMode", "list", "roomNo", event.getNo()};
                WebActionCallerInterface callback = new WebActionCallerInterface() {
                    @Override
                    public void completed(Object data, String callFunc) {
                        try{
                            HashMap<String, Object> json = (HashMap<String, Object>) data;

                            if(json.get("header").equals("OK")) {
                                // The list is cleared only after an OK header, so a failed reply
                                // leaves the old posts on screen.
                                notiBrdItems.clear();
                                ArrayList<HashMap<String, Object>> arr =
                                        (ArrayList<HashMap<String, Object>>) json.get("content");
                                // Each element of the "content" array is a map that becomes one
                                // EventPost, in server order.
                                for (HashMap<String, Object> each : arr) {
                                    EventPost item = new EventPost((HashMap) each);
                                    notiBrdItems.add(item);
                                }
                                notiBrdAdapter.notifyDataSetChanged();
                            }else{
                                errorLog(String.valueOf(json), callFunc);
                            }
                        }catch(Exception e){
                            Debug.err(e);
                            error();
                            errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), callFunc);
                        }
                    }

                    @Override
                    public void error() {
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String error, String callFunc) {
                        app.saveErrorLog(activity, callFunc, targetUrl, params[1] + ", subMode=" + params[3], error);
                    }

                    // List failures stay silent here; only error() shows a toast.
                    @Override
                    public void failed() {

                    }
                };

                HttpAsyncTask http = new HttpAsyncTask();
                http.run(targetUrl, params, Util.getAuthCookie(app.getGSession()), -1, resultType, callback);

            }else if(type.equals("history")){
                // Reads the history synchronously on the calling thread and copies it into
                // historyData, so the adapter keeps its list reference.
                historyData.clear();
                HistoryDB db = new HistoryDB(activity);
                db.getReadableDatabase();
                ArrayList<History> temp = db.getList(event.getID());
                db.close();
                for(History h : temp){
                    historyData.add(h);
                    Debug.log(h.getContent());
                }
                myHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initHistoryBrd(View v){
        this.historyBrdView = v.findViewById(R.id.historyBoardView);
        this.historyListView = (ListView) v.findViewById(R.id.historyListView);
        if(event != null) {
            // The adapter is created only with an event. onCreateView calls this method only in
            // that case, so the click listener below has an adapter to notify.
            myHistoryAdapter = new MyHistoryAdapter(activity, historyData, cafe_no);
            historyListView.setAdapter(myHistoryAdapter);
        }

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap flips the item's visible flag and redraws the list. Tapping the same row
                // twice brings it back to its first state.
                History item = historyData.get(i);
                item.setVisible(!item.isVisible());
                myHistoryAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initPostEditView(View v){
        postEditView = v.findViewById(R.id.postEditView);
        postEditTitleField = (EditText) v.findViewById(R.id.postEditTitleField);
        postEditContField = (EditText) v.findViewById(R.id.postEditContField);
        postEditContField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // multiline을 지원하기 위한 코드
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the normal EditText touch handling in place.
                return false;
            }
        });

        Button ok = (Button) v.findViewById(R.id.postSaveBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePost();
            }
        });
    }

    /**
     * Trims both fields. Empty content blocks the save, but an empty title is allowed.
     */
    private void savePost(){
        String title = postEditTitleField.getText().toString().trim();
        String content = postEditContField.getText().toString().trim();
        if(content.isEmpty()) toast(R.string.plz_enter_content);
        else if(!Util.isNetworkAvailable(activity)) toast(R.string.plz_check_network);
        else if(app.metaDataExist()){
            String postNo = "";
            // An empty postNo marks a new post; editing sends the existing number.
            if(currentPost != null) postNo = currentPost.getNo();

            final String targetUrl = BaseApp.getMetaData().getBoardActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String[] params =
                    {"mode", "notice", "subMode", "save", "postNo", postNo, "title", title, "content", content, "roomNo", event.getNo()};
            WebActionCallerInterface callback = new WebActionCallerInterface() {
                @Override
                public void completed(Object data, String callFunc) {
                    try{
                        HashMap<String, Object> json = (HashMap<String, Object>) data;
                        // An OK header reloads the visible tab, which also hides the editor, so
                        // the saved post shows up in the list.
                        if(json.get("header").equals("OK")){
                            if(notiBrdView.getVisibility() == View.VISIBLE)
                                setNoticeBoardTab();
                            else
                                setHistoryTab();
                        }else{
                            failed();
                            errorLog(String.valueOf(json), callFunc);
                        }
                    }catch(Exception e){
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), callFunc);
                    }
                }

                @Override
                public void failed() {
                    toast(R.string.save_failed);
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String error, String callFunc) {
                    app.saveErrorLog(activity, callFunc, targetUrl, params[1] + ", subMode=" + params[3], error);
                }
            };

            HttpAsyncTask http = new HttpAsyncTask();
            http.run(targetUrl, params, Util.getAuthCookie(app.getGSession()), -1, type, callback);
        }else{
            // Without metadata there is no board URL, so the save is reported as failed at once.
            toast(R.string.save_failed);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two tab buttons are registered with this listener.
        int id = v.getId();
        if(id == R.id.noticeTab){
            setNoticeBoardTab();
        }else if(id == R.id.historyTab){
            setHistoryTab();
        }
    }

    @Override
    public void onBack() {
        // The keyboard is hidden in both cases. The first back press closes an open editor, and
        // only the next one finishes the fragment.
        Util.hideKeyboard(postEditContField);
        if(postEditView.getVisibility() == View.VISIBLE)
            postEditView.setVisibility(View.GONE);
        else
            activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The new-post item is shown only with a session and when the event reports the current
        // user as its owner. Each other item listed below is always hidden here.
        if(app.getGSession() != null && event.isOwner(app.getMyID()))
            menu.findItem(R.id.newPost).setVisible(true);
        else
            menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.save).setVisible(false);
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
        // Menu selections are ignored, returning false, unless this fragment is on top of the
        // activity's stack.
        if(activity.getTopFragment() instanceof EventBoardActivity == false) return false;

        int itemId = item.getItemId();
        if(itemId == R.id.newPost){
            // A null post opens an empty editor, so the next save creates a post instead of
            // updating one.
            setPostEditView(null);
        }else if(itemId == android.R.id.home){
            onBack();
        }
        // Returns true for every item once this fragment is on top, even for items it does not
        // handle.
        return true;
    }
}
