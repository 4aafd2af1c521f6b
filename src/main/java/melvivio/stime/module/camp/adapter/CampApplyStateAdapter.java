/*
 * Lists the applications made to one camp post, showing each writer's profile photo, name, write
 * date and time, and a read check. The post and camp given to the constructor are shared by every
 * row. Together with the current user's ID from BaseApp, they decide the row background and
 * whether the read check can appear. The current user's ID and code come from the BaseApp taken
 * from the context's application context.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostApply;
import melvivio.stime.module.util.Util;

public class CampApplyStateAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<CampPostApply> data;
    private BaseApp app;
    private int layoutId;
    private Camp camp;
    private CampPost post;

    private class ViewHolder {
        View contentArea;
        ImageView photo;
        ImageView checkIcon;
        TextView uname;
        TextView date;
        TextView time;

    }

    public CampApplyStateAdapter(Context context, Camp camp, CampPost post, ArrayList<CampPostApply> data) {

        this.camp = camp;
        this.post = post;
        this.data = data;
        this.layoutId = R.layout.camp_apply_state_cell;

        this.app = (BaseApp) context.getApplicationContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = this.inflater.inflate(layoutId, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.contentArea = convertView.findViewById(R.id.contentArea);
            viewHolder.photo = convertView.findViewById(R.id.photo);
            viewHolder.checkIcon = convertView.findViewById(R.id.checkIcon);
            viewHolder.uname = convertView.findViewById(R.id.uname);
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.time = convertView.findViewById(R.id.time);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 포스트 작성자 본인, 오너 또는 매니저
        if ((post.getWriterID().equals(app.getMyID())) || camp.isOwner(app.getMyID()) || camp.isCampManagerMe()) {
            // Rows seen by the post's writer, the camp owner or a camp manager get the arrow-cell
            // drawable as their background.
            viewHolder.contentArea.setBackgroundResource(R.drawable.button_list_arrow_cell);

        } else {
            // -1 as an ARGB int is 0xFFFFFFFF, opaque white, and it also replaces any drawable a
            // recycled row had.
            viewHolder.contentArea.setBackgroundColor(-1);
        }

        final CampPostApply apply = data.get(position);

        if (app.metaDataExist()) {
            // 작성자가 본인인 경우
            String photoUrl;

            // The current user's own photo loads from the main profile URL and everyone else's
            // from the thumbnail URL; the match compares writer codes, not IDs.
            if (app.getMyCode().equals(data.get(position).getWriterCode())) {

                photoUrl = Util.getProfileMainUrl(BaseApp.getMetaData(), apply.getWriterCode());

            } else {

                photoUrl = Util.getProfileThumbUrl(BaseApp.getMetaData(), apply.getWriterCode());

            }

            Glide.with(convertView).load(photoUrl)
                    .fitCenter()
                    .error(R.drawable.side_profile_default)
                    .into(viewHolder.photo);

        }

        // The writer's name within the camp is used first, and the account name only when that is
        // empty.
        if (!apply.getWriterCampUname().isEmpty()) {
            viewHolder.uname.setText(apply.getWriterCampUname());

        } else {

            viewHolder.uname.setText(apply.getWriterUname());

        }

        // writeDate is in seconds; multiplying by 1000L as a long gives the milliseconds Date
        // expects without int overflow, e.g. 90 becomes 90000.
        long state = apply.getWriteDate() * 1000L;

        // The first pattern gives year.month.day with the weekday name in parentheses and the
        // second gives 24-hour hours:minutes, both in the device locale.
        SimpleDateFormat today = new SimpleDateFormat("yyyy.MM.dd (E)", Locale.getDefault());
        viewHolder.date.setText(today.format(new Date(state)));

        today = new SimpleDateFormat("HH:mm", Locale.getDefault());
        viewHolder.time.setText(today.format(new Date(state)));

        // 포스트 작성자 + 읽음이면
        if (post.getWriterID().equals(app.getMyID()) && apply.isRead()) {
            // The check is visible only to the post's writer and only for applications marked
            // read; otherwise it is GONE, so a recycled row does not keep it.
            viewHolder.checkIcon.setVisibility(View.VISIBLE);

        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }

        return convertView;

    }

}
