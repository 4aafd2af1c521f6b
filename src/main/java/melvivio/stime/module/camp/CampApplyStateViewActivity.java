/*
 * Shows one submitted application: a header with the submission time and a list of typed entries
 * built from the answers, photos, video and attachments. When the post's writer opens an unread
 * application, it is marked read on the server, and a result is sent back with the caller's
 * request code so the list screen reloads. In "my apply" mode (type 1), a delete item appears
 * while deletion is enabled and the deadline has not passed. Delete asks for confirmation, calls
 * the server, and on success reports a result and closes.
 */
package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampApplyStateViewAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostApply;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampApplyStateViewActivity extends BaseFragment {
    private Camp camp;
    private TextView header;
    private ListView stateListView;
    private CampApplyStateViewAdapter stateAdapter;
    private ArrayList<String> postApplyList = new ArrayList<>();
    private CampPost post;
    private CampPostApply postApply;
    private int type;      //type:0(read), 1(my apply)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.camp_apply_state_list, container, false);

        Bundle extra = getArguments();

        camp = null;
        post = null;
        postApply = null;

        if (extra != null) {
            camp = (Camp) extra.getSerializable("camp");
            post = (CampPost) extra.getSerializable("post");
            postApply = (CampPostApply) extra.getSerializable("postApply");

            // getInt returns 0 when the key is absent, so a missing type means read mode.
            type = extra.getInt("type");
            // Kept so setResultOK can answer with the code the opener passed in.
            requestCode = extra.getInt("requestCode");
        }

        // Any missing or empty camp, post or application number closes the screen at once, because
        // the toolbar, init and requests all use these objects.
        if (camp == null || camp.getNo() == null || camp.getNo().isEmpty() || post == null || post.getNo() == null || post.getNo().isEmpty() || postApply == null || postApply.getNo() == null || postApply.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return view;
        }

        settingToolBar(view);
        bindUIComponents(view);
        init();

        //read...
        if (post.getWriterID().equals(app.getMyID()) && !postApply.isRead()) {
            // This call happens only when the current user wrote the post and the application is
            // still unread; an owner or manager opening it does not mark it read.
            setReadState();
        }

        return view;
    }

    private void settingToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = view.findViewById(R.id.toolbarTitle);

        // Prefers the applicant's camp name and falls back to their user name when that is empty.
        if (!postApply.getWriterCampUname().isEmpty()) {
            toolbarTitle.setText(postApply.getWriterCampUname());
        } else {
            toolbarTitle.setText(postApply.getWriterUname());
        }

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        header = (TextView) view.findViewById(R.id.header);

        stateListView = (ListView) view.findViewById(R.id.stateListView);
        // Each entry is a string whose first ';' field (answer, photo, vod or attach) tells the
        // adapter how to show the rest.
        stateAdapter = new CampApplyStateViewAdapter(activity, postApplyList);
        stateListView.setAdapter(stateAdapter);
    }

    private void init() {
        // The write date is in seconds; multiplying by 1000 gives the milliseconds Date expects.
        long applyDate = postApply.getWriteDate() * 1000L;
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy.MM.dd (E) HH:mm", Locale.getDefault());

        header.setText(simpleDateFormatter.format(new Date(applyDate)));

        // Questions come from the fourth ';' field of the post's apply string, separated by ':';
        // only the text before each question's first ',' is shown.
        String[] questions = post.getApply().split(";")[3].split(":");
        String[] answers = postApply.getAnswer().split(":");

        // Answers pair with questions by position. Example: questions "Name,a:Age,b" and answer
        // "Kim:" give just "answer;Name;Kim", since split drops the trailing empty string and the
        // second question has no answer.
        for (int i = 0; i < questions.length; i++) {
            if (i < answers.length && !answers[i].isEmpty()) {      //답변이 있을 경우에만 추가
                postApplyList.add("answer;" + questions[i].split(",")[0] + ";" + answers[i]);
            }
        }

        // Photos, then the video, then attachments follow the answers in this fixed order.
        for (int i = 0; i < postApply.getPhotoList().length; i++) {
            postApplyList.add("photo;" + postApply.getPhotoList()[i]);
        }

        // The video entry is added only when its value is not empty.
        if (!postApply.getVod().isEmpty()) {
            postApplyList.add("vod;" + postApply.getVod());
        }

        for (int i = 0; i < postApply.getAttachList().length; i++) {
            postApplyList.add("attach;" + postApply.getAttachList()[i]);
        }

        stateAdapter.notifyDataSetChanged();
    }

    /**
     * Tells the server this application has been read. No loading dialog is shown, and only an
     * "OK" header reports back to the list screen.
     */
    private void setReadState() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getCampApplyActionUrl(camp.getHost());
            Type returnDataType = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            // The application is identified by apply_no, and the camp number is sent as cafeNo.
            String[] param = new String[]{"mode", "read", "apply_no", postApply.getNo(), "cafeNo", camp.getNo()};
            new HttpAsyncTask().run(url, param, Util.getAuthCookie(app.getGSession()), -1, returnDataType, new WebActionCallerInterface() {
                @Override
                public void completed(Object data, String requestString) {
                    try {
                        HashMap<String, Object> result = (HashMap<String, Object>) data;

                        // Any header other than "OK" is silently ignored, so the list does not
                        // reload.
                        if (((String) result.get("header")).equals("OK")) {
                            activity.setResultOK(CampApplyStateViewActivity.this, requestCode, null);       //for 'READ'
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        String errorInfo = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        errorLog(errorInfo, requestString);
                    }
                }

                // A failed read mark is left unreported to the user.
                @Override
                public void failed() {
                    //읽음으로 표시되지 않음.
                }

                @Override
                public void error() {
                    //읽음으로 표시되지 않음.
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorInfo, String result) {
                    app.saveErrorLog(activity, result, url, param[1], errorInfo);
                }
            });
        }
    }

    /**
     * Asks for confirmation first; only the positive button goes on to the server delete.
     */
    private void deleteConfirm() {
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);

        ab.setMessage(R.string.submitted_content_del_confirm);

        ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delete();
            }
        });

        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ab.show();
    }

    /**
     * Deletes this application on the server. On "OK" it reports the request code so the list
     * reloads, then closes this screen.
     */
    private void delete() {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getCampApplyActionUrl(camp.getHost());
            Type returnDataType = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            // The application number is sent as "items" in delete mode.
            String[] param = new String[]{"mode", "del", "items", postApply.getNo(), "cafeNo", camp.getNo()};

            showLoadingDlg();

            new HttpAsyncTask().run(url, param, Util.getAuthCookie(app.getGSession()), -1, returnDataType, new WebActionCallerInterface() {
                    @Override
                    public void completed(Object data, String requestString) {
                        hideLoadingDlg();

                        try {
                            HashMap<String, Object> result = (HashMap<String, Object>) data;

                            // A missing header throws here and is handled as an error by the catch
                            // below.
                            if (result.get("header").equals("OK")) {
                                activity.setResultOK(CampApplyStateViewActivity.this, requestCode, null);       //for List Refresh
                                onBack();
                            } else {
                                // A non-OK answer shows the failure toast and logs the whole
                                // result map.
                                failed();
                                errorLog(String.valueOf(result), requestString);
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
                        //삭제 실패
                        toast(R.string.save_failed);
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
                }
            );
        } else {
            toast(R.string.save_failed);
        }
    }

    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (type == 1) {        //type == 1(my apply)
            String[] applyExtra = post.getApply().split(";");
            // The third ';' field is a deadline in seconds, so 100 becomes 100000 ms for
            // comparison with the current time.
            Long expiredTime = Long.parseLong(applyExtra[2]) * 1000;
            Long currentTime = System.currentTimeMillis();

            // Delete shows only when the fifth field is "1" and the deadline is still ahead.
            if (applyExtra[4].equals("1") && currentTime < expiredTime) {
                menu.findItem(R.id.del).setVisible(true);       //DEL
            } else {
                menu.findItem(R.id.del).setVisible(false);       //hide DEL
            }
        } else {
            menu.findItem(R.id.del).setVisible(false);          //hide DEL
        }

        //menu hide
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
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
        // While another fragment is on top, the selection is left for it to handle.
        if (!(activity.getTopFragment() instanceof CampApplyStateViewActivity)) {
            return false;
        }

        int itemId = item.getItemId();
        // Delete goes through the confirmation dialog rather than deleting straight away.
        if (itemId == R.id.del) {
            deleteConfirm();
        } else if (itemId == android.R.id.home) {
            onBack();
        }

        return true;
    }
}
