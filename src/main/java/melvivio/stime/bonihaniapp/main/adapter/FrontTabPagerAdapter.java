/*
 * Supplies the two fragments of the front page's tab pager: a FrontWebMainFragment at position 0
 * and a FrontMoreFragment at position 1. getItem stores each created fragment in a map keyed by
 * position and hands back that stored instance on later calls. Every page title is an empty
 * string.
 */
package melvivio.stime.bonihaniapp.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

import melvivio.stime.bonihaniapp.main.fragment.FrontMoreFragment;
import melvivio.stime.bonihaniapp.main.fragment.FrontWebMainFragment;

public class FrontTabPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private int count;
    private HashMap<Integer, Fragment> frags = new HashMap<>();

    public FrontTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        count = 2; // 총 2개의 탭으로 구성되어 있음.
        frags.clear();
    }

    public Fragment getItem(int position) {
        Fragment frag = null;
        // Returns the cached fragment when one exists, so each position builds its fragment at
        // most once in this adapter.
        if (frags.containsKey(position) && frags.get(position) != null) {
            frag = frags.get(position);
        } else {
            if (position == 0) {
                frag = new FrontWebMainFragment();
            } else if (position == 1) {
                frag = new FrontMoreFragment();
            }
            frags.put(position, frag);
        }
        return frag;
    }

    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
