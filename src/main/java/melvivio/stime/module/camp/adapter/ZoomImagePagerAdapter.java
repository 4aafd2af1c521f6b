/*
 * Shows a post's photos as swipeable, zoomable pages, one for each entry in the post's photo list.
 * For each page, the text before any colon in the entry is taken as the file name. It is combined
 * with the metadata scheme, the photo view path and the camp host into a URL that Glide fetches as
 * a bitmap. When the bitmap arrives it is loaded into the page's ImageView and a PhotoViewAttacher
 * is attached for zooming. Without metadata the page is still added but stays empty.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomImagePagerAdapter extends PagerAdapter {
    private Context context;
    private Camp camp;
    private CampPost post;
    /**
     * Replaced whenever a page's bitmap arrives, so it refers only to the most recently loaded
     * page.
     */
    private PhotoViewAttacher attacher;
    private BaseApp app;

    public ZoomImagePagerAdapter(Context context, Camp camp, CampPost post) {
        this.context = context;
        this.post = post;
        this.camp = camp;

        app = (BaseApp)context.getApplicationContext();
    }

    @Override
    public int getCount() {
        if (post == null || post.getPhotoList() == null) return 0;
        return post.getPhotoList().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (post == null || post.getPhotoList() == null) return null;

        String fname = post.getPhotoList()[position];
        if(fname.contains(":")) {
            String[] fields = fname.split(":");
            // split drops trailing empty strings, so an entry of just ":" gives an empty array;
            // fields[0] then throws, the exception is logged and fname keeps the whole entry.
            try {
                fname = fields[0];
            }
            catch(Exception e) {
                Debug.err(e);
            }
        }

        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setPadding(10, 10, 10, 10);

        try {
            if(app.metaDataExist()) {
                MetaData meta = BaseApp.getMetaData();
                String scheme = meta.getScheme();
                String path = meta.getViewUrls("cafe_post_photo");

                String photoUrl = String.format("%s://%s%s?%s", scheme, camp.getHost(), path, "fname=" + fname);
                RequestBuilder requestBuilder = Glide.with(context)
                        .asBitmap()
                        .load(photoUrl)
                        .fitCenter();

                // The no-argument CustomTarget asks Glide for the bitmap at its original size;
                // fitting to the view happens when it is loaded into the ImageView.
                requestBuilder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(bitmap != null) {
                            ((RequestBuilder)Glide.with(context).load(bitmap).fitCenter()).into(imageView);
                            // A new attacher is created for each page whose bitmap arrives,
                            // enabling pinch zoom and pan on that ImageView.
                            attacher = new PhotoViewAttacher(imageView);
                            attacher.update();
                        }
                        else {
                            Toast.makeText(context, R.string.image_oom, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            }

            container.addView(imageView, 0);

            return imageView;
        }
        catch(Exception e) {
            Debug.err(e);
        }

        // Any exception while building the page, such as a null camp, ends here with null and no
        // view added to the container.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView)object);
    }
}
