/*
 * Shows each Team as a row with its name, an optional leader and a photo, reusing rows through a
 * ViewHolder kept in the view tag. The list is the instance the caller passes in, so the caller
 * changes it and calls notifyDataSetChanged to refresh the rows.
 */
package melvivio.stime.module.event.play.adapter;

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
import melvivio.stime.module.event.object.Team;

public class TeamSelectAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<Team> data;
	private int layoutId;
	private BaseApp app;

	public TeamSelectAdapter(Context parent, ArrayList<Team> data) {
		this.data = data;
		this.layoutId = R.layout.team_select_cell;
		this.app = (BaseApp) parent.getApplicationContext();
		this.layoutInflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Team getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is simply the row position.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			view = layoutInflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.teamName = (TextView) view.findViewById(R.id.teamName);
			holder.teamLeaderArea = view.findViewById(R.id.teamLeaderArea);
			holder.teamLeader = (TextView) view.findViewById(R.id.teamLeader);
			holder.teamPhoto = (ImageView) view.findViewById(R.id.teamPhoto);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Team t = data.get(position);
		holder.teamName.setText(t.getName());
		String teamLeader = t.getLeaderName();
		// The leader area is hidden when the name is null or empty and shown again otherwise,
		// since a recycled row may carry the previous row's state.
		if (teamLeader == null || teamLeader.isEmpty()) {
			holder.teamLeaderArea.setVisibility(View.GONE);
		} else {
			holder.teamLeaderArea.setVisibility(View.VISIBLE);
			holder.teamLeader.setText(t.getLeaderName());
		}
		// Photos are set only when app metadata is loaded, because the image host and folder come
		// from it.
		if (app.metaDataExist()) {
			String filename = t.getPhotoFileName();
			// Only filenames containing gt_ are fetched, from image host plus panel folder plus
			// filename; Glide shows the default image if loading fails.
			if (filename.contains("gt_")) {
				String url = String.format("%s%s%s",
						BaseApp.getMetaData().getSubImgHost(),
						BaseApp.getMetaData().getImgDir("panel"),
						filename);
				Glide.with(view)
						.load(url)
						.error(R.drawable.team_default_img)
						.fitCenter()
						.into(holder.teamPhoto);
			} else {
				// Clearing cancels any pending load on a recycled row, so an earlier team's photo
				// cannot land on this one.
				Glide.with(view).clear(holder.teamPhoto);
				holder.teamPhoto.setImageResource(R.drawable.team_default_img);
			}
		}

		return view;
	}

	private class ViewHolder {
		TextView teamName;
		View teamLeaderArea;
		TextView teamLeader;
		ImageView teamPhoto;
	}
}
