/*
 * Collects the member details an event asks for (gender, birthday, blood type, region), checks
 * them, stores them in the local "member" preferences and sends them to the member management
 * server. onCreate loads the current event from the app, then builds the toolbar, binds the views
 * and listeners, and runs init, which hides fields that are already stored or not requested. init
 * then starts a chain (checkLocale, then checkHasLocalAddress, then settingRegionBtn) that may go
 * through two server calls before it settles whether the region button stays. Saving, from the
 * button or the menu, disables both save controls, validates in save(), writes preferences and
 * calls saveToServer; each failure path re-enables the controls. A successful save either joins
 * the event or finishes with RESULT_OK.
 */
package melvivio.stime.module.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.object.Address;
import melvivio.stime.module.util.ArrowButton;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

public class BasicInfoSaveActivity extends BaseActivity {

    private ArrowButton genderBtn;
    private ArrowButton birthdayBtn;
    private ArrowButton bloodBtn;
    private ArrowButton regionBtn;
    private Button saveBtn;
    /**
     * Assigned in onCreateOptionsMenu and always toggled together with saveBtn, so both save entry
     * points are enabled or disabled as a pair.
     */
    private MenuItem saveMenuItem;
    /**
     * Set once in onCreate; every later method reads it without a null check because onCreate
     * finishes early when it is null.
     */
    private Event event;
    /**
     * Numeric zip code, either read from preferences or taken from an address the user picked; it
     * is sent to the server as both rzipcode and czipcode.
     */
    private String zipCode;
    /**
     * Becomes "1" once the user picks any entry from the address list, and from then on the region
     * test in save() and settingRegionBtn counts the region as answered.
     */
    private String zipCodeEtc;
    /**
     * Locale from preferences or from the find_zipname lookup; it is sent as "locale" to
     * hasLocalAddress and as "country_code" to the address search.
     */
    private String zipLocale;
    /**
     * Boxed flag read from the intent; when true, a successful save joins the event instead of
     * closing the screen.
     */
    private Boolean isEventDetail = false;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.basic_info_save);

        // Receive Data
        Bundle message = getIntent().getBundleExtra("message");
        // The "message" bundle is optional; without it the flag keeps its default of false.
        if(message != null) {
            isEventDetail = message.getBoolean("isEventDetail");
        }

        // 이벤트 정보 얻기
        event = app.getEvent();
        // Returning right after finish() skips all view setup, so no later method runs with a null
        // event.
        if(event == null) {
            toast(R.string.temporary_cannot_connect);
            finish();
            return;
        }

        // Order matters: the toolbar title reads the event, the listeners need the bound views,
        // and init sets titles and visibility on those same views.
        settingToolBar();
        bindUIComponents();
        bindListeners();
        init();
    }

    private void settingToolBar() {
        // Toolbar setting
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(event.getTitle());

        setSupportActionBar(toolbar);
        // Shows the back arrow, which onOptionsItemSelected routes to onBackPressed through
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        genderBtn = (ArrowButton) findViewById(R.id.genderBtn);
        birthdayBtn = (ArrowButton) findViewById(R.id.birthdayBtn);
        bloodBtn = (ArrowButton) findViewById(R.id.bloodBtn);
        regionBtn = (ArrowButton) findViewById(R.id.regionBtn);
        saveBtn = (Button) findViewById(R.id.saveBtn);
    }

    private void bindListeners() {
        // The button stores the localized label the user picked; save() later turns it into "M" or
        // "F" by comparing it with R.string.male.
        genderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String items[] = {
                        getString(R.string.male),
                        getString(R.string.female)
                };
                AlertDialog.Builder dialog = new AlertDialog.Builder(BasicInfoSaveActivity.this);
                dialog.setTitle(getString(R.string.gender));
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        genderBtn.setValue(items[index]);
                    }
                });
                dialog.create();
                dialog.show();
            }
        });

        birthdayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBirthDayInputDialog();
            }
        });

        bloodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blood type labels are stored and sent exactly as picked, with no mapping.
                final String items[] = {
                        "A",
                        "B",
                        "AB",
                        "O"
                };
                AlertDialog.Builder dialog = new AlertDialog.Builder(BasicInfoSaveActivity.this);
                dialog.setTitle(getString(R.string.blood_type));
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        bloodBtn.setValue(items[index]);
                    }
                });
                dialog.create();
                dialog.show();
            }
        });

        regionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(BasicInfoSaveActivity.this);

                dialog.setTitle(R.string.plz_enter_addr);
                View layout = getLayoutInflater().inflate(R.layout.input_dlg, (ViewGroup)findViewById(R.id.dlgArea));

                final EditText field = (EditText)layout.findViewById(R.id.inputField);

                dialog.setView(layout);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank or all-whitespace keyword closes the dialog without searching.
                        String keyword = field.getText().toString().trim();
                        if(!keyword.isEmpty()) {
                            Util.hideKeyboard(field);
                            // The search result arrives asynchronously and opens its own choice
                            // dialog.
                            findAddress(keyword);
                        }
                    }
                });

                dialog.create();
                dialog.show();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling both controls before save() keeps a second tap from sending a second
                // request while the first is in flight.
                saveBtn.setEnabled(false);
                saveMenuItem.setVisible(false);

                save();
            }
        });
    }

    private void init() {
        genderBtn.setTitle(getString(R.string.gender));
        birthdayBtn.setTitle(getString(R.string.birthday));
        bloodBtn.setTitle(getString(R.string.blood_type));
        regionBtn.setTitle(getString(R.string.region));

        // The event's requested-field string; every field check in this class matches it by
        // substring.
        String basicInfo = event.getBasicInfo();

        PrefDB memberPref = new PrefDB(BasicInfoSaveActivity.this, "member");
        memberPref.getReadableDatabase();

        // A field is hidden when the member already has a non-empty stored value or when the
        // event's basic-info string does not name it. The match is by substring, so "birth" also
        // matches "birthday".
        if(memberPref.get("gender") != null && !memberPref.get("gender").isEmpty() || !basicInfo.contains("gender"))  genderBtn.setVisibility(View.GONE);
        if(memberPref.get("birthday") != null && !memberPref.get("birthday").isEmpty() || !basicInfo.contains("birth"))    birthdayBtn.setVisibility(View.GONE);
        if(memberPref.get("blood") != null && !memberPref.get("blood").isEmpty() || !basicInfo.contains("blood"))     bloodBtn.setVisibility(View.GONE);

        // The zip values are read before close() so checkLocale can use them.
        zipCode = memberPref.get("zipcode");
        zipCodeEtc = memberPref.get("zipcode_etc");
        zipLocale = memberPref.get("ziplocale");

        memberPref.close();

        // Region visibility may only be settled after network replies, so the region button stays
        // as laid out until then.
        checkLocale();
    }

    /**
     * Keeps the region button only when all of these hold: the app has local addresses, no region
     * was picked from the list, the zip code is missing or a whole multiple of 1000000, and the
     * event asks for "region". For example, 3000000 still asks for a region, but 3012345 does not.
     * zipCode must be numeric here or parseLong throws. save() repeats this test, so keep the two
     * in step.
     */
    private void settingRegionBtn() {
        // 우편 번호 설정
        if (
                     app.HasLocalAddress() &&
                        ( zipCodeEtc == null || !zipCodeEtc.equals("1") ) &&
                        ( zipCode == null || Long.parseLong(zipCode)%1000000 == 0 ) &&
                          event.getBasicInfo().contains("region")
            ) {
            // 지역 정보를 입력받아야 함. 아무것도 하지 않음.
        }
        else {
            // Any failed condition hides the button, and save() then skips the region check
            // because it requires the button to be visible.
            regionBtn.setVisibility(View.GONE);
        }
    }

    private void checkLocale() {
        // Without metadata nothing is checked and the region button keeps its layout visibility.
        if(!app.metaDataExist()) return;

        // Three cases: no locale but a known zip code sends a lookup; a known locale goes straight
        // to checkHasLocalAddress; otherwise settingRegionBtn runs with the app's current
        // local-address flag.
        if( (zipLocale == null || zipLocale.isEmpty()) ) {
            if( (zipCode != null && !zipCode.isEmpty()) ){
                // 기존에 보냈던 우편번호를 확인하여 지역 정보를 확인해야 함.
                String url = BaseApp.getMetaData().getZipcodeUrl();
                // Gson parses the whole response into a generic string-keyed map; nested values
                // are read from it by casting.
                Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

                final ArrayList<BasicNameValuePair> params = new ArrayList<>();
                // "mode" stays first because errorLog labels entries with
                // params.get(0).getValue(), that is "find_zipname".
                params.add(new BasicNameValuePair("mode", "find_zipname"));
                params.add(new BasicNameValuePair("zipcode", zipCode));

                HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
                httpAsyncTask.run(url, params, null, -1, type, new WebActionCallerInterface() {
                    @Override
                    public void error() {}

                    @Override
                    public void failed() {}

                    @Override
                    public void completed(Object result, String resultStr) {
                        try {
                            HashMap<String, Object> dataMap = (HashMap<String, Object>) result;

                            // 성공
                            if(dataMap.get("header").equals("FIND_ZIPNAME_OK")) {
                                HashMap<String, Object> resultMap = (HashMap<String, Object>)dataMap.get("ret");
                                String zipName = "";

                                if(resultMap.get("sido") != null)           zipName += (String)resultMap.get("sido") + " ";
                                if(resultMap.get("sigungu") != null)        zipName += (String)resultMap.get("sigungu") + " ";
                                if(resultMap.get("eupmyeondong") != null)   zipName += (String)resultMap.get("eupmyeondong");

                                // Both the name and the locale go to the app's preference store,
                                // and the field is updated so the next call sends this locale.
                                app.putInfoToPrefDB("zipname", zipName);
                                app.putInfoToPrefDB("ziplocale", (String)resultMap.get("locale"));

                                zipLocale = (String)resultMap.get("locale");
                            }
                            // 실패
                            else {
                                // On any other header the zip code itself is stored as both
                                // zipname and ziplocale; the zipLocale field is not changed here.
                                app.putInfoToPrefDB("zipname", zipCode);
                                app.putInfoToPrefDB("ziplocale", zipCode);
                            }

                            // Both branches continue to the local-address check, which then
                            // settles the region button.
                            checkHasLocalAddress();

                        } catch(Exception e) {
                            Debug.err(e);
                            // Logs the exception class, message and top stack frame together with
                            // the raw response text.
                            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultStr);
                        }
                    }

                    @Override
                    public void errorLog(String msg, String requestStr) {
                        app.saveErrorLog(BasicInfoSaveActivity.this, requestStr, url, params.get(0).getValue(), msg);
                    }
                });
                // The callback carries the chain forward, so the synchronous checks below must not
                // also run.
                return;
            }
        }

        if( (zipLocale != null && !zipLocale.isEmpty()) ) {
            checkHasLocalAddress();
        }
        else {
            settingRegionBtn();
        }
    }

    private void checkHasLocalAddress() {
        // Without a network this returns before settingRegionBtn, so the region button stays
        // visible.
        if(!Util.isNetworkAvailable(this)) return;

        if(app.metaDataExist()) {
            String url = BaseApp.getMetaData().getZipcodeUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            // Flat key/value array with keys at even indexes; params[1] is the mode value
            // "hasLocalAddress", which errorLog uses as its label.
            final String params[] = {"mode","hasLocalAddress",
                                         "locale",zipLocale};

            showLoadingDlg();
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            httpAsyncTask.run(url, params, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                }

                @Override
                public void completed(Object result, String resultStr) {
                    hideLoadingDlg();
                    try {
                        HashMap<String, Object> dataMap = (HashMap<String, Object>) result;

                        // Only the header "OK" sets the app flag to true; any other header sets it
                        // to false, and both then decide the region button.
                        if(dataMap.get("header").equals("OK")) {
                            app.setHasLocalAddress(true);

                        }
                        else {
                            app.setHasLocalAddress(false);
                        }

                        settingRegionBtn();
                    }
                    catch(Exception e) {
                        Debug.err(e);
                        // error() hides the loading dialog and shows the connection toast before
                        // the failure is logged.
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultStr);
                    }
                }

                @Override
                public void errorLog(String msg, String requestStr) {
                    app.saveErrorLog(BasicInfoSaveActivity.this, requestStr, url, params[1], msg);
                }
            });
        }
    }

    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthdayBtn.setValue(String.format(Locale.getDefault(), "%d%02d%02d", year, monthOfYear + 1, dayOfMonth));
            }
        };

        String date = birthdayBtn.getValue();
        if(!date.isEmpty()) {
            SimpleDateFormat dateFormat;

            if(date.contains("-")) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
            else {
                dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            }

            int serverYear = 1981;
            int serverMonth = Calendar.MARCH;
            int serverDayOfMonth = 1;

            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(date));

                serverYear = calendar.get(Calendar.YEAR);
                serverMonth = calendar.get(Calendar.MONTH);
                serverDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            } catch (ParseException e) {
                Debug.err(e);
            }

            DatePickerDialog dialog = new DatePickerDialog(BasicInfoSaveActivity.this, dateSetListener, serverYear, serverMonth, serverDayOfMonth);
            dialog.show();
        }
        else {
            DatePickerDialog dialog = new DatePickerDialog(BasicInfoSaveActivity.this, dateSetListener, 1981, Calendar.MARCH, 1);
            dialog.show();
        }
    }

    /**
     * Asks for the birthday as eight typed digits in yyyyMMdd form. Each rejected entry shows a
     * toast and opens a fresh dialog by calling this method again, so the user stays in the loop
     * until a valid date is entered or the dialog is cancelled.
     */
    private void showBirthDayInputDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BasicInfoSaveActivity.this);

        dialog.setTitle(getString(R.string.plz_enter_birth));
        View layout = getLayoutInflater().inflate(R.layout.input_dlg, (ViewGroup) findViewById(R.id.dlgArea));

        final EditText field = (EditText)layout.findViewById(R.id.inputField);
        // Numeric input together with the 8-character length filter means an accepted value has
        // exactly 8 digits.
        field.setInputType(InputType.TYPE_CLASS_NUMBER);

        Calendar calendar = Calendar.getInstance();

        // The hint shows today's date in the same eight-digit form expected as input.
        field.setHint("ex) " + String.format(Locale.getDefault(), "%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(8);
        field.setFilters(FilterArray);

        Util.showKeyboard(field);

        dialog.setView(layout);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputValue = field.getText().toString().trim();

                // The length filter caps input at 8, so this rejects anything shorter, including
                // an empty field.
                if(inputValue.isEmpty() || inputValue.length() < 8) {
                    toast(getString(R.string.plz_enter_correct_birth));
                    showBirthDayInputDialog();
                    return;
                }

                // Util.isValidBirthday gives the first verdict; the checks below add the
                // future-date, 30-day-month and February rules.
                if(Util.isValidBirthday(inputValue)) {
                    int year = Integer.valueOf(inputValue.substring(0,4));
                    int month = Integer.valueOf(inputValue.substring(4,6));
                    int day = Integer.valueOf(inputValue.substring(6,8));

                    Calendar c = Calendar.getInstance();
                    int yearNow = c.get(Calendar.YEAR);
                    int monthNow = c.get(Calendar.MONTH);
                    int dayNow = c.get(Calendar.DAY_OF_MONTH);

                    // Input months are 1-based and Calendar.MONTH is 0-based, hence the +1. For
                    // example, input month 7 while Calendar.MONTH is 5 in the same year gives 7 >
                    // 6, so the date is rejected as in the future.
                    if(year > yearNow ||
                            (year == yearNow && month > monthNow + 1) ||
                            (year == yearNow && month == monthNow + 1 && day > dayNow)
                            ) {
                        toast(getString(R.string.plz_enter_less_than_current_date));
                        showBirthDayInputDialog();
                        return;
                    }

                    // April, June, September and November have 30 days, so day 31 is rejected for
                    // them.
                    boolean isDayOfEndOfTheMonth = false;
                    if(month == 4 || month == 6 || month == 9 || month == 11) {
                        isDayOfEndOfTheMonth = true;
                    }

                    if(isDayOfEndOfTheMonth && day == 31) {
                        toast(getString(R.string.birth_not_correct));
                        showBirthDayInputDialog();
                        return;
                    }

                    if(month == 2) {
                        // Gregorian rule: 1900 is divisible by 4 and by 100 but not by 400, so it
                        // is not a leap year and day 29 is rejected; 2000 passes. Day 30 or 31 is
                        // always rejected in February.
                        boolean isLeapYear = (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));

                        if(day > 29 || isLeapYear == false && day == 29) {
                            toast(getString(R.string.birth_not_correct));
                            showBirthDayInputDialog();
                            return;
                        }
                    }

                    Util.hideKeyboard(field);
                    // The value is stored as the raw yyyyMMdd digits and sent in that form.
                    birthdayBtn.setValue(inputValue);
                }
                else {
                    toast(getString(R.string.birth_not_correct));
                    showBirthDayInputDialog();
                }
            }
        });

        dialog.create();
        dialog.show();
    }

    /**
     * Searches addresses by keyword within zipLocale and shows the results plus a final "etc"
     * choice. Without a network it only shows a toast; without metadata it does nothing.
     */
    private void findAddress(final String keyword) {
        if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        if(app.metaDataExist()) {
            String url = BaseApp.getMetaData().getZipcodeUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            final String params[] = {"mode","find",
                    "text", keyword,
                    "country_code", zipLocale};

            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            httpAsyncTask.run(url, params, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void failed() {}

                @Override
                public void completed(Object result, String resultStr) {
                    try {
                        final ArrayList<Address> list = new ArrayList<>();
                        HashMap<String, Object> dataMap = (HashMap<String, Object>) result;

                        // 성공
                        if(dataMap.get("header").equals("FIND_OK")) {
                            ArrayList<HashMap<String, Object>> rets = (ArrayList<HashMap<String, Object>>)dataMap.get("ret");
                            for (HashMap<String, Object> ret : rets) {
                                list.add(new Address((HashMap) ret));
                            }
                        }

                        int size = list.size();
                        // One extra slot holds the "etc" label. For example, 2 results give 3
                        // items, and index 2 is "etc".
                        final String items[] = new String[size + 1];
                        for(int i = 0; i < size; i++)
                            items[i] = list.get(i).toString();

                        // 지역 정보를 입력값으로 받음
                        items[size] = getString(R.string.etc);

                        AlertDialog.Builder dialog = new AlertDialog.Builder(BasicInfoSaveActivity.this);
                        dialog.setTitle(getString(R.string.zipchoice));

                        if(size + 1 > 0) {
                            dialog.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int index) {
                                    // A real address replaces zipCode with its zip code; "etc"
                                    // keeps the previous zipCode. Both mark zipCodeEtc as "1",
                                    // which satisfies the region check in save().
                                    regionBtn.setValue(items[index]);
                                    if(index < list.size()) {
                                        zipCode = list.get(index).getZipcode();
                                    }

                                    zipCodeEtc = "1";
                                }
                            });
                        }
                        dialog.create();
                        dialog.show();
                    }
                    catch(Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultStr);
                    }
                }

                @Override
                public void errorLog(String msg, String requestStr) {
                    app.saveErrorLog(BasicInfoSaveActivity.this, requestStr, url, params[1], msg);
                }
            });
        }
    }

    /**
     * Validates in the order gender, birthday, blood, region. The first missing visible field
     * shows an alert, re-enables the save controls and stops. Only then are values written locally
     * and sent to the server.
     */
    private void save() {
        String gender = genderBtn.getValue().trim();
        String birthday = birthdayBtn.getValue().trim();
        String blood = bloodBtn.getValue().trim();
        String region = regionBtn.getValue().trim();

        String basicInfo = event.getBasicInfo();

        // 성별 입력 확인
        if(basicInfo.contains("gender") && genderBtn.getVisibility() == View.VISIBLE ) {
            if(gender.isEmpty()) {
                alert(getString(R.string.plz_select_gender));
                saveBtn.setEnabled(true);
                saveMenuItem.setVisible(true);
                return;
            }
            else {
                // Any label other than the male string maps to "F".
                if(gender.equals(getString(R.string.male))) {
                    gender = "M";
                }
                else {
                    gender = "F";
                }
            }
        }
        // 생년월일 입력 확인
        if(basicInfo.contains("birth") && birthday.isEmpty() && birthdayBtn.getVisibility() == View.VISIBLE) {
            alert(getString(R.string.plz_select_birthday));
            saveBtn.setEnabled(true);
            saveMenuItem.setVisible(true);
            return;
        }
        // 혈액형 입력 확인
        if(basicInfo.contains("blood") && blood.isEmpty() && bloodBtn.getVisibility() == View.VISIBLE) {
            alert(getString(R.string.plz_select_blood_type));
            saveBtn.setEnabled(true);
            saveMenuItem.setVisible(true);
            return;
        }
        // 지역 입력
        if(basicInfo.contains("region") && ( zipCodeEtc == null || !zipCodeEtc.equals("1") )
                                       && ( zipCode == null || Long.parseLong(zipCode)%1000000 == 0 )
                                       && regionBtn.getVisibility() == View.VISIBLE) {
            alert(getString(R.string.plz_select_region));
            saveBtn.setEnabled(true);
            saveMenuItem.setVisible(true);
            return;
        }

        // Network is checked after validation but before anything is written to preferences.
        if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            saveBtn.setEnabled(true);
            saveMenuItem.setVisible(true);
            return;
        }

        PrefDB memberPref = new PrefDB(this, "member");
        memberPref.getWritableDatabase();

        // Local preferences are written before the server call, so they keep the new values even
        // if the server update then fails.
        if(!blood.isEmpty())        memberPref.put("blood", blood);
        if(!gender.isEmpty())       memberPref.put("gender", gender);
        if(!birthday.isEmpty())     memberPref.put("birthday", birthday);
        // Zip data is stored only when a zip code exists, is not "0", and a region label was
        // chosen in this screen.
        if(zipCode != null && !zipCode.equals("0") && !region.isEmpty()) {
            memberPref.put("zipcode", zipCode);
            memberPref.put("zipname", region);
            memberPref.put("zipcode_etc", zipCodeEtc);
        }

        // Stored email and password are read here and passed along as request fields.
        String email = memberPref.get("email");
        String cpw = memberPref.get("password");
        memberPref.close();

        saveToServer(gender, birthday, blood, email, cpw);
    }

    /**
     * Sends an UPDATE request with the session, zip code, basic fields and stored credentials. A
     * "SETOK" header counts as success; any other header goes through failed(), and exceptions go
     * through error(). Each failure hides the loading dialog, shows a toast and re-enables the
     * save controls.
     */
    private void saveToServer(String gender, String birthday, String blood, String email, String cpw) {
        if(app.metaDataExist()) {
            String url = BaseApp.getMetaData().getMemberManagementUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            //Request
            final String params[] = {"header", "UPDATE",
                                     "gsession", app.getGSession(),
                                     "rzipcode", zipCode,
                                     "czipcode", zipCode,
                                     "birthday", birthday,
                                     "gender", gender,
                                     "blood",  blood,
                                     "email", email,
                                     "cpw", cpw};

            showLoadingDlg();
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            httpAsyncTask.run(url, params, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                    saveBtn.setEnabled(true);
                    saveMenuItem.setVisible(true);
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                    toast(R.string.save_failed);
                    saveBtn.setEnabled(true);
                    saveMenuItem.setVisible(true);
                }

                @Override
                public void completed(Object result, String resultStr) {
                    try {
                        HashMap<String, Object> dataMap = (HashMap<String, Object>) result;
                        String headerStr = (String) dataMap.get("header");

                        if (headerStr != null && headerStr.equals("SETOK")) {
                            hideLoadingDlg();
                            toast(R.string.save_success);

                            // From the event detail flow the screen stays open and joins;
                            // otherwise the caller gets RESULT_OK and the activity closes.
                            if(isEventDetail != null && isEventDetail == true) {
                                join();
                            }
                            else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // failed() handles the loading dialog, the toast and re-enabling; the
                            // whole response map is then logged.
                            failed();
                            errorLog(String.valueOf(dataMap), resultStr);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), resultStr);
                    }
                }

                @Override
                public void errorLog(String msg, String requestStr) {
                    // params[1] is "UPDATE", which labels the stored error entry.
                    app.saveErrorLog(BasicInfoSaveActivity.this, requestStr, url, params[1], msg);
                }
            });
        }
        else {
            // Without metadata the save fails immediately but the controls are re-enabled so the
            // user can retry.
            toast(R.string.save_failed);
            saveBtn.setEnabled(true);
            saveMenuItem.setVisible(true);
        }
    }

    /**
     * Stops the app's ucheck first. If this event is the app's current stime event it connects to
     * the client channel directly; otherwise it requests a relay for the event ID. The save
     * controls are re-enabled whether or not an exception occurs.
     */
    private void join() {
        try {

            app.stopUcheck();
            if (event.getID().equals(app.getStEventID())) {
                app.connectToStimeClientCh(null);

            } else {
                app.requestStimeClientRelay(event.getID());
            }

            saveBtn.setEnabled(true);
            saveMenuItem.setVisible(true);

        } catch (Exception e) {
            alert(getString(R.string.cannot_join_to_event));
            saveBtn.setEnabled(true);
            saveMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_save, menu);
        // Captures the menu item that bindListeners and the save paths toggle.
        saveMenuItem = menu.findItem(R.id.save);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Same disable-then-save sequence as the save button, so both entry points behave alike.
        if(itemId == R.id.save) {
            saveBtn.setEnabled(false);
            saveMenuItem.setVisible(false);

            save();
        }
        else if(itemId == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }
}
