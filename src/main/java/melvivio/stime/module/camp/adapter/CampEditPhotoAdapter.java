/*
 * Shows the photos of a post being edited as a grid of square thumbnails, each with a delete
 * button. Paths containing "gt_" are loaded from a server thumbnail URL built from campHost and
 * app metadata. Any other path is treated as a local file: Glide loads it directly, or, when its
 * EXIF orientation calls for a rotation, makeBitmap decodes and rotates it on a background
 * AsyncTask. Rotated bitmaps are cached by list position together with the path they came from,
 * and getView reuses one only while that path still matches. Delete clicks are forwarded to the
 * top fragment of the hosting MainActivity if it implements CampPostEditClickListener.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.listener.CampPostEditClickListener;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

public class CampEditPhotoAdapter extends BaseAdapter {
    private MainActivity activity;
    private ArrayList<String> data;
    /**
     * Cell side in pixels, set once by initForPhotoView; each ImageView is sized to this minus 25.
     */
    private int photoSize;    
    private LayoutInflater inflater = null;
    private int layoutId;    
    /**
     * Keyed by list position (an autoboxed Integer) and bounded at 100 entries. Only bitmaps
     * produced by makeBitmap, meaning rotated photos, are put here.
     */
    private LruCache<Object, Bitmap> imageCache = new LruCache<Object, Bitmap>(100);
    /**
     * Path each cached bitmap was decoded from, under the same position key. getView compares it
     * with the current path to tell whether the position now holds a different photo.
     */
    private LruCache<Object, String> imagePathCache = new LruCache<Object, String>(100);
    private String campHost;

    public CampEditPhotoAdapter(Context context, ArrayList<String> data, String campHost) {
        // The context must be a MainActivity: the cast throws otherwise, and the delete handler
        // depends on its getTopFragment.
        activity = (MainActivity)context;
        this.data = data;
        this.campHost = campHost;
        layoutId = R.layout.camp_post_edit_photo_cell;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initForPhotoView(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            
            convertView = inflater.inflate(layoutId, parent, false);
            
            holder = new ViewHolder();
            
            holder.photo = (ImageView)convertView.findViewById(R.id.photo);
            // Size is set only when a view is inflated; recycled views keep it. Example: if the
            // padding comes to 30 px on a 1080 px wide screen, photoSize is (1080 - 30) / 4 = 262
            // and the image is 237 px square.
            holder.photo.getLayoutParams().width = photoSize - 25;
            holder.photo.getLayoutParams().height = photoSize - 25;
            holder.delBtn = convertView.findViewById(R.id.delBtn);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Glide.with(activity).clear(holder.photo); //이미지부터 초기화 시킴

        final String path = data.get(position);
        // Records which path this holder now shows, so that a background decode which finishes
        // after the view has been rebound can detect that its result is stale.
        holder.path = path;
        // The "gt_" marker selects the server thumbnail branch. Every other path is read as a
        // local file.
        if(path.contains("gt_")) {
            int pos = path.lastIndexOf(".");
            String fileExt = path.substring(pos + 1);
            String imgName = path.substring(0, pos);
            // Example: "dir/gt_abc.jpg" gives pos at the last dot, imgName "dir/gt_abc", fileExt
            // "jpg" and fileName "dir/gt_abc_thumb.jpg". For a path with no dot, pos is -1 and
            // substring(0, -1) throws.
            String fileName = String.format("%s_thumb.%s", imgName, fileExt);
            String url = String.format("%s://%s%s?mode=thumb&fname=%s"
                    ,BaseApp.getMetaData().getScheme()
                    ,campHost
                    ,BaseApp.getMetaData().getViewUrls("cafe_post_photo")
                    ,fileName
            );
            Glide
                    .with(convertView)
                    .load(url)
                    .fitCenter()
                    .into(holder.photo);
        } else {
            // A cached bitmap is used only when both caches hold this position and the stored path
            // equals the current one. On a mismatch the position now holds another photo, so both
            // stale entries are dropped before reloading.
            if(imageCache.get(position) != null && imagePathCache.get(position) != null) {
                if(imagePathCache.get(position).equals(path)) {
                    Bitmap bitmap = imageCache.get(position);
                    Glide
                            .with(activity)
                            .load(bitmap)
                            .fitCenter()
                            .into(holder.photo);
                } else {
                    imageCache.remove(position);
                    imagePathCache.remove(position);
                    imageLoader(holder, path, position);
                }
            }else {
                imageLoader(holder, path, position);
            }
        }

        // A new listener is set on every bind so that the captured position matches the row. The
        // fragment is looked up at click time; if it does not implement the listener, the click
        // does nothing.
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(activity.getTopFragment() instanceof CampPostEditClickListener) {
					CampPostEditClickListener listener = (CampPostEditClickListener)activity.getTopFragment();
					listener.photoDelClick(position);		    			
				}
			}		
        });
        return convertView;
    }
    
    
    private class ViewHolder {
        ImageView photo;
        View delBtn;
        String path;
    }   
    
    private void initForPhotoView(Context context){
        int padding = Util.toPixel(10, context);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);            
        // Integer division floors the result to whole pixels.
        photoSize = (size.x - padding) / 4;            
    }

    private void imageLoader(final ViewHolder holder, final String path, final int index) {
        final String fileUrl = String.format("file://%s", path);
        try {
            int orientationDegree = 0;
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientationDegree = 270;
                    break;
                default:
                    orientationDegree = 0;
                    break;
            }

            if (orientationDegree != 0) {
                final int tmpRotationDegree = orientationDegree;
                AsyncTask asyncTask = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected void onPreExecute() {
                        Glide.with(activity).clear(holder.photo); //이미지부터 초기화 시킴
                        super.onPreExecute();
                    }

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // Caps the decoded photo at 250 x 250 pixels, keeping its aspect ratio.
                        return makeBitmap(path, 250, 250, index, tmpRotationDegree);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        // Drops the result if the holder has since been rebound to another path. A
                        // null bitmap, from a missing file or a failed decode, is still handed to
                        // Glide.
                        if (!path.equals(holder.path)) return;
                        Glide
                                .with(activity)
                                .load(bitmap)
                                .fitCenter()
                                .into(holder.photo);
                    }
                };

                // Runs on the thread pool so that several cells can decode in parallel instead of
                // queueing on the serial default executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Glide
                        .with(activity.getApplicationContext())
                        .load(fileUrl)
                        .fitCenter()
                        .into(holder.photo);
            }
        }catch (Exception e) {
            Debug.err(e);
        }
    }

    /**
     * Decodes in two passes: first it reads only the image bounds to choose a scale, then it
     * decodes a subsampled bitmap, rotates it and scales it to the exact target. Returns null if
     * the path is not a regular file or if any step throws.
     */
    private Bitmap makeBitmap(String imgPath, int maxX, int maxY, int index, int rotationDegree) {
        File file = new File(imgPath);
        if(!file.isFile()) return null;

        Bitmap retBitmap = null;
        FileInputStream stream = null;
        try {

            Matrix matrix = new Matrix();
            if(rotationDegree != 0) {
                matrix.preRotate(rotationDegree);
            }

            BitmapFactory.Options option = new BitmapFactory.Options();
            // Bounds-only pass: decodeStream returns null here and only fills outWidth and
            // outHeight.
            option.inJustDecodeBounds = true;
            stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, option);
            stream.close();

            int width = option.outWidth;
            int height = option.outHeight;

            // For 90 and 270 degrees, width and height are swapped so that the ratio is computed
            // on the image as it will appear after rotation.
            if(rotationDegree == 90 || rotationDegree == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }


            float widthRatio = width / (float)maxX;
            float heightRatio = height / (float)maxY;
            // The larger ratio makes the result fit both limits. Example: a 4000 x 3000 photo
            // rotated 90 becomes 3000 x 4000, giving ratios 12 and 16. The ratio is 16, so the
            // target is 187 x 250.
            float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;

            int newWidth = (int) (width / ratio);
            int newHeight = (int) (height / ratio);

            stream = new FileInputStream(file);
            option.inJustDecodeBounds = false;
            // The ratio is truncated to an int; BitmapFactory rounds inSampleSize down to a power
            // of 2, so the decoded bitmap can still be larger than the target. After this decode,
            // outWidth and outHeight hold the decoded size, so createBitmap below covers the whole
            // bitmap.
            option.inSampleSize = (int) ratio;
            bitmap = BitmapFactory.decodeStream(stream, null, option);
            stream.close();

            Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, option.outWidth, option.outHeight, matrix, true);
            retBitmap = Bitmap.createScaledBitmap(tmpBitmap, newWidth, newHeight, true);

            // Called from the AsyncTask's background thread. Each entry stores the bitmap and its
            // source path under the same index, and getView checks both.
            imageCache.put(index, retBitmap);
            imagePathCache.put(index, imgPath);

        } catch (Exception e) {
            Debug.err(e);
        }

        return retBitmap;
    }

}
