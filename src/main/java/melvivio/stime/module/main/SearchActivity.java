/*
 * Runs a search screen for camps and events. Before any search, it lists the premium camps passed
 * in through the intent as recommendations. Pressing the keyboard's search key posts the keyword
 * to the camp action URL and fills the result list with camps first, then events, with premium
 * items ahead of the others in each group. Typing exactly four digits instead looks up an event
 * key, then fetches that event and shows it in a banner popup with a join button. Tapping a result
 * either pushes MainActivity with a target class in a bundle, shows the camp join-info popup, or
 * starts the play activity. Camp updates returned under request code 1 are merged into campList,
 * which result taps use to decide whether the user has already joined a camp.
 */
package melvivio.stime.module.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampJoinInfoViewer;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.adapter.SearchAdapter;
import melvivio.stime.module.main.adapter.SearchRecommendAdapter;
import melvivio.stime.module.object.SearchItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class SearchActivity extends BaseActivity {
    /**
     * Request code that is passed to requestPermissions and matched again in
     * onRequestPermissionsResult, so the two places must use the same value.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 11;
    private EditText searchField;
    private Button clearBtn;
    private SearchRecommendAdapter recommendAdapter;
    private ListView recommendListView;
    private SearchAdapter searchAdapter;
    private ListView resultListView;
    private View emptyTextArea;

    private CampJoinInfoViewer joinInfoViewer;
    private View searchEventPopup;
    /**
     * Both camp lists are read from the intent's "message" bundle; if there is no bundle they stay
     * null.
     */
    private ArrayList<Camp> premiumCampList;
    private ArrayList<Camp> campList;
    /**
     * Outer list that SearchAdapter reads; a successful search puts the camp list at index 0 and
     * the event list at index 1, and this same instance is cleared and refilled for every search.
     */
    private ArrayList<ArrayList<SearchItem>> data = new ArrayList<>();
    private ArrayList<SearchItem> searchCampList = new ArrayList<>();
    private ArrayList<SearchItem> searchEventList = new ArrayList<>();
    /**
     * Scratch list that holds non-premium items while the premium ones are added first; it is
     * reused for both the camp pass and the room pass.
     */
    private ArrayList<SearchItem> tmpList = new ArrayList<>();
    private ImageView searchEventPopupCloseBtn;
    private ImageView searchEventJoinBtn;
    private RoundedImageView searchEventBanner;
    private TextView searchEventTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("message");
        // Reset so that campList is only non-null when the bundle supplies it.
        campList = null;

        if(b != null) {
            campList = b.getParcelableArrayList("campList");
            premiumCampList = b.getParcelableArrayList("premiumCampList");
        }

        // premiumCampList must be read before bindUIComponents because the recommend adapter is
        // built from it, and views must be bound before bindListeners attaches to them.
        settingToolBar();
        bindUIComponents();
        bindListeners();
        // Created last because rootArea is assigned in bindUIComponents.
        joinInfoViewer = new CampJoinInfoViewer(this, rootArea);
    }

    private void settingToolBar() {
        // 툴바 꾸미기
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        // rootArea is later handed to CampJoinInfoViewer as the area its popup works in.
        rootArea = findViewById(R.id.rootArea);
        searchField = (EditText)findViewById(R.id.searchField);
        clearBtn = (Button)findViewById(R.id.clearBtn);
        recommendListView = (ListView)findViewById(R.id.recommendListView);
        recommendAdapter = new SearchRecommendAdapter(this, premiumCampList);
        recommendListView.setAdapter(recommendAdapter);
        resultListView = (ListView)findViewById(R.id.resultListView);
        searchAdapter = new SearchAdapter(this, data);
        resultListView.setAdapter(searchAdapter);
        emptyTextArea = findViewById(R.id.emptyTextArea);

        searchEventPopup = findViewById(R.id.searchEventPopup);
        searchEventPopupCloseBtn = (ImageView) findViewById(R.id.searchEventPopupCloseBtn);
        searchEventBanner = (RoundedImageView) findViewById(R.id.searchEventBanner);
        searchEventTitle = (TextView) findViewById(R.id.searchEventTitle);
        searchEventJoinBtn = (ImageView) findViewById(R.id.searchEventJoinBtn);
    }

    private void bindListeners() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed, so input made only of spaces counts as empty.
                String search = searchField.getText().toString().trim();

                // Empty input brings the recommendations back but leaves the result list and
                // empty-text area as they were.
                if (search.isEmpty()) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    recommendListView.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);

                    // Four-digit numeric text starts a key lookup at once, with no search key
                    // needed: "1234" triggers it, while "123" or "12a4" do not; any other text
                    // waits for the search action.
                    if (search.length() == 4 && isValidNumber(search)) {
                        searchToTemporaryNumber(search);
                    }
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action runs a search, but true is returned for every action, so
                // all editor actions are consumed.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    String search = searchField.getText().toString().trim();
                    search(search);
                }
                return true;
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text fires afterTextChanged with empty input, which toggles the
                // same views again.
                searchField.setText(null);
                clearBtn.setVisibility(View.INVISIBLE);
                recommendListView.setVisibility(View.VISIBLE);
            }
        });

        searchEventPopupCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the popup branch of onBackPressed: hide the event popup and give the
                // keyboard back to the search field.
                searchEventPopup.setVisibility(View.GONE);
                Util.showKeyboard(searchField);
                searchField.requestFocus();
            }
        });

        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes premiumCampList directly, which relies on the recommend
                // adapter showing that list in order, one row per camp.
                Camp item = premiumCampList.get(position);
                Bundle data = new Bundle();
                data.putSerializable("targetCls", CampMainActivity.class);
                data.putSerializable("camp", item);
                // Request code 1 is the one onActivityResult handles, so camp changes made on the
                // pushed screen come back into campList.
                push(MainActivity.class, data, "message", 1);
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Results come from SearchAdapter as pairs whose second value is the SearchItem.
                SearchItem item = searchAdapter.getItem(position).second;
                if (item.getType().equals("camp")) {
                    // A camp counts as joined when campList holds the same number and either
                    // isMemberMe is true or its state is "1".
                    boolean isJoin = false;
                    for (Camp camp : campList) {
                        if (camp.getNo().equals(item.getNo()) && (camp.isMemberMe() || camp.getState().equals("1"))) {
                            isJoin = true;
                            break;
                        }
                    }

                    // The camp opens directly when it has been joined or its open type is neither
                    // "3" nor "4". For example, open type "4" with no matching joined camp shows
                    // the join-info popup instead.
                    if (isJoin || !(item.getCampOpenType().equals("4") || item.getCampOpenType().equals("3"))) {
                        Bundle data = new Bundle();
                        data.putSerializable("targetCls", CampMainActivity.class);
                        data.putSerializable("camp", new Camp(item.getNo(), item.getCampName(), item.getCampHost()));
                        push(MainActivity.class, data, "message", 1);
                    } else {
                        joinInfoViewer.showPopup(item, app);
                    }
                } else {
                    // 본인이 개설한 이벤트, 퀴즈가 아닌 이벤트, 홈페이지가 있는 이벤트는 상세 화면으로 이동
                    if((!item.getOwnerId().equals("") && item.getOwnerId().equals(app.getMyID())) || !item.getType().contains("quiz") || (item.getHomepage() != null && !item.getHomepage().isEmpty())) {
                        // The event screen is reached through MainActivity with
                        // EventDetailActivity as the target class, built from the item number
                        // alone.
                        Bundle data = new Bundle();
                        data.putSerializable("targetCls", EventDetailActivity.class);
                        data.putSerializable("event", new Event(item.getNo(), null));
                        push(MainActivity.class, data, "message", 1);
                    } else {
                        // Any other quiz event skips the detail screen: it is stored on app and
                        // the play activity is pushed.
                        app.setEvent(new Event(item.getNo(), null));
                        app.pushPlayActivity();
                    }
                }
            }
        });
    }

    /**
     * The pattern allows zero or more ASCII digits, so it also matches an empty string; the
     * pattern is compiled again on each call.
     */
    public static boolean isValidNumber(String check) {
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher matchNumber = pattern.matcher(check);
        return matchNumber.matches();
    }

    /**
     * Posts the typed key with mode get_evt_no to the event action URL. Nothing is sent, and
     * nothing is shown, when app metadata is absent.
     */
    private void searchToTemporaryNumber(String search) {
        if(app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getEventActionUrl();
            final String httpParams[] = {"mode", "get_evt_no", "evt_key", search};
            showLoadingDlg();
            new HttpAsyncTask().run(url, httpParams, null, -1, null, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    hideLoadingDlg();
                    try {
                        // The reply is split on commas. For example, "OK,57" gives ["OK","57"] and
                        // calls findEvent("57"), while a lone "OK" or any other first field does
                        // nothing.
                        String[] array = result.toString().split(",");
                        if(array[0].equals("OK") && array.length > 1) {
                            findEvent(array[1]);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        // Exceptions reuse this callback's own error() to hide the dialog and show
                        // a toast, then errorLog records the raw response along with the top stack
                        // frame.
                        error();
                        errorLog(e.getClass().getName() +":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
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
                public void errorLog(String errReason, String originRes) {
                    app.saveErrorLog(SearchActivity.this, originRes, url, httpParams[1], errReason);
                }
            });
        }
    }

    private void search(String s) {
        // Keywords must have at least two characters: "a" only shows a toast, and no request is
        // made.
        if(s == null || s.length() < 2) {
            toast(R.string.plz_enter_keyword_more_two_character);
        } else {
            // Network state is checked before the keyboard is hidden or a request is made; with no
            // network, only a toast is shown.
            if(Util.isNetworkAvailable(this)) {
                Util.hideKeyboard(searchField);
                if (app.metaDataExist()) {
                    // The reply is parsed into a generic Object, which is later cast to a map
                    // holding "cafe" and "room" arrays.
                    final String url = BaseApp.getMetaData().getCampActionUrl();
                    // json -> hashmap
                    final Type type = new TypeToken<Object>(){}.getType();
                    // 호출 인자 설정
                    final String httpParams[] = {"mode", "search_list", "find_str", s};
                    // show loading dialog
                    showLoadingDlg();
                    // 비동기 통신
                    new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
                        @Override
                        public void completed(Object result, String response) {
                            hideLoadingDlg();
                            try {
                                // All four lists are cleared first, so results from an earlier
                                // search do not pile up in the adapter's shared data.
                                data.clear();
                                searchCampList.clear();
                                searchEventList.clear();
                                tmpList.clear();

                                HashMap<String, Object> map = (HashMap) result;
                                for (HashMap<String, String> campMap : (ArrayList<HashMap>) map.get("cafe")) {
                                    // Camp entries are tagged "camp" before a SearchItem is built
                                    // from them, so the result-tap handler sends them down the
                                    // camp branch; room entries keep whatever type they arrive
                                    // with.
                                    campMap.put("type", "camp");
                                    SearchItem item = new SearchItem(campMap);
                                    if(item.isPremium()) {
                                        searchCampList.add(item);
                                    } else {
                                        tmpList.add(item);
                                    }
                                }
                                // Non-premium items go after the premium ones, and each group
                                // keeps the server's order. For example, cafe [A, P1, B, P2],
                                // where the P entries are premium, becomes [P1, P2, A, B].
                                searchCampList.addAll(tmpList);
                                tmpList.clear();

                                for(HashMap<String, String> roomMap : (ArrayList<HashMap>) map.get("room")) {
                                    SearchItem item = new SearchItem(roomMap);
                                    if(item.isPremium()) {
                                        searchEventList.add(item);
                                    } else {
                                        tmpList.add(item);
                                    }
                                }
                                searchEventList.addAll(tmpList);

                                // The order of adds fixes the layout: camps at index 0, events at
                                // index 1.
                                data.add(searchCampList);
                                data.add(searchEventList);
                                searchAdapter.notifyDataSetChanged();

                                // Recommendations are hidden after any parsed reply, and the
                                // adapter's count decides whether the list or the empty-text area
                                // is shown.
                                recommendListView.setVisibility(View.GONE);
                                if(searchAdapter.getCount() > 0) {
                                    resultListView.setVisibility(View.VISIBLE);
                                    emptyTextArea.setVisibility(View.GONE);
                                } else {
                                    resultListView.setVisibility(View.GONE);
                                    emptyTextArea.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                Debug.err(e);
                                error();
                                errorLog(e.getClass().getName() +":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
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
                        public void errorLog(String errReason, String originRes) {
                            app.saveErrorLog(SearchActivity.this, originRes, url, httpParams[1], errReason);
                        }
                    });
                }
            } else {
                toast(R.string.plz_check_network);
            }
        }
    }

    /**
     * Fetches the event's room info with the session's auth cookie, builds an Event from the reply
     * map, and fills and shows the event popup.
     */
    private void findEvent(String no) {
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getEventActionUrl();
            // json -> hashmap
            final Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            // 호출 인자 설정
            final String httpParams[] = {"mode", "roomInfo", "roomNo", no};
            // show loading dialog
            showLoadingDlg();
            // 비동기 통신
            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    hideLoadingDlg();
                    try {
                        HashMap<String, Object> map = (HashMap) result;
                        final Event event = new Event(map);
                        String title = event.getTitle();
                        String banner = event.getBanner();
                        // This local url shadows the request URL only inside completed; errorLog
                        // still records the request URL. The banner path is normally built as host
                        // + room image dir + banner.
                        String url = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("room"), banner);

                        // When the banner already contains the room directory, only the host and a
                        // slash are added in front, so the directory is not repeated.
                        if (banner.contains(BaseApp.getMetaData().getImgDir("room"))) {
                            url = String.format("%s/%s", BaseApp.getMetaData().getSubImgHost(), banner);
                        }

                        // The load uses the application context; if the image cannot be loaded,
                        // default_event is shown.
                        Glide.with(getApplicationContext())
                                .load(url)
                                .error(R.drawable.default_event)
                                .fitCenter()
                                .into(searchEventBanner);
                        searchEventTitle.setText(title);
                        // The join listener is replaced on each lookup, so it always starts the
                        // event most recently shown.
                        searchEventJoinBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                app.setEvent(event);
                                app.pushPlayActivity();
                            }
                        });
                        // The keyboard is hidden while the popup is up; closing the popup with its
                        // button or with back brings the keyboard back.
                        searchEventPopup.setVisibility(View.VISIBLE);
                        Util.hideKeyboard(searchField);
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() +":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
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
                public void errorLog(String errReason, String originRes) {
                    app.saveErrorLog(SearchActivity.this, originRes, url, httpParams[1], errReason);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is logged through Debug.err, whatever its code.
        Debug.err("REQ:" + requestCode + ",RET:" + resultCode + ",DATA:" + data);

        boolean isBreak = false;
        // Any result other than RESULT_OK ends here, so setResult is not called for it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 1 covers both the MainActivity pushes and the QR search screen.
            case 1:
                // A returned camp replaces the entry in campList with the same number, or is
                // appended if there is none, so later result taps see the updated membership.
                Bundle b = data.getBundleExtra("message");
                if(b != null) {
                    Camp updateItem = (Camp) b.getSerializable("camp");
                    if(updateItem != null) {
                        for (int i = 0, cnt = campList.size(); i < cnt; i++) {
                            Camp item = campList.get(i);
                            if(item.getNo().equals(updateItem.getNo())) {
                                campList.set(i, updateItem);
                                isBreak = true;
                                break;
                            }
                        }
                        if(!isBreak) {
                            campList.add(updateItem);
                        }
                    }
                }
                // RESULT_OK is set for every OK result with code 1, even when no camp came back.
                setResult(RESULT_OK);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked; when it is granted, the QR search screen
            // opens under request code 1.
            case PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 권한 허용 시
                    push(QRCodeSearchActivity.class, 1);
                } else {
                    // 권한 없음 시 안내
                    toast(R.string.plz_accept_permission);
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the join-info popup first, then the event popup, and only then leaves the
        // screen.
        if(joinInfoViewer.isShowing()) {
            joinInfoViewer.hidePopup();
        }
        else if(searchEventPopup.getVisibility() == View.VISIBLE) {
            searchEventPopup.setVisibility(View.GONE);
            Util.showKeyboard(searchField);
            searchField.requestFocus();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // With camera permission the QR screen opens at once. Without it, an explanation dialog is
        // shown whether or not a rationale is suggested, and the permission is requested only
        // after the user agrees.
        if(id == R.id.qrcode) {
            // 카메라 권한 처리
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Show an explanation to the user before requesting the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.alert));
                    builder.setMessage(getString(R.string.camera_permission_msg));

                    builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.alert));
                    builder.setMessage(getString(R.string.camera_permission_msg));

                    builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }  else {
                push(QRCodeSearchActivity.class, 1);
            }
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow simply finishes this activity.
            finish();
        }


        // Every menu selection is reported as handled, including ids this method does not check.
        return true;
    }
}
