/*
 * Renders one camp post and its comments as the rows of a single list adapter. Row 0 is the post
 * and every later row is a comment taken from commentList. Post and camp data are read again on
 * each bind from the hosting CampPostViewActivity. User actions go either to whichever fragment is
 * on top of the MainActivity stack, when it implements CampPostClickListener, or open new screens
 * through fragmentPush. For event-result posts the adapter also plays a stream, in a native video
 * view or in a WebView bridged through a JavaScript interface, and keeps the watch position in
 * step between a local RoomStreamingViewDB table and the server list given to the second
 * constructor. State that outlives a single bind sits in adapter fields (the holder last bound to
 * the post row, the periodic save timer, the decoded event data and the duration reported by the
 * web player), and videoStop and the JavaScript callbacks read it later.
 */
package melvivio.stime.module.camp.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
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
import melvivio.stime.module.camp.CampApplyStateListActivity;
import melvivio.stime.module.camp.CampApplySubmitActivity;
import melvivio.stime.module.camp.CampPostAttachItem;
import melvivio.stime.module.camp.CampPostEmotionItem;
import melvivio.stime.module.camp.CampPostEmotionListActivity;
import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.camp.CampVotingActivity;
import melvivio.stime.module.camp.VideoPlayActivity;
import melvivio.stime.module.camp.ZoomImageActivity;
import melvivio.stime.module.camp.listener.CampPostClickListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostComment;
import melvivio.stime.module.camp.object.CampPostEmotion;
import melvivio.stime.module.camp.object.CampPostVote;
import melvivio.stime.module.camp.object.LinkItem;
import melvivio.stime.module.camp.util.TyaLinkMovementMethod;
import melvivio.stime.module.camp.util.UrlLinkParsingHelper;
import melvivio.stime.module.db.CampLinkDB;
import melvivio.stime.module.db.RoomStreamingViewDB;
import melvivio.stime.module.event.object.RoomStreamingView;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.EventStreamingVideoView;
import melvivio.stime.module.util.FullScreenWebChromeClient;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

public class CampPostViewAdapter extends BaseAdapter {

    /**
     * Request codes placed in the bundle under "requestCode" when the apply-submit screen and the
     * voting screen are pushed.
     */
    private final static int POST_APPLY_CONTENT_EDITED = 2;
    private final static int POST_VOTING = 3;

    private BaseApp app;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The constructors replace these empty lists with the caller's own list references. Items the
     * host adds or removes therefore appear on the next bind after notifyDataSetChanged, without
     * handing the lists over again.
     */
    private ArrayList<String> managerList = new ArrayList<>();
    private ArrayList<CampPostComment> commentList = new ArrayList<>();
    private ArrayList<CampPostComment> userCommentList = new ArrayList<>();
    private MainActivity activity;
    private ArrayList<CampPostEmotion> emotionList = new ArrayList<>();
    private CampPostViewActivity postViewActivity;

    /**
     * Post rows and comment rows share this one layout; setPost and setComments switch between
     * contentArea and commentArea on the same inflated view.
     */
    private int layoutId;
    /**
     * Set to the holder of row 0 each time the post row is bound. videoStop reads its video view
     * and web view, so videoStop depends on row 0 having been bound at least once.
     */
    private ViewHolder adapterViewHolder;
    /**
     * Created for each native event video bind and shared by the play, pause and completion
     * callbacks and by videoStop; each of them cancels or restarts this one instance.
     */
    private CountDownTimer videoCheckTimer;
    /**
     * Raw total time string reported by the web player through IWeb.onPlayerReady; videoStop
     * compares the locally saved position against it.
     */
    private String youtubeVideoDuration;
    /**
     * Visibility flag for the event result web view. It lives on the adapter rather than on a
     * holder, so every rebind shares one toggle state.
     */
    private Boolean isResultVisible = false;
    private BaseFragment baseFrag;
    /**
     * Pixel widths worked out once by initForPhotoView from the screen width, then used to size
     * post photos and link thumbnails.
     */
    private int photoWidth, linkPhotoWidth;
    /**
     * Decoded JSON map from an event-result post. It is written in setPost and later read by the
     * video callbacks, IWeb, saveToLocalStreamingView and videoStop for keys such as roomNo and
     * campNo.
     */
    private HashMap<String, String> eventResultData;
    /**
     * When true, setVote relabels the vote button according to whether the current user has
     * already voted; when false, the button keeps whatever label it already had.
     */
    private Boolean isGetVoteState = false;
    /**
     * Server-side watch records, one map per room and video, read while syncing the playback
     * position. The first constructor leaves this null.
     */
    private ArrayList<HashMap<String, String>> roomStreamingViewList;

    /**
     * The context is cast to MainActivity, so it must be one; it supplies fragment navigation,
     * toasts and loading dialogs. postViewActivity is set only when baseFrag is a
     * CampPostViewActivity.
     */
    public CampPostViewAdapter(Context context, BaseFragment baseFrag, ArrayList<String> managerList,
                                 ArrayList<CampPostComment> commentList, ArrayList<CampPostComment> userCommentList, ArrayList<CampPostEmotion> emotionList) {
        this.activity = (MainActivity) context;
        this.context = context;
        this.baseFrag = baseFrag;

        if(baseFrag instanceof CampPostViewActivity)
            this.postViewActivity = (CampPostViewActivity) baseFrag;

        this.managerList = managerList;
        this.commentList = commentList;
        this.userCommentList = userCommentList;

        this.emotionList = emotionList;
        this.layoutId =  R.layout.camp_post_cont_cell;

        // Runs after this.context is assigned, because initForPhotoView reads the window service
        // through that field.
        initForPhotoView();

        app = (BaseApp)context.getApplicationContext();

        inflater = LayoutInflater.from(context);
    }

    /**
     * Same as the first constructor but also takes the server watch list. The event-result
     * playback paths loop over roomStreamingViewList, so screens that show event videos need this
     * form.
     */
    public CampPostViewAdapter(Context context, BaseFragment baseFrag, ArrayList<String> managerList,
                               ArrayList<CampPostComment> commentList, ArrayList<CampPostComment> userCommentList,
                               ArrayList<CampPostEmotion> emotionList, ArrayList<HashMap<String,String>> roomStreamingViewList) {

        this.activity = (MainActivity) context;
        this.context = context;
        this.baseFrag = baseFrag;
        this.managerList = managerList;
        this.commentList = commentList;
        this.userCommentList = userCommentList;

        this.emotionList = emotionList;
        this.layoutId =  R.layout.camp_post_cont_cell;

        this.roomStreamingViewList =  roomStreamingViewList;

        if(baseFrag instanceof CampPostViewActivity)
            this.postViewActivity = (CampPostViewActivity) baseFrag;

        initForPhotoView();

        app = (BaseApp)context.getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    /**
     * One extra row for the post itself: with three comments the list has four rows, row 0 being
     * the post and rows 1 to 3 being comments 0 to 2.
     */
    @Override public int getCount() {
        return commentList.size() + 1;
    }

    @Override public Object getItem(int i) {
        // Row 0 maps to the current post; row n maps to commentList entry n - 1, so row 2 returns
        // the second comment.
        return i == 0 ? getPost() : commentList.get(i - 1);
    }

    @Override public long getItemId(int i) {
        // The row position doubles as the id, so ids shift whenever comments are inserted or
        // removed.
        return i;
    }

    /**
     * Both accessors cast baseFrag on every call, so the adapter always renders the camp and post
     * currently held by the host; they require baseFrag to be a CampPostViewActivity.
     */
    public Camp getCamp() {
        return ((CampPostViewActivity) baseFrag).getCamp();
    }

    public CampPost getPost() {
        return ((CampPostViewActivity) baseFrag).getCampPost();
    }


    /**
     * Read only when setVote runs, so set it before the list is refreshed for the new value to
     * take effect.
     */
    public void setIsGetVoteState(Boolean isGetVoteState) {
        this.isGetVoteState = isGetVoteState;
    }

    /**
     * Standard holder pattern. A new row is inflated and its child views are looked up once, and
     * the holder is stored as the view tag. Recycled rows reuse the holder, so every bind has to
     * reset any view a different row may have changed.
     */
    @Override
    public View getView(int i, View cv, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if(cv == null) {
            cv = inflater.inflate(layoutId, viewGroup, false);

            viewHolder = new ViewHolder();

            // Each lookup happens once per inflated row. Post-only and comment-only views are
            // cached together because any recycled row can become either kind.
            viewHolder.contentArea = (LinearLayout)cv.findViewById(R.id.ContentArea);

            //각 화면에 표시될 컴포넌트 캐시
            viewHolder.writerPhoto = (ImageView)cv.findViewById(R.id.writerPhoto);
            viewHolder.writerName = (TextView)cv.findViewById(R.id.writerName);
            viewHolder.campAdminIcon = (ImageView)cv.findViewById(R.id.campAdminIcon);
            viewHolder.ownerIcon = (ImageView)cv.findViewById(R.id.ownerIcon);

            viewHolder.wdate = (TextView)cv.findViewById(R.id.wdate);

            viewHolder.categoryArea = (LinearLayout)cv.findViewById(R.id.categoryArea);
            viewHolder.categoryName = (TextView)cv.findViewById(R.id.categoryName);

            viewHolder.text = (TextView)cv.findViewById(R.id.text);

            viewHolder.eventResultArea = cv.findViewById(R.id.eventResultArea);

            viewHolder.eventResultPlayTime = (TextView)cv.findViewById(R.id.eventResultPlayTime);
            viewHolder.eventResultBanner = (ImageView)cv.findViewById(R.id.eventResultBanner);
            viewHolder.eventResultTotal = (TextView)cv.findViewById(R.id.eventResultTotal);
            viewHolder.eventResultPrizeUser = (TextView)cv.findViewById(R.id.eventResultPrizeUser);

            viewHolder.eventResultVideoArea = cv.findViewById(R.id.eventResultVideoArea);
            viewHolder.eventResultVideoView = (EventStreamingVideoView)cv.findViewById(R.id.eventResultVideoView);
            viewHolder.eventResultVideoThumb = (ImageView)cv.findViewById(R.id.eventResultVideoThumb);
            viewHolder.eventResultVideoPlayImg = (ImageView)cv.findViewById(R.id.eventResultVideoPlayImg);
            viewHolder.eventResultVideoWebView = (WebView)cv.findViewById(R.id.eventResultVideoWebView);


            viewHolder.eventResultMoreBtn = (Button)cv.findViewById(R.id.eventResultMoreBtn);
            viewHolder.eventResultWebView = (WebView)cv.findViewById(R.id.eventResultWebView);

            viewHolder.sticker = (ImageView)cv.findViewById(R.id.sticker);

            viewHolder.linkArea = cv.findViewById(R.id.linkArea);
            viewHolder.linkPhoto = (ImageView)cv.findViewById(R.id.linkPhoto);
            viewHolder.linkTitle = (TextView)cv.findViewById(R.id.linkTitle);
            viewHolder.linkDesc = (TextView)cv.findViewById(R.id.linkDesc);
            viewHolder.linkUrl = (TextView)cv.findViewById(R.id.linkUrl);

            viewHolder.voteArea = cv.findViewById(R.id.voteArea);
            viewHolder.voteTitle = (TextView)cv.findViewById(R.id.voteTitle);
            viewHolder.voteIcon = (ImageView)cv.findViewById(R.id.voteIcon);
            viewHolder.voteState = (TextView)cv.findViewById(R.id.voteState);
            viewHolder.voteTotal = (TextView)cv.findViewById(R.id.voteTotal);
            viewHolder.votePeriod = (TextView)cv.findViewById(R.id.votePeriod);
            viewHolder.multiVoteText = (TextView)cv.findViewById(R.id.multiVoteText);
            viewHolder.voteItemArea = (LinearLayout)cv.findViewById(R.id.voteItemArea);
            viewHolder.voteDoBtn = (Button)cv.findViewById(R.id.voteDoBtn);
            viewHolder.voteFinishBtn = (Button)cv.findViewById(R.id.voteFinishBtn);

            viewHolder.finishInfoArea = (LinearLayout)cv.findViewById(R.id.finishInfoArea);
            viewHolder.voteNoCount = (TextView)cv.findViewById(R.id.voteNoCount);

            viewHolder.applyArea = cv.findViewById(R.id.applyArea);
            viewHolder.applyTitle = (TextView)cv.findViewById(R.id.applyTitle);
            viewHolder.applyIcon = (ImageView)cv.findViewById(R.id.applyIcon);
            viewHolder.applyState = (TextView)cv.findViewById(R.id.applyState);
            viewHolder.applyPeriod = (TextView)cv.findViewById(R.id.applyPeriod);

            viewHolder.applySubmitIcon = (ImageView)cv.findViewById(R.id.applySubmitIcon);
            viewHolder.applySubmitCount = (TextView)cv.findViewById(R.id.applySubmitCount);

            viewHolder.applyStateBtn = (Button)cv.findViewById(R.id.applyStateBtn);
            viewHolder.applySubmitBtn = (Button)cv.findViewById(R.id.applySubmitBtn);
            viewHolder.applySubmitCheckBtn = (Button)cv.findViewById(R.id.applySubmitCheckBtn);

            viewHolder.photoArea = (LinearLayout)cv.findViewById(R.id.photoArea);

            viewHolder.videoArea = cv.findViewById(R.id.videoArea);
            viewHolder.videoThumb = (ImageView)cv.findViewById(R.id.videoThumb);
            viewHolder.videoPlayBtnArea = cv.findViewById(R.id.videoPlayBtnArea);
            viewHolder.videoPlayBtn = (ImageView)cv.findViewById(R.id.videoPlayBtn);
            viewHolder.attachArea = (LinearLayout)cv.findViewById(R.id.attachArea);

            //감정표현
            viewHolder.emotionCountBtn = cv.findViewById(R.id.emotionCountBtn);
            viewHolder.emotion = (ImageView)cv.findViewById(R.id.emotion);
            viewHolder.emotionCount = (TextView) cv.findViewById(R.id.emotionCountText);
            viewHolder.emotionHelp = (TextView) cv.findViewById(R.id.emotionHelp);
            viewHolder.emotionScrollView = (HorizontalScrollView)cv.findViewById(R.id.emotionScrollView);
            viewHolder.emotionProfileArea = (LinearLayout)cv.findViewById(R.id.emotionProfileArea);
            viewHolder.emotionMoreBtn = cv.findViewById(R.id.emotionMoreBtn);

            //댓글
            viewHolder.commentArea = cv.findViewById(R.id.commentArea);
            viewHolder.childCommentBlank = cv.findViewById(R.id.childCommentBlank);
            viewHolder.commentText = (TextView) cv.findViewById(R.id.commentText);
            viewHolder.commentWriterName = (TextView) cv.findViewById(R.id.commentWriterName);
            viewHolder.commentWriteDate = (TextView) cv.findViewById(R.id.commentWriteDate);
            viewHolder.commentWriterPhoto = (ImageView) cv.findViewById(R.id.commentWriterPhoto);
            viewHolder.commentSticker = (ImageView) cv.findViewById(R.id.commentSticker);
            viewHolder.commentReply = (TextView) cv.findViewById(R.id.commentReply);
            viewHolder.replyShowBtn = (TextView) cv.findViewById(R.id.replyShowBtn);

            // Storing the holder in the tag is what lets the else branch below reuse it without
            // further view lookups.
            cv.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)cv.getTag();
        }

        if(i == 0) { //컨텐츠 데이터 화면에 표시
            // The holder bound to the post row is remembered. videoStop reads its video views.
            adapterViewHolder = viewHolder;
            setPost(viewHolder);
        }
        else { //댓글 데이터 화면에 표시
            // The raw row index is passed; setComments subtracts one itself to reach the comment
            // list.
            setComments(viewHolder, i);
        }

        return cv;
    }


    /**
     * 컨텐츠 데이터 화면 표시
     * @param viewHolder 화면에 표시할 데이터가 저장된 객체
     */
    private void setPost(final ViewHolder viewHolder) {

        // A recycled view may last have shown a comment, so the comment area and reply indent are
        // hidden before the post fields are filled in.
        viewHolder.contentArea.setVisibility(View.VISIBLE);
        viewHolder.commentArea.setVisibility(View.GONE);
        viewHolder.childCommentBlank.setVisibility(View.GONE);
        viewHolder.ownerIcon.setVisibility(View.GONE);


        //캠프 닉네임
        viewHolder.writerName.setText(getPost().getWriterCampUname());

        viewHolder.ownerIcon.setVisibility(View.GONE);

        //관리자 태그
        if(getCamp().isOwner(getPost().getWriterID())) { //캠프장
            viewHolder.campAdminIcon.setImageResource(R.drawable.camp_owner_icon);
            viewHolder.campAdminIcon.setVisibility(View.VISIBLE);
        }
        else if(managerList != null && managerList.contains(getPost().getWriterID())) { //운영자
            viewHolder.campAdminIcon.setImageResource(R.drawable.camp_manager_icon);
            viewHolder.campAdminIcon.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.campAdminIcon.setVisibility(View.GONE);
        }

        // writeDate holds seconds and is scaled to milliseconds. A post written 120 seconds ago
        // renders as a relative span such as two minutes ago in the device language.
        CharSequence readableTime = DateUtils.getRelativeTimeSpanString(getPost().getWriteDate() * 1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        viewHolder.wdate.setText(readableTime);

        //프로필 이미지
        if(app.metaDataExist()) {
            // Your own photo loads from the main profile URL and others' from the thumbnail URL.
            // Disk and memory caching are both turned off, so a changed profile image shows on the
            // next bind.
            String profileURL = app.getMyCode().equals(getPost().getWriterCode()) ? Util.getProfileMainUrl(BaseApp.getMetaData(), getPost().getWriterCode()) : Util.getProfileThumbUrl(BaseApp.getMetaData(), getPost().getWriterCode());
            Glide.with(context).load(profileURL).error(R.drawable.side_profile_default).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.writerPhoto);
        }

        //카테고리 표시
        if(getPost().getCategoryNo() != null && !getPost().getCategoryNo().equals("")) {

            String categoryName = "";

            //전체 카테고리 목록에서 해당 카테고리 이름을 찾는다.
            for(int i = 0; i < getCamp().getCategoryList().size(); i++) {
                // The loop does not break, so if several categories share a number, the last one
                // in the list supplies the bracketed name, for example "[ Notice ]".
                if (getPost().getCategoryNo().equals(getCamp().getCategoryList().get(i).get("no"))) {
                    categoryName = "[ " + getCamp().getCategoryList().get(i).get("name") + " ]";
                }
            }

            viewHolder.categoryName.setText(categoryName);

            // When no category matches, the name text becomes empty but the visibility is left as
            // the recycled view last had it.
            if(!categoryName.equals("")) {
                viewHolder.categoryName.setVisibility(View.VISIBLE);
                viewHolder.categoryArea.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.categoryName.setVisibility(View.GONE);
            viewHolder.categoryArea.setVisibility(View.GONE);
        }

        // Six-entry profile payload in a fixed order: id, camp name, camp user number, phone
        // visibility, phone, writer code. setEmotion and setCommentImage build the same order with
        // blanks for fields they lack.
        final ArrayList<String> profileDataList = new ArrayList<>();
        profileDataList.add(getPost().getWriterID());
        profileDataList.add(getPost().getWriterCampUname());
        profileDataList.add(getPost().getCampUserNo());
        profileDataList.add(getPost().getOpenPhone());
        profileDataList.add(getPost().getPhone());
        profileDataList.add(getPost().getWriterCode());

        viewHolder.writerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The top fragment is checked at click time, not at bind time, so the click goes
                // to whatever screen is showing when it happens.
                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).showProfile(profileDataList);
                }
            }
        });

        //감정표현 활성화
        setEmotion(viewHolder);

        //게시글 삭제된 경우
        if(getPost().isDelPost()) {
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setTextColor(Color.RED);
            viewHolder.text.setText(context.getString(R.string.del_post_by_owner));

            viewHolder.eventResultArea.setVisibility(View.GONE);

            viewHolder.sticker.setVisibility(View.GONE);

            viewHolder.photoArea.setVisibility(View.GONE);
            viewHolder.linkArea.setVisibility(View.GONE);
            viewHolder.voteArea.setVisibility(View.GONE);
            viewHolder.applyArea.setVisibility(View.GONE);
            viewHolder.videoArea.setVisibility(View.GONE);
            viewHolder.attachArea.setVisibility(View.GONE);

        } else if (getPost().getType().equals("e_result")){

            viewHolder.eventResultArea.setVisibility(View.VISIBLE);
            viewHolder.eventResultMoreBtn.setVisibility(View.VISIBLE);
            viewHolder.eventResultVideoView.setVisibility(View.GONE);
            viewHolder.eventResultVideoWebView.setVisibility(View.GONE);

            // The event-result text field holds two colon-separated parts, each passed through
            // Define.gtDec: part 0 is the display text and part 1 is a JSON object. A value like
            // "X:Y" yields display X and data Y.
            String[] result = getPost().getText().split(":");

            if(getPost().getText().isEmpty()) {
                viewHolder.text.setVisibility(View.GONE);
            } else {
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setTextColor(Color.BLACK);
                viewHolder.text.setTypeface(null, Typeface.BOLD);
                String resultTxt;
                // Line breaks are stripped from the decoded text, so a two-line result renders as
                // one bold line.
                String dec = Define.gtDec(result[0]);
                if (dec.contains("\n")) {
                    resultTxt = dec.replaceAll("\n", "");
                } else {
                    resultTxt = dec;
                }
                viewHolder.text.setText(SlangUtil.translatesSlangTxt(resultTxt));
            }

            // The JSON part becomes a flat string map. Later callbacks read roomNo, campNo and
            // noticeNo from it, and the fields below fill the summary text views.
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();

            eventResultData = gson.fromJson(Define.gtDec(result[1]), type);

            // Each summary field is written only when present and non-empty; otherwise the text
            // view keeps whatever an earlier bind set.
            if(eventResultData.get("playTime") != null && !eventResultData.get("playTime").isEmpty())
                viewHolder.eventResultPlayTime.setText(eventResultData.get("playTime"));

            if(eventResultData.get("maxUserCount") != null && !eventResultData.get("maxUserCount").isEmpty())
                viewHolder.eventResultTotal.setText(eventResultData.get("maxUserCount"));

            if(eventResultData.get("prizeUserCount") != null && !eventResultData.get("prizeUserCount").isEmpty())
                viewHolder.eventResultPrizeUser.setText(eventResultData.get("prizeUserCount"));

            if(eventResultData.get("banner") != null && !eventResultData.get("banner").isEmpty()) {
                // Backslashes are removed first. A bare name such as "b.png" resolves to the sub
                // image host plus the room image directory plus the name; a value that already
                // contains the room directory is joined to the main image host with a slash
                // instead.
                String banner = eventResultData.get("banner").replace("\\","");

                String bannerUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getImgDir("room"), banner);
                bannerUrl = banner.contains(BaseApp.getMetaData().getImgDir("room")) ? String.format("%s/%s", BaseApp.getMetaData().getMainImgHost(), banner)  : bannerUrl;

                Glide.with(context).load(bannerUrl).error(R.drawable.default_event).fitCenter().into(viewHolder.eventResultBanner);
            }

            // The post's video field, colon-separated, carries the encoded stream address in part
            // 0. An empty field hides every event video view.
            if(getPost().getVideo() != null && !getPost().getVideo().isEmpty()) {
                String[] videos = getPost().getVideo().split(":");

                if (videos.length > 0) {
                    String streamingUrl = Define.gtDec(getPost().getVideo().split(":")[0]);

                    // Addresses mentioning youtube or youtu.be go to the embedded web player; any
                    // other address plays in the native EventStreamingVideoView.
                    if (!streamingUrl.contains("youtube") && !streamingUrl.contains("youtu.be")) {
                        viewHolder.eventResultVideoPlayImg.setVisibility(View.GONE);
                        viewHolder.eventResultVideoWebView.setVisibility(View.GONE);
                        viewHolder.eventResultVideoThumb.setVisibility(View.GONE);
                        viewHolder.eventResultVideoView.setVisibility(View.VISIBLE);

                        // 현재 재생시간을 5초마다 로컬에 저장
                        videoCheckTimer = new CountDownTimer(5000, 1000) {
                            public void onTick(long millisUntilFinished) { }
                            public void onFinish() {
                                saveToLocalStreamingView(String.valueOf(viewHolder.eventResultVideoView.getCurrentPosition()));
                                videoCheckTimer.start();
                            }
                        };

                        // Play starts the periodic local save. Pause cancels it and stores the
                        // current position both locally and, through postViewActivity, on the
                        // server with completion flag "0".
                        viewHolder.eventResultVideoView.setPlayPauseListener(new EventStreamingVideoView.PlayPauseListener() {
                            @Override public void onPlay() {
                                if (videoCheckTimer != null) {
                                    videoCheckTimer.start();
                                }
                            }
                            @Override public void onPause() {
                                if (videoCheckTimer != null) {
                                    videoCheckTimer.cancel();
                                }
                                String currentPosition = String.valueOf(viewHolder.eventResultVideoView.getCurrentPosition());
                                saveToLocalStreamingView(currentPosition);
                                postViewActivity.saveStreamingView(currentPosition, "0");
                            }
                        });

                        // The controller is anchored to this video view; the prepared listener
                        // below also uses it to keep the controls on screen when the stream was
                        // already watched to the end.
                        final MediaController mediaControls = new MediaController(activity);

                        mediaControls.setAnchorView(viewHolder.eventResultVideoView);
                        viewHolder.eventResultVideoView.setMediaController(mediaControls);

                        // Once the media is ready, the saved position is looked up locally and on
                        // the server, the newer record is chosen, and playback either resumes from
                        // it or is marked complete.
                        viewHolder.eventResultVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {

                                // The local row is keyed by the event's roomNo and read before the
                                // database is closed; a missing row gives null.
                                RoomStreamingViewDB roomStreamingViewDB = new RoomStreamingViewDB(activity);
                                roomStreamingViewDB.getReadableDatabase();

                                RoomStreamingView localStreamingView = roomStreamingViewDB.get(eventResultData.get("roomNo"));

                                roomStreamingViewDB.close();

                                /*
                                    로컬 DB의 시청 정보(localStreamingView)와
                                    서버에서 받은 시청 정보(azureStreamingView)를 비교하여 동기화한다.
                                */

                                String[] videos = getPost().getVideo().split(":");
                                String streamingUrl = Define.gtDec(videos[0]);

                                int localPosition = -1;
                                RoomStreamingView azureStreamingView = null;

                                // 서버에서 주는 데이터 중 해당 방, 해당 영상의 위치를 찾는다.
                                for (int i = 0; i < roomStreamingViewList.size(); i++) {

                                    String room_no = roomStreamingViewList.get(i).get("room_no");
                                    String android_url = Define.gtDec(roomStreamingViewList.get(i).get("android_url"));

                                    if (room_no.equals(eventResultData.get("roomNo")) && android_url.equals(streamingUrl)) {
                                        localPosition = i;
                                    }
                                }

                                // VideoView reports its duration in milliseconds; the string form
                                // is later compared with the chosen play time to detect a fully
                                // watched video.
                                String duration = String.valueOf(viewHolder.eventResultVideoView.getDuration());
                                Boolean isAlreadyPlayed = false;

                                // 만약 해당 스트리밍 데이터가 서버에 들어온 적이 있다면
                                if (localPosition != -1) {
                                    HashMap<String, String> data = roomStreamingViewList.get(localPosition);

                                    // 새로운 데이터를 만들어서 본 데이터와 비교한다.
                                    int room_no = Integer.parseInt(data.get("room_no"));
                                    int cafe_no = Integer.parseInt(data.get("cafe_no"));
                                    int wdate = Integer.parseInt(data.get("wdate"));
                                    int playing_time = Integer.parseInt(data.get("playing_time"));
                                    String android_url = Define.gtDec(data.get("android_url"));

                                    // 전체 시청 여부
                                    if (data.get("complete").equals("1")) {
                                        isAlreadyPlayed = true;
                                    } else {
                                        isAlreadyPlayed = false;
                                    }

                                    RoomStreamingView azureData = new RoomStreamingView(room_no, cafe_no, wdate, playing_time, android_url);
                                    azureStreamingView = azureData;
                                }

                                // 로컬 데이터 유효성 검사
                                RoomStreamingView validLocalStreamingView = localStreamingView;

                                if (validLocalStreamingView != null) {
                                    if (validLocalStreamingView.getStreamingUrl().equals(streamingUrl) == false) {
                                        validLocalStreamingView = null;
                                    }
                                }

                                // 둘 중 마지막 저장 시간이 더 큰 쪽을 쓴다
                                RoomStreamingView finalStreamingView = null;

                                // 둘 다 있는 경우
                                if (validLocalStreamingView != null && azureStreamingView != null) {
                                    if (validLocalStreamingView.getLastSaveTime() > azureStreamingView.getLastSaveTime()) {
                                        finalStreamingView = validLocalStreamingView;
                                    } else {
                                        finalStreamingView = azureStreamingView;
                                    }

                                } else if (validLocalStreamingView != null) {
                                    finalStreamingView = validLocalStreamingView;
                                } else {
                                    finalStreamingView = azureStreamingView;
                                }

                                // Sync is skipped when nothing was found or the duration string is
                                // "0". A play time equal to the duration marks the video complete;
                                // any other value is reported as in progress and seeked to.
                                if (finalStreamingView != null && !duration.equals("0")) {
                                    Boolean isCompleteSync = false;
                                    if (finalStreamingView.getPlayTime() == Integer.parseInt(duration)) {
                                        isCompleteSync = true;
                                        postViewActivity.saveStreamingView(String.valueOf(finalStreamingView.getPlayTime()), "1");
                                    } else {
                                        isCompleteSync = false;
                                        postViewActivity.saveStreamingView(String.valueOf(finalStreamingView.getPlayTime()), "0");
                                    }

                                    if (isCompleteSync) {
                                        // show(0) keeps the controls visible until they are hidden
                                        // explicitly, instead of letting them fade after the
                                        // default timeout.
                                        mediaControls.show(0);
                                    } else {
                                        viewHolder.eventResultVideoView.seekTo(finalStreamingView.getPlayTime());
                                    }
                                }
                            }
                        });

                        viewHolder.eventResultVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                // Returning false leaves error handling to VideoView's own default
                                // behaviour.
                                return false;
                            }
                        });

                        // On completion the periodic save stops, the server gets the final
                        // position with flag "1", and the local row is deleted so the next prepare
                        // does not seek into a finished video.
                        viewHolder.eventResultVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {

                                if (videoCheckTimer != null) {
                                    videoCheckTimer.cancel();
                                }

                                String currentPosition = String.valueOf(viewHolder.eventResultVideoView.getCurrentPosition());
                                postViewActivity.saveStreamingView(currentPosition, "1");

                                RoomStreamingViewDB roomStreamingViewDB = new RoomStreamingViewDB(activity);

                                roomStreamingViewDB.getWritableDatabase();
                                roomStreamingViewDB.getReadableDatabase();

                                roomStreamingViewDB.delete(eventResultData.get("roomNo"));
                                roomStreamingViewDB.close();
                            }
                        });

                        // The holder remembers the address it loaded, so rebinding the same post
                        // does not reset the stream and lose the viewer's place.
                        if (!streamingUrl.equals(viewHolder.eventResultStreamingUrl)) {
                            viewHolder.eventResultStreamingUrl = streamingUrl;
                            viewHolder.eventResultVideoView.setVideoURI(Uri.parse(streamingUrl));
                            viewHolder.eventResultVideoView.requestFocus();

                            // RTSP streams start playing right away; other sources seek to 1 ms
                            // and wait for the user to press play.
                            if (streamingUrl.contains("rtsp")) {
                                viewHolder.eventResultVideoView.start();
                            } else {
                                viewHolder.eventResultVideoView.seekTo(1);
                            }
                        }
                    } else {
                        // The web path hides the native player and thumbnail and shows the
                        // embedded player page.
                        try {
                            viewHolder.eventResultVideoView.setVisibility(View.GONE);
                            viewHolder.eventResultVideoThumb.setVisibility(View.GONE);
                            viewHolder.eventResultVideoPlayImg.setVisibility(View.GONE);
                            viewHolder.eventResultVideoWebView.setVisibility(View.VISIBLE);

                            viewHolder.eventResultVideoWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url){

                                }
                            });

                            // JavaScript is enabled and an IWeb bound to this holder is exposed as
                            // "GTApp"; the page reports player readiness, state changes and
                            // positions through it. Mixed content is allowed on API 21 and above.
                            viewHolder.eventResultVideoWebView.getSettings().setJavaScriptEnabled(true);
                            viewHolder.eventResultVideoWebView.addJavascriptInterface(new IWeb(viewHolder), "GTApp");
                            viewHolder.eventResultVideoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                viewHolder.eventResultVideoWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                            }
                            // The event streaming page gets the extracted video id, URL-encoded,
                            // as its streamingUrl query parameter. A null id from extractYoutubeId
                            // is passed through Uri.encode as is.
                            String eventStreamingPage = "https://app.example/event/event_streaming.php?streamingUrl=" + Uri.encode(extractYoutubeId(streamingUrl));
                            // The page is reloaded only when the web view shows a different
                            // address, so list rebinds do not restart the player.
                            if (!eventStreamingPage.equals(viewHolder.eventResultVideoWebView.getUrl())) {
                                viewHolder.eventResultVideoWebView.loadUrl(eventStreamingPage);
                            }
                            viewHolder.eventResultVideoWebView.setWebChromeClient(new FullScreenWebChromeClient(activity));
                            viewHolder.eventResultVideoWebView.requestFocus();

                        } catch (Exception e) {
                            Debug.err(e);
                        }
                    }

                } else {
                    // Reached when the video field holds only separators, for example ":", which
                    // String.split turns into an empty array.
                    viewHolder.eventResultVideoArea.setVisibility(View.GONE);
                }
            } else {
                viewHolder.eventResultVideoThumb.setVisibility(View.GONE);
                viewHolder.eventResultVideoPlayImg.setVisibility(View.GONE);
                viewHolder.eventResultVideoView.setVisibility(View.GONE);
                viewHolder.eventResultVideoWebView.setVisibility(View.GONE);
                viewHolder.eventResultVideoArea.setVisibility(View.GONE);
            }

            WebView resultWebView = viewHolder.eventResultWebView;

            // The result page is set up only while the web view has loaded nothing, so each holder
            // loads it once and later binds leave it as it is.
            if(resultWebView.getUrl() == null || resultWebView.getUrl().isEmpty()){
                resultWebView.getSettings().setJavaScriptEnabled(true);
                resultWebView.setWebChromeClient(new WebChromeClient(){
                    public void onProgressChanged(WebView view, int progress) {

                    }
                });

                resultWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {

                    }
                });

                // The load is queued on the view's message queue rather than run inline. It
                // happens only when metadata is present, and it builds an address from the scheme,
                // host, the app session, the notice view URL and the event's noticeNo.
                resultWebView.post(new Runnable() {
                    @Override
                    public void run() {

                        if (app.metaDataExist()) {

                            MetaData metaData = BaseApp.getMetaData();
                            String eventResultUrl = metaData.getNoticeViewUrl();
                            String host = metaData.getHost();
                            String postNo = eventResultData.get("noticeNo");

                            String url = String.format("%s://%s/_chat?web=auth=Cx%s,url=%s?postNo=%s&content=%s", metaData.getScheme(), host, app.getGSession(), eventResultUrl, postNo, "");

                            resultWebView.loadUrl(url);
                        }
                    }
                });
            }

            // Toggles the result page. The flag is adapter-wide, so after a rebind the next tap
            // acts on the last toggled state, not on what this holder currently shows.
            viewHolder.eventResultMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isResultVisible) {
                        isResultVisible = false;
                        Button moreBtn = (Button)view;

                        resultWebView.setVisibility(View.GONE);
                    } else {
                        isResultVisible = true;

                        Button moreBtn = (Button)view;

                        resultWebView.setVisibility(View.VISIBLE);

                    }
                }
            });

            // Regular post content areas are hidden for event results so that recycled photo,
            // link, vote, apply, video and attachment views do not show through.
            viewHolder.sticker.setVisibility(View.GONE);

            viewHolder.photoArea.setVisibility(View.GONE);
            viewHolder.linkArea.setVisibility(View.GONE);
            viewHolder.voteArea.setVisibility(View.GONE);
            viewHolder.applyArea.setVisibility(View.GONE);
            viewHolder.videoArea.setVisibility(View.GONE);
            viewHolder.attachArea.setVisibility(View.GONE);

        }
        else {

            //텍스트 내용이 없을 경우 텍스트뷰 숨김
            String text = getPost().getText();
            if(text != null && !text.isEmpty()) {
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(SlangUtil.translatesSlangTxt(text));
            } else {
                viewHolder.text.setVisibility(View.GONE);
                viewHolder.text.setText(null);
            }

            // TyaLinkMovementMethod is bound to the host fragment so link taps inside the text can
            // be routed there.
            viewHolder.text.setMovementMethod(TyaLinkMovementMethod.getInstance(baseFrag));

            // Text Copy
            viewHolder.text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Clipboard copy", text);
                    clipboard.setPrimaryClip(clip);
                    activity.toast(context.getString(R.string.post_clipboard_copy));
                    return true;
                }
            });

            //스티커 표시
            if(!getPost().getSticker().equals("-1")) {
                int stickerResId = context.getResources().getIdentifier("emo_" +  getPost().getSticker(), "drawable", context.getPackageName());
                if (stickerResId > 0) {
                    viewHolder.sticker.setVisibility(View.VISIBLE);
                    viewHolder.sticker.setImageResource(stickerResId);
                }
            }
            else {
                viewHolder.sticker.setVisibility(View.GONE);
                viewHolder.sticker.setImageDrawable(null);
            }

            //이미지 화면에 표시
            setContentImages(getPost().getPhotoList(), viewHolder);

            //링크 화면에 표시
            setLink(getPost().getLink(), viewHolder);

            //투표 화면에 표시
            setVote(getPost().getVote(), viewHolder);

            //신청서 화면에 표시
            setApply(getPost().getApply(), viewHolder);

            //동영상 화면에 표시
            setVideo(getPost().getVideo(), viewHolder);

            //첨부파일 화면에 표시
            setAttach(getPost().getAttachList(), viewHolder);
        }
    }


    /**
     * Rebuilds the photo column from scratch on every bind: existing image views are removed
     * first, then one ImageView per entry is added with its size worked out from optional
     * dimensions in the entry.
     */
    private void setContentImages(final String[] photoList, final ViewHolder viewHolder) {
        viewHolder.photoArea.removeAllViews();

        if(photoList == null || photoList.length <= 0) {
            viewHolder.photoArea.setVisibility(View.GONE);
        }
        else {

            viewHolder.photoArea.setVisibility(View.VISIBLE);

            for(int i = 0; i < photoList.length; i++) {
                final int position = i;

                // -1 marks an unknown size. An entry without dimensions therefore reaches the
                // sizing step below with totalWidth and totalHeight both equal to -1.
                int height = -1, width = -1, totalHeight = -1, totalWidth = -1;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(15,10,15,10);

                ImageView photo = new ImageView(context);
                photo.setLayoutParams(params);
                photo.setPadding(1,1,1,1);
                photo.setScaleType(ImageView.ScaleType.FIT_XY);
                photo.setBackgroundColor(ContextCompat.getColor(context, R.color.camp_post_photo_bg));

                String photoUrl = photoList[i];

                // "파일명:가로:세로" 형태일 경우 크기 정보를 읽는다
                if (photoList[i].contains(":")) {
                    try {
                        String[] splited = photoList[i].split(":");
                        photoUrl = splited[0];
                        totalWidth = Integer.parseInt(splited[1]);

                        totalHeight = Integer.parseInt(splited[2]);
                        height = photoWidth * totalHeight/totalWidth;
                    }
                    catch (Exception e) {
                        Debug.err(e);
                    }
                }

                // Narrow images are widened to half of photoWidth. "a.jpg:400:300" with photoWidth
                // 1070 gives width 535 and height 300 * 535 / 400 = 401. An entry with no sizes
                // (-1 and -1) gives a 535 by 535 square.
                if (totalWidth < photoWidth/2) {
                    width = photoWidth/2;
                    height = totalHeight*width/totalWidth;

                    photo.getLayoutParams().width = width;
                    photo.getLayoutParams().height = height;
                }
                else {

                    // Wide images keep the full-width layout and only get the scaled height; a
                    // parse failure leaves -1, which is MATCH_PARENT.
                    photo.getLayoutParams().height = height;
                }

                if (app.metaDataExist()) {
                    MetaData metaData = BaseApp.getMetaData();
                    String path = metaData.getViewUrls("cafe_post_photo");
                    // The file name becomes a query parameter on the camp host's post-photo view
                    // path, using the metadata's scheme.
                    photoUrl = String.format("%s://%s%s?fname=%s", metaData.getScheme(), getCamp().getHost(), path, photoUrl);
                    Glide.with(context).load(photoUrl).fitCenter().into(photo);
                }

                viewHolder.photoArea.setGravity(Gravity.CENTER_HORIZONTAL);
                viewHolder.photoArea.addView(photo);

                // The captured index tells ZoomImageActivity which photo of the post to open
                // first.
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("camp", getCamp());
                        bundle.putSerializable("post", getPost());
                        bundle.putInt("index", position);
                        bundle.putString("type", "photo");
                        activity.fragmentPush(ZoomImageActivity.class, bundle);
                    }
                });
            }
        }
    }


    /**
     * Shows a preview card for the first link in the post. Parsed previews are cached in
     * CampLinkDB per camp number and post number, and the page is parsed again only when the
     * cached address differs.
     */
    private void setLink(String linkSource, final ViewHolder viewHolder) {

        if(linkSource == null || linkSource.isEmpty()) {
            viewHolder.linkArea.setVisibility(View.GONE);
        }
        else {

            viewHolder.linkArea.setVisibility(View.VISIBLE);

            //링크 데이터는 ` 로 구분되며 첫 항목이 url
            final String[] urlList = linkSource.split("`");

            String title;
            String photo;
            String description;
            final String url;
            LinkItem linkItem;

            CampLinkDB campLinkDB = new CampLinkDB(context);
            campLinkDB.getReadableDatabase();

            // With no cached row, the address is parsed and the result inserted, so later binds of
            // the same post skip parsing.
            if(!campLinkDB.isLink(getCamp().getNo(), getPost().getNo())) { //DB에 정보가 없을 경우 파싱하여 DB에 저장

                UrlLinkParsingHelper parsingHelper = new UrlLinkParsingHelper(urlList[0]);

                parsingHelper.parsing();

                url = parsingHelper.getUrl();
                title = parsingHelper.getTitle();
                photo = parsingHelper.getPhoto();
                description = parsingHelper.getDescription();
                linkItem = new LinkItem(url, title, photo, description);
                campLinkDB.insert(linkItem, getCamp().getNo(), getPost().getNo());
            }
            else { //DB에 있을 경우 뿌려줌, 다만 수정되었을 경우엔 새롭게 파싱하여 저장, 뿌려줌

                linkItem = campLinkDB.getLink(getCamp().getNo(), getPost().getNo());

                // A cached row is reused only while its address equals the current one; an edited
                // link is parsed again and the row updated in place.
                if(linkItem.getUrl().equals(urlList[0])) {
                    title = linkItem.getTitle();
                    photo = linkItem.getPhoto();
                    description = linkItem.getDescription();
                    url = linkItem.getUrl();
                }
                else {
                    UrlLinkParsingHelper parsingHelper = new UrlLinkParsingHelper(urlList[0]);
                    parsingHelper.parsing();

                    url = parsingHelper.getUrl();
                    title = parsingHelper.getTitle();
                    photo = parsingHelper.getPhoto();
                    description = parsingHelper.getDescription();

                    linkItem = new LinkItem(url, title, photo, description);
                    campLinkDB.update(linkItem, getCamp().getNo(), getPost().getNo());
                }
            }

            campLinkDB.close();

            // Each preview field is shown only when non-empty. Title, photo and description are
            // used as non-null strings from the parser or the database.
            if(!title.isEmpty()) {
                viewHolder.linkTitle.setText(title);
                viewHolder.linkTitle.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.linkTitle.setVisibility(View.GONE);
            }

            // With a description the thumbnail is a square of linkPhotoWidth pixels beside the
            // text; without one it is 100 by 100.
            if(!photo.isEmpty()) {
                viewHolder.linkPhoto.setVisibility(View.VISIBLE);
                Glide.with(context).load(photo).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.linkPhoto);

                if(!description.isEmpty()) {
                    viewHolder.linkPhoto.getLayoutParams().width = linkPhotoWidth;
                    viewHolder.linkPhoto.getLayoutParams().height = linkPhotoWidth;
                }
                else {
                    viewHolder.linkPhoto.getLayoutParams().width = 100;
                    viewHolder.linkPhoto.getLayoutParams().height = 100;
                }
            }
            else {
                viewHolder.linkPhoto.setVisibility(View.GONE);
            }

            if(!description.isEmpty()) {
                viewHolder.linkDesc.setVisibility(View.VISIBLE);
                viewHolder.linkDesc.setText(description);
            }
            else {
                viewHolder.linkDesc.setVisibility(View.GONE);
            }

            // This check runs after the parsed photo block and decides the final photo state.
            // YouTube links load the video's thumbnail from the YouTube image host (620 by 500
            // without a description). Any other link ends with the photo hidden, whatever the
            // parser returned.
            if (linkItem.getUrl().contains("youtube") || linkItem.getUrl().contains("youtu.be")) {

                viewHolder.linkPhoto.setVisibility(View.VISIBLE);

                try {
                    String youtubeId = extractYoutubeId(linkItem.getUrl());
                    String videoPhoto = "http://img.youtube.com/vi/" + youtubeId + "/0.jpg";

                    Glide.with(context).load(videoPhoto).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.linkPhoto);

                } catch (MalformedURLException e) {
                    Debug.err(e);
                }
                if(!description.isEmpty()) {
                    viewHolder.linkPhoto.getLayoutParams().width = linkPhotoWidth;
                    viewHolder.linkPhoto.getLayoutParams().height = linkPhotoWidth;
                }
                else {
                    viewHolder.linkPhoto.getLayoutParams().width = 620;
                    viewHolder.linkPhoto.getLayoutParams().height = 500;
                }
            } else {
                viewHolder.linkPhoto.setVisibility(View.GONE);
            }

            // The address shown and the address sent on tap both come from the parser or the
            // cache, not from the raw first entry.
            viewHolder.linkUrl.setText(url);

            viewHolder.linkArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Link taps are handled only while a CampPostViewActivity is on top.
                    if(activity.getTopFragment() instanceof CampPostViewActivity) {
                        ((CampPostViewActivity) activity.getTopFragment()).linkClick(url);
                    }
                }
            });
        }
    }


    /**
     * Expects a non-null string; an empty string hides the vote card. Item views are cleared first
     * so a recycled row never keeps another post's choices.
     */
    private void setVote(String voteSource, final ViewHolder viewHolder) {

        viewHolder.voteItemArea.removeAllViews();

        if(voteSource.isEmpty()) {
            viewHolder.voteArea.setVisibility(View.GONE);
        }
        else {
            viewHolder.voteArea.setVisibility(View.VISIBLE);

            // Fields are separated by "::". The code reads 0 as a visibility string, 1 as the
            // title (through Define.voteDec), 4 as a flag, 5 as the end time, 6 as a hide-count
            // flag, 7 to 9 as multi-choice settings, and 11 as a nominating flag.
            final String[] choiceList = voteSource.split("::");

            // A source made only of separators splits into no fields and hides the card.
            if(choiceList.length <= 0) {
                viewHolder.voteArea.setVisibility(View.GONE);
                return;
            }
            boolean isState = true;

            // When field 6 is "1", only the writer sees the participant total; other users'
            // voteTotal keeps its previous text.
            if(choiceList.length > 6 && choiceList[6].equals("1") && !getPost().getWriterID().equals(app.getMyID()))
                isState = false;

            String checkVisiblity = choiceList[0];

            viewHolder.voteTitle.setText(Define.voteDec(choiceList[1]));
            if(isState)
                viewHolder.voteTotal.setText(context.getString(R.string.vote_join_text, getPost().getVoteCount()));

            // Needs at least ten fields. Field 8 is the choice limit and field 9 picks the guide
            // text: "0" gives the multi-vote guide and any other value the ranking guide, both
            // formatted with the limit.
            if(choiceList.length > 9 && choiceList[7].equals("1")) {
                int multiCount = Integer.parseInt(choiceList[8]);
                if(choiceList[9].equals("0"))
                    viewHolder.multiVoteText.setText(activity.getString(R.string.multi_vote_guide, multiCount));
                else
                    viewHolder.multiVoteText.setText(activity.getString(R.string.rank_vote_guide, multiCount));
                viewHolder.multiVoteText.setVisibility(View.VISIBLE);
            }

            // When field 11 is "1", the nominating help replaces the guide text set just above.
            if (choiceList.length > 11 && choiceList[11].equals("1")) {
                viewHolder.multiVoteText.setText(activity.getString(R.string.nominating_vote_help1));
            }

            final String distinctNumVote;
            String distinctTmpVote = "";
            // Finds the current user's vote number by writer code; if the user voted more than
            // once in the list, the last match wins. An empty result means the user has not voted.
            for(int i = 0; i < getPost().getVoteStateList().size(); i++) {
                CampPostVote postVote = getPost().getVoteStateList().get(i);
                if(postVote.getWriterCode().equals(app.getMyCode()))
                    distinctTmpVote = postVote.getNo();
            }
            distinctNumVote = distinctTmpVote;

            final String finalDistinctNumVote = distinctNumVote;
            // When field 0 contains "1" and the vote state is loaded: a user who voted and field 4
            // is "0" gets the status label, a user who voted otherwise gets the change label, and
            // a user who has not voted gets the vote label.
            if(checkVisiblity.contains("1") && isGetVoteState){

                if (!finalDistinctNumVote.isEmpty() && choiceList[4].equals("0"))
                    viewHolder.voteDoBtn.setText(activity.getString(R.string.vote_status));
                else if (!finalDistinctNumVote.isEmpty())
                    viewHolder.voteDoBtn.setText(activity.getString(R.string.vote_change));
                else
                    viewHolder.voteDoBtn.setText(activity.getString(R.string.vote_do));
            }

            String finalPeriod = "";
            long now = System.currentTimeMillis();
            long finishTime = 0;

            //투표 종료일이 있는 경우에 체크
            if(choiceList.length > 5){
                finalPeriod = choiceList[5];
            }

            if (!finalPeriod.isEmpty()) {
                try {
                    //연-월-일-시-분 형태로 이루어져있다면
                    String[] timeline = finalPeriod.split("-");

                    // Two end-time formats are handled. A value without dashes is Unix seconds, so
                    // "500" becomes 500000 ms. A dashed value is read as
                    // year-month-day-hour-minute.
                    if(timeline.length < 2) {
                        finishTime = (Integer.parseInt(finalPeriod)) * 1000L;
                    }
                    else {
                        Calendar calendar = Calendar.getInstance();
                        // The second dashed field goes directly into Calendar's month argument,
                        // which Calendar counts from zero. Seconds keep their current value.
                        calendar.set(Integer.parseInt(timeline[0]), Integer.parseInt(timeline[1]),
                                Integer.parseInt(timeline[2]), Integer.parseInt(timeline[3]), Integer.parseInt(timeline[4]));
                        finishTime = calendar.getTimeInMillis();
                    }

                    //작성자이고 종료일이 지난 경우 투표를 종료한다.
                    if (checkVisiblity.contains("1") && getPost().getWriterID().equals(app.getMyID()) && finishTime < now) {

                        //투표 종료가 되면 표시 상태를 0으로 보낸다.
                        String data = "0::" + choiceList[1] + "::" + choiceList[2] + "::" + choiceList[3] + "::" + choiceList[4] + "::";
                        if (choiceList.length > 5)
                            data += choiceList[5];
                        if (choiceList.length > 6)
                            data += "::" + choiceList[6];
                        if (choiceList.length > 7)
                            data += "::" + choiceList[7];
                        if (choiceList.length > 8)
                            data += "::" + choiceList[8];
                        if (choiceList.length > 9)
                            data += "::" + choiceList[9];
                        if (choiceList.length > 10)
                            data += "::" + choiceList[10];
                        if (choiceList.length > 11)
                            data += "::" + choiceList[11];
                        else
                            data += "::0";

                        final String sendData = data;
                        if (activity.getTopFragment() instanceof CampPostClickListener) {
                            ((CampPostClickListener) activity.getTopFragment()).finishVote(sendData);
                        }
                    }
                }
                catch (Exception e) {
                    Debug.err(e);
                }
            }

            //표시 상태에 0이 있거나 종료일이 지난 경우 투표 종료
            if(checkVisiblity.contains("0") || (!finalPeriod.isEmpty() && finishTime < now)) {
                viewHolder.voteTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_finish));
                viewHolder.voteIcon.setImageResource(R.drawable.vote_end_icon);
                viewHolder.voteState.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_finish));
                viewHolder.voteState.setText(context.getString(R.string.vote_finish));
                viewHolder.multiVoteText.setVisibility(View.GONE);

                viewHolder.voteDoBtn.setText(activity.getString(R.string.vote_result));
                viewHolder.votePeriod.setVisibility(View.GONE);
                viewHolder.voteDoBtn.setVisibility(View.VISIBLE);
                viewHolder.voteFinishBtn.setVisibility(View.GONE);

                //미응답자 수를 직접 계산해서 표시한다.
                viewHolder.finishInfoArea.setVisibility(View.VISIBLE);
                // Non-responders are camp members minus votes: 30 members and 12 votes show 18.
                // Both counts are numeric strings.
                int userCount = Integer.parseInt(getCamp().getUserCount());
                int voteCount = Integer.parseInt(getPost().getVoteCount());
                int noVote = userCount - voteCount;
                viewHolder.voteNoCount.setText(String.valueOf(noVote));
            }
            else {
                viewHolder.voteTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_in_progress));
                viewHolder.voteIcon.setImageResource(R.drawable.vote_ing_icon);
                viewHolder.voteState.setTextColor(ContextCompat.getColor(context, R.color.camp_vote_in_progress));
                viewHolder.voteState.setText(context.getString(R.string.vote_ing));

                // In progress, the finish button is hidden for non-writers; for the writer its
                // visibility is left as the layout or an earlier bind set it.
                if(!getPost().getWriterID().equals(app.getMyID()))
                    viewHolder.voteFinishBtn.setVisibility(View.GONE);

                viewHolder.finishInfoArea.setVisibility(View.GONE);

                if (!finalPeriod.isEmpty()) {
                    try {

                        viewHolder.votePeriod.setVisibility(View.VISIBLE);
                        // The end is shown as month.day(weekday) hour:minute in the device locale,
                        // prefixed with " ~ ".
                        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
                        String startTimeStr = sdf.format(new Date(finishTime));
                        viewHolder.votePeriod.setText(" ~ " + startTimeStr);
                    }
                    catch (Exception e) {
                        viewHolder.votePeriod.setVisibility(View.GONE);
                    }
                }
                else {
                    viewHolder.votePeriod.setVisibility(View.GONE);
                }
            }

            // The voting screen always opens with this post and POST_VOTING, whether the button
            // reads as vote, change, status or result.
            viewHolder.voteDoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", getCamp());
                    bundle.putSerializable("post", getPost());
                    bundle.putInt("requestCode", POST_VOTING);

                    activity.fragmentPush(CampVotingActivity.class, bundle);
                }
            });

            viewHolder.voteFinishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The writer check is repeated at click time so that a recycled button never
                    // sends a finish request for someone else's vote.
                    if(!getPost().getWriterID().equals(app.getMyID()))
                        return;

                    //표시 상태를 0으로 바꿔서 투표 종료 요청
                    String data = "0::" + choiceList[1] + "::" + choiceList[2] + "::" + choiceList[3] + "::" + choiceList[4] + "::";
                    if(choiceList.length > 5)
                        data += choiceList[5];
                    if(choiceList.length > 6)
                        data += "::" + choiceList[6];
                    if(choiceList.length > 7)
                        data += "::" + choiceList[7];
                    if(choiceList.length > 8)
                        data += "::" + choiceList[8];
                    if(choiceList.length > 9)
                        data += "::" + choiceList[9];
                    if(choiceList.length > 10)
                        data += "::" + choiceList[10];
                    if(choiceList.length > 11)
                        data += "::" + choiceList[11];
                    else
                        data += "::0";

                    final String sendData = data;
                    if(activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener)activity.getTopFragment()).finishVote(sendData);
                    }
                }
            });
        }
    }


    /**
     * Expects a non-null string; empty hides the application card. The remaining work decides
     * among three states: not yet open, open, and closed.
     */
    private void setApply(String applySource, final ViewHolder viewHolder) {

        if(applySource.isEmpty()) {
            viewHolder.applyArea.setVisibility(View.GONE);

        }
        else {

            viewHolder.applyArea.setVisibility(View.VISIBLE);
            viewHolder.applySubmitBtn.setText(activity.getString(R.string.submit));

            // Fields are separated by ";": 0 is the encoded title, 1 and 2 the open and close
            // times in seconds, 6 a flag that shows the status button to everyone, and 7 the
            // applicant limit.
            final String[] assignList = applySource.split(";");

            viewHolder.applyTitle.setText(Define.gtDec(assignList[0]));
            viewHolder.applySubmitIcon.setVisibility(View.GONE);
            viewHolder.applySubmitCount.setVisibility(View.GONE);

            Long fromLong,toLong;
            int state; // 0 = 접수대기, 1 = 접수중 2 = 접수종료

            // Seconds are scaled to milliseconds. With open 100 s and close 200 s, a current time
            // of 150000 ms is state 1; before 100000 ms it is state 0; after 200000 ms it is state
            // 2.
            fromLong = Long.parseLong(assignList[1]) * 1000L;
            toLong = Long.parseLong(assignList[2]) * 1000L;
            Long now = System.currentTimeMillis();

            if(now < fromLong)
                state = 0;
            else if(now > toLong)
                state = 2;
            else
                state = 1;

            // While open, a limit above zero shows applied/limit and closes the card once reached:
            // limit "10" and an apply count of "10" switch the state to 2.
            if(state == 1 && assignList.length > 7) {
                int totalCount = Integer.parseInt(assignList[7]);
                int submitCount = Integer.parseInt(getPost().getApplyCount());

                if(totalCount > 0) {
                    viewHolder.applySubmitIcon.setVisibility(View.VISIBLE);
                    viewHolder.applySubmitCount.setVisibility(View.VISIBLE);
                    viewHolder.applySubmitCount.setText(getPost().getApplyCount() + "/" + assignList[7]);

                    //접수 완료
                    if(submitCount >= totalCount)
                        state = 2;
                }
            }

            // Each state sets the title and state colors, the state icon and the label; the
            // submit-count icon changes only for the open and closed states.
            if(state == 0) {
                viewHolder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                viewHolder.applyIcon.setImageResource(R.drawable.apply_ing_icon);
                viewHolder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                viewHolder.applyState.setText(context.getString(R.string.apply_state_ready));
            }
            else if(state == 2) {
                viewHolder.applySubmitIcon.setImageResource(R.drawable.apply_user_end_icon);
                viewHolder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_finish));
                viewHolder.applyIcon.setImageResource(R.drawable.apply_end_icon);
                viewHolder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_finish));
                viewHolder.applyState.setText(context.getString(R.string.apply_state_end));
            }
            else {
                //접수중
                viewHolder.applySubmitIcon.setImageResource(R.drawable.apply_user_ing_icon);
                viewHolder.applyTitle.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                viewHolder.applyIcon.setImageResource(R.drawable.apply_ing_icon);
                viewHolder.applyState.setTextColor(ContextCompat.getColor(context, R.color.camp_apply_in_progress));
                viewHolder.applyState.setText(context.getString(R.string.apply_state_begin));
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
            viewHolder.applyPeriod.setText(sdf.format(new Date(fromLong)) + " ~ " + sdf.format(new Date(toLong)));

            // A user who already applied sees only the check button; otherwise the submit button
            // shows only while applications are open.
            if(getPost().isApplySubmit()) {
                viewHolder.applySubmitBtn.setVisibility(View.GONE);
                viewHolder.applySubmitCheckBtn.setVisibility(View.VISIBLE);
            }
            else {
                if(state == 1) {
                    viewHolder.applySubmitBtn.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.applySubmitBtn.setVisibility(View.GONE);
                }
                viewHolder.applySubmitCheckBtn.setVisibility(View.GONE);
            }


            // The post writer, camp owner and camp managers always get the status list button;
            // others get it only when field 6 is "1".
            if(getPost().getWriterID().equals(app.getMyID()) || getCamp().isOwner(app.getMyID()) || getCamp().isCampManagerMe()) {
                viewHolder.applyStateBtn.setVisibility(View.VISIBLE);
            }
            else {
                if (assignList.length > 6 && assignList[6].equals("1")) {
                    viewHolder.applyStateBtn.setVisibility(View.VISIBLE);
                }
            }

            // The submit screen receives the camp, the post and POST_APPLY_CONTENT_EDITED; the
            // check button instead asks the top fragment to fetch the user's own submission.
            viewHolder.applySubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", getCamp());
                    bundle.putSerializable("post", getPost());
                    bundle.putInt("requestCode", POST_APPLY_CONTENT_EDITED);
                    activity.fragmentPush(CampApplySubmitActivity.class, bundle);
                }
            });

            viewHolder.applySubmitCheckBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).getMySubmitContent();
                    }
                }
            });

            viewHolder.applyStateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", getCamp());
                    bundle.putSerializable("post", getPost());
                    activity.fragmentPush(CampApplyStateListActivity.class, bundle);
                }
            });
        }
    }

    /**
     * Expects a non-null path; empty hides the video card. The loading dialog is shown and then
     * hidden within this same call on both branches.
     */
    private void setVideo(String videoPath, ViewHolder viewHolder) {

        if(!videoPath.isEmpty()) {

            activity.showLoadingDlg();

            viewHolder.videoArea.setVisibility(View.VISIBLE);

            if(app.metaDataExist()) {
                // The thumbnail shares the video's name with its extension swapped: "v/a.mp4"
                // becomes "v/a.jpg", placed under the sub image host and the camp VOD directory.
                String realVideoUrl = String.format("%s.jpg", videoPath.substring(0, videoPath.lastIndexOf(".")));
                MetaData metaData = BaseApp.getMetaData();
                String thumbUrl = String.format("%s%s%s", metaData.getSubImgHost(), metaData.getVodDir("camp_vod"), realVideoUrl);
                Glide.with(context).load(thumbUrl).error(R.drawable.no_thumb_img).fitCenter().into(viewHolder.videoThumb);
                viewHolder.videoThumb.setVisibility(View.VISIBLE);
                viewHolder.videoPlayBtnArea.setVisibility(View.VISIBLE);

                activity.hideLoadingDlg();
            }
            else {
                activity.hideLoadingDlg();
            }

            // The full video address is built again at click time from current metadata and handed
            // to VideoPlayActivity.
            viewHolder.videoPlayBtnArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(app.metaDataExist()) {
                        MetaData metaData = BaseApp.getMetaData();
                        String realUrl = String.format("%s%s%s", metaData.getSubImgHost(), metaData.getVodDir("camp_vod"), videoPath);

                        Bundle bundle = new Bundle();
                        bundle.putString("videoPath", realUrl);
                        activity.fragmentPush(VideoPlayActivity.class, bundle);
                    }
                }
            });
        }
        else {
            viewHolder.videoArea.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the attachment list from scratch on each bind; each row shows the last path
     * segment, so "files/doc.pdf" is titled "doc.pdf".
     */
    private void setAttach(String[] attachList, final ViewHolder viewHolder) {
        viewHolder.attachArea.removeAllViews();

        if(attachList == null || attachList.length <= 0) {
            viewHolder.attachArea.setVisibility(View.GONE);
        }
        else {
            viewHolder.attachArea.setVisibility(View.VISIBLE);

            for(String attachPath : attachList) {

                final String title, path;
                path = attachPath;
                title = attachPath.substring(attachPath.lastIndexOf("/") + 1);

                CampPostAttachItem item = new CampPostAttachItem(context);
                item.setItem(title);
                viewHolder.attachArea.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String[] listData = new String[1];
                        listData[0] = context.getString(R.string.save_to_phone);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The one-item menu offers saving to the phone. Off Wi-Fi a yes/no
                        // confirmation comes first; on Wi-Fi the path goes straight to the top
                        // fragment's attachClick.
                        builder.setItems(listData, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int num) {
                                if (!Util.getNetworkStatus(context).equals("WIFI")) {
                                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
                                    confirmBuilder.setMessage(context.getString(R.string.file_download_network_confirm));
                                    confirmBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if(activity.getTopFragment() instanceof CampPostClickListener) {
                                                ((CampPostClickListener)activity.getTopFragment()).attachClick(path);
                                            }
                                        }
                                    });

                                    confirmBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    confirmBuilder.show();
                                }
                                else {
                                    if(activity.getTopFragment() instanceof CampPostClickListener) {
                                        ((CampPostClickListener)activity.getTopFragment()).attachClick(path);
                                    }
                                }
                            }
                        });

                        builder.create();
                        builder.show();
                    }
                });
            }
        }
    }


    /**
     * Profile thumbnails from the previous bind are removed first so that reactions never stack
     * across rebinds.
     */
    private void setEmotion(ViewHolder h) {

        //기존 이모지가 남아있을 경우 제거
        h.emotionProfileArea.removeAllViews();

        // "1" means the current user has reacted and shows the filled icon; any other value shows
        // the empty one.
        if(getPost().getMyEmotion().equals("1")) {
            h.emotion.setImageResource(R.drawable.icon_like);
        }
        else {
            h.emotion.setImageResource(R.drawable.icon_dislike);
        }

        String countStr = getPost().getEmotionCount();
        h.emotionCount.setText(countStr);

        // The count is a numeric string; above zero it reveals the reactor strip and the more
        // button, and zero shows the help text instead.
        int count = Integer.parseInt(countStr);

        if(count > 0) {
            h.emotionHelp.setVisibility(View.GONE);
            h.emotionScrollView.setVisibility(View.VISIBLE);
            h.emotionMoreBtn.setVisibility(View.VISIBLE);

            if(app.metaDataExist()) {
                //감정표현한 사용자별 프로필 표시
                for(CampPostEmotion item : emotionList) {
                    String profileThumbUrl = app.getMyCode().equals(item.getWriterCode()) ?
                            Util.getProfileMainUrl(BaseApp.getMetaData(), item.getWriterCode())
                            : Util.getProfileThumbUrl(BaseApp.getMetaData(), item.getWriterCode());
                    CampPostEmotionItem emotionItem = new CampPostEmotionItem(context);
                    emotionItem.setItem(profileThumbUrl, item.getState());

                    // Emotion entries carry no camp user number or phone data, so those three
                    // slots are blank and only id, name and writer code are filled.
                    final ArrayList<String> profileDataList = new ArrayList<>();
                    profileDataList.add(item.getWriterID());
                    profileDataList.add(item.getWriterCampUname());
                    profileDataList.add("");
                    profileDataList.add("");
                    profileDataList.add("");
                    profileDataList.add(item.getWriterCode());

                    emotionItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(activity.getTopFragment() instanceof CampPostClickListener) {
                                ((CampPostClickListener)activity.getTopFragment()).showProfile(profileDataList);
                            }
                        }
                    });

                    h.emotionProfileArea.addView(emotionItem);
                }
            }

            h.emotionMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", getCamp());
                    bundle.putSerializable("emotionList", emotionList);
                    activity.fragmentPush(CampPostEmotionListActivity.class, bundle);
                }
            });
        }
        else {
            h.emotionHelp.setVisibility(View.VISIBLE);
            h.emotionScrollView.setVisibility(View.GONE);
            h.emotionMoreBtn.setVisibility(View.GONE);
        }

        // The tap updates only the views, using the post's stored values: count "5" while reacted
        // shows 4 with the empty icon, and count "5" while not reacted shows 6. The top fragment
        // then syncs the change through emotionClick.
        h.emotionCountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //하트 클릭에 따른 시각효과 + 서버에 즉시 동기화

                int heartCount = Integer.parseInt(getPost().getEmotionCount());
                if (getPost().getMyEmotion().equals("1")) {
                    h.emotionCount.setText(String.valueOf(--heartCount));

                    h.emotion.setImageResource(R.drawable.icon_dislike);
                } else {
                    h.emotionCount.setText(String.valueOf(++heartCount));

                    h.emotion.setImageResource(R.drawable.icon_like);
                }

                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    Debug.log("Heart1");
                    ((CampPostClickListener) activity.getTopFragment()).emotionClick(getPost());
                }
            }
        });
    }


    /**
     * Binds comment row n to commentList entry n - 1. It resets the areas that row 0 turns on and
     * hides the reply button until a reply count says otherwise.
     */
    private void setComments(final ViewHolder viewHolder, final int position) {

        viewHolder.contentArea.setVisibility(View.GONE);
        viewHolder.childCommentBlank.setVisibility(View.GONE);
        viewHolder.replyShowBtn.setVisibility(View.GONE);
        viewHolder.commentArea.setVisibility(View.VISIBLE);

        final CampPostComment comment = commentList.get(position - 1);

        // A level that is non-empty and not "0" marks a reply, which is indented by the blank
        // spacer view.
        if(!comment.getLevel().isEmpty() && !comment.getLevel().equals("0")) {
            viewHolder.childCommentBlank.setVisibility(View.VISIBLE);
        }

        // The reply count comes from the top fragment. The button reads hide when the comment's
        // replies are shown and show-with-count otherwise, for example show 3 replies.
        int replyCount = 0;
        if(activity.getTopFragment() instanceof CampPostClickListener) {
            replyCount = ((CampPostClickListener) activity.getTopFragment()).checkReplyComment(comment);
        }
        if(replyCount > 0) {

            if(comment.isShowReply()) {
                viewHolder.replyShowBtn.setText(context.getString(R.string.comment_reply_hide));
            }
            else {
                viewHolder.replyShowBtn.setText(context.getString(R.string.comment_reply_show, replyCount));
            }

            viewHolder.replyShowBtn.setVisibility(View.VISIBLE);
        }

        // A missing camp name is shown as the localized guest label, and the tag click below
        // reuses that displayed name.
        String uname = comment.getWriterCampUname();
        if (uname == null || uname.isEmpty())
            uname = context.getString(R.string.guest);

        viewHolder.commentWriterName.setText(uname);

        // writeDate holds seconds; it is shown as year.month.day, an AM/PM marker and 12-hour time
        // in the device locale.
        long timemillis = comment.getWriteDate() * 1000L;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
        viewHolder.commentWriteDate.setText(formatter.format(new Date(timemillis)));

        //댓글 작성자 프로필 이미지 표시
        setCommentImage(comment, viewHolder);

        if(!comment.isDelComment()) {
            viewHolder.commentText.setTextColor(Color.BLACK);
            String text = SlangUtil.translatesSlangTxt(comment.getText());
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            //#tb#작성자코드#te# 태그를 작성자 이름으로 바꾼다
            while(text.contains("#tb#")) {

                int tagStart, tagEnd;
                tagStart = text.indexOf("#tb#");
                tagEnd = text.indexOf("#te#", tagStart);

                // A tag with no closing "#te#" ends the loop and stays in the text as written.
                if(tagEnd <= -1)
                    break;
                String userUid = builder.subSequence(tagStart + "#tb#".length(), tagEnd).toString();

                String userName = "";
                // Tags are resolved against userCommentList by writer code; a match with an empty
                // camp name becomes the guest label.
                for(CampPostComment item : userCommentList) {

                    if(userUid.isEmpty() || !item.getWriterCode().equals(userUid))
                        continue;

                    if(!item.getWriterCampUname().isEmpty())
                        userName = item.getWriterCampUname();
                    else
                        userName = context.getString(R.string.guest);

                    break;
                }

                if(!userName.isEmpty()) {
                    builder.delete(tagStart, tagEnd + "#te#".length());
                    builder.insert(tagStart, userName);
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.camp_user_tag)), tagStart, tagStart + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    int tagClose = tagEnd + "#te#".length();
                    if (tagClose < builder.length() && builder.subSequence(tagClose, tagClose + 1).toString().equals(" ")) {
                        builder.delete(tagStart, tagClose + 1);
                    } else {
                        builder.delete(tagStart, tagClose); //유저를 찾지 못한 경우 태그 전체 제거
                    }
                }

                // text is rebuilt from the builder after each edit so the indexOf positions at the
                // top of the loop stay aligned with the builder.
                text = builder.toString();
            }

            viewHolder.commentText.setText(builder);
            viewHolder.commentText.setMovementMethod(TyaLinkMovementMethod.getInstance(baseFrag));

            //스티커 표시
            if(!comment.getSticker().equals("-1")) {
                int imgRes = context.getResources().getIdentifier("emo_" + comment.getSticker(), "drawable", context.getPackageName());

                if(imgRes > 0) {
                    viewHolder.commentSticker.setVisibility(View.VISIBLE);
                    viewHolder.commentSticker.setImageResource(imgRes);
                } else {
                    viewHolder.commentSticker.setVisibility(View.GONE);
                    viewHolder.commentSticker.setImageDrawable(null);
                }
            } else {
                viewHolder.commentSticker.setVisibility(View.GONE);
                viewHolder.commentSticker.setImageDrawable(null);
            }
        }
        else {
            viewHolder.commentText.setTextColor(Color.RED);
            viewHolder.commentText.setText(context.getString(R.string.del_comment_by_owner));

            viewHolder.commentSticker.setVisibility(View.GONE);
        }

        // The tag action uses the name as displayed, trimmed, together with the writer code,
        // passing -1 as the third argument.
        final String uname_ = viewHolder.commentWriterName.getText().toString().trim();
        viewHolder.commentWriterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).commentTag(uname_, comment.getWriterCode(), -1);
                }
            }
        });

        //댓글 더보기 버튼
        viewHolder.commentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).moreCommentClick(comment);
                }

                return true;
            }
        });

        viewHolder.commentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).moreCommentClick(comment);
                }

                return true;
            }
        });

        viewHolder.commentReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).commentReplyClick(comment);
                }
            }
        });

        //대댓글 보이기 여부
        viewHolder.replyShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).showReplyComment(comment);
                }
            }
        });
    }

    /**
     * Loads the comment writer's photo with the same own-main / others-thumbnail rule and uncached
     * loading as the post writer, and wires the photo tap to the profile view.
     */
    private void setCommentImage(CampPostComment comment, ViewHolder viewHolder) {
        if(app.metaDataExist()) {
            String profileThumbUrl = app.getMyCode().equals(comment.getWriterCode()) ?
                    Util.getProfileMainUrl(BaseApp.getMetaData(), comment.getWriterCode())
                    : Util.getProfileThumbUrl(BaseApp.getMetaData(), comment.getWriterCode());
            Glide.with(context).load(profileThumbUrl).error(R.drawable.side_profile_default).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.commentWriterPhoto);
        }

        // Same six-slot order as the post profile list; comments have no camp user number, so the
        // third slot is blank.
        final ArrayList<String> profileDataList = new ArrayList<>();
        profileDataList.add(comment.getWriterID());
        profileDataList.add(comment.getWriterCampUname());
        profileDataList.add("");
        profileDataList.add(comment.getOpenPhone());
        profileDataList.add(comment.getPhone());
        profileDataList.add(comment.getWriterCode());

        viewHolder.commentWriterPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener)activity.getTopFragment()).showProfile(profileDataList);
                }
            }
        });
    }

    /**
     * 화면 너비에 맞춰 사진, 링크 사진 크기 계산
     */
    private void initForPhotoView() {
        // With a 1080-pixel-wide screen and a 10-pixel margin, photoWidth is 1070 and
        // linkPhotoWidth is 1070 / 5 + 10 = 224.
        int margin = Util.toPixel(10.0f, context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        photoWidth = size.x - margin;
        linkPhotoWidth = (size.x - margin) / 5 + 10;
    }

    /**
     * 재생 중인 이벤트 영상을 멈추고 시청 정보를 저장
     */
    public void videoStop() {
        // Reports the current position of a playing native stream to the server. RTSP streams are
        // always sent as not complete; other streams are complete only when the position string
        // equals the duration string.
        if(adapterViewHolder.eventResultVideoView.isPlaying()) {
            String duration = String.valueOf(adapterViewHolder.eventResultVideoView.getDuration());
            String currentPosition = String.valueOf(adapterViewHolder.eventResultVideoView.getCurrentPosition());

            if (videoCheckTimer != null) {
                videoCheckTimer.cancel();
            }

            if (getPost().getVideo().contains("rtsp")) {
                postViewActivity.saveStreamingView(currentPosition, "0");
            } else if (currentPosition.equals(duration)) {
                postViewActivity.saveStreamingView(currentPosition, "1");
            } else {
                postViewActivity.saveStreamingView(currentPosition, "0");
            }
        }

        // When the web player has a page loaded, the periodic timer is stopped and the locally
        // saved position is compared with the duration reported by onPlayerReady.
        if(adapterViewHolder.eventResultVideoWebView.getUrl() != null && !adapterViewHolder.eventResultVideoWebView.getUrl().isEmpty()) {
            if (videoCheckTimer != null) {
                videoCheckTimer.cancel();
            }

            RoomStreamingViewDB roomStreamingViewDB = new RoomStreamingViewDB(activity);
            roomStreamingViewDB.getReadableDatabase();

            RoomStreamingView localStreamingView = roomStreamingViewDB.get(eventResultData.get("roomNo"));
            roomStreamingViewDB.close();

            if (localStreamingView != null) {
                if (youtubeVideoDuration != null && !youtubeVideoDuration.isEmpty()) {
                    // A saved position equal to the reported duration is sent as complete; any
                    // other value is sent as in progress, after which the page's playerStop
                    // function is called and the view is cleared to about:blank with its history
                    // wiped.
                    if (localStreamingView.getPlayTime() == Integer.parseInt(youtubeVideoDuration)) {
                        postViewActivity.saveStreamingView(String.valueOf(localStreamingView.getPlayTime()), "1");
                    } else {
                        postViewActivity.saveStreamingView(String.valueOf(localStreamingView.getPlayTime()), "0");
                        adapterViewHolder.eventResultVideoWebView.loadUrl("javascript:playerStop()");
                        adapterViewHolder.eventResultVideoWebView.loadUrl("about:blank");
                        adapterViewHolder.eventResultVideoWebView.clearHistory();
                    }
                }
            }
        }
    }


    /**
     * Returns the last "v" query value, so a query "v=abc123&t=5" gives "abc123". Without a query,
     * an address containing embed or youtu.be yields its last path segment. Otherwise the result
     * is null, and parsing errors are logged and also give null.
     */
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
                if (url.contains("embed") || url.contains("youtu.be")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception e) {
            Debug.err(e.toString());
        }

        return id;
    }

    /**
     * Writes the given position with the event's room and camp numbers and the decoded stream
     * address, so the later address check can discard records saved for another video.
     */
    private void saveToLocalStreamingView(String currentPosition) {

        RoomStreamingViewDB roomStreamingViewDB = new RoomStreamingViewDB(activity);

        roomStreamingViewDB.getWritableDatabase();

        String[] videos = getPost().getVideo().split(":");
        String streamingUrl = Define.gtDec(videos[0]);

        roomStreamingViewDB.put(eventResultData.get("roomNo"), eventResultData.get("campNo"), currentPosition, streamingUrl);
        roomStreamingViewDB.close();
    }


    /**
     * 자바스크립트와 통신하는 자바함수
     **/

    // 자바스크립트 인터페이스
    private class IWeb {

        /**
         * The holder whose web view hosts the player, used to send seek commands back to the page.
         * The public methods below are the bridge the page calls as "GTApp".
         */
        private ViewHolder holder;

        public IWeb() {
        }

        public IWeb(ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Called by the page once the player knows the video length. It stores the raw length for
         * videoStop, then runs the same local-versus-server position comparison as the native
         * prepared listener.
         */
        @JavascriptInterface
        public void onPlayerReady(final String totalTime) {

            youtubeVideoDuration = totalTime;

            // With no event data or a "0" length there is nothing to resume, so the method returns
            // after recording the length.
            if (eventResultData == null || totalTime.equals("0")) {
                return;
            }

            RoomStreamingViewDB roomStreamingViewDB = new RoomStreamingViewDB(activity);
            roomStreamingViewDB.getReadableDatabase();

            RoomStreamingView localStreamingView = roomStreamingViewDB.get(eventResultData.get("roomNo"));
            roomStreamingViewDB.close();


            String[] videos = getPost().getVideo().split(":");
            String streamingUrl = Define.gtDec(videos[0]);

            int localPosition = -1;

            // 서버에서 주는 데이터 중 해당 방, 해당 영상의 위치를 찾는다.
            for (int i = 0; i < roomStreamingViewList.size(); i++) {

                String room_no = roomStreamingViewList.get(i).get("room_no");
                String android_url = Define.gtDec(roomStreamingViewList.get(i).get("android_url"));

                if (room_no.equals(eventResultData.get("roomNo")) && android_url.equals(streamingUrl)) {
                    localPosition = i;
                }
            }

            RoomStreamingView azureStreamingView = null;

            // The page reports fractional seconds; only the integer part is kept, so "213.7"
            // compares as 213.
            String duration = totalTime.split("\\.")[0];
            Boolean isAlreadyPlayed = false;

            // 만약 해당 스트리밍 데이터가 서버에 들어온 적이 있다면
            if (localPosition != -1) {
                HashMap<String, String> data = roomStreamingViewList.get(localPosition);

                // 새로운 데이터를 만들어서 본 데이터와 비교한다.
                int room_no = Integer.parseInt(data.get("room_no"));
                int cafe_no = Integer.parseInt(data.get("cafe_no"));
                int wdate = Integer.parseInt(data.get("wdate"));
                int playing_time = Integer.parseInt(data.get("playing_time"));
                String android_url = Define.gtDec(data.get("android_url"));

                // 전체 시청 여부
                if (data.get("complete").equals("1")) {
                    isAlreadyPlayed = true;
                } else {
                    isAlreadyPlayed = false;
                }

                RoomStreamingView azureData = new RoomStreamingView(room_no, cafe_no, wdate, playing_time, android_url);
                azureStreamingView = azureData;
            }

        /*
            서버에서 받은 데이터와 비교해서
            시청 정보가 있으면 대입한다.
            없으면 null 값 대입한다.
        */

            // 로컬 데이터 유효성 검사
            RoomStreamingView validLocalStreamingView = localStreamingView;
            if (validLocalStreamingView != null) {
                if (validLocalStreamingView.getStreamingUrl().equals(streamingUrl) == false) {
                    validLocalStreamingView = null;
                }
            }

            // 둘 중 마지막 저장 시간이 더 큰 쪽을 쓴다
            RoomStreamingView finalStreamingView = null;

            // 둘 다 있는 경우
            if (validLocalStreamingView != null && azureStreamingView != null) {

                if (validLocalStreamingView.getLastSaveTime() > azureStreamingView.getLastSaveTime()) {
                    finalStreamingView = validLocalStreamingView;
                } else {
                    finalStreamingView = azureStreamingView;
                }

            } else if (validLocalStreamingView != null) {
                finalStreamingView = validLocalStreamingView;
            } else {
                finalStreamingView = azureStreamingView;
            }

            if (finalStreamingView != null) {
                Boolean isCompleteSync = false;
                if (finalStreamingView.getPlayTime() == Integer.parseInt(duration)) {
                    isCompleteSync = true;
                    postViewActivity.saveStreamingView(String.valueOf(finalStreamingView.getPlayTime()), "1");
                } else {
                    isCompleteSync = false;
                    postViewActivity.saveStreamingView(String.valueOf(finalStreamingView.getPlayTime()), "0");
                }

                // A completed video restarts at 0; otherwise playback resumes at the chosen saved
                // position, for example 95.
                final int finalCurrentPlayTime = (!isCompleteSync) ? finalStreamingView.getPlayTime() : 0;

                // WebView calls bridge methods on a background thread, so the seek is posted to
                // the UI thread before the web view is touched.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.eventResultVideoWebView.loadUrl(String.format("javascript:playerSeekTo('%d')", finalCurrentPlayTime));
                    }
                });
            }
        }

        @JavascriptInterface
        public void onPlayerStateChange(String state, String currentPosition) {
            // State "0" is handled as finished: the server is told the position with flag "1" and
            // the local row is deleted. State "2" saves the truncated position locally and sends
            // the raw position with flag "0". State "1" does nothing.
            switch (state) {
                case "0":
                    postViewActivity.saveStreamingView(currentPosition, "1");

                    RoomStreamingViewDB roomStreamingViewDB = new RoomStreamingViewDB(activity);

                    roomStreamingViewDB.getWritableDatabase();

                    roomStreamingViewDB.delete(eventResultData.get("roomNo"));
                    roomStreamingViewDB.close();

                    break;
                case "1":

                    break;
                case "2":
                    // The fractional part is dropped before the local save, so "41.9" is stored as
                    // 41.
                    String realPosition = currentPosition.split("\\.")[0];
                    saveToLocalStreamingView(realPosition);
                    postViewActivity.saveStreamingView(currentPosition, "0");
                    break;
            }
        }

        @JavascriptInterface
        public void onPlayerError(String msg) {
            switch (msg) {
                case "100":
                    break;
                case "101":
                    break;
                case "150":
                    break;
            }
        }

        /**
         * Periodic position reports from the page go only to the local table; the server is
         * updated on pause, finish or videoStop.
         */
        @JavascriptInterface
        public void checkVideoPlayTime(final String currentPlayTime) {
            saveToLocalStreamingView(currentPlayTime);
        }
    }


    /**
     * ViewHolder 생성
     */
    private class ViewHolder {
        //게시글 영역
        LinearLayout contentArea;

        //프로필
        ImageView writerPhoto;
        TextView writerName;
        ImageView campAdminIcon;
        ImageView ownerIcon;

        //작성일자
        TextView wdate;

        //분류
        LinearLayout categoryArea;
        TextView categoryName;

        /**
         * Spacer shown only on reply comments to indent them under their parent.
         */
        View childCommentBlank;
        View commentArea;

        ImageView commentWriterPhoto;
        TextView commentWriterName;
        TextView commentWriteDate;
        TextView commentReply;
        TextView commentText;
        ImageView commentSticker;

        TextView replyShowBtn;

        TextView text;
        /**
         * Event result page view. setPost configures and loads it only while it has no URL, and
         * the more button shows or hides it.
         */
        WebView eventResultWebView;


        TextView eventResultPlayTime;
        TextView eventResultPrizeUser;
        TextView eventResultTotal;
        View eventResultArea;
        ImageView eventResultBanner;

        View eventResultVideoArea;
        EventStreamingVideoView eventResultVideoView;
        /**
         * Stream address last loaded into eventResultVideoView; setPost compares against it to
         * avoid reloading the same stream on rebind.
         */
        String eventResultStreamingUrl;
        ImageView eventResultVideoThumb;
        ImageView eventResultVideoPlayImg;
        WebView eventResultVideoWebView;

        Button eventResultMoreBtn;
        ImageView sticker;

        View linkArea;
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
        TextView multiVoteText;
        LinearLayout voteItemArea;
        Button voteDoBtn;

        LinearLayout finishInfoArea;
        TextView voteNoCount;

        View applyArea;
        TextView applyTitle;
        ImageView applyIcon;
        ImageView applySubmitIcon;
        TextView applySubmitCount;
        TextView applyState;
        TextView applyPeriod;
        Button applyStateBtn;
        Button applySubmitBtn;
        Button applySubmitCheckBtn;
        LinearLayout photoArea;

        Button voteFinishBtn;

        View videoArea;
        ImageView videoThumb;
        View videoPlayBtnArea;
        ImageView videoPlayBtn;

        LinearLayout attachArea;

        //감정표현
        View emotionCountBtn;
        ImageView emotion;
        TextView emotionCount;
        TextView emotionHelp;
        HorizontalScrollView emotionScrollView;
        LinearLayout emotionProfileArea;
        View emotionMoreBtn;
    }
}
