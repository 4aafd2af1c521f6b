/*
 * Supplies the camp screen's tab fragments: posts, album and video album first, then member and
 * setting tabs, or only setting when the camp hides its members. Each fragment is created on first
 * request and kept in frags, so later getItem calls for the same position return the same
 * instance.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

import melvivio.stime.module.camp.fragment.CampAlbumFragment;
import melvivio.stime.module.camp.fragment.CampMemberFragment;
import melvivio.stime.module.camp.fragment.CampPostFragment;
import melvivio.stime.module.camp.fragment.CampSettingFragment;
import melvivio.stime.module.camp.fragment.CampVideoAlbumFragment;
import melvivio.stime.module.camp.object.Camp;

public class CampTabPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private HashMap<Integer, Fragment> frags = new HashMap<Integer, Fragment>();
	/**
	 * 5 with the member tab and 4 without; fixed at construction from the camp's member-hidden
	 * flag.
	 */
	private int count;

	public CampTabPagerAdapter(FragmentManager fm, Context context, Camp s) {

		super(fm);

		this.context = context;

		if(!s.isMemberHidden()) {

			this.count = 5;
		}
		else {

			this.count = 4;
		}

		frags.clear();
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment frag = null;

		// A cached entry is reused; otherwise a fragment is built for the position and stored.
		if( frags.containsKey(position) && frags.get(position) != null ) {

			frag = frags.get(position);
		}
		else {

			if(position == 0) {

				frag = new CampPostFragment();
			}
			else if(position == 1) {
				
				frag = new CampAlbumFragment();
			}
			else if(position == 2) {

				frag = new CampVideoAlbumFragment();
			}

			// With 4 tabs, position 3 is settings; with 5 tabs, 3 is members and 4 is settings.
			if(this.count == 4) {

				if(position == 3) {

					frag = new CampSettingFragment();
				}
			}
			else {

				if(position == 3) {

					frag = new CampMemberFragment();
				}
				else if(position == 4) {

					frag = new CampSettingFragment();
				}
			}

			frags.put(position, frag);
		}
		
		return frag;
	}

	@Override
	public int getCount() {

		return this.count;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Every tab gets an empty title.
		String title = "";

		return title;
	}
}
