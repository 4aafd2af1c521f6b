/*
 * Lists the device's image folders, each with a count and a sample image, and opens a folder's
 * image list when it is tapped. categorize reads every external image's path and folder name
 * through MediaStore, newest first, into three index-aligned lists shared with
 * GalleryFolderAdapter. The image limit, the list of already selected images and the request code
 * come from the fragment arguments and are handed on unchanged to GalleryListActivity.
 */
package melvivio.stime.module.camp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.GalleryFolderAdapter;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;

public class GalleryFolderListActivity extends BaseFragment {

    /**
     * Replaced by the list from the arguments in onCreateView and passed on as it stands.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private int imgLimit;

    /**
     * pathList, nameList and countList are parallel: index i of each describes the same folder.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<Integer> countList = new ArrayList<>();

    private GalleryFolderAdapter folderAdapter;
    private ListView forderList;

    public GalleryFolderListActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.gallery_folder_list, container, false);
        Bundle savedData = getArguments();

        // getArguments must not be null here; this screen expects imgLimit, imgList and
        // requestCode in its arguments.
        imgLimit = savedData.getInt("imgLimit");
        imgList = savedData.getStringArrayList("imgList");
        requestCode = savedData.getInt("requestCode");

        settingToolBar(view);

        bindUIComponents(view);
        bindListeners();

        // Runs after bindUIComponents because it ends by refreshing folderAdapter, which is made
        // there.
        categorize();

        return view;
    }

    private void settingToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.gallery));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(final View view) {
        forderList = (ListView) view.findViewById(R.id.folderList);

        folderAdapter = new GalleryFolderAdapter(activity, pathList, nameList, countList);

        forderList.setAdapter(folderAdapter);
    }

    private void bindListeners() {
        forderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on nameList, so the clicked position picks the same
                // folder's name.
                String folderName = nameList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("folder", folderName);
                bundle.putInt("imgLimit", imgLimit);
                bundle.putStringArrayList("imgList", imgList);
                bundle.putInt("requestCode", requestCode);

                activity.fragmentFinish(GalleryFolderListActivity.this);

                activity.fragmentPush(GalleryListActivity.class, bundle);
            }
        });
    }

    /**
     * Rows come newest first, so the first row seen for a folder gives it its newest image as the
     * sample path. Example: rows in folders A, B, A give nameList [A, B], countList [2, 1], and
     * pathList holding the newest A path and the B path.
     */
    public void categorize() {
        String[] cursorColumnData = new String[]
            { MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursorColumnData, null, null, "date_added desc ");

        // An empty result leaves all three lists empty; the cursor is closed on both branches.
        if (cursor != null && cursor.getCount() > 0) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            try {
            while (cursor.moveToNext()) {
                String currentFolderName = cursor.getString(nameIndex);
                if (!nameList.contains(currentFolderName)) {
                    nameList.add(currentFolderName);
                    countList.add(1);
                    try {
                        String currentFilePath = cursor.getString(dataIndex);
                        pathList.add(currentFilePath);
                    } catch (Exception e) {
                        Debug.err(e);
                        nameList.remove(nameList.size()-1);
                    }
                } else {
                    // Scans the whole list for the folder's index. TextUtils.equals treats two
                    // nulls as equal, so images with no folder name are all counted under one null
                    // entry.
                    for (int i = 0; i < nameList.size(); i++) {
                        if (TextUtils.equals(nameList.get(i), currentFolderName)) {
                            int count = countList.get(i);
                            countList.set(i, count + 1);
                        }
                    }
                }
            }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.save).setVisible(false);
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
        // Returns false when another fragment is on top, leaving the event to it; otherwise every
        // item is consumed, and only home closes this screen.
        if (!(activity.getTopFragment() instanceof GalleryFolderListActivity)) {
            return false;
        }

        if (item.getItemId() == android.R.id.home) {
            onBack();
        }

        return true;
    }

}
