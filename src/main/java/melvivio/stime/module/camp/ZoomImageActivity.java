/*
 * Shows a full-screen, zoomable view of images attached to a camp post and lets the user save the
 * current photo to the device gallery. The fragment reads the camp, post, starting index and image
 * type from its arguments. It then either loads a single vote image through Glide into a
 * pinch-zoom ImageView, or pages through the post's photos with a ViewPager. A page listener keeps
 * currentPosition in step with the pager, and the save button uses it to pick which photo
 * saveImage downloads. Saving first checks storage permissions, may ask through a dialog, and
 * resumes through onPermissionResult once the request returns.
 */
package melvivio.stime.module.camp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.ZoomImagePagerAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomImageActivity extends BaseFragment {

    // UI 컴포넌트
    private ImageView imageView;
    /**
     * Wraps imageView to add pinch zoom; it has to be told to update whenever the bitmap changes.
     */
    private PhotoViewAttacher attacher;
    private ViewPager viewPager;
    private Button saveBtn;

    /**
     * Request code passed to requestPermissions and matched again in onPermissionResult.
     */
    private final static int PERMISSIONS_REQUEST_STORAGE = 1;

    // 외부에서 전달받는 데이터
    private CampPost post;                                  // post 객체
    private Camp camp;                                      // camp 객체
    private String type;                                    // 이미지 종류
    /**
     * Starting index from the arguments; for vote images showVoteImage may shift it by one to skip
     * an empty leading entry.
     */
    private int key;                                        // 현재 키

    /**
     * Index of the photo currently shown in the pager, read by the background save task; it starts
     * at key and changes on every page selection.
     */
    private int currentPosition;                            // 현재 페이지 포지션

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.zoom_view, container, false);

        Bundle bundle = getArguments();

        camp = null;
        post = null;

        // Without arguments, camp and post stay null and key keeps its default of 0.
        if(bundle != null) {
            camp = (Camp) bundle.getSerializable("camp");
            post = (CampPost) bundle.getSerializable("post");
            key = bundle.getInt("index");
            type = bundle.getString("type");
        }

        //~ 페이지 위치 변경시 위치 지정에 필요
        currentPosition = key;

        // UI 컴포넌트 바인딩 및 리스너 바인딩
        bindUIComponents(view);
        bindListeners();

        // 투표 사진
        if(type.equals("vote") && post.getVote() != null && !post.getVote().isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
            showVoteImage();
        }
        // 일반 첨부
        else if(type.equals("photo")) {
            imageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
            ZoomImagePagerAdapter photoViewPagerAdapter = new ZoomImagePagerAdapter(activity, camp, post);
            viewPager.setAdapter(photoViewPagerAdapter);
            // Keeps one page on each side alive, so swiping back and forth does not reload
            // neighbouring photos.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(key);
        }
        return view;
    } // onCreateView

    // UI 컴포넌트 바인딩
    private void bindUIComponents(View root) {
        // 루트 위치 지정
        rootArea = root.findViewById(R.id.rootArea);

        imageView = (ImageView) root.findViewById(R.id.imageView);
        // Attached once here; showVoteImage calls attacher.update after setting the bitmap so the
        // zoom bounds match the new image.
        attacher = new PhotoViewAttacher(imageView);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        saveBtn = (Button) root.findViewById(R.id.photoSaveBtn);
    }

    // 리스너 바인딩
    private void bindListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With both read and write granted, the photo is saved at once with no prompt.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                }
                else {
                    final String[] permissionStr;
                    // 10 버전 초과
                    if(Build.VERSION.SDK_INT > 29) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissionStr = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
                        } else {
                            permissionStr = new String[] {"A"};
                        }
                    }
                    // 이하 버전
                    else {
                        // At API 29 and below the file is written straight to public storage, so
                        // write is requested together with read when it is missing.
                        if( ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissionStr = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        }
                        else {
                            permissionStr = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.alert));
                    builder.setMessage(activity.getString(R.string.storage_permission_msg));
                    builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // The result arrives later through onPermissionResult, which starts
                            // the save.
                            ActivityCompat.requestPermissions(activity, permissionStr, PERMISSIONS_REQUEST_STORAGE);
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Disagree, Do nothing and dismiss
                            dialog.dismiss();
                        }
                    });
                    // Only real permission names show the dialog; the marker case saves without
                    // asking.
                    if (!permissionStr[0].equals("A")) {
                        builder.show();
                    } else {
                        saveImage();
                    }
                }
            }
        });

        // Only onPageSelected does work: it records the visible page so the save button picks the
        // matching photo.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // 현재 선택된 포지션
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void saveImage() {
        // Nothing is saved without a post and a photo list; all network and disk work runs off the
        // main thread in the task below.
        if(post != null && post.getPhotoList() != null) {
            AsyncTask<Void, Void, Uri> asyncTask = new AsyncTask<Void, Void, Uri>() {
                @Override
                protected Uri doInBackground(Void... params) {
                    // Returns null, so no toast appears, when metadata is missing, the download
                    // cannot be decoded, or any step throws; the catch below logs and falls
                    // through to that null.
                    if(app.metaDataExist()) {
                        try {
                            String fname = post.getPhotoList()[currentPosition];

                            // 이미지 이름에 ':'가 포함되면 앞부분만 사용
                            if(fname.contains(":")) {
                                String[] fnameData = fname.split(":");
                                try {
                                    fname = fnameData[0];
                                } catch (Exception e) {
                                    Debug.err(e);
                                }
                            }

                            // The saved name takes the form thankyouage_yyyyMMdd_HHmmss.jpg,
                            // formatted in the device's default locale.
                            long now = System.currentTimeMillis();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());    // 년월일_시분초
                            String nowStr = formatter.format(new Date(now));
                            String saveStr = "thankyouage_" + nowStr + ".jpg";

                            MetaData mData = BaseApp.getMetaData();
                            String scheme = mData.getScheme();
                            String urls = mData.getViewUrls("cafe_post_photo");
                            String url = String.format("%s://%s%s?fname=%s", scheme, camp.getHost(), urls, fname);
                            URL imgUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();

                            String cookieStr = Util.getAuthCookie(app.getGSession());

                            conn.setRequestProperty("Cookie", cookieStr);
                            conn.connect();

                            Bitmap bmp = null;
                            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                            bmp = BitmapFactory.decodeStream(bis);
                            bis.close();
                            // decodeStream yields null for data it cannot decode, which ends the
                            // save without writing a file.
                            if(bmp == null) {
                                return null;
                            }

                            // 10버전보다 크면 MediaStore로 저장
                            if(android.os.Build.VERSION.SDK_INT > 29) {
                                String folderPath = Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name);
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, saveStr);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                values.put(MediaStore.Images.Media.RELATIVE_PATH, folderPath);

                                Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                Uri insertedUri = getContext().getContentResolver().insert(collection, values);

                                OutputStream fos = getContext().getContentResolver().openOutputStream(insertedUri);
                                // Written as JPEG at quality 100, the highest setting, whatever
                                // the source format was.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                return insertedUri;
                            }
                            else {
                                // 앱 이름의 사진 저장 폴더가 없으면 생성한다.
                                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getString(R.string.app_name));
                                if(!file.exists()) {
                                    file.mkdirs();
                                }

                                File saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "/" + getString(R.string.app_name) + "/" + saveStr);
                                saveFile.createNewFile();

                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                                bos.flush();
                                bos.close();
                                // A file Uri is returned so onPostExecute can pass it to the media
                                // scanner.
                                return Uri.fromFile(saveFile);
                            }
                        } catch (Exception e) {
                            Debug.err(e);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Uri uri) {
                    // Runs on the main thread after the download; the scan broadcast asks the
                    // media scanner to index the saved image so galleries list it.
                    try {
                        // 저장 실패 시 성공 메시지를 띄우지 않음
                        if (uri == null) {
                            return;
                        }
                        toast(R.string.photo_save_success);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        activity.sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                }
            };
            // The thread pool executor lets this save run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // 투표 사진 출력
    private void showVoteImage() {
        if(post != null && post.getVote() != null) {
            String votes = post.getVote();
            // The vote string is split on "::", its third field on backticks, each entry on "#&"
            // and the file part on ":". Example: a third field "`a#&x.jpg:1`b#&y.jpg" gives
            // entries "", "a#&x.jpg:1", "b#&y.jpg"; the empty first entry moves key 0 to 1, so
            // "x.jpg:1" is chosen and trimmed to "x.jpg".
            String[] split = votes.split("::");
            String[] imgArr = split[2].split("`");
            // 키 값 조정
            if(imgArr[0].isEmpty()) {
                key += 1;
            }
            String img = imgArr[key].split("#&")[1];
            String imgResult = img.split(":")[0];

            try {
                // Without metadata no URL can be built and the image view stays empty.
                if(app.metaDataExist()) {
                    MetaData mData = BaseApp.getMetaData();
                    String scheme = mData.getScheme();
                    String urls = mData.getViewUrls("cafe_post_vote");
                    String fname = "fname=" + imgResult;
                    String url = String.format("%s://%s%s?%s", scheme, camp.getHost(), urls, fname);

                    // Glide.with(this) ties the load to this fragment's lifecycle; the custom
                    // target receives the decoded bitmap so it can be set by hand and the zoom
                    // attacher refreshed.
                    Glide.with(this)
                            .asBitmap()
                            .load(url)
                            .fitCenter()
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // A null bitmap shows the out-of-memory message instead of an
                                    // image.
                                    if(bitmap != null) {
                                        imageView.setImageBitmap(bitmap);
                                        attacher.update();
                                    }
                                    else {
                                        Toast.makeText(activity, R.string.image_oom, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) { }
                            });
                }
            } catch (Exception e) {
                Debug.err(e);
            }
        }
    }

    /**
     * Called with a request code from the host; on the storage code it retries the save, which
     * runs its own null and metadata checks.
     */
    @Override
    public void onPermissionResult(int permission) {
        // 권한 요청 응답 처리 (Storage 권한만 예외처리)
        if(permission == PERMISSIONS_REQUEST_STORAGE) {
            saveImage();
        }
    }

    /**
     * Back navigation is delegated to the host activity's fragmentFinish with this fragment.
     */
    @Override public void onBack() {
        activity.fragmentFinish(this);
    }

}
