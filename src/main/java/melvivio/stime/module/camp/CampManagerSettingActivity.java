/*
 * Shows a screen where the current user picks the camp's managers from its members, then sends
 * that choice to the server. The fragment arguments supply the camp and its member list. init
 * splits the approved members into current managers and ordinary members, leaving out the current
 * user, and gives both lists to the adapter as two sections. Add and remove clicks move members
 * between tempList, the edited manager set, and memberList, and the search field rebuilds
 * memberList by name. The save menu item asks for confirmation if a former manager was dropped,
 * then posts the new and old manager codes as comma-joined strings.
 */
package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampMemberAdapterForAdmin;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;
import melvivio.stime.module.util.WordUtil;

public class CampManagerSettingActivity extends BaseFragment {

    private ListView listView;
    private EditText searchField;
    private Button clearBtn;
    private CampMemberAdapterForAdmin adapter;
    private Camp camp;
    private ArrayList<CampMember> campMemberList;
    /**
     * Comma-separated codes of the managers at load time, sent as "old_items"; for example,
     * managers A and B give "A,B".
     */
    private String oldManagers = "";
    /**
     * The two sections hold references to tempList and memberList. Those lists must be changed in
     * place and followed by notifyDataSetChanged; assigning new lists would cut them off from the
     * adapter.
     */
    private List<Pair<String, List<CampMember>>> data = new ArrayList<>();
    /**
     * The edited manager set. It starts as a copy of managerList, which keeps the original set so
     * save can detect removals.
     */
    private ArrayList<CampMember> tempList = new ArrayList<>();
    private ArrayList<CampMember> memberList = new ArrayList<>();
    private ArrayList<CampMember> managerList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.camp_manager_setting, container, false);

        Bundle bundle = getArguments();

        camp = null;
        campMemberList = null;
        if (bundle != null) {
            camp = (Camp) bundle.getSerializable("camp");
            campMemberList = bundle.getParcelableArrayList("memberList");
            requestCode = bundle.getInt("requestCode");
        }

        // Any missing argument closes the screen before views and listeners are set up, so the
        // later methods can rely on camp and campMemberList being non-null.
        if (camp == null || camp.getNo() == null || camp.getNo().isEmpty() || campMemberList == null) {
            //데이터 오류
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return v;
        }

        settingToolBar(v);

        bindUIComponents(v);

        init();

        bindListeners();

        return v;
    }

    private void settingToolBar(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = v.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.camp_manager_setting));

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needed so this fragment receives onPrepareOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View v) {
        rootArea = v.findViewById(R.id.rootArea);
        searchField = v.findViewById(R.id.searchField);
        clearBtn = v.findViewById(R.id.clearBtn);
        listView = v.findViewById(R.id.listView);
    }

    private void init() {

        for (CampMember c : campMemberList) {
            // The current user is skipped, so they never appear in either section.
            if (c.getCode().equals(app.getMyCode())) {
                continue;
            }

            // Only members in state "2" are listed; refresh applies the same filter.
            if (c.getState().equals("2")) {
                if (c.isCampManager()) {  //기존 매니저
                    managerList.add(c);

                    if (!oldManagers.isEmpty()) {
                        oldManagers += ",";
                    }
                    oldManagers += c.getCode();
                } else {  //멤버
                    memberList.add(c);
                }
            }
        }

        // Copying keeps managerList unchanged while tempList is edited.
        tempList.addAll(managerList);

        data.add(new Pair<>(getString(R.string.camp_manager), tempList));
        data.add(new Pair<>(getString(R.string.member), memberList));

        adapter = new CampMemberAdapterForAdmin(activity, data);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {

        adapter.setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit counts the edited manager set: with five managers already chosen, the
                // add is refused and a toast is shown. The clicked view's tag is read as the
                // CampMember.
                if (tempList.size() < 5) {  //최대 5명
                    CampMember c = (CampMember) v.getTag();
                    // The flag is set on the shared object from campMemberList, so it survives
                    // later refreshes.
                    c.setCampManager(true);

                    // Newly added managers appear at the top of the manager section.
                    tempList.add(0, c);
                    memberList.remove(c);

                    adapter.notifyDataSetChanged();
                } else {
                    toast(R.string.camp_manager_limit_alert);
                }
            }
        });

        adapter.setRemoveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CampMember c = (CampMember) v.getTag();
                c.setCampManager(false);

                // The removed member goes to the top of the member section even if it doesn't
                // match the current search keyword; the next refresh applies the filter again.
                tempList.remove(c);
                memberList.add(0, c);

                adapter.notifyDataSetChanged();
            }
        });


        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and refreshes
                // with an empty keyword.
                searchField.setText(null);
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The keyword is trimmed, so whitespace-only input counts as empty and shows every
                // eligible member.
                String keyword = searchField.getText().toString().trim();

                if (keyword.isEmpty()) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }

                refresh(keyword);
            }
        });
    }

    private void refresh(String keyword) {

        // Rebuilds memberList in place from campMemberList using the same filters as init, and
        // also leaves out anyone already in tempList. Members return to campMemberList order, so
        // the top-of-list placement from add and remove is lost.
        memberList.clear();

        for (CampMember c : campMemberList) {
            if (c.getCode().equals(app.getMyCode())) {
                continue;
            }

            if (!c.getState().equals("2")) {
                continue;
            }

            boolean exist = false;
            // Members are matched by code, not by object identity.
            for (CampMember t : tempList) {
                if (t.getCode().equals(c.getCode())) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                if (WordUtil.contains(c.getCampUname(), keyword)) {  //이름 검색
                    memberList.add(c);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void save() {

        //저장 전 확인 alert
        boolean change = false;
        // A change means some original manager is missing from tempList; adding managers alone
        // saves without asking. Example: original A,B and edited A,C leaves B missing, so the
        // dialog is shown.
        for (CampMember c : managerList) {
            if (!tempList.contains(c)) {
                change = true;
                break;
            }
        }

        if (change) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.camp_manager_change_alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();//AlertDialog를 닫는다.
                            // The request is sent only after OK; Cancel keeps the edits on screen
                            // unsaved.
                            saveCampManager();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();//AlertDialog를 닫는다.
                        }
                    });
            builder.show();

        } else {
            saveCampManager();
        }
    }

    private void saveCampManager() {
        // Without a network connection, nothing is sent and the edits stay on screen.
        if (!Util.isNetworkAvailable(activity)) {  //네트워크 연결 실패
            toast(R.string.plz_check_network);
            return;
        }

        // Without meta data there is no action URL, so the save is reported as failed.
        if (app.metaDataExist()) {
            StringBuilder managers = new StringBuilder();
            // Codes are joined in tempList order; for example, C then A gives "C,A", and an empty
            // tempList sends an empty string.
            for (CampMember c : tempList) {
                if (managers.toString().isEmpty()) {
                    managers.append(c.getCode());
                } else {
                    managers.append(",").append(c.getCode());
                }
            }

            String actionUrl = BaseApp.getMetaData().getCampActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            String[] parameters = new String[]{
                    "mode", "set_managers",
                    "cafeNo", camp.getNo(),
                    "items", managers.toString(),
                    "old_items", oldManagers
            };

            // The loading dialog is shown before the request, and every callback path hides it.
            showLoadingDlg();
            HttpAsyncTask task = new HttpAsyncTask();
            task.run(actionUrl, parameters, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {

                @Override
                public void completed(Object obj, String errorCode) {
                    hideLoadingDlg();

                    try {
                        // A response that isn't a map, or has no "header", throws. The catch
                        // reports it as a connection error and logs the exception class, message
                        // and first stack frame.
                        HashMap<String, Object> hm = (HashMap<String, Object>) obj;
                        String code = (String) hm.get("header");
                        if (code.equalsIgnoreCase("OK")) {
                            // 설정 완료 후 결과를 전달하고 전 화면으로 이동합니다.
                            activity.setResultOK(CampManagerSettingActivity.this, requestCode, null);
                            onBack();
                        } else {  //fail
                            failed();
                            errorLog(String.valueOf(hm), errorCode);
                        }

                    } catch (Exception ex) {
                        Debug.err(ex);
                        error();
                        errorLog(ex.getClass().getName() + ":" + ex.getMessage() + " -> " + ex.getStackTrace()[0].toString(), errorCode);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    toast(R.string.save_failed);
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errorMsg, String errorCode) {

                    // parameters[1] is the mode value "set_managers".
                    app.saveErrorLog(activity, errorCode, actionUrl, parameters[1], errorMsg);
                }
            });

        } else {  //saveFailed
            toast(R.string.save_failed);
        }
    }

    @Override
    public void onBack() {
        // The keyboard is hidden before the fragment is finished.
        Util.hideKeyboard(searchField);
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Of the items listed here, only save is shown on this screen.
        menu.findItem(R.id.save).setVisible(true);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.del).setVisible(false);
        menu.findItem(R.id.restore).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false);  //더보기
        menu.findItem(R.id.inviteMore).setVisible(false);  //더보기
        menu.findItem(R.id.moveToCamp).setVisible(false);  //이동
        menu.findItem(R.id.rightMenuOpen).setVisible(false);
        menu.findItem(R.id.campPostSearch).setVisible(false);  //검색

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu events can reach fragments below the top one; returning false there means only the
        // visible instance acts.
        if (!(activity.getTopFragment() instanceof CampManagerSettingActivity)) {  //CampManagerSettingActivity 일 때만
            return false;
        }

        int id = item.getItemId();
        if (id == R.id.save) {
            save();
        } else if (id == android.R.id.home) {
            onBack();
        }

        // While this fragment is on top, every item is reported as handled, including ones that do
        // nothing here.
        return true;
    }
}
