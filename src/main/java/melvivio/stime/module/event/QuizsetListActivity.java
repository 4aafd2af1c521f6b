/*
 * Shows the signed-in user's own quiz sets in a list and lets the user open, create, copy or
 * delete them. Each time the screen resumes, refresh() posts mode myQuizSets to the quiz action
 * URL, rebuilds quizsetList from the returned maps and tells the adapter to redraw. Tapping an
 * item passes the chosen Quizset to the quiz list screen. A long press asks for confirmation, then
 * delQuizset() posts del_qsets and calls refresh() again on an OK reply. The two buttons open the
 * creation and search screens, and changes made there show up here through the reload on resume.
 */
package melvivio.stime.module.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.adapter.QuizsetAdapter;
import melvivio.stime.module.event.object.Quizset;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class QuizsetListActivity extends BaseActivity {

  private Button newQuizsetBtn, copyQuizsetBtn;
	private ListView quizsetListView;
	/**
	 * Backing list handed to the adapter in init(); refresh() clears and refills this same object,
	 * and the field is never reassigned.
	 */
	private ArrayList<Quizset> quizsetList = new ArrayList<>();
	private QuizsetAdapter quizsetAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
		setContentView(R.layout.quizset_list);
    settingToolBar();
		bindUIComponents();
		bindListeners();
		// init() must run here, before onResume triggers refresh(), because the reply handler
		// calls notifyDataSetChanged on quizsetAdapter.
		init();
	}

	@Override
	public void onResume() {
		// Reloads on every resume, including the first one after onCreate and each return from the
		// create, search or quiz list screens.
		refresh();
    super.onResume();
	}

  private void settingToolBar() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.act_back);
    toolbar.setTitle("");
    toolbarTitle = findViewById(R.id.toolbarTitle);
    toolbarTitle.setText(getString(R.string.quizset));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

	private void bindUIComponents() {
    newQuizsetBtn = findViewById(R.id.newQuizsetBtn);
    copyQuizsetBtn = findViewById(R.id.copyQuizsetBtn);
    quizsetListView = findViewById(R.id.quizsetListView);
	}

	public void bindListeners() {
    newQuizsetBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // show new activity
        push(QuizsetNewActivity.class);
      }
    });

    copyQuizsetBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // show search activity
        push(SearchQuizsetActivity.class);
      }
    });

		quizsetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // show list activity
        Quizset quiz = quizsetAdapter.getItem(position);
        // The selected Quizset travels to the quiz list screen as a Serializable under the key
        // quiz.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("quiz", quiz);
        push(QuizListActivity.class, bundle, "message");
			}
		});

		quizsetListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept final so the dialog's Yes handler can still read it after this method has returned.
        final Quizset quiz = quizsetAdapter.getItem(position);
        AlertDialog.Builder delDialog = new AlertDialog.Builder(QuizsetListActivity.this);
        delDialog.setMessage(getString(R.string.quizset_del_confirm, quiz.getName()));
        delDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Deletion is keyed by the quiz set's number, not by its position in the list.
            delQuizset(quiz.getNo());
          }
        });
        delDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        delDialog.show();
        // Returning true consumes the long press, so the ordinary item click does not also fire.
        return true;
			}
		});
	}

	public void init() {
		quizsetAdapter = new QuizsetAdapter(QuizsetListActivity.this, quizsetList, false);
		quizsetListView.setAdapter(quizsetAdapter);
	}

	public void refresh() {
		// Without a network the list is left as it was and only a toast is shown; without meta
		// data no request is made and nothing is shown.
		if (!Util.isNetworkAvailable(this)) {
			toast(R.string.plz_check_network);
			return;
		}
		if (app.metaDataExist()) {
			final String action = BaseApp.getMetaData().getQuizActionUrl();
			// Tells the HTTP task to parse the reply as a JSON array of string-keyed maps, each
			// later turned into one Quizset.
			Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
			// Flat key/value pairs, here the single pair mode=myQuizSets; params[1] also serves as
			// the action name passed to the error log.
			final String params[] = {"mode", "myQuizSets"};

			showLoadingDlg();
			(new HttpAsyncTask()).run(action, params, Util.getAuthCookie(app.getGSession()), -1, type,
					new WebActionCallerInterface() {
						@Override
						public void completed(Object result, String responseStr) {
							hideLoadingDlg();
							try {
								final ArrayList<HashMap<String, Object>> resultMap = (ArrayList<HashMap<String, Object>>) result;
								// Clearing first means a reply with an empty array leaves an empty
								// list on screen.
								quizsetList.clear();

								for (HashMap<String, Object> map : resultMap) {
									Quizset quiz = new Quizset(map);
									quizsetList.add(quiz);
								}

								quizsetAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								Debug.err(e);
								error();
								errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), responseStr);
							}
						}

						@Override
						public void failed() {
							// failed() only hides the loading dialog, with no toast.
							hideLoadingDlg();
						}

						@Override
						public void error() {
							hideLoadingDlg();
							toast(R.string.temporary_cannot_connect);
						}

						@Override
						public void errorLog(String error, String response) {
							app.saveErrorLog(QuizsetListActivity.this, response, action, params[1], error);
						}
					});
		}
	}

	public void delQuizset(String no) {
		if (!Util.isNetworkAvailable(this)) {
			toast(R.string.plz_check_network);
			return;
		}
		if (app.metaDataExist()) {
			final String action = BaseApp.getMetaData().getQuizActionUrl();
			// no_list carries a single number here; for example, deleting set 7 sends
			// mode=del_qsets and no_list=7.
			final String params[] = {"mode", "del_qsets", "no_list", no};

			showLoadingDlg();
			(new HttpAsyncTask()).run(action, params, Util.getAuthCookie(app.getGSession()), -1, null,
					new WebActionCallerInterface() {
						@Override
						public void completed(Object result, String responseStr) {
							hideLoadingDlg();
							try {
								final String resultStr = (String) result;

								// Any reply containing OK anywhere counts as success, and the list
								// is then reloaded from the server rather than edited locally.
								if (resultStr != null && resultStr.contains("OK")) {
									toast(R.string.quizset_delete_success);
									refresh();
								} else {
									toast(R.string.quizset_delete_failed);
								}
							} catch (Exception e) {
								Debug.err(e);
								error();
								errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), responseStr);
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
						public void errorLog(String error, String response) {
							app.saveErrorLog(QuizsetListActivity.this, response, action, params[1], error);
						}
					});
		}
	}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int menu_id = item.getItemId();

    switch (menu_id) {
      case android.R.id.home: {
        finish();
        break;
      }
    }
    // Every menu item is reported as handled; only the home arrow acts, closing the screen.
    return true;
  }

}
