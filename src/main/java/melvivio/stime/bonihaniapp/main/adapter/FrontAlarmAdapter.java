/*
 * Binds a mixed list of notices and alarms into one shared cell layout, turning on either the
 * notice part or the alarm part of each row. Rows are recycled through a ViewHolder kept in the
 * view's tag. A section header appears on the first notice row and on the first alarm row; the
 * first alarm row is found by counting the notices in the list. When the second-to-last row is
 * bound, the app's top activity is asked to load more if it implements LoadMoreListener. Alarm
 * rows also load the sender's profile thumbnail through Glide.
 */
package melvivio.stime.bonihaniapp.main.adapter;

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

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.object.AlarmItem;
import melvivio.stime.module.object.NoticeItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

public class FrontAlarmAdapter extends BaseAdapter {

    private FrontPageActivity activity;
    /**
     * Holds NoticeItem and AlarmItem objects; an object of any other type leaves the cell's views
     * untouched by the binding code.
     */
    private ArrayList<Object> data;
    private int layout;
    private STimeApp app;
    private LayoutInflater inflater;

    public FrontAlarmAdapter(Context context, ArrayList<Object> data) {

        // The context must be a FrontPageActivity, or this cast throws ClassCastException; the
        // activity is later used for string lookups and as the Glide scope.
        activity = (FrontPageActivity) context;

        this.data = data;
        this.layout = R.layout.alarm_list_cell;
        // The application object must be an STimeApp; it supplies the top activity for paging and
        // the metadata check for images.
        this.app = (STimeApp) context.getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed before
        // a row.
        return position;
    }

    /**
     * Scans the whole list on each call and counts NoticeItem entries. When notices come before
     * alarms, this count equals the index of the first alarm. For example, with 3 notices the
     * first alarm sits at position 3 and gets the alert header.
     */
    private int noticeItemCnt () {
        int cnt = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof NoticeItem) {
                cnt++;
            }
        }
        return cnt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates and looks up views only for a new cell; a recycled cell reuses the holder from
        // its tag, so every binding branch below must reset any view it may have changed.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.cellArea = convertView.findViewById(R.id.cellArea);
            holder.header = convertView.findViewById(R.id.header);
            holder.headerLine = convertView.findViewById(R.id.headerLine);

            holder.alarmCell = convertView.findViewById(R.id.alarmCell);
            holder.contentArea = convertView.findViewById(R.id.contentArea);
            holder.profilePhoto = convertView.findViewById(R.id.profilePhoto);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.desc = convertView.findViewById(R.id.desc);
            holder.content = convertView.findViewById(R.id.content);
            holder.campName = convertView.findViewById(R.id.campName);
            holder.date = convertView.findViewById(R.id.date);

            holder.noticeCell = convertView.findViewById(R.id.noticeCell);
            holder.noticeTitle = convertView.findViewById(R.id.noticeTitle);
            holder.noticeDate = convertView.findViewById(R.id.noticeDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 리스트 스크롤 관련 처리
        if (position == getCount() - 2 && app.getTopActivity() instanceof LoadMoreListener) {
            ((LoadMoreListener) app.getTopActivity()).loadMore();
        }

        // Any exception while binding is logged through Debug.err, and the partly bound view is
        // still returned so the list keeps drawing.
        try {
            Object obj = data.get(position);

            if (obj instanceof AlarmItem) {
                AlarmItem alarmItem = (AlarmItem) obj;

                // Only the alarm whose position equals the notice count shows the alert header;
                // every other alarm hides the header and its line.
                if (position == noticeItemCnt()) {
                    holder.header.setText(activity.getString(R.string.alert));
                    holder.header.setVisibility(View.VISIBLE);
                    holder.headerLine.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                    holder.headerLine.setVisibility(View.GONE);
                }

                // Clears the background that notice rows set, because a recycled cell may have
                // been a notice row before.
                holder.cellArea.setBackgroundResource(0);
                holder.noticeCell.setVisibility(View.GONE);
                holder.alarmCell.setVisibility(View.VISIBLE);

                setProfileImage(alarmItem, holder);
                holder.name.setText(alarmItem.getUname());
                holder.campName.setText(alarmItem.getCampName());

                // A new formatter is made for each bind. getWdateLong is used directly as
                // milliseconds, while notice dates below are converted from seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                holder.date.setText(sdf.format(new Date(alarmItem.getWdateLong())));

                String type = alarmItem.getType();

                // Types containing the CAMP_ACT marker are membership events: they never show a
                // content preview, and the icon starts visible before some branches hide it.
                if (type.contains(AlarmItem.CAMP_ACT)) {

                    holder.icon.setVisibility(View.VISIBLE);
                    holder.contentArea.setVisibility(View.GONE);

                    if (type.equals("m_new")) {
                        holder.icon.setVisibility(View.GONE);
                        holder.desc.setText(R.string.camp_join_postfix);

                    } else if (type.equals("m_new_request")) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_camp);
                        holder.desc.setText(R.string.camp_join_apply_postfix);

                    } else if (type.equals("m_approve")) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_check);
                        // For approve, refuse, invite and forced removal, the name line shows the
                        // camp name in place of the user name set above.
                        holder.name.setText(alarmItem.getCampName());
                        holder.desc.setText(R.string.camp_join_approval_postfix);

                    } else if (type.equals("m_refuse")) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_refusal);
                        holder.name.setText(alarmItem.getCampName());
                        holder.desc.setText(R.string.camp_join_refuse_postfix);

                    } else if (type.equals("m_invite")) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_camp);
                        holder.name.setText(alarmItem.getCampName());
                        holder.desc.setText(R.string.camp_invited_postfix);

                    } else if (type.equals("m_invite_approve")) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_check);
                        holder.desc.setText(R.string.camp_invite_approved_postfix);

                    } else if (type.equals("m_rejection")) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_refusal);
                        holder.desc.setText(R.string.camp_invite_refused_postfix);

                    } else if (type.equals("m_del")) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_refusal);
                        holder.name.setText(alarmItem.getCampName());
                        holder.desc.setText(R.string.camp_force_withdraw_postfix);

                    } else if (type.equals("m_withdraw")) {
                        holder.icon.setVisibility(View.GONE);
                        holder.desc.setText(R.string.camp_withdraw_postfix);
                    }

                } else {

                    // Other alarms are activity in a camp; the content preview starts visible and
                    // is hidden again for photo, link and vote posts.
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.contentArea.setVisibility(View.VISIBLE);

                    if (type.equals(AlarmItem.POST)) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_write);
                        // Post text goes through SlangUtil.translatesSlangTxt before it is shown.
                        holder.content.setText(SlangUtil.translatesSlangTxt(alarmItem.getText()));
                        holder.desc.setText(R.string.camp_postnew_postfix);

                    } else if (type.equals(AlarmItem.PHOTO)) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_write);
                        holder.contentArea.setVisibility(View.GONE);
                        holder.desc.setText(R.string.camp_photonew_postfix);

                    } else if (type.equals(AlarmItem.LINK)) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_write);
                        holder.contentArea.setVisibility(View.GONE);
                        holder.desc.setText(R.string.camp_linknew_postfix);

                    } else if (type.equals(AlarmItem.VOTE)) {
                        holder.icon.setImageResource(R.drawable.icon_alarm_write);
                        holder.contentArea.setVisibility(View.GONE);
                        holder.desc.setText(R.string.camp_votenew_postfix);

                    } else if (type.equals(AlarmItem.COMMENT)) {

                        holder.icon.setImageResource(R.drawable.icon_alarm_comment);

                        // A comment with empty content hides the preview area; otherwise its
                        // content is passed through the same slang step as posts.
                        if (alarmItem.getContent().isEmpty()) {
                            holder.contentArea.setVisibility(View.GONE);
                        } else {
                            holder.content.setText(SlangUtil.translatesSlangTxt(alarmItem.getContent()));
                        }

                        holder.desc.setText(R.string.camp_reply_postfix);
                    }
                }

            } else if (obj instanceof NoticeItem) {
                NoticeItem noticeItem = (NoticeItem) obj;

                // Only the row at position 0 gets the notice header.
                if (position == 0) {
                    holder.header.setText(activity.getString(R.string.notice));
                    holder.header.setVisibility(View.VISIBLE);
                    holder.headerLine.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                    holder.headerLine.setVisibility(View.GONE);
                }

                // Notice rows take a drawable background and hide the alarm part; alarm rows clear
                // that background at the top of their branch.
                holder.cellArea.setBackgroundResource(R.drawable.btn_alarm_list_cell);
                holder.alarmCell.setVisibility(View.GONE);
                holder.noticeCell.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
                // Notice dates are in seconds; multiplying by 1000L keeps the math in long, so
                // 86,400 seconds becomes 86,400,000 ms without int overflow.
                long mills = noticeItem.getWdate() * 1000L;
                holder.noticeDate.setText(sdf.format(new Date(mills)));
                holder.noticeTitle.setText(noticeItem.getTitle());
            }

        } catch (Exception e) {
            Debug.err(e);
        }
        return convertView;
    }

    /**
     * Loads nothing until app metadata exists, so before then a recycled cell keeps whatever photo
     * it last showed. Without a sender ucode, the URL is the sub-image host plus the profileThumb
     * directory plus "thumb_<sender>.jpg"; with one, Util.getProfileThumbUrl builds it. A failed
     * load shows the default profile drawable.
     */
    private void setProfileImage(AlarmItem alarmItem, ViewHolder holder) {

        if (app.metaDataExist()) {

            String fullName = "";

            if (alarmItem.getSenderUcode() == null || alarmItem.getSenderUcode().isEmpty()) {

                String fileName = String.format("thumb_%s.jpg", alarmItem.getSender());
                fullName = String.format("%s%s%s", STimeApp.getMetaData().getSubImgHost(),
                        STimeApp.getMetaData().getImgDir("profileThumb"), fileName);
            } else {
                fullName = Util.getProfileThumbUrl(STimeApp.getMetaData(), alarmItem.getSenderUcode());
            }

            // Glide is scoped to the activity, so its requests follow the activity's lifecycle.
            Glide.with(activity).load(fullName).error(R.drawable.side_profile_default).fitCenter().into(holder.profilePhoto);
        }
    }

    /**
     * Caches the findViewById results for one inflated cell so recycled rows skip the lookups.
     */
    private class ViewHolder {

        View cellArea;
        TextView header;
        View headerLine;

        View alarmCell;
        View contentArea;
        ImageView profilePhoto;
        ImageView icon;
        TextView name;
        TextView desc;
        TextView content;
        TextView campName;
        TextView date;

        View noticeCell;
        TextView noticeTitle;
        TextView noticeDate;
    }
}
