package melvivio.stime.module.camp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampPostAdapter;
import melvivio.stime.module.camp.fragment.CampPostFragment;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static melvivio.stime.module.camp.CampPostViewActivityTest.pick;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post from the camp's write button: gallery photos, the camera, a video, an application form. */
@RunWith(RobolectricTestRunner.class)
public class CampPostEditorTest extends CampTestSupport {

    /** The phone's pictures as MediaStore lists them: one photo in the "Camera" folder. */
    public static class Pictures extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = columns[i].equals(MediaStore.MediaColumns.DATA) ? path : "Camera";
            rows.addRow(row);
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Carol's camp allows videos; its write button opens the editor. */
    private static MainActivity editor() {
        BaseApp app = signIn("carol@stime.example", "carol1234");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = openCamp("10", "Photo Club");
        main.findViewById(R.id.writePostBtn).performClick();
        top(main, CampPostEditActivity.class);
        return main;
    }

    /** Saves the post, then finds it in the camp's feed pulled to refresh. */
    private static CampPost save(MainActivity main, String text) {
        ((EditText) main.getTopFragment().getView().findViewById(R.id.textField)).setText(text);
        shadowOf(main).clickMenuItem(R.id.save);
        waitFor(() -> main.getTopFragment() instanceof CampMainActivity);
        ((CampPostFragment) home(main).getFragment(CampMainActivity.Post_F)).onRefresh();
        CampPostAdapter feed = (CampPostAdapter) ((RecyclerView) main.findViewById(R.id.campPostListView)).getAdapter();
        CampPost[] post = {null};
        waitFor(() -> {
            for (int i = 0; i < feed.getItemCount(); i++)   // type 1: the loading footer
                if (feed.getItemViewType(i) != 1 && feed.getItem(i) instanceof CampPost && text.equals(((CampPost) feed.getItem(i)).getText()))
                    post[0] = (CampPost) feed.getItem(i);
            return post[0] != null;
        });
        return post[0];
    }

    private static void writePicture(OutputStream out) throws Exception {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void writesPostWithGalleryPhoto() throws Exception {
        MainActivity main = editor();
        File photo = new File(app().getFilesDir(), "beach.png");
        writePicture(new FileOutputStream(photo));
        Pictures.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Pictures.class, "media");

        main.findViewById(R.id.photoBtn).performClick();
        pick(0);
        ListView folders = top(main, GalleryFolderListActivity.class).findViewById(R.id.folderList);
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        GridView grid = top(main, GalleryListActivity.class).findViewById(R.id.imageGrid);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        shadowOf(main).clickMenuItem(R.id.save);
        TextView count = top(main, CampPostEditActivity.class).findViewById(R.id.photoCount);
        waitFor(() -> "1".equals(count.getText().toString()));

        assertEquals(1, save(main, "At the beach " + System.nanoTime()).getPhotoList().length);
    }

    @Test
    public void writesPostWithCameraPhotoAndVideo() throws Exception {
        MainActivity main = editor();
        View editor = main.getTopFragment().getView();
        editor.findViewById(R.id.photoBtn).performClick();
        pick(1);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes the shot to the file behind the given address and answers OK.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new FileOutputStream(new File(main.getExternalCacheDir(), shot.getLastPathSegment())));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("1", ((TextView) editor.findViewById(R.id.photoCount)).getText().toString());

        File clip = new File(app().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) { out.write("our own clip".getBytes()); }
        String path = clip.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        editor.findViewById(R.id.videoBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.videoArea).getVisibility());

        CampPost post = save(main, "Our first clip " + System.nanoTime());
        assertEquals(1, post.getPhotoList().length);
        String played = BaseApp.getMetaData().getSubImgHost() + BaseApp.getMetaData().getVodDir("camp_vod") + post.getVideo();   // as the post view plays it
        assertArrayEquals(Files.readAllBytes(clip.toPath()), new URL(played).openStream().readAllBytes());
    }

    @Test
    public void writesPostWithApplicationForm() {
        MainActivity main = editor();
        main.getTopFragment().getView().findViewById(R.id.applyBtn).performClick();
        View form = top(main, CampApplySettingActivity.class);
        ((EditText) form.findViewById(R.id.titleField)).setText("Photo walk, Sat. 7pm");
        ((EditText) form.findViewById(R.id.itemField)).setText("Your camera: model");
        form.findViewById(R.id.endDateBtn).performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        end.updateDate(2030, 0, 1);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(main).clickMenuItem(R.id.save);
        View editor = top(main, CampPostEditActivity.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.applyArea).getVisibility());
        // The preview shows the form as typed; what is sent stays encoded.
        assertEquals("Photo walk, Sat. 7pm", ((TextView) editor.findViewById(R.id.applyPreTitle)).getText().toString());
        ListView questions = editor.findViewById(R.id.applyPreItemList);
        assertEquals("Your camera: model", ((TextView) questions.getAdapter().getView(0, null, questions).findViewById(R.id.itemTitle)).getText().toString());

        assertTrue(save(main, "Join the walk " + System.nanoTime()).getApply().startsWith(Define.gtEnc("Photo walk, Sat. 7pm") + ";"));
    }
}
