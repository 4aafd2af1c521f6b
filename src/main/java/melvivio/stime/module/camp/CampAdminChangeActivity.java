/*
 * Lets the user pick another camp member and, after a yes/no confirmation, asks the server to make
 * that member the camp's owner. The arguments supply the camp and its full member list. init
 * filters that list down to the other members whose state is "2" and shows them in one titled
 * section through the admin adapter; typing in the search field re-runs the same filter with a
 * name match. On an "OK" reply the camp's owner is set in memory, an OK result is reported under
 * the stored requestCode, and the fragment closes.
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

public class CampAdminChangeActivity extends BaseFragment {
  private Camp camp;
  private ArrayList<CampMember> campMemberList;
  private EditText searchField;
  private Button clearBtn;
  private ListView listView;
  /**
   * Holds a single section whose list is memberList itself, and the adapter reads through this
   * reference, so memberList must be cleared and refilled in place rather than reassigned.
   */
  private List<Pair<String, List<CampMember>>> data = new ArrayList<>();
  private CampMemberAdapterForAdmin adapter;
  private ArrayList<CampMember> memberList = new ArrayList<CampMember>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View baseView = inflater.inflate(R.layout.camp_admin_change, container, false);

    Bundle bundle = getArguments();
    camp = null;
    campMemberList = null;
    if (bundle!= null){
      camp = (Camp)bundle.getSerializable("camp");
      campMemberList = bundle.getParcelableArrayList("memberList");
      requestCode = bundle.getInt("requestCode");
    }
    // A missing camp, camp number or member list closes the fragment at once; returning before
    // init means no adapter or listeners are ever created.
    if(camp == null || camp.getNo() == null||camp.getNo().isEmpty()||campMemberList == null){
      toast(R.string.temporary_cannot_connect);
      activity.fragmentFinish(this);
      return baseView;
    }

    settingToolBar(baseView);
    bindUIComponents(baseView);
    init();
    bindListeners();
    return baseView;
  }

  private void settingToolBar(View baseView){
    toolbar = (Toolbar)baseView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.act_back);
    toolbar.setTitle("");
    toolbarTitle = (TextView)baseView.findViewById(R.id.toolbarTitle);
    toolbarTitle.setText(getString(R.string.camp_admin_change));
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setHasOptionsMenu(true);
  }

  private void bindUIComponents(View baseView) {
    rootArea = baseView.findViewById(R.id.rootArea);
    searchField = (EditText)baseView.findViewById(R.id.searchField);
    clearBtn = (Button)baseView.findViewById(R.id.clearBtn);
    listView = (ListView)baseView.findViewById(R.id.listView);
  }

  private void init() {
    // Every member's manager flag is cleared, even those that are filtered out. For example, with
    // the current user, A in state "2" and B in state "1", only A is listed.
    for(CampMember member : campMemberList) {
      member.setCampManager(false);
      if(!member.getID().equals(app.getMyID())) {
        if(member.getState().equals("2")) {
          memberList.add(member);
        }
      }
    }

    data.add(new Pair<String, List<CampMember>>(getString(R.string.member), memberList));

    adapter = new CampMemberAdapterForAdmin(activity, data);
    listView.setAdapter(adapter);

  }

  private void bindListeners() {
    adapter.setAddListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.camp_admin_change);
        builder.setMessage(R.string.camp_admin_change_confirm);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The member comes from the clicked view's tag, so the adapter must tag each add
            // button with its CampMember.
            CampMember member = (CampMember)v.getTag();
            changeCampOwner(member.getID());
          }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create();
        builder.show();
      }
    });

    clearBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchField.setText(null);
      }
    });

    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // The text is trimmed, so input made only of spaces counts as empty and hides the clear
        // button.
        String key = searchField.getText().toString().trim();

        if(key.isEmpty()) {
          clearBtn.setVisibility(View.INVISIBLE);
        }
        else {
          clearBtn.setVisibility(View.VISIBLE);
        }

        refresh(key);
      }
    });
  }

  /**
   * Applies the same filters as init (not the current user, state "2"), adds a match of the key
   * against the camp nickname, and then redraws the shared list.
   */
  private void refresh(String key) {
    memberList.clear();

    for(CampMember member : campMemberList) {
      if(!member.getID().equals(app.getMyID())) {
        if(member.getState().equals("2")) {
          if(WordUtil.contains(member.getCampUname(), key)) {
            member.setCampManager(false);
            memberList.add(member);
          }
        }
      }
    }

    adapter.notifyDataSetChanged();
  }

  private void changeCampOwner(final String ownerID) {
    if(!Util.isNetworkAvailable(activity)) {
      toast(R.string.plz_check_network);
      return ;
    }

    if(!app.metaDataExist()) {
      toast(R.string.save_failed);
      return ;
    }

    // Reading the metadata is safe here only because metaDataExist was checked just above.
    final String url = BaseApp.getMetaData().getCampActionUrl();
    Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
    final String[] httpParams = new String[]{
            "mode", "modifyOwner",
            "cafeNo", camp.getNo(),
            "newOwner", ownerID};

    new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type,
            new WebActionCallerInterface() {
              @Override
              public void completed(Object m, String responsedUrl) {
                try {
                  HashMap<String, Object> map = (HashMap<String, Object>) m;
                  // A missing or non-string header throws, which falls into the catch below and
                  // shows the connection-error toast instead of the save-failed one.
                  if (((String)map.get("header")).equalsIgnoreCase("OK")) {
                    camp.setOwner(ownerID);
                    // The camp owner is changed locally only after the server confirms, and the
                    // result carries no data, so the caller must reload whatever it needs.
                    activity.setResultOK(CampAdminChangeActivity.this, requestCode, null);
                    onBack();
                  }
                  else {
                    failed();
                    errorLog(m+"", responsedUrl);
                  }
                }catch (Exception e) {
                  Debug.err(e);
                  error();
                  errorLog(e.getClass().getName() + ":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), responsedUrl);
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
              public void errorLog(String errorCode, String responsedUrl) {
                // httpParams[1] is the mode value "modifyOwner", which lets the log tell this
                // request apart from other camp actions.
                app.saveErrorLog(activity,responsedUrl,url,httpParams[1],errorCode);
              }
            });
  }

  @Override
  public void onBack() {
    // The keyboard is hidden before finishing, so it does not stay open over the previous screen.
    Util.hideKeyboard(searchField);
    activity.fragmentFinish(this);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Every shared toolbar action is hidden, which leaves only the back arrow active on this
    // screen.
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
    // Returning false when another fragment is on top keeps this screen from handling menu events
    // that belong to it.
    if (!(activity.getTopFragment() instanceof CampAdminChangeActivity))
      return false;

    if (item.getItemId() == android.R.id.home){
      onBack();
    }

    return true;
  }
}
