/*
 * Shows an application form for a camp post, lets the user attach photos and at most one video,
 * and submits the answers and files to the camp's apply URL. onCreateView checks the camp and post
 * arguments, binds the views and listeners, and then calls init. init builds one input row per
 * item from the semicolon-separated spec returned by post.getApply(). Photo and video picks come
 * back through onPermissionResult and onFragmentResult, which fill photoList, newPhotoList and
 * newVideoList. save reads the same spec again, checks the inputs by position in applyItemList,
 * and uploads them in a background task. onBack deletes the scaled photo copies and closes the
 * screen.
 */
package melvivio.stime.module.camp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampEditPhotoAdapter;
import melvivio.stime.module.camp.listener.CampPostEditClickListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.ExpandableHeightGridView;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

public class CampApplySubmitActivity extends BaseFragment implements CampPostEditClickListener {
    /**
     * Request codes for pickers. The permission codes below use the same values 1 to 3, but they
     * arrive through onPermissionResult, not onFragmentResult, so the two sets are handled
     * separately.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    private static final int PICK_FROM_VIDEO = 3;
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int PERMISSIONS_REQUEST_VIDEO = 3;

    private LinearLayout itemArea;
    /**
     * Holds only the text inputs. Its first entry is used as the focus target when hiding the
     * keyboard.
     */
    private ArrayList<EditText> itemEditList;
    private ArrayList<Spinner> itemSpinnerList;
    /**
     * Holds every input row's widget, EditText or Spinner, in the order of the items in spec
     * segment 3. save reads items[i] for applyItemList.get(i), so this order must match that
     * segment exactly.
     */
    private ArrayList<Object> applyItemList;

    private LinearLayout btnArea;

    private Button photoBtn;
    private Button videoBtn;
    private Button attachBtn;

    private View photoArea;
    private TextView photoCountText;
    private ExpandableHeightGridView photoGridView;
    private CampEditPhotoAdapter photoAdapter;
    /**
     * Paths shown in the photo grid. Each change is followed by notifyDataSetChanged and an update
     * of the visibility and count.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    /**
     * Scaled copies written into the app's image cache directory. These are uploaded under the
     * "photo" key and deleted by clearCache, photoDelBtn or photoDelClick.
     */
    private ArrayList<File> newPhotoList = new ArrayList<>();
    /**
     * Entries here are moved into photoList at the start of the camera result and then the list is
     * cleared.
     */
    private ArrayList<String> tmpPhotoList = new ArrayList<>();
    private View photoDelBtn;

    private View videoArea;
    private ImageView videoThumb;
    /**
     * Holds at most one picked video file. Both videoBtn and onPermissionResult refuse to open the
     * picker while this list is non-empty.
     */
    private ArrayList<File> newVideoList = new ArrayList<>();
    private View videoDelBtn;

    /**
     * Screen width in pixels minus a 10-unit margin. The video result branch uses it to size the
     * video thumbnail.
     */
    private int photoWidth;

    private Camp camp;
    private CampPost post;
    /**
     * Camera output target. It is set just before the capture intent starts and read back in the
     * PICK_FROM_CAMERA result, so a new capture replaces it.
     */
    private File tmpFile;

    /**
     * Written on the upload background thread by a host lookup and read when error logs are saved.
     * It stays null if the lookup fails first.
     */
    private String ip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.camp_apply_submit, container, false);

        Bundle extras = getArguments();
        camp = null;
        post = null;

        if (extras != null) {
            camp = (Camp) extras.getSerializable("camp");
            post = (CampPost) extras.getSerializable("post");
            // Kept so that setResultOK can report back under the caller's code after a successful
            // or "full" submit.
            requestCode = extras.getInt("requestCode");
        }
        if(camp == null || camp.getNo() == null || camp.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);

            return view;
        }
        if(post == null || post.getNo() == null || post.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);

            return view;
        }

        settingToolBar(view);
        bindUIComponents(view);
        bindListeners();
        initForPhotoView();

        init();

        return view;
    }

    private void settingToolBar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.apply));

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called, and
        // the save action would never show.
        setHasOptionsMenu(true);
    }

    private void initForPhotoView() {
        // For example, a 1080-pixel-wide display with a 30-pixel margin gives photoWidth = 1050.
        int margin = Util.toPixel(10.0f, activity);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        photoWidth = size.x - margin;
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        itemArea = view.findViewById(R.id.itemArea);

        btnArea = view.findViewById(R.id.btnArea);

        photoBtn = view.findViewById(R.id.photoBtn);
        videoBtn = view.findViewById(R.id.videoBtn);
        attachBtn = view.findViewById(R.id.attachBtn);

        photoArea = view.findViewById(R.id.photoArea);
        photoCountText = view.findViewById(R.id.photoCount);

        photoGridView = view.findViewById(R.id.photoGridView);
        photoGridView.setExpanded(true);
        // camp.getHost() is safe to call here only because onCreateView returned earlier when camp
        // was null.
        photoAdapter = new CampEditPhotoAdapter(activity, photoList, camp.getHost());
        photoGridView.setAdapter(photoAdapter);

        photoDelBtn = view.findViewById(R.id.photoDelBtn);

        videoArea = view.findViewById(R.id.videoArea);
        videoThumb = view.findViewById(R.id.videoThumb);

        videoDelBtn = view.findViewById(R.id.videoDelBtn);

    }

    private void bindListeners() {
        // Opens a two-choice dialog: album (index 0) or camera (index 1). It does nothing beyond a
        // toast once 10 photos are listed.
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check is needed because a form made only of spinners leaves
                // itemEditList empty. init fills the list before any click can happen.
                if(itemEditList.size() > 0) {
                    Util.hideKeyboard(itemEditList.get(0));
                }

                String items[] = {getString(R.string.take_from_album), getString(R.string.photo_shooting)};

                if (photoList.size() < 10) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                    ab.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    // Without read permission, an explanation dialog asks first.
                                    // Agreeing requests the permission with
                                    // PERMISSIONS_REQUEST_READ_STORAGE, and onPermissionResult
                                    // then opens the gallery the same way as the else branch.
                                    int readPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                                    if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(activity.getString(R.string.alert));
                                        builder.setMessage(activity.getString(R.string.storage_permission_msg));
                                        builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(activity,
                                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                        PERMISSIONS_REQUEST_READ_STORAGE);
                                            }
                                        });
                                        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    } else {
                                        // The gallery screen receives a copy of the current paths
                                        // and the limit of 10. Its choices come back as
                                        // PICK_FROM_GALLERY with an "imgList" bundle.
                                        ArrayList<String> tmpImgList = new ArrayList<>();
                                        tmpImgList.addAll(photoList);

                                        Bundle bundle = new Bundle();
                                        bundle.putStringArrayList("imgList", tmpImgList);
                                        bundle.putInt("imgLimit", 10);
                                        bundle.putInt("requestCode", PICK_FROM_GALLERY);

                                        activity.fragmentPush(GalleryFolderListActivity.class, bundle);
                                    }
                                }
                                break;
                                case 1:
                                    // 카메라에서
                                    int cameraPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                                    if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(activity.getString(R.string.alert));
                                        builder.setMessage(activity.getString(R.string.camera_permission_msg));
                                        builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(activity,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        PERMISSIONS_REQUEST_CAMERA);
                                            }
                                        });
                                        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    } else {
                                        // The capture file is named after the current time as
                                        // yyyyMMdd_HHmmss.jpg inside the external cache directory.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                        String filename = activity.getExternalCacheDir() + "/" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
                                        tmpFile = new File(filename);

                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
                                        } else {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                                        }
                                        activity.startActivityForResult(intent, PICK_FROM_CAMERA);
                                    }

                                    break;
                            }
                        }
                    });

                        ab.create();
                        ab.show();
                } else {
                    toast(getString(R.string.photo_limit, 10));
                }
            }
        });

        photoDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the cached copies from the end backwards, so removing by index never
                // shifts an entry that has not been visited yet. Then it empties the grid and
                // hides the photo area.
                int newPhotoListSize = newPhotoList.size();
                if(newPhotoListSize > 0) {
                    for(int i=newPhotoListSize-1; i>=0; i--) {
                        newPhotoList.get(i).delete();
                        newPhotoList.remove(i);
                    }
                }

                photoList.clear();
                photoAdapter.notifyDataSetChanged();
                photoArea.setVisibility(View.GONE);
            }
        });

        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same permission flow as the album choice, but with
                // PERMISSIONS_REQUEST_VIDEO, so the grant leads to the video picker instead.
                int readPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.alert));
                    builder.setMessage(activity.getString(R.string.storage_permission_msg));
                    builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_VIDEO);
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    if(newVideoList.size() == 0) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("video/*");
                        activity.startActivityForResult(intent, PICK_FROM_VIDEO);
                    } else {
                        toast(getString(R.string.video_limit, 1));
                    }
                }
            }
        });

        videoDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the reference to the chosen video is dropped. No file is deleted, because
                // the entry points at the user's own video, not at a copy.
                videoArea.setVisibility(View.GONE);
                videoThumb.setImageDrawable(null);
                newVideoList.clear();
            }
        });
    }

    private void init() {
        // Spec layout, as used here and in save: segment 3 lists items separated by ':'. Each
        // item's fields are separated by ','. Field 0 is the label, field 1 is the required flag
        // ("1"), field 2 is the type, and field 3 holds the options separated by backticks for
        // "sel". A spec with fewer than four segments throws ArrayIndexOutOfBoundsException here.
        String[] segs = post.getApply().split(";");
        String[] items = segs[3].split(":");

        itemEditList = new ArrayList<>();
        itemSpinnerList = new ArrayList<>();

        applyItemList = new ArrayList<>();

        LayoutInflater li = activity.getLayoutInflater();
        for(String item : items) {
            String[] params = item.split(",");

            // An item with only two fields gets an empty type and becomes a text input. For
            // example, "Name,1" gives a required text field.
            String itemType = "";
            if(params.length > 2) {
                itemType = params[2];
            }

            // The row is inflated with no parent, so its layout params come from the explicit
            // LayoutParams below. The margins are 20 raw pixels, not density units.
            View row = li.inflate(R.layout.camp_apply_item_cell, null);

            LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpLayout.setMargins(20, 20, 20, 20);

            row.setLayoutParams(lpLayout);

            TextView title = row.findViewById(R.id.applyItemTitle);
            Spinner spinner = row.findViewById(R.id.applySelItem);
            EditText editText = row.findViewById(R.id.applyWrdItem);

            // For example, "Size,0,sel,S`M`L" gives a spinner with the entries Size, S, M and L. A
            // "sel" item must have a fourth field, or params[3] throws.
            if(itemType.equals("sel")) {
                ArrayList<String> selections = new ArrayList<>();
                // The label becomes entry 0 and acts as a placeholder. save treats position 0 of a
                // required spinner as unanswered.
                selections.add(params[0]);

                String[] selData = params[3].split("`");
                List<String> listSelections = Arrays.asList(selData);
                selections.addAll(listSelections);

                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.category_spinner, selections);

                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(itemEditList.size() > 0) {
                            Util.hideKeyboard(itemEditList.get(0));
                        }

                        TextView tv = (TextView) view;

                        // Grey text for the placeholder entry and black for a real choice imitates
                        // the look of a hint.
                        if(position == 0) {
                            tv.setTextColor(Color.parseColor("#d1d1d1"));
                        } else {
                            tv.setTextColor(Color.parseColor("#000000"));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The title is filled but hidden in both branches. The label is only visible as
                // spinner entry 0 or as the text hint.
                title.setText(params[0]);

                title.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);

                itemArea.addView(row);

                itemSpinnerList.add(spinner);
                applyItemList.add(spinner);
            } else {
                title.setText(params[0]);
                // The hint is the label passed through Define.gtDec. save passes each answer
                // through Define.gtEnc.
                editText.setHint(Define.gtDec(params[0]));
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Shows a check mark at the right end while the field has text, and
                        // removes it when the field is emptied.
                        if(editText.getText().toString().isEmpty()) {
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.apply_list_check, 0);
                        }
                    }
                });

                title.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);

                itemArea.addView(row);

                itemEditList.add(editText);
                applyItemList.add(editText);
            }
        }

        // With no segment 5, btnArea keeps its layout default. With an empty segment 5 it is
        // hidden. Each file slot is "type,required", and only "image" and "video" change a button.
        if(segs.length > 5) {
            if(!segs[5].isEmpty()) {
                btnArea.setVisibility(View.VISIBLE);

                String[] files = segs[5].split(":");
                for(String file : files) {
                    String[] params = file.split(",");
                    if (params[0].equals("image")) {
                        photoBtn.setVisibility(View.VISIBLE);
                    } else if (params[0].equals("video")) {
                        // A video slot shows its button only when the camp allows video. Otherwise
                        // a required video slot cannot be filled, and save will keep stopping on
                        // it.
                        if(camp.isVideoPermit()) {
                            videoBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                btnArea.setVisibility(View.GONE);
            }
        }
    }

    private void save() {
        // The spec is parsed again, not cached, so items[i] has to line up with
        // applyItemList.get(i) from init. Every item needs at least two fields for the required
        // flag at index 1.
        String[] segs = post.getApply().split(";");
        String[] items = segs[3].split(":");

        String answer = "";
        // Answers are joined with ':' after each one passes through Define.gtEnc. With a text
        // answer "abc" and spinner choice "S", answer = gtEnc("abc") + ":" + gtEnc("S"). The first
        // missing required answer shows a toast and returns without sending anything.
        for(int i=0; i<applyItemList.size(); i++) {
            if(applyItemList.get(i) instanceof EditText) {
                EditText editText = (EditText) applyItemList.get(i);
                Util.hideKeyboard(editText);
                String text = editText.getText().toString().trim();

                if(items[i].split(",")[1].equals("1") && text.isEmpty()) {
                    toast(R.string.plz_enter_content);
                    return;
                }

                if(!answer.isEmpty()) {
                    answer += ":";
                }

                answer += Define.gtEnc(text);
            } else if(applyItemList.get(i) instanceof Spinner) {
                Spinner spinner = (Spinner) applyItemList.get(i);
                // An optional spinner left at position 0 submits its label text, because the
                // placeholder is a real entry in the adapter.
                String str = spinner.getSelectedItem().toString().trim();

                if (items[i].split(",")[1].equals("1") && spinner.getSelectedItemPosition() == 0) {
                    toast(R.string.plz_enter_content);
                    return;
                }

                if (!answer.isEmpty()) {
                    answer += ":";
                }

                answer += Define.gtEnc(str);
            }
        }

        // File rules are checked against the newly added lists only. A required "image" slot fails
        // when newPhotoList is empty, and a required "video" slot fails when newVideoList is
        // empty.
        if(segs.length > 5 && !segs[5].isEmpty()) {
            String[] files = segs[5].split(":");
            for (String file : files) {
                String fileType = file.split(",")[0];
                String fileRequired = file.split(",")[1];

                if (fileType.equals("image") && fileRequired.equals("1") && newPhotoList.size() == 0) {
                    toast(R.string.plz_upload_photo);
                    return;
                }

                if (fileType.equals("video") && fileRequired.equals("1") && newVideoList.size() == 0) {
                    toast(R.string.plz_upload_video);
                    return;
                }
            }
        }

        if(!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        String actionUrl = BaseApp.getMetaData().getCampApplyActionUrl(camp.getHost());
        // Key/value pairs in alternating order. params[1] is the mode value "new", which is the
        // value passed to every saveErrorLog call.
        String[] params = {"mode", "new",
                "camp_no", camp.getNo(),
                "post_no", post.getNo(),
                "answer", answer};

        final ProgressDialog pd = new ProgressDialog(activity);
        // Runs on the thread pool so the network call stays off the UI thread. The progress dialog
        // is shown in onPreExecute and dismissed in onPostExecute.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.show();
            }
            @Override
            protected String doInBackground(String... f_url) {
                try {
                    // This host lookup is also network work, so it must stay in doInBackground.
                    // Its only use is the ip value saved with error logs.
                    ip = InetAddress.getByName("app-server.example").getHostAddress();

                    // If metaDataExist() is false, the task returns null, and onPostExecute
                    // reports save_failed.
                    if(app.metaDataExist()) {

                        String GSession = app.getGSession();

                        ArrayList<String> keys = new ArrayList<>();
                        HashMap<String, ArrayList<File>> files = new HashMap<>();

                        // A group is put into the files map and the key list only when it has
                        // files, so an upload with no attachments sends neither "photo" nor "vod".
                        if(newPhotoList.size() > 0) {
                            keys.add("photo");
                            files.put("photo", newPhotoList);
                        }

                        if(newVideoList.size() > 0) {
                            keys.add("vod");
                            files.put("vod", newVideoList);
                        }

                        String response = Http2.post(pd, actionUrl, params, Util.getAuthCookie(GSession), files, keys);

                        return response;
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    // The log entry has the form exception class ":" message " -> " first stack
                    // frame.
                    String err_msg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, actionUrl, params[1], err_msg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                Debug.err("ApplySubmit: " + response);

                try {
                    pd.dismiss();

                    if (response != null) {
                        // The response is parsed as a JSON object. A missing "header" or "content"
                        // throws a NullPointerException, which the surrounding catch logs.
                        HashMap<String, Object> result = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        // On "OK", the result goes back under the caller's request code, and
                        // onBack deletes the cached photos and closes the form.
                        if (((String) result.get("header")).equals("OK")) {
                            activity.setResultOK(CampApplySubmitActivity.this, requestCode, null);
                            onBack();
                        } else {
                            app.saveErrorLog(activity, ip, actionUrl, params[1], response);

                            // A non-OK reply whose content is "full" also closes the form with an
                            // OK result after a toast. Any other reply is only logged, and the
                            // form stays open.
                            if(((String) result.get("content")).equalsIgnoreCase("full")) {
                                toast(R.string.apply_state_end);

                                activity.setResultOK(CampApplySubmitActivity.this, requestCode, null);
                                onBack();
                            }
                        }
                    } else {
                        toast(R.string.save_failed);
                        app.saveErrorLog(activity, ip, actionUrl, params[1], response);
                    }
                } catch(Exception e) {
                    Debug.err(e);
                    String err_msg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, actionUrl, params[1], err_msg);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPermissionResult(int requestCode) {
        switch(requestCode) {
            case PERMISSIONS_REQUEST_READ_STORAGE:
                ArrayList<String> tmpImgList = new ArrayList<>();
                tmpImgList.addAll(photoList);

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("imgList", tmpImgList);
                bundle.putInt("imgLimit", 10);
                bundle.putInt("requestCode", PICK_FROM_GALLERY);

                activity.fragmentPush(GalleryFolderListActivity.class, bundle);

                break;
            case PERMISSIONS_REQUEST_CAMERA:
                // Same capture setup as the camera choice in the photo dialog. The file name, the
                // FileProvider authority and the request code must stay identical to it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String filename = activity.getExternalCacheDir() + "/" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
                tmpFile = new File(filename);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                }
                activity.startActivityForResult(intent, PICK_FROM_CAMERA);

                break;
            case PERMISSIONS_REQUEST_VIDEO:
                if (newVideoList.size() == 0) {
                    // Reuses the intent variable declared in the PERMISSIONS_REQUEST_CAMERA case,
                    // because all cases of a switch share one scope.
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    activity.startActivityForResult(intent, PICK_FROM_VIDEO);
                } else {
                    toast(getString(R.string.video_limit, 1));
                }
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, final Bundle bundle, final Intent intent) {
        Debug.err("REQ:" + requestCode + ",BUNDLE:" + bundle + ",INTENT:" + intent);
        switch(requestCode) {
            // After moving any tmpPhotoList entries into photoList, it writes a copy of the
            // capture scaled to Define.MAX_PHOTO_SIZE into the image cache directory under the
            // same name. It then deletes the full-size capture and lists the copy in both lists.
            // Any failure is only logged.
            case PICK_FROM_CAMERA:
                try {
                    for(int i=0; i<tmpPhotoList.size(); i++) {
                        photoList.add(tmpPhotoList.get(i));
                    }
                    tmpPhotoList.clear();

                    File tmp = new File(app.getImgCacheDir() + "/" + tmpFile.getName());
                    Util.saveBitmapToFile(Util.makeThumb(tmpFile, Define.MAX_PHOTO_SIZE, Define.MAX_PHOTO_SIZE), tmp);

                    if(tmpFile.isFile()) {
                        tmpFile.delete();
                    }

                    newPhotoList.add(tmp);
                    photoList.add(tmp.getPath());

                    photoAdapter.notifyDataSetChanged();

                    if(photoList.size() == 0) {
                        photoArea.setVisibility(View.GONE);
                    } else {
                        photoArea.setVisibility(View.VISIBLE);
                    }

                    photoCountText.setText(String.valueOf(photoList.size()));
                } catch (Exception e) {
                    Debug.err(e);
                }

                break;
            case PICK_FROM_GALLERY:
                if(bundle != null) {
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        // Snapshot taken on the UI thread when the task is built. It skips paths
                        // already shown, and because each added path is appended, it also skips
                        // repeats within the returned list.
                        private final ArrayList<String> knownPaths = new ArrayList<>(photoList);
                        private final ArrayList<String> addedPaths = new ArrayList<>();
                        private final ArrayList<File> addedFiles = new ArrayList<>();

                        @Override
                        protected Void doInBackground(Void... voids) {

                            ArrayList<String> imgList = bundle.getStringArrayList("imgList");
                            if(imgList != null) {
                                for (int i = 0; i < imgList.size(); i++) {
                                    try {
                                        if (!knownPaths.contains(imgList.get(i))) {
                                            File src = new File(imgList.get(i));
                                            File tmp = new File(app.getImgCacheDir() + src.getName());

                                            Debug.err("src:" + src + " is file? " + src.isFile() + ", length:" + src.length());

                                            // If scaling or writing throws, that one image is
                                            // skipped and the loop goes on with the next.
                                            Util.saveBitmapToFile(Util.makeThumb(src, Define.MAX_PHOTO_SIZE), tmp);

                                            Debug.err("tmp:" + tmp + " is file? " + tmp.isFile() + ", length:" + tmp.length());

                                            addedFiles.add(tmp);
                                            // photoList receives the source path picked in the
                                            // gallery, while newPhotoList receives the scaled
                                            // cache copy that will be uploaded.
                                            addedPaths.add(imgList.get(i));
                                            knownPaths.add(imgList.get(i));
                                        }
                                    } catch (Exception e) {
                                        Debug.err(e);
                                    }
                                }
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            hideLoadingDlg();

                            // The shared lists are changed only here, on the UI thread, and never
                            // from doInBackground.
                            newPhotoList.addAll(addedFiles);
                            photoList.addAll(addedPaths);

                            photoAdapter.notifyDataSetChanged();

                            if(photoList.size() == 0) {
                                photoArea.setVisibility(View.GONE);
                            } else {
                                photoArea.setVisibility(View.VISIBLE);
                            }

                            photoCountText.setText(String.valueOf(photoList.size()));
                        }
                    };

                    // The loading dialog opened here is closed in onPostExecute.
                    showLoadingDlg();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case PICK_FROM_VIDEO:
                try {
                    Uri videoInfoUri = intent.getData();

                    String path = getVideoInfo(videoInfoUri);

                    File tmpVideo = new File(path);

                    Debug.err("newVideo:" + tmpVideo + " is file? " + tmpVideo.isFile() + ", length:" + tmpVideo.length());

                    if (!tmpVideo.exists()) {
                        toast(R.string.file_not_exist);
                        return;
                    }

                    // 200 MB
                    if(tmpVideo.length() < 209715200L) {
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);

                        int iw = thumb.getWidth();
                        int ih = thumb.getHeight();
                        int vw, vh;
                        // Thumbnails narrower than half of photoWidth are stretched to that half.
                        // Otherwise the natural width is kept. In both cases the height is scaled
                        // by photoWidth over the image width. With photoWidth 1050 and a 512×384
                        // thumbnail: 512 ≥ 525 is false, so vw = 525 and vh = 384 × 525 / 512 =
                        // 393 in integer math.
                        if (iw < (photoWidth / 2)) {
                            vw = photoWidth / 2;
                            vh = (ih * (photoWidth / 2)) / iw;
                        } else {
                            vw = iw;
                            vh = (ih * photoWidth) / iw;
                        }

                        videoThumb.getLayoutParams().width = vw;
                        videoThumb.getLayoutParams().height = vh;

                        videoThumb.setImageBitmap(thumb);
                        videoArea.setVisibility(View.VISIBLE);

                        newVideoList.add(tmpVideo);
                    } else {
                        // The size is shown in MiB with one decimal. A 314572800-byte file shows
                        // "300.0".
                        double fileSize = ((double) tmpVideo.length() / 1024.0 / 1024.0);
                        toast(getString(R.string.video_size_limit, String.format(Locale.getDefault(), "%.1f", fileSize)));
                        return;
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }

                break;
        }
    }

    /**
     * Tries three sources in order: the document-ID lookup on KitKat and later, then the _data
     * column of the URI itself, then the raw URI path. The result is only null when all three give
     * nothing.
     */
    private String getVideoInfo(Uri videoInfoUri) {
        String videoInfo = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoInfo = getVideoInfoFromKitkat(videoInfoUri);
        }

        if (videoInfo != null) {
            return videoInfo;
        }

        // MediaStore.Images.Media.DATA is the _data column name, which video rows share.
        String[] proj = { MediaStore.Images.Media.DATA };

        Cursor cursor = activity.getContentResolver().query(videoInfoUri, proj, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(proj[0]);
                videoInfo = cursor.getString(columnIndex);
            }

            cursor.close();
        }

        if (videoInfo == null) {
            videoInfo = videoInfoUri.getPath();
        }

        return videoInfo;
    }

    private String getVideoInfoFromKitkat(Uri videoInfoUri) {
        String videoInfo = null;

        if (DocumentsContract.isDocumentUri(activity, videoInfoUri) && DocumentsContract.getDocumentId(videoInfoUri).contains(":")) {
            String docId = DocumentsContract.getDocumentId(videoInfoUri);
            String[] split = docId.split(":");
            // A document id has the form "type:id". An id without ":" is skipped above, so the
            // later lookups run.
            String id = split[1];

            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Video.Media._ID + "=?";

            // Looks up the part after the ':' as the _ID of a row in the external video table and
            // reads that row's file path.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[] { id }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    videoInfo = cursor.getString(columnIndex);
                }

                cursor.close();
            }
        }

        return videoInfo;
    }

    @Override
    public void photoDelClick(int pos) {
        if(newPhotoList.size() > 0 && newPhotoList.get(pos) != null && newPhotoList.get(pos).isFile()) {
            newPhotoList.get(pos).delete();
            newPhotoList.remove(pos);
        }

        photoList.remove(pos);

        photoAdapter.notifyDataSetChanged();

        if(photoList.size() == 0) {
            photoArea.setVisibility(View.GONE);
        } else {
            photoArea.setVisibility(View.VISIBLE);
        }

        photoCountText.setText(String.valueOf(photoList.size()));
    }

    /**
     * Deletes the cached copies from disk but leaves the list itself untouched.
     */
    private void clearCache () {
        // 이미지
        for (File f : newPhotoList) {
            if (f != null && f.isFile()) {
                f.delete();
            }
        }
    }

    @Override
    public void onBack() {
        clearCache();

        if(itemEditList.size() > 0) {
            Util.hideKeyboard(itemEditList.get(0));
        }

        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The options menu is shared with other screens, so every other action is hidden
        // explicitly and only save is shown.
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
        // Stacked fragments share the activity's options menu, so only the topmost instance of
        // this form acts. It returns true even for an item it does not handle.
        if(!(activity.getTopFragment() instanceof CampApplySubmitActivity)) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.save:
                save();
                break;
            case android.R.id.home:
                onBack();
                break;
        }

        return true;
    }
}
