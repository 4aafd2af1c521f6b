/*
 * Builds a form screen for creating an event in a camp and posts it to the server. onCreateView
 * reads campNo and requestCode from the arguments, then binds views, listeners and default values;
 * the form's values live in the ArrowButtons and in airTime, slopeType and tmpFile. Tapping title,
 * date or introduction swaps the summary areas for a single editor panel, and the toolbar save
 * item either confirms the open panel back into its button or, when no panel is open, uploads the
 * whole form. A banner image comes from the gallery or the camera, passes through a cropper, and
 * the cropped file in tmpFile is sent along with the form.
 */
package melvivio.stime.module.event;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.ArrowButton;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

public class EventNewActivity extends BaseFragment {
    private ArrowButton titleBtn;
    private ArrowButton airTimeBtn;
    private ArrowButton overviewBtn;
    private ArrowButton bannerBtn;
    private ArrowButton slopeTypeBtn;

    /**
     * The summary areas, eventArea and quizArea, are shown together, while at most one of the
     * three editor panels is visible; initLayout restores the summary state.
     */
    private View eventArea;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private CheckBox autoExecCheck;
    private View titleFieldArea;
    private EditText titleField;
    private View overviewFieldArea;
    private EditText overviewField;
    private View airTimeArea;
    private View quizArea;

    /**
     * These request codes are compared in onFragmentResult, while the permission codes below share
     * the values 1 and 2 but are only compared in onPermissionResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;
    /**
     * Holds the camera capture target and, after cropping, the cropped banner file that save
     * uploads under the field name "banner"; clearCache deletes whatever file it currently points
     * to.
     */
    private File tmpFile = null;

    /**
     * Epoch milliseconds of the event start; save sends it to the server in whole seconds.
     */
    private long airTime;
    /**
     * Index of the chosen deduction level as a string, "0" to "4", matching the position in the
     * slope type dialog.
     */
    private String slopeType;
    private String campNo;
    /**
     * Filled with the resolved server address in the background task and passed only to error
     * logs, so it stays null if the lookup fails.
     */
    private String ip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.event_new, container, false);
        Bundle arg = getArguments();
        if(arg != null) {
            campNo = arg.getString("campNo");
            requestCode = arg.getInt("requestCode");
        }
        // Without a camp number the form cannot be saved, so the screen asks to finish and returns
        // the inflated view without binding anything.
        if (campNo == null || campNo.isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return view;
        }
        // The order matters: views must be looked up before listeners are attached to them and
        // before init writes default values into them.
        settingToolBar(view);
        bindUIComponents(view);
        bindListeners();
        init();
        return view;
    }

    private void settingToolBar(View view) {
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.event_create));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        eventArea = view.findViewById(R.id.eventArea);
        titleBtn = (ArrowButton)view.findViewById(R.id.titleBtn);
        airTimeBtn = (ArrowButton)view.findViewById(R.id.airTimeBtn);
        overviewBtn = (ArrowButton)view.findViewById(R.id.overviewBtn);
        bannerBtn = (ArrowButton)view.findViewById(R.id.bannerBtn);
        quizArea = view.findViewById(R.id.quizArea);
        slopeTypeBtn = (ArrowButton)view.findViewById(R.id.slopeTypeBtn);

        titleFieldArea = view.findViewById(R.id.titleFieldArea);
        titleField = (EditText)view.findViewById(R.id.titleField);
        airTimeArea = view.findViewById(R.id.airTimeArea);
        datePicker = (DatePicker)view.findViewById(R.id.datePicker);
        timePicker = (TimePicker)view.findViewById(R.id.timePicker);
        autoExecCheck = (CheckBox)view.findViewById(R.id.autoExecCheck);
        overviewFieldArea = view.findViewById(R.id.overviewFieldArea);
        overviewField = (EditText)view.findViewById(R.id.overviewField);
    }

    private void bindListeners() {
        titleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is created on the first tap and reused; the panel switch runs 150 ms
                // after the tap.
                if(defaultHandler == null) defaultHandler = new Handler();
                defaultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The editor starts from the button's current value, so reopening it shows
                        // the last accepted title or the default text.
                        titleField.setText(titleBtn.getValue().trim());
                        eventArea.setVisibility(View.GONE);
                        quizArea.setVisibility(View.GONE);
                        titleFieldArea.setVisibility(View.VISIBLE);
                        airTimeArea.setVisibility(View.GONE);
                        overviewFieldArea.setVisibility(View.GONE);
                        titleField.requestFocus();
                        Util.showKeyboard(titleField);
                    }
                }, 150);
            }
        });
        airTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defaultHandler == null) defaultHandler = new Handler();
                defaultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the stored airTime into the pickers so the editor opens at the
                        // current choice; Calendar months are zero-based, the same as DatePicker,
                        // so no adjustment is needed.
                        Calendar cal = Calendar.getInstance();

                        try {
                            cal.setTimeInMillis(airTime);
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int minute = cal.get(Calendar.MINUTE);

                            datePicker.updateDate(year, month, day);
                            // setHour and setMinute exist only from API 23; older devices use the
                            // deprecated setCurrentHour and setCurrentMinute.
                            if(Build.VERSION.SDK_INT >= 23) {
                                timePicker.setHour(hour);
                                timePicker.setMinute(minute);
                            }else {
                                timePicker.setCurrentHour(hour);
                                timePicker.setCurrentMinute(minute);
                            }
                        }catch (Exception e ) {
                            Debug.err(e);
                        };

                        eventArea.setVisibility(View.GONE);
                        quizArea.setVisibility(View.GONE);
                        titleFieldArea.setVisibility(View.GONE);
                        airTimeArea.setVisibility(View.VISIBLE);
                        overviewFieldArea.setVisibility(View.GONE);
                    }
                }, 150);
            }
        });
        overviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defaultHandler == null) defaultHandler = new Handler();
                defaultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overviewField.setText(overviewBtn.getValue().trim());
                        eventArea.setVisibility(View.GONE);
                        quizArea.setVisibility(View.GONE);
                        titleFieldArea.setVisibility(View.GONE);
                        airTimeArea.setVisibility(View.GONE);
                        overviewFieldArea.setVisibility(View.VISIBLE);
                        overviewField.requestFocus();
                        Util.showKeyboard(overviewField);
                    }
                }, 150);
            }
        });
        bannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBannerPopup();
            }
        });

        slopeTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog position becomes slopeType, so choosing the third entry stores "2"
                // and shows deducting_level_2 on the button.
                final String[] items = new String[] {getString(R.string.deducting_level_0), getString(R.string.deducting_level_1), getString(R.string.deducting_level_2), getString(R.string.deducting_level_3), getString(R.string.deducting_level_4)};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.deducting_point));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        slopeTypeBtn.setValue(items[item]);
                        slopeType = String.valueOf(item);
                    }
                });

                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });
    }

    private void init() {
        titleBtn.setTitle(getString(R.string.title));
        // Unless the user edits them, save sends these placeholder texts, formatted with the
        // user's name, as the title and overview.
        titleBtn.setValue(getString(R.string.event_title_empty, app.getMyUname()));

        airTimeBtn.setTitle(getString(R.string.date));
        // Defaults to five minutes from now: 5 * 60 * 1000 = 300,000 ms added to the current time.
        airTime = System.currentTimeMillis() + 5 * 60 * 1000;
        // "a hh:mm" shows a 12-hour clock with an AM/PM marker in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
        airTimeBtn.setValue(sdf.format(new Date(airTime)));

        overviewBtn.setTitle(getString(R.string.introduction));
        overviewBtn.setValue(getString(R.string.event_introduction_empty, app.getMyUname()));

        bannerBtn.setTitle(getString(R.string.banner));
        bannerBtn.setValueImageVisible();
        bannerBtn.getValueImage().setImageResource(R.drawable.default_event);


        slopeTypeBtn.setTitle(getString(R.string.deducting_point));
        slopeTypeBtn.setValue(getString(R.string.deducting_level_1));
        // Kept in step with the deducting_level_1 label shown on the button just above.
        slopeType = "1";

        initLayout();
    }

    private void initLayout() {
        eventArea.setVisibility(View.VISIBLE);
        quizArea.setVisibility(View.VISIBLE);
        titleFieldArea.setVisibility(View.GONE);
        airTimeArea.setVisibility(View.GONE);
        overviewFieldArea.setVisibility(View.GONE);
    }


    /**
     * Item 0 picks from the gallery and item 1 takes a photo; if the needed permission is missing,
     * an explanation dialog is shown first, and agreeing requests the permission, whose result
     * continues the same action in onPermissionResult.
     */
    public void showBannerPopup() {

        final String[] items = new String[] {getString(R.string.take_from_album), getString(R.string.photo_shooting)};


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder alert=new AlertDialog.Builder(activity);
                        alert.setTitle(activity.getString(R.string.alert));
                        alert.setMessage(activity.getString(R.string.storage_permission_msg));
                        alert.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_READ_STORAGE);
                            }
                        });
                        alert.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        intent.setType("image/*");
                        activity.startActivityForResult(intent, PICK_FROM_GALLERY);
                    }
                }else if(item == 1) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder alert=new AlertDialog.Builder(activity);
                        alert.setTitle(activity.getString(R.string.alert));
                        alert.setMessage(activity.getString(R.string.camera_permission_msg));
                        alert.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},PERMISSIONS_REQUEST_CAMERA);
                            }
                        });
                        alert.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }else {
                        // Deletes any earlier capture or cropped file before the new capture path
                        // is assigned.
                        clearCache();
                        String path = activity.getExternalCacheDir() + "/tmp_capture.jpg";
                        tmpFile = new File(path);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                        }

                        activity.startActivityForResult(intent, PICK_FROM_CAMERA);
                    }
                }
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();

    }

    /**
     * Confirms the title panel: the text must have at least 2 characters after trimming, at most
     * 60 bytes in the default charset (so 61 ASCII characters fail, and multi-byte characters
     * count more than once), and must pass the word filter; any failure keeps the panel open with
     * a toast.
     */
    private void titleSetting() {
        Util.hideKeyboard(titleField);
        String txt = titleField.getText().toString().trim();
        if(txt.isEmpty() || txt.length() < 2) {
            toast(R.string.plz_enter_event_title);
            return;
        }
        if(!txt.isEmpty() && txt.getBytes().length>60) {
            toast(R.string.input_length_over);
            return;
        }
        if (SlangUtil.checkSlangTxt(txt)) {
            toast(R.string.alert_word_filter);
            return;
        }

        titleBtn.setValue(txt);

        initLayout();
    }

    private void airTimeSetting() {
        // Clearing focus makes the pickers commit any value still being typed before it is read.
        datePicker.clearFocus();
        timePicker.clearFocus();

        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        int hour;
        int minute;
        if(Build.VERSION.SDK_INT >= 23 ){
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }else{
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the seconds and milliseconds as they were in getInstance, so airTime
        // carries the current seconds along with the chosen minute.
        calendar.set(year, month, day, hour, minute);
        airTime = calendar.getTimeInMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
        airTimeBtn.setValue(sdf.format(new Date(airTime)));

        initLayout();
    }

    /**
     * Confirms the introduction panel; unlike the title, it has no length limit, only a non-empty
     * check and the word filter.
     */
    private void overviewSetting() {
        Util.hideKeyboard(overviewField);
        String txt = overviewField.getText().toString().trim();
        if(txt.isEmpty()) {
            toast(R.string.plz_enter_content);
            return;
        }
        if (SlangUtil.checkSlangTxt(txt)) {
            toast(R.string.alert_word_filter);
            return;
        }

        overviewBtn.setValue(txt);

        initLayout();
    }

    private void save() {
        if(!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        // Drop a banner file that is missing or empty
        if(tmpFile != null && (!tmpFile.isFile() || tmpFile.length() == 0)) {
            tmpFile = null;
        }

        // The check box is sent as "1" when checked and "0" otherwise.
        String autoExec = autoExecCheck.isChecked() ? "1":"0";

        final String url = BaseApp.getMetaData().getEventActionUrl();
        // Flat key and value pairs in order; httpParams[1] is the mode value, which the error logs
        // use to label the request.
        final String[] httpParams = new String[] {
                "mode", "saveRoomOnMobile",
                "cafeNo", campNo,
                "title", titleBtn.getValue(),
                "overview", overviewBtn.getValue(),
                "air_time", String.valueOf((int)(airTime/1000)),
                "slope_type", slopeType,
                "auto_exec", autoExec
        };

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The resolved address is kept only for error logging; an exception here skips
                    // the post, logs the error and returns null.
                    InetAddress addr = InetAddress.getByName("api.example");
                    ip = addr.getHostAddress();
                    // When metadata is absent no request is made and null is returned, which
                    // onPostExecute treats as a failure.
                    if(app.metaDataExist()) {
                        return Http2.post(url, httpParams, Util.getAuthCookie(app.getGSession()), tmpFile, "banner");
                    }
                }catch(Exception e) {
                    Debug.err(e);
                    // The log message joins the exception class, its message and the first stack
                    // frame.
                    String msg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, url, httpParams[1], msg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String res) {
                Debug.err("EventNew: " + res);
                try {
                    hideLoadingDlg();
                    // Any response containing "OK" counts as success; the caller is given an OK
                    // result for requestCode, and onBack, with no editor panel open, deletes
                    // tmpFile and finishes the screen.
                    if (res != null && res.contains("OK")) {
                        toast(R.string.event_creation_success);

                        activity.setResultOK(EventNewActivity.this, requestCode, null);

                        onBack();
                        return;
                    } else {
                        // A failed or null response shows this toast, logs the response and then
                        // also reaches the generic save-failed toast below.
                        toast(R.string.event_creation_failed);
                    }
                    app.saveErrorLog(activity, ip, url, httpParams[1], res);
                }catch(Exception e) {
                    Debug.err(e);
                    String msg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, url, httpParams[1], msg);
                }
                toast(R.string.save_failed);
            }
        };

        // The loading dialog is shown before the task starts and hidden at the top of
        // onPostExecute.
        showLoadingDlg();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPermissionResult(int requestCode) {
        if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setType("image/*");
            activity.startActivityForResult(intent, PICK_FROM_GALLERY);
        }
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
        clearCache();
        String path = activity.getExternalCacheDir() + "/tmp_capture.jpg";
        tmpFile = new File(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        }

        activity.startActivityForResult(intent, PICK_FROM_CAMERA);
        }
    }

    @Override
    public void onFragmentResult(int reqCode, int resultCode, Bundle arg, Intent data) {
        Debug.err("REQ:"+reqCode+",BUNDLE:"+arg+",INTENT:"+data);
        Uri uri;
        // Camera captures are cropped square (1:1) and gallery images 16:9; both crops report back
        // with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        switch (reqCode) {
            case PICK_FROM_CAMERA:

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The capture is read back from tmpFile through the same FileProvider URI that
                    // was given to the camera.
                    CropImage.activity(FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile)).setAspectRatio(1,1)
                            .setGuidelines(CropImageView.Guidelines.ON).start(activity);
                }else {
                    CropImage.activity(Uri.fromFile(tmpFile))
                            .setAspectRatio(1, 1)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(activity);
                }

                break;
            case PICK_FROM_GALLERY:
                CropImage.activity(data.getData()).setAspectRatio(16,9)
                        .setGuidelines(CropImageView.Guidelines.ON).start(activity);
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                uri = result.getUri();
                // Shows the cropped image, deletes the camera capture or earlier crop, and points
                // tmpFile at the cropped file so save uploads it.
                bannerBtn.getValueImage().setImageURI(uri);
                Debug.log("23 : " + uri.getPath());
                clearCache();
                tmpFile = new File(uri.getPath());
                break;
        }
    }

    /**
     * Deletes only when tmpFile names an existing regular file; the field itself keeps its value.
     */
    private void clearCache() {
        if(tmpFile != null) {
            if (tmpFile.isFile()) tmpFile.delete();
        }
    }

    /**
     * Back first closes any open editor panel without saving its input; only from the summary
     * state does it delete tmpFile and finish the fragment.
     */
    @Override
    public void onBack() {
        if(titleFieldArea.getVisibility() == View.VISIBLE || airTimeArea.getVisibility() == View.VISIBLE || overviewFieldArea.getVisibility() == View.VISIBLE) {
            initLayout();
        }else {
            clearCache();
            activity.fragmentFinish(this);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the save item is shown, and it doubles as the confirm button for the editor panels.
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
        // Returns false when another fragment is on top, leaving the menu event to that fragment.
        if(!(activity.getTopFragment() instanceof EventNewActivity)) return false;

        int itemId = item.getItemId();
        if (itemId == R.id.save) {
            // Save confirms whichever editor panel is open; the form is uploaded only when all
            // three panels are hidden.
            if(titleFieldArea.getVisibility() == View.VISIBLE) {
                titleSetting();
            }else if(airTimeArea.getVisibility() == View.VISIBLE) {
                airTimeSetting();
            }else if(overviewFieldArea.getVisibility() == View.VISIBLE) {
                overviewSetting();
            }else {
                save();
            }
        } else if (itemId == android.R.id.home) {
            onBack();
        }
        return true;
    }
}
