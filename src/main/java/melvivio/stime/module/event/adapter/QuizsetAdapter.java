/*
 * Binds a list of Quizset objects to list rows, each showing the set name and a summary line with
 * its update date and question count. In copy mode the summary also ends with the download count.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package melvivio.stime.module.event.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Quizset;

/**
 * 퀴즈셋 어댑터
 */
public class QuizsetAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes;
    private LayoutInflater inflater;
    /**
     * Held by reference, so outside changes to this list show once the view is told to redraw.
     */
    private ArrayList<Quizset> data;
    /**
     * Chosen at construction and never changed, so every row uses the same summary format.
     */
    private boolean copymode;

    /**
     * @param copymode : 복사 모드 or 관리 모드
     */
    public QuizsetAdapter(Context context, ArrayList<Quizset> data, boolean copymode) {
        this.context = context;
        this.data = data;
        this.copymode = copymode;
        layoutRes = R.layout.quizset_list_cell;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Quizset getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids follow list order rather than the item.
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // cached holder.
        if (view == null) {
            view = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.quizsetName);
            holder.count = (TextView) view.findViewById(R.id.quizCount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        Quizset item = data.get(position);
        holder.name.setText(item.getName());
        // Both formats put two spaces after the date; in copy mode the result reads date,
        // questions label, count, download label, download count.
        if(copymode) {
            holder.count.setText(String.format("%s  %s %s %s %s", item.getUdateStr(),
                    context.getString(R.string.questions), item.getCount(), context.getString(R.string.download), item.getDownload()));
        } else {
            holder.count.setText(String.format("%s  %s %s", item.getUdateStr(), context.getString(R.string.questions), item.getCount()));
        }

        return view;
    }


    /**
     * Caches the name and summary views of one row.
     */
    private class ViewHolder {
        TextView name, count;
    }
}
