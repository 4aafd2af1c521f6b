/*
 * Lists comment writers as taggable users; each cell shows a profile photo and a camp name and is
 * reused through a ViewHolder tag. The photo loads with Glide only when app metadata is present.
 * The current user's own comments use the main profile URL, other writers use the thumbnail URL,
 * and a failed load falls back to the default side profile drawable.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.CampPostComment;
import melvivio.stime.module.util.Util;

public class CampUserTagAdapter extends BaseAdapter {

	/**
	 * Held by reference and read directly in getCount, so it must not be null.
	 */
	private ArrayList<CampPostComment> data;
	private LayoutInflater layoutInflater;
	private int layoutResId;
	private BaseApp app;

	public CampUserTagAdapter(Context context, ArrayList<CampPostComment> data) {

		this.data = data;

		this.layoutResId = R.layout.camp_user_tag_cell;
		this.app = (BaseApp)context.getApplicationContext();

		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public CampPostComment getItem(int i) {

		return data.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;

		if(view == null) {

			view = layoutInflater.inflate(layoutResId, viewGroup, false);
			
			holder = new ViewHolder();
			
			holder.profilePhoto = (ImageView)view.findViewById(R.id.profilePhoto);
			holder.uname = (TextView)view.findViewById(R.id.uname);

			view.setTag(holder);
		}
		else {
			
			holder = (ViewHolder)view.getTag();
		}

		CampPostComment comment = data.get(i);

		// The photo load is skipped when metadata is missing, since the profile URL is built from
		// it.
		if(this.app.metaDataExist()) {

			String profileUrl = "";

			// A match with the signed-in user's code picks the main image; any other writer gets
			// the thumbnail.
			if(this.app.getMyCode().equals(data.get(i).getWriterCode())) {

				profileUrl = Util.getProfileMainUrl(BaseApp.getMetaData(), comment.getWriterCode());
			}
			else {

				profileUrl = Util.getProfileThumbUrl(BaseApp.getMetaData(), comment.getWriterCode());
			}

			Glide.with(view).load(profileUrl).error(R.drawable.side_profile_default).fitCenter().into(holder.profilePhoto);
		}

		// Shows the writer's camp-specific name taken from the comment.
		holder.uname.setText(comment.getWriterCampUname());

		return view;
	}

	private class ViewHolder {

		ImageView profilePhoto;
		TextView uname;
	}
}
