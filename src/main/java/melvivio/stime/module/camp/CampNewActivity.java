/*
 * Builds the screen for creating a camp. The user picks a banner (a preset color, or a 16:9 crop
 * of a gallery or camera image), enters a name and overview, sets visibility options, and the save
 * menu item posts it all to the camp action URL. Banner images pass from showBannerPopup through
 * permission prompts and onRequestPermissionsResult to onActivityResult, which chains the picked
 * or captured image into the crop screen and stores the cropped file in tmpFile. save() validates
 * the form, turns the three checkboxes into an openType code and uploads in an AsyncTask.
 * bannerBg, tmpFile and ip are shared across these callbacks, and onBackPressed deletes the crop
 * file on exit.
 */
package melvivio.stime.module.camp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Random;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

/**
 * Takes toolbar, toolbarTitle, rootArea, app and the toast and loading-dialog helpers from
 * BaseActivity, since they are used here without being declared.
 */
public class CampNewActivity extends BaseActivity {

    /**
     * Permission request codes, matched only in onRequestPermissionsResult; CAMERA equals
     * PICK_FROM_GALLERY without clashing because activity results arrive on a separate callback.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;

    /**
     * Activity request codes, matched in onActivityResult next to the crop library's own request
     * code.
     */
    private static final int PICK_FROM_GALLERY = 2;       // 갤러리
    private static final int PICK_FROM_CAMERA = 1;        // 카메라 촬영

    private ImageView banner;
    private ImageView cameraBtn;
    private ImageView defaultBanner1;
    private ImageView defaultBanner2;
    private ImageView defaultBanner3;
    private ImageView defaultBanner4;

    private EditText nameField;
    private EditText overviewField;
    private CheckBox openTypeCheck;
    private TextView openTypeHelp;
    private View  approveJoinArea;
    private CheckBox approveJoinCheck;
    private TextView  approveJoinHelp;
    private View searchPermitArea;
    private CheckBox searchPermitCheck;
    private TextView searchPermitHelp;

    /**
     * Hex color string sent as banner_bg, always set together with the banner background resource,
     * so it is filled before save() can run.
     */
    private String bannerBg;
    /**
     * Cropped banner file to upload; null until a crop finishes, replaced on each new crop, and
     * set back to null in save() if the file is gone or empty.
     */
    private File tmpFile = null;
    /**
     * Resolved service address, written on the worker thread and read by the error-log calls in
     * both task callbacks; it keeps its earlier value, null at first, if resolution fails.
     */
    private String ip;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.camp_new);
		// Views must be bound before bindListeners runs, because every listener uses the bound
		// fields.
		settingToolBar();
        bindUIComponents();
        bindListeners();
	}

    private void settingToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.camp_create));

        // getSupportActionBar returns the toolbar only after this call, so the next line depends
        // on this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {

	    rootArea = findViewById(R.id.rootArea);

        banner = findViewById(R.id.banner);
        cameraBtn = findViewById(R.id.cameraBtn);
        defaultBanner1 = findViewById(R.id.defaultBanner1);
        defaultBanner2 = findViewById(R.id.defaultBanner2);
        defaultBanner3 = findViewById(R.id.defaultBanner3);
        defaultBanner4 = findViewById(R.id.defaultBanner4);

        // nextInt(4) yields 0 to 3 and each value has a case, so the banner always starts with a
        // preset and bannerBg is set; for example 2 gives the red resource and "#df1c41".
        Random rand = new Random();
        switch(rand.nextInt(4)) {
            case 0:
                banner.setBackgroundResource(R.color.camp_default_banner_green);
                bannerBg = "#0bd0b7";
                break;
            case 1:
                banner.setBackgroundResource(R.color.camp_default_banner_black);
                bannerBg = "#535353";
                break;
            case 2:
                banner.setBackgroundResource(R.color.camp_default_banner_red);
                bannerBg = "#df1c41";
                break;
            case 3:
                banner.setBackgroundResource(R.color.camp_default_banner_blue);
                bannerBg = "#0f74d2";
                break;
        }

        nameField = findViewById(R.id.nameField);
        overviewField = findViewById(R.id.overviewField);

        openTypeCheck = findViewById(R.id.openTypeCheck);
        openTypeHelp = findViewById(R.id.openTypeHelp);
        approveJoinArea = findViewById(R.id.approveJoinArea);
        approveJoinCheck = findViewById(R.id.approveJoinCheck);
        approveJoinHelp = findViewById(R.id.approveJoinHelp);
        searchPermitArea = findViewById(R.id.searchPermitArea);
        searchPermitCheck = findViewById(R.id.searchPermitCheck);
        searchPermitHelp = findViewById(R.id.searchPermitHelp);
    }

    private void bindListeners() {

	    cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBannerPopup();
            }
        });

	    // Presets change only the background color; an image already shown with setImageURI stays
	    // on top, and tmpFile is kept, so that image is still uploaded.
	    defaultBanner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.setBackgroundResource(R.color.camp_default_banner_green);
                bannerBg = "#0bd0b7";
            }
        });

        defaultBanner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.setBackgroundResource(R.color.camp_default_banner_black);
                bannerBg = "#535353";
            }
        });

        defaultBanner3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.setBackgroundResource(R.color.camp_default_banner_red);
                bannerBg = "#df1c41";
            }
        });

        defaultBanner4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.setBackgroundResource(R.color.camp_default_banner_blue);
                bannerBg = "#0f74d2";
            }
        });

        // Checked means open: approval settings appear and search settings hide, and unchecked
        // flips both. The hidden checkbox keeps its state, but save() reads only the one that
        // matches the open flag.
        openTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The id switch always matches, since this listener is attached to a single
                // checkbox.
                switch(buttonView.getId()) {
                    case R.id.openTypeCheck:
                        if(isChecked) {
                            openTypeHelp.setText(getString(R.string.open_type_help));
                            approveJoinArea.setVisibility(View.VISIBLE);
                            searchPermitArea.setVisibility(View.GONE);
                            break;
                        } else {
                            openTypeHelp.setText(getString(R.string.close_type_help));
                            approveJoinArea.setVisibility(View.GONE);
                            searchPermitArea.setVisibility(View.VISIBLE);
                            break;
                        }
                }
            }
        });

        approveJoinCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes the help text; approval state is read directly from the checkbox in
                // save().
                switch(buttonView.getId()) {
                    case R.id.approveJoinCheck:
                        if(isChecked) {
                            approveJoinHelp.setText(getString(R.string.approve_admin_join_help));
                            break;
                        } else {
                            approveJoinHelp.setText(getString(R.string.approve_auto_join_help));
                            break;
                        }
                }
            }
        });

        searchPermitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes the help text; save() reads the checkbox only when the camp is
                // closed.
                switch(buttonView.getId()) {
                    case R.id.searchPermitCheck:
                        if(isChecked) {
                            searchPermitHelp.setText(getString(R.string.search_permit_help));
                            break;
                        } else {
                            searchPermitHelp.setText(getString(R.string.no_search_permit_help));
                            break;
                        }
                }
            }
        });
    }

    // 배너 이미지 등록 팝업
    public void showBannerPopup() {

        // Index 0 is the album and index 1 the camera; the click handler branches on these
        // positions, so reordering the array needs the which checks swapped too.
        final String[] items = {getString(R.string.take_from_album), getString(R.string.photo_shooting)};

        AlertDialog.Builder builder = new AlertDialog.Builder(CampNewActivity.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {

                    // Without permission, an explanation dialog comes first and only its positive
                    // button starts the system request; the picker then opens from
                    // onRequestPermissionsResult, not here.
                    int permissionCheck = ContextCompat.checkSelfPermission(CampNewActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(CampNewActivity.this);
                        builder.setTitle(getString(R.string.alert));
                        builder.setMessage(getString(R.string.storage_permission_msg));

                        builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CampNewActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } else {

                        // With permission already granted the picker opens at once, and its result
                        // comes back to onActivityResult as PICK_FROM_GALLERY.
                        Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        in.setType("image/*");
                        startActivityForResult(in, PICK_FROM_GALLERY);
                    }

                } else if (which == 1) {

                    int permissionCheck = ContextCompat.checkSelfPermission(CampNewActivity.this,
                            Manifest.permission.CAMERA);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(CampNewActivity.this);
                        builder.setTitle(getString(R.string.alert));
                        builder.setMessage(getString(R.string.camera_permission_msg));

                        builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CampNewActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } else {

                        // The camera writes to a fixed capture file; tmpFile keeps the current
                        // crop until a new crop replaces it.
                        String tmpPath = getExternalCacheDir() + "/tmp_capture.jpg";
                        File captureFile = new File(tmpPath);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // From Android 7.0, handing a file URI to another app throws
                        // FileUriExposedException, so the path is shared through FileProvider; the
                        // authority must match the provider declared in the manifest.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // for N, OS 7.0
                            String packageName = "melvivio.stime.module.fileProvider";
                            Uri photoUri = FileProvider.getUriForFile(CampNewActivity.this, packageName, captureFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                        }

                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    }
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Checks stop at the first failure with a toast, in this order: name length, name byte size,
     * slang in name, network, slang in overview; only then is the upload started.
     */
    private void save() {

		String name = nameField.getText().toString().trim();
		// The trimmed name needs at least two characters; length below 2 also covers an empty
		// string.
		if(name.isEmpty() || name.length() < 2) {
            toast(R.string.plz_enter_campName);
		    return;
        }

        // Counts encoded bytes, not characters: with Android's default UTF-8, 20 Korean syllables
        // are 60 bytes and pass, 21 are 63 and fail, while 60 ASCII letters pass.
        if(!name.isEmpty() && name.getBytes().length > 60) {
            toast(R.string.input_length_over);
            return;
        }

        if(SlangUtil.checkSlangTxt(name)) {
            toast(R.string.alert_word_filter);
            return;
        }

		if(!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        // A crop file that was deleted or is empty is dropped, so the upload call receives null
        // instead of that file.
        if(tmpFile != null && (!tmpFile.isFile() || tmpFile.length() == 0)) {
            tmpFile = null;
        }

        String overview = overviewField.getText().toString().trim();
		if(SlangUtil.checkSlangTxt(overview)) {
		    toast(R.string.alert_word_filter);
		    return;
        }

        // Code mapping: open with approval "2", open without approval "1", closed and searchable
        // "4", closed and not searchable "3".
        String openType;
        if(openTypeCheck.isChecked()) {
            if(approveJoinCheck.isChecked()) {
                openType = "2";
            } else {
                openType = "1";
            }
        } else {
            if(searchPermitCheck.isChecked()) {
                openType = "4";
            } else {
                openType = "3";
            }
        }

		final String url = BaseApp.getMetaData().getCampActionUrl();
        // Keys and values alternate; httpParams[1], "save", is the action label passed to every
        // saveErrorLog call.
        final String httpParams[] = {"mode", "save",
                "name",        name,
                "overview",    overview,
                "oldBanner",   "",
                "openType",    openType,
                "banner_bg",   bannerBg};

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>(){
		    @Override
			protected String doInBackground(String... params) {

				try {

					// Resolution must run off the main thread, where Android forbids network
					// calls; a failure throws, skips the post and is logged below.
					ip = InetAddress.getByName("camp-service.example").getHostAddress();

					// Without metadata nothing is sent and the method returns null, which
					// onPostExecute treats as a failure.
					if(app.metaDataExist()) {

						Debug.err("GET: " + url);
						return Http2.post(url, httpParams, Util.getAuthCookie(app.getGSession()), tmpFile, "banner");
					}

				} catch (Exception e) {

					Debug.err(e);
					// Packs exception class, message and top stack frame into one line for the
					// error log.
					String s = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(CampNewActivity.this, ip, url, httpParams[1], s);
				}

				return null;
			}
    		@Override
			protected void onPostExecute(String s) {

    			// Runs on the main thread, so views and dialogs can be touched here.
    			Debug.err("CampNew: " + s);

				try {

                    // Hidden first, so the loading dialog from save() closes on every path,
                    // including exceptions.
                    hideLoadingDlg();
                    Util.hideKeyboard(nameField);

					// Null means the request failed or was skipped; it is logged below and ends in
					// the save_failed toast.
					if(s != null) {

						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
						HashMap<String, Object> resultMap = gson.fromJson(s, type);

						// A missing header or content key, or a non-string value, throws here, and
						// the catch below logs it and leads to save_failed.
						if (((String)resultMap.get("header")).equals("OK")) {

						    // RESULT_OK tells the caller a camp was created; onBackPressed then
						    // also deletes the uploaded crop file.
						    setResult(RESULT_OK);
                            onBackPressed();
							return;

						} else {

                            app.saveErrorLog(CampNewActivity.this, ip, url, httpParams[1], s);
                            // campCountOver is the only failure that closes the screen; other
                            // non-OK replies fall through to the log below and the save_failed
                            // toast.
                            if(((String)resultMap.get("content")).equals("campCountOver")) {
                                toast(R.string.camp_create_fail);
                                onBackPressed();
                                return;
                            }
						}
					}

                    app.saveErrorLog(CampNewActivity.this, ip, url, httpParams[1], s);

				} catch(Exception e) {

    				Debug.err(e);
                    String s2 = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(CampNewActivity.this, ip, url, httpParams[1], s2);
				}

                // Reached by every path that did not return: null response, non-OK reply other
                // than campCountOver, or an exception.
                toast(R.string.save_failed);
			}
        };

        showLoadingDlg();
        // The thread-pool executor lets this upload run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each request asks for one permission, so only the first result is checked; an empty
        // array from a cancelled prompt counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case PERMISSIONS_REQUEST_READ_STORAGE:
                {
                    Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    in.setType("image/*");
                    startActivityForResult(in, PICK_FROM_GALLERY);
                    break;
                }
                case PERMISSIONS_REQUEST_CAMERA:
                {
                    // Same capture setup as in showBannerPopup, using the fixed path that
                    // onActivityResult later passes to the crop screen.
                    String tmpPath = getExternalCacheDir() + "/tmp_capture.jpg";
                    File captureFile = new File(tmpPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // for N, OS 7.0

                        String packageName = "melvivio.stime.module.fileProvider";
                        Uri photoUri = FileProvider.getUriForFile(CampNewActivity.this, packageName, captureFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    } else {

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                    }

                    startActivityForResult(intent, PICK_FROM_CAMERA);
                    break;
                }
            }

        } else {

            toast(R.string.plz_accept_permission);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        Debug.err("REQ:" + requestCode + ",RET:" + resultCode + ",DATA:" + intent);

        // Cancelling a pick, capture or crop leaves the banner and tmpFile unchanged.
        if(resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode) {

            case PICK_FROM_GALLERY: {

                // The gallery returns the chosen image URI as intent data; the crop screen is
                // locked to 16:9 and reports back as CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(intent.getData()).setAspectRatio(16, 9).setGuidelines(CropImageView.Guidelines.ON).start(this);

                break;
            }

            case PICK_FROM_CAMERA: {

                // Android N 이상은 FileProvider를 통해서 Content Uri를 얻어와야 함
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // The camera writes to the fixed capture file and returns no data, so the URI
                    // is rebuilt from that path.
                    CropImage.activity(FileProvider.getUriForFile(this, "melvivio.stime.module.fileProvider", new File(getExternalCacheDir() + "/tmp_capture.jpg")))
                            .setAspectRatio(16, 9)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);

                } else {

                    // Before Android 7.0 the crop screen gets a plain file URI for the same
                    // capture path.
                    CropImage.activity(Uri.fromFile(new File(getExternalCacheDir() + "/tmp_capture.jpg")))
                            .setAspectRatio(16, 9)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            }

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {

                // Reads the crop library's result from the returned intent; its URI points at the
                // cropped output.
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri cropImageUri = result.getUri();

                banner.setImageURI(cropImageUri);

                // Deletes the raw capture and an earlier crop before tmpFile is switched to the
                // cropped output that save() uploads.
                new File(getExternalCacheDir() + "/tmp_capture.jpg").delete();
                clearCache();

                // getPath() is used as a file path, so this depends on the crop result being a
                // file URI; save() uploads this file.
                tmpFile = new File(cropImageUri.getPath());
                break;
            }
        }
    }

    /**
     * Deletes the current crop file but keeps the reference; save() later nulls a reference whose
     * file no longer exists.
     */
    private void clearCache() {
        if(tmpFile != null && tmpFile.isFile())
            tmpFile.delete();
    }

    @Override
    public void onBackPressed() {

        // Every exit removes the crop file.
        clearCache();
        super.onBackPressed();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	// Inflate the menu items for use in the action bar
    	MenuInflater inflater = getMenuInflater();
    	// The inflated menu supplies the save item handled in onOptionsItemSelected.
    	inflater.inflate(R.menu.only_save, menu);
    	return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

    	// Handle presses on the action bar items
    	switch (item.getItemId()) {

		case R.id.save:

			// Starts validation and upload; the screen closes only after a successful or
			// campCountOver reply.
			save();
			break;

        case android.R.id.home:

            // Home hides the keyboard, then leaves through onBackPressed so the crop file is
            // deleted as well.
            Util.hideKeyboard(nameField);
            onBackPressed();
            break;
    	}

        // Returns true for every item, including unmatched ones, so none is passed on to the
        // superclass.
        return true;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Only logs the new configuration after the superclass has applied it.
		Debug.err(getClass(), "::onConfigurationChanged() " + newConfig);
	}
}
