/*
 * Shows camp posts from a search result in a RecyclerView, with footer views such as a loading
 * spinner after the posts. Each post row is bound in layers: onBindViewHolder adjusts the viewer's
 * own posts, setPost fills the header and buttons, and setPostDetail shows a deleted, hidden or
 * normal body built by the setPhotoList, setLink, setVote, setApply, setVideo and setAttach
 * helpers. Likes are shown at once and then confirmed through an HTTP call. Hidden-post flags and
 * parsed link previews are kept in local databases. The top activity is asked for more data when
 * the list nears its end, and it handles profile and report requests.
 */
package melvivio.stime.module.camp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostAttachItem;
import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.camp.listener.CampPostClickListener;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.LinkItem;
import melvivio.stime.module.camp.util.UrlLinkParsingHelper;
import melvivio.stime.module.db.CampLinkDB;
import melvivio.stime.module.db.CampPostHideDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

/**
 * Rows are the posts in data followed by the footers list, so positions from 0 to data.size()-1
 * are posts and the rest are footers in the order they were added.
 */
public class CampPostSearchAdapter extends RecyclerView.Adapter {

    /**
     * View type for a post row; any other view type is built as a footer holder.
     */
    private static final int TYPE_ITEM = 2;
    /**
     * View type returned by getItemViewType for positions past the end of data.
     */
    private static final int TYPE_FOOTER = 1;

    /**
     * Request code put into the bundle and passed to app.push whenever a post is opened, so the
     * screen that opens can report back that the post was edited.
     */
    private static int POST_EDITED = 12;

    private BaseApp app;
    private Context context;
    private LayoutInflater inflater;
    private Camp camp;
    /**
     * The caller's own list is stored here, not a copy, so the caller can append posts and then
     * notify the adapter. Only CampPost entries are drawn; other objects bind to an empty row.
     */
    private ArrayList<Object> data;

    /**
     * Computed once in the constructor from the screen width, so it does not follow later rotation
     * or resize.
     */
    private int photoWidth;         // 화면크기에 맞는 사진의 최대 넓이
    private int linkPhotoWidth;     // 화면크기에 맞는 링크사진의 최대 넓이

    /**
     * Footer views in display order; addFooter and removeFooter keep each view in this list at
     * most once.
     */
    private ArrayList<View> footers = new ArrayList<>();
    private int itemLayoutId;

    /**
     * The context must be able to reach the BaseApp application and a window service, because both
     * are used here and in initForPhotoView.
     */
    public CampPostSearchAdapter(Context context, Camp camp, ArrayList<Object> data) {

        this.context = context;
        this.camp = camp;
        this.data = data;
        this.itemLayoutId = R.layout.camp_post_search_cell;

        // Photo widths must be ready before any row is bound, because setPhotoList and setLink
        // size their images from them.
        initForPhotoView();

        app = (BaseApp) context.getApplicationContext();
        inflater = LayoutInflater.from(context);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A post row inflates camp_post_search_cell. A footer gets an empty FrameLayout instead,
        // because a footer view can move between holders and must be attached again each time it
        // is bound.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(itemLayoutId, parent, false);
            return new ViewItemHolder(view);

        } else {
            // Each footer holder gets its own FrameLayout, which is refilled in onBindViewHolder.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewFooterHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewItemHolder) {

            ViewItemHolder viewItemHolder = (ViewItemHolder) holder;
            // position is always below data.size() here, because getItemViewType sends larger
            // positions to footer holders.
            Object item = data.get(position);

            // 더보기 스크롤
            if(position == getItemCount() - 2) {
                if (app.getTopActivity() instanceof LoadMoreListener) {
                    ((LoadMoreListener) app.getTopActivity()).loadMore();
                }
            }


            if (item instanceof CampPost) {
                CampPost post = (CampPost) item;

                // 내가 작성한 포스트면 현재 닉네임과 전화번호 공개 여부 반영
                if (camp.getMyInfo().getCode().equals(post.getWriterCode())) {

                    post.setWriterCampUname(camp.getMyInfo().getCampUname());

                    if (camp.getMyInfo().isOpenPhone()) {
                        post.setOpenPhone("2");
                    } else {
                        post.setOpenPhone("1");
                    }
                }

                setPost(post, viewItemHolder);
            }
        }else
        {
            ViewFooterHolder viewFooterHolder = (ViewFooterHolder) holder;
            // Footer index is the position minus the number of posts. For example, with 20 posts,
            // position 20 is footers.get(0).
            View footer = footers.get(position - data.size());
            // A view can have only one parent. This FrameLayout may still hold an earlier footer,
            // and the footer may still sit in another holder's FrameLayout, so both are cleared.
            viewFooterHolder.base.removeAllViews();
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            viewFooterHolder.base.addView(footer);

            // Each footer must contain a view with id loading; it is given a fresh loading
            // animation on every bind.
            ImageView pinImg = (ImageView) footer.findViewById(R.id.loading);

            Animation loading_anim = AnimationUtils.loadAnimation(context,R.anim.loading);
            pinImg.setAnimation(loading_anim);
            loading_anim.start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond data.size() are footers, which matches the order used by
        // getItemCount and onBindViewHolder.
        if(position >= data.size()) {
            return TYPE_FOOTER;
        }else
        {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + footers.size();
    }


    /**
     * Works out the two photo widths from the default display size minus a margin of 30 converted
     * by Util.toPixel. For example, a 1080-pixel-wide screen with a 90-pixel margin gives
     * photoWidth 990 and linkPhotoWidth 990 / 5 + 10 = 208.
     */
    private void initForPhotoView() {

        int margin = Util.toPixel(30, context);

        // 화면 폭 기준으로 사진의 최대 폭을 구한다.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        photoWidth = size.x - margin;
        linkPhotoWidth = ((size.x - margin) / 5) + 10;
    }

    /**
     * Adding the same view twice does nothing. A new footer goes after all posts and earlier
     * footers, so its position is data.size() + footers.size() - 1 once it is in the list.
     */
    public void addFooter(View footer){

        if(!footers.contains(footer)) {
            footers.add(footer);
            notifyItemInserted(data.size() + footers.size() -1);
        }
    }

    /**
     * The position is computed from the footer's index before removal, because the index is lost
     * once the view leaves the list.
     */
    public void removeFooter(View footer){

        if(footers.contains(footer)){
            notifyItemRemoved(data.size()+ footers.indexOf(footer));
            footers.remove(footer);
        }
    }


    /**
     * Holds the FrameLayout made in onCreateViewHolder. onBindViewHolder swaps the footer view
     * inside base.
     */
    private final class ViewFooterHolder extends RecyclerView.ViewHolder{
        FrameLayout base;
        private ViewFooterHolder(View footer) {
            super(footer);

            base = (FrameLayout)footer;
        }
    }

    /**
     * 게시물 목록 아이템 layout 정의
     */
    private final class ViewItemHolder extends RecyclerView.ViewHolder {

        View postArea;
        ImageView profilePhoto;
        TextView writerName;
        ImageView ownerIcon;
        TextView wdate;

        ImageView moreBtn;
        View etcBtnArea;
        View commentCntBtn;
        TextView commentCnt;
        View emotionCntBtn;
        ImageView emotion;
        TextView emotionCnt;

        LinearLayout contentArea;
        LinearLayout categoryArea;
        TextView categoryName;

        TextView text;
        ImageView sticker;

        HorizontalScrollView photoScrollView;
        LinearLayout photoArea;
        /**
         * Image views created by setPhotoList for the current post, in the same order as the
         * children of photoArea. Both are cleared at the start of each bind.
         */
        ArrayList<ImageView> photos = new ArrayList<>();

        View linkArea;
        TextView linkLoading;
        ImageView linkPhoto;
        TextView linkTitle;
        TextView linkDesc;
        TextView linkUrl;

        View voteArea;
        TextView voteTitle;
        ImageView voteIcon;
        TextView voteState;
        TextView voteTotal;
        TextView votePeriod;

        View applyArea;
        TextView applyTitle;
        ImageView applyIcon;
        TextView applyState;
        TextView applyPeriod;
        ImageView applySubmitIcon;
        TextView applySubmitCount;

        View videoArea;
        ImageView videoThumb;
        ImageView videoPlayImg;
        View videoPlayImgArea;
        LinearLayout attachArea;

        public ViewItemHolder(View itemView) {
            super(itemView);

            postArea = itemView.findViewById(R.id.postArea);
            profilePhoto = (ImageView) itemView.findViewById(R.id.profilePhoto);
            writerName = (TextView) itemView.findViewById(R.id.writerName);
            ownerIcon = (ImageView) itemView.findViewById(R.id.ownerIcon);
            wdate = (TextView) itemView.findViewById(R.id.wdate);


            etcBtnArea = itemView.findViewById(R.id.etcBtnArea);
            commentCntBtn = itemView.findViewById(R.id.commentCntBtn);
            commentCnt = (TextView) itemView.findViewById(R.id.commentCntText);
            emotionCntBtn = itemView.findViewById(R.id.emotionCntBtn);
            emotion = (ImageView) itemView.findViewById(R.id.emotion);
            emotionCnt = (TextView) itemView.findViewById(R.id.emotionCntText);
            moreBtn = (ImageView) itemView.findViewById(R.id.moreBtn);

            contentArea = (LinearLayout) itemView.findViewById(R.id.contentArea);
            categoryArea = (LinearLayout) itemView.findViewById(R.id.categoryArea);
            categoryName = (TextView) itemView.findViewById(R.id.categoryName);
            text = (TextView) itemView.findViewById(R.id.text);
            sticker = (ImageView) itemView.findViewById(R.id.sticker);

            photoScrollView = (HorizontalScrollView) itemView.findViewById(R.id.photoScrollView);
            photoArea = (LinearLayout) itemView.findViewById(R.id.photoArea);

            linkArea = itemView.findViewById(R.id.linkArea);
            linkLoading = (TextView) itemView.findViewById(R.id.linkLoading);
            linkPhoto = (ImageView) itemView.findViewById(R.id.linkPhoto);
            linkTitle = (TextView) itemView.findViewById(R.id.linkTitle);
            linkDesc = (TextView) itemView.findViewById(R.id.linkDesc);
            linkUrl = (TextView) itemView.findViewById(R.id.linkUrl);

            voteArea = itemView.findViewById(R.id.voteArea);
            voteTitle = (TextView) itemView.findViewById(R.id.voteTitle);
            voteIcon = (ImageView) itemView.findViewById(R.id.voteIcon);
            voteState = (TextView) itemView.findViewById(R.id.voteState);
            voteTotal = (TextView) itemView.findViewById(R.id.voteTotal);
            votePeriod = (TextView) itemView.findViewById(R.id.votePeriod);

            applyArea = itemView.findViewById(R.id.applyArea);
            applyTitle = (TextView) itemView.findViewById(R.id.applyTitle);
            applyIcon = (ImageView) itemView.findViewById(R.id.applyIcon);
            applyState = (TextView) itemView.findViewById(R.id.applyState);
            applyPeriod = (TextView) itemView.findViewById(R.id.applyPeriod);
            applySubmitIcon = (ImageView) itemView.findViewById(R.id.applySubmitIcon);
            applySubmitCount = (TextView) itemView.findViewById(R.id.applySubmitCount);

            videoArea = itemView.findViewById(R.id.videoArea);
            videoThumb = (ImageView) itemView.findViewById(R.id.videoThumb);
            videoPlayImg = (ImageView) itemView.findViewById(R.id.videoPlayImg);
            videoPlayImgArea = itemView.findViewById(R.id.videoPlayImgArea);
            attachArea = (LinearLayout) itemView.findViewById(R.id.attachArea);

        }
    }

    /**
     * 포스트 아이템 set
     */
    private void setPost(CampPost post, ViewItemHolder holder) {

        holder.postArea.setVisibility(View.VISIBLE);

        /*
            writer profile 이미지
         */

        if(app.metaDataExist()) {
            String listImgUrl;

            // 프로필 메인 사진
            if(app.getMyCode().equals(post.getWriterCode()))
                listImgUrl = Util.getProfileMainUrl(BaseApp.getMetaData(), post.getWriterCode());

                // 프로필 썸네일 사진
            else
                listImgUrl = Util.getProfileThumbUrl(BaseApp.getMetaData(), post.getWriterCode());

            Glide.with(context)
                    .load(listImgUrl)
                    .error(R.drawable.side_profile_default)
                    .fitCenter()
                    .into(holder.profilePhoto);
        }

        holder.writerName.setText(post.getWriterCampUname());

        // 오너 아이콘
        if (camp.isOwner(post.getWriterID())) {
            holder.ownerIcon.setVisibility(View.VISIBLE);

        } else {
            holder.ownerIcon.setVisibility(View.GONE);

        }

        // getWriteDate is in seconds and is multiplied by 1000 to get milliseconds. The text is
        // relative to now, such as "5 minutes ago", with one-second resolution.
        CharSequence s = DateUtils.getRelativeTimeSpanString(post.getWriteDate() * 1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        holder.wdate.setText(s);


        // Finds the category name by matching the post's category number against the "no" key of
        // each HashMap in the camp's category list. If several entries match, the last one wins.
        // With no match the name stays empty and the category area is hidden.
        if (post.getCategoryNo() != null && !post.getCategoryNo().equals("")) {
            String categoryName = "";

            for (int i = 0; i < camp.getCategoryList().size(); i++) {
                if (post.getCategoryNo().equals(((HashMap) camp.getCategoryList().get(i)).get("no"))) {
                    categoryName = "[ " + (String) ((HashMap) camp.getCategoryList().get(i)).get("name") + " ]";
                }
            }

            holder.categoryName.setText(categoryName);
            if (!categoryName.equals("")) {
                holder.categoryName.setVisibility(View.VISIBLE);
                holder.categoryArea.setVisibility(View.VISIBLE);
            } else {
                holder.categoryName.setVisibility(View.GONE);
                holder.categoryArea.setVisibility(View.GONE);
            }
        }else
        {
            holder.categoryName.setVisibility(View.GONE);
            holder.categoryArea.setVisibility(View.GONE);
        }

        // 덧글 수
        holder.commentCnt.setText(post.getCommentCount());

        // Opens the post screen scrolled to comments by pushing MainActivity with a bundle naming
        // CampPostViewActivity as the target. The row position is read at click time with
        // getAdapterPosition, so it stays correct after rows above were inserted or removed.
        holder.commentCntBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putSerializable("targetCls", CampPostViewActivity.class);
                b.putSerializable("camp", camp);
                b.putSerializable("post", post);
                b.putBoolean("isCommentClick",true);
                b.putInt("position", holder.getAdapterPosition());
                b.putInt("requestCode", POST_EDITED);
                app.push(MainActivity.class, b, "message", POST_EDITED);
            }
        });


        // 좋아요 수
        holder.emotionCnt.setText(post.getEmotionCount());
        // Only "1" counts as liked; any other value, including the empty string set after an
        // unlike, shows the unliked icon.
        if (post.getMyEmotion().equals("1")) {
            holder.emotion.setImageResource(R.drawable.icon_like);
        } else {
            holder.emotion.setImageResource(R.drawable.icon_dislike);
        }

        // 좋아요 버튼 리스너
        holder.emotionCntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cnt = Integer.parseInt(post.getEmotionCount());
                String state;
                if (post.getMyEmotion().equals("1")) {
                    state = "0";
                    holder.emotionCnt.setText(String.valueOf(--cnt));
                    holder.emotion.setImageResource(R.drawable.icon_dislike);
                } else {
                    state = "1";
                    holder.emotionCnt.setText(String.valueOf(++cnt));
                    holder.emotion.setImageResource(R.drawable.icon_like);
                }

                changeEmotionState(post, state,holder);

            }
        });


        // 프로필 사진 클릭 시 전달할 작성자 정보
        final ArrayList<String> profileDataList = new ArrayList<>();

        profileDataList.add(post.getWriterID());
        profileDataList.add(post.getWriterCampUname());
        profileDataList.add(post.getCampUserNo());
        profileDataList.add(post.getOpenPhone());
        profileDataList.add(post.getPhone());
        profileDataList.add(post.getWriterCode());


        // 더보기 버튼 리스너
        holder.moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreDlg(post,holder);
            }
        });

        holder.profilePhoto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(app.getTopActivity() instanceof CampPostClickListener)
                    ((CampPostClickListener) app.getTopActivity()).showProfile(profileDataList);
            }
        });

        // The hide flag is read again on every bind, so a post hidden through the more menu stays
        // hidden after its row is recycled.
        CampPostHideDB db = new CampPostHideDB(context);
        db.getReadableDatabase();
        // hide 여부 가져오기
        boolean isHide = db.isPostHide(camp.getNo(), post.getNo(), "post");
        db.close();

        setPostDetail(post,isHide,holder);
    }


    /**
     * 사용자 좋아요 상태 서버 update
     */
    private void changeEmotionState(final CampPost post, final String state, final ViewItemHolder holder) {

        if (app.metaDataExist()) {

            final String url = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
            // The reply is parsed as a String-to-String map; completed then reads it as a map and
            // compares its "header" entry with "OK".
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // Flat key-value pairs for the form body; params[1] ("set_emotion") also serves as the
            // action name in error logs.
            final String[] params = {"mode", "set_emotion", "camp_no", camp.getNo(), "post_no", post.getNo(), "state", state};
            HttpAsyncTask task = new HttpAsyncTask();

            String headers = Util.getAuthCookie(app.getGSession());

            task.run(url, params, headers, -1, type, new WebActionCallerInterface() {

                @Override
                public void completed(Object obj, String response) {
                    try {

                        HashMap<String, Object> result = (HashMap<String, Object>) obj;
                        if (result.get("header").equals("OK")) {

                            // The model is changed only here, after the server accepted the
                            // change, so its count goes up or down by one from the value it had
                            // before the click.
                            int cnt = Integer.parseInt(post.getEmotionCount());
                            if (state.equals("0")) {
                                post.setEmotionCount(String.valueOf(--cnt));
                                post.setMyEmotion("");
                            } else if (state.equals("1")) {
                                post.setEmotionCount(String.valueOf(++cnt));
                                post.setMyEmotion("1");
                            }

                        } else {
                            failed();
                            errorLog(String.valueOf(result), response);
                        }

                    } catch (Exception e) {
                        Debug.err(e);
                        // Any parse or cast failure shows the connection toast, rolls the UI back
                        // and logs the exception's first stack frame.
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    // Restores the row from the post object, which still holds the values from
                    // before the click. The icon is set back to the opposite of the requested
                    // state.
                    holder.emotionCnt.setText(post.getEmotionCount());
                    if (state.equals("0")) {
                        holder.emotion.setImageResource(R.drawable.icon_like);
                    } else if (state.equals("1")) {
                        holder.emotion.setImageResource(R.drawable.icon_dislike);
                    }
                }

                @Override
                public void error() {
                    app.toast(R.string.temporary_cannot_connect);
                    failed();
                }

                @Override
                public void errorLog(String msg, String response) {
                    // Saves the raw response, the URL and the action name with the message through
                    // BaseApp's error log.
                    app.saveErrorLog(context, response, url, params[1], msg);
                }
            });

        } else {
            // With no metadata no request is sent, and the optimistic change made by the click is
            // rolled back straight away.
            holder.emotionCnt.setText(post.getEmotionCount());
            if (state.equals("0")) {
                holder.emotion.setImageResource(R.drawable.icon_like);
            } else if (state.equals("1")) {
                holder.emotion.setImageResource(R.drawable.icon_dislike);
            }
        }

    }

    /**
     * 더보기 - 숨기기 신고하기 dialog
     */
    private void showMoreDlg(final CampPost post, final ViewItemHolder holder) {
        CampPostHideDB db = new CampPostHideDB(context);
        db.getReadableDatabase();
        // hide 여부 가져오기
        boolean isHide = db.isPostHide(camp.getNo(), post.getNo(), "post");
        db.close();

        // The first item's label depends on the current hide flag. The click handler compares that
        // label again to decide between insert and delete.
        final String[] items;
        if (!isHide)
            items = new String[]{context.getString(R.string.post_hide), context.getString(R.string.post_report)};
        else
            items = new String[]{context.getString(R.string.post_show), context.getString(R.string.post_report)};

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                // A hide or unhide writes the flag to CampPostHideDB and redraws the row at once
                // through setPostDetail, without notifying the adapter.
                if (pos == 0) {
                    boolean isHide;
                    CampPostHideDB db = new CampPostHideDB(context);
                    db.getWritableDatabase();
                    if (items[pos].equals(context.getString(R.string.post_hide))) {
                        db.insert(camp.getNo(), post.getNo(), "post");
                        isHide = true;
                    } else if (items[pos].equals(context.getString(R.string.post_show))) {
                        db.delete(camp.getNo(), post.getNo(), "post");
                        isHide = false;
                    } else
                        isHide = false;

                    db.close();
                    setPostDetail(post,isHide,holder);

                } else {
                    // The post is read from data at the holder's current position, so the report
                    // goes to the post shown in the row when the item is tapped.
                    if(app.getTopActivity() instanceof CampPostClickListener)
                        ((CampPostClickListener) app.getTopActivity()).showPostReportMenu((CampPost) data.get(holder.getAdapterPosition()));
                }
            }
        });

        dlg.create();
        dlg.show();
    }


    /**
     * post contents detail set
     *
     * post의 text부분과 photo부분
     * 숨기기 / 삭제된 글 처리
     */
    private void setPostDetail(final CampPost post, boolean isHide, final ViewItemHolder holder) {
        if (!isHide) {

            // 삭제된 포스트
            if (post.isDelPost()) {
                holder.etcBtnArea.setVisibility(View.GONE);
                holder.moreBtn.setVisibility(View.GONE);

                holder.text.setVisibility(View.VISIBLE);
                holder.text.setTextColor(Color.RED);
                holder.text.setText(context.getString(R.string.del_post_by_owner));

                // 스티커 사진 비노출
                holder.sticker.setVisibility(View.GONE);
                holder.photoScrollView.setVisibility(View.GONE);
                holder.voteArea.setVisibility(View.GONE);
                holder.linkArea.setVisibility(View.GONE);
                holder.applyArea.setVisibility(View.GONE);
                holder.videoArea.setVisibility(View.GONE);
                holder.attachArea.setVisibility(View.GONE);
            } else
            {
                // The text color is reset to black because a recycled holder may still have red
                // text from a deleted post.
                holder.etcBtnArea.setVisibility(View.VISIBLE);
                holder.moreBtn.setVisibility(View.VISIBLE);
                if (post.getText().isEmpty()) {
                    holder.text.setVisibility(View.GONE);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setTextColor(Color.BLACK);
                    holder.text.setText(post.getText());
                }

                // A sticker of "-1" means none. Otherwise the drawable is looked up by the name
                // "emo_" plus the sticker value, and a value with no matching drawable
                // (getIdentifier returns 0) hides the view and clears its image.
                if (!post.getSticker().equals("-1")) {
                    int resId = context.getResources().getIdentifier("emo_" + post.getSticker(), "drawable", context.getPackageName());
                    if (resId > 0) {
                        holder.sticker.setVisibility(View.VISIBLE);
                        holder.sticker.setImageResource(resId);
                    } else {
                        holder.sticker.setVisibility(View.GONE);
                        holder.sticker.setImageDrawable(null);
                    }
                } else {
                    holder.sticker.setVisibility(View.GONE);
                    holder.sticker.setImageDrawable(null);
                }

                // Each helper shows or hides its own area, so all six must run on every normal
                // bind to clear what the previous post left in a recycled holder.
                setPhotoList(post.getPhotoList(),holder);
                setLink(post.getLink(), post.getNo(),holder);
                setVote(post.getVote(), post.getVoteCount(), post.getWriterID(),holder);
                setApply(post.getApply(), post.getApplyCount(),holder);
                setVideo(post.getVideo(),holder);
                setAttach(post.getAttachList(),holder);

                // text 리스너
                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putSerializable("targetCls", CampPostViewActivity.class);
                        b.putSerializable("camp", camp);
                        b.putSerializable("post", post);
                        b.putInt("position", holder.getAdapterPosition());
                        b.putInt("requestCode", POST_EDITED);
                        app.push(MainActivity.class, b, "message", POST_EDITED);
                    }
                });

                // 포스트 photo 리스너
                holder.photoArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putSerializable("targetCls", CampPostViewActivity.class);
                        b.putSerializable("camp", camp);
                        b.putSerializable("post", post);
                        b.putInt("position", holder.getAdapterPosition());
                        b.putInt("requestCode", POST_EDITED);
                        app.push(MainActivity.class, b, "message", POST_EDITED);
                    }
                });

                // video 리스너
                holder.videoArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putSerializable("targetCls", CampPostViewActivity.class);
                        b.putSerializable("camp", camp);
                        b.putSerializable("post", post);
                        b.putInt("position", holder.getAdapterPosition());
                        b.putInt("requestCode", POST_EDITED);
                        app.push(MainActivity.class, b, "message", POST_EDITED);
                    }
                });

                holder.videoPlayImgArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putSerializable("targetCls", CampPostViewActivity.class);
                        b.putSerializable("camp", camp);
                        b.putSerializable("post", post);
                        b.putInt("position", holder.getAdapterPosition());
                        b.putInt("requestCode", POST_EDITED);
                        app.push(MainActivity.class, b, "message", POST_EDITED);
                    }
                });
            }
        } else {
            // Hidden posts keep the like, comment and more buttons usable while every content area
            // is hidden.
            holder.etcBtnArea.setVisibility(View.VISIBLE);
            holder.moreBtn.setVisibility(View.VISIBLE);

            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(context.getString(R.string.post_hidden));

            // 스티커 사진 비노출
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
     * post 이미지 set
     */
    private void setPhotoList(String[] photoList,ViewItemHolder holder) {
        // Old image views are removed first, so the strip never mixes photos from the post this
        // holder showed before.
        holder.photoArea.removeAllViews();
        holder.photos.clear();

        if (photoList.length > 0) {

            holder.photoScrollView.setVisibility(View.VISIBLE);

            for (int i = 0; i < photoList.length; i++) {

                // The layout params are created here and changed further down through
                // getLayoutParams, which works because no layout pass has run yet.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(5, 0, 5, 0);

                ImageView photo = new ImageView(context);
                photo.setLayoutParams(params);
                photo.setPadding(1, 1, 1, 1);
                photo.setBackgroundColor(ContextCompat.getColor(context, R.color.camp_post_photo_bg));
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    photo.setCropToPadding(true);

                holder.photos.add(photo);
                holder.photoArea.addView(photo);

                // Width and height stay -1 when the name has no size part or when parsing fails.
                // With both at -1 the single-photo sizes below give a square of photoWidth / 2.
                int height = -1;
                int width = -1;
                String fName = photoList[i];
                if (fName.contains(":")) {
                    String[] arr = fName.split(":");

                    try {
                        fName = arr[0];
                        width = Integer.parseInt(arr[1]);
                        height = Integer.parseInt(arr[2]);
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                }

                // Example with photoWidth 990: an 800 by 600 photo gets 990 by 742 (990 * 600 /
                // 800). A 400 by 300 photo is under 495, so it gets 495 by 371 (495 * 300 / 400).
                if (photoList.length == 1) {
                    holder.contentArea.setGravity(Gravity.CENTER_HORIZONTAL);

                    int imgHeight = photoWidth * height / width;

                    // width가 최대width의 반 보다 작은 경우
                    if (width < (photoWidth / 2)) {
                        // 가로 세로 비율에 맞게 최대 width의 1/2로 지정
                        imgHeight = (photoWidth / 2) * height / width;
                        width = photoWidth / 2;
                        holder.photos.get(i).getLayoutParams().width = width;
                        holder.photos.get(i).getLayoutParams().height = imgHeight;
                    } else {
                        // 아닌 경우 최대 width로 지정
                        holder.photos.get(i).getLayoutParams().width = photoWidth;
                        holder.photos.get(i).getLayoutParams().height = imgHeight;
                    }

                } else {
                    // With several photos the content is aligned to the start and each photo is a
                    // square of photoWidth / 3, for example 330 by 330 when photoWidth is 990.
                    holder.contentArea.setGravity(Gravity.START);
                    holder.photos.get(i).getLayoutParams().width = (photoWidth / 3);
                    holder.photos.get(i).getLayoutParams().height = (photoWidth / 3);
                }

                if (app.metaDataExist()) {

                    // Builds the image address from the metadata scheme, the camp host and the
                    // view path for "cafe_post_photo", with the bare file name as the fname query
                    // parameter.
                    String imgUrl = String.format("%s://%s%s?fname=%s",
                            BaseApp.getMetaData().getScheme(),
                            camp.getHost(),
                            BaseApp.getMetaData().getViewUrls("cafe_post_photo"),
                            fName);

                    Glide.with(context)
                            .load(imgUrl)
                            .fitCenter()
                            .into(holder.photos.get(i));

                }
            }
        } else {
            holder.photoScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * post link set
     */
    private void setLink(final String l, final String postNo,final ViewItemHolder holder) {
        if (!l.isEmpty()) {
            holder.linkArea.setVisibility(View.VISIBLE);
            holder.linkLoading.setVisibility(View.VISIBLE);

            holder.linkTitle.setVisibility(View.GONE);
            holder.linkPhoto.setVisibility(View.INVISIBLE);
            holder.linkDesc.setVisibility(View.GONE);
            holder.linkUrl.setVisibility(View.GONE);
            // The card is tagged with the post number so that onPostExecute can ignore a result
            // that arrives after this holder was rebound to another post.
            holder.linkArea.setTag(postNo);

            // link data parsing
            new AsyncTask<String, Void, LinkItem>() {
                @Override
                protected LinkItem doInBackground(String... arg0) {

                    LinkItem item;
                    CampLinkDB db = new CampLinkDB(context);
                    db.getReadableDatabase();

                    // 링크 정보가 로컬 db에 있는 지 확인
                    if (!db.isLink(camp.getNo(), postNo)) {

                        UrlLinkParsingHelper parser = new UrlLinkParsingHelper(l.split("`")[0]);
                        parser.parsing();
                        item = new LinkItem(parser.getUrl(), parser.getTitle(), parser.getPhoto(), parser.getDescription());

                        // 로컬 db에 링크 정보 저장
                        db.insert(item, camp.getNo(), postNo);


                    } else {
                        item = db.getLink(camp.getNo(), postNo);
                    }

                    db.close();

                    return item;
                }

                @Override
                protected void onPostExecute(final LinkItem item) {
                    // A null item leaves the loading text showing and the other link views hidden.
                    // A holder rebound to another post is left untouched.
                    if (item != null && postNo.equals(holder.linkArea.getTag())) {
                        holder.linkLoading.setVisibility(View.GONE);

                        // Title, photo and description are each shown only when non-empty,
                        // starting from the hidden state set before the task ran.
                        String title = item.getTitle();
                        if (!title.isEmpty()) {
                            holder.linkTitle.setText(title);
                            holder.linkTitle.setVisibility(View.VISIBLE);
                        }
                        String photoSrc = item.getPhoto();
                        String desc = item.getDescription();

                        if (!photoSrc.isEmpty()) {

                            holder.linkPhoto.setVisibility(View.VISIBLE);

                            Glide.with(context)
                                    .load(photoSrc)
                                    .fitCenter()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.linkPhoto);

                            // With a description the image is a linkPhotoWidth square next to the
                            // text; without one it is fixed at 100 by 100 pixels.
                            if (!desc.isEmpty()) {
                                // 링크 사진 사이즈를 따로 지정
                                holder.linkPhoto.getLayoutParams().width = linkPhotoWidth;
                                holder.linkPhoto.getLayoutParams().height = linkPhotoWidth;
                            } else {
                                holder.linkPhoto.getLayoutParams().width = 100;
                                holder.linkPhoto.getLayoutParams().height = 100;
                            }

                        } else {
                            holder.linkPhoto.setVisibility(View.GONE);
                        }
                        if (!desc.isEmpty()) {
                            holder.linkDesc.setVisibility(View.VISIBLE);
                            holder.linkDesc.setText(desc);
                        }

                        // youtube
                        if (item.getUrl().contains("youtube") || item.getUrl().contains("youtu.be")) {

                            holder.linkPhoto.setVisibility(View.VISIBLE);
                            try {
                                // The video ID comes from the URL's v parameter, or from its last
                                // path segment for embed and youtu.be forms. The thumbnail is
                                // loaded from YouTube's image host.
                                String youtubeId = extractYoutubeId(item.getUrl());
                                String imageUrl = "http://img.youtube.com/vi/" + youtubeId + "/0.jpg";

                                Glide.with(context)
                                        .load(imageUrl)
                                        .fitCenter()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(holder.linkPhoto);

                            } catch (MalformedURLException e) {
                                Debug.err(e);
                            }

                            // Without a description the YouTube thumbnail is given a fixed 620 by
                            // 500 pixel size instead of the small square.
                            if (!desc.isEmpty()) {
                                holder.linkPhoto.getLayoutParams().width = linkPhotoWidth;
                                holder.linkPhoto.getLayoutParams().height = linkPhotoWidth;
                            } else {
                                holder.linkPhoto.getLayoutParams().width = 620;
                                holder.linkPhoto.getLayoutParams().height = 500;
                            }
                        } else {
                            holder.linkPhoto.setVisibility(View.GONE);
                        }

                        // The final URL is captured for the click handler set below, so a tap
                        // opens the link that was parsed for this post.
                        final String url = item.getUrl();
                        holder.linkUrl.setText(url);
                        holder.linkUrl.setVisibility(View.VISIBLE);

                        // link 클릭 시 url 이동
                        holder.linkArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Uri uri = Uri.parse(url);
                                // A link to one of the app's own two hosts with exactly two path
                                // segments is opened inside the app. The first segment picks the
                                // action and the last segment is the event or camp number. Every
                                // other link goes to the system browser through ACTION_VIEW.
                                if(uri.getHost().equals("app-main.example") || uri.getHost().equals("app-short.example"))
                                {
                                    if(uri.getPathSegments().size() == 2) {
                                        String action = uri.getPathSegments().get(0);
                                        String no = uri.getLastPathSegment();

                                        switch (action)
                                        {
                                            // Opens the event detail screen through MainActivity,
                                            // building the Event from its number alone.
                                            case "evt":
                                                Bundle b = new Bundle();
                                                b.putSerializable("targetCls", EventDetailActivity.class);
                                                b.putSerializable("event", new Event(null,no));
                                                app.push(MainActivity.class,b, "message");
                                                break;

                                            case "camp":
                                                // A link to the camp already shown only shows a
                                                // toast. Another camp is opened by starting
                                                // MainActivity directly with a bundle that names
                                                // CampMainActivity and a Camp built from its code.
                                                if (no.equals(camp.getCampCode())) {
                                                    app.toast(R.string.current_camp_same);

                                                }else{
                                                    Bundle b2 = new Bundle();
                                                    b2.putSerializable("targetCls", CampMainActivity.class);
                                                    b2.putSerializable("camp", new Camp(null,no));
                                                    Intent intent = new Intent(context, MainActivity.class);
                                                    intent.putExtra("message",b2);
                                                    context.startActivity(intent);
                                                }
                                                break;
                                            // Any other action on the app's hosts falls back to
                                            // the browser.
                                            default:
                                                context.startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                                                break;
                                        }
                                    }else
                                    {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                                    }
                                }else {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                                }
                            }
                        });

                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } else
            holder.linkArea.setVisibility(View.GONE);
    }




    /**
     * post vote
     *
     * @param v : vote post 문자열
     * @param count : 참여 인원 수
     * @param wid : post 작성자 id
     */
    private void setVote(String v, String count, String wid,ViewItemHolder holder) {

        // A vote string made only of colons counts as no vote. Otherwise it is split on "::":
        // index 0 holds the state (any "0" means closed), 1 the encoded question, 5 an optional
        // deadline, and 6 a flag where "1" hides the participant count from everyone but the
        // writer.
        if (!v.replace(":", "").isEmpty()) {
            holder.voteArea.setVisibility(View.VISIBLE);

            String[] voteObj = v.split("::");
            boolean viewResults = true;
            // Fields 5 and 6 are read only when the split produced enough parts, so shorter vote
            // strings simply have no deadline or privacy flag.
            if (voteObj.length > 6 && voteObj[6].equals("1")) {
                if (!wid.equals(app.getMyID())) {
                    viewResults = false;
                }
            }

            // 질문
            holder.voteTitle.setText(Define.voteDec(voteObj[1]));

            // 투표 참여 수
            if (viewResults) {
                holder.voteTotal.setText(context.getString(R.string.vote_join_text, count));
            } else {
                holder.voteTotal.setText("");
            }

            String endVoteDueStr = "";
            if (voteObj.length > 5)
                endVoteDueStr = voteObj[5];

            // endVoteMilli stays 0 if the deadline fails to parse. Because 0 is in the past, a set
            // but unreadable deadline marks the vote as closed.
            long endVoteMilli = 0L;
            long now = System.currentTimeMillis();
            if (!endVoteDueStr.isEmpty()) {
                try {
                    String[] dueTime = endVoteDueStr.split("-");

                    // A deadline without "-" is epoch seconds, so "1700000000" becomes
                    // 1700000000000 ms. Otherwise the first five dash-separated parts are passed
                    // as they are to Calendar.set as year, month, day, hour and minute, and
                    // seconds keep the current value.
                    if (dueTime.length < 2) {
                        endVoteMilli = Integer.parseInt(endVoteDueStr) * 1000L;
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Integer.parseInt(dueTime[0]),
                                Integer.parseInt(dueTime[1]),
                                Integer.parseInt(dueTime[2]),
                                Integer.parseInt(dueTime[3]),
                                Integer.parseInt(dueTime[4])
                        );

                        endVoteMilli = cal.getTimeInMillis();
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }
            }

            // 투표 마감
            if (voteObj[0].contains("0") || (!endVoteDueStr.isEmpty() && endVoteMilli < now)) {
                // Closed when the state field contains "0" or a deadline is set and already past.
                // Closed votes use the finish color and icon and hide the period.
                holder.voteTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_finish));
                holder.voteIcon.setImageResource(R.drawable.vote_end_icon);
                holder.voteState.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_finish));
                holder.voteState.setText(context.getString(R.string.vote_finish));

                holder.votePeriod.setVisibility(View.GONE);

            } else {
                holder.voteTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_in_progress));
                holder.voteIcon.setImageResource(R.drawable.vote_ing_icon);
                holder.voteState.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_in_progress));
                holder.voteState.setText(context.getString(R.string.vote_ing));

                // 투표 마감 설정이 있는 경우
                if (!endVoteDueStr.isEmpty()) {
                    // 투표 마감 날
                    try {
                        holder.votePeriod.setVisibility(View.VISIBLE);

                        // An open vote with a deadline shows it as " ~ " plus month, day, weekday
                        // and time in the default locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
                        holder.votePeriod.setText(" ~ " + sdf.format(new Date(endVoteMilli)));
                    } catch (Exception e) {
                        holder.votePeriod.setVisibility(View.GONE);
                    }
                } else {
                    holder.votePeriod.setVisibility(View.GONE);
                }
            }

        } else {
            // 투표가 없는 case
            holder.voteArea.setVisibility(View.GONE);
        }
    }

    /**
     * post apply
     *
     * @param aTxt : apply post 문자열
     * @param submitCnt   : 지원자 수
     */
    private void setApply(String aTxt, String submitCnt,ViewItemHolder holder) {

        if (!aTxt.isEmpty()) {
            holder.applyArea.setVisibility(View.VISIBLE);

            String[] apply = aTxt.split(";");
            holder.applyTitle.setText(Define.gtDec(apply[0]));

            //apply[7]이 0 이면 지원자 제한한도가 설정되어있지 않음
            //apply[7]이 1이상 이면 지원자 제한이 설정한 값이 됨.
            holder.applySubmitIcon.setVisibility(View.GONE);
            holder.applySubmitCount.setVisibility(View.GONE);

            Long from = Long.parseLong(apply[1]) * 1000L;
            Long to = Long.parseLong(apply[2]) * 1000L;
            Long now = System.currentTimeMillis();

            // 현재 시간 기준 모집 상태 구하기
            int startTypeNum;
            // State 0 means not started, 1 means open and 2 means ended. The boundaries count as
            // open, for example now equal to the end time still gives 1.
            if (now < from) {
                startTypeNum = 0;   // 지원 대기 중
            }else if(now > to) {
                startTypeNum = 2;   // 모집 만료
            }else{
                startTypeNum = 1;
            }

            if(startTypeNum == 1)
            {
                // A full application is shown as ended. With a limit of 10 and submitCnt "10" the
                // row shows "10/10" and switches to state 2.
                if (apply.length > 7) {
                    int personNum = Integer.parseInt(apply[7]);
                    int submitNo = Integer.parseInt(submitCnt);

                    // 지원자 제한이 있는 경우
                    if (personNum > 0) {
                        holder.applySubmitIcon.setVisibility(View.VISIBLE);
                        holder.applySubmitCount.setVisibility(View.VISIBLE);
                        holder.applySubmitCount.setText(submitCnt + "/" + apply[7]);

                        // 정원 마감의 경우
                        if (submitNo >= personNum)
                            startTypeNum = 2;
                    }
                }
            }

            // 지원 대기 중
            if (startTypeNum == 0) {
                holder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyIcon.setImageResource(R.drawable.apply_ing_icon);
                holder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyState.setText(context.getString(R.string.apply_state_ready));
            } else if (startTypeNum == 2) {

                // The submit icon image is set by state here, but it is only visible when the
                // limit branch above made it visible.
                holder.applySubmitIcon.setImageResource(R.drawable.apply_user_end_icon);

                holder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_finish));
                holder.applyIcon.setImageResource(R.drawable.apply_end_icon);
                holder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_finish));
                holder.applyState.setText(context.getString(R.string.apply_state_end));
            } else {
                holder.applySubmitIcon.setImageResource(R.drawable.apply_user_ing_icon);

                holder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyIcon.setImageResource(R.drawable.apply_ing_icon);
                holder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                holder.applyState.setText(context.getString(R.string.apply_state_begin));
            }

            // 지원 기간
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
            // The period always shows both ends, from start to end, formatted in the default
            // locale.
            holder.applyPeriod.setText(sdf.format(new Date(from)) + " ~ " + sdf.format(new Date(to)));

        } else {
            // 지원이 없는 case
            holder.applyArea.setVisibility(View.GONE);
        }
    }


    /**
     * post video set
     *
     * @param vFile : 비디오 파일명
     */
    private void setVideo(String vFile,ViewItemHolder holder) {
        if (!vFile.isEmpty()) {

            String fName = String.format("%s.jpg", vFile.substring(0, vFile.lastIndexOf(".")));
            if (holder.videoArea.getVisibility() == View.GONE) {
                holder.videoArea.setVisibility(View.VISIBLE);
            }
            MetaData metaData = BaseApp.getMetaData();

            String vUrl = String.format("%s%s%s",
                    metaData.getSubImgHost(),
                    metaData.getVodDir("camp_vod"),
                    fName);

            Glide.with(context)
                    .load(vUrl)
                    .error(R.drawable.no_thumb_img)
                    .fitCenter()
                    .into(holder.videoThumb);

            holder.videoThumb.setVisibility(View.VISIBLE);
            holder.videoPlayImgArea.setVisibility(View.VISIBLE);

        } else {
            holder.videoArea.setVisibility(View.GONE);
        }
    }


    /**
     * post attach set
     */
    private void setAttach(String[] aFile,ViewItemHolder holder) {

        if (aFile.length > 0) {
            // Old items are removed before adding, so a recycled holder does not keep the previous
            // post's attachments.
            holder.attachArea.removeAllViews();

            holder.attachArea.setVisibility(View.VISIBLE);

            for (String s : aFile) {
                String fName = s.substring(s.lastIndexOf("/") + 1);

                CampPostAttachItem attachItem = new CampPostAttachItem(context);
                attachItem.setItem(fName);

                holder.attachArea.addView(attachItem);
            }
        } else {
            holder.attachArea.setVisibility(View.GONE);
        }
    }

    /**
     * 유튜브 url link에서 id 추출
     */
    private String extractYoutubeId(String url) throws MalformedURLException {
        String id = null;
        try {
            URL urlTemp = new URL(url);
            String query = urlTemp.getQuery();

            if (query != null) {
                String[] param = query.split("&");

                for (String row : param) {
                    String[] param1 = row.split("=");
                    // If v appears more than once, the last value wins because the loop keeps
                    // going after a match.
                    if (param1[0].equals("v")) {
                        id = param1[1];
                    }
                }

            } else {
                if (url.contains("embed") || url.contains("youtu.be")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception e) {
            Debug.err(e.toString());
        }
        return id;
    }
}
