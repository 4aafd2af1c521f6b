/*
 * Edits the current user's push-notification choices for one camp and saves them first to the
 * server and then to a local table. The camp's own member info sets the starting state of four
 * checkboxes and a three-way comment radio group. The stored CampPushConf row for this camp and
 * user is loaded up front and rewritten after a successful save. Every checkbox label is rebuilt
 * as HTML with a coloured on/off suffix whenever its state changes. Tapping save posts a
 * modifyProfile request that resends the member's current nickname and phone setting together with
 * the new push flags. Only an "OK" reply updates or inserts the local row, reports an OK result
 * and closes the screen.
 */
package melvivio.stime.module.camp;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.camp.object.CampPushConf;
import melvivio.stime.module.db.CampPushConfDB;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampAlarmSettingActivity extends BaseFragment {
  private CampMember member;
  private CheckBox postCheck, memberCheck, adminCheck, eventInviteCheck;
  private RadioButton allCommentRadio, myPostCommentRadio, allCommentOffRadio;
  private RadioGroup commentGroup;
  /**
   * Loaded once in onCreateView. The save callback writes the checked values into this same
   * object, and its number decides whether the row is updated or inserted.
   */
  private CampPushConf conf;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View baseView = inflater.inflate(R.layout.camp_alarm_setting, container, false);

    Camp camp = null;
    Bundle bundle = getArguments();
    if (bundle != null) {
      camp = (Camp)bundle.getSerializable("camp");
      requestCode = bundle.getInt("requestCode");
    }

    // Without a camp number, the fragment closes before member or conf are set, so save can never
    // run.
    if(camp == null || camp.getNo() == null || camp.getNo().isEmpty()) {
      toast(R.string.temporary_cannot_connect);
      activity.fragmentFinish(this);
      return baseView;
    }

    member = camp.getMyInfo();

    CampPushConfDB campPushConfDB = new CampPushConfDB(activity);
    // The database is opened only for this single lookup and closed right after.
    campPushConfDB.getReadableDatabase();
    conf = campPushConfDB.get(camp.getNo(), app.getMyID());
    campPushConfDB.close();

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
    toolbarTitle.setText(getString(R.string.alarm_setting));
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setHasOptionsMenu(true);
  }

  private void bindUIComponents(View baseView) {
    postCheck = (CheckBox)baseView.findViewById(R.id.postCheck);
    memberCheck = (CheckBox)baseView.findViewById(R.id.memberCheck);
    adminCheck = (CheckBox)baseView.findViewById(R.id.adminCheck);
    eventInviteCheck = (CheckBox)baseView.findViewById(R.id.eventInviteCheck);
    allCommentRadio = (RadioButton) baseView.findViewById(R.id.allCommentRadio);
    myPostCommentRadio = (RadioButton) baseView.findViewById(R.id.myPostCommentRadio);
    allCommentOffRadio = (RadioButton) baseView.findViewById(R.id.allCommentOffRadio);
    commentGroup = (RadioGroup) baseView.findViewById(R.id.commentGroup);
  }

  private void init() {
    // Labels must be set here because the listeners are attached later in bindListeners, so the
    // setChecked calls below cannot trigger checkedChanged.
    checkedChanged(postCheck, member.usePushPost(), R.string.post_and_photo);
    checkedChanged(memberCheck, member.usePushMember(), R.string.member_join_and_withdraw);
    checkedChanged(adminCheck, member.usePushOwner(), R.string.admin_change);
    checkedChanged(eventInviteCheck, member.usePushEvent(), R.string.event_invite);

    postCheck.setChecked(member.usePushPost());
    memberCheck.setChecked(member.usePushMember());
    adminCheck.setChecked(member.usePushOwner());
    eventInviteCheck.setChecked(member.usePushEvent());

    // "0": all comments, "1": comments on my posts only, anything else: off
    switch(member.usePushComment()) {
      case "0":
        allCommentRadio.setChecked(true);
        break;

      case "1":
        myPostCommentRadio.setChecked(true);
        break;

      // "2" shares the default branch, so any unknown value also shows comments as off.
      case "2":
      default:
        allCommentOffRadio.setChecked(true);
        break;
    }

  }

  private void bindListeners() {
    postCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedChanged(buttonView, isChecked, R.string.post_and_photo);
      }
    });

    memberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedChanged(buttonView, isChecked, R.string.member_join_and_withdraw);
      }
    });

    adminCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedChanged(buttonView, isChecked, R.string.admin_change);
      }
    });

    eventInviteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedChanged(buttonView, isChecked, R.string.event_invite);
      }
    });
  }

  /**
   * Builds a label from the item's name, two non-breaking spaces and a small coloured on/off word:
   * light blue when checked, light grey when not. From API 24 the two-argument Html.fromHtml with
   * legacy mode is used; older versions fall back to the one-argument form.
   */
  private void checkedChanged(CompoundButton buttonView, boolean isChecked, int resId) {
    String msg = "";
    if(isChecked) msg = String.format("%s&nbsp;&nbsp;<font color=\"#00bfff\"><small>%s</small></font>", getString(resId), getString(R.string.on_state));
    else msg = String.format("%s&nbsp;&nbsp;<font color=\"#dcdcdc\"><small>%s</small></font>", getString(resId), getString(R.string.off_state));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) buttonView.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
    else buttonView.setText(Html.fromHtml(msg));
  }

  private void save() {
    if(!Util.isNetworkAvailable(activity)) {
      toast(R.string.plz_check_network);
      return ;
    }

    if(!app.metaDataExist()) {
      toast(R.string.save_failed);
      return ;
    }

    // The phone setting is not editable here and is resent unchanged: true maps to "2" and false
    // to "1". The push flags use "1" for on and "0" for off.
    String openPhone = member.isOpenPhone()?"2":"1";
    String push_post = postCheck.isChecked()?"1":"0";
    String push_member = memberCheck.isChecked()?"1":"0";
    String push_owner = adminCheck.isChecked()?"1":"0";
    String push_event = eventInviteCheck.isChecked()?"1":"0";
    // If no radio button is checked (getCheckedRadioButtonId returns -1), the request sends "0",
    // the all-comments value.
    String push_comment = "0";
    int checkedId = commentGroup.getCheckedRadioButtonId();
    if (checkedId == R.id.allCommentRadio) {
      push_comment = "0";
    }
    else if (checkedId == R.id.myPostCommentRadio) {
      push_comment = "1";
    }
    else if (checkedId == R.id.allCommentOffRadio) {
      push_comment = "2";
    }
    else {
      push_comment = "0";
    }

    final String url = BaseApp.getMetaData().getCampUserActionUrl();
    Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
    // The nickname is resent so the profile update keeps it as it is, while the status message is
    // always sent as an empty string.
    final String[] httpParams = new String[]{
      "mode", "modifyProfile",
      "userNo", member.getNo(),
      "nickname", member.getCampUname(),
      "statusMessage", "",
      "openPhone", openPhone,
      "push_post", push_post,
      "push_comment", push_comment,
      "push_event", push_event,
      "push_owner", push_owner,
      "push_member", push_member};

    // Each callback below hides this dialog before doing anything else, so it cannot stay on
    // screen after a reply or an error.
    showLoadingDlg();
    new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type,
        new WebActionCallerInterface() {
          @Override
          public void completed(Object m, String responsedUrl) {
            hideLoadingDlg();
            try {
              HashMap<String, Object> map = (HashMap<String, Object>) m;
              // Unlike the failure path, the server's OK must match case exactly, and a missing
              // header throws into the catch, which shows the connection-error toast.
              if (((String)map.get("header")).equals("OK")) {
                //DB 저장
                CampPushConfDB campPushConfDB = new CampPushConfDB(activity);
                campPushConfDB.getWritableDatabase();
                conf.setPost(postCheck.isChecked());
                conf.setMember(memberCheck.isChecked());
                conf.setAdmin(adminCheck.isChecked());
                conf.setEventInvite(eventInviteCheck.isChecked());
                // The radio group is read again at reply time. If nothing is checked, the stored
                // comment setting is left as it was, even though "0" was sent to the server.
                int commentId = commentGroup.getCheckedRadioButtonId();
                if (commentId == R.id.allCommentRadio) {
                  conf.setComment("0");
                }
                else if (commentId == R.id.myPostCommentRadio) {
                  conf.setComment("1");
                }
                else if (commentId == R.id.allCommentOffRadio) {
                  conf.setComment("2");
                }

                // A positive number means the row already exists in the table; zero or less means
                // this camp and user have no stored row yet, so one is inserted.
                if(conf.getNo()>0) {
                  campPushConfDB.update(conf);
                }
                else {
                  campPushConfDB.insert(conf);
                }
                campPushConfDB.close();
                //DB 저장
                activity.setResultOK(CampAlarmSettingActivity.this, requestCode, null);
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
            hideLoadingDlg();
            toast(R.string.save_failed);
          }

          @Override
          public void error() {
            hideLoadingDlg();
            toast(R.string.temporary_cannot_connect);
          }

          @Override
          public void errorLog(String errorCode, String responsedUrl) {
            // httpParams[1] is the mode value "modifyProfile", which tags the error log entry.
            app.saveErrorLog(activity, responsedUrl, url, httpParams[1], errorCode);
          }
        });
  }

  @Override
  public void onBack() {
    activity.fragmentFinish(this);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Unlike the other camp screens, this one shows the save action, and it is the only way to
    // send the changes.
    menu.findItem(R.id.save).setVisible(true);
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
    // Returning false when another fragment is on top lets that fragment handle its own save or
    // back items.
    if (!(activity.getTopFragment() instanceof CampAlarmSettingActivity))
      return false;

    int itemId = item.getItemId();
    if (itemId == R.id.save) {
      save();
    }
    else if (itemId == android.R.id.home) {
      onBack();
    }

    // Every item is reported as handled while this screen is on top, including ones it does not
    // act on.
    return true;
  }
}
