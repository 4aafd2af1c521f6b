/*
 * Builds one editable vote option row: a number label, an auto-complete text field and a photo
 * slot that swaps with a placeholder icon. setItem fills the row and picks a loader for the photo:
 * a background thumbnail decode for a local file, or Glide for a remote or user image.
 * setAutoItemField feeds member suggestions to the field's adapter, and getSearchMemberData reads
 * from that same list by position. The chosen member code is kept only as a string set and read by
 * the caller.
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampVoteAutoCompleteAdapter;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

public class CampVoteSettingItem extends LinearLayout {

    private TextView no;
    private ImageView photoIcon;
    private ImageView itemPhoto;
    private AutoCompleteTextView autoItemField;
    private String selectUcode = "";
    /**
     * Always the list most recently passed to setAutoItemField, so positions from the adapter's
     * suggestions index into it.
     */
    private ArrayList<CampMember> searchMemberData = new ArrayList<>();

    public CampVoteSettingItem(Context context) {
        super(context);
        init();
    }

    public CampVoteSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CampVoteSettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camp_vote_setting_cell, this, true);

        no = (TextView) findViewById(R.id.no);
        photoIcon = (ImageView) findViewById(R.id.photoIcon);
        itemPhoto = (ImageView) findViewById(R.id.itemPhoto);
        autoItemField = (AutoCompleteTextView) findViewById(R.id.autoItemField);
    }

    public ImageView getPhotoIcon() {
        return photoIcon;
    }

    public ImageView getItemPhoto() {
        return itemPhoto;
    }

    public void setNo(int no) {
        this.no.setText(String.valueOf(no));
    }

    /**
     * An empty photo path leaves the icon and photo as they were. User images fall back to a
     * default profile drawable on error; other remote images skip Glide's memory and disk caches.
     */
    public void setItem(String item, String postPhoto, boolean isLocalImg, boolean isUser) {
        this.autoItemField.setText(item);
        if (!postPhoto.isEmpty()) {
            photoIcon.setVisibility(View.GONE);
            itemPhoto.setVisibility(View.VISIBLE);
            if (isLocalImg) {
                imageLoader(itemPhoto, postPhoto);
            } else if (isUser) {
                Glide.with(getContext()).load(postPhoto).error(R.drawable.profile_default_square).fitCenter().into(itemPhoto);
            } else {
                Glide.with(getContext()).load(postPhoto).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(itemPhoto);

            }
        }
    }

    /**
     * The adapter is made on the first call and reused later, given the new list through setData,
     * so the field keeps one adapter instance.
     */
    public void setAutoItemField(Context context, ArrayList<CampMember> searchMemberData) {
        this.searchMemberData = searchMemberData;
        CampVoteAutoCompleteAdapter adapter = null;

        if (this.autoItemField.getAdapter() == null) {
            adapter = new CampVoteAutoCompleteAdapter(context, this.searchMemberData);
            this.autoItemField.setAdapter(adapter);
        } else {
            adapter = (CampVoteAutoCompleteAdapter) this.autoItemField.getAdapter();
            adapter.setData(searchMemberData);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Trimmed, so text made only of spaces counts as empty.
     */
    public String getItemText() {
        return this.autoItemField.getText().toString().trim();
    }

    public AutoCompleteTextView getAutoItemField() {
        return autoItemField;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public CampMember getSearchMemberData(int position) {
        return searchMemberData.get(position);
    }

    public void setSelectUcode(String ucode) {
        this.selectUcode = ucode;
    }

    public String getSelectUcode() {
        return selectUcode;
    }

    /**
     * Replaces the photo's layout params with a square of size pixels, so any margins or weight
     * from the layout are dropped.
     */
    public void setImageSize(int size) {
        itemPhoto.setLayoutParams(new LinearLayout.LayoutParams(size, size));
    }

    public void setImage(Bitmap bitmap) {
        photoIcon.setVisibility(View.GONE);
        itemPhoto.setVisibility(View.VISIBLE);

        itemPhoto.setImageBitmap(bitmap);
    }

    public void removeImage() {
        photoIcon.setVisibility(View.VISIBLE);
        itemPhoto.setVisibility(View.GONE);

        itemPhoto.setImageDrawable(null);
    }

    /**
     * Clears the view first so an old image does not show while loading, then decodes a thumbnail
     * of at most 250 by 250 off the main thread. On any failure the error is logged and null is
     * set, which leaves the view blank. The thread pool lets several rows load at the same time.
     */
    private void imageLoader(final ImageView imageView, final String path) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                imageView.setImageBitmap(null);
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(Void... args) {
                try {
                    File file = new File(path);
                    Bitmap getImage = Util.makeThumb(file, 250, 250);

                    return getImage;
                } catch (Exception e) {
                    Debug.err(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                imageView.setImageBitmap(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
