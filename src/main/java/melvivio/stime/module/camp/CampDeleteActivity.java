/*
 * Confirms and deletes a camp. onCreateView reads the Camp and request code from the arguments and
 * closes if the camp has no number; otherwise it shows the camp's name. Cancel closes the screen,
 * while Delete opens a confirmation whose OK calls delCamp. delCamp posts mode "del" with the camp
 * number through HttpAsyncTask, whose callback reports completed, failed, error and errorLog.
 * Success reports OK to the caller under requestCode and closes.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampDeleteActivity extends BaseFragment {
    private Camp camp;

    private Button cancelBtn, deleteBtn;
    private TextView campName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        View fragment = inflater.inflate(R.layout.camp_delete, parent, false);

        Bundle args = getArguments();
        camp = null;
        if(args != null){
            camp = (Camp)args.getSerializable("camp");
            requestCode = args.getInt("requestCode");
        }

        // Without a camp number there is nothing to delete, so the fragment finishes at once and
        // still returns its view.
        if(camp == null || camp.getNo() == null || camp.getNo().isEmpty()){
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return fragment;
        }

        //Toolbar
        settingToolBar(fragment);
        //UI
        bindUIComponents(fragment);
        //Listener
        bindListeners();

        return fragment;
    }

    private void settingToolBar(View fragment){
        toolbar = (Toolbar)fragment.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)fragment.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.camp_del));

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 해당 액티비티에서 메뉴를 사용하기 위해서 해당 함수를 꼭 호출해야 함.
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View fragment){
        campName = fragment.findViewById(R.id.campName);
        cancelBtn = fragment.findViewById(R.id.cancelBtn);
        deleteBtn = fragment.findViewById(R.id.delBtn);

        //DATA PUT
        campName.setText(camp.getName());
    }

    private void bindListeners(){
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DELETE CHECK DIALOG
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.camp_del_message);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the request, so the loading dialog from
                        // delCamp is not shown under it.
                        dialog.dismiss();
                        delCamp();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Offline, or without metadata, nothing is sent and only a toast is shown.
     */
    private void delCamp(){
        if(!Util.isNetworkAvailable(activity)){
            toast(R.string.plz_check_network);
        }else{
            if(app.metaDataExist()) {
                final String url = BaseApp.getMetaData().getCampActionUrl();
                final Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                // "delItems" carries the single camp number; httpParams[1] ("del") is used as the
                // action label in error logs.
                final String[] httpParams = {"mode", "del", "delItems", camp.getNo()};

                showLoadingDlg();
                // Passing the map type makes httpResult arrive as a HashMap parsed from the JSON
                // reply.
                new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                    @Override
                    public void completed(Object httpResult, String ip) {
                        hideLoadingDlg();
                        try {
                            HashMap<String, Object> map = (HashMap<String, Object>) httpResult;
                            String header = (String) map.get("header");
                            // A "header" of "OK" reports success to the caller under requestCode
                            // and closes. Any other header shows del_failed and logs the raw
                            // result.
                            if (header.equals("OK")) {
                                activity.setResultOK(CampDeleteActivity.this, requestCode, null);
                                onBack();
                            } else {
                                failed();
                                errorLog(String.valueOf(httpResult), ip);
                            }
                        } catch (Exception e) {
                            Debug.err(e);
                            error();
                            String errorInfo = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                            errorLog(errorInfo, ip);
                        }
                    }

                    @Override
                    public void failed() {
                        hideLoadingDlg();
                        toast(R.string.del_failed);
                    }

                    @Override
                    public void error() {
                        hideLoadingDlg();
                        toast(R.string.temporary_cannot_connect);
                    }

                    @Override
                    public void errorLog(String errorInfo, String ip) {
                        app.saveErrorLog(activity, ip, url, httpParams[1], errorInfo);
                    }
                });
            }else{
                toast(R.string.del_failed);
            }
        }
    }

    //BACK KEY PRESS
    @Override
    public void onBack(){
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every listed item is hidden; only the home navigation icon stays usable on this screen.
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
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu is shared by the host activity, so this returns false unless this fragment is
        // on top; only home is handled and closes the screen.
        if(!(activity.getTopFragment() instanceof CampDeleteActivity)){
            return false;
        }
        int id = item.getItemId(); // 메뉴바에서 어떤 액션을 선택했는지 체크

        if(id == android.R.id.home){
            onBack();
        }
        return true;
    }
}
