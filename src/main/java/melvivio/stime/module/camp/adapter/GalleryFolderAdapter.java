/*
 * Shows one cell per gallery folder with its name, item count and a thumbnail. It takes three
 * parallel lists that must share order and hold at least data.size() entries each.
 * BitmapWorkerTask decodes each thumbnail off the main thread from the path in data, caches it by
 * position, and shows it with Glide. Each pending task is tied to its ImageView through an
 * AsyncDrawable placeholder, so getView can cancel work left over from a recycled row and
 * onPostExecute can skip a view that another task now owns.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

public class GalleryFolderAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> data;
    private ArrayList<String> nameList = new ArrayList<String>();
    private ArrayList<Integer> countList = new ArrayList<Integer>();
    private int layoutRes;
    private LayoutInflater inflater;
    /**
     * Keys are positions boxed as Integer, so an entry is valid only while that position still
     * means the same folder. Because sizeOf is not overridden, 150 is a count of bitmaps, not
     * bytes.
     */
    private LruCache<Object, Bitmap> imageCache =new LruCache<>(150);

    public GalleryFolderAdapter(Context context, ArrayList<String> data, ArrayList<String> nameList, ArrayList<Integer> countList) {
        this.data = data;
        this.nameList = nameList;
        this.countList = countList;
        layoutRes = R.layout.gallery_folder_cell;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.folderName);
            holder.photo = (ImageView)convertView.findViewById(R.id.image);
            holder.count = (TextView)convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String folderData = data.get(position);
        String folderName = nameList.get(position);
        int count = countList.get(position);

        holder.name.setText(folderName);
        holder.count.setText(String.valueOf(count));

        // Clears any Glide request on the recycled view first, so an earlier load cannot overwrite
        // this row's thumbnail.
        Glide.with(context).clear(holder.photo);

        // A cached bitmap is shown at once. Otherwise a task starts unless this view already has
        // one for the same path.
        if(imageCache.get(position) != null) {
            Bitmap bitmap = imageCache.get(position);
            Glide.with(context).load(bitmap).fitCenter().into(holder.photo);
        }else{
            if (cancelPotentialWork(folderData, holder.photo)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(holder.photo,folderData,position);
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(task);
                // The placeholder is set before the task runs so getBitmapWorkerTask can find the
                // task through the view.
                holder.photo.setImageDrawable(asyncDrawable);
                // THREAD_POOL_EXECUTOR lets several decodes run in parallel instead of queueing on
                // AsyncTask's serial default.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        ImageView photo;
        TextView count;
    }

    /**
     * Returns false when the view already has a task for the same path, so no duplicate is
     * started. A task for a different or null path is cancelled. The method returns true in that
     * case and also when the view has no task.
     */
    private boolean cancelPotentialWork(String folderData, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            if (bitmapData == null || !bitmapData.equals(folderData)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the view is null, when it shows something other than an AsyncDrawable, or
     * when the weakly held task has been collected.
     */
    private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * path is the image to decode and position is the cache slot to fill. The view is kept both
     * directly and through a weak reference.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private String path;
        private ImageView imgView;
        private int position;
        private final WeakReference<ImageView> imageViewReference;

        BitmapWorkerTask(ImageView imageView,String data,int position) {
            imgView = imageView;
            path = data;
            this.position = position;
            imageViewReference = new WeakReference<>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Util.makeThumb is called with 300 and 300. If it returns null, LruCache.put
                // throws on the null value, the catch logs it, and null is returned.
                Bitmap bitmap = Util.makeThumb(new File(path),300,300);
                imageCache.put(position,bitmap);
                return bitmap;
            }catch (Exception e){
                Debug.err(e);
                return null;
            }
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is drawn only if the view still exists and its current placeholder
            // belongs to this task. Otherwise the row has been rebound to other work.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    Glide.with(context).load(bitmap).fitCenter().into(imgView);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the view on cancel removes any Glide request still bound to it.
            Glide.with(context).clear(imgView);
            super.onCancelled();
        }
    }

    /**
     * An empty placeholder whose only job is to carry a weak reference to the task loading into
     * its view.
     */
    private class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        private AsyncDrawable(BitmapWorkerTask bitmapWorkerTask){
            super();
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        private BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

}
