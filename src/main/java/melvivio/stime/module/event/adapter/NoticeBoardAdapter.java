/*
 * Lists notice posts as title-and-date rows, reusing each row's views through a view holder kept
 * in its tag. It uses the same row layout as the history list but always hides the content area,
 * so only headings appear.
 */
package melvivio.stime.module.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import melvivio.stime.module.R;
import melvivio.stime.module.event.object.EventPost;

public class NoticeBoardAdapter extends BaseAdapter {

	private ArrayList<EventPost> items;

	private int layoutId;
	private LayoutInflater inflater;

	private class ViewHolder {
		TextView title, wdate, content;
	}

	public NoticeBoardAdapter(Context ctx, ArrayList<EventPost> items) {
		this.items = items;
		this.layoutId = R.layout.event_board_cell;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public EventPost getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.wdate = (TextView) view.findViewById(R.id.wdate);
			holder.content = (TextView) view.findViewById(R.id.content);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		EventPost item = items.get(position);

		holder.title.setText(item.getTitle());

		// The write date is in seconds; times 1000 gives milliseconds, computed in 64 bits after
		// the cast.
		long timestamp = (long) item.getWriteDate() * 1000L;

		// 12-hour time with an AM/PM marker, in the device's locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
		Date date = new Date(timestamp);
		holder.wdate.setText(format.format(date));

		// Hidden on every bind, so a recycled row never shows a body.
		holder.content.setVisibility(View.GONE);
		return view;
	}

}
