/*
 * Supplies the rows of an expandable side menu whose groups are a list of names, and draws every
 * group as a single clickable header with an icon and a label. Group 0 is a plain entry; later
 * groups act as ON/OFF toggles whose look comes from the chat, thank-talk and full-screen flags.
 * The list size decides the layout: with three groups, group 2 is the full-screen toggle,
 * otherwise group 2 is thank-talk and group 3 is full-screen. Callers change a flag through its
 * setter, and the row shows it the next time the list draws that row. Taps on a header's icon or
 * text go to the listener with the group position.
 */
package melvivio.stime.module.event.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.R;
import melvivio.stime.module.event.listener.EventRightMenuListener;

public class EventRightMenuAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> arrayGroup;
	/**
	 * Child rows keyed by group name; a group with no entry counts as having no children.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> arrayChild;
	private final LayoutInflater inflater;
	private EventRightMenuListener eventRightMenuListener;
	private boolean isChatOn;
	private boolean isThankTalkOn;
	/**
	 * Starts false and, unlike the other two flags, is not set by the constructor, only by
	 * setFullScreen.
	 */
	private boolean isFullScreen = false;

	/**
	 * The Boolean flags are unboxed into primitive fields, so passing null for either throws a
	 * NullPointerException.
	 */
	public EventRightMenuAdapter(Context context, ArrayList<String> arrayGroup, HashMap<String, ArrayList<HashMap<String, String>>> arrayChild, Boolean isChatOn, Boolean isThankTalkOn, EventRightMenuListener eventRightMenuListener) {
		this.arrayGroup = arrayGroup;
		this.arrayChild = arrayChild;
		this.eventRightMenuListener = eventRightMenuListener;

		this.isChatOn = isChatOn;
		this.isThankTalkOn = isThankTalkOn;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return arrayGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group is looked up by its name in arrayGroup, so two groups with the same name share
		// one child list.
		if (arrayChild.get(arrayGroup.get(groupPosition)) != null) {
			return arrayChild.get(arrayGroup.get(groupPosition)).size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		String strings = arrayGroup.get(groupPosition);

		if (null == convertView) {
			convertView = inflater.inflate(R.layout.event_right_menu_group_row, parent, false);
		}

		final View upperLineView = convertView.findViewById(R.id.menuUpperLineView);
		final ImageView groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
		final TextView groupText = (TextView) convertView.findViewById(R.id.groupText);
		final ImageView groupDownArrow = (ImageView) convertView.findViewById(R.id.groupDownArrow);

		// Both are reset on every bind because a recycled view may come from group 0, which hides
		// the upper line.
		groupDownArrow.setVisibility(View.GONE);
		upperLineView.setVisibility(View.VISIBLE);

		// Listeners are set again on each bind so a recycled view reports its current position,
		// not the one it was first built for.
		groupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventRightMenuListener.itemSelected(groupPosition);
			}
		});

		groupText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventRightMenuListener.itemSelected(groupPosition);
			}
		});

		// Group 0 has no toggle and no divider above it.
		if (groupPosition == 0) {
			groupIcon.setImageResource(R.drawable.invite_ico);
			groupText.setText(strings);
			upperLineView.setVisibility(View.GONE);

		} else if (groupPosition == 1) {
			String strValue = arrayGroup.get(1) + " ON/OFF";
			SpannableString sSB;
			if (isChatOn) {
				groupIcon.setImageResource(R.drawable.chat_on_ico);
				sSB = settingOnOffHighlight(strValue, true);
			} else {
				groupIcon.setImageResource(R.drawable.chat_off_ico);
				sSB = settingOnOffHighlight(strValue, false);
			}
			groupText.setText(sSB);

		}

		// A three-group list has no thank-talk entry, so its group 2 is the full-screen toggle;
		// while not full screen, the OFF part of the label stands out.
		if (arrayGroup.size() == 3) {
			if (groupPosition == 2) {
				String strValue = arrayGroup.get(2) + " ON/OFF";
				SpannableString sSB;
				if (!isFullScreen) {
					groupIcon.setImageResource(R.drawable.transiton_ico);
					sSB = settingOnOffHighlight(strValue, false);
				} else {
					groupIcon.setImageResource(R.drawable.transiton_off_ico);
					sSB = settingOnOffHighlight(strValue, true);
				}
				groupText.setText(sSB);
			}
		} else {
			if (groupPosition == 2) {
				String strValue = arrayGroup.get(2) + " ON/OFF";
				SpannableString sSB;
				if (isThankTalkOn) {
					groupIcon.setImageResource(R.drawable.thankagetalk_on_ico);
					sSB = settingOnOffHighlight(strValue, true);
				} else {
					groupIcon.setImageResource(R.drawable.thankagetalk_off_ico);
					sSB = settingOnOffHighlight(strValue, false);
				}
				groupText.setText(sSB);

			} else if (groupPosition == 3) {
				String strValue = arrayGroup.get(3) + " ON/OFF";
				SpannableString sSB;
				if (!isFullScreen) {
					groupIcon.setImageResource(R.drawable.transiton_ico);
					sSB = settingOnOffHighlight(strValue, false);
				} else {
					groupIcon.setImageResource(R.drawable.transiton_off_ico);
					sSB = settingOnOffHighlight(strValue, true);
				}
				groupText.setText(sSB);

			}
		}


		// Positions 1 and 2, and position 3 only in a five-group list, keep the ON/OFF label built
		// above; every other position, group 0 included, gets the plain group name.
		if (groupPosition == 1 || groupPosition == 2 || (arrayGroup.size() == 5 && groupPosition == 3)) {
			// keep the ON/OFF label
		} else {
			groupText.setText(strings);
		}


		return convertView;
	}

	/**
	 * Greys the part naming the inactive state so the active word keeps the view's normal colour.
	 * For "Chat ON/OFF" with isOn true, "/OFF" starts at index 7, so characters 7 to 10 turn grey
	 * and "Chat ON" stands out; with isOn false, "ON/" at index 5 is greyed, leaving "OFF". Each
	 * index is the first match in the whole string.
	 */
	public SpannableString settingOnOffHighlight(String strValue, boolean isOn) {
		SpannableString sSB;
		if (isOn) {
			sSB = new SpannableString(strValue);
			int idx = strValue.indexOf("/OFF");
			sSB.setSpan(new ForegroundColorSpan(Color.parseColor("#8d8d8d")), idx, idx + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			sSB = new SpannableString(strValue);
			int idx = strValue.indexOf("ON/");
			sSB.setSpan(new ForegroundColorSpan(Color.parseColor("#8d8d8d")), idx, idx + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sSB;
	}


	/**
	 * Only stores the flag; the row changes when getGroupView next runs for it, such as after
	 * notifyDataSetChanged.
	 */
	public void setChatOn(boolean chatOn) {
		isChatOn = chatOn;
	}

	public void setThankTalkOn(boolean isThankTalkOn) {
		this.isThankTalkOn = isThankTalkOn;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {


		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
