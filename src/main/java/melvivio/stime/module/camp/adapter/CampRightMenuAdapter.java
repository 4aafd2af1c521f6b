/*
 * Backs an expandable side menu. Its groups are labels, and its children are string maps stored
 * under each group's label in arrayChild. Group rows get an icon chosen by position and forward
 * icon and text taps to the activity's top fragment when that fragment implements
 * CampRightMenuGroupListener. Child rows show their "name" after a leading dash. getChildName and
 * getSelectChild read a child's "name" or "no" by the same group and child positions. The
 * constructor's context must be a MainActivity, because it is cast and kept for finding the top
 * fragment.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.listener.CampRightMenuGroupListener;
import melvivio.stime.module.main.MainActivity;

public class CampRightMenuAdapter extends BaseExpandableListAdapter {
	
	private ArrayList<String> arrayGroup;
	/**
	 * Keyed by group label rather than position, so every lookup goes through arrayGroup first; a
	 * label with no entry counts as a group with no children.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> arrayChild;
	private LayoutInflater myinf = null;
	private MainActivity activity;

	public CampRightMenuAdapter(Context context, ArrayList<String> arrayGroup, HashMap<String, ArrayList<HashMap<String, String>>> arrayChild) {
		
		activity = (MainActivity)context;
		
		this.arrayGroup = arrayGroup;

		this.arrayChild = arrayChild;

		myinf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override  
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;  
	}
	
	@Override
	public boolean hasStableIds() {
		
		return false;
	}
	
	@Override
	public int getGroupCount() {
		
		return arrayGroup.size();

	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		
		int ret = 0;
		
		// A group absent from arrayChild reports zero children instead of failing.
		if(arrayChild.get(arrayGroup.get(groupPosition)) != null) 
			ret = arrayChild.get(arrayGroup.get(groupPosition)).size();
		
		return ret;
	}
	
	/**
	 * getGroup, getChild and the id methods return placeholders; rows are built straight from
	 * arrayGroup and arrayChild, and hasStableIds reports false.
	 */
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
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

		String groupName = arrayGroup.get(groupPosition);

		if(convertView == null) {

			convertView = myinf.inflate(R.layout.right_menu_group_row, parent, false);
		}
		
		final ImageView groupIcon = (ImageView)convertView.findViewById(R.id.groupIcon);

		final TextView groupText = (TextView)convertView.findViewById(R.id.groupText);
		
		final ImageView groupDownArrow = (ImageView)convertView.findViewById(R.id.groupDownArrow);
		// The arrow is set GONE on every bind, so this row does not offer it for expanding.
		groupDownArrow.setVisibility(View.GONE);

		groupIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The top fragment is looked up when the tap happens, not at bind time, so the tap
				// goes to whichever fragment is showing then. If that fragment lacks the listener,
				// the tap does nothing.
				if(activity.getTopFragment() instanceof CampRightMenuGroupListener) {

					((CampRightMenuGroupListener)activity.getTopFragment()).rightMenuGroupClick(groupPosition);
				}
			}
		});

		groupText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if(activity.getTopFragment() instanceof CampRightMenuGroupListener) {

					((CampRightMenuGroupListener)activity.getTopFragment()).rightMenuGroupClick(groupPosition);
				}
			}
		});

		groupDownArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isExpanded is the state captured when the row was bound; the list rebinds the
				// row after a toggle, which refreshes it.
				if(isExpanded)
					((ExpandableListView)parent).collapseGroup(groupPosition);
				else
					((ExpandableListView)parent).expandGroup(groupPosition, true);
			}
		});

		// The first three icons are fixed, and the rest depend on how many groups there are.
		if(groupPosition == 0) {
			groupIcon.setImageResource(R.drawable.camp_right_menu_news);
		}
		else if(groupPosition == 1) {
			groupIcon.setImageResource(R.drawable.camp_right_menu_album);
		}
		else if(groupPosition == 2) {
			groupIcon.setImageResource(R.drawable.camp_right_menu_video);
		}

		// More than six groups means a member entry sits at position 3. With seven groups, 3 is
		// member and 6 is guide; with six groups, 3 is invite, 4 is setting and 5 is guide.
		if(arrayGroup.size() > 6) {

			if(groupPosition == 3) {
				groupIcon.setImageResource(R.drawable.camp_right_menu_member);
			}
			else if(groupPosition == 4) {
				groupIcon.setImageResource(R.drawable.camp_right_menu_invite);
			}
			else if(groupPosition == 5) {
				groupIcon.setImageResource(R.drawable.camp_right_menu_setting);
			}
			else if(groupPosition == 6) {
				groupIcon.setImageResource(R.drawable.camp_menu_guide);
			}
		}
		else {

			if(groupPosition == 3) {
				groupIcon.setImageResource(R.drawable.camp_right_menu_invite);
			}
			else if(groupPosition == 4) {
				groupIcon.setImageResource(R.drawable.camp_right_menu_setting);
			}
			else if(groupPosition == 5) {
				groupIcon.setImageResource(R.drawable.camp_menu_guide);
			}
		}

		groupText.setText(groupName);

		return convertView;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

		String childLabel = null;
		
		if(arrayChild.get(arrayGroup.get(groupPosition)) != null) {

			// Child labels get a "- " prefix, so a child named "Notice" shows "- Notice".
			childLabel = "- " + arrayChild.get(arrayGroup.get(groupPosition)).get(childPosition).get("name");
		}

		if(convertView == null) {

			convertView = myinf.inflate(R.layout.right_menu_child_row, parent, false);
		}

		TextView childText = (TextView)convertView.findViewById(R.id.groupChild);

		if(childLabel != null) {

			childText.setText(childLabel);
		}
		
		return convertView;
	}

	/**
	 * Unlike getChildView, this assumes the group has a child list; both positions must be valid.
	 */
	public String getChildName(int groupPosition, int childPosition) {
		
		return arrayChild.get(arrayGroup.get(groupPosition)).get(childPosition).get("name");
	}
	
	/**
	 * Returns the child's "no" entry rather than its display name, looked up the same way as
	 * getChildName.
	 */
	public String getSelectChild(int groupPosition, int childPosition) {
		
		return arrayChild.get(arrayGroup.get(groupPosition)).get(childPosition).get("no");
	}
}
