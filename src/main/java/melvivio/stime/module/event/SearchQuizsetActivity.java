/*
 * Finds quiz sets registered by another user, identified by an id typed into a search field, so
 * one of them can be opened for copying. It reuses the quizset_list layout, showing its search
 * area and hiding its button area, and passes true to the adapter for this list of other users'
 * sets. Pressing the keyboard's search action or the search button sends mode searchQset with the
 * trimmed id, and the returned maps replace quizsetList. Tapping a result opens the quiz list
 * screen with the chosen Quizset and copymode set to true.
 */
package melvivio.stime.module.event;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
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
import melvivio.stime.module.event.adapter.QuizsetAdapter;
import melvivio.stime.module.event.object.Quizset;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class SearchQuizsetActivity extends BaseActivity {

  private View searchArea, quizsetBtnArea;
  private EditText searchField;
  private Button searchBtn;
  private ListView quizsetListView;

	/**
	 * Shared with the adapter created in init(); search() clears and refills this same object.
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
    // Unlike the own-sets screen, this one has no reload on resume; the list stays empty until the
    // first search.
    init();
  }

  private void settingToolBar() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.act_back);
    toolbar.setTitle("");
    toolbarTitle = findViewById(R.id.toolbarTitle);
    toolbarTitle.setText(getString(R.string.quizset_loading));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void bindUIComponents() {
    searchArea = findViewById(R.id.searchArea);
    searchField = findViewById(R.id.searchField);
    searchBtn = findViewById(R.id.searchBtn);

    quizsetListView = findViewById(R.id.quizsetListView);

    quizsetBtnArea = findViewById(R.id.quizsetBtnArea);
  }

  public void bindListeners() {

    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search IME action starts a search, but true is returned for every editor
        // action, so other actions are consumed as well.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          final String searchId = searchField.getText().toString().trim();
          search(searchId);
        }
        return true;
      }
    });

    searchBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final String searchId = searchField.getText().toString().trim();
        search(searchId);
      }
    });

    quizsetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // show list activity in copy mode
        Quizset quiz = quizsetAdapter.getItem(position);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("quiz", quiz);
        // Adds copymode=true to the same extras the own-sets screen sends; this is the only
        // difference between the two item taps.
        bundle.putBoolean("copymode", true);
        push(QuizListActivity.class, bundle, "message");
      }
    });
  }

  public void init() {
    // ListView 다른 User가 등록한 QuizSet 출력을 위해 Adapter 에 true 전달
    searchArea.setVisibility(View.VISIBLE);
    // Uses the same layout as the own-sets screen, so its create and copy buttons are hidden and
    // the search row is shown.
    quizsetBtnArea.setVisibility(View.GONE);

    quizsetAdapter = new QuizsetAdapter(SearchQuizsetActivity.this, quizsetList, true);
    quizsetListView.setAdapter(quizsetAdapter);
  }

  public void search(String searchId) {
    // 자기자신 검색 불가
    if (searchId.equals(app.getMyID())) {
      toast(R.string.plz_another_email);
      return;
    }

    if (!Util.isNetworkAvailable(this)) {
      toast(R.string.plz_check_network);
      return;
    }

    // The keyboard is hidden only after the id has passed the self and network checks.
    Util.hideKeyboard(searchField);

    if (app.metaDataExist()) {
      final String action = BaseApp.getMetaData().getQuizActionUrl();
      Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
      // Two pairs, mode=searchQset and searchId=<typed id>; params[1] is also the action name
      // written to the error log.
      final String params[] = {"mode", "searchQset", "searchId", searchId};

      showLoadingDlg();
      (new HttpAsyncTask()).run(action, params, Util.getAuthCookie(app.getGSession()), -1, type,
          new WebActionCallerInterface() {
            @Override
            public void completed(Object result, String responseStr) {
              hideLoadingDlg();
              try {
                final ArrayList<HashMap<String, Object>> resultMap = (ArrayList<HashMap<String, Object>>) result;
                // Each successful search replaces the earlier results, and an empty array clears
                // the list.
                quizsetList.clear();

                for (HashMap<String, Object> map : resultMap) {
                  Quizset quiz = new Quizset(map);
                  quizsetList.add(quiz);
                }
                quizsetAdapter.notifyDataSetChanged();
              } catch (Exception e) {
                // Cast or parsing failures are shown as a connection error and saved together with
                // the raw response.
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
              app.saveErrorLog(SearchQuizsetActivity.this, response, action, params[1], error);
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
    // Every menu item is consumed; only the home arrow acts, closing the screen.
    return true;
  }
}
