package melvivio.stime.module.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * A list adapter of rows grouped into sections: each row is made by getAmazingView and then
 * told whether it opens its section, so it can show the section header.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    /** Asks for the given page of rows; adapters that hold all their rows do nothing. */
    protected abstract void onNextPageRequested(int page);

    /** Shows or hides the section header of the row at position. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Sets the pinned header to the section of position, with the given alpha (0-255). */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public abstract String[] getSections();

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        bindSectionHeader(view, position, getPositionForSection(section) == position);
        return view;
    }
}
