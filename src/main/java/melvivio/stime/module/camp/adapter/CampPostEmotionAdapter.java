/*
 * Shows the writer's profile photo, a like icon and the writer's camp name for each emotion on a
 * post, reusing cells through a ViewHolder tag. The photo is loaded with Glide only when app
 * metadata is present. The current user's own entry uses the main profile URL, and every other
 * writer gets the thumbnail URL.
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
import melvivio.stime.module.camp.object.CampPostEmotion;
import melvivio.stime.module.util.Util;

public class CampPostEmotionAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount reads its size directly, so it must not be null.
	 */
	private ArrayList<CampPostEmotion> data;
	private LayoutInflater inflater;
	private int layoutResId;
	private BaseApp app;

	public CampPostEmotionAdapter(Context context, ArrayList<CampPostEmotion> data) {

		this.data = data;

		this.layoutResId = R.layout.camp_post_emotion_cell;
		this.app = (BaseApp)context.getApplicationContext();

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public CampPostEmotion getItem(int i) {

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

			view = inflater.inflate(layoutResId, viewGroup, false);
			
			holder = new ViewHolder();
			
			holder.profilePhoto = (ImageView)view.findViewById(R.id.profilePhoto);
			holder.emotion = (ImageView)view.findViewById(R.id.emotion);
			holder.uname = (TextView)view.findViewById(R.id.uname);

			view.setTag(holder);
		}
		else {
			
			holder = (ViewHolder)view.getTag();
		}

		CampPostEmotion emotion = data.get(i);

		// Without metadata no profile URL can be built, so the photo load is skipped for this
		// bind.
		if(this.app.metaDataExist()) {

			String profileUrl = "";

			// Compares the signed-in user's code with the writer code: a match picks the main
			// image, and any other writer gets the thumbnail.
			if(this.app.getMyCode().equals(data.get(i).getWriterCode())) {

				profileUrl = Util.getProfileMainUrl(BaseApp.getMetaData(), emotion.getWriterCode());
			}
			else {

				profileUrl = Util.getProfileThumbUrl(BaseApp.getMetaData(), emotion.getWriterCode());
			}

			// If the URL fails to load, the default side profile drawable is shown.
			Glide.with(view).load(profileUrl).error(R.drawable.side_profile_default).fitCenter().into(holder.profilePhoto);
		}

		// Only state "1" sets an icon; any other state clears the emotion ImageView.
		if(emotion.getState().equals("1")) {

			holder.emotion.setImageResource(R.drawable.icon_like_user);
		}
		else {

			holder.emotion.setImageDrawable(null);
		}

		holder.uname.setText(emotion.getWriterCampUname());

		return view;
	}

	private class ViewHolder {

		ImageView profilePhoto;
		ImageView emotion;
		TextView uname;
	}
}
