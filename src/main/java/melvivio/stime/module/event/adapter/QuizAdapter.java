/*
 * Binds a list of Quiz objects to list rows, each showing the question and a detail line made of
 * points, time limit and a localized type label. The adapter keeps the caller's list itself, not a
 * copy, so setItems, getItems, remove and insert all act on that same list. None of these methods
 * notify the view, so callers must trigger a redraw. A value of "0" falls back to the Quizset
 * given at construction, and copymode decides whether rows show a drag handle.
 */
package melvivio.stime.module.event.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.Quizset;

/**
 * 퀴즈 어댑터.
 * 이 어댑터는 setItems 를 통해 객체의 레퍼런스를 맞추어서 보여줌.
 * <p>
 * 사용시 어댑터의 add, insert 등의 item 변경은 관계 없으며, getItems() 로 원본 리스트를 가져와서 변경
 */
public class QuizAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes;
    private LayoutInflater inflater;
    /**
     * Same list object the caller passed in, so changes made to it elsewhere appear on the next
     * getView.
     */
    private ArrayList<Quiz> data;
    /**
     * Supplies the default point and time values for quizzes whose own value is the string "0".
     */
    private Quizset quizSet;
    /**
     * When true, every row hides its drag handle; otherwise the handle is shown.
     */
    private boolean copymode;


    public QuizAdapter(Context context, ArrayList<Quiz> data, Quizset quizSet, boolean copymode) {
        this.context = context;
        this.data = data;
        this.quizSet = quizSet;
        this.copymode = copymode;
        layoutRes = R.layout.quizset_list_cell;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the backing list reference without notifying the view.
     */
    public void setItems(ArrayList<Quiz> data) {
        this.data = data;
    }

    public ArrayList<Quiz> getItems() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Quiz getItem(int i) {
        return data.get(i);
    }

    /**
     * Removes only the first element equal to object; the view is not notified.
     */
    public void remove(Quiz object) {
        data.remove(object);
    }

    /**
     * Later items shift up by one; an index outside 0 to size makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void insert(Quiz object, int index) {
        data.add(index, object);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever items are inserted or removed.
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        String type = null;
        // A new row is inflated and its child views cached in the tag only when no recycled row is
        // handed in.
        if (view == null) {
            view = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.question = (TextView) view.findViewById(R.id.quizsetName);
            holder.detail = (TextView) view.findViewById(R.id.quizCount);
            holder.dragHandle = (ImageView) view.findViewById(R.id.dragHandle);
            holder.dragHandle.setVisibility(View.VISIBLE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Quiz item = data.get(position);

        holder.question.setText(item.getQuestion());

        // Codes are matched by substring in this order, so a code containing both "sel" and "wrd"
        // gets the sel label; a code matching none leaves type null, which String.format prints as
        // "null".
        String quizType = item.getType();
        if (quizType.contains("srv")) {
            if (quizType.contains("sel")) {
                type = context.getString(R.string.srv_sel);
            } else if (quizType.contains("wrd")) {
                type = context.getString(R.string.srv_wrd);
            }
        } else {
            if (quizType.contains("sel")) {
                type = context.getString(R.string.sel);
            } else if (quizType.contains("ox")) {
                type = context.getString(R.string.ox);
            } else if (quizType.contains("wrd")) {
                type = context.getString(R.string.wrd);
            }
        }

        String point = item.getPoint();
        String timeLimit = item.getTimeLimit();
        // For example, a quiz with point "0" in a set whose getPoint returns "10" displays 10.
        if (point.equals("0")) {
            point = quizSet.getPoint();
        }
        if (timeLimit.equals("0")) {
            timeLimit = quizSet.getTime();
        }

        String pointStr = context.getString(R.string.point_format, point);
        // The final time value, own or inherited, must be a plain integer string, or
        // Integer.parseInt throws NumberFormatException.
        String timeLimitStr = context.getString(R.string.sec_format, Integer.parseInt(timeLimit));

        String contentStr = String.format("%s, %s, %s", pointStr, timeLimitStr, type);
        holder.detail.setText(contentStr);

        // Visibility is set on every bind because a recycled row keeps its previous state.
        if (!copymode)
            holder.dragHandle.setVisibility(View.VISIBLE);
        else
            holder.dragHandle.setVisibility(View.GONE);

        return view;
    }


    /**
     * Caches child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView question, detail;
        ImageView dragHandle;
    }
}
