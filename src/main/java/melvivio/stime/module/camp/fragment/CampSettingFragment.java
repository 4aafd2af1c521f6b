/*
 * Builds the settings screen for one camp inside MainActivity. It has a profile section every
 * member sees (nickname, phone visibility, alarms, withdrawal) and an admin section shown only to
 * the owner or a camp manager. onCreateView finds the views and fills them from the Camp and
 * CampMember held by the shared CampMainActivity instance. It then attaches listeners and loads
 * push preferences from the local CampPushConfDB into string fields that every profile save sends
 * again. Most choices open a dialog, change a button's shown value and post key/value pairs
 * through HttpAsyncTask; the callback checks the response "header" for "OK" before touching local
 * state. Other actions push sub-screens through activity.fragmentPush with the camp serialized in
 * a Bundle.
 */
package melvivio.stime.module.camp.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampAdminChangeActivity;
import melvivio.stime.module.camp.CampAlarmSettingActivity;
import melvivio.stime.module.camp.CampBasicSettingActivity;
import melvivio.stime.module.camp.CampDeleteActivity;
import melvivio.stime.module.camp.CampEventManageActivity;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampManagerSettingActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.camp.object.CampPushConf;
import melvivio.stime.module.db.CampPushConfDB;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.ArrowButton;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Fragment that reads and edits camp settings. The button values double as UI state: later saves
 * read the chosen option back from the buttons' shown text, so a value must be set on a button
 * before the save that depends on it runs.
 */
public class CampSettingFragment extends Fragment {
    /**
     * Host activity, cast in init; the fragment only works when hosted by MainActivity, otherwise
     * the cast throws ClassCastException.
     */
    private MainActivity activity;
    private BaseApp app;  // main application
    /**
     * Shared CampMainActivity instance taken from its static field. It supplies the camp and
     * receives refresh and finish requests after successful saves.
     */
    private CampMainActivity campMainFrag;
    private NestedScrollView rootArea;

    // 카페 설정 Profile 영역
    private View profileArea;
    /**
     * Profile buttons. Their shown values are what saveUname and saveOpenPhone send.
     */
    private ArrowButton campUnameBtn, openPhoneBtn, alarmSettingBtn, withdrawBtn;


    // 카페 설정
    private View adminArea;
    /**
     * Admin-only buttons. layoutInit hides the last three unless the current user owns the camp.
     */
    private ArrowButton basicSettingBtn, eventManageBtn,
            managerSettingBtn, campAdminChangeBtn, delBtn;

    // 관리자 설정
    private ArrowButton openTypeBtn, writeSettingBtn, openMemberBtn;

    // 가입 승인(자동, 관리자), 검색 허용(O,X) - 오픈 상태시에만
    private CheckBox approveJoinCheck, searchPermitCheck;
    /**
     * Help texts paired with the two checkboxes. Their text is swapped whenever the checkbox state
     * changes.
     */
    private TextView approveJoinHelp, searchPermitHelp;

    /**
     * The current user's membership in this camp, taken from camp.getMyInfo(). Nickname and phone
     * flag are updated here after a successful save.
     */
    private CampMember member;
    /**
     * Camp being edited, re-read from campMainFrag in init and refresh. It is the object
     * serialized into every sub-screen bundle.
     */
    private Camp camp;
    /**
     * Push preferences as "1"/"0" strings (pcomment is stored as given), filled by pushConfInit.
     * They are sent unchanged with every modifyProfile request alongside the nickname and phone
     * setting.
     */
    private String pcomment, ppost, powner, pmember, pevent;

    /**
     * Values put under "requestCode" in the bundles handed to sub-screens; the three values are
     * distinct so each kind of sub-screen can be told apart.
     */
    private static final int MEMBER_EDIT = 14, CAMP_SETTING = 15, CAMP_DELETE = 16;

    /**
     * Builds the view, then runs the setup steps in a fixed order: fields, view lookup, titles,
     * values, listeners, push preferences.
     */
    public View onCreateView(LayoutInflater container, ViewGroup parent,  // parsing fragment xml
                             Bundle savedInstanceState) {
        View rootView = container.inflate(R.layout.camp_setting_fragment, parent, false);
        // Must run first: every later step reads camp, member or app, which init sets.
        this.init();
        this.bindUIComponents(rootView);
        this.setButtonTitle();
        // Runs before bindListeners, so the setChecked calls it makes on the checkboxes during the
        // first layout do not reach the listeners and do not start a save.
        this.layoutInit();
        this.bindListeners();
        // Loads the push flags that saveUname and saveOpenPhone later send, so they are ready
        // before any profile save can be triggered by a click.
        this.pushConfInit();
        return rootView;
    }

    /**
     * Wires this fragment to the shared CampMainActivity instance and caches the camp and the
     * user's membership. CampMainActivity.campMainFrag must already be set when this fragment is
     * created.
     */
    private void init() {
        activity = (MainActivity) this.getActivity();
        app = (BaseApp) activity.getApplication();
        campMainFrag = CampMainActivity.campMainFrag;
        // Registers this fragment with CampMainActivity.
        campMainFrag.putFragment(this);
        camp = this.campMainFrag.getCamp();
        member = camp.getMyInfo();
    }

    /**
     * Called to redraw after the camp has changed elsewhere: re-reads camp and member and
     * reapplies layoutInit on the existing views, without rebinding listeners or reloading push
     * settings.
     */
    public void refresh() {
        camp = this.campMainFrag.getCamp();
        member = camp.getMyInfo();
        this.layoutInit();
    }

    private void bindUIComponents(View rootView) {
        // 카페멤버 설정
        rootArea = rootView.findViewById(R.id.rootArea);
        // Turns off nested scrolling for the root scroll view.
        rootArea.setNestedScrollingEnabled(false);
        profileArea = rootView.findViewById(R.id.profileArea);
        campUnameBtn = rootView.findViewById(R.id.campUnameBtn);
        openPhoneBtn = rootView.findViewById(R.id.openPhoneBtn);
        alarmSettingBtn = rootView.findViewById(R.id.alarmSettingBtn);
        withdrawBtn = rootView.findViewById(R.id.withdrawBtn);

        // 카페 설정
        adminArea = rootView.findViewById(R.id.adminArea);
        basicSettingBtn = rootView.findViewById(R.id.basicSettingBtn);
        eventManageBtn = rootView.findViewById(R.id.eventManageBtn);
        managerSettingBtn = rootView.findViewById(R.id.managerSettingBtn);
        campAdminChangeBtn = rootView.findViewById(R.id.campAdminChangeBtn);
        delBtn = rootView.findViewById(R.id.delBtn);

        // 관리자 설정
        openTypeBtn = rootView.findViewById(R.id.openTypeBtn);
        writeSettingBtn = rootView.findViewById(R.id.writeSettingBtn);
        openMemberBtn = rootView.findViewById(R.id.openMemberBtn);
        approveJoinCheck = rootView.findViewById(R.id.approveJoinCheck);
        approveJoinHelp = rootView.findViewById(R.id.approveJoinHelp);
        searchPermitCheck = rootView.findViewById(R.id.searchPermitCheck);
        // Both search-permission views start hidden; layoutInit or the open-type dialog shows them
        // only when the camp is closed.
        searchPermitCheck.setVisibility(View.GONE);
        searchPermitHelp = rootView.findViewById(R.id.searchPermitHelp);
        searchPermitHelp.setVisibility(View.GONE);

    }

    /**
     * Sets the fixed title of each arrow button from string resources. The right-hand values are
     * set separately by layoutInit and the listeners.
     */
    private void setButtonTitle() {
        campUnameBtn.setTitle(getString(R.string.camp_nickname_setting));
        openPhoneBtn.setTitle(getString(R.string.phone_free));
        alarmSettingBtn.setTitle(getString(R.string.alarm_setting));
        withdrawBtn.setTitle(getString(R.string.camp_withdraw));

        basicSettingBtn.setTitle(getString(R.string.camp_name_and_banner));
        eventManageBtn.setTitle(getString(R.string.event_management));
        managerSettingBtn.setTitle(getString(R.string.camp_manager_setting));
        campAdminChangeBtn.setTitle(getString(R.string.camp_admin_change));
        delBtn.setTitle(getString(R.string.camp_del));

        openTypeBtn.setTitle(getString(R.string.open_setting));
        writeSettingBtn.setTitle(getString(R.string.member_write_right));
        openMemberBtn.setTitle(getString(R.string.member_list));
    }

    /**
     * Attaches every click and check listener. Profile edits are saved as full profiles, admin
     * edits call camp-level actions, and navigation buttons push sub-screens with the camp in a
     * Bundle.
     */
    private void bindListeners() {
        // Nickname editor: a text dialog prefilled with the current nickname. On OK it validates
        // the text, then saves.
        campUnameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                dlg.setTitle(R.string.nickname);
                LayoutInflater inflater = activity.getLayoutInflater();
                final View root = inflater.inflate(R.layout.input_dlg, (ViewGroup) activity.findViewById(R.id.dlgArea));
                final EditText keywordField = (EditText) root.findViewById(R.id.inputField);
                keywordField.setHint(R.string.nickname_limit);
                // Prefills with the button's current value, which layoutInit took from
                // member.getCampUname().
                keywordField.setText(campUnameBtn.getValue());
                // Posted to the field's message queue so the keyboard is requested after the
                // current click handling has finished, not while the dialog is still being built.
                keywordField.post(new Runnable() {
                    public void run() {
                        Util.showKeyboard(keywordField);
                    }
                });
                dlg.setView(root);
                dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Trimmed, so "  kim  " is checked and saved as "kim", and input made only
                        // of spaces becomes empty.
                        final String keyword = keywordField.getText().toString().trim();
                        // Empty input saves nothing; the dialog just closes and the keyboard is
                        // hidden below.
                        if (!keyword.isEmpty()) {
                            // Nicknames with characters that Util.hasNickSpecialCharacter flags
                            // are rejected with a toast before any network call.
                            if (Util.hasNickSpecialCharacter(keyword)) {
                                activity.toast(getString(R.string.nickname_char));
                                Util.hideKeyboard(keywordField);
                                return;
                            }

                            // Words flagged by SlangUtil are rejected with an alert; the posted
                            // toggle hides the soft keyboard first.
                            if (SlangUtil.checkSlangTxt(keyword)) {
                                keywordField.post(new Runnable() {
                                    public void run() {
                                        InputMethodManager imm = (InputMethodManager) keywordField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                    }
                                });
                                activity.alert(getString(R.string.alert_word_filter_name));
                                Util.hideKeyboard(keywordField);
                                return;
                            }

                            // The save is posted to the field's queue, so it runs after this
                            // dialog click returns.
                            keywordField.post(new Runnable() {
                                public void run() {
                                    saveUname(keyword);
                                    Util.hideKeyboard(keywordField);
                                }
                            });
                            // The button shows the new nickname at once, before the server
                            // answers. member's nickname is only changed in saveUname's OK branch.
                            campUnameBtn.setValue(keyword);
                        }
                        Util.hideKeyboard(keywordField);
                    }
                });
                dlg.create();
                dlg.show();
            }
        });

        // Phone visibility picker. Item 0 is the open label and item 1 the closed label.
        openPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = new String[]{ getString(R.string.open_type), getString(R.string.close_type) };
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                dlg.setTitle(getString(R.string.phone_free_setting));
                dlg.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before saving because saveOpenPhone reads this button's text to
                        // decide the "openPhone" value.
                        openPhoneBtn.setValue(items[which]);
                        saveOpenPhone();
                    }
                });
                dlg.create();
                dlg.show();
            }
        });

        // Opens the alarm settings screen with the camp and CAMP_SETTING in the bundle.
        alarmSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle msg = new Bundle();  // create parameter setting
                msg.putSerializable("camp", camp);
                msg.putInt("requestCode", CAMP_SETTING);
                activity.fragmentPush(CampAlarmSettingActivity.class, msg);
            }
        });

        // Withdrawal from the camp, gated by two checks before a confirm dialog.
        withdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty event ID from the app blocks withdrawal with a toast; an empty ID
                // lets it continue.
                if (!app.getStEventID().isEmpty()) {
                    activity.toast(R.string.not_available_participating_event);
                    return;
                }
                // The owner can't withdraw; they get a toast and no dialog.
                if (camp.isOwner(app.getMyID())) {
                    activity.toast(R.string.camp_withdraw_failed_cause_admin);
                    return;
                }
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                dlg.setMessage(R.string.camp_withdraw_confirm);
                // Only the OK button calls withdraw(); cancel just closes the dialog.
                dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        withdraw();
                    }
                });
                dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }
        });

        // Opens the name and banner screen and passes the current open type code computed from the
        // UI, the same mapping saveOpenType uses.
        basicSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String openType;
               // Read from the button's shown text, not from camp.getOpenType(), so an unsaved
               // choice made in this screen is passed on.
               String oType = openTypeBtn.getValue();
                // Mapping: open and approval checked gives "2", open and unchecked "1", closed
                // with search allowed "4", closed without search "3". For example, a closed camp
                // with the search box ticked passes "4".
                if (oType.equals(getString(R.string.open_type))) {
                    if (approveJoinCheck.isChecked()) {  // 2, 1
                        openType = "2";
                    } else {
                        openType = "1";
                    }
                } else {
                    if (searchPermitCheck.isChecked()) {  // 4, 3
                        openType = "4";
                    } else {
                        openType = "3";
                    }
                }

                Bundle msg = new Bundle();  // create parameter setting
                msg.putSerializable("camp", camp);
                msg.putString("openType", openType);
                msg.putInt("requestCode", CAMP_SETTING);
                activity.fragmentPush(CampBasicSettingActivity.class, msg);
            }
        });

        // Opens event management with only the camp in the bundle.
        eventManageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle msg = new Bundle();  // create parameter setting
                msg.putSerializable("camp", camp);
                activity.fragmentPush(CampEventManageActivity.class, msg);
            }
        });

        // Opens manager settings with the camp's member list. It uses the cached list when it
        // looks complete and otherwise fetches a fresh one.
        managerSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached list counts as complete only when its size equals the parsed user
                // count. For example, 5 cached members and a count of "5" skip the request, while
                // 3 cached members and "5" trigger a fetch.
                if (camp.getMemberList() != null && camp.getMemberList().size() == Integer.parseInt(camp.getUserCount())) {
                    Bundle msg = new Bundle();  // create parameter setting
                    msg.putSerializable("camp", camp);
                    msg.putParcelableArrayList("memberList", camp.getMemberList());
                    msg.putInt("requestCode", MEMBER_EDIT);
                    activity.fragmentPush(CampManagerSettingActivity.class, msg);
                } else {
                    // Without metadata there is no URL to call, so the tap does nothing and shows
                    // no message.
                    if (app.metaDataExist()) {
                        final String url = BaseApp.getMetaData().getCampUserActionUrl();
                        final Type resultType = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
                        // Parameters are alternating key/value pairs: mode "list" for this camp's
                        // number.
                        final String[] httpParams = {
                                "mode", "list",
                                "cafeNo", camp.getNo()
                        };
                        new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                            public void completed(Object result, String json) {
                                try {
                                    ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>) result;
                                    ArrayList<CampMember> tempList = new ArrayList<CampMember>();
                                    // Each raw map becomes a CampMember, and only members whose
                                    // state is "2" are kept for the manager screen.
                                    for (HashMap<String, Object> rawMem : temp) {
                                        CampMember tempMember = new CampMember((HashMap) rawMem);
                                        if (tempMember.getState().equals("2")) {
                                            tempList.add(tempMember);
                                        }
                                    }
                                    Bundle msg = new Bundle();  // create parameter setting
                                    msg.putSerializable("camp", camp);
                                    // The fetched list only goes into this bundle; camp keeps its
                                    // previous member list.
                                    msg.putParcelableArrayList("memberList", tempList);
                                    msg.putInt("requestCode", MEMBER_EDIT);
                                    activity.fragmentPush(CampManagerSettingActivity.class, msg);

                                } catch (Exception e) {
                                    // Any exception while parsing the result, such as a wrong
                                    // shape or a null state, shows the connection toast and saves
                                    // an error log with the exception class, message and top stack
                                    // frame.
                                    Debug.err(e);
                                    this.error();
                                    this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                                }
                            }

                            // Left empty, so a failed request shows nothing on this path.
                            public void failed() {}

                            public void error() {
                                activity.toast(R.string.temporary_cannot_connect);
                            }

                            public void errorLog(String error, String response) {
                                // httpParams[1] is the mode value ("list" here), which the error
                                // log records alongside the URL and raw response.
                                app.saveErrorLog(activity, response, url, httpParams[1], error);
                            }
                        });
                    }
                }
            }
        });

        // Opens the owner-change screen. It uses the same completeness check and fetch as manager
        // settings.
        campAdminChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camp.getMemberList() != null && camp.getMemberList().size() == Integer.parseInt(camp.getUserCount())) {
                    Bundle msg = new Bundle();  // create parameter setting
                    msg.putSerializable("camp", camp);
                    msg.putParcelableArrayList("memberList", camp.getMemberList());
                    msg.putInt("requestCode", CAMP_SETTING);
                    activity.fragmentPush(CampAdminChangeActivity.class, msg);
                } else {
                    if (app.metaDataExist()) {
                        final String url = BaseApp.getMetaData().getCampUserActionUrl();
                        final Type resultType = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
                        final String[] httpParams = {
                                "mode", "list",
                                "cafeNo", camp.getNo()
                        };
                        new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                            public void completed(Object result, String json) {
                                try {
                                    ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>) result;
                                    ArrayList<CampMember> tempList = new ArrayList<CampMember>();
                                    for (HashMap<String, Object> rawMem : temp) {
                                        CampMember tempMember = new CampMember((HashMap) rawMem);
                                        if (tempMember.getState().equals("2")) {
                                            tempList.add(tempMember);
                                        }
                                    }
                                    // Unlike the manager-settings path, the filtered list is
                                    // stored on camp, so the bundle and later taps see it.
                                    camp.setMemberList(tempList);
                                    Bundle msg = new Bundle();  // create parameter setting
                                    msg.putSerializable("camp", camp);
                                    msg.putParcelableArrayList("memberList", camp.getMemberList());
                                    msg.putInt("requestCode", CAMP_SETTING);
                                    activity.fragmentPush(CampAdminChangeActivity.class, msg);

                                } catch (Exception e) {
                                    Debug.err(e);
                                    this.error();
                                    this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                                }
                            }

                            public void failed() {}

                            public void error() {
                                activity.toast(R.string.temporary_cannot_connect);
                            }

                            public void errorLog(String error, String response) {
                                app.saveErrorLog(activity, response, url, httpParams[1], error);
                            }
                        });
                    }
                }
            }
        });

        // Camp deletion, allowed only when the user has no event ID and the camp has at most one
        // member.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user count that isn't a number makes parseInt throw; the catch only logs it,
                // so nothing opens.
                try {
                    if (!app.getStEventID().isEmpty()) {  // 1. check event join.
                        activity.toast(R.string.not_available_participating_event);
                        return;
                    }

                    // For example, a count of "3" is more than 1 and shows the member toast, while
                    // "1" (only the owner) goes on to the delete screen.
                    if (Integer.parseInt(camp.getUserCount()) > 1) {  // 2. delete fail : members exist
                        activity.toast(R.string.camp_del_fail_cause_member);
                        return;
                    }

                    Bundle msg = new Bundle();  // create parameter setting
                    msg.putSerializable("camp", camp);
                    msg.putInt("requestCode", CAMP_DELETE);
                    activity.fragmentPush(CampDeleteActivity.class, msg);
                } catch (Exception e) {
                    Debug.err(e);
                }
            }
        });

        // Open or closed choice. It swaps which checkbox pair is visible and saves at once.
        openTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = new String[]{ getString(R.string.open_type), getString(R.string.close_type) };
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                dlg.setTitle(getString(R.string.open_setting));
                dlg.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openTypeBtn.setValue(items[which]);
                        // Index 0 is open: the join-approval box is shown. Index 1 is closed: the
                        // search-permission box is shown instead.
                        if (which == 0) {
                            approveJoinCheck.setVisibility(View.VISIBLE);
                            approveJoinHelp.setVisibility(View.VISIBLE);
                            searchPermitCheck.setVisibility(View.GONE);
                            searchPermitHelp.setVisibility(View.GONE);
                        } else {
                            approveJoinCheck.setVisibility(View.GONE);
                            approveJoinHelp.setVisibility(View.GONE);
                            searchPermitCheck.setVisibility(View.VISIBLE);
                            searchPermitHelp.setVisibility(View.VISIBLE);
                        }
                        // The checkbox states are not reset here, so the saved code uses whatever
                        // the newly shown box already holds.
                        saveOpenType(items[which]);
                    }
                });
                dlg.create();
                dlg.show();
            }
        });

        // Changes the join approval of an open camp and saves at once, passing the open label so
        // saveOpenType picks code "2" or "1".
        approveJoinCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.approveJoinCheck) {
                    // Checked means admin approval, unchecked means automatic approval; only the
                    // help text changes here.
                    if (isChecked) {  // ckeck
                        approveJoinHelp.setText(getString(R.string.approve_admin_join_help));
                    } else {  // uncheck
                        approveJoinHelp.setText(getString(R.string.approve_auto_join_help));
                    }
                    saveOpenType(getString(R.string.open_type));
                }
            }
        });

        // Changes search permission of a closed camp and saves with the closed label, giving code
        // "4" or "3".
        searchPermitCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.searchPermitCheck) {
                    if (isChecked) {
                        searchPermitHelp.setText(getString(R.string.search_permit_help));
                    } else {
                        searchPermitHelp.setText(getString(R.string.no_search_permit_help));
                    }
                    saveOpenType(getString(R.string.close_type));
                }
            }
        });

        // Write permission picker. It preselects the current setting and saves only on OK.
        writeSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = new String[]{getString(R.string.all_members), getString(R.string.only_operator)};
                // Preselection comes from camp.canWrite(): true keeps item 0 (all members) and
                // false selects item 1 (operators only).
                int checkedItem = 0;
                if (!camp.canWrite()) {  // only operator
                    checkedItem = 1;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.member_write_right);
                // No item listener, so a tap only moves the selection; the choice is read from the
                // list view when OK is pressed.
                builder.setSingleChoiceItems(items, checkedItem, null);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // getCheckedItemPosition gives -1 when nothing is selected, and
                                // that case sends nothing.
                                int itemPos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                if (itemPos > -1) {
                                    if (itemPos == 0) {  // 0 : all member, 1 : only operator, camp_w_perm param : 0 or 1
                                        changeWritePermit("0");
                                    } else {
                                        changeWritePermit("1");
                                    }
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Member list visibility picker: item 0 is the open label and item 1 the closed label.
        openMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = new String[]{ getString(R.string.open_type), getString(R.string.close_type) };
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                dlg.setTitle(getString(R.string.member_list));
                dlg.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Set first because saveOpenMember reads this button's text to build the
                        // "member_hidden" value.
                        openMemberBtn.setValue(items[which]);
                        saveOpenMember();
                    }
                });
                dlg.create();
                dlg.show();
            }
        });
    }

    /**
     * Fills the visible values from member and camp and decides which areas show. It is called on
     * creation and from refresh().
     */
    private void layoutInit() {
        // Nickname
        campUnameBtn.setValue(member.getCampUname());
        // OpenPhone
        if (member.isOpenPhone()) {
            openPhoneBtn.setValue(getString(R.string.open_type));
        } else {
            openPhoneBtn.setValue(getString(R.string.close_type));
        }

        // Owners and camp managers both see the admin area; plain members see only the profile
        // area.
        if (camp.isOwner(app.getMyID()) || camp.isCampManagerMe()) {  // 운영자이면 셋팅 모두 보여줌.
            adminArea.setVisibility(View.VISIBLE);
            profileArea.setVisibility(View.VISIBLE);

            // Manager settings, owner change and deletion are shown only to the owner, never to a
            // manager who doesn't own the camp.
            if (camp.isOwner(app.getMyID())) {
                managerSettingBtn.setVisibility(View.VISIBLE);
                campAdminChangeBtn.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.VISIBLE);
            } else {
                managerSettingBtn.setVisibility(View.GONE);
                campAdminChangeBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.GONE);
            }
            // Sets the write permission text from camp.canWrite(), the same rule the picker uses
            // for its preselection.
            if (camp.canWrite()) {
                writeSettingBtn.setValue(getString(R.string.all_members));
            } else {
                writeSettingBtn.setValue(getString(R.string.only_operator));
            }
            if (camp.isMemberHidden()) {
                openMemberBtn.setValue(getString(R.string.close_type));
            } else {
                openMemberBtn.setValue(getString(R.string.open_type));
            }
            String type = camp.getOpenType();
            // With a null open type, the open-type button and both checkbox pairs keep whatever
            // state they already have.
            if (type != null) {
                // Codes "1" and "2" count as open; any other non-null code is treated as closed.
                if (type.equals("1") || type.equals("2")) {
                    openTypeBtn.setValue(getString(R.string.open_type));
                    approveJoinCheck.setVisibility(View.VISIBLE);
                    approveJoinHelp.setVisibility(View.VISIBLE);
                    searchPermitCheck.setVisibility(View.GONE);
                    searchPermitHelp.setVisibility(View.GONE);
                    if (type.equals("1")) {  // open + 자동
                        approveJoinCheck.setChecked(false);
                        approveJoinHelp.setText(getString(R.string.approve_auto_join_help));
                    } else {  // open + 관리자
                        approveJoinCheck.setChecked(true);
                        approveJoinHelp.setText(getString(R.string.approve_admin_join_help));
                    }
                } else {
                    openTypeBtn.setValue(getString(R.string.close_type));
                    approveJoinCheck.setVisibility(View.GONE);
                    approveJoinHelp.setVisibility(View.GONE);
                    searchPermitCheck.setVisibility(View.VISIBLE);
                    searchPermitHelp.setVisibility(View.VISIBLE);
                    // Within closed, only "3" leaves search unchecked; "4" or any other code is
                    // shown as search allowed.
                    if (type.equals("3")) {  // 3 => 노출안함 + 검색 허용 X
                        searchPermitCheck.setChecked(false);
                        searchPermitHelp.setText(getString(R.string.no_search_permit_help));

                    } else {  // 4 => 노출안함 + 검색 허용 O
                        searchPermitCheck.setChecked(true);
                        searchPermitHelp.setText(getString(R.string.search_permit_help));
                    }
                }
            }
        } else {  // 그냥 멤버용.
            adminArea.setVisibility(View.GONE);
            profileArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads this user's push preferences for this camp from the local database and turns them into
     * the strings sent with profile saves.
     */
    private void pushConfInit() {
        CampPushConfDB dao = new CampPushConfDB(activity);
        dao.getReadableDatabase();
        // Looked up by camp number and current user ID; the flags below are read from the returned
        // object without a null check.
        CampPushConf conf = dao.get(camp.getNo(), app.getMyID());
        // Closed right after the single read, so no database handle stays open while the fragment
        // is alive.
        dao.close();
        // Each boolean becomes "1" when on and "0" when off; for example, post alerts on and
        // member alerts off give ppost "1" and pmember "0".
        if (conf.isUsePost()) {  // 게시글 알림
            ppost = "1";
        } else {
            ppost = "0";
        }
        if (conf.isUseMember()) {  // 멤버 가입
            pmember = "1";
        } else {
            pmember = "0";
        }
        if (conf.isUseAdmin()) {   // 카페 관리
            powner = "1";
        } else {
            powner = "0";
        }
        if (conf.isUseEventInvite()) {   // 이벤트 알림
            pevent = "1";
        } else {
            pevent = "0";
        }
        // The comment setting is copied as the stored string, without the "1"/"0" conversion the
        // other flags get.
        pcomment = conf.getCommentType();
    }

    /**
     * Saves a new nickname by sending the whole profile (nickname, phone setting and all push
     * flags) with mode "modifyProfile". It updates member only after an OK header.
     */
    private void saveUname(final String uname) {
        // With no network it toasts and returns before any request; the button keeps the new text
        // set by the dialog.
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String phoneOpen = "";
            // The phone setting is taken from the button text: the open label sends "2", anything
            // else "1".
            if (openPhoneBtn.getValue().equals(getString(R.string.open_type))) {
                phoneOpen = "2";
            } else {
                phoneOpen = "1";
            }

            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();
            // Key/value pairs in order; statusMessage is always sent as an empty string and the
            // push values come from pushConfInit.
            final String[] httpParams = {
                    "mode", "modifyProfile",
                    "userNo", camp.getMyInfo().getNo(),
                    "nickname", uname,
                    "statusMessage", "",
                    "openPhone", phoneOpen,  // 2, 1
                    "push_post", ppost,
                    "push_comment", pcomment,
                    "push_event", pevent,
                    "push_owner", powner,
                    "push_member", pmember,
            };
            // Runs asynchronously; the callbacks below are the only place the result is handled.
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                public void completed(Object result, String json) {
                    try {
                        HashMap<String, Object> content = (HashMap<String, Object>) result;
                        String ret = (String) content.get("header");

                        // The reply is expected as a map whose "header" is the string "OK" on
                        // success. A missing header makes equals throw, which falls into the catch
                        // below.
                        if (ret.equals("OK")) {
                            // Updates the cached member, then asks CampMainActivity to refresh
                            // with the index array {3}.
                            member.setCampUname(uname);
                            campMainFrag.refresh(new int[]{3});
                        } else {
                            // A non-OK header shows the save-failed toast and logs the whole reply
                            // map.
                            this.failed();
                            this.errorLog(String.valueOf(content), json);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        this.error();
                        this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                    }
                }

                public void failed() {
                    activity.toast(R.string.save_failed);
                }

                public void error() {
                    activity.toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String error, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], error);
                }
            });
        } else {
            // Without metadata there is no URL to call, so the save is reported as failed.
            activity.toast(R.string.save_failed);
        }
    }

    /**
     * Saves the phone visibility through the same full-profile request as saveUname, taking the
     * nickname from the button text.
     */
    private void saveOpenPhone() {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            // Uses the nickname shown on the button, which may be a value set by the dialog whose
            // save has not been confirmed.
            String uname = campUnameBtn.getValue();
            String phoneOpen = "";
            if (openPhoneBtn.getValue().equals(getString(R.string.open_type))) {
                phoneOpen = "2";
            } else {
                phoneOpen = "1";
            }

            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String[] httpParams = {
                    "mode", "modifyProfile",
                    "userNo", camp.getMyInfo().getNo(),
                    "nickname", uname,
                    "statusMessage", "",
                    "openPhone", phoneOpen,  // 2, 1
                    "push_post", ppost,
                    "push_comment", pcomment,
                    "push_event", pevent,
                    "push_owner", powner,
                    "push_member", pmember,
            };
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                public void completed(Object result, String json) {
                    try {
                        HashMap<String, Object> content = (HashMap<String, Object>) result;
                        String ret = (String) content.get("header");

                        if (ret.equals("OK")) {
                            // After OK, the member's phone flag follows the button text again: the
                            // open label sets true, anything else false.
                            if (openPhoneBtn.getValue().equals(getString(R.string.open_type))) {
                                member.setOpenPhone(true);
                            } else {
                                member.setOpenPhone(false);
                            }
                            campMainFrag.refresh(new int[]{3});
                        } else {
                            this.failed();
                            this.errorLog(String.valueOf(content), json);

                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        this.error();
                        this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                    }
                }

                public void failed() {
                    activity.toast(R.string.save_failed);
                }

                public void error() {
                    activity.toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String error, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], error);
                }
            });
        } else {
            activity.toast(R.string.save_failed);
        }
    }

    /**
     * Withdraws the current user from the camp with mode "withdraw", sending the member number as
     * "items". On OK it closes the camp screens.
     */
    private void withdraw() {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getCampUserActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String[] httpParams = {
                    "mode", "withdraw",
                    "items", member.getNo()
            };
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                public void completed(Object result, String json) {
                    try {
                        HashMap<String, Object> content = (HashMap<String, Object>) result;
                        String ret = (String) content.get("header");

                        if (ret.equals("OK")) {
                            // After a successful withdrawal, CampMainActivity is asked to finish,
                            // since the user no longer belongs to this camp.
                            campMainFrag.campActivityFinish();
                        } else {
                            this.failed();
                            this.errorLog(String.valueOf(content), json);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        this.error();
                        this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                    }
                }

                // Failures use the withdrawal-specific toast instead of the generic save-failed
                // one.
                public void failed() {
                    activity.toast(R.string.withdraw_failed);
                }

                public void error() {
                    activity.toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String error, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], error);
                }
            });
        } else {
            activity.toast(R.string.withdraw_failed);
        }
    }

    /**
     * Saves who may write posts using mode "save_w_perm" at the camp action URL. permit is "0" for
     * all members or "1" for operators only.
     */
    private void changeWritePermit(final String permit) {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            // Camp-level actions use getCampActionUrl, while the profile, member list and
            // withdrawal requests use getCampUserActionUrl.
            final String url = BaseApp.getMetaData().getCampActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String[] httpParams = {
                    "mode", "save_w_perm",
                    "camp_no", camp.getNo(),
                    "value", permit
            };
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                public void completed(Object result, String json) {
                    try {
                        HashMap<String, Object> content = (HashMap<String, Object>) result;
                        String ret = (String) content.get("header");

                        if (ret.equals("OK")) {
                            // Only an OK reply changes camp and the button text, so the shown
                            // value stays on the old setting if the save fails.
                            if (permit.equals("0")) {  // 카페 글 작성 권한 모든멤버
                                camp.setWritePermit(true);
                                writeSettingBtn.setValue(getString(R.string.all_members));
                            } else {  // 카페 글 작성 권한 운영자만
                                camp.setWritePermit(false);
                                writeSettingBtn.setValue(getString(R.string.only_operator));
                            }
                        } else {
                            this.failed();
                            this.errorLog(String.valueOf(content), json);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        this.error();
                        this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                    }
                }

                public void failed() {
                    activity.toast(R.string.save_failed);
                }

                public void error() {
                    activity.toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String error, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], error);
                }
            });
        } else {
            activity.toast(R.string.save_failed);
        }
    }


    /**
     * Saves whether the member list is shown: the open label sends "2" and the closed label "1"
     * for column "member_hidden" via mode "updateColumn".
     */
    private void saveOpenMember() {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String memberHidden = "";
            if (openMemberBtn.getValue().equals(getString(R.string.open_type))) {
                memberHidden = "2";
            } else {
                memberHidden = "1";
            }

            final String url = BaseApp.getMetaData().getCampActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();
            final String[] httpParams = {
                    "mode", "updateColumn",
                    "cafeNo", camp.getNo(),
                    "column", "member_hidden",
                    "value", memberHidden,
            };
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                public void completed(Object result, String json) {
                    try {
                        HashMap<String, Object> content = (HashMap<String, Object>) result;
                        String ret = (String) content.get("header");

                        // On OK the camp object is not changed here; the screen is rebuilt by
                        // finishing this activity and starting MainActivity with a bundle naming
                        // CampMainActivity as the target class and carrying the camp.
                        if (ret.equals("OK")) {
                            Bundle msg = new Bundle();
                            msg.putSerializable("targetCls", CampMainActivity.class);
                            msg.putSerializable("camp", camp);
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("message", msg);
                            // finish is called before startActivity; the new activity is started
                            // through this fragment.
                            activity.finish();  // finish : 멤버설정 페이지
                            startActivity(intent);

                        } else {
                            this.failed();
                            this.errorLog(String.valueOf(content), json);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        this.error();
                        this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                    }
                }

                public void failed() {
                    activity.toast(R.string.save_failed);
                }

                public void error() {
                    activity.toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String error, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], error);
                }
            });
        } else {
            activity.toast(R.string.save_failed);
        }
    }

    /**
     * Saves the open type by resending the camp's name, overview and banner with mode
     * "modifyBasic" and a code computed from oType and the checkboxes.
     */
    private void saveOpenType(final String oType) {
        if (!Util.isNetworkAvailable(activity)) {
            activity.toast(R.string.plz_check_network);
            return;
        }
        // Name and overview are taken from camp, so this call changes only the open type and sends
        // the other basic fields as they currently are.
        final String name = camp.getName();
        final String overveiw = camp.getOverview();
        if (app.metaDataExist()) {
            String openType;
            // oType picks the branch: the open label reads approveJoinCheck and the closed label
            // reads searchPermitCheck. For example, the closed label with search unchecked sends
            // "3".
            if (oType.equals(getString(R.string.open_type))) {
                if (approveJoinCheck.isChecked()) {  // 2, 1
                    openType = "2";
                } else {
                    openType = "1";
                }
            } else {
                if (searchPermitCheck.isChecked()) {  // 4, 3
                    openType = "4";
                } else {
                    openType = "3";
                }
            }

            final String url = BaseApp.getMetaData().getCampActionUrl();
            final Type resultType = new TypeToken<HashMap<String, Object>>(){}.getType();
            // cafeNo identifies the camp. banner_bg is read from camp like the name and overview.
            final String[] httpParams = {
                    "mode", "modifyBasic",
                    "name", name,
                    "openType", openType,
                    "cafeNo", camp.getNo(),
                    "overview", overveiw,
                    "banner_bg", camp.getBannerBg(),
            };
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, resultType, new WebActionCallerInterface() {
                public void completed(Object result, String json) {
                    try {
                        HashMap<String, Object> content = (HashMap<String, Object>) result;
                        String ret = (String) content.get("header");

                        // On OK nothing is changed locally; camp's stored open type remains what
                        // it was when loaded.
                        if (ret.equals("OK")) {
                        } else {
                            this.failed();
                            this.errorLog(String.valueOf(content), json);

                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        this.error();
                        this.errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), json);
                    }
                }

                public void failed() {
                    activity.toast(R.string.save_failed);
                }

                public void error() {
                    activity.toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String error, String response) {
                    app.saveErrorLog(activity, response, url, httpParams[1], error);
                }
            });
        } else {
            activity.toast(R.string.save_failed);
        }
    }
}
