/*
 * Collects a new quiz set's title, point value, time in minutes and share flag. When the toolbar
 * save item is tapped, it posts them to the quiz action URL as mode saveQuizSet. On a reply
 * containing OK, it takes the new set's number from the reply, builds a Quizset from that number
 * and the entered values, and hands it to the quiz list screen through move(). Blank fields, no
 * network or missing meta data stop the request before it is sent.
 */
package melvivio.stime.module.event;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Quizset;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class QuizsetNewActivity extends BaseActivity {

  private EditText titleField, pointField, timeField;
  private CheckBox shareCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
		setContentView(R.layout.quizset_new);
    settingToolBar();
    bindUIComponents();
	}

  private void settingToolBar() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.act_back);
    toolbar.setTitle("");
    toolbarTitle = findViewById(R.id.toolbarTitle);
    toolbarTitle.setText(getString(R.string.quizset_create));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

	private void bindUIComponents() {
    titleField = findViewById(R.id.titleField);
    pointField = findViewById(R.id.pointField);
    timeField = findViewById(R.id.timeField);
    shareCheck = findViewById(R.id.shareCheck);
	}

	/**
	 * Fields are trimmed before the empty check, so input of only spaces counts as empty; point
	 * and time are sent as the raw strings and are not parsed as numbers.
	 */
	public void save() {
    final String title = titleField.getText().toString().trim();
    final String pointStr = pointField.getText().toString().trim();
    final String minuteStr = timeField.getText().toString().trim();

    if (title.isEmpty() || pointStr.isEmpty() || minuteStr.isEmpty()) {
      toast(R.string.plz_enter_content);
      return;
    }

    if (!Util.isNetworkAvailable(this)) {
      toast(R.string.plz_check_network);
      return;
    }

    if (app.metaDataExist()) {
      // The checkbox becomes the open value: checked sends 1 and unchecked sends 0.
      final String open = shareCheck.isChecked() ? "1" : "0";
      final String action = BaseApp.getMetaData().getQuizActionUrl();
      final String params[] = {"mode", "saveQuizSet",
                               "name", title,
                               "open", open,
                               "point", pointStr,
                               "time", minuteStr};

      showLoadingDlg();
      (new HttpAsyncTask()).run(action, params, Util.getAuthCookie(app.getGSession()), -1, null,
          new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String responseStr) {
              hideLoadingDlg();
              try {
                final String resultStr = (String) result;

                if (resultStr != null && resultStr.contains("OK")) {
                  toast(R.string.quizset_creation_success);

                  // Expects a reply of the form OK,<number>: for OK,42 the split gives [OK, 42]
                  // and no becomes 42. A reply without a comma throws here and is handled by the
                  // catch below as a connection error.
                  String no = resultStr.split(",")[1];

                  // Built from the values that were sent, not re-read from the server.
                  Quizset quiz = new Quizset(no, title, open, pointStr, minuteStr);

                  final Bundle bundle = new Bundle();
                  bundle.putSerializable("quiz", quiz);
                  move(QuizListActivity.class, bundle, "message");
                } else {
                    toast(R.string.quizset_creation_failed);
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
              app.saveErrorLog(QuizsetNewActivity.this, response, action, params[1], error);
            }
          });
    }
	}

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    // The only_save menu supplies the save item handled in onOptionsItemSelected.
    menuInflater.inflate(R.menu.only_save, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int menu_id = item.getItemId();

    // A save tap runs validation and the request; home closes the screen without saving.
    if (menu_id == R.id.save) {
      save();
    } else if (menu_id == android.R.id.home) {
      finish();
    }
    return true;
  }

}
