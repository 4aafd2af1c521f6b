/*
 * Shows the quizzes of one quiz set passed in through the launching intent and reloads them from
 * the quiz action URL each time the activity resumes. In normal mode the user can drag a quiz by
 * its handle to reorder it, with each drop posting the new comma-separated order. The user can
 * also tap a quiz to edit it, long-press to delete it after confirming, change the set's point and
 * time limit in a dialog, or start a new quiz from the menu. In copy mode dragging and those
 * listeners are off, and the menu offers only a save action that asks the server to copy the set
 * and closes the screen once it answers OK. Each of the five server calls first checks the network
 * and the app metadata and shows a loading dialog; the four write calls treat a string reply
 * containing "OK" as success.
 */
package melvivio.stime.module.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.adapter.QuizAdapter;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.Quizset;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class QuizListActivity extends BaseActivity {

    /**
     * The adapter is built on this list in init; refresh clears and refills it in place and then
     * notifies the adapter, so the list must not be replaced before that.
     */
    private ArrayList<Quiz> quizList = new ArrayList<Quiz>();

    private Quizset quizSet;
    /**
     * Copied from quizSet in onCreate and sent as the set number with every request and every push
     * to QuizEditActivity.
     */
    private String setNo;
    /**
     * Replaced together with timelimit only after the server confirms a settings update, so later
     * pushes forward the confirmed values.
     */
    private String point;
    private String timelimit;
    /**
     * Read from the intent bundle; it decides whether dragging and listeners are set up and which
     * menu action is visible.
     */
    private boolean copymode = false;

    //components
    private DragSortListView quizListView;
    private QuizAdapter quizAdapter;

    private View quizsetSettingArea;
    private TextView quizsetPoint;
    private TextView quizsetTimelimit;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The set's values are saved before the toolbar and views are set up because both read
        // quizSet, point and timelimit, and init must follow bindUIComponents because the adapter
        // is attached to quizListView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_list);

        Bundle bundle = getIntent().getBundleExtra("message");

        if(bundle != null){
            quizSet = (Quizset) bundle.getSerializable("quiz");
            copymode = bundle.getBoolean("copymode");

            //save data
            setNo = quizSet.getNo();
            point = quizSet.getPoint();
            timelimit = quizSet.getTime();

            settingToolBar();    //tool bar initiation
            bindUIComponents();  //bind ui with java components

            init();

            DragSortController controller = new DragSortController(quizListView);
            // Swipe or fling removal stays off in both modes, so rows can leave the list only
            // through the delete dialog.
            controller.setRemoveEnabled(false);

            if(!copymode) {
                bindListeners();     //bind components function

                // Dragging starts only from the row's dragHandle view and only once it is actually
                // dragged, so a plain tap or long press still reaches the item listeners.
                controller.setDragHandleId(R.id.dragHandle);
                controller.setSortEnabled(true);
                controller.setDragInitMode(DragSortController.ON_DRAG);
                quizListView.setFloatViewManager(controller);
                quizListView.setOnTouchListener(controller);
                quizListView.setDragEnabled(true);

                quizListView.setDropListener(onDrop);
            }
            else{
                // Copy mode binds no listeners, so taps, long presses and the settings area do
                // nothing and the list is read-only.
                controller.setSortEnabled(false);
                quizListView.setDragEnabled(false);
            }
        }
        else{
            // Without a bundle the screen shows a message and goes back, and everything else in
            // onCreate is skipped.
            toast(getString(R.string.quizset_info_emptry));
            onBackPressed();
        }
    }

    @Override
    public void onResume() {

        // Runs on every resume, including right after onCreate and on return from
        // QuizEditActivity, so the list is reloaded from the server each time.
        refresh();
        super.onResume();
    }

    private void settingToolBar(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        // The built-in title is blanked because the set name is shown in the separate toolbarTitle
        // view.
        toolbar.setTitle("");

        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(quizSet.getName());

        setSupportActionBar(toolbar);

        // The resulting up button arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents(){

        quizListView = (DragSortListView) findViewById(R.id.quizListView);
        quizsetSettingArea = findViewById(R.id.quizsetSettingArea);
        quizsetPoint = (TextView) findViewById(R.id.quizsetPoint);
        quizsetTimelimit = (TextView) findViewById(R.id.quizsetTimelimit);

        // These labels show the values saved in onCreate and are changed again only in
        // updateQuizsetSetting's success branch.
        quizsetPoint.setText(point);
        quizsetTimelimit.setText(timelimit);
    }

    /**
     * Called only when not in copy mode.
     */
    public void bindListeners(){

        //quiz setting btn listener
        quizsetSettingArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(QuizListActivity.this);

                builder.setTitle(R.string.quizset_setting);

                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.quizset_edit_dlg, null, false);

                final EditText score = (EditText)dialogView.findViewById(R.id.scoreField);
                final EditText time = (EditText)dialogView.findViewById(R.id.timeField);

                // The dialog opens with the current confirmed values; the OK handler passes the
                // trimmed text on without checking it, and the screen changes only if the server
                // accepts it.
                score.setText(point);
                time.setText(timelimit);

                builder.setView(dialogView);

                //btn listener
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String newScore = score.getText().toString().trim();
                        String newTime = time.getText().toString().trim();
                        updateQuizsetSetting(newScore, newTime);
                    }
                });

                // A null listener just closes the dialog, so nothing is sent.
                builder.setNegativeButton(R.string.cancel, null);
                builder.create();
                builder.show();
            }
        });

        //click listener
        quizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Quiz quiz = quizAdapter.getItem(position);

                Bundle args = new Bundle();

                // The bundle is passed under the key "message", the same key this activity reads
                // its own input from in onCreate.
                args.putString("setNo", setNo);
                args.putSerializable("quiz", quiz);
                args.putString("point", point);
                args.putString("timelimit", timelimit);

                push(QuizEditActivity.class, args, "message");
            }
        });

        //long click listener
        quizListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                // Final so the confirm button's listener can read the quiz chosen at this
                // position.
                final Quiz quiz = quizAdapter.getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(QuizListActivity.this);

                builder.setMessage(getString(R.string.quiz_del_confirm));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        delQuiz(quiz.getNo());
                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

                // Returning true consumes the long press, so the item click listener does not also
                // open the editor.
                return true;
            }
        });
    }

    public void init(){

        // The adapter shares quizList and also gets the set and copymode.
        quizAdapter = new QuizAdapter(this, quizList, quizSet, copymode);
        quizListView.setAdapter(quizAdapter);
    }

    public void refresh(){

        // With no network only a message is shown and the current list stays as it is; if the
        // metadata is missing nothing happens at all.
        if(!Util.isNetworkAvailable(this)) {

            toast(R.string.plz_check_network);
        }
        else {

            if(app.metaDataExist()) {

                String url = BaseApp.getMetaData().getQuizActionUrl();

                // This type makes the reply arrive as a list of maps, one map per quiz, which the
                // completed callback casts back.
                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();

                // Request parameters are laid out as name/value pairs: mode=quizzesInSet and
                // qsetNo=the set number.
                final String[] params = {"mode",
                        "quizzesInSet",
                        "qsetNo", setNo};

                showLoadingDlg();

                new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {

                    @Override
                    public void completed(Object result, String data) {

                        try {
                            hideLoadingDlg();

                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result;
                            // The old rows are cleared before adding, so the list holds exactly
                            // the quizzes in the latest reply and nothing is duplicated across
                            // refreshes.
                            quizList.clear();

                            for (HashMap<String, Object> map : list) {
                                Quiz newData = new Quiz(map);
                                quizList.add(newData);
                            }

                            quizAdapter.notifyDataSetChanged();

                        } catch(Exception e) {
                            Debug.err(e);
                            error();
                            // Any exception above, such as a reply that is not a list, ends here;
                            // the trace text joins class, message and first stack frame, for
                            // example "java.lang.ClassCastException:msg -> frame".
                            this.errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), data);
                        }
                    }

                    @Override
                    public void failed() {
                        // A failure only hides the loading dialog and shows no message, unlike
                        // error.
                        hideLoadingDlg();
                    }

                    @Override
                    public void error() {
                        hideLoadingDlg();
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String errorTrace, String rawData){
                        // params[1] is the mode value, so the saved log is tagged with the action
                        // that failed.
                        app.saveErrorLog(QuizListActivity.this, rawData, url, params[1], errorTrace);
                    }
                });
            }
        }
    }

    /**
     * Sends the whole set record with only point and time replaced, so the other fields are resent
     * with the values received from the intent.
     */
    private void updateQuizsetSetting(final String newScore, final String newTime){

        if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
        }
        else {

            if(app.metaDataExist()) {

                String quiz_order = "";

                for(Quiz quiz : quizAdapter.getItems()){
                    if(!quiz_order.isEmpty()) quiz_order += ",";
                    quiz_order += quiz.getNo();
                }

                String url = BaseApp.getMetaData().getQuizActionUrl();

                final String[] params = {"mode", "saveQuizSet",
                        "no", setNo,
                        "point", newScore,
                        "time", newTime,
                        "open", "0",
                        "category_1", quizSet.getCategory_1(),
                        "category_2", quizSet.getCategory_2(),
                        "level", quizSet.getLevel(),
                        "name", quizSet.getName(),
                        "target", quizSet.getTarget(),
                        "descript", quizSet.getDesc()};

                showLoadingDlg();

                new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {

                    @Override
                    public void completed(Object result, String data) {

                        hideLoadingDlg();

                        try{
                            String msg = (String) result;

                            // Any reply containing "OK" counts as success; any other reply leaves
                            // the fields and labels unchanged and shows nothing.
                            if(msg != null && msg.contains("OK")){

                                point = newScore;
                                timelimit= newTime;

                                toast(getString(R.string.quizset_info_update));
                                // The labels are refreshed from the confirmed values.
                                quizsetPoint.setText(point);
                                quizsetTimelimit.setText(timelimit);
                            }

                        } catch(Exception e) {
                            Debug.err(e);
                            error();
                            this.errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), data);
                        }
                    }

                    @Override
                    public void failed() {
                        hideLoadingDlg();
                    }

                    @Override
                    public void error() {
                        hideLoadingDlg();
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String errorTrace, String rawData){
                        app.saveErrorLog(QuizListActivity.this, rawData, url, params[1], errorTrace);
                    }
                });

            }
        }
    }

    /**
     * Deletes one quiz by its number, sent as the no_list value.
     */
    public void delQuiz(String no){

        if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
        }
        else {

            if(app.metaDataExist()) {

                String url = BaseApp.getMetaData().getQuizActionUrl();

                final String[] params = {"mode", "del_quizzes", "no_list", no};

                showLoadingDlg();

                new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {

                    @Override
                    public void completed(Object result, String data) {

                        hideLoadingDlg();

                        try{
                            String msg = (String) result;

                            // On success the list is reloaded from the server rather than removing
                            // the row locally, so the screen matches the stored data.
                            if(msg != null && msg.contains("OK")) {
                                toast(R.string.quiz_delete_success);
                                refresh();
                            }
                            else{
                                toast(R.string.quiz_delete_failed);
                            }

                        } catch(Exception e) {
                            Debug.err(e);
                            error();
                            this.errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), data);
                        }
                    }

                    @Override
                    public void failed() {
                        hideLoadingDlg();
                    }

                    @Override
                    public void error() {
                        hideLoadingDlg();
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String errorTrace, String rawData){
                        app.saveErrorLog(QuizListActivity.this, rawData, url, params[1], errorTrace);
                    }
                });
            }
        }
    }

    /**
     * Posts the adapter's current order so the server stores the arrangement left by the last
     * drop.
     */
    private void saveOrder(){

        if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
        }
        else {

            if(app.metaDataExist()) {

                String quiz_order = "";

                // Builds a comma-separated list of quiz numbers in display order; the isEmpty
                // check keeps a comma off the front, so quizzes numbered 7, 3 and 9 give "7,3,9".
                for(Quiz quiz : quizAdapter.getItems()){
                    if(!quiz_order.isEmpty()) quiz_order += ",";
                    quiz_order += quiz.getNo();
                }

                String url = BaseApp.getMetaData().getQuizActionUrl();

                // Stored through a generic column update: column quiz_order on set qsetNo gets the
                // joined string.
                final String[] params = {"mode",
                        "updateColumn",
                        "qsetNo", setNo,
                        "column", "quiz_order",
                        "value", quiz_order};

                showLoadingDlg();

                new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {

                    @Override
                    public void completed(Object result, String data) {

                        hideLoadingDlg();

                        try{
                            String msg = (String) result;

                            if(msg != null && msg.contains("OK")){
                                // If the server does not answer OK, the dragged order stays on
                                // screen until the next refresh reloads the stored one.
                                quizList = quizAdapter.getItems();
                            }

                        } catch(Exception e) {
                            Debug.err(e);
                            error();
                            this.errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), data);
                        }
                    }

                    @Override
                    public void failed() {
                        hideLoadingDlg();
                    }

                    @Override
                    public void error() {
                        hideLoadingDlg();
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String errorTrace, String rawData){
                        app.saveErrorLog(QuizListActivity.this, rawData, url, params[1], errorTrace);
                    }
                });
            }
        }
    }

    /**
     * Asks the server to copy the shown set; it is reached only from the save menu item, which is
     * visible only in copy mode.
     */
    private void copy(){

        if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
        }
        else {

            if(app.metaDataExist()) {

                String url = BaseApp.getMetaData().getQuizActionUrl();

                final String[] params = {"mode", "copyQset",
                        "qsetNo", setNo};

                showLoadingDlg();

                new HttpAsyncTask().run(url, params, Util.getAuthCookie(app.getGSession()), -1, null, new WebActionCallerInterface() {

                    @Override
                    public void completed(Object result, String data) {

                        hideLoadingDlg();

                        try{
                            String msg = (String) result;

                            if(msg != null && msg.contains("OK")){
                                // The screen closes only on an OK reply; any other reply leaves it
                                // open with no message.
                                finish();
                            }

                        } catch(Exception e) {
                            Debug.err(e);
                            error();
                            this.errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), data);
                        }
                    }

                    @Override
                    public void failed() {
                        hideLoadingDlg();
                    }

                    @Override
                    public void error() {
                        hideLoadingDlg();
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String errorTrace, String rawData){
                        app.saveErrorLog(QuizListActivity.this, rawData, url, params[1], errorTrace);
                    }
                });
            }
        }
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Dropping a row back where it started sends nothing.
                    if (from != to) {

                        Quiz item = quizAdapter.getItem(from);
                        quizAdapter.remove(item);
                        // The target index is the item's final position after removal: with rows
                        // A, B, C, D and a drag from 0 to 2, removing A leaves B, C, D, and
                        // inserting at 2 gives B, C, A, D.
                        quizAdapter.insert(item, to);
                        quizAdapter.notifyDataSetChanged();

                        // The order is sent right after the on-screen change, so each drop makes
                        // one request.
                        saveOrder();
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {

                    // Removes the row from the adapter only; no request is sent.
                    quizAdapter.remove(quizAdapter.getItem(which));
                }
            };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.save) {
            // The save item, visible only in copy mode, triggers the server copy.
            copy();
        }
        else if (id == R.id.create) {
            // Opens QuizEditActivity without a quiz, passing only the set number and the confirmed
            // point and time limit.
            Bundle bundle = new Bundle();

            bundle.putString("setNo", setNo);
            bundle.putString("point", point);
            bundle.putString("timelimit", timelimit);

            push(QuizEditActivity.class, bundle, "message");
        }
        else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        // The two actions are mutually exclusive: copy mode shows only save, normal mode only
        // create.
        if(copymode) {
            menu.findItem(R.id.create).setVisible(false);
            menu.findItem(R.id.save).setVisible(true);
        }
        else {
            menu.findItem(R.id.create).setVisible(true);
            menu.findItem(R.id.save).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu has to contain both create and save, because onPrepareOptionsMenu
        // looks up and changes both items.
        getMenuInflater().inflate(R.menu.quizset_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
