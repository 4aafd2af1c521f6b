/*
 * Lets a player pick a team for the current event and sends the choice to the event server.
 * onCreate reads the event from the app, then builds the toolbar, the list and its click handler
 * before init fills the team list shared with the adapter. For a cafe-based event where the user
 * has no team yet, a membership check replaces that list with only the teams whose camp the user
 * belongs to. A tap runs join, which may first ask for a team password, then writes a TM message
 * and saves the team number. The server answers through processTMOK or processTMERR, which close
 * or reset the screen; the other listener callbacks do nothing here.
 */
package melvivio.stime.module.event.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.event.play.adapter.TeamSelectAdapter;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class TeamSelectActivity extends BaseActivity implements IPlayListener {
	private ListView teamListView;
	private TeamSelectAdapter teamAdapter;
	private ArrayList<Team> selectableTeamList = new ArrayList<>();

	private Event event;
	/**
	 * Team number the user already holds; while it is non-null, join sends no further TM message,
	 * and processTMERR clears it after a wrong password so another try is possible.
	 */
	private String oldTeamNo;
	/**
	 * Team number picked from the list, set on each tap before join runs.
	 */
	private String newTeamNo;

	/**
	 * True when the caller passed isEventDetail in the message bundle; processTMOK then opens the
	 * play page instead of returning a result.
	 */
	private Boolean isEventDetail=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_select);

		Bundle msg = getIntent().getBundleExtra("message");
		if (msg != null) {
			isEventDetail = msg.getBoolean("isEventDetail");
		}
		event = app.getEvent();
		// Without an event the screen stays bare: no toolbar, list or listener is set up.
		if (event == null) {
			toast(R.string.temporary_cannot_connect);
			return;
		}

		settingToolBar();
		bindUIComponents();
		bindListeners();
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the loading dialog shown after a password join, so it is not left showing while
		// the screen is paused.
		hideLoadingDlg();
	}

	private void settingToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.act_back);
		toolbar.setTitle("");
		toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
		toolbarTitle.setText(getString(R.string.team_select));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void bindUIComponents() {
		rootArea = findViewById(R.id.rootArea);

		teamListView = (ListView) findViewById(R.id.teamListView);
		teamAdapter = new TeamSelectAdapter(this, this.selectableTeamList);
		teamListView.setAdapter(teamAdapter);
	}

	private void bindListeners() {
		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				newTeamNo = teamAdapter.getItem(pos).getNo();
				join();
			}
		});
	}

	private void init() {
		// Read before the list is filled: a null here means the user has no team yet, which is the
		// only case where cafe membership is checked.
		oldTeamNo = app.getStTeamNo();

		if (event.getTeamList() != null) {
			for (Team team : event.getTeamList()) {
				this.selectableTeamList.add(team);
			}
			teamAdapter.notifyDataSetChanged();
			String tb = event.getTeamBase();
			if (oldTeamNo == null) {
				if (tb.equals("cafe")) {
					checkCampMember(event.getTeamList());
				}
			}
		} else {
			toast(getString(R.string.info_get_fail_plz_retry_later));
			// A missing team list ends the whole event session through exit, not just this screen.
			exit();
		}
	}

	/**
	 * Cafe Camp 회원 확인
	 */
	private void checkCampMember(final ArrayList<Team> teamList) {
		// The list filled by init is emptied first, so no team shows until the server confirms
		// membership.
		selectableTeamList.clear();
		teamAdapter.notifyDataSetChanged();
		StringBuilder sbItems = new StringBuilder();
		// Joins each team's camp number with commas in team order, for example camps 3, 7 and 9
		// give 3,7,9; the server answers with flags in that same order.
		for (Team t : teamList) {
			if (sbItems.toString().isEmpty()) {
				sbItems.append(t.getCampNo());
			} else {
				sbItems.append(",");
				sbItems.append(t.getCampNo());
			}
		}
		String camps = sbItems.toString();
		if (camps.isEmpty()) {
			toast(R.string.temporary_cannot_connect);
			// onBackPressed shows the quit confirmation here rather than closing at once.
			onBackPressed();
		} else {
			// The request runs only when the network is up and app metadata is loaded, since the
			// action URL comes from that metadata.
			if (Util.isNetworkAvailable(this)) {
				if (app.metaDataExist()) {
					String actionUrl = BaseApp.getMetaData().getCampUserActionUrl();
					Type type = new TypeToken<HashMap<String, String>>() {
					}.getType();
					final String[] httpParams = {"mode", "checkMemberOfCafe", "items", camps};
					new HttpAsyncTask().run(actionUrl, httpParams, Util.getAuthCookie(app.getGSession()), -1, type,
							new WebActionCallerInterface() {
								@SuppressWarnings("unchecked")
								@Override
								public void completed(Object data, String originJson) {
									try {
										HashMap<String, String> resultMap = (HashMap<String, String>) data;
										String header = resultMap.get("header");
										if (header.equals("OK")) {
											String content = resultMap.get("content");    //1,0,1,0,0
											if (content != null && !content.isEmpty()) {
												String[] contentItems = content.split(",");
												ArrayList<Integer> cafeCamps = new ArrayList<>();
												// Flag positions become 1-based team positions:
												// content 1,0,1 gives cafeCamps 1 and 3, which then
												// pick teamList entries 0 and 2.
												for (int i = 0; i < contentItems.length; i++) {
													if (contentItems[i].equals("1")) {
														cafeCamps.add(i + 1);
													}
												}
												// A user in none of the camps cannot play, so the
												// event session is closed.
												if (cafeCamps.size() == 0) {
													toast(R.string.camp_member_can_join_only);
													exit();
												} else {
													for (int ccn : cafeCamps) {
														Team t = teamList.get(ccn - 1);
														selectableTeamList.add(t);
													}
													teamAdapter.notifyDataSetChanged();
												}
											}
										}
									} catch (Exception e) {
										// Any cast or parse failure shows the connection toast and
										// stores the exception with the raw JSON through errorLog.
										Debug.err(e);
										error();
										errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), originJson);
									}
								}

								@Override
								public void failed() {
									toast(R.string.temporary_cannot_connect);
								}

								@Override
								public void error() {
									toast(R.string.temporary_cannot_connect);
								}

								@Override
								public void errorLog(String message, String originJson) {
									// httpParams[1] is the mode value, checkMemberOfCafe, logged
									// with the action URL and the response.
									app.saveErrorLog(TeamSelectActivity.this, originJson, actionUrl, httpParams[1], message);
								}
							});
				}
			}
		}
	}

	private void join() {
		// Only team_quiz events send a team choice; sendUIprotocol below runs for every event
		// type.
		if (event.getType().equals("team_quiz")) {
			String tb = event.getTeamBase();
			// For automatic team bases, when neither a picked nor a held team exists, the app
			// supplies the team number.
			if (!tb.equals("manual") && !tb.equals("cafe") && newTeamNo == null && oldTeamNo == null) {
				newTeamNo = app.findAutoTeamNo(event.getTeamBase());
			}

			// Finds the team whose number matches newTeamNo; if none matches, nothing is sent.
			for (int i = 0; i < event.getTeamList().size(); i++) {
				if (event.getTeamList().get(i).getNo().equals(newTeamNo)) {
					final Team team = event.getTeamList().get(i);
					if (team.getIsPassword()) {
						//비밀번호가 있는 팀에 접속할 경우 팀의 비밀번호 체크 요청
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(team.getName());
						View inputLayout = getLayoutInflater().inflate(
								R.layout.camp_link_dlg, (ViewGroup) findViewById(R.id.dlgArea));
						final EditText linkField = (EditText) inputLayout.findViewById(R.id.linkText);
						linkField.setHint(R.string.plz_enter_password);
						builder.setView(inputLayout);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String linkUrl = linkField.getText().toString();
								if (newTeamNo != null) {
									if (oldTeamNo == null) {
										// The password travels inside the TM message; the loading
										// dialog stays up until processTMOK or processTMERR hides
										// it.
										app.write(String.format("TM;%s;%s;\t:", newTeamNo, linkUrl), BaseCore.CORE_TYPE.SC);
										app.setStTeamNo(newTeamNo);
										// Marking the team as held here blocks repeat sends from
										// further taps until the server replies.
										oldTeamNo = newTeamNo;
										showLoadingDlg();
									}
								}
							}
						});

						builder.setNegativeButton(R.string.cancel, null);
						AlertDialog popup = builder.create();
						popup.show();
					} else {
						if (newTeamNo != null) {
							if (oldTeamNo == null) {
								// Without a password the message carries only the team number, and
								// no loading dialog is shown.
								app.write(String.format("TM;%s;\t:", newTeamNo), BaseCore.CORE_TYPE.SC);
								app.setStTeamNo(newTeamNo);
								oldTeamNo = newTeamNo;
							}
						}
					}
				}
			}
		}
		app.sendUIprotocol();
	}

	private void exit() {
		// Leaving stops the event client and clears the stored event id before this screen closes.
		app.stopSTimeClient();
		app.setStEventID(null);
		// Result code -99 differs from the RESULT_OK set after a successful join, so the caller
		// can tell the two apart.
		setResult(-99);
		finish();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert_exit = new AlertDialog.Builder(this);
		alert_exit.setMessage(getString(R.string.broadcast_exit_confirm));
		alert_exit.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				exit();
			}
		});
		alert_exit.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert_exit.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, so no menu item falls through to default handling.
		return true;
	}

	@Override
	public void processTM(SegioMessage m) {

	}

	@Override
	public void processPE(SegioMessage m) {

	}

	@Override
	public void processTMOK(String userId) {
		hideLoadingDlg();
		if(isEventDetail!=null && isEventDetail == true){
			app.movePlayPage();
		}else{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void processTMERR(SegioMessage m) {
		hideLoadingDlg();
		// A wrong password clears oldTeamNo so the user can tap a team and try again; any other
		// error leaves the event.
		if (m.getOpt().equals("pw_wrong")) {
			oldTeamNo = null;
			toast(R.string.register_password_notmatch_err);
		} else {
			toast(R.string.team_select_err);
			exit();
		}
	}

	@Override public void processMPL(SegioMessage m) {}
	@Override public void kickedEvent() {}
	@Override public void settingChannel(SegioMessage m) {}
	@Override public void processQZSTOP() {}
	@Override public void nextQuiz() {}
	@Override public void close() {}
	@Override public void processCHOK(String id) {}
	@Override public void processA(SegioMessage m) {}
	@Override public void processULS() {}
	@Override public void processQZEND() {}
	@Override public void userInfo(String id, String nic) {}
	@Override public void totalPerson(String cnt) {}
	@Override public void failedConnect(Stime ste) {}
	@Override public void successConnect() {}
	@Override public void processPR(SegioMessage m) {}
	@Override public void resetQuizTimeout(int sec) {}
	@Override public void addUserMsg(String id, String msg) {}
	@Override public void addMent(String msg) {}
	@Override public void processReset(String reason) {}
	@Override public void processSHR() {}
	@Override public void processM2U() {}
	@Override public void processG(SegioMessage m) {}
	@Override public void processN(SegioMessage m) {}
	@Override public void processBO() {}
	@Override public void processBL(SegioMessage m) {}
	@Override public void processPING() {}
	@Override public void processTSCR() {}
	@Override public void processMSG(boolean reload) {}
	@Override public void processC(SegioMessage m) {}
	@Override public void retryConnect() {}
	@Override public void processVideo(String file){}
}
