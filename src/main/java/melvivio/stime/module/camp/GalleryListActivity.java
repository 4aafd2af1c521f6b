/*
 * Shows every image in one MediaStore folder as a three-column grid of thumbnails and lets the
 * user pick up to a limit, numbering each pick by its order. The query fills imgPath and imgCheck
 * side by side. GalleryAdapter decodes thumbnails off the UI thread with BitmapWorkerTask, linking
 * each cell to its task through AsyncDrawable and storing results in imageCache by position. The
 * picks live in imageList, which arrives in the arguments. That list is handed back either to the
 * folder list (on back) or to the caller as the result (on save).
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

public class GalleryListActivity extends BaseFragment {
	/***
	 * 폴더 내부 이미지 리스트
	 ***/
	
	private GalleryAdapter galleryAdapter;
	/**
	 * Bucket display name used as the MediaStore filter; imageLimit is the most images the user
	 * may pick.
	 */
	private String folderName;
	private int imageLimit;
	/**
	 * True only while the grid flings; getView skips all thumbnail loading while it is set.
	 */
	private boolean isScroll = false;
	/**
	 * imgPath and imgCheck are index-aligned: entry i of imgCheck tells whether image i of imgPath
	 * is picked.
	 */
	private ArrayList<String> imgPath = new ArrayList<>();
	private ArrayList<Boolean> imgCheck = new ArrayList<>();
	/**
	 * Picked paths in pick order; a path's badge number is its index plus one, so the order here
	 * is what the user sees.
	 */
	private ArrayList<String> imageList = new ArrayList<>();
	/**
	 * Holds at most 150 thumbnails, counted per entry, keyed by boxed grid position; filled by
	 * makeBitmap on worker threads and emptied when leaving the screen.
	 */
	private LruCache<Object, Bitmap> imageCache = new LruCache<>(150);
	
	@Override
	public View onCreateView(LayoutInflater li, ViewGroup c, Bundle b) {
		super.onCreateView(li, c, b);
		View v = li.inflate(R.layout.gallery_list, c, false);
		// Arguments must be read first: findThumbList needs folderName, and the adapter created in
		// updateUI reads imgPath and imageList in its constructor.
		Bundle args = getArguments();
		folderName = args.getString("folder");
		imageLimit = args.getInt("imgLimit");
		imageList = args.getStringArrayList("imgList");
		requestCode = args.getInt("requestCode");
		settingToolBar(v);
		findThumbList();
		updateUI(v);
		return v;
	}
	
	private void settingToolBar(View v) {
		toolbar = v.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.act_back);
		toolbar.setTitle("");
		
		toolbarTitle = v.findViewById(R.id.toolbarTitle);
		
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Without this the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}
	
	private void findThumbList() {
		String[] projection = { MediaStore.Images.Media.DATA };
		String where = "bucket_display_name=?";
		String[] whereArgs = { String.valueOf(folderName) };
		// Asks only for the file path column of images whose bucket name equals folderName, newest
		// first; a null cursor or no rows leaves both lists empty and the grid blank.
		Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, "date_added desc ");
		
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				String path;
				int pathIdx = c.getColumnIndex(MediaStore.Images.Media.DATA);
				
				path = c.getString(pathIdx);
				imgPath.add(path);
				// Every path gets a false flag so imgPath and imgCheck keep the same length.
				imgCheck.add(false);
			}
			
		}
		if (c != null) {
			c.close();
		}
	}
	
	private void updateUI(View v) {
		GridView imageGrid = v.findViewById(R.id.imageGrid);
		
		galleryAdapter = new GalleryAdapter(activity, imgPath, imgCheck);
		imageGrid.setAdapter(galleryAdapter);
		imageGrid.setOnScrollListener(new GridView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						isScroll = false;
						// When a fling ends, rebinding the visible cells loads the thumbnails that
						// were skipped while isScroll was true.
						galleryAdapter.notifyDataSetChanged();
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						// A finger drag keeps loading on; only flings pause it.
						isScroll = false;
						break;
					case SCROLL_STATE_FLING:
						isScroll = true;
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			}
		});
	}
	
	private class GalleryAdapter extends BaseAdapter {
		private int cellLayoutId;
		private int photoSize;
		private LayoutInflater inflater;
		private ArrayList<String> imgPath;
		private ArrayList<Boolean> imgCheck;
		
		public GalleryAdapter(Context c, ArrayList<String> imgPath, ArrayList<Boolean> imgCheck) {
			this.imgPath = imgPath;
			this.imgCheck = imgCheck;
			cellLayoutId = R.layout.gallery_list_cell;
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initForPhotoView(c);
			
			// Pre-checks each earlier pick that lies in this folder; picks made in other folders
			// stay in imageList but match no index here.
			for (int i = 0; i < imageList.size(); i++) {
				if (this.imgPath.contains(imageList.get(i))) {
					this.imgCheck.set(this.imgPath.indexOf(imageList.get(i)), true);
				}
			}
		}
		
		@Override
		public int getCount() {
			return imgPath.size();
		}
		
		@Override
		public Object getItem(int i) {
			return imgPath.get(i);
		}
		
		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			final View row;
			if (view == null) {
				row = inflater.inflate(cellLayoutId, viewGroup, false);
				holder = new ViewHolder();
				holder.countArea = row.findViewById(R.id.countArea);
				holder.image = row.findViewById(R.id.image);
				holder.count = row.findViewById(R.id.count);
				holder.imageBorder = row.findViewById(R.id.imageBorder);
				// Cells are square, photoSize on each side.
				holder.image.getLayoutParams().width = photoSize;
				holder.image.getLayoutParams().height = photoSize;
				
				row.setTag(holder);
			} else {
				row = view;
				holder = (ViewHolder) row.getTag();
			}
			
			// A recycled cell still shows its old picture, so it is cleared before the new one
			// loads.
			holder.image.setImageBitmap(null);
			final String path = imgPath.get(position);
			if (imageList.size() < imageLimit) {
				// Title shows picks over limit, e.g. "(2/5)"; both branches set the same text.
				toolbarTitle.setText(getString(R.string.gallery) + " (" + imageList.size() + "/" + imageLimit + ")");
			} else {
				toolbarTitle.setText(getString(R.string.gallery) + " (" + imageList.size() + "/" + imageLimit + ")");
			}
			try {
				//스크롤이 아닐때만 로딩
				if (!isScroll) {
					// A cached thumbnail is shown at once; otherwise a task starts only if
					// cancelPotentialWork allows it, and the AsyncDrawable lets later calls find
					// that task from the view.
					if(imageCache.get(position) != null) {
						Bitmap bitmap = imageCache.get(position);
						holder.image.setImageBitmap(bitmap);
					} else if (cancelPotentialWork(path, holder.image)) {
						BitmapWorkerTask task = new BitmapWorkerTask(holder.image, path, position);
						final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
						holder.image.setImageDrawable(asyncDrawable);
						// The thread pool lets several cells decode at once.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				final ViewHolder capturedHolder = holder;
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An unpicked image is appended when under the limit, so its badge, the
						// new list size, equals its 1-based place; at the limit a toast refuses
						// it.
						if (!imgCheck.get(position)) {
							if (imageList.size() < imageLimit) {
								if (!imageList.contains(path)) {
									imageList.add(path);
								}
								
								if(imageList.size() == 0) {
									imageList.add(path);
								}
								imgCheck.set(position, true);

                                capturedHolder.countArea.setVisibility(View.VISIBLE);
								capturedHolder.imageBorder.setVisibility(View.VISIBLE);
                                capturedHolder.count.setText(String.valueOf(imageList.size()));
							} else {
								toast( R.string.item_add_failed );
							}
						} else {
							if (imageList.contains(path)) {
								imageList.remove(path);
							}
							imgCheck.set(position, false);

                            capturedHolder.count.setText("");
                            capturedHolder.countArea.setVisibility(View.GONE);
							capturedHolder.imageBorder.setVisibility(View.GONE);

							// Removing a pick shifts later picks down, so the grid is rebound to
							// renumber them; removing the 2nd of 3 turns the 3rd badge into 2.
							galleryAdapter.notifyDataSetChanged();
						}
						
                        toolbarTitle.setText(getString(R.string.gallery) + " (" + imageList.size() + "/" + imageLimit + ")");
					}
				});

			} catch (Exception e) {
				Debug.err(e);
			}

			// Badges are redrawn on every bind because recycled cells carry the previous
			// position's state.
			if (imgCheck.get(position)) {

				if (imageList.contains(path)) {
					holder.count.setText(String.valueOf(imageList.indexOf(path) + 1));
					holder.countArea.setVisibility(View.VISIBLE);
					holder.imageBorder.setVisibility(View.VISIBLE);
				}
			} else {
                holder.count.setText("");
				holder.countArea.setVisibility(View.GONE);
				holder.imageBorder.setVisibility(View.GONE);
			}

			return row;
		}
		
		private void initForPhotoView(Context c) {
			// Screen width minus the margin split in three; with a 1080 px screen and a 30 px
			// margin each cell is 350 px.
			int grid = Util.toPixel(10.0F, c);
			WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			photoSize = ((size.x - grid) / 3);
		}
		
		/**
		 * Returns a thumbnail that fits width by height with rotation applied, or null when the
		 * path is not a file or decoding fails; a successful result is also cached under position.
		 */
		private Bitmap makeBitmap(String imgPath, int width, int height, int position, int rotationDegrees) {
			Bitmap result = null;
			File f = new File(imgPath);
			
			if (!f.isFile()) {
				return result;
			}
			
			try {
				Matrix matrix = new Matrix();
				
				if (rotationDegrees != 0) {
					matrix.preRotate(rotationDegrees);
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				FileInputStream stream;
				
				// Bounds-only pass reads the image size without allocating pixels; the stream is
				// reopened for the real decode.
				options.inJustDecodeBounds = true;
				stream = new FileInputStream(f);
				BitmapFactory.decodeStream(stream, null, options);
				stream.close();
				
				int imgWidth = options.outWidth;
				int imgHeight = options.outHeight;
				
				// For 90 or 270 degrees the sides are swapped so the fit is computed on the image
				// as it will be displayed.
				if (rotationDegrees == 90 || rotationDegrees == 270) {
					imgWidth = options.outHeight;
					imgHeight = options.outWidth;
				}
				
				// A 4000x3000 photo into 250x250 gives scale max(16, 12) = 16 and a target of
				// 250x187; rotated 90 degrees it gives 187x250.
				float txtScale = Math.max((float) imgWidth / width, (float) imgHeight / height);
				int txtWidth = (int) (imgWidth / txtScale);
				int txtHeight = (int) (imgHeight / txtScale);
				
				stream = new FileInputStream(f);
				options.inJustDecodeBounds = false;
				// The scale is truncated to an integer sample size, which the decoder rounds down
				// to a power of two, so the decoded bitmap is near the target but not exact.
				options.inSampleSize = (int)txtScale;
				result = BitmapFactory.decodeStream(stream, null, options);
				stream.close();

				// Rotates the decoded pixels, then scales to the exact target computed above.
				result = Bitmap.createBitmap(result, 0, 0, options.outWidth, options.outHeight, matrix, true);
				result = Bitmap.createScaledBitmap(result, txtWidth, txtHeight, true);
				
				imageCache.put(position, result);
			} catch (Exception e) {
				Debug.err(e);
				result = null;
			}
			
			return result;
		}
		
		/**
		 * 하나의 이미지 로딩만 유지한다
		 */
		private boolean cancelPotentialWork(String path, ImageView imageView) {
			// Returns true when the view has no running task, or its task has this path or no
			// path, and cancels that task; returns false when the view's task loads another path,
			// and then no new task starts.
			BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			
			if (bitmapWorkerTask != null) {
				if (bitmapWorkerTask.path != null && !bitmapWorkerTask.path.equals(path)) {
					return false;
				} else {
					bitmapWorkerTask.cancel(true);
				}
			}
			
			return true;
		}
		
		/**
		 * imageView에 설정된 bitmapWorkerTask 추출
		 */
		private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
			// Returns null when the view shows anything but an AsyncDrawable, or when the weak
			// task reference has been cleared.
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof AsyncDrawable) {
					AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			}
			
			return null;
		}
		
		private class ViewHolder {
            LinearLayout countArea;
            ImageView image;
            TextView count;
            ImageView imageBorder;
        }
		
		private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
			/**
			 * The weak reference is used to check that the view is still linked to this task;
			 * imgView is the view that is actually updated.
			 */
			private final WeakReference<ImageView> imageViewReference;
			private ImageView imgView;
			private String path;
			private int position;
			
			public BitmapWorkerTask(ImageView imageView,String path, int position) {
				this.imgView = imageView;
				this.path = path;
				this.position = position;
				
				imageViewReference = new WeakReference<>(imageView);
			}
			
			// Decode image in background.
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					ExifInterface exif = new ExifInterface(path);
					// A missing tag reads as 1; only the three rotate values give a rotation, and
					// every other value leaves 0.
					int orientation2 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					int rotationDegree = 0;
					
					switch (orientation2) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotationDegree = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotationDegree = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotationDegree = 270;
							break;
					}
					// Thumbnails are fitted into 250x250 and scaled by the cell's layout size, not
					// by photoSize.
					return makeBitmap(path, 250, 250, position, rotationDegree);
				} catch (Exception e) {
					Debug.err(e);
				}
				return null;
			}
			
			// Once complete, see if ImageView is still around and set bitmap.
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Sets the bitmap only if the view's current drawable still points to this task,
				// so a cell recycled to another position keeps a stale image away.
				if (bitmap != null) {
					final ImageView imageView = imageViewReference.get();
					final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
					
					if (this == bitmapWorkerTask) {
						imgView.setImageBitmap(bitmap);
					}
				}
			}
			
			@Override
			protected void onCancelled() {
				// A cancelled load blanks its view.
				imgView.setImageBitmap(null);
				super.onCancelled();
			}
		}
		
		/**
		 * 비트맵용 TASK 링크
		 */
		private class AsyncDrawable extends BitmapDrawable {
			/**
			 * Weak so the drawable does not keep a finished task alive.
			 */
			private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;
			
			public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
				bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
			}
			
			public BitmapWorkerTask getBitmapWorkerTask() {
				return bitmapWorkerTaskReference.get();
			}
		}
	}

    @Override
    public void onBack() {
	    // Cached thumbnails are dropped before leaving, so the next folder starts with an empty
	    // cache.
	    imageCache.evictAll();
        // Carries folder, limit, picks and request code back to the folder list, which replaces
        // this fragment, so picks survive moving between folders.
        Bundle b = new Bundle();
        b.putString("folder", folderName);
        b.putInt("imgLimit", imageLimit);
        b.putStringArrayList("imgList", imageList);
        b.putInt("requestCode", requestCode);
        activity.fragmentFinish(GalleryListActivity.this);
        activity.fragmentPush(GalleryFolderListActivity.class, b);
    }

    @Override
    public void onPrepareOptionsMenu(Menu m) {
        // Save is the only menu item this screen shows.
        m.findItem(R.id.save).setVisible(true);
        m.findItem(R.id.newPost).setVisible(false);
        m.findItem(R.id.edit).setVisible(false);
        m.findItem(R.id.del).setVisible(false);
        m.findItem(R.id.restore).setVisible(false);
        m.findItem(R.id.playWriteMore).setVisible(false);
        m.findItem(R.id.inviteMore).setVisible(false);
        m.findItem(R.id.moveToCamp).setVisible(false);
        m.findItem(R.id.rightMenuOpen).setVisible(false);
        m.findItem(R.id.campPostSearch).setVisible(false);
        super.onPrepareOptionsMenu(m);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu events reach every fragment, so only the top one acts; the others return false.
        if (!(activity.getTopFragment() instanceof GalleryListActivity)) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBack();
        } else if (itemId == R.id.save) {
	        // Returns the picks to the requester under requestCode, then closes this screen.
	        imageCache.evictAll();
            Bundle b = new Bundle();
            b.putString("folder", folderName);
            b.putInt("imgLimit", imageLimit);
            b.putStringArrayList("imgList", imageList);
            activity.setResultOK(GalleryListActivity.this, requestCode, b);
            activity.fragmentFinish(GalleryListActivity.this);
        }

        return true;
    }
}
