/*
 * Lists vote opinions from string maps, one row per entry showing the writer, an optional rank and
 * an optional comment. Flags set through the setters decide what appears: isSecret masks the
 * writer, isComment shows the opinion text, and a "rank" entry in a row shows the rank line.
 * setData swaps the list reference without notifying, so the caller must refresh the view.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.Define;

public class CampVoteOpinionAdapter extends BaseAdapter {

    private ArrayList<HashMap<String,String>> data;
    private Boolean showResult = true;
    private Boolean isSecret = false;
    private Boolean isComment = false;
    private int layoutRes;
    private BaseApp app;
    private LayoutInflater layoutInflater;

    public CampVoteOpinionAdapter(Context context, ArrayList<HashMap<String,String>> data) {
        super();
        this.data = data;
        layoutRes = R.layout.camp_vote_opinion_cell;
        app = (BaseApp) context.getApplicationContext();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HashMap<String,String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setShowResult(Boolean showResult){
        this.showResult = showResult;
    }

    public void setIsSecret(Boolean isSecret){
        this.isSecret = isSecret;
    }

    public void setIsComment(Boolean isComment){
        this.isComment = isComment;
    }

    public void setData(ArrayList<HashMap<String,String>> opinionData){
        data = opinionData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if(convertView == null) {
            convertView = layoutInflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.opinionUserNick = (TextView) convertView.findViewById(R.id.opinionUserNick);
            holder.voteSelectRank = (TextView) convertView.findViewById(R.id.voteSelectRank);
            holder.opinionText = (TextView) convertView.findViewById(R.id.opinionText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Secret votes show a fixed mask in place of every writer name.
        if(!isSecret) {
            holder.opinionUserNick.setText(data.get(position).get("writer"));
        }else{
            holder.opinionUserNick.setText("****");
        }

        if(data.get(position).get("rank") != null) {
            // rank must parse as an integer or NumberFormatException is thrown. For example "2" is
            // formatted through the vote_rank string and wrapped in parentheses.
            holder.voteSelectRank.setText("( " + app.getString(R.string.vote_rank, Integer.parseInt(data.get(position).get("rank"))) + " )");
            holder.voteSelectRank.setVisibility(View.VISIBLE);
        }else{
            // Clearing the text as well as hiding the view keeps a recycled row from showing an
            // old rank.
            holder.voteSelectRank.setText("");
            holder.voteSelectRank.setVisibility(View.GONE);
        }

        if(isComment){
            holder.opinionText.setVisibility(View.VISIBLE);
            // A missing or empty opinion shows the no_comment string. Otherwise the stored text is
            // passed through Define.gtDec before display.
            if(data.get(position).get("opinion") != null && !data.get(position).get("opinion").isEmpty()) {
                holder.opinionText.setText(Define.gtDec(data.get(position).get("opinion")));
            }else{
                holder.opinionText.setText(app.getString(R.string.no_comment));
            }
        }else{
            // When comments are off the text is hidden for every row, whatever the data holds.
            holder.opinionText.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView opinionUserNick;
        TextView voteSelectRank;
        TextView opinionText;
    }
}
