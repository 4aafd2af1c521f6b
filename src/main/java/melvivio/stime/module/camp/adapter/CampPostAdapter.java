/*
 * Drives a RecyclerView that shows one camp's feed: each entry in the data list is a CampPost (a
 * notice or a regular post), a SimpleEvent or a CampAdv, and any footer views added at runtime
 * come after them. For each row, onBindViewHolder hides the notice, post, event and ad areas of
 * the shared camp_post_cell layout, then shows and fills at most one of them through setNotice,
 * setPost, setEvent or setCampAdv. setPost hands the body to setPostDetail, which calls the photo,
 * link, vote, apply, video and attachment helpers. Clicks go to the MainActivity's top fragment
 * when it implements CampPostClickListener or LoadMoreListener. Likes go to the server through
 * HttpAsyncTask, while hidden posts and parsed links are kept in local databases.
 */
package melvivio.stime.module.camp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.account.AccountRegistActivity;
import melvivio.stime.module.camp.AdPlayActivity;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostAttachItem;
import melvivio.stime.module.camp.listener.CampPostClickListener;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampAdv;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.LinkItem;
import melvivio.stime.module.camp.util.UrlLinkParsingHelper;
import melvivio.stime.module.db.CampLinkDB;
import melvivio.stime.module.db.CampPostHideDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.adapter.PlayBottomAdPagerAdapter;
import melvivio.stime.module.event.admin.AdminPlayWebActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Shows only the caller's list: it reads the data entries with get and never adds or removes any,
 * so whoever changes the list must also call the matching notify methods.
 */
public class CampPostAdapter extends RecyclerView.Adapter {
    /**
     * The constructor casts the passed Context to MainActivity and stores it here, so any other
     * kind of Context fails at construction.
     */
    private MainActivity activity;
    /**
     * Kept only for getCamp, which casts it to CampMainActivity on every call.
     */
    private BaseFragment baseFrag;
    private Context context;
    /**
     * The caller's list, held by reference; entries may be CampPost, SimpleEvent or CampAdv, and
     * other types bind to an empty row.
     */
    private ArrayList<Object> data;
    /**
     * User IDs shown with the manager icon; may be null, which setPost checks before calling
     * contains.
     */
    private ArrayList<String> managerList;
    private LayoutInflater inflater;
    private int layout_2;
    private BaseApp app;
    /**
     * Footer views live after the data entries, at positions data.size() through data.size() +
     * footers.size() - 1.
     */
    private ArrayList<View> footers = new ArrayList<>();
    /**
     * Row count at which binding the second-to-last row starts a load-more; the constructor
     * replaces this default.
     */
    private int pageLimit = 10;
    /**
     * Both widths are set once in initForPhotoView from the screen width and are not recomputed
     * when the screen rotates.
     */
    private int photoWidth;
    private int linkPhotoWidth;
    /**
     * Holders registered through setHolder, read by getPosition, getVideoHolder and getArraySize.
     */
    private ArrayList<ViewItemHolder> arrayHolder = new ArrayList<>();
    /**
     * The ad whose play button was tapped last, so watchHeartAd can mark it once the ad screen
     * returns.
     */
    private CampAdv watchAdItem;

    /**
     * The view type for every position at or past data.size(), chosen in getItemViewType.
     */
    private final static int TYPE_FOOTER = 1;
    private final static int TYPE_ITEM = 2;
    /**
     * Request codes passed with activity.push, together with the "message" key, when the event-run
     * and heart-ad screens are opened.
     */
    private final static int EVENT_RUN = 18;
    private final static int HEART_AD = 31;

    /**
     * context is assigned before initForPhotoView runs because that method reads the window
     * manager from it; app and inflater are assigned later and are not used there.
     */
    public CampPostAdapter(Context mContext, final BaseFragment baseFrag, ArrayList<Object> data, ArrayList<String> managerList, int pageLimit){
        this.activity = (MainActivity) mContext;
        this.context = mContext;
        this.baseFrag = baseFrag;
        this.data = data;
        this.managerList = managerList;
        this.pageLimit = pageLimit;
        this.layout_2 = R.layout.camp_post_cell;
        initForPhotoView();
        this.app = (BaseApp) context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Casts the fragment on each call, so a fragment that is not a CampMainActivity fails with
     * ClassCastException the first time a row needs camp data.
     */
    public Camp getCamp() {
        return ((CampMainActivity)baseFrag).getCamp();
    }

    @Override
    public int getItemCount() {
        // Data rows plus footers; for example 10 posts and one loading footer give 11.
        return data.size() + footers.size();
    }
    public Object getItem(int index){
        // Returns null only when the list is empty; with a non-empty list an index outside it
        // throws like any ArrayList.get.
        return data.size() > 0 ? data.get(index) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position decides the type: with 10 data entries, positions 0–9 are items and 10
        // and up are footers.
        return position >= data.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every data kind uses the same cell layout; the bind methods choose which area inside it
        // is visible.
        if (i == TYPE_ITEM) {
            return new ViewItemHolder(inflater.inflate(layout_2, viewGroup, false));
        } else {
            // Each footer holder gets its own FrameLayout; onBindViewHolder swaps the right footer
            // view into it.
            FrameLayout frameLayout = new FrameLayout(viewGroup.getContext());
            // Width matches the parent and height wraps the footer view placed inside it.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewFooterHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ViewItemHolder) {
            final ViewItemHolder viewHolder = (ViewItemHolder) holder;
            // This local shadows the data field, so the field is reached through this.data in this
            // method.
            Object data = this.data.get(i);

            // Asks the top fragment for more rows when the row two from the end of the whole
            // count, footers included, is bound. For example, with pageLimit 10, 10 posts and no
            // footer the count is 10, so binding position 8 triggers it; with one footer the count
            // is 11 and position 9 triggers it. It fires again each time that position is bound.
            if( i == getItemCount() - 2 && getItemCount() >= pageLimit ) {
                if(activity.getTopFragment() instanceof LoadMoreListener) {
                    ((LoadMoreListener) activity.getTopFragment()).loadMore();
                }
            }

            // Holders are reused across data kinds, so all four areas are hidden before the
            // matching setter shows its own.
            viewHolder.noticeArea.setVisibility(View.GONE);
            viewHolder.postArea.setVisibility(View.GONE);
            viewHolder.eventArea.setVisibility(View.GONE);
            viewHolder.adArea.setVisibility(View.GONE);

            if(data instanceof CampPost) {
                final CampPost post = (CampPost) data;
                // Posts written by the current user take the camp name and phone setting from the
                // user's own info, changing the post object itself: "2" when the phone is open,
                // "1" when not.
                if(getCamp().getMyInfo().getCode().equals(post.getWriterCode())) {
                    post.setWriterCampUname(getCamp().getMyInfo().getCampUname());
                    if (getCamp().getMyInfo().isOpenPhone()){
                        post.setOpenPhone("2");
                    }
                    else {
                        post.setOpenPhone("1");
                    }
                }
                // Posts whose type is "notice" use the notice area; every other type goes through
                // setPost.
                if(post.getType().equals("notice")) {
                    setNotice(post, viewHolder);
                }
                else {
                    setPost(post, viewHolder);
                }
            }
            else if(data instanceof SimpleEvent) {
                setEvent((SimpleEvent) data, viewHolder);
            }
            else if(!(data instanceof SimpleEvent) && data instanceof CampAdv ) {
                setCampAdv((CampAdv)data, viewHolder);
            }
        }
        else {
            ViewFooterHolder viewHolder = (ViewFooterHolder) holder;
            // Footer index is the position minus the data count; with 5 data entries, position 6
            // shows footers.get(1).
            View footer = footers.get(i-data.size());

            // base must hold only the footer for this position, so the previous child is removed
            // and the footer is detached from any other holder's frame before adding.
            viewHolder.base.removeAllViews();
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            viewHolder.base.addView(footer);

            // Each footer view must contain an ImageView with id loading, because its spin
            // animation is loaded and started on every bind without a null check.
            ImageView loadingIcon = (ImageView) footer.findViewById(R.id.loading);
            Animation loading = AnimationUtils.loadAnimation(context, R.anim.loading);
            loadingIcon.setAnimation(loading);
            loading.start();
        }
    }



    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the ad rotation timer that setEvent may have started, so a recycled holder does
        // not keep moving its pager.
        if (holder instanceof ViewItemHolder && ((ViewItemHolder) holder).bottomAdTimer != null) {
            ((ViewItemHolder) holder).bottomAdTimer.cancel();
        }
    }

    /**
     * Fills the notice area; the title row and background depend on the adapter position read at
     * bind time.
     */
    private void setNotice(CampPost post, ViewItemHolder viewHolder) {
        viewHolder.noticeArea.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a notice at adapter position 0 shows the notice title above it, so a list of
        // several notices shows the title once.
        if(viewHolder.getAdapterPosition() == 0) {
            viewHolder.noticeTitle.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.noticeTitle.setVisibility(View.GONE);
        }

        // Resets the area to full width and wrap height each time the row is bound.
        viewHolder.noticeArea.setLayoutParams(li);

        // Even positions get the notice background color and odd ones white, so consecutive
        // notices alternate.
        if( viewHolder.getAdapterPosition() % 2 == 0 ) {
            viewHolder.noticeBg.setBackgroundColor(ContextCompat.getColor(context, R.color.camp_notice_bg));
        }
        else {
            viewHolder.noticeBg.setBackgroundColor(Color.WHITE);
        }

        // A notice with empty text shows the generic notice string instead.
        if(post.getText().isEmpty()) {
            viewHolder.notice.setText(context.getString(R.string.notice));
        }
        else {
            viewHolder.notice.setText(post.getText());
        }
    }

    /**
     * Fills the heart ad area: heart count and icon, help text, a video thumbnail and the play
     * button action.
     */
    private void setCampAdv(final CampAdv adItem, ViewItemHolder viewHolder) {
        viewHolder.adArea.setVisibility(View.VISIBLE);
        // The heart value is shown with one decimal in the device locale, for example 0.5 as "0.5"
        // or "0,5".
        viewHolder.adHeartCount.setText(String.format(Locale.getDefault(), "%.1f", adItem.getAdHeart()));

        // The help text is chosen by the app locale when there is one ("KR" and "VN" get their own
        // strings, others get empty text). Otherwise the prefix of the stored zipcode chooses it.
        // When there is no locale and the zipcode is null, the text from the holder's previous
        // bind stays.
        String zipcode = app.getInfoFromPrefDB("zipcode");
        if (app.getMyLocale() != null && !app.getMyLocale().isEmpty()){
            String locale = app.getMyLocale();
            switch (locale){
                case "KR" :
                    viewHolder.adHeartHelp.setText(R.string.ad_init_help_kr);
                    break;
                case "VN" :
                    viewHolder.adHeartHelp.setText(R.string.ad_init_help_vn);
                    break;
                default:
                    viewHolder.adHeartHelp.setText("");
                    break;
            }
        }
        else {
            if (zipcode != null){
                if(zipcode.startsWith("223")) {
                    viewHolder.adHeartHelp.setText(R.string.ad_init_help_kr);
                }
                else if (zipcode.startsWith("342")){
                    viewHolder.adHeartHelp.setText(R.string.ad_init_help_vn);
                }
                else{
                    viewHolder.adHeartHelp.setText("");
                }
            }
        }

        // A watched ad shows the disabled heart and the help text in place of the count.
        if(adItem.getWatchAd()) {
            viewHolder.adHeartIcon.setImageResource(R.drawable.camp_ad_disable_heart);
            viewHolder.adHeartCount.setVisibility(View.GONE);
            viewHolder.adHeartHelp.setVisibility(View.VISIBLE);
        }
        else {
            // Counts below 1 show a half heart, 1 and above a full heart; for example 0.5 gives
            // half and 1.0 full.
            if (adItem.getAdHeart() < 1){
                viewHolder.adHeartIcon.setImageResource(R.drawable.camp_ad_half_heart);
            }
            else {
                viewHolder.adHeartIcon.setImageResource(R.drawable.camp_ad_full_heart);
            }
            viewHolder.adHeartCount.setVisibility(View.VISIBLE);
            viewHolder.adHeartHelp.setVisibility(View.GONE);
        }

        try {
            // The key comes from the app's manifest meta-data; a missing package only prints the
            // stack trace and skips the thumbnail.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String apiKey = ai.metaData.getString("com.google.android.geo.API_KEY");

            // Each bind starts a new thumbnail initialization; once it succeeds the loader is
            // given the ad's video and released after the thumbnail loads or fails, so no loader
            // outlives one load.
            viewHolder.campAdVideoView.initialize(apiKey, new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView view, final YouTubeThumbnailLoader loader) {
                    loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId) {
                            loader.release();
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            loader.release();
                        }
                    });
                    // getAdVideo is used as the video identifier for the thumbnail and as the
                    // videoPath sent to the ad screen.
                    loader.setVideo(adItem.getAdVideo());
                }

                // A failed initialization is ignored, leaving whatever the thumbnail view showed
                // before.
                @Override
                public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult errorReason) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        viewHolder.campAdVideoPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest users get a dialog offering registration instead of the ad.
                if(app.isGuest()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(activity.getString(R.string.alert));
                    alert.setMessage(activity.getString(R.string.email_unregistered_account_ad));
                    alert.setPositiveButton(activity.getString(R.string.registration), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.push(AccountRegistActivity.class);
                        }
                    });
                    alert.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                }
                else {
                    // Stores the ad before opening the player so watchHeartAd can update this same
                    // object when the result comes back under HEART_AD.
                    watchAdItem = adItem;
                    Bundle send = new Bundle();
                    send.putString("gsession", app.getGSession());
                    send.putString("videoPath", adItem.getAdVideo());
                    send.putString("type", "campAdv");
                    send.putSerializable("adItem", adItem);
                    // The bundle carries the session, video path, the "campAdv" type and the whole
                    // ad item, which must therefore be Serializable.
                    activity.push(AdPlayActivity.class, send,"message", HEART_AD);
                }
            }
        });
    }

    /**
     * Only changes the flag on the stored ad and does nothing when no ad was tapped; it calls no
     * notify method, so the row shows the change only when it is bound again.
     */
    public void watchHeartAd(Boolean isWatch) {
        if(watchAdItem != null) {
            watchAdItem.setWatchAd(isWatch);
        }
    }

    /**
     * Fills the post area: profile photo, name, admin icon, time, category, comment and like
     * controls, then the body through setPostDetail.
     */
    private void setPost(final CampPost post, final ViewItemHolder holder) {
        holder.postArea.setVisibility(View.VISIBLE);
        // 프로필 아이콘 로드
        if (app.metaDataExist()) {
            String url;

            // The current user's own posts load the main profile image and other posts the
            // thumbnail.
            if(app.getMyCode().equals(post.getWriterCode())){
                url = Util.getProfileMainUrl(BaseApp.getMetaData(), post.getWriterCode());
            }
            else {
                url = Util.getProfileThumbUrl(BaseApp.getMetaData(), post.getWriterCode());
            }

            // With memory and disk caching both off, the profile image is fetched again on every
            // bind; on failure the default profile drawable is shown.
            Glide.with(context)
                    .load(url)
                    .fitCenter()
                    .error(R.drawable.side_profile_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.profilePhoto);
        }

        // 글쓴이 캠프 닉네임
        holder.writerName.setText(post.getWriterCampUname());

        // ownerIcon is always hidden; campAdminIcon shows the owner icon first, then the manager
        // icon for IDs in managerList, else nothing.
        holder.ownerIcon.setVisibility(View.GONE);
        if(getCamp().isOwner(post.getWriterID())) {
            holder.campAdminIcon.setImageResource(R.drawable.camp_owner_icon);
            holder.campAdminIcon.setVisibility(View.VISIBLE);
        }
        else if(managerList != null && managerList.contains(post.getWriterID())) {
            holder.campAdminIcon.setImageResource(R.drawable.camp_manager_icon);
            holder.campAdminIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.campAdminIcon.setVisibility(View.GONE);
        }

        // 시간 설정
        CharSequence sTime = DateUtils.getRelativeTimeSpanString(post.getWriteDate()*1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        holder.wdate.setText(sTime);

        // 카테고리 설정
        if(post.getCategoryNo() == null || post.getCategoryNo().equals("")) {
            holder.categoryName.setVisibility(View.GONE);
            holder.categoryArea.setVisibility(View.GONE);
        }
        else {
            String categoryName = "";
            // Looks up the category by its "no" key without breaking, so if several entries match,
            // the last one's name wins, shown as "[ name ]".
            for(int i = 0; i < getCamp().getCategoryList().size(); i++) {
                if (post.getCategoryNo().equals(getCamp().getCategoryList().get(i).get("no"))) {
                    categoryName = "[ " + getCamp().getCategoryList().get(i).get("name") + " ]";
                }
            }
            holder.categoryName.setText(categoryName);
            // A category number with no match in the camp's list hides the category just like an
            // empty number.
            if(!categoryName.equals("")) {
                holder.categoryName.setVisibility(View.VISIBLE);
                holder.categoryArea.setVisibility(View.VISIBLE);
            }
            else {
                holder.categoryName.setVisibility(View.GONE);
                holder.categoryArea.setVisibility(View.GONE);
            }
        }

        // Counts are kept as strings and shown as given.
        holder.commentCnt.setText(post.getCommentCount());

        // 댓글 보기
        holder.commentCntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the adapter position at click time, which can differ from
                // the position at bind time after inserts or removals.
                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).commentClick(holder.getAdapterPosition());
                }
            }
        });

        holder.emotionCnt.setText(post.getEmotionCount());
        // Only "1" means the current user liked the post; any other value, including the "" set
        // after an unlike, shows the unliked icon.
        if(post.getMyEmotion().equals("1")) {
            holder.emotion.setImageResource(R.drawable.icon_like);
        }
        else {
            holder.emotion.setImageResource(R.drawable.icon_dislike);
        }
        // like 버튼 설정
        holder.emotionCntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count and icon change on screen at once, while the post object keeps the old
                // values until the server answers OK. Example: count "5" liked becomes "4" on
                // screen with state "0" sent. A count that is not an integer throws here.
                int count = Integer.parseInt(post.getEmotionCount());
                String state = "";
                if(post.getMyEmotion().equals("1")) {   // Like -> 좋아요 취소
                    state = "0";
                    holder.emotionCnt.setText(String.valueOf(count - 1));
                    holder.emotion.setImageResource(R.drawable.icon_dislike);
                }
                else {  // UnLike -> 좋아요
                    state = "1";
                    holder.emotionCnt.setText(String.valueOf(count + 1));
                    holder.emotion.setImageResource(R.drawable.icon_like);
                }

                changeEmotionState(post, state, holder);
            }
        });

        holder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreDlg(post, holder);
            }
        });

        // Index order matters to the listener: writer ID, camp name, camp user number, open-phone
        // flag, phone, writer code.
        final ArrayList<String> profileDataList = new ArrayList<>();
        profileDataList.add(post.getWriterID());
        profileDataList.add(post.getWriterCampUname());
        profileDataList.add(post.getCampUserNo());
        profileDataList.add(post.getOpenPhone());
        profileDataList.add(post.getPhone());
        profileDataList.add(post.getWriterCode());

        holder.profilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).showProfile(profileDataList);
                }
            }
        });

        // The hidden flag is stored per camp number, post number and the "post" kind; it is read
        // on every bind.
        CampPostHideDB postHideDB = new CampPostHideDB(context);
        postHideDB.getReadableDatabase();
        boolean isHide = postHideDB.isPostHide(getCamp().getNo(), post.getNo(), "post");
        postHideDB.close();

        setPostDetail(post, isHide, holder);
    }

    /**
     * Sends the like or unlike to the server. On OK it updates the post object; on any other
     * result it puts the row back from the still-unchanged post values.
     */
    private void changeEmotionState(final CampPost post, final String state, final ViewItemHolder holder) {
        if(app.metaDataExist()) {
            // The action URL comes from the app meta-data using this camp's host, so it is only
            // built when metaDataExist is true.
            final String getUrl = BaseApp.getMetaData().getCampPostActionUrl(getCamp().getHost());
            Type mapType = new TypeToken<HashMap<String, String>>(){}.getType();
            // Request parameters as alternating keys and values; index 1, "set_emotion", is reused
            // as the action name in error logs.
            final String[] httpParms = {"mode", "set_emotion", "camp_no", getCamp().getNo(), "post_no", post.getNo(), "state", state};

            new HttpAsyncTask().run(
                    getUrl,
                    httpParms,
                    Util.getAuthCookie(app.getGSession()),
                    -1,
                    mapType,
                    new WebActionCallerInterface() {
                        @Override
                        public void completed(Object jsonObj, String jsonStr) {
                            try {
                                // The reply is expected to be a String-to-String map, matching the
                                // mapType given to the request.
                                HashMap<String, String> res = (HashMap<String, String>)jsonObj;
                                // A reply without "header" throws here and goes to the catch,
                                // which shows the connection toast, restores the row and logs the
                                // exception's first stack frame.
                                if(res.get("header").equals("OK")) {
                                    // 좋아요 -> 좋아요 취소 = 현재 exist
                                    // 좋아요 취소 -> 좋아요 = 현재 unexist
                                    int emotionCount = Integer.parseInt(post.getEmotionCount());

                                    // State "0" lowers the stored count and clears myEmotion to
                                    // ""; state "1" raises it and sets "1". Example: stored "5"
                                    // with state "1" becomes "6".
                                    if(state.equals("0")) {
                                        post.setEmotionCount(String.valueOf(emotionCount - 1));
                                        post.setMyEmotion("");
                                    }
                                    else if(state.equals("1")) {
                                        post.setEmotionCount(String.valueOf(emotionCount + 1));
                                        post.setMyEmotion("1");
                                    }
                                }
                                else {
                                    // A "banned" content value also restores the row and shows the
                                    // policy warning; every non-OK reply then runs failed and
                                    // writes an error log.
                                    String errorMsg = res.get("content");
                                    if(Objects.equals(errorMsg,"banned")) {
                                        holder.emotionCnt.setText(post.getEmotionCount());
                                        if(state.equals("0")) {
                                            holder.emotion.setImageResource(R.drawable.icon_like);
                                        }
                                        else if(state.equals("1")) {
                                            holder.emotion.setImageResource(R.drawable.icon_dislike);
                                        }

                                        activity.alert(activity.getString(R.string.camp_policy_violation_warning));
                                    }

                                    // failed reverts the row again from the post object, which is
                                    // still unchanged at this point.
                                    failed();
                                    errorLog(String.valueOf(res), jsonStr);
                                }
                            }catch (Exception e){
                                Debug.err(e);
                                error();
                                // The log entry names the exception class, its message and its
                                // first stack frame; an exception with no stack frames would throw
                                // inside this catch.
                                errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), jsonStr);
                            }
                        }

                        @Override
                        public void failed() {
                            // Restores the count from the post object and puts back the icon that
                            // matched the state before the click: like for an unlike attempt,
                            // dislike for a like attempt.
                            holder.emotionCnt.setText(post.getEmotionCount());
                            if(state.equals("0")) {
                                holder.emotion.setImageResource(R.drawable.icon_like);
                            }
                            else if(state.equals("1")) {
                                holder.emotion.setImageResource(R.drawable.icon_dislike);
                            }
                        }

                        @Override
                        public void error() {
                            // A connection problem shows a toast and then reverts the row like a
                            // refused request.
                            app.toast(R.string.temporary_cannot_connect);
                            failed();
                        }

                        @Override
                        public void errorLog(String accessError, String response) {
                            // Stores the raw response, URL, action name and error text through the
                            // app's error log.
                            app.saveErrorLog(context, response, getUrl, httpParms[1], accessError);
                        }
                    }
            );
        }
        else {
            // Without meta-data no request is sent and the row is reverted at once, undoing the
            // change made in the click handler.
            holder.emotionCnt.setText(post.getEmotionCount());
            if(state.equals("0")) {
                holder.emotion.setImageResource(R.drawable.icon_like);
            }
            else if(state.equals("1")) {
                holder.emotion.setImageResource(R.drawable.icon_dislike);
            }
        }
    }

    /**
     * Shows a two-item menu: item 0 hides or shows the post depending on the stored flag, item 1
     * opens the report menu.
     */
    private void showMoreDlg(final CampPost post, final ViewItemHolder holder) {
        String[] items;

        CampPostHideDB postHideDB = new CampPostHideDB(context);
        postHideDB.getReadableDatabase();
        boolean isHide = postHideDB.isPostHide(getCamp().getNo(), post.getNo(), "post");
        postHideDB.close();

        // The flag is read fresh from the database each time the menu opens, so the first label
        // always matches the current stored state.
        if(!isHide) {
            items = new String[]{context.getString(R.string.post_hide), context.getString(R.string.post_report)};
        }
        else {
            items = new String[]{context.getString(R.string.post_show), context.getString(R.string.post_report)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    CampPostHideDB postHideDB = new CampPostHideDB(context);
                    postHideDB.getWritableDatabase();
                    boolean isHide = false;
                    // The action is chosen by comparing the label text, so hiding inserts the
                    // record and showing deletes it; isHide stays false after a delete.
                    if (items[which].equals(context.getString(R.string.post_hide))) {
                        isHide = true;
                        postHideDB.insert(getCamp().getNo(), post.getNo(), "post");
                    } else if (items[which].equals(context.getString(R.string.post_show))) {
                        postHideDB.delete(getCamp().getNo(), post.getNo(), "post");
                    }
                    postHideDB.close();

                    // Redraws only this holder's body; the adapter is not notified, and later
                    // binds read the flag back from the database.
                    setPostDetail(post, isHide, holder);
                }
                else {
                    if (activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).showPostReportMenu((CampPost) (data.get(holder.getAdapterPosition())));
                    }
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Draws the body in one of three ways: hidden by this user, deleted by the owner, or normal
     * content.
     */
    private void setPostDetail(CampPost post, boolean isHide, ViewItemHolder holder) {
        if(!isHide) {
            // A post deleted by the owner hides the buttons and every content block and shows the
            // deletion notice in red.
            if(post.isDelPost()) {
                holder.etcBtnArea.setVisibility(View.GONE);
                holder.moreBtn.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setTextColor(Color.RED);
                holder.text.setText(context.getString(R.string.del_post_by_owner));
                holder.sticker.setVisibility(View.GONE);
                holder.photoScrollView.setVisibility(View.GONE);
                holder.voteArea.setVisibility(View.GONE);
                holder.linkArea.setVisibility(View.GONE);
                holder.applyArea.setVisibility(View.GONE);
                holder.videoArea.setVisibility(View.GONE);
                holder.attachArea.setVisibility(View.GONE);
            }
            else {
                // Normal posts show the buttons again, since a reused holder may come from a
                // deleted post.
                holder.etcBtnArea.setVisibility(View.VISIBLE);
                holder.moreBtn.setVisibility(View.VISIBLE);

                if (post.getText().isEmpty()) {
                    holder.text.setVisibility(View.GONE);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    // Text color is set back to black because a reused holder may have drawn a
                    // deleted post in red.
                    holder.text.setTextColor(Color.BLACK);
                    // Post text is passed through SlangUtil before display.
                    holder.text.setText(SlangUtil.translatesSlangTxt(post.getText()));
                }

                // "-1" means no sticker. Otherwise the drawable "emo_<sticker>" is looked up by
                // name; when none exists (id 0), the sticker view is hidden.
                if (!post.getSticker().equals("-1")) {
                    // "-1" means no sticker. Otherwise the drawable "emo_<sticker>" is looked up
                    // by name; when none exists (id 0), the sticker view is hidden.
                    final String fileName = "emo_" + post.getSticker();
                    int stickerId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
                    if (stickerId > 0) {
                        holder.sticker.setVisibility(View.VISIBLE);
                        holder.sticker.setImageResource(stickerId);
                    }
                    else {
                        holder.sticker.setVisibility(View.GONE);
                        holder.sticker.setImageDrawable(null);
                    }
                } else {
                    holder.sticker.setVisibility(View.GONE);
                    holder.sticker.setImageDrawable(null);
                }

                // Each helper below sets its own block's visibility, so content left from the
                // holder's previous post is cleared or replaced.
                setPhotoList(post.getPhotoList(), holder);

                setLink(post.getLink(), post.getNo(), holder);

                setVote(post.getVote(), post.getVoteCount(), post.getWriterID(), holder);

                setApply(post.getApply(), post.getApplyCount(), holder);

                setVideo(post.getVideo(), holder);

                setAttach(post.getAttachList(), holder);

                // The text, the photo strip and the video thumbnail all open the post through
                // postClick with the position at click time.
                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.getTopFragment() instanceof CampPostClickListener) {
                            ((CampPostClickListener) activity.getTopFragment()).postClick(holder.getAdapterPosition());
                        }
                    }
                });

                holder.photoArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.getTopFragment() instanceof CampPostClickListener) {
                            ((CampPostClickListener) activity.getTopFragment()).postClick(holder.getAdapterPosition());
                        }
                    }
                });

                holder.videoThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.getTopFragment() instanceof CampPostClickListener) {
                            ((CampPostClickListener) activity.getTopFragment()).postClick(holder.getAdapterPosition());
                        }
                    }
                });
            }
        }
        else {
            // A hidden post keeps the buttons so the user can show it again from the more menu,
            // and replaces all content with the hidden notice.
            holder.etcBtnArea.setVisibility(View.VISIBLE);
            holder.moreBtn.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(context.getString(R.string.post_hidden));
            holder.sticker.setVisibility(View.GONE);
            holder.photoScrollView.setVisibility(View.GONE);
            holder.voteArea.setVisibility(View.GONE);
            holder.linkArea.setVisibility(View.GONE);
            holder.applyArea.setVisibility(View.GONE);
            holder.videoArea.setVisibility(View.GONE);
            holder.attachArea.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the photo strip: one ImageView per entry, sized by the number of photos, loaded
     * from the camp host.
     */
    private void setPhotoList(String[] photoList, ViewItemHolder holder) {
        // The old views and the holder's photos list are cleared first so a reused holder does not
        // keep the previous post's images.
        holder.photoArea.removeAllViews();
        holder.photos.clear();
        if (photoList.length > 0) {
            holder.photoScrollView.setVisibility(View.VISIBLE);
            // 이미지 파일들 추가하기
            for (int i = 0; i < photoList.length; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(5, 0, 5, 0);
                ImageView image = new ImageView(context);
                image.setLayoutParams(params);
                image.setPadding(1, 1, 1, 1);
                image.setBackgroundColor(ContextCompat.getColor(context,R.color.camp_post_photo_bg));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // setCropToPadding needs API 16, so it is only called on 16 and newer.
                if(Build.VERSION.SDK_INT >= 16) {
                    image.setCropToPadding(true);
                }
                holder.photos.add(image);
                holder.photoArea.addView(image);
                // An entry may be "name:width:height"; the name is taken first, so it survives if
                // a size part fails to parse and only the log shows the failure.
                String fileName = photoList[i];
                int origWidth = -1;
                int origHeight = -1;
                if(fileName.contains(":")) {
                    String[] info = fileName.split(":");
                    try {
                        fileName = info[0];
                        origWidth = Integer.parseInt(info[1]);
                        origHeight = Integer.parseInt(info[2]);
                    }catch (Exception e){
                        Debug.err(e);
                    }
                }
                // A single photo fills the width and keeps its aspect ratio, but one narrower than
                // half the width is drawn at half width. With photoWidth 1000: 800x600 becomes
                // 1000x750, and 400x600 becomes 500x750.
                if(photoList.length == 1) { // 이미지가 1개일때 높이를 최대한 길게 표시한다.
                    holder.contentArea.setGravity(Gravity.CENTER_HORIZONTAL);
                    int h = (origHeight * this.photoWidth) / origWidth;
                    if(origWidth < photoWidth/2) {
                        int calHeight = (origHeight * (photoWidth/2)) / origWidth;
                        int width = photoWidth/2;
                        holder.photos.get(i).getLayoutParams().width = width;
                        holder.photos.get(i).getLayoutParams().height = calHeight;
                    }
                    else {
                        holder.photos.get(i).getLayoutParams().width = this.photoWidth;
                        holder.photos.get(i).getLayoutParams().height = h;
                    }
                }
                else {  // 2개 이상일 때는 정사각형으로 표시함.
                    // Two or more photos are squares of a third of photoWidth, for example 333x333
                    // when photoWidth is 1000, in a left-aligned horizontal strip.
                    holder.contentArea.setGravity(Gravity.START);
                    holder.photos.get(i).getLayoutParams().width = this.photoWidth/3;
                    holder.photos.get(i).getLayoutParams().height = this.photoWidth/3;
                }

                if (app.metaDataExist()) {
                    StringBuilder sb = new StringBuilder();
                    // URL is scheme, camp host, the "cafe_post_photo" view path, then the file
                    // name as the fname query value; nothing loads when meta-data is missing.
                    String imgUrlBase = "%s://%s%s?fname=%s";
                    String imageUrl = sb.append(String.format(imgUrlBase, BaseApp.getMetaData().getScheme(), getCamp().getHost(), BaseApp.getMetaData().getViewUrls("cafe_post_photo"), fileName)).toString();
                    Glide.with(context).load(imageUrl).fitCenter().into(holder.photos.get(i));
                }
            }
        }
        else {
            holder.photoScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a link preview: loading text first, then title, image, description and URL once the
     * background lookup finishes.
     */
    private void setLink(final String link, final String postNo, final ViewItemHolder holder) {
        // Tagging the area with the post number lets onPostExecute detect that the holder was
        // rebound to another post.
        holder.linkArea.setTag(postNo);
        if(!link.isEmpty()) {
            holder.linkArea.setVisibility(View.VISIBLE);
            holder.linkLoading.setVisibility(View.VISIBLE);
            holder.linkTitle.setVisibility(View.GONE);
            holder.linkPhoto.setVisibility(View.INVISIBLE);
            holder.linkDesc.setVisibility(View.GONE);
            holder.linkUrl.setVisibility(View.GONE);

            // Runs on the thread pool so previews for several rows can load in parallel instead of
            // queueing on the serial executor.
            new AsyncTask<String, Void, LinkItem>(){

                @Override
                protected LinkItem doInBackground(String... values) {
                    UrlLinkParsingHelper urlLinkParsingHelper;

                    CampLinkDB campLinkDB = new CampLinkDB(context);
                    campLinkDB.getReadableDatabase();   // 읽기
                    LinkItem item;

                    // Parsed previews are stored per camp and post number, so each link is parsed
                    // once and later binds read it from the database.
                    Boolean isLink = campLinkDB.isLink(getCamp().getNo(), postNo);

                    if(!isLink) {
                        // 새로 파싱 후 디비 저장
                        urlLinkParsingHelper = new UrlLinkParsingHelper(link.split("`")[0]);
                        urlLinkParsingHelper.parsing();
                        item = new LinkItem(urlLinkParsingHelper.getUrl(), urlLinkParsingHelper.getTitle(), urlLinkParsingHelper.getPhoto(), urlLinkParsingHelper.getDescription());

                        campLinkDB.insert(item, getCamp().getNo(), postNo);
                    }
                    else {
                        item = campLinkDB.getLink(getCamp().getNo(), postNo);
                    }

                    campLinkDB.close();

                    return item;
                }

                @Override
                protected void onPostExecute(final LinkItem linkItem) {
                    // The result is dropped when it is null or when the holder's tag no longer
                    // matches this post number.
                    if(linkItem != null && postNo.equals(holder.linkArea.getTag())) {
                        holder.linkLoading.setVisibility(View.GONE);

                        final String url = linkItem.getUrl();
                        final String title = linkItem.getTitle();
                        final String photo = linkItem.getPhoto();
                        final String desc = linkItem.getDescription();

                        // Title and description stay hidden when empty, as they were set GONE
                        // before the task started.
                        if( !title.isEmpty() ) {
                            holder.linkTitle.setText(title);
                            holder.linkTitle.setVisibility(View.VISIBLE);
                        }

                        if( !photo.isEmpty() ) {
                            holder.linkPhoto.setVisibility(View.VISIBLE);

                            Glide.with(context)
                                    .load(photo)
                                    .fitCenter()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.linkPhoto);

                            // With a description the photo is a square of linkPhotoWidth; without
                            // one it is 100x100 pixels.
                            if( !desc.isEmpty() ) { // link description이 있는 경우
                                holder.linkPhoto.getLayoutParams().width = linkPhotoWidth;
                                holder.linkPhoto.getLayoutParams().height = linkPhotoWidth;
                            }
                            else {  // link description이 없는 경우 link 사진을 작게 표시
                                holder.linkPhoto.getLayoutParams().width = 100;
                                holder.linkPhoto.getLayoutParams().height = 100;
                            }
                        }
                        else {  // link 사진이 없는 경우
                            holder.linkPhoto.setVisibility(View.GONE);
                        }

                        if( !desc.isEmpty() ) {
                            holder.linkDesc.setVisibility(View.VISIBLE);
                            holder.linkDesc.setText(desc);
                        }

                        // youtube의 경우 썸네일 표시
                        if(linkItem.getUrl().contains("youtube") || linkItem.getUrl().contains("youtu.be")) {
                            holder.linkPhoto.setVisibility(View.VISIBLE);
                            try {
                                final String imageUrl = "http://img.youtube.com/vi/" + extractYoutubeId(linkItem.getUrl()) + "/0.jpg";
                                Glide.with(context)
                                        .load(imageUrl)
                                        .fitCenter()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(holder.linkPhoto);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            if( !desc.isEmpty() ) { // link description이 있는 경우
                                holder.linkPhoto.getLayoutParams().width = linkPhotoWidth;
                                holder.linkPhoto.getLayoutParams().height = linkPhotoWidth;
                            }
                            else {  // link description이 없는 경우
                                holder.linkPhoto.getLayoutParams().width = 620;
                                holder.linkPhoto.getLayoutParams().height = 500;
                            }
                        }
                        else {
                            // youtube 이외 링크의 경우 사진을 표시하지 않는다.
                            holder.linkPhoto.setVisibility(View.GONE);
                        }

                        holder.linkUrl.setText(url);
                        holder.linkUrl.setVisibility(View.VISIBLE);

                        // Tapping the preview opens the stored URL with an ACTION_VIEW intent.
                        holder.linkArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Uri webpage = Uri.parse(url);
                                context.startActivity(new Intent(Intent.ACTION_VIEW).setData(webpage));
                            }
                        });
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            holder.linkArea.setVisibility(View.GONE);
        }
    }

    /**
     * The vote string is split on "::": index 0 holds state flags, 1 the encoded title, 5 the end
     * time and 6 the count-hiding flag. A string made only of colons counts as no vote.
     */
    private void setVote(final String vote, String voteCount, String writerID, final ViewItemHolder holder) {
        if( !vote.replace(":","").isEmpty() ) {
            holder.voteArea.setVisibility(View.VISIBLE);

            String voteInfo[] = vote.split("::");

            boolean voteCntShow = true;
            if(voteInfo.length > 6) {
                // When index 6 is "1", participant counts are hidden from everyone except the
                // post's writer.
                if(voteInfo[6].equals("1") && !writerID.equals(app.getMyID())) {
                    voteCntShow = false;
                }
            }

            // The title is decoded with Define.voteDec before display.
            holder.voteTitle.setText(Define.voteDec(voteInfo[1]));
            if(voteCntShow) {
                holder.voteTotal.setText(context.getString(R.string.vote_join_text, voteCount));
            }
            else {
                holder.voteTotal.setText("");
            }

            String etime;
            if(voteInfo.length > 5) {
                etime = voteInfo[5];
            }
            else {
                etime = "";
            }

            long time = 0;
            long nowTime = System.currentTimeMillis();

            if(!etime.isEmpty()) {
                try {
                    // An end time without "-" is read as seconds and turned into milliseconds; one
                    // with "-" is read as year, month, day, hour and minute passed straight to
                    // Calendar.set. A parse error leaves time at 0, which makes a non-empty end
                    // time count as passed.
                    String[] token = etime.split("-");
                    if(token.length < 2) {
                        time = Integer.parseInt(etime) * 1000L;
                    }
                    else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Integer.parseInt(token[0]), Integer.parseInt(token[1]), Integer.parseInt(token[2]), Integer.parseInt(token[3]), Integer.parseInt(token[4]));
                        time = calendar.getTimeInMillis();
                    }
                }catch (Exception e){
                    Debug.err(e);
                }
            }

            // The vote shows as running only when index 0 contains no "0" and there is either no
            // end time or one not yet passed.
            if(!voteInfo[0].contains("0") && (etime.isEmpty() || time >= nowTime)) {    // 투표가 완료되지 않았하고 투표기한이 만료일이 없거나, 투표기간이 남아있을 경우
                holder.voteTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_in_progress));
                holder.voteIcon.setImageResource(R.drawable.vote_ing_icon);
                holder.voteState.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_in_progress));
                holder.voteState.setText(context.getString(R.string.vote_ing));
                if (!etime.isEmpty()) {
                    try {
                        holder.votePeriod.setVisibility(View.VISIBLE);;
                        // The end time is shown after " ~ " with the pattern "MM.dd(E) HH:mm" in
                        // the device locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
                        holder.votePeriod.setText(" ~ " + sdf.format(new Date(time)));
                    } catch (Exception e) {
                        holder.votePeriod.setVisibility(View.GONE);;
                    }
                }
                else {
                    holder.votePeriod.setVisibility(View.GONE);;
                }
            }
            else {
                holder.voteTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_finish));
                holder.voteIcon.setImageResource(R.drawable.vote_end_icon);
                holder.voteState.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_finish));
                holder.voteState.setText(context.getString(R.string.vote_finish));
                holder.votePeriod.setVisibility(View.GONE);
            }
        }
        else {
            holder.voteArea.setVisibility(View.GONE);
        }
    }

    /**
     * The apply string is split on ";": 0 is the encoded title, 1 and 2 the start and end in
     * seconds, 7 the optional capacity. Missing start or end fields throw.
     */
    private void setApply(String apply, String applyCount, ViewItemHolder holder) {
        if (!apply.isEmpty()) {
            holder.applyArea.setVisibility(View.VISIBLE);

            String[] applyInfo = apply.split(";");

            String applyTitle = Define.gtDec(applyInfo[0]);
            holder.applyTitle.setText(applyTitle);

            // Capacity views start hidden and are shown only for a running apply with a capacity
            // above 0.
            holder.applySubmitIcon.setVisibility(View.GONE);
            holder.applySubmitCount.setVisibility(View.GONE);

            long begin = (Long.parseLong(applyInfo[1]) * 1000L);
            long end = (Long.parseLong(applyInfo[2]) * 1000L);

            // 현재시간을 가져와서
            long time = System.currentTimeMillis();
            // 비교한 후 넣어주자

            // 신청기간 상태
            // 시작 전
            // 진행 중
            // 종료
            int applyState;

            // Before the start is state 0, after the end is state 2, and anything in between, both
            // ends included, is state 1.
            if (time < begin) {
                applyState = 0;
            } else if (time > end) {
                applyState = 2;
            } else {
                applyState = 1;
            }

            // A running apply with capacity shows "count/capacity" and is shown as ended once
            // full; for example "20/20" turns state 1 into 2. The count must parse as an integer.
            if(applyState == 1 ) {
                // 신청 인원 제한이 있는 경우만 신청 인원을 표시하도록 한다.
                if(applyInfo.length > 7) {
                    int applyMaxCount = Integer.parseInt(applyInfo[7]);
                    int applyUserCount = Integer.parseInt(applyCount);

                    if(applyMaxCount > 0) {
                        holder.applySubmitIcon.setVisibility(View.VISIBLE);
                        holder.applySubmitCount.setVisibility(View.VISIBLE);

                        holder.applySubmitCount.setText(applyCount + "/" + applyInfo[7]);

                        if(applyUserCount >= applyMaxCount) {
                            applyState = 2;
                        }
                    }
                }
            }

            if (applyState == 0) {  // 시작전
                holder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyIcon.setImageResource(R.drawable.apply_ing_icon);
                holder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyState.setText(context.getString(R.string.apply_state_ready));
            } else if (applyState == 2) {   // 종료
                // The capacity icon is set for ended and running states even when it stays hidden.
                holder.applySubmitIcon.setImageResource(R.drawable.apply_user_end_icon);
                holder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_finish));
                holder.applyIcon.setImageResource(R.drawable.apply_end_icon);
                holder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_finish));
                holder.applyState.setText(context.getString(R.string.apply_state_end));
            } else {    // 진행중
                holder.applySubmitIcon.setImageResource(R.drawable.apply_user_ing_icon);
                holder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyIcon.setImageResource(R.drawable.apply_ing_icon);
                holder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyState.setText(context.getString(R.string.apply_state_begin));
            }

            // Both ends use the "MM.dd(E) HH:mm" pattern joined by " ~ ".
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
            holder.applyPeriod.setText(sdf.format(new Date(begin)) + " ~ " + sdf.format(new Date(end)));
        } else {
            holder.applyArea.setVisibility(View.GONE);
        }
    }

    /**
     * The thumbnail URL replaces the video's extension with .jpg and prefixes the image host and
     * the "camp_vod" directory; for example "a/b.mp4" becomes "a/b.jpg". The path must contain a
     * ".", or substring throws.
     */
    private void setVideo(String video, ViewItemHolder holder) {
        if(!video.isEmpty()) {
            String webPath = String.format("%s.jpg", video.substring(0, video.lastIndexOf(".")));
            String imageUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getVodDir("camp_vod"), webPath);
            Glide.with(context).load(imageUrl).fitCenter().error(R.drawable.no_thumb_img).into(holder.videoThumb);

            holder.videoThumb.setVisibility(View.VISIBLE);
            holder.videoArea.setVisibility(View.VISIBLE);
        }
        else {
            holder.videoArea.setVisibility(View.GONE);
        }
    }

    /*******************************************************
     *  비디오 Holder 관리
     ******************************************************* */

    public void setHolder(ViewItemHolder holder) {
        // Holders are added once; a holder already in the list is not added again.
        if (arrayHolder.indexOf(holder) == -1) {
            this.arrayHolder.add(holder);
        }
    }

    public int getArraySize() {
        int count = -1;
        // Returns -1 rather than 0 when no holder has been registered.
        if (!this.arrayHolder.isEmpty()) {
            count = this.arrayHolder.size();
        }
        return count;
    }

    public void playVideo(ViewItemHolder holder) {
    }

    public void stopVideo(ViewItemHolder holder) {
    }

    public boolean videoIsPlay(ViewItemHolder holder) {
        return false;
    }

    // holder index 확인
    public int getPosition(int index) {
        // Gives the adapter position of the registered holder at that index, or -1 when the index
        // is past the end or the list is empty.
        int position = -1;

        if (!this.arrayHolder.isEmpty() && index < this.arrayHolder.size()) {
            position = this.arrayHolder.get(index).getAdapterPosition();
        }

        return position;
    }

    public ViewItemHolder getVideoHolder(int index) {
        ViewItemHolder item = null;

        // Returns null under the same conditions in which getPosition returns -1.
        if (!this.arrayHolder.isEmpty() && index < this.arrayHolder.size()) {
            item = this.arrayHolder.get(index);
        }

        return item;
    }

    public void delHolder(ViewItemHolder holder) {
        // Removes the holder if present; nothing happens when it was never registered.
        this.arrayHolder.remove(holder);
    }

    // video 영역 확인
    public Boolean isVisibleHolder(ViewItemHolder holder) {
        // True only when the holder exists and its video area is VISIBLE; INVISIBLE, GONE and null
        // all give false.
        if (holder != null && holder.videoArea.getVisibility() == View.VISIBLE) {
            return true;
        } else if (holder != null && holder.videoArea.getVisibility() == View.GONE) {
            return false;
        }

        return false;
    }

    /**
     * Shows one CampPostAttachItem per file, labelled with the text after the last "/", for
     * example "dir/file.pdf" as "file.pdf".
     */
    private void setAttach(String[] attachFile, ViewItemHolder holder) {
        if(attachFile.length > 0) {
            // Old items are removed only when there are new ones; with none the area is just
            // hidden.
            holder.attachArea.removeAllViews();
            holder.attachArea.setVisibility(View.VISIBLE);

            for (String path : attachFile) {
                String fileName = path.substring(path.lastIndexOf("/") + 1);

                CampPostAttachItem attachItem = new CampPostAttachItem(context);
                attachItem.setItem(fileName);
                holder.attachArea.addView(attachItem);
            }
        }
        else {
            holder.attachArea.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the event area from an Event built out of the SimpleEvent: banner, rotating bottom
     * ads, click routing, title, air time and the on-air badge.
     */
    private void setEvent(final SimpleEvent simpleEvent, final ViewItemHolder holder) {
        holder.eventArea.setVisibility(View.VISIBLE);
        final Event event = new Event(simpleEvent);

        if (app.metaDataExist()) {
            String banner = event.getBanner();
            // Banners already containing the room image directory are joined to the host with "/"
            // instead of being prefixed with the directory again.
            String imageUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("room"), banner);
            if(banner.contains(BaseApp.getMetaData().getImgDir("room"))) {
                imageUrl = String.format("%s/%s", BaseApp.getMetaData().getSubImgHost(), banner);
            }
            // An empty banner name uses the default event drawable instead of a request.
            if(!banner.isEmpty()) {
                Glide.with(context).load(imageUrl).fitCenter().error(R.drawable.default_event).into(holder.banner);
            }
            else {
                holder.banner.setImageResource(R.drawable.default_event);
            }
        }

        // 해상도의 size를 구한 후 1/5만큼의 크기를 이벤트무료광고(eventListAd) 세로 길이로 적용
        // 상단 고정 이벤트 하단 광고 사이즈 높이
        activity.getApplicationContext();
        // Uses the real display size where API 17 is available, else the size excluding system
        // decorations.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        // The ad pager is a fifth of the shorter screen side; on a 1080x1920 screen it is 216
        // pixels high.
        int defaultSize = size.x > size.y ? size.y : size.x;
        holder.eventListAd.getLayoutParams().height = defaultSize/5;

        // Page listeners are cleared here because a new one is added later on each bind and would
        // otherwise pile up on reused holders.
        holder.eventListAd.clearOnPageChangeListeners();
        if(event.getBottomAdList() == null || event.getBottomAdList().isEmpty())
        {
            // Without bottom ads the timer of a previous event on this holder is stopped and the
            // pager hidden.
            if(holder.bottomAdTimer != null) {
                holder.bottomAdTimer.cancel();
            }
            holder.eventListAd.clearOnPageChangeListeners();
            holder.eventListAd.setVisibility(View.GONE);
        }
        else {
            holder.eventListAd.setVisibility(View.VISIBLE);
            holder.bottomAdapter = new PlayBottomAdPagerAdapter(activity, event.getBottomAdList(), event.getDownloadedBottomAdImgList(), false);
            holder.eventListAd.setAdapter(holder.bottomAdapter);
            // Starts at page n for n ads, the first page of the middle band, which onPageSelected
            // keeps the pager within.
            holder.eventListAd.setCurrentItem(event.getBottomAdList().size());
            holder.bottomAdapter.notifyDataSetChanged();

            // A holder reused from another event has its old timer cancelled before the new one
            // replaces it.
            if(holder.bottomAdTimer != null) {
                holder.bottomAdTimer.cancel();
            }
            // Each run lasts five seconds and onTick does nothing; onFinish moves one page, and
            // the page change restarts the timer, so the pager keeps rotating. With 3 ads: current
            // page 5 moves to 6, which onPageSelected turns back into 3.
            holder.bottomAdTimer = new CountDownTimer(5000, 1000) { // 5초간격으로 변경
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // eventListAd가 마지막 페이지라면 다시 0으로 초기화
                    if(holder.currentPosition == event.getBottomAdList().size()-1) {
                        holder.eventListAd.setCurrentItem(0);
                    }
                    else {
                        holder.eventListAd.setCurrentItem(holder.currentPosition + 1);
                    }
                }
            };

            holder.bottomAdTimer.start();
        }

        // Owners, and members of the leader group, get the run or join menu; others open a quiz
        // without a homepage straight into play, and every other event in the detail screen.
        holder.eventArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( event.isOwner(app.getMyID()) || (getCamp().isMemberMe() && getCamp().isCampLeaderGroup(app.getMyID())) ) {
                    showEventOwnerJoinList(event);
                }
                else {
                    if (event.getEvType().contains("quiz") && (event.getHomepage() == null || event.getHomepage().isEmpty())) {
                        // 퀴즈 이벤트 바로 들어가기
                        app.setEvent(event);
                        app.pushPlayActivity();
                    }
                    else {
                        Bundle send = new Bundle();
                        send.putSerializable("event", event);
                        activity.fragmentPush(EventDetailActivity.class, send);
                    }
                }
            }
        });

        // The banner repeats the event area's click handling so a tap on either behaves the same.
        holder.banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( event.isOwner(app.getMyID()) || (getCamp().isMemberMe() && getCamp().isCampLeaderGroup(app.getMyID())) ) {
                    showEventOwnerJoinList(event);
                }
                else {
                    if (event.getEvType().contains("quiz") && (event.getHomepage() == null || event.getHomepage().isEmpty())) {
                        // 퀴즈 이벤트 바로 들어가기
                        app.setEvent(event);
                        app.pushPlayActivity();
                    }
                    else {
                        Bundle send = new Bundle();
                        send.putSerializable("event", event);
                        activity.fragmentPush(EventDetailActivity.class, send);
                    }
                }
            }
        });

        holder.title.setText(event.getTitle());
        holder.airTime.setText(event.getAirTime());

        holder.eventListAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page for the timer; pages below n jump forward by n and pages at 2n
                // or above jump back by n without animation, so the pager stays in [n, 2n). With 3
                // ads, page 1 becomes 4 and page 6 becomes 3.
                holder.currentPosition = position;
                int listCount = event.getBottomAdList().size();
                if (position < listCount) {
                    holder.eventListAd.setCurrentItem(position + listCount, false);
                } else if (position >= listCount * 2) {
                    holder.eventListAd.setCurrentItem(position - listCount, false);
                }

                // Each page change restarts the five-second countdown, including changes made by
                // the user's swipes.
                if(holder.bottomAdTimer != null) {
                    holder.bottomAdTimer.cancel();
                    holder.bottomAdTimer.start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The on-air badge depends on the app's on-air state for this event's ID at bind time.
        if(app.isEventOnAir(event.getID())) {
            holder.onAir.setVisibility(View.VISIBLE);
        }
        else {
            holder.onAir.setVisibility(View.GONE);
        }
    }

    /**
     * Computes photo sizes from the screen width minus Util.toPixel(30, context); if that is 90 on
     * a 1080-wide screen, photoWidth is 990 and linkPhotoWidth is 990 / 5 + 10 = 208.
     */
    private void initForPhotoView() {
        int margin = Util.toPixel(30, context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // getSize gives the width available to the app, unlike the real size used in setEvent.
        display.getSize(size);

        photoWidth = size.x -  margin;
        linkPhotoWidth = (size.x - margin)/5 +10;
    }

    /* footer 처리를 위한 부분 */
    public void addFooter(View view) {
        // A view already in the list is ignored; a new one is appended and announced at the last
        // position.
        if(!footers.contains(view)) {
            footers.add(view);
            notifyItemInserted(data.size()+footers.size()-1);
        }
    }
    public void removeFooter(View view) {
        if(footers.contains(view)) {
            // The removal is announced before the view is taken out, because the position is
            // computed from its index in the list as it still is.
            notifyItemRemoved(data.size() + footers.indexOf(view));
            footers.remove(view);
        }
    }

    /**
     * Holds the FrameLayout made in onCreateViewHolder; the footer view itself is swapped in at
     * bind time.
     */
    private final class ViewFooterHolder extends RecyclerView.ViewHolder {
        FrameLayout base;
        private ViewFooterHolder(View view) {
            super(view);
            this.base = (FrameLayout) view;
        }
    }

    /**
     * One holder type serves notices, posts, events and heart ads; every view of each area is
     * looked up once in the constructor.
     */
    public final class ViewItemHolder extends RecyclerView.ViewHolder {

        ArrayList<ImageView> photos = new ArrayList<>();
        /**
         * Last page selected in the event ad pager, written by onPageSelected and read by the
         * timer.
         */
        int currentPosition = 0;
        PlayBottomAdPagerAdapter bottomAdapter;
        /**
         * The rotation timer for event rows; cancelled on recycle and replaced on each event bind.
         */
        CountDownTimer bottomAdTimer;


        // 공지글 영역
        View noticeArea;
        TextView noticeTitle;
        TextView notice;
        View noticeBg;

        // 글 영역
        View postArea;
        ImageView profilePhoto;
        TextView writerName;
        ImageView campAdminIcon;    // 캠프 관리자 표시
        ImageView ownerIcon;    // 원장님 표시

        TextView wdate;

        View etcBtnArea;
        View commentCntBtn;
        TextView commentCnt;
        View emotionCntBtn;
        ImageView emotion;
        TextView emotionCnt;
        ImageView moreBtn;

        LinearLayout contentArea;   // 글 내용 영역
        LinearLayout categoryArea;	// 카테고리 표시 영역
        TextView categoryName;	// 카테고리 표시
        TextView text;	// 본문 내용
        ImageView sticker;	// 스티커 표시

        HorizontalScrollView photoScrollView;	// 사진 첨부 표시 영역
        LinearLayout photoArea;	// 사진 첨부 표시 영역

        // 링크 공유 영역
        View linkArea;
        TextView linkLoading;   // url 파싱 결과를 가져오기 전까지 loading...
        ImageView linkPhoto;    // link의 썸네일
        TextView linkTitle; // link의 제목 표시
        TextView linkDesc;  // link의 description 표시
        TextView linkUrl;   // link의 url을 표시

        // 투표 영역
        View voteArea;
        TextView voteTitle;
        ImageView voteIcon;
        TextView voteState;
        TextView voteTotal;
        TextView votePeriod;

        // 신청 영역
        View applyArea;
        TextView applyTitle;
        ImageView applyIcon;
        TextView applyState;
        TextView applyPeriod;
        ImageView applySubmitIcon;  // 신청 현황 아이콘
        TextView applySubmitCount;  // 신청 현황 수 표시

        // 비디오 영역
        View videoArea;
        ImageView videoThumb;
        ImageView videoPlayImg;

        // 첨부파일 영역
        LinearLayout attachArea;

        // 이벤트 광고 영역
        View eventArea;
        ImageView banner;
        ImageView onAir;
        TextView title;
        TextView airTime;
        ViewPager eventListAd;

        // Heart광고보기 영역
        View adArea;
        LinearLayout campAdArea;
        ImageView adHeartIcon;
        TextView adHeartCount;
        TextView adHeartHelp;
        LinearLayout campAdVideoArea;
        YouTubeThumbnailView campAdVideoView;
        ImageView campAdVideoPlayImg;

        /**
         * All lookups run once per holder; a missing id in camp_post_cell leaves that field null.
         */
        private ViewItemHolder(View itemView) {
            super(itemView);

            noticeArea = itemView.findViewById(R.id.noticeArea);
            noticeTitle = itemView.findViewById(R.id.noticeTitle);
            notice = itemView.findViewById(R.id.noticeText);
            noticeBg = itemView.findViewById(R.id.noticeBg);

            postArea = itemView.findViewById(R.id.postArea);
            profilePhoto = itemView.findViewById(R.id.profilePhoto);
            writerName = itemView.findViewById(R.id.writerName);
            campAdminIcon = itemView.findViewById(R.id.campAdminIcon);
            ownerIcon = itemView.findViewById(R.id.ownerIcon);
            wdate = itemView.findViewById(R.id.wdate);

            etcBtnArea = itemView.findViewById(R.id.etcBtnArea);
            commentCntBtn = itemView.findViewById(R.id.commentCntBtn);
            commentCnt = itemView.findViewById(R.id.commentCntText);
            emotionCntBtn = itemView.findViewById(R.id.emotionCntBtn);
            emotion = itemView.findViewById(R.id.emotion);
            emotionCnt = itemView.findViewById(R.id.emotionCntText);
            moreBtn = itemView.findViewById(R.id.moreBtn);

            contentArea = itemView.findViewById(R.id.contentArea);
            categoryArea = itemView.findViewById(R.id.categoryArea);
            categoryName = itemView.findViewById(R.id.categoryName);
            text = itemView.findViewById(R.id.text);
            sticker = itemView.findViewById(R.id.sticker);

            photoScrollView = itemView.findViewById(R.id.photoScrollView);
            photoArea = itemView.findViewById(R.id.photoArea);

            linkArea =  itemView.findViewById(R.id.linkArea);
            linkLoading = itemView.findViewById(R.id.linkLoading);
            linkPhoto = itemView.findViewById(R.id.linkPhoto);
            linkTitle = itemView.findViewById(R.id.linkTitle);
            linkDesc = itemView.findViewById(R.id.linkDesc);
            linkUrl = itemView.findViewById(R.id.linkUrl);

            voteArea = itemView.findViewById(R.id.voteArea);
            voteTitle = itemView.findViewById(R.id.voteTitle);
            voteIcon = itemView.findViewById(R.id.voteIcon);
            voteState = itemView.findViewById(R.id.voteState);
            voteTotal = itemView.findViewById(R.id.voteTotal);
            votePeriod = itemView.findViewById(R.id.votePeriod);

            applyArea = itemView.findViewById(R.id.applyArea);
            applyTitle = itemView.findViewById(R.id.applyTitle);
            applyIcon = itemView.findViewById(R.id.applyIcon);
            applyState = itemView.findViewById(R.id.applyState);
            applyPeriod = itemView.findViewById(R.id.applyPeriod);
            applySubmitIcon = itemView.findViewById(R.id.applySubmitIcon);
            applySubmitCount = itemView.findViewById(R.id.applySubmitCount);

            videoArea = itemView.findViewById(R.id.videoArea);
            videoThumb = itemView.findViewById(R.id.videoThumb);
            videoPlayImg = itemView.findViewById(R.id.videoPlayImg);

            attachArea = itemView.findViewById(R.id.attachArea);

            eventArea = itemView.findViewById(R.id.eventArea);
            banner = itemView.findViewById(R.id.banner);
            onAir = itemView.findViewById(R.id.onAir);
            title = itemView.findViewById(R.id.titleText);
            airTime = itemView.findViewById(R.id.airTimeText);
            eventListAd = itemView.findViewById(R.id.eventListAd);


            adArea = itemView.findViewById(R.id.adArea);
            campAdArea = itemView.findViewById(R.id.campAdArea);
            adHeartIcon = itemView.findViewById(R.id.adHeartIcon);
            adHeartCount = itemView.findViewById(R.id.adHeartCount);
            adHeartHelp = itemView.findViewById(R.id.adHeartHelp);
            campAdVideoArea = itemView.findViewById(R.id.campAdVideoArea);
            campAdVideoView = itemView.findViewById(R.id.campAdVideoView);
            campAdVideoPlayImg = itemView.findViewById(R.id.campAdVideoPlayImg);
        }
    }

    /**
     * Shows the run or join menu. Run opens the admin play screen with room number, camp number
     * and the event under EVENT_RUN; join follows the normal click routing, passing a copy of the
     * event when it goes straight to play.
     */
    public void showEventOwnerJoinList(final Event event) {
        final String[] items = {activity.getString(R.string.event_run), activity.getString(R.string.event_join)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is made by comparing the item's text with the resource strings rather
                // than by index.
                if(items[which].equals(activity.getString(R.string.event_run))){
                    Bundle send= new Bundle();
                    send.putString("roomNo", event.getNo());
                    send.putString("cafeNo", event.getCampNo());
                    send.putSerializable("event", event);
                    activity.push(AdminPlayWebActivity.class, send, "message", EVENT_RUN);
                }
                else if(items[which].equals(activity.getString(R.string.event_join))){
                    if(event.getEvType().contains("quiz") && (event.getHomepage() == null || event.getHomepage().isEmpty())) {
                        // 퀴즈 이벤트 바로 들어가기
                        app.setEvent(new Event(event));
                        app.pushPlayActivity();
                    }
                    else {
                        Bundle send = new Bundle();
                        send.putSerializable("event", event);
                        activity.fragmentPush(EventDetailActivity.class, send);
                    }
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Reads the "v" query parameter, keeping the last one when it repeats, so "v=abc&t=5" gives
     * "abc". With no query, a URL containing "embed" or "youtu.be" gives the text after the last
     * "/". Any failure is logged and null is returned.
     */
    @Nullable
    private String extractYoutubeId(String url) throws MalformedURLException {
        String id = null;
        try {
            String query = new URL(url).getQuery();
            if (query != null) {
                String[] param = query.split("&");
                for (String row : param) {
                    String[] param1 = row.split("=");
                    if (param1[0].equals("v")) {
                        id = param1[1];
                    }
                }
            } else {
                if (url.contains("embed")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                } else if(url.contains("youtu.be")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception e) {
            Debug.err(e.toString());
        }
        return id;
    }
}
