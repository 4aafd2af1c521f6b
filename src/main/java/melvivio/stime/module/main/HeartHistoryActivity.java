/*
 * Shows the member's saved heart total and a paged heart history list fetched from the heart URL,
 * with a date-range panel in the list header. onCreate reads the total from PrefDB, sets both
 * pickers to today and loads page 1 through setHistoryDatas, which replaces the contents of data.
 * loadMore appends later pages while atlast is false and advances page. The inquiry button stores
 * a checked range as epoch seconds before reloading, and onRefresh resets the range to zero and
 * the pickers to today before reloading. data, page, atlast, beginDate and endDate are shared
 * between these paths.
 */
package melvivio.stime.module.main;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.main.adapter.HeartHistoryAdapter;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class HeartHistoryActivity extends BaseActivity implements LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView heartTotal;

    private ListView heartHistoryList;
    private View heartHistoryListHeader;

    // 히스토리 헤더 컴포넌트
    private View heartHistoryDateSelect;
    private View heartStartDate;
    private View heartEndDate;
    private TextView startDateText;
    private TextView endDateText;
    private Button heartHistoryInquiry;

    private View heartHistorySearch;

    /**
     * Backing list handed to heartHistoryAdapter: setHistoryDatas clears and refills it, loadMore
     * appends to it, and each then notifies the adapter. When the first page comes back as "false"
     * it holds a single null entry.
     */
    private ArrayList<Object> data = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> heartList = new ArrayList<>();
    private Calendar historyCalendar;
    /**
     * Current picker selections. The month is zero-based as Calendar gives it (0 is January), so
     * the header text and the date dialogs must add or keep that offset consistently.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Range sent as "begin" and "end", in seconds since the epoch. Both stay 0 until the inquiry
     * button accepts a range, and onRefresh sets them back to 0.
     */
    private long beginDate;
    private long endDate;
    /**
     * Sent as the "type" parameter of every history request; the shown code never changes it.
     */
    private String historyType = "save";
    private HeartHistoryAdapter heartHistoryAdapter;
    /**
     * Page number the next loadMore call requests. It is set to 2 after page 1 loads and increases
     * after each appended page.
     */
    private int page = 1;
    private TyaSwipeRefreshLayout refreshLayout;
    /**
     * Starts true so loadMore does nothing until setHistoryDatas has completed once. It becomes
     * true again when a later page comes back as "false".
     */
    private boolean atlast = true;
    private long refreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heart_history);

        settingToolbar();

        bindUIComponents();

        bindListeners();

        // Reads the "heartTotal" entry from the "member" preference database and closes it before
        // the date setup.
        PrefDB dbHelper = new PrefDB(this, "member");
        dbHelper.getReadableDatabase();
        heartTotal.setText(dbHelper.get("heartTotal"));
        dbHelper.close();

        // Start and end both default to today, so the date dialogs open on today and the header
        // text matches what the pickers hold.
        historyCalendar = Calendar.getInstance();
        Date date = historyCalendar.getTime();

        startYear = historyCalendar.get(Calendar.YEAR);
        endYear = historyCalendar.get(Calendar.YEAR);
        startMonth = historyCalendar.get(Calendar.MONTH);
        endMonth = historyCalendar.get(Calendar.MONTH);
        startDay = historyCalendar.get(Calendar.DAY_OF_MONTH);
        endDay = historyCalendar.get(Calendar.DAY_OF_MONTH);

        // Uses the same "yyyy.MM.dd" shape that the picker listeners build by hand.
        startDateText.setText(new SimpleDateFormat("yyyy.MM.dd").format(date));
        endDateText.setText(new SimpleDateFormat("yyyy.MM.dd").format(date));

        // The first load runs with beginDate and endDate still 0, the same values onRefresh sends.
        setHistoryDatas();
    }

    private void settingToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.accumulation_history));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        heartTotal = (TextView) findViewById(R.id.heartTotal);

        heartHistoryList = findViewById(R.id.heartHistoryList);

        // The header is inflated without a parent and added to the list, so the date controls
        // scroll with the rows. Their lookups below must go through heartHistoryListHeader rather
        // than the activity.
        heartHistoryListHeader = getLayoutInflater().inflate(R.layout.heart_historylist_header, null, false);
        heartHistoryList.addHeaderView(heartHistoryListHeader);

        heartHistoryDateSelect = heartHistoryListHeader.findViewById(R.id.heartHistoryDateSelect);
        heartStartDate = heartHistoryListHeader.findViewById(R.id.heartStartDate);
        heartEndDate = heartHistoryListHeader.findViewById(R.id.heartEndDate);

        startDateText = heartHistoryListHeader.findViewById(R.id.startDateText);
        endDateText = heartHistoryListHeader.findViewById(R.id.endDateText);

        heartHistoryInquiry = heartHistoryListHeader.findViewById(R.id.heartHistoryInquiry);

        heartHistorySearch = heartHistoryListHeader.findViewById(R.id.heartHistorySearch);

        heartHistoryAdapter = new HeartHistoryAdapter(this, data);
        heartHistoryList.setAdapter(heartHistoryAdapter);

        // Resolves the theme's actionBarSize so the refresh spinner comes to rest at that offset
        // below the top. The offset passed to setProgressViewOffset is in pixels.
        final TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        int actionBarHeight = getResources().getDimensionPixelSize(typedValue.resourceId);

        refreshLayout = (TyaSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setProgressViewOffset(true, 0, actionBarHeight);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.parseColor("#00AEEF"));
        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }


    private void bindListeners() {
        heartStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        startYear = year;
                        startMonth = month;
                        startDay = dayOfMonth;

                        String temp_month = String.valueOf(month + 1);
                        String temp_day = String.valueOf(dayOfMonth);
                        if (startMonth + 1 < 10) {
                            temp_month = "0" + String.valueOf(startMonth + 1);
                        }
                        if (startDay < 10) {
                            temp_day = "0" + String.valueOf(startDay);
                        }

                        startDateText.setText(String.valueOf(startYear) + "." + temp_month + "." + temp_day);
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(HeartHistoryActivity.this, listener, startYear, startMonth, startDay);
                dialog.show();
            }
        });

        heartEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        endYear = year;
                        endMonth = month;
                        endDay = dayOfMonth;

                        String temp_month = String.valueOf(endMonth + 1);
                        String temp_day = String.valueOf(endDay);
                        if (endMonth + 1 < 10) {
                            temp_month = "0" + String.valueOf(endMonth + 1);
                        }
                        if (endDay < 10) {
                            temp_day = "0" + String.valueOf(endDay);
                        }

                        endDateText.setText(String.valueOf(endYear) + "." + temp_month + "." + temp_day);
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(HeartHistoryActivity.this, listener, endYear, endMonth, endDay);
                dialog.show();
            }
        });

        heartHistoryInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 종료일이 시작일보다 빠를 경우
                Calendar end_cal = Calendar.getInstance();
                // The end is set to the last second of its day, while the start below is set to
                // midnight. Picking the same day for both gives 00:00:00 against 23:59:59, which
                // passes the check.
                end_cal.set(Calendar.YEAR, endYear);
                end_cal.set(Calendar.MONTH, endMonth);
                end_cal.set(Calendar.DAY_OF_MONTH, endDay);
                end_cal.set(Calendar.HOUR_OF_DAY, 23);
                end_cal.set(Calendar.MINUTE, 59);
                end_cal.set(Calendar.SECOND, 59);
                Date end_date = end_cal.getTime();
                // Dividing by 1000 gives seconds and drops the millisecond field that
                // Calendar.getInstance left at the current time.
                long newEndDate = end_cal.getTimeInMillis() / 1000L;

                Calendar start_cal = Calendar.getInstance();
                start_cal.set(Calendar.YEAR, startYear);
                start_cal.set(Calendar.MONTH, startMonth);
                start_cal.set(Calendar.DAY_OF_MONTH, startDay);
                start_cal.set(Calendar.HOUR_OF_DAY, 0);
                start_cal.set(Calendar.MINUTE, 0);
                start_cal.set(Calendar.SECOND, 0);
                Date start_date = start_cal.getTime();
                // beginDate and endDate are stored only when the range check below accepts the
                // range, so a rejected range does not change what loadMore sends.
                long newBeginDate = start_cal.getTimeInMillis() / 1000L;

                // An end earlier than the start leaves beginDate and endDate unchanged, sends no
                // request and shows a toast asking for a later end date.
                if (end_date.after(start_date) || end_date.equals(start_date)) {
                    beginDate = newBeginDate;
                    endDate = newEndDate;
                    setHistoryDatas();
                } else {
                    toast(getString(R.string.plz_choose_end_date_larger));
                }
            }
        });

        heartHistorySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the date panel between shown and gone; onRefresh hides it again.
                if (heartHistoryDateSelect.getVisibility() == View.VISIBLE) {
                    heartHistoryDateSelect.setVisibility(View.GONE);
                } else {
                    heartHistoryDateSelect.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads the first page for the current range and replaces the list contents. When
     * app.metaDataExist() is false it returns without a request or dialog.
     */
    private void setHistoryDatas() {
        if (app.metaDataExist()) {
            String requestUrl = BaseApp.getMetaData().getHeartUrl();
            Type listType = new TypeToken<ArrayList<Object>>() {}.getType();
            // Parameters are flat key/value pairs, so httpParams[1] is the mode value
            // "get_history" that errorLog records. The page is fixed at 1 with 15 rows per page.
            String[] httpParams = {
                    "mode", "get_history",
                    "limit", "15",
                    "page", "1",
                    "begin", String.valueOf(beginDate),
                    "end", String.valueOf(endDate),
                    "type", historyType
            };

            showLoadingDlg();
            HttpAsyncTask task = new HttpAsyncTask();
            task.run(requestUrl, httpParams, Util.getAuthCookie(app.getGSession()), -1, listType, new WebActionCallerInterface() {
                @Override
                public void completed(Object object, final String response) {
                    hideLoadingDlg();
                    refreshLayout.setRefreshing(false);

                    try {
                        // The response is compared through its string form. "false" means no rows
                        // and leaves a single null entry for the adapter; otherwise each element
                        // of the list is copied into data in order.
                        data.clear();

                        if (!object.toString().equals("false")) {
                            ArrayList<Object> resultData = (ArrayList<Object>) object;
                            for (int i = 0; i < resultData.size(); i++) {
                                data.add(resultData.get(i));
                            }
                        } else {
                            data.add(null);
                        }

                        historyCalendar = Calendar.getInstance();

                        // Re-enables paging from the second page. It also records the load time in
                        // seconds in refreshTime.
                        atlast = false;
                        page = 2;
                        refreshTime = System.currentTimeMillis() / 1000L;
                        // The adapter is notified through runOnUiThread, which runs the
                        // notification at once when already on the UI thread and posts it
                        // otherwise.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                heartHistoryAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        // A cast or parsing failure calls error(), which shows a retry toast. It
                        // then saves the exception class, message and first stack frame together
                        // with the raw response through errorLog.
                        Debug.err(e);
                        error();

                        String errorStr = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        errorLog(errorStr, response);
                    }
                }

                @Override
                public void failed() {
                    // Both failure paths hide the loading dialog and stop the refresh spinner
                    // before the toast, so neither stays visible after a failed first-page load.
                    hideLoadingDlg();
                    refreshLayout.setRefreshing(false);
                    toast(getString(R.string.plz_retry_later));
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    refreshLayout.setRefreshing(false);
                    toast(getString(R.string.plz_retry_later));
                }

                @Override
                public void errorLog(String errorData, String response) {
                    app.saveErrorLog(HeartHistoryActivity.this, response, requestUrl, httpParams[1], errorData);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and goes back. The method returns
        // true for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void loadMore() {
        // Skips the request until a first page has loaded, and again after the last page has come
        // back as "false".
        if (atlast) {
            return;
        }

        if (app.metaDataExist()) {
            String requestUrl = BaseApp.getMetaData().getHeartUrl();
            Type listType = new TypeToken<ArrayList<Object>>() {}.getType();
            // Same request as setHistoryDatas except for the page number. There is no loading
            // dialog, so paging happens in the background.
            String[] httpParams = {
                    "mode", "get_history",
                    "limit", "15",
                    "page", String.valueOf(page),
                    "begin", String.valueOf(beginDate),
                    "end", String.valueOf(endDate),
                    "type", historyType
            };

            HttpAsyncTask task = new HttpAsyncTask();
            task.run(requestUrl, httpParams, Util.getAuthCookie(app.getGSession()), -1, listType, new WebActionCallerInterface() {
                @Override
                public void completed(Object object, final String response) {
                    try {
                        Debug.log("ASDFL : " + object.toString());
                        if (!object.toString().equals("false")) {
                            ArrayList<Object> resultData = (ArrayList<Object>) object;
                            for (int i = 0; i < resultData.size(); i++) {
                                data.add(resultData.get(i));
                            }
                        } else {
                            // A "false" page marks the end of the history. page still increases
                            // below, but atlast stops any further calls.
                            atlast = true;
                        }

                        historyCalendar = Calendar.getInstance();


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                heartHistoryAdapter.notifyDataSetChanged();
                            }
                        });

                        // page only advances after a successful response. A retry from the
                        // snackbar therefore asks for the same page again.
                        page++;

                    } catch (Exception e) {
                        Debug.err(e);
                        error();

                        String errorStr = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        errorLog(errorStr, response);
                    }
                }

                @Override
                public void failed() {
                    // Failures show an indefinite snackbar on rootArea whose retry button calls
                    // loadMore again with the unchanged page.
                    indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }

                @Override
                public void error() {
                    indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }

                @Override
                public void errorLog(String errorData, String response) {
                    app.saveErrorLog(HeartHistoryActivity.this, response, requestUrl, httpParams[1], errorData);
                }
            });
        } else {
            // Missing metadata offers the same retry snackbar instead of returning silently as
            // setHistoryDatas does.
            indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Resets the range to 0 and the pickers to today, matching the state onCreate starts from,
        // and hides the date panel. It then shows the spinner before reloading; each callback of
        // setHistoryDatas stops it.
        beginDate = 0;
        endDate = 0;

        historyCalendar = Calendar.getInstance();
        Date date = historyCalendar.getTime();

        startYear = historyCalendar.get(Calendar.YEAR);
        endYear = historyCalendar.get(Calendar.YEAR);
        startMonth = historyCalendar.get(Calendar.MONTH);
        endMonth = historyCalendar.get(Calendar.MONTH);
        startDay = historyCalendar.get(Calendar.DAY_OF_MONTH);
        endDay = historyCalendar.get(Calendar.DAY_OF_MONTH);

        startDateText.setText(new SimpleDateFormat("yyyy.MM.dd").format(date));
        endDateText.setText(new SimpleDateFormat("yyyy.MM.dd").format(date));
        heartHistoryDateSelect.setVisibility(View.GONE);

        refreshLayout.setRefreshing(true);
        setHistoryDatas();
    }

}
