/*
 * Binds rows of string maps into preview cells that show a title, an optional photo and a divider
 * line. getView reuses cells through a ViewHolder tag and resets the photo. For type "vote" rows
 * with a non-empty "photoUrl", a cached local file is decoded to a thumbnail on a background
 * AsyncTask, while other URLs go through Glide. thumbTasks links each ImageView to its pending
 * thumbnail task, so a recycled cell can cancel the stale one before it is rebound.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

public class CampPostEditPreviewAdapter extends BaseAdapter {


	private ArrayList<HashMap<String, String>> hashData;
	private int layoutResId;
	private LayoutInflater layoutInflater;
	private BaseApp app;
	private String type = "";
	/**
	 * Keyed by the recycled ImageView; an entry stays until the next cancelThumbTask call for that
	 * view removes it or imageLoader replaces it.
	 */
	private HashMap<ImageView, AsyncTask<Void,Void,Bitmap>> thumbTasks = new HashMap<>();

	public CampPostEditPreviewAdapter(Context context, ArrayList<HashMap<String, String>> hashData, String type) {
		this.hashData =hashData;
		this.type = type;

		this.layoutResId = R.layout.camp_post_edit_preview_cell;
		this.app = (BaseApp) context.getApplicationContext();

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return (hashData == null) ? 0:hashData.size();
	}

	public HashMap<String, String> getItem(int id) {
		return (hashData == null) ? null:hashData.get(id);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if(convertView == null) {

			convertView = layoutInflater.inflate(layoutResId, parent, false);
			
			holder = new ViewHolder();

			holder.itemPhoto = (ImageView)convertView.findViewById(R.id.itemPhoto);
			holder.itemTitle = (TextView)convertView.findViewById(R.id.itemTitle);
			holder.itemUnderLine = convertView.findViewById(R.id.itemUnderLine);

			convertView.setTag(holder);
		}
		else {

			holder = (ViewHolder)convertView.getTag();
		}

		// Hiding and cancelling on every bind keeps a recycled cell from showing the previous
		// row's photo, or from receiving it later from an unfinished task.
		holder.itemPhoto.setVisibility(View.GONE);
		cancelThumbTask(holder.itemPhoto);

		if(type.equals("vote")) {

			// In vote mode, every row map must hold non-null "photoUrl", "isCache", "isMember" and
			// "title" values.
			if(!hashData.get(position).get("photoUrl").isEmpty()) {

				holder.itemPhoto.setVisibility(View.VISIBLE);

				String photoUrl = hashData.get(position).get("photoUrl");

				if(hashData.get(position).get("isCache").equals("true")) {

					// Clearing Glide's request on this view stops an earlier Glide load from
					// landing over the thumbnail decoded below.
					Glide.with(convertView).clear(holder.itemPhoto);
					imageLoader(holder.itemPhoto, photoUrl);
				}
				else {

					if(hashData.get(position).get("isMember").equals("true")) {

						Glide.with(convertView)
								.load(photoUrl)
								.error(R.drawable.profile_default_square)
								.fitCenter()
								.into(holder.itemPhoto);
					}
					else {

						// Non-member photos skip both the memory and the disk cache, so each bind
						// fetches the image again.
						Glide.with(convertView)
								.load(photoUrl)
								.fitCenter()
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.NONE)
								.into(holder.itemPhoto);
					}
				}
			}

			// Numbering starts at one: position 0 with title "Apple" shows "1. Apple".
			String menuText = String.valueOf(position+1)+". "+hashData.get(position).get("title");

			holder.itemTitle.setText(menuText);
		}
		else {

			holder.itemTitle.setText(hashData.get(position).get("title"));
		}
		
		// Only the last row drops its divider: with 3 rows, position 2 gives 3 == size.
		if(position+1 == hashData.size()) {

			holder.itemUnderLine.setVisibility(View.GONE);
		}
		else {

			holder.itemUnderLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	private class ViewHolder {

		ImageView itemPhoto;
		TextView itemTitle;
		View itemUnderLine;
	}

	/**
	 * Decodes the file at path into a thumbnail bounded by 250 by 250 off the main thread, and
	 * registers the task under imageView so cancelThumbTask can stop it.
	 */
	private void imageLoader(ImageView imageView, String path) {

		AsyncTask<Void,Void,Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected void onPreExecute() {

				// Blanks the view before decoding so the old bitmap is not shown in the meantime.
				imageView.setImageBitmap(null);
				super.onPreExecute();
			}

			@Override
			protected Bitmap doInBackground(Void... voids) {

				try {

					return Util.makeThumb(new File(path), 250, 250);
				}
				catch(Exception e) {

					// A failed decode is logged and yields null, which leaves the view blank.
					Debug.err(e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				// AsyncTask skips onPostExecute for a cancelled task, so a cancelled thumbnail
				// never reaches a reused view.
				imageView.setImageBitmap(result);
			}
		};

		thumbTasks.put(imageView, task);
		// The thread pool lets several thumbnails decode in parallel instead of queuing on
		// AsyncTask's serial default executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void cancelThumbTask(ImageView imageView) {

		// cancel(false) lets a running decode finish but keeps its result from being posted to the
		// view.
		AsyncTask<Void,Void,Bitmap> previous = thumbTasks.remove(imageView);

		if(previous != null) {

			previous.cancel(false);
		}
	}
}
