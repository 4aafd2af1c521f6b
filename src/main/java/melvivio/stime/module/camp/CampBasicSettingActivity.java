/*
 * Lets the user edit a camp's name, overview and banner, then posts them to the camp action URL.
 * onCreateView reads the Camp, open type and request code from the arguments and closes at once if
 * the camp has no number; otherwise it builds the toolbar, views and listeners and fills the
 * fields from the camp. The banner is either a preset colour swatch, kept as a hex string in
 * bannerBg, or an image from the gallery or camera. That image goes through the cropper and ends
 * up in tmpFile. Permission grants and activity results come back from the host activity through
 * onPermissionResult and onFragmentResult, and the Save menu item calls save, which uploads
 * tmpFile with the text fields.
 */
package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

public class CampBasicSettingActivity extends BaseFragment {
    /**
     * The PICK codes come back through onFragmentResult and the PERMISSIONS codes through
     * onPermissionResult, so the shared values 1 and 2 are told apart by which callback receives
     * them.
     */
    private final static int PICK_FROM_CAMERA = 1;
    private final static int PICK_FROM_GALLERY = 2;
    private final static int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private final static int PERMISSIONS_REQUEST_CAMERA = 2;

    /**
     * First the camera's capture target, then the cropped image. save uploads it only if it is a
     * non-empty file, and clearCache deletes it.
     */
    private File tmpFile;
    /**
     * Defaults to "1" and is replaced by the "openType" argument when arguments exist; it is sent
     * to the server unchanged.
     */
    private String openType = "1";
    private Camp camp;

    private ImageView banner, cameraBtn, defaultBanner1, defaultBanner2, defaultBanner3, defaultBanner4;
    private EditText nameField, overviewField;
    /**
     * bannerBg is sent as "banner_bg", starts as the camp's colour and is replaced by swatch taps.
     * ip is filled by the upload task and passed only to error logs.
     */
    private String bannerBg, ip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        View fragment = inflater.inflate(R.layout.camp_basic_setting, parent, false);

        Bundle args = getArguments();
        camp = null;
        if(args != null){
            camp = (Camp)args.getSerializable("camp");
            openType = args.getString("openType");
            requestCode = args.getInt("requestCode");
        }

        // Without a camp number the save request could not name the camp, so the fragment finishes
        // at once; it still returns the inflated view because onCreateView must return one.
        if(camp == null || camp.getNo() == null || camp.getNo().isEmpty()){
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return fragment;
        }

        //Toolbar
        settingToolBar(fragment);
        //UI
        bindUIComponents(fragment);
        //Listener
        bindListeners();

        //Camp Info Init
        init();

        return fragment;
    }

    private void settingToolBar(View fragment){
        toolbar = (Toolbar)fragment.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)fragment.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.camp_name_and_banner));

        activity.setSupportActionBar(toolbar);
        // Home-as-up makes the back icon deliver android.R.id.home to onOptionsItemSelected, which
        // routes it to onBack.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 해당 액티비티에서 메뉴를 사용하기 위해서 해당 함수를 꼭 호출해야 함.
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View fragment){
        banner = fragment.findViewById(R.id.banner);
        cameraBtn = fragment.findViewById(R.id.cameraBtn);

        defaultBanner1 = fragment.findViewById(R.id.defaultBanner1);
        defaultBanner2 = fragment.findViewById(R.id.defaultBanner2);
        defaultBanner3 = fragment.findViewById(R.id.defaultBanner3);
        defaultBanner4 = fragment.findViewById(R.id.defaultBanner4);

        nameField = fragment.findViewById(R.id.nameField);
        overviewField = fragment.findViewById(R.id.overviewField);
    }

    private void bindListeners(){
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //INTERNET CHECK
                if (!Util.isNetworkAvailable(activity)) {
                    toast(R.string.plz_check_network);
                    return;
                }

                showBannerPopup();
            }
        });

        // Each swatch sets the banner background and the matching "#RRGGBB" string in bannerBg.
        // The string is what gets saved. Swatches leave tmpFile untouched, so a cropped image
        // picked earlier is still uploaded.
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
    }

    private void init(){
        // Seeding bannerBg from the camp means save sends the existing colour when no swatch is
        // tapped.
        bannerBg = camp.getBannerBg();

        nameField.setText(camp.getName());
        overviewField.setText(camp.getOverview());

        // A stored banner is loaded only when metadata exists and the banner name is non-empty and
        // does not contain "default". The URL is main image host + "cafe" image dir + file name,
        // e.g. host + dir + "a.jpg". A failed load shows default_camp_blue.
        if(app.metaDataExist() && !camp.getBanner().isEmpty() && !camp.getBanner().contains("default")){
            String bannerUrl = String.format("%s%s%s", BaseApp.getMetaData().getMainImgHost(), BaseApp.getMetaData().getImgDir("cafe"), camp.getBanner());
            Glide.with(this).load(bannerUrl).fitCenter().error(R.drawable.default_camp_blue).into(banner);
        }else{
            // Clearing Glide first stops a pending remote load from later replacing the default
            // drawable. The drawable sits over the camp's colour, which Color.parseColor needs in
            // a form like "#0bd0b7".
            Glide.with(this).clear(banner);
            banner.setImageResource(R.drawable.default_camp);
            banner.setBackgroundColor(Color.parseColor(camp.getBannerBg()));
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera. If permission is missing, an explanation
     * dialog asks first, and the grant is handled by onPermissionResult, which repeats the same
     * launch.
     */
    private void showBannerPopup(){
        final String[] option = {getString(R.string.take_from_album), getString(R.string.photo_shooting)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //STORAGE ACCESS GALLERY
                if(which == 0){
                    if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.alert));
                        builder.setMessage(getString(R.string.storage_permission_msg));
                        builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_READ_STORAGE);
                            }
                        });
                        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }else{
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        activity.startActivityForResult(photoPickerIntent, PICK_FROM_GALLERY);
                    }
                    //CAMERA ACCESS SHOT
                }else if(which == 1){
                    if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.alert));
                        builder.setMessage(activity.getString(R.string.camera_permission_msg));
                        builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{ android.Manifest.permission.CAMERA }, PERMISSIONS_REQUEST_CAMERA);
                            }
                        });
                        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }else{
                        // Deletes the previous temp image before a new capture target is pointed
                        // at the same path in the external cache.
                        clearCache();
                        String url = "tmp_capture.jpg";
                        tmpFile = new File(activity.getExternalCacheDir() + "/" + url);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if(Build.VERSION.SDK_INT >= 24) {
                            Uri imageUri = FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }else{
                            Uri imageUri = Uri.fromFile(tmpFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }
                        // Started on the host activity, so the result arrives there and reaches
                        // this fragment through onFragmentResult.
                        activity.startActivityForResult(intent, PICK_FROM_CAMERA);
                    }
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Checks run in order: an empty trimmed name first, then the network. Either stops the save
     * with a toast.
     */
    private void save(){
        String name = nameField.getText().toString().trim();
        if(name.isEmpty()){
            toast(R.string.plz_enter_campName);
            return;
        }
        //INTERNET CHECK
        if(!Util.isNetworkAvailable(activity)){
            toast(R.string.plz_check_network);
            return;
        }
        String overview = overviewField.getText().toString().trim();

        // A target the camera never wrote, or an empty file, is dropped so no empty image is
        // uploaded.
        if(tmpFile != null) {
            if (!tmpFile.isFile() || tmpFile.length() == 0) {
                tmpFile = null;
            }
        }

        // oldBanner falls back to "" when the camp's banner is null.
        String oldBanner = camp != null ? camp.getBanner() : "";
        oldBanner = oldBanner == null ? "" : oldBanner;

        final String url = BaseApp.getMetaData().getCampActionUrl();
        // Parameters alternate key and value, so httpParams[1] is the mode "modifyBasic", which
        // every error log uses as the action label.
        final String[] httpParams = {"mode","modifyBasic","name", name, "openType", openType, "oldBanner", oldBanner, "cafeNo", camp.getNo(), "overview", overview, "banner_bg", bannerBg};
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>(){
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The host address is looked up only so error logs can record it. A failure
                    // here skips the post and is logged like any other exception.
                    ip = InetAddress.getByName("service.example").getHostAddress();

                    // Without metadata the task returns null, which onPostExecute treats as a
                    // failed save.
                    if (app.metaDataExist()) {
                        // tmpFile, possibly null after the check above, is passed as the "banner"
                        // part together with the auth cookie from the session.
                        return Http2.post(url, httpParams, Util.getAuthCookie(app.getGSession()), tmpFile, "banner");
                    }
                }catch(Exception e){
                    Debug.err(e);
                    // Error info is class:message -> first stack frame, e.g.
                    // "java.io.IOException:timeout -> Http2.post(...)".
                    String errorInfo = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, url, httpParams[1], errorInfo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                Debug.err("CampEdit: " + result);

                try{
                    hideLoadingDlg();
                    Util.hideKeyboard(nameField);
                    Util.hideKeyboard(overviewField);

                    // The reply must be a JSON object whose "header" is "OK". Success reports OK
                    // to the caller under requestCode and closes; anything else shows save_failed
                    // and logs the raw reply.
                    if(result != null) {
                        Gson gson = new Gson();
                        HashMap<String, Object> map = gson.fromJson(result, new TypeToken<HashMap<String, Object>>() {}.getType());
                        String header = (String) map.get("header");
                        if (header.equals("OK")) {
                            activity.setResultOK(CampBasicSettingActivity.this, requestCode, null);
                            onBack();
                        } else {
                            toast(R.string.save_failed);
                            app.saveErrorLog(activity, ip, url, httpParams[1], result);
                        }

                    }else{
                        toast(R.string.save_failed);
                        app.saveErrorLog(activity, ip, url, httpParams[1], result);
                    }
                }catch(Exception e){
                    Debug.err(e);
                    toast(R.string.temporary_cannot_connect);
                    String errorInfo = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, url, httpParams[1], errorInfo);
                }
            }
        };
        // The loading dialog is shown before the task starts and hidden in onPostExecute.
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than queued behind other
        // AsyncTasks.
        showLoadingDlg();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPermissionResult(int requestCode){
        Intent intent;

        switch(requestCode){
            case PERMISSIONS_REQUEST_READ_STORAGE:
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, PICK_FROM_GALLERY);
                break;
            case PERMISSIONS_REQUEST_CAMERA:
                clearCache();
                String url = "tmp_capture.jpg";
                tmpFile = new File(activity.getExternalCacheDir() + "/" + url);

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if(Build.VERSION.SDK_INT >= 24) {
                    Uri imageUri = FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                }else{
                    Uri imageUri = Uri.fromFile(tmpFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                }
                activity.startActivityForResult(intent, PICK_FROM_CAMERA);
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Intent dataName){
        Debug.err("REQ:"+requestCode+",BUNDLE:"+data+",INTENT:"+dataName);

        // A camera shot is cropped 1:1 from the URI rebuilt out of tmpFile, and a gallery pick is
        // cropped 16:9 from the returned data URI.
        switch(requestCode){
            case PICK_FROM_CAMERA:
                Uri imageUri;
                if(Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile);
                    CropImage.activity(imageUri).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(activity);
                }else {
                    imageUri = Uri.fromFile(tmpFile);
                    CropImage.activity(imageUri).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(activity);
                }
                break;
            case PICK_FROM_GALLERY:
                CropImage.activity(dataName.getData()).setAspectRatio(16, 9).setGuidelines(CropImageView.Guidelines.ON).start(activity);
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Shows the crop, deletes the camera capture (if any) via clearCache, then points
                // tmpFile at the cropped file. Reversing those two steps would delete the new
                // crop.
                CropImage.ActivityResult result = CropImage.getActivityResult(dataName);
                imageUri = result.getUri();
                banner.setImageURI(imageUri);
                clearCache();
                tmpFile = new File(imageUri.getPath());
                break;
        }
    }

    /**
     * Only deletes an existing file; tmpFile itself keeps pointing at the deleted path.
     */
    private void clearCache(){
        if(tmpFile!=null && tmpFile.isFile()){
            tmpFile.delete();
        }
    }

    //BACK KEY PRESS
    @Override
    public void onBack(){
        Util.hideKeyboard(nameField);
        clearCache();
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Of the listed items only Save is shown; the rest of the shared menu is hidden.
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
        // The menu belongs to the host activity, so this returns false unless this fragment is on
        // top and leaves the item to whichever fragment is.
        if(!(activity.getTopFragment() instanceof CampBasicSettingActivity)){
            return false;
        }
        int id = item.getItemId(); // 메뉴바에서 어떤 액션을 선택했는지 체크

        if(id == R.id.save){
            //SAVE
            save();
        }else if(id == android.R.id.home){
            onBack();
        }

        return true;
    }
}
