/*
 * Feeds a RecyclerView grid of photo thumbnails, where each item pairs a photo path with its
 * CampPost, followed by footer views appended after the data. Positions below data.size() are
 * photo items, and positions from data.size() on map to footers in the order they were added.
 * Binding the second-to-last position asks the top fragment to load more when it is a
 * LoadMoreListener, so added footers shift which photo triggers it. Thumbnail URLs need the host
 * of the camp held by the fragment passed in. Photo cells and footer frames share one square side
 * computed from the screen width at construction.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Util;

public class CampAlbumAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    private MainActivity activity;
    private Context context;
    private BaseFragment baseFrag;

    private LayoutInflater inflater;
    private ArrayList<Pair<String, CampPost>> data;

    private int layoutId;
    private BaseApp app;

    /**
     * Footer views in display order; each sits at position data.size() plus its index.
     */
    private ArrayList<View> footers = new ArrayList<>();
    /**
     * Side length in pixels of every photo cell and footer frame, set once by initForPhotoView.
     */
    private int photoSize;

    public CampAlbumAdapter(Context context, BaseFragment frag, ArrayList<Pair<String, CampPost>> data) {

        this.activity = (MainActivity) context;
        this.context = context;
        this.baseFrag = frag;

        this.data = data;
        this.layoutId = R.layout.camp_album_cell;

        this.app = (BaseApp) context.getApplicationContext();
        this.inflater = LayoutInflater.from(activity);

        initForPhotoView(context);

    }

    private Camp getCamp() {
        // baseFrag must be a CampMainActivity, or this cast throws when a thumbnail URL is built.
        return ((CampMainActivity) baseFrag).getCamp();

    }

    @Override
    public int getItemCount() {
        // Footers are counted so the RecyclerView reserves positions for them after the photos.
        return data.size() + footers.size();

    }

    public Pair<String, CampPost> getItem(int position) {
        // Returns null only when data is empty; on a non-empty list, a position past its end still
        // throws.
        if (data.size() > 0) {
            return data.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public int getItemViewType(int position) {

        // With 5 photos and 1 footer, positions 0 to 4 are items and position 5 is the footer.
        if (position >= data.size()) {

            return TYPE_FOOTER;

        } else {

            return TYPE_ITEM;

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(layoutId, parent, false);
            return new ViewItemHolder(view);

        } else {

            // A new footer holder is created each time one is requested. Its
            // frame is a square of photoSize.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(photoSize, photoSize));
            return new ViewFooterHolder(frameLayout);

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewItemHolder) {

            ViewItemHolder viewItemHolder = (ViewItemHolder) holder;

            // 最後から2番目のアイテムに到達したとき
            if ((position == getItemCount() - 2) && (activity.getTopFragment() instanceof LoadMoreListener)) {

                // データ(アイテム)を追加する
                ((LoadMoreListener) activity.getTopFragment()).loadMore();

            }

            // When there is no item or no metadata, the load is skipped and the ImageView keeps
            // what it last showed.
            if ((getItem(position) != null) && app.metaDataExist()) {

                String photoPath = getItem(position).first;

                // The thumbnail name puts _thumb before the extension, so "a/b.jpg" becomes
                // "a/b_thumb.jpg". A path with no dot gives -1 here, and substring(0, -1) then
                // throws.
                int dotPosition = photoPath.lastIndexOf(".");

                String type = photoPath.substring(dotPosition + 1);
                String thumbPath = String.format("%s_thumb.%s",
                                                 photoPath.substring(0, dotPosition),
                                                 type);

                // The URL is the scheme, the camp's host and the cafe_post_photo view path, with
                // the thumbnail name passed as fname in thumb mode.
                String photoUrl = String.format("%s://%s%s?mode=thumb&fname=%s",
                                                 BaseApp.getMetaData().getScheme(),
                                                 getCamp().getHost(),
                                                 BaseApp.getMetaData().getViewUrls("cafe_post_photo"),
                                                 thumbPath);

                Glide.with(context).load(photoUrl)
                    .fitCenter().into(viewItemHolder.photo);

            }

        } else {

            ViewFooterHolder viewFooterHolder = (ViewFooterHolder) holder;
            // Subtracting the data count turns the adapter position back into the footer's index.
            View footer = footers.get(position - data.size());
            // A view can have only one parent, so the frame is emptied and the footer is detached
            // from any earlier frame first; otherwise addView throws IllegalStateException.
            viewFooterHolder.base.removeAllViews();
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            viewFooterHolder.base.addView(footer);

            // Each footer must contain an ImageView with id loading, and its animation restarts
            // every time the footer is bound.
            ImageView progress = footer.findViewById(R.id.loading);
            Animation ani = AnimationUtils.loadAnimation(context, R.anim.loading);
            progress.setAnimation(ani);
            ani.start();

        }

    }

    private void initForPhotoView(Context context) {

        // The margin is subtracted before the width is split into three cells: a 1080px screen
        // with a 90px margin gives (1080 - 90) / 3 = 330px.
        int margin = Util.toPixel(30f, context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        this.photoSize = (size.x - margin) / 3;

    }

    public void addFooter(View footer) {
        // Adding a footer that is already present does nothing; a new footer goes last, at
        // getItemCount() - 1 after the add.
        if (!footers.contains(footer)) {
            footers.add(footer);
            notifyItemInserted(getItemCount() - 1);
        }

    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The index is read before removal because the removed position is data.size() plus
            // the footer's former index.
            int index = footers.indexOf(footer);
            footers.remove(footer);
            notifyItemRemoved(data.size() + index);
        }

    }

    private final class ViewFooterHolder extends RecyclerView.ViewHolder {

        FrameLayout base;

        private ViewFooterHolder(View view) {

            super(view);
            this.base = (FrameLayout) view;

        }

    }

    private final class ViewItemHolder extends RecyclerView.ViewHolder {

        ImageView photo;

        private ViewItemHolder(View view) {

            super(view);
            this.photo = view.findViewById(R.id.photo);
            // Setting both sides to photoSize makes each photo cell a square, three to a row.
            this.photo.getLayoutParams().width = photoSize;
            this.photo.getLayoutParams().height = photoSize;

        }

    }

}
