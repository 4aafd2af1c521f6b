/*
 * Lets the user build an application form for a camp and returns it to the caller as one
 * semicolon-separated string. The form holds a title, start and end date and time, free-text
 * questions, attachment options, and delete, open and entrant-limit settings. onCreateView checks
 * the camp passed in the arguments, sets up the toolbar, views and listeners, and fills defaults
 * through init. If an existing "apply" string was passed, it then parses that string back into the
 * widgets. The date and time pickers write into the start and end integer fields, which save reads
 * to rebuild timestamps. save validates the input, writes the fields in the same order
 * onCreateView parses them, and hands the string back through setResultOK under the caller's
 * request code.
 */
package melvivio.stime.module.camp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

public class CampApplySettingActivity extends BaseFragment {
    private ScrollView rootArea;
    private EditText titleField;
    private TextView startDateBtn, startTimeBtn, endDateBtn, endTimeBtn;
    /**
     * Months are zero-based, as in Calendar. init, the parser and the pickers write these fields,
     * and save reads them back.
     */
    private int startYear, startMonth, startDay, startHour, startMinute;
    private int endYear, endMonth, endDay, endHour, endMinute;

    private View videoCheckArea;
    private CheckBox delCheck, openCheck, limitCheck;
    private LinearLayout limitOptArea;
    private EditText limitCountField;
    private CheckBox photoCheck, videoCheck;

    private LinearLayout itemArea, itemAddBtn;
    /**
     * Each question row added to itemArea is also appended here in the same order, so save can
     * read every row's text.
     */
    private ArrayList<CampApplySettingItem> itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.camp_apply_setting, container, false);

        Bundle bundle = getArguments();
        Camp camp = null;
        String str = null;
        if (bundle != null) {
            camp = (Camp)bundle.getSerializable("camp");
            str = bundle.getString("apply");
            requestCode = bundle.getInt("requestCode");
        }

        // Without a camp number the screen cannot work, so it shows a toast, closes itself and
        // returns the inflated view unused.
        if (camp == null || camp.getNo() == null || camp.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect); activity.fragmentFinish(this); return rootView;
        }

        settingToolBar(rootView);
        bindUIComponents(rootView);
        bindListeners();
        // Listeners are bound before parsing, so setting limitCheck below also shows or hides the
        // limit area. init must run before parsing because it creates itemList and the first
        // question row, which the parser reuses. It also sets default times that any parsed values
        // overwrite.
        init();

        if (camp.isVideoPermit()) videoCheckArea.setVisibility(View.VISIBLE);
        else videoCheckArea.setVisibility(View.GONE);

        if (str != null && !str.isEmpty()) {
            String[] strSplit = str.split(";"); /*
            strSplit[0] = 제목, 1 = 시작시간, 2 = 마감시간, 3 = 질문리스트, 4 = delCheck(0, 1), 5 = 첨부 옵션(image, video)
            strSplit[6] = openCheck(0, 1), 7 = 응모 인원 제한(0, n) */
            titleField.setText(Define.gtDec(strSplit[0]));

            Calendar calendar = Calendar.getInstance();
            // Stored times are Unix seconds, so they are scaled to milliseconds for Calendar.
            calendar.setTimeInMillis(Long.parseLong(strSplit[1]) * 1000);
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH);
            startDay = calendar.get(Calendar.DAY_OF_MONTH);
            startHour = calendar.get(Calendar.HOUR_OF_DAY);
            startMinute = calendar.get(Calendar.MINUTE);

            // The zero-based month is shown plus one and padded to two digits, so index 2 shows as
            // 03 and index 10 as 11. The day is not padded.
            String str1 = String.valueOf(startMonth+1);
            if (startMonth+1 < 10) str1 = "0" + String.valueOf(startMonth+1);
            startDateBtn.setText(String.valueOf(startYear) + ". " + str1 + ". " + String.valueOf(startDay) + " (" + dayOfWeek(startYear, startMonth, startDay) + ")");
            startTimeBtn.setText(timeAMorPM(startHour, startMinute));

            calendar.setTimeInMillis(Long.parseLong(strSplit[2]) * 1000);
            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH);
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
            endHour = calendar.get(Calendar.HOUR_OF_DAY);
            endMinute = calendar.get(Calendar.MINUTE);

            String str2 = String.valueOf(endMonth+1);
            if (endMonth+1 < 10) str2 = "0" + String.valueOf(endMonth+1);
            endDateBtn.setText(String.valueOf(endYear) + ". " + str2 + ". " + String.valueOf(endDay) + " (" + dayOfWeek(endYear, endMonth, endDay) + ")");
            endTimeBtn.setText(timeAMorPM(endHour, endMinute));

            // Question
            String[] splt = strSplit[3].split(":");
            // Question entries are colon-separated, and only the text before each comma is
            // restored. Row 0 already exists from init, so new rows are created only when i is
            // greater than zero, which keeps itemList and itemArea in step.
            for (int i = 0; i < splt.length; i++) {
                if (i > 0) {
                    CampApplySettingItem campApplySettingItem = new CampApplySettingItem(activity);
                    itemArea.addView(campApplySettingItem); itemList.add(campApplySettingItem);
                }
                itemList.get(i).setItemText(Define.gtDec(splt[i].split(",")[0]));
            }

            // Values other than "0" or "1" leave the checkbox as init left it.
            if (strSplit[4].equals("0")) delCheck.setChecked(false);
            else if (strSplit[4].equals("1")) delCheck.setChecked(true);

            // Fields from index 5 on are read only when present, so shorter strings still load.
            if (strSplit.length > 5 && !strSplit[5].isEmpty()) {
                // 첨부옵션
                String[] splt1 = strSplit[5].split(":");
                for (String string : splt1) {
                    // Each attachment entry names its type before a comma; only image and video
                    // are recognised.
                    if (string.split(",")[0].equals("image")) photoCheck.setChecked(true);
                    else if (string.split(",")[0].equals("video")) videoCheck.setChecked(true);
                }
            }

            if (strSplit.length > 6) {
                if (strSplit[6].equals("0")) openCheck.setChecked(false);
                else if (strSplit[6].equals("1")) openCheck.setChecked(true);
            }

            if (strSplit.length > 7) {
                // Any value other than "0" is taken as the entrant limit and shown in the count
                // field.
                if (strSplit[7].equals("0")) limitCheck.setChecked(false);
                else { limitCheck.setChecked(true); limitCountField.setText(strSplit[7]); }
            }

        }

        return rootView;
    }

    /**
     * Installs the fragment's toolbar as the activity's action bar with a back arrow. The
     * toolbar's own title is blanked so only toolbarTitle shows. setHasOptionsMenu makes
     * onPrepareOptionsMenu and onOptionsItemSelected get called.
     */
    private void settingToolBar(View rootView) {
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)rootView.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.apply));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View rootView) {
        rootArea = (ScrollView)rootView.findViewById(R.id.rootArea);
        titleField = (EditText)rootView.findViewById(R.id.titleField);
        startDateBtn = (TextView)rootView.findViewById(R.id.startDateBtn);
        startTimeBtn = (TextView)rootView.findViewById(R.id.startTimeBtn);
        endDateBtn = (TextView)rootView.findViewById(R.id.endDateBtn);
        endTimeBtn = (TextView)rootView.findViewById(R.id.endTimeBtn);
        videoCheckArea = rootView.findViewById(R.id.videoCheckArea);
        delCheck = (CheckBox)rootView.findViewById(R.id.delCheck);
        openCheck = (CheckBox)rootView.findViewById(R.id.openCheck);
        limitCheck = (CheckBox)rootView.findViewById(R.id.limitCheck);
        limitOptArea = (LinearLayout)rootView.findViewById(R.id.limitOptArea);
        limitCountField = (EditText)rootView.findViewById(R.id.limitCountField);
        photoCheck = (CheckBox)rootView.findViewById(R.id.photoCheck);
        videoCheck = (CheckBox)rootView.findViewById(R.id.videoCheck);
        itemArea = (LinearLayout)rootView.findViewById(R.id.itemArea);
        itemAddBtn = (LinearLayout)rootView.findViewById(R.id.itemAddBtn);
    }

    private void bindListeners() {
        itemAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row goes into both the view and the list so save picks up its text.
                CampApplySettingItem campApplySettingItem = new CampApplySettingItem(activity);
                itemArea.addView(campApplySettingItem); itemList.add(campApplySettingItem);

                // The scroll is posted so it runs after the new row is laid out; scrolling at once
                // could stop short of it.
                rootArea.post(new Runnable() {
                    @Override
                    public void run() {
                        rootArea.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        startDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        startYear = i; startMonth = i1; startDay = i2;
                        String str = String.valueOf(startMonth+1);
                        if (startMonth+1 < 10) str = "0" + String.valueOf(startMonth+1);
                        startDateBtn.setText(String.valueOf(startYear) + ". " + str + ". " + String.valueOf(startDay) +
                                " (" + dayOfWeek(startYear, startMonth, startDay) + ")");
                    }
                };
                // The dialog opens on the start date currently held, and the listener writes the
                // picked values and relabels the button.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, startYear, startMonth, startDay);
                datePickerDialog.show();
            }
        });
        startTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        startHour = i; startMinute = i1;
                        startTimeBtn.setText(timeAMorPM(startHour, startMinute));
                    }
                };
                // false opens the picker in 12-hour mode, matching the AM/PM labels from
                // timeAMorPM.
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, timeSetListener, startHour, startMinute, false);
                timePickerDialog.show();
            }
        });

        endDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        endYear = i; endMonth = i1; endDay = i2;
                        String str = String.valueOf(endMonth+1);
                        if (endMonth+1 < 10) str = "0" + String.valueOf(endMonth+1);
                        endDateBtn.setText(String.valueOf(endYear) + ". " + str + ". " + String.valueOf(endDay) +
                                " (" + dayOfWeek(endYear, endMonth, endDay) + ")");
                    }
                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, endYear, endMonth, endDay);
                datePickerDialog.show();
            }
        });
        endTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        endHour = i; endMinute = i1;
                        endTimeBtn.setText(timeAMorPM(endHour, endMinute));
                    }
                };
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, timeSetListener, endHour, endMinute, false);
                timePickerDialog.show();
            }
        });

        // The limit count area is visible only while the box is checked.
        limitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) limitOptArea.setVisibility(View.VISIBLE);
    			else limitOptArea.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the question list with one empty row and sets both start and end to the current
     * moment. A new form therefore has equal times, which save rejects until the end is moved
     * later.
     */
    private void init() {
        itemList = new ArrayList<>();
        CampApplySettingItem campApplySettingItem = new CampApplySettingItem(activity);
        itemArea.addView(campApplySettingItem);
        itemList.add(campApplySettingItem);

        Long startDate = System.currentTimeMillis(); Long endDate = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startHour = calendar.get(Calendar.HOUR_OF_DAY);
        startMinute = calendar.get(Calendar.MINUTE);

        String str = String.valueOf(startMonth+1);
        if (startMonth+1 < 10) str = "0" + String.valueOf(startMonth+1);
        startDateBtn.setText(String.valueOf(startYear) + ". " + str + ". " + String.valueOf(startDay) + " (" + dayOfWeek(startYear, startMonth, startDay) + ")");
        startTimeBtn.setText(timeAMorPM(startHour, startMinute));

        calendar.setTimeInMillis(endDate);
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endHour = calendar.get(Calendar.HOUR_OF_DAY);
        endMinute = calendar.get(Calendar.MINUTE);

        String str1 = String.valueOf(endMonth+1);
        if (endMonth+1 < 10) str1 = "0" + String.valueOf(endMonth+1);
        endDateBtn.setText(String.valueOf(endYear) + ". " + str1 + ". " + String.valueOf(endDay) + " (" + dayOfWeek(endYear, endMonth, endDay) + ")");
        endTimeBtn.setText(timeAMorPM(endHour, endMinute));
    }

    /**
     * calendar.set changes only the date, which is all DAY_OF_WEEK needs. Its values run from 1
     * for Sunday to 7 for Saturday and are mapped to string resources.
     */
    private String dayOfWeek(int year, int month, int day) {
        String dayOfWeek = null;
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(year, month, day);
    	switch (calendar.get(calendar.DAY_OF_WEEK)) {
    	case 1: dayOfWeek = getString(R.string.sunday); break;
    	case 2: dayOfWeek = getString(R.string.monday); break;
    	case 3: dayOfWeek = getString(R.string.tuesday); break;
    	case 4: dayOfWeek = getString(R.string.wednesday); break;
    	case 5: dayOfWeek = getString(R.string.thursday); break;
    	case 6: dayOfWeek = getString(R.string.friday); break;
    	case 7: dayOfWeek = getString(R.string.saturday); break;
    	}
    	return dayOfWeek;
    }
    /**
     * Turns a 24-hour time into a label with AM or PM before the hour. Hour 0 gives AM 12, hour 12
     * gives PM 12, and hour 13 with minute 5 gives PM 1:05. Hours are not padded, but minutes are.
     */
    private String timeAMorPM(int hour, int minute) {
    	String str = null;
    	if (hour < 12) {
    		if (hour == 0) str = "AM 12";
    		else str =  "AM " + String.valueOf(hour);
    	} else {
    		if (hour == 12) str = "PM 12";
    		else str =  "PM " + String.valueOf(hour-12);
    	}
    	if (minute >= 0 && minute < 10) return str + ":0" + String.valueOf(minute);
		return str + ":" + String.valueOf(minute);
	}

    private void save() {
        String title = titleField.getText().toString();
        // Slang is checked on the raw text before encoding, and any hit aborts without saving.
        if (SlangUtil.checkSlangTxt(title)) {toast(R.string.alert_word_filter); return;}
        title = Define.gtEnc(title);
        String question = "";
        for (int i = 0; i < itemList.size(); i++) {
            String item = itemList.get(i).getItemText();
            // Rows are trimmed and blank ones are skipped, so there can be fewer questions than
            // rows. Each kept question gets the suffix ",1", and questions are joined by ":".
            if (!item.isEmpty()) {
                if (SlangUtil.checkSlangTxt(item)) {toast(R.string.alert_word_filter); return;}
                if (!question.isEmpty()) question += ":";
                question += Define.gtEnc(item) + ",1";
            }
        }
        // The form needs a title and at least one non-empty question.
        if (title.isEmpty() || question.isEmpty()) {toast(R.string.plz_enter_content); return;}

        // One Calendar is reused for both times. set changes only year through minute, so both
        // values carry the same seconds and milliseconds from the current instant, and the
        // comparison works at minute precision.
        Calendar calendar = Calendar.getInstance();
        calendar.set(startYear, startMonth, startDay, startHour, startMinute);
        Long startDate = calendar.getTimeInMillis();
        calendar.set(endYear, endMonth, endDay, endHour, endMinute);
        Long endDate = calendar.getTimeInMillis();

        // Equal start and end times are rejected as well.
        if (startDate >= endDate) {toast(R.string.plz_choose_end_date_larger); return;}

        // endDate1 holds the start time and endDate2 the end. Both are turned into Unix seconds,
        // the unit onCreateView parses.
        String endDate1 = String.valueOf(startDate/1000);
        String endDate2 = String.valueOf(endDate/1000);
        String str = "";
        String delInfo = "0"; if (delCheck.isChecked()) delInfo = "1";
        String str2 = "";
        String str3 = "";
        // The open flag defaults to "1" and is "0" only when unchecked.
        String open = "1"; if (!openCheck.isChecked()) open = "0";
        // "0" means no limit. When checked, the trimmed field text is stored as entered.
        String limit = "0"; if (limitCheck.isChecked()) limit = limitCountField.getText().toString().trim();

        // The attachment field is "image,0", "video,0", both joined by ":", or empty.
        if (photoCheck.isChecked()) str2 = "image,0";
        if (videoCheck.isChecked()) str3 = "video,0";
        if (!str2.isEmpty()) str += str2;
        if (!str3.isEmpty()) {
            if (!str.isEmpty()) str += ":";
            str += str3;
        }

        // The field order must match the parse in onCreateView: title, start, end, questions,
        // delete flag, attachments, open flag, limit.
        String nextInfo = title + ";" + endDate1 + ";" + endDate2 + ";" + question + ";" + delInfo + ";" + str + ";" + open + ";" + limit;

        Debug.err("Apply result: " + nextInfo);
        Bundle bundle = new Bundle();
        bundle.putString("apply", nextInfo);
        // The result goes back under the request code read from the arguments, and then the screen
        // closes.
        activity.setResultOK(this, requestCode, bundle);
        toast(R.string.item_add_success);
        onBack();
    }

    @Override
    public void onBack() {
        // The keyboard is hidden before the fragment is removed.
        Util.hideKeyboard(titleField);
        activity.fragmentFinish(this);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only save is shown; the other menu items are hidden on this screen.
        MenuItem menuItem1 = menu.findItem(R.id.save);
        menuItem1.setVisible(true);

        MenuItem menuItem2 = menu.findItem(R.id.newPost);
        menuItem2.setVisible(false);
        MenuItem menuItem3 = menu.findItem(R.id.edit);
        menuItem3.setVisible(false);
        MenuItem menuItem4 = menu.findItem(R.id.del);
        menuItem4.setVisible(false);
        MenuItem menuItem5 = menu.findItem(R.id.restore);
        menuItem5.setVisible(false);
        MenuItem menuItem6 = menu.findItem(R.id.playWriteMore);
        menuItem6.setVisible(false);
        MenuItem menuItem7 = menu.findItem(R.id.inviteMore);
        menuItem7.setVisible(false);
        MenuItem menuItem8 = menu.findItem(R.id.moveToCamp);
        menuItem8.setVisible(false);
        MenuItem menuItem9 = menu.findItem(R.id.rightMenuOpen);
        menuItem9.setVisible(false);
        MenuItem menuItem10 = menu.findItem(R.id.campPostSearch);
        menuItem10.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If this fragment is not on top, it returns false and leaves the event unhandled.
        // Otherwise every item is consumed, but only save and home trigger an action.
        if (!(activity.getTopFragment() instanceof CampApplySettingActivity)) return false;
        int itemId = item.getItemId();
        if (itemId == R.id.save) {
            save(); return true;
        } else if (itemId == android.R.id.home) {
            onBack(); return true;
        }
        return true;
    }
}
