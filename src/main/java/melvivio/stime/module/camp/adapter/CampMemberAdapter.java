/*
 * Feeds a RecyclerView with camp members held as a list of sub lists. The sub lists are flattened
 * in order, and footer views are appended after all members. The first row of sub list 0 and of
 * sub list 1 carries a header with a count. Binding a member row loads the photo and shows the
 * owner or manager marks, the phone when it is open, and approve/refuse buttons. Those buttons
 * forward the member number to the top fragment when it implements CampMemberClickListener.
 * Binding the row two before the end asks a LoadMoreListener top fragment for more. addFooter and
 * removeFooter change the footer list and notify the affected position.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.listener.CampMemberClickListener;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Util;

public class CampMemberAdapter extends RecyclerView.Adapter {

    /**
     * Whether a position gets TYPE_FOOTER or TYPE_ITEM depends only on whether it falls past the
     * member count.
     */
    private static final int TYPE_ITEM = 2, TYPE_FOOTER = 1;

    private BaseFragment baseFrag;
    private MainActivity activity;
    private Context context;
    /**
     * Outer list order is display order. The header text treats index 0 as the applicant list and
     * index 1 as the member list.
     */
    private ArrayList<ArrayList<CampMember>> data;
    private LayoutInflater inflater;

    /**
     * The most recently created footer holder.
     */
    private ArrayList<View> footers = new ArrayList<>();

    private BaseApp app;
    /**
     * Layout inflated for every member row.
     */
    private int layout_2;

    /**
     * The context must be a MainActivity and its application a BaseApp, because both are cast
     * here.
     */
    public CampMemberAdapter(Context context, BaseFragment baseFrag, ArrayList<ArrayList<CampMember>> data) {
        activity = (MainActivity) context;

        this.context = context;
        this.baseFrag = baseFrag;
        this.data = data;
        this.layout_2 = R.layout.camp_member_cont_cell;
        this.app = (BaseApp) context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Throws ClassCastException unless baseFrag is a CampMainActivity. It is read again on every
     * bind and click.
     */
    private Camp getCamp() {
        return ((CampMainActivity) baseFrag).getCamp();
    }

    /**
     * Sums all sub list sizes on every call. getItemCount, getItemViewType and footer binding all
     * depend on this flattened count.
     */
    private int getDataSize() {
        int totalSize = 0;
        for (ArrayList<CampMember> sub : data)
            totalSize += sub.size();

        return totalSize;
    }

    @Override
    public int getItemCount() {
        // Members come first, then one row for each footer view. With 10 members and 1 footer the
        // count is 11, and position 10 is the footer.
        return getDataSize() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getDataSize())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A footer row is an empty full-width FrameLayout; the actual footer view is put into it
        // at bind time.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(layout_2, parent, false);
            return new ViewItemHolder(view);
        } else {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return new ViewFooterHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Header => 0 : 가입신청자 1 : 회원목록
        if (holder instanceof ViewItemHolder) {
            ViewItemHolder viewHolder = (ViewItemHolder) holder;

            // With one footer present, getItemCount() - 2 is the last member: 10 members plus 1
            // footer gives 11 rows, so binding position 9 calls loadMore. With no footer it is the
            // second-to-last member. The call is made only when the top fragment implements
            // LoadMoreListener.
            if (position == getItemCount() - 2 && activity.getTopFragment() instanceof LoadMoreListener) {
                LoadMoreListener fragment = (LoadMoreListener) activity.getTopFragment();
                fragment.loadMore();
            }

            Pair<Integer, CampMember> pair = getItem(position);

            final CampMember member = pair.second;
            // The header shows only on the first row of a sub list. The applicant header uses that
            // list's size, while the member header uses the camp's user count rather than the sub
            // list size. The first row of any further sub list, and every later row, gets no
            // header.
            viewHolder.header.setVisibility(View.VISIBLE);
            if (pair.first == 0 && data.get(0).size() > 0)
                viewHolder.header.setText(String.format("%s (%s)", context.getText(R.string.approve_waiting_list_header), data.get(0).size()));
            else if (pair.first == 1)
                viewHolder.header.setText(String.format("%s (%s)", context.getText(R.string.members), getCamp().getUserCount()));
            else
                viewHolder.header.setVisibility(View.GONE);

            // Your own profile loads the main image URL and other members load the thumbnail.
            // Memory and disk caching are off, and the view is cleared first so the earlier
            // request is cancelled before the new load.
            if (app.metaDataExist()) {
                String url = "";
                if (app.getMyCode().equals(member.getCode()))
                    url = Util.getProfileMainUrl(BaseApp.getMetaData(), member.getCode());
                else
                    url = Util.getProfileThumbUrl(BaseApp.getMetaData(), member.getCode());

                Glide.with(context).clear(viewHolder.photo);
                Glide.with(context)
                        .load(url)
                        .error(R.drawable.side_profile_default)
                        .fitCenter()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.photo);
            }

            viewHolder.name.setText(member.getCampUname());

            // The owner icon is always hidden. The admin icon shows the owner mark for the camp
            // owner, otherwise the manager mark for a manager, otherwise nothing.
            viewHolder.ownerIcon.setVisibility(View.GONE);
            if (getCamp().isOwner(member.getID())) {
                viewHolder.campAdminIcon.setImageResource(R.drawable.camp_owner_icon);
                viewHolder.campAdminIcon.setVisibility(View.VISIBLE);
            } else if (member.isCampManager()){
                viewHolder.campAdminIcon.setImageResource(R.drawable.camp_manager_icon);
                viewHolder.campAdminIcon.setVisibility(View.VISIBLE);
            } else
                viewHolder.campAdminIcon.setVisibility(View.GONE);

            String state = member.getState(); //1: 가입신청중 2: 활성멤버
            String phone = member.getPhone();

            // Only the part after the first '-' is shown, so '010-1234-5678' becomes '1234-5678'.
            if (phone.contains("-"))
                phone = phone.substring(phone.indexOf("-") + 1);

            // These three views are reset to hidden on every bind because holders are reused. The
            // state branches below only turn them on.
            viewHolder.campOwner.setVisibility(View.GONE);
            viewHolder.campManager.setVisibility(View.GONE);
            viewHolder.waitingApprovalArea.setVisibility(View.GONE);

            if (state.equals("1")) { //가입신청자
                if(member.isOpenPhone()) {
                    viewHolder.bottomDesc.setVisibility(View.VISIBLE);
                    viewHolder.bottomDesc.setText(phone);
                } else {
                    viewHolder.bottomDesc.setVisibility(View.GONE);
                }

                // The approve/refuse area appears only for applicants, and only when the current
                // user is the camp owner or a camp manager.
                if(getCamp().isOwner(app.getMyID()) || getCamp().isCampManagerMe()){
                    viewHolder.waitingApprovalArea.setVisibility(View.VISIBLE);
                }
            } else if (state.equals("2")) { // 활성멤버
                if (getCamp().isOwner(member.getID()))
                    viewHolder.campOwner.setVisibility(View.VISIBLE);

                // The manager label is skipped for the owner, so an owner who is also a manager
                // shows only the owner label.
                if (!getCamp().isOwner(member.getID()) && member.isCampManager())
                    viewHolder.campManager.setVisibility(View.VISIBLE);

                if(member.isOpenPhone()) {
                    viewHolder.bottomDesc.setVisibility(View.VISIBLE);
                    viewHolder.bottomDesc.setText(phone);
                } else {
                    viewHolder.bottomDesc.setVisibility(View.GONE);
                }
            }

            // Listeners are set on every bind so they capture this row's member. The top fragment
            // is looked up at click time, and nothing happens if it is not a
            // CampMemberClickListener.
            viewHolder.approveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.getTopFragment() instanceof CampMemberClickListener)
                        ((CampMemberClickListener) activity.getTopFragment()).approveJoin(member.getNo());
                }
            });

            viewHolder.refuseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.getTopFragment() instanceof CampMemberClickListener)
                        ((CampMemberClickListener) activity.getTopFragment()).refuseJoin(member.getNo());
                }
            });
        } else if (holder instanceof ViewFooterHolder) {
            ViewFooterHolder viewHolder = (ViewFooterHolder) holder;

            // The footer index is the position minus the member count.
            View footer = footers.get(position - getDataSize());
            // A view can have only one parent, so the frame is emptied and the footer is detached
            // from any other frame before it is added.
            viewHolder.base.removeAllViews();
            if (footer.getParent() != null)
                ((ViewGroup) footer.getParent()).removeView(footer);
            viewHolder.base.addView(footer);
            ImageView loading = (ImageView) footer.findViewById(R.id.loading);
            // The loading animation is loaded and started again each time the footer row is bound.
            // The footer view must contain an ImageView with the id loading.
            Animation an = AnimationUtils.loadAnimation(context, R.anim.loading);
            loading.setAnimation(an);
            an.start();
        }
    }

    // first: index of the sub list for the first entry of a list, otherwise -1
    public Pair<Integer, CampMember> getItem(int position) {
        // Walks the sub lists, subtracting each size until the position falls inside one. With
        // sizes [2, 3], position 2 gives (1, third member) and position 3 gives (-1, fourth
        // member). Past the last member it returns null.
        int index = 0;
        for (ArrayList<CampMember> sub : data) {
            if (sub.size() > position) {
                if (position == 0)
                    return new Pair<>(index, sub.get(position));
                return new Pair<>(-1, sub.get(position));
            }

            index++;
            position -= sub.size();
        }

        return null;
    }

    /**
     * A view already present is ignored. A new footer goes last, so the inserted position is
     * member count + footer count - 1.
     */
    public void addFooter(View v) {
        if (!footers.contains(v)) {
            footers.add(v);
            notifyItemInserted(getDataSize() + footers.size() - 1);
        }
    }

    /**
     * The position is computed from the footer's index before the footer is taken out of the list.
     */
    public void removeFooter(View v) {
        if (footers.contains(v)) {
            notifyItemRemoved(getDataSize() + footers.indexOf(v));
            footers.remove(v);
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so a row's ID changes when rows shift.
        return position;
    }

    private final class ViewItemHolder extends RecyclerView.ViewHolder {
        TextView header;
        ImageView photo;
        TextView name;
        ImageView campAdminIcon;
        ImageView ownerIcon;
        TextView bottomDesc;
        TextView campOwner;
        TextView campManager;
        View waitingApprovalArea;
        Button refuseBtn;
        Button approveBtn;

        private ViewItemHolder(View itemView) {
            super(itemView);

            header = (TextView) itemView.findViewById(R.id.header);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
            campAdminIcon = (ImageView) itemView.findViewById(R.id.campAdminIcon);
            ownerIcon = (ImageView) itemView.findViewById(R.id.ownerIcon);
            bottomDesc = (TextView) itemView.findViewById(R.id.bottomDesc);
            campOwner = (TextView) itemView.findViewById(R.id.campOwner);
            campManager = (TextView) itemView.findViewById(R.id.campManager);
            waitingApprovalArea = itemView.findViewById(R.id.waitingApprovalArea);
            refuseBtn = (Button) itemView.findViewById(R.id.refuseBtn);
            approveBtn = (Button) itemView.findViewById(R.id.approveBtn);
        }
    }

    /**
     * Wraps the FrameLayout that the footer views are placed into.
     */
    private final class ViewFooterHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        private ViewFooterHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
        }
    }
}
