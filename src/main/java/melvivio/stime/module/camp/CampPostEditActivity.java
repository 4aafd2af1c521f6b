/*
 * Runs the camp post editor as a fragment: it builds the composer UI, fills it from an existing
 * post when one is passed in, and uploads the result on save. Photos, a sticker, a link, a vote or
 * an apply form, one video and a category can be attached. Photos are tracked in parallel lists:
 * photoList drives the grid and holds existing photos first and new local files after them, while
 * currentPhotoList, newPhotoList and delPhotoList carry the same items in the form the server
 * expects. Child screens report back through onFragmentResult by PICK_ code, and granted
 * permissions resume the blocked action through onPermissionResult. save() flattens all pending
 * state into one name/value array and posts it together with the new files in the background,
 * closing the editor only when the response header is "OK".
 */
package melvivio.stime.module.camp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampEditPhotoAdapter;
import melvivio.stime.module.camp.adapter.CampPostEditPreviewAdapter;
import melvivio.stime.module.camp.adapter.StickerPagerAdapter;
import melvivio.stime.module.camp.listener.CampPostEditClickListener;
import melvivio.stime.module.camp.listener.CampStickerClickListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.LinkItem;
import melvivio.stime.module.camp.util.UrlLinkParsingHelper;
import melvivio.stime.module.db.CampLinkDB;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.ExpandableHeightGridView;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

// 피드 에디터
public class CampPostEditActivity extends BaseFragment implements CampPostEditClickListener, CampStickerClickListener {
    /**
     * PERMISSIONS_ codes go to requestPermissions and return through onPermissionResult. PICK_
     * codes go to fragmentPush or startActivityForResult and return through onFragmentResult. The
     * two groups reuse values such as 1 and 2, but each group is dispatched by a different method,
     * so they do not collide.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_VIDEO = 3;
    /**
     * The apply and vote settings screens, the gallery picker, the camera and the video picker
     * each have their own code. onFragmentResult uses it to decide how to read the returned Bundle
     * or Intent.
     */
    private static final int PICK_FROM_APPLY = 4;
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    private static final int PICK_FROM_VIDEO = 5;
    private static final int PICK_FROM_VOTE = 3;

    // View
    private View linkArea, voteArea, applyArea, photoArea, stickerArea, videoArea, noticeArea, voteDelBtn, applyDelBtn, linkDelBtn, photoDelBtn, stickerDelBtn, videoDelBtn, hideArea;
    /**
     * Tapping either preview replays a click on the matching toolbar button, so editing goes
     * through the same lock checks as creating.
     */
    private View votePreview, applyPreview;
    private ImageView linkPhoto, sticker, videoThumb;
    private CheckBox noticeCheck;
    private TextView linkTitle, linkDesc, linkUrl, photoCountText;
    /**
     * Each of these chips reflects one field of the "::"-separated retVote string. setVotePreview
     * sets an orange background when the field is on and a gray one otherwise, so the chips show
     * state and hold no text of their own.
     */
    private TextView votePreTitle, votePreTime, votePreSecret, votePreUpdate, votePreComment, votePreRank, votePreMulti, votePreResult, votePreNominating;
    /**
     * These apply-form chips follow fields of the ";"-separated retApply string, with a green
     * background when on and gray when off.
     */
    private TextView applyPreTitle, applyPreDelCheck, applyPreOpenCheck, applyPreLimitCheck, applyPrePhotoCheck, applyPreVideoCheck;
    private GridLayout votePreOptionsArea, applyPreOptionsArea;
    /**
     * Both preview lists are set to a fixed height by setListHeight so that every row shows inside
     * the scrolling page; they are made unclickable and disabled in bindUIComponents.
     */
    private ListView votePreItemList, applyPreItemList;

    private EditText textField;
    private Button photoBtn, stickerBtn, linkBtn, attachBtn, voteBtn, applyBtn, videoBtn;
    private Spinner categoryList;
    private ExpandableHeightGridView photoGridView;

    // Adapter
    private CampEditPhotoAdapter photoAdapter;
    /**
     * Both preview adapters hold references to votePreItems and applyPreItems. The setters
     * therefore clear and refill those same list objects and then call notifyDataSetChanged, and
     * never replace them.
     */
    private CampPostEditPreviewAdapter votePreItemAdapter;
    private CampPostEditPreviewAdapter applyPreItemAdapter;

    // Vote & Apply
    private String retVote, retApply;
    /**
     * A non-null linkItem means the post carries a link; save() sends only its URL. linkDelBtn
     * nulls it, and a failed parse leaves the previous one in place.
     */
    private LinkItem linkItem;

    // Basic Data
    private String ip;
    /**
     * Required: onCreateView closes the editor when the camp or its number is missing, and every
     * later method relies on it.
     */
    private Camp camp;
    /**
     * Null when writing a new post; otherwise the post being edited, whose number is sent as
     * "postNo" so the server updates it.
     */
    private CampPost post;

    /**
     * Feeds the photo grid through the shared adapter. Existing photos come first, each cut at its
     * first ':', followed by local paths of new picks in the order they were added. photoDelClick
     * depends on this order.
     */
    private ArrayList<String> photoList = new ArrayList<>(); // all photo
    /**
     * Resized local copies uploaded under the "photo" file key. They are deleted from disk when
     * removed, when the user leaves, or after a successful save (clearCache).
     */
    private ArrayList<File> newPhotoList = new ArrayList<>(); // new photo
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Full server entries of the existing photos still kept, including any part after ':'; joined
     * with commas and sent as "photo".
     */
    private ArrayList<String> currentPhotoList = new ArrayList<>(); // current photo
    /**
     * Server entries the user removed, joined with commas and sent as "delPhoto".
     */
    private ArrayList<String> delPhotoList = new ArrayList<>(); // delete photo
    /**
     * Number of leading grid positions that belong to existing photos. With 3 existing and 2 new
     * photos, grid positions 0 to 2 map to currentPhotoList and positions 3 and 4 map to
     * newPhotoList entries 0 and 1.
     */
    private int prePhotoCount = 0;
    /**
     * Screen width in pixels minus the 10-unit padding from initForPhotoView; it is the base width
     * for sizing the video thumbnail.
     */
    private int photoWidth;

    /**
     * Created on the first showStickerPopup call and reused afterwards; stickerClick dismisses it
     * after a pick.
     */
    private PopupWindow popupWindow;
    /**
     * Index of the highlighted page dot. It must be reset to 0 whenever the pager adapter is
     * swapped, because onPageSelected clears the dot at this index.
     */
    private int prePage;
    /**
     * Sticker code sent as "sticker". An empty value means none; an edited post may also bring
     * "-1", which onCreateView treats as none.
     */
    private String currentSticker = "";
    /**
     * Side length of the square link image when the link has a description: one fifth of the
     * padded screen width plus 10 px.
     */
    private int linkPhotoWidth;

    /**
     * Files handed over by the vote settings screen, uploaded under the "vote" file key.
     * onFragmentResult replaces the whole list with the one the vote screen returns.
     */
    private ArrayList<File> newVotePhotoList = new ArrayList<>();
    // add delete vote photo
    private ArrayList<String> delVotePhotoList = new ArrayList<>();
    /**
     * Server name of the existing video that is kept, sent as "vod"; the thumbnail URL is built
     * from it. videoDelBtn clears it.
     */
    private String currentVideo = "";
    /**
     * Holds at most one file, because both video pick paths require this list to be empty before
     * opening the picker.
     */
    private ArrayList<File> newVideoList = new ArrayList<>();
    /**
     * Name of the existing video the user removed, sent as "delVod" so the server can delete it.
     */
    private String delVideo = "";
    // 카테고리 설정
    private String categoryNo = "";
    /**
     * Rows for the preview lists. Vote rows have the keys title, photoUrl, isCache and isMember;
     * apply rows have only title.
     */
    private ArrayList<HashMap<String, String>> votePreItems = new ArrayList<>();
    private ArrayList<HashMap<String, String>> applyPreItems = new ArrayList<>();
    /**
     * Target file for the camera app. It is set before the camera launches and read back in the
     * PICK_FROM_CAMERA result.
     */
    private File tmpFile; // 카메라 촬영

    // *  onCreate
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.camp_post_edit, container, false);
        // The caller passes "camp", "post" and "requestCode". requestCode is kept so that a
        // successful save can report back to the caller through setResultOK.
        Bundle args = getArguments();
        camp = null;
        post = null;
        if (args != null) {
            camp = (Camp) args.getSerializable("camp");
            post = (CampPost) args.getSerializable("post");
            requestCode = args.getInt("requestCode");
        }
        // Without a camp number nothing can be saved, so the editor closes at once. The inflated
        // view is still returned because onCreateView must return a view.
        if (camp == null || camp.getNo() == null || camp.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
            return view;
        }
        // This order matters: bindUIComponents reads the camp's category list, so the camp check
        // comes first. Listeners need the bound views, and initForPhotoView resizes textField.
        settingToolBar(view);
        bindUIComponents(view);
        bindListeners(view);

        initForPhotoView();

        // Owners and co-managers get the notice area, the notice checkbox and the apply-form
        // button; other users keep the layout defaults.
        if (camp.isOwner(app.getMyID()) || camp.isCampManagerMe()) { // Owner or Co-manager
            noticeArea.setVisibility(View.VISIBLE);
            noticeCheck.setVisibility(View.VISIBLE);
            applyBtn.setVisibility(View.VISIBLE);
        }
        // 영상 피드 업로드
        if (camp.isVideoPermit()) {
            // When the apply button was not turned visible for a manager, it is set to GONE and
            // hideArea is shown next to the video button.
            if (applyBtn.getVisibility() != View.VISIBLE) {
                applyBtn.setVisibility(View.GONE);
                hideArea.setVisibility(View.VISIBLE);
            }
            videoBtn.setVisibility(View.VISIBLE);
        }
        // add category for cafe post
        if (camp.getCategoryList() != null && !camp.getCategoryList().isEmpty()) {
            // The notice area also holds the category spinner, so it is shown to any user when the
            // camp defines categories.
            noticeArea.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.VISIBLE);
        }

        if (post != null) {
            // An existing notice starts with the checkbox checked, so saving again keeps the type
            // "notice" unless the user unchecks it.
            if (post.getType().equals("notice")) noticeCheck.setChecked(true);
            textField.setText(post.getText());

            // 카테고리 설정
            if (post.getCategoryNo() != null && !post.getCategoryNo().equals("") &&
                    camp.getCategoryList() != null && !camp.getCategoryList().isEmpty()) {
                // The spinner index is category index + 1 because row 0 is the "no category"
                // placeholder. A match at category 2 selects row 3, and onItemSelected then sets
                // categoryNo from the row name.
                for (int i = 0; i < camp.getCategoryList().size(); i++) {
                    if (camp.getCategoryList().get(i).get("no").equals(post.getCategoryNo())) {
                        categoryList.setSelection(i + 1);
                    }
                }
            }

            // Photo
            String[] photos = post.getPhotoList();
            if (photos != null && photos.length > 0) {
                // currentPhotoList keeps each full entry for the server, while photoList keeps
                // only the text before the first ':' for display, so "name.jpg:extra" shows as
                // "name.jpg".
                Collections.addAll(currentPhotoList, photos);
                for (String p : photos) {
                    if (p.contains(":")) p = p.split(":")[0];
                    photoList.add(p);
                }
                // All photos loaded here are existing ones, so the whole count marks where new
                // photos will start in the grid.
                prePhotoCount = photos.length;
                photoAdapter.notifyDataSetChanged();
                if (photoList.size() == 0) {
                    photoArea.setVisibility(View.GONE);
                } else {
                    photoArea.setVisibility(View.VISIBLE);
                }
                photoCountText.setText(String.valueOf(photoList.size()));
            }
            // Sticker
            currentSticker = post.getSticker();
            // -1값 sticker 처리
            if (!currentSticker.isEmpty() && !currentSticker.equals("-1")) {
                // The drawable is looked up by the name "emo_" plus the sticker code.
                // getIdentifier returns 0 when no such drawable exists, and the sticker area then
                // stays hidden.
                int res = activity.getResources().getIdentifier("emo_" + post.getSticker(), "drawable", activity.getPackageName());
                if (res > 0) {
                    stickerArea.setVisibility(View.VISIBLE);
                    sticker.setImageResource(res);
                }
            }
            // Link
            String url = post.getLink();
            // Title, image and description come from the local CampLinkDB row for this camp and
            // post; only the presence check uses post.getLink().
            if (url != null && !url.isEmpty()) {
                linkArea.setVisibility(View.VISIBLE);
                CampLinkDB linkDB = new CampLinkDB(activity);
                linkDB.getReadableDatabase();

                linkItem = linkDB.getLink(camp.getNo(), post.getNo());

                linkDB.close();
                String title = linkItem.getTitle();
                if (!title.isEmpty()) {
                    linkTitle.setText(title);
                    linkTitle.setVisibility(View.VISIBLE);
                } else {
                    linkTitle.setVisibility(View.GONE);
                }
                String photo = linkItem.getPhoto();
                String desc = linkItem.getDescription();
                // With a description the image is a linkPhotoWidth square beside the text; without
                // one it is a fixed 500 px square.
                if (!photo.isEmpty()) {
                    linkPhoto.setVisibility(View.VISIBLE);
                    Glide.with(this).load(photo).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(linkPhoto);
                    if (!desc.isEmpty()) {
                        linkPhoto.getLayoutParams().width = linkPhotoWidth;
                        linkPhoto.getLayoutParams().height = linkPhotoWidth;
                    } else {
                        linkPhoto.getLayoutParams().width = 500;
                        linkPhoto.getLayoutParams().height = 500;
                    }
                } else {
                    linkPhoto.setVisibility(View.GONE);
                }
                if (!desc.isEmpty()) {
                    linkDesc.setVisibility(View.VISIBLE);
                    linkDesc.setText(desc);
                } else {
                    linkDesc.setVisibility(View.GONE);
                }
                //youtube url thumbnail
                if (linkItem.getUrl().contains("youtube") || linkItem.getUrl().contains("youtu.be")) {
                    // For YouTube URLs the stored image is replaced by the thumbnail at
                    // img.youtube.com for the id from extractYoutubeId. The image is sized to
                    // linkPhotoWidth with a description and to 100 px without one.
                    linkPhoto.setVisibility(View.VISIBLE);
                    try {
                        url = "http://img.youtube.com/vi/" + extractYoutubeId(linkItem.getUrl()) + "/0.jpg";
                        Glide.with(this).load(url).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(linkPhoto);
                    } catch (MalformedURLException e) {
                        Debug.err(e);
                    }
                    if (!desc.isEmpty()) {
                        linkPhoto.getLayoutParams().width = linkPhotoWidth;
                        linkPhoto.getLayoutParams().height = linkPhotoWidth;
                    } else {
                        linkPhoto.getLayoutParams().width = 100;
                        linkPhoto.getLayoutParams().height = 100;
                    }
                } else {
                    // For other URLs the image shows only when the stored record has an image
                    // address.
                    linkPhoto.setVisibility(photo.isEmpty() ? View.GONE : View.VISIBLE);
                }

                linkUrl.setText(linkItem.getUrl());
            }
            // Vote
            retVote = post.getVote();
            Debug.log("RETVOTE: " + retVote);
            // retVote is a "::"-separated string. When it is non-empty the preview is built and
            // the apply button is dimmed and disabled, because a post carries either a vote or an
            // apply form.
            if (retVote != null && !retVote.isEmpty()) {
                setVotePreview();
                voteBtn.setBackgroundResource(R.drawable.camp_write_vote_ov);
                applyBtn.setEnabled(false);
                applyBtn.setAlpha(0.6f);
            }
            // Apply
            retApply = post.getApply();
            // Same exclusivity in the other direction: an existing apply form disables the vote
            // button.
            if (retApply != null && !retApply.isEmpty()) {
                setApplyPreview();
                applyBtn.setBackgroundResource(R.drawable.camp_write_apply_ov);
                voteBtn.setEnabled(false);
                voteBtn.setAlpha(0.6f);
            }
            // The existing video thumbnail is fetched from the image host under the video
            // directory, with the extension swapped for ".jpg": "clip.mp4" becomes "clip.jpg".
            if (!post.getVideo().isEmpty()) {
                videoArea.setVisibility(View.VISIBLE);
                currentVideo = post.getVideo();

                int pos = post.getVideo().lastIndexOf(".");
                String thumbFile = String.format("%s.jpg", post.getVideo().substring(0, pos));
                // Image host. video thumbnail.
                String thumbUrl = String.format("%s%s%s", BaseApp.getMetaData().getSubImgHost(), BaseApp.getMetaData().getVodDir("camp_vod"), thumbFile);
                Glide.with(this).load(thumbUrl).fitCenter().into(videoThumb);
            }
        } else {
            // Only a new post in the camp numbered "113" gets this alternate hint text.
            if (camp.getNo().equals("113")) {
                textField.setHint(getString(R.string.error_report_guide));
            }
        }

        return view;
    }

    private void settingToolBar(View layout) {
        toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) layout.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.post_writing));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without setHasOptionsMenu(true) the fragment would not receive onPrepareOptionsMenu or
        // onOptionsItemSelected, and the save item would do nothing.
        setHasOptionsMenu(true); // Vital
    }

    private void initForPhotoView() {
        int pad = Util.toPixel(10.0f, activity);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        // Example: a 1080 px wide screen with pad 30 gives photoWidth 1050 and linkPhotoWidth 1050
        // / 5 + 10 = 220.
        photoWidth = size.x - pad;
        linkPhotoWidth = ((size.x - pad) / 5) + 10;

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = textField.getLayoutParams();
        // The text field gets a fixed height of screen height / 3.5, for example 1920 / 3.5 = 548
        // px after truncation. That is why bindListeners stops the parent from stealing its scroll
        // gestures.
        layoutParams.height = (int) (metrics.heightPixels / 3.5);
    }

    /**
     * Must run before bindListeners and any setter, because every view field is assigned here. The
     * grid and the preview lists get adapters over the shared lists, so later code changes those
     * lists in place and only calls notifyDataSetChanged.
     */
    private void bindUIComponents(View layout) {
        rootArea = layout.findViewById(R.id.rootArea);
        textField = (EditText) layout.findViewById(R.id.textField);
        // The keyboard opens with the editor; the photo, sticker, vote and apply buttons hide it
        // again before opening their pickers.
        Util.showKeyboard(textField);
        photoBtn = (Button) layout.findViewById(R.id.photoBtn);
        stickerBtn = (Button) layout.findViewById(R.id.stickerBtn);
        linkBtn = (Button) layout.findViewById(R.id.linkBtn);
        attachBtn = (Button) layout.findViewById(R.id.attachBtn);
        voteBtn = (Button) layout.findViewById(R.id.voteBtn);
        applyBtn = (Button) layout.findViewById(R.id.applyBtn);
        videoBtn = (Button) layout.findViewById(R.id.videoBtn);
        hideArea = layout.findViewById(R.id.hideArea);

        categoryList = (Spinner) layout.findViewById(R.id.categoryList);
        // Row 0 is the placeholder and rows 1.. are category names in camp order. Both
        // onCreateView and the selection listener rely on this + 1 offset.
        if (camp.getCategoryList() != null && !camp.getCategoryList().isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.no_select_category));
            for (int i = 0; i < camp.getCategoryList().size(); i++) {
                list.add(camp.getCategoryList().get(i).get("name"));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.category_spinner, list);
            categoryList.setAdapter(dataAdapter);
        }

        noticeArea = layout.findViewById(R.id.noticeArea);
        noticeCheck = (CheckBox) layout.findViewById(R.id.noticeCheck);

        photoArea = layout.findViewById(R.id.photoArea);
        photoCountText = (TextView) layout.findViewById(R.id.photoCount);

        photoGridView = (ExpandableHeightGridView) layout.findViewById(R.id.photoGridView);
        photoGridView.setExpanded(true);
        // The adapter gets photoList itself rather than a copy, which is why photoList is never
        // reassigned, only cleared or added to.
        photoAdapter = new CampEditPhotoAdapter(activity, photoList, camp.getHost());
        photoGridView.setAdapter(photoAdapter);
        photoDelBtn = layout.findViewById(R.id.photoDelBtn);

        stickerArea = layout.findViewById(R.id.stickerArea);
        sticker = (ImageView) layout.findViewById(R.id.sticker);
        stickerDelBtn = layout.findViewById(R.id.stickerDelBtn);

        linkArea = layout.findViewById(R.id.linkArea);
        linkPhoto = (ImageView) layout.findViewById(R.id.linkPhoto);
        linkTitle = (TextView) layout.findViewById(R.id.linkTitle);
        linkDesc = (TextView) layout.findViewById(R.id.linkDesc);
        linkUrl = (TextView) layout.findViewById(R.id.linkUrl);
        linkDelBtn = layout.findViewById(R.id.linkDelBtn);

        videoArea = layout.findViewById(R.id.videoArea);
        videoThumb = (ImageView) layout.findViewById(R.id.videoThumb);
        videoDelBtn = layout.findViewById(R.id.videoDelBtn);

        voteArea = layout.findViewById(R.id.voteArea);
        votePreview = layout.findViewById(R.id.votePreview);
        voteDelBtn = layout.findViewById(R.id.voteDelBtn);
        votePreTitle = (TextView) layout.findViewById(R.id.votePreTitle);
        votePreOptionsArea = (GridLayout) layout.findViewById(R.id.votePreOptionsArea);
        votePreSecret = (TextView) layout.findViewById(R.id.votePreSecret);
        votePreMulti = (TextView) layout.findViewById(R.id.votePreMulti);
        votePreUpdate = (TextView) layout.findViewById(R.id.votePreUpdate);
        votePreResult = (TextView) layout.findViewById(R.id.votePreResult);
        votePreComment = (TextView) layout.findViewById(R.id.votePreComment);
        votePreRank = (TextView) layout.findViewById(R.id.votePreRank);
        votePreNominating = (TextView) layout.findViewById(R.id.votePreNominating);
        votePreTime = (TextView) layout.findViewById(R.id.votePreTime);
        votePreItemList = (ListView) layout.findViewById(R.id.votePreItemList);
        // The preview rows are display-only; taps on the surrounding preview view reopen the
        // settings screen instead.
        votePreItemList.setClickable(false);
        votePreItemList.setEnabled(false);
        votePreItemAdapter = new CampPostEditPreviewAdapter(activity, votePreItems, "vote");
        votePreItemList.setAdapter(votePreItemAdapter);

        applyArea = layout.findViewById(R.id.applyArea);
        applyPreview = layout.findViewById(R.id.applyPreview);
        applyDelBtn = layout.findViewById(R.id.applyDelBtn);
        applyPreTitle = (TextView) layout.findViewById(R.id.applyPreTitle);
        applyPreOptionsArea = (GridLayout) layout.findViewById(R.id.applyPreOptionsArea);
        applyPreDelCheck = (TextView) layout.findViewById(R.id.applyPreDelCheck);
        applyPreOpenCheck = (TextView) layout.findViewById(R.id.applyPreOpenCheck);
        applyPrePhotoCheck = (TextView) layout.findViewById(R.id.applyPrePhotoCheck);
        applyPreVideoCheck = (TextView) layout.findViewById(R.id.applyPreVideoCheck);
        applyPreLimitCheck = (TextView) layout.findViewById(R.id.applyPreLimitCheck);
        applyPreItemList = (ListView) layout.findViewById(R.id.applyPreItemList);
        applyPreItemList.setClickable(false);
        applyPreItemList.setEnabled(false);
        applyPreItemAdapter = new CampPostEditPreviewAdapter(activity, applyPreItems, "apply");
        applyPreItemList.setAdapter(applyPreItemAdapter);
    }

    private void bindListeners(final View layout) {
        textField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the text field, the parent is told not to intercept,
                // so scrolling moves the field's own text instead of the page; on release the
                // parent may intercept again. Returning false lets the EditText handle the event
                // as usual.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder and clears the category. Other rows are matched by
                // name, so if two categories share a name, the later one's number wins.
                if (position != 0) {
                    String cateName = String.valueOf(categoryList.getAdapter().getItem(position));
                    if (camp.getCategoryList() != null && !camp.getCategoryList().isEmpty()) {
                        for (int i = 0; i < camp.getCategoryList().size(); i++) {
                            if (camp.getCategoryList().get(i).get("name").equals(cateName)) {
                                categoryNo = camp.getCategoryList().get(i).get("no");
                            }
                        }
                    }
                } else {
                    categoryNo = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(textField);

                final String[] items = new String[]{getString(R.string.take_from_album), getString(R.string.photo_shooting)};

                // The limit of 10 counts existing and new photos together. At 10 the dialog does
                // not open and a toast shows the limit.
                if (photoList.size() < 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity); // 안드로이드 다이얼로그 build
                    builder.setItems(items, new DialogInterface.OnClickListener() { // 다이얼로그 아이템 셋팅
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case 0:
                                    // gallery
                                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        // Without storage permission an explanation dialog asks
                                        // first. Only its agree button triggers the system
                                        // request, and a grant comes back through
                                        // onPermissionResult, which opens the gallery with the
                                        // same arguments.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(activity.getString(R.string.alert));
                                        builder.setMessage(getString(R.string.storage_permission_msg));
                                        builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
                                            }
                                        });
                                        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();

                                        return;
                                    }

                                    // The gallery receives a copy of the photos already shown plus
                                    // the limit of 10; its picks come back under
                                    // PICK_FROM_GALLERY.
                                    ArrayList<String> photoList = new ArrayList<>();
                                    photoList.addAll(CampPostEditActivity.this.photoList);

                                    Bundle args = new Bundle();
                                    args.putStringArrayList("imgList", photoList);
                                    args.putInt("imgLimit", 10);
                                    args.putInt("requestCode", PICK_FROM_GALLERY);
                                    activity.fragmentPush(GalleryFolderListActivity.class, args);
                                    break;
                                case 1:
                                    // camera
                                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(activity.getString(R.string.alert));
                                        builder.setMessage(getString(R.string.camera_permission_msg));
                                        builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                                            }
                                        });
                                        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();

                                        return;
                                    }

                                    // The capture is written to a timestamped file in the external
                                    // cache, for example "yyyyMMdd_HHmmss" gives a name such as
                                    // 20240101_120000.jpg. The PICK_FROM_CAMERA branch later reads
                                    // tmpFile.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                    String filename = activity.getExternalCacheDir() + "/" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
                                    tmpFile = new File(filename);
                                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        camera.putExtra(MediaStore.EXTRA_OUTPUT,
                                                FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
                                    } else {
                                        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                                    }

                                    // Started on the hosting activity so that the activity
                                    // receives the result and routes it to onFragmentResult.
                                    activity.startActivityForResult(camera, PICK_FROM_CAMERA);
                                    break;
                            }
                        }
                    });
                    builder.create(); // 다이얼로그 생성
                    builder.show(); // 다이얼로그 보여주기
                } else {
                    // Shown instead of the dialog once photoList already holds 10 entries.
                    toast(getString(R.string.photo_limit, 10));
                }
            }
        });
        photoDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 기존 사진 삭제
                for (int i = currentPhotoList.size() - 1; i >= 0; i--) {
                    // Existing photos move to delPhotoList for the server to remove, and
                    // prePhotoCount drops to 0 with them.
                    delPhotoList.add(currentPhotoList.get(i));
                    currentPhotoList.remove(i);
                    prePhotoCount--;
                }
                // 새로 추가 사진 삭제
                int count = newPhotoList.size();
                // New photos are resized cache copies owned by this editor, so their files are
                // deleted from disk as well as from the list.
                if (count > 0) {
                    for (int i = count - 1; i >= 0; i--) {
                        File del = newPhotoList.get(i);
                        del.delete();
                        newPhotoList.remove(i);
                    }
                }

                // photoList is cleared last, after both source lists are emptied, which keeps the
                // grid and the lists in step.
                CampPostEditActivity.this.photoList.clear();
                photoAdapter.notifyDataSetChanged();
                photoArea.setVisibility(View.GONE);
            }
        });
        stickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(textField);
                showStickerPopup();
            }
        });
        stickerDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code makes save() send no sticker.
                currentSticker = "";
                sticker.setImageDrawable(null);
                stickerArea.setVisibility(View.GONE);
            }
        });
        linkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.link_add);
                LayoutInflater inflater = activity.getLayoutInflater();
                View dlgArea = inflater.inflate(R.layout.camp_link_dlg, (ViewGroup) layout.findViewById(R.id.dlgArea));
                final EditText linkField = (EditText) dlgArea.findViewById(R.id.linkText); // Link field
                // Check clipboard
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String clipboardTxt = null;
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    try {
                        clipboardTxt = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    } catch (Exception e) {
                        // IGNORE
                    }
                }
                if (clipboardTxt != null && (clipboardTxt.contains("http://") || clipboardTxt.contains("https://"))) {
                    // Has link in clipboard
                    toast(R.string.link_clipboard_load);
                    linkField.setText(clipboardTxt);
                }

                builder.setView(dlgArea);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = linkField.getText().toString();
                        // protocol check
                        if (!url.contains("http://") && !url.contains("https://")) url = "http://" + url;

                        // helper.parsing() fetches the page on a pool thread; onPostExecute runs
                        // on the UI thread and is the only place views are touched. The loading
                        // dialog is shown before execute and hidden on both outcomes.
                        final UrlLinkParsingHelper helper = new UrlLinkParsingHelper(url);
                        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                return helper.parsing();
                            }

                            @Override
                            protected void onPostExecute(Boolean isSuccess) {
                                hideLoadingDlg();
                                // A successful parse replaces any earlier link; on failure only a
                                // toast appears and the previous linkItem stays.
                                if (isSuccess) {
                                    // 새로 링크 추가 가능하게
                                    linkItem = new LinkItem(helper.getUrl(), helper.getTitle(), helper.getPhoto(), helper.getDescription());
                                    String title = linkItem.getTitle();
                                    if (!title.isEmpty()) {
                                        linkTitle.setText(title);
                                        linkTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        linkTitle.setVisibility(View.GONE);
                                    }
                                    String photo = linkItem.getPhoto();
                                    String desc = linkItem.getDescription();
                                    if (!photo.isEmpty()) {
                                        linkPhoto.setVisibility(View.VISIBLE);
                                        // Same sizing as in onCreateView, except that an image
                                        // without a description is 100 px square here.
                                        Glide.with(getContext()).load(photo).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(linkPhoto);
                                        if (!desc.isEmpty()) {
                                            linkPhoto.getLayoutParams().width = linkPhotoWidth;
                                            linkPhoto.getLayoutParams().height = linkPhotoWidth;
                                        } else {
                                            linkPhoto.getLayoutParams().width = 100;
                                            linkPhoto.getLayoutParams().height = 100;
                                        }
                                    } else {
                                        linkPhoto.setVisibility(View.GONE);
                                    }
                                    if (!desc.isEmpty()) {
                                        linkDesc.setVisibility(View.VISIBLE);
                                        linkDesc.setText(desc);
                                    } else {
                                        linkDesc.setVisibility(View.GONE);
                                    }
                                    //youtube url thumbnail
                                    if (linkItem.getUrl().contains("youtube") || linkItem.getUrl().contains("youtu.be")) {
                                        linkPhoto.setVisibility(View.VISIBLE);
                                        try {
                                            photo = "http://img.youtube.com/vi/" + extractYoutubeId(linkItem.getUrl()) + "/0.jpg";
                                            Glide.with(getContext()).load(photo).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(linkPhoto);
                                        } catch (MalformedURLException e) {
                                            Debug.err(e);
                                        }
                                        if (!desc.isEmpty()) {
                                            linkPhoto.getLayoutParams().width = linkPhotoWidth;
                                            linkPhoto.getLayoutParams().height = linkPhotoWidth;
                                        } else {
                                            linkPhoto.getLayoutParams().width = 100;
                                            linkPhoto.getLayoutParams().height = 100;
                                        }
                                    } else {
                                        linkPhoto.setVisibility(photo.isEmpty() ? View.GONE : View.VISIBLE);
                                    }

                                    linkUrl.setText(linkItem.getUrl());
                                    // The link area is shown only after the first successful parse
                                    // fills it.
                                    linkArea.setVisibility(View.VISIBLE);
                                } else {
                                    toast(R.string.link_load_fail);
                                }
                            }
                        };
                        showLoadingDlg();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create();
                builder.show();
            }
        });
        linkDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null linkItem makes save() send an empty "link" and drops the link from the
                // content check.
                linkArea.setVisibility(View.GONE);
                linkItem = null;
            }
        });
        voteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(textField);

                // An existing vote is locked when its first field is "0" or when the edited post
                // already has votes counted. Otherwise the settings screen gets the current vote
                // string and the pending photo lists, so earlier edits carry over.
                if (retVote != null && !retVote.isEmpty()) {
                    if (retVote.split("::")[0].equals("0")) { // voting finish
                        toast(R.string.vote_finish_not_update);
                    } else if (post != null && Integer.parseInt(post.getVoteCount()) > 0) { // some poll player exist
                        toast(R.string.vote_not_update);
                    } else {
                        Bundle args = new Bundle();
                        args.putString("campHost", camp.getHost());
                        args.putSerializable("vote", retVote);
                        args.putString("cafeNo", camp.getNo());
                        args.putSerializable("newPhoto", newVotePhotoList);
                        args.putStringArrayList("delPhoto", delVotePhotoList);
                        args.putInt("requestCode", PICK_FROM_VOTE);

                        activity.fragmentPush(CampVoteSettingActivity.class, args);
                    }
                } else {
                    // A new vote gets no "vote" string, only the pending photo lists, which
                    // voteDelBtn may have emptied.
                    Bundle args = new Bundle();
                    args.putString("campHost", camp.getHost());
                    args.putString("cafeNo", camp.getNo());
                    args.putSerializable("newPhoto", newVotePhotoList);
                    args.putStringArrayList("delPhoto", delVotePhotoList);
                    args.putInt("requestCode", PICK_FROM_VOTE);

                    activity.fragmentPush(CampVoteSettingActivity.class, args);
                }
            }
        });
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(textField);

                // retApply becomes "" after applyDelBtn, and in that case "" is passed as "apply"
                // here rather than taking the new-form branch.
                if (retApply != null) { // 기존 게시물
                    Bundle args = new Bundle();
                    args.putSerializable("camp", camp);
                    args.putString("apply", retApply);
                    args.putInt("requestCode", PICK_FROM_APPLY);
                    activity.fragmentPush(CampApplySettingActivity.class, args);
                } else { // 신규 등록
                    Bundle args = new Bundle();
                    args.putSerializable("camp", camp);
                    args.putInt("requestCode", PICK_FROM_APPLY);
                    activity.fragmentPush(CampApplySettingActivity.class, args);
                }
            }
        });
        // 동영상 업로드
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video picker also needs storage permission; after a grant,
                // onPermissionResult repeats the same pick check.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.alert));
                    builder.setMessage(activity.getString(R.string.storage_permission_msg));
                    builder.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_VIDEO);
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // A pick is allowed only when no new video is pending and no existing video is
                    // kept. After videoDelBtn, currentVideo is "" and a new pick is allowed.
                    if (newVideoList.size() == 0 && (currentVideo.isEmpty() || (!currentVideo.isEmpty() && !delVideo.isEmpty()))) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("video/*");
                        activity.startActivityForResult(intent, PICK_FROM_VIDEO);
                    } else {
                        toast(getString(R.string.video_limit, 1));
                    }
                }
            }
        });
        videoDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending file is only removed from the list and not deleted, because it is
                // the user's own selected video and not an editor copy.
                videoArea.setVisibility(View.GONE);
                videoThumb.setImageDrawable(null);
                newVideoList.clear();

                // Recording the old name in delVideo tells the server to remove it when the post
                // is saved.
                if (!currentVideo.isEmpty()) delVideo = currentVideo;
                currentVideo = "";
            }
        });

        // vote preview
        votePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing voteBtn means the finished-vote and counted-votes checks also apply to
                // taps on the preview.
                voteBtn.performClick();
            }
        });
        voteDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vote is cleared to "" and its pending photo lists are emptied in place, and
                // the apply button becomes usable again.
                retVote = "";
                if (newVotePhotoList != null) {
                    newVotePhotoList.clear();
                }
                if (delVotePhotoList != null) {
                    delVotePhotoList.clear();
                }

                voteBtn.setBackgroundResource(R.drawable.camp_write_vote);
                applyBtn.setEnabled(true);
                applyBtn.setAlpha(1.0f);
                voteArea.setVisibility(View.GONE);
            }
        });
        applyPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyBtn.performClick();
            }
        });
        applyDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the apply form to "" drops it from the content check in save() and
                // re-enables the vote button.
                retApply = "";
                applyBtn.setBackgroundResource(R.drawable.camp_write_apply);
                voteBtn.setEnabled(true);
                voteBtn.setAlpha(1.0f);
                applyArea.setVisibility(View.GONE);
            }
        });
    }

    public void showStickerPopup() {
        // The popup view is built once and reused, so the chosen sticker set and page survive
        // between openings. A sticker pick arrives through stickerClick.
        if (popupWindow == null) {
            View layout = activity.getLayoutInflater().inflate(R.layout.camp_edit_sticker_popup, null);
            // A tap anywhere on the popup's root view closes it without choosing a sticker.
            layout.findViewById(R.id.popupRootArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // Sticker Filter
            final LinearLayout ageStickerBtn = (LinearLayout) layout.findViewById(R.id.ageStickerBtn);
            // Each set button highlights itself and resets the other, swaps the pager adapter (set
            // 0 or 1), and rebuilds the page dots to match.
            final ImageView ageIcon = (ImageView) layout.findViewById(R.id.ageIcon);
            final LinearLayout msStickerBtn = (LinearLayout) layout.findViewById(R.id.msStickerBtn);
            final ImageView msIcon = (ImageView) layout.findViewById(R.id.msIcon);
            // Page Mark
            final LinearLayout pageMarkArea = (LinearLayout) layout.findViewById(R.id.pageMarkArea);
            final ViewPager stickerPager = (ViewPager) layout.findViewById(R.id.stickerPager);
            final StickerPagerAdapter ageAdapter = new StickerPagerAdapter(activity, 0);
            final StickerPagerAdapter msAdapter = new StickerPagerAdapter(activity, 1);
            // For page mark
            stickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The page dots must have one child per pager page, as initPageMark builds
                    // them; prePage must be reset on each adapter swap, or getChildAt could return
                    // null here.
                    View _pre = pageMarkArea.getChildAt(prePage);
                    _pre.setBackgroundResource(R.drawable.sticker_dot);
                    View _now = pageMarkArea.getChildAt(position);
                    _now.setBackgroundResource(R.drawable.sticker_dot_ov);
                    prePage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            View.OnClickListener listener;
            ageStickerBtn.setOnClickListener(listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Change filter
                    msStickerBtn.setBackgroundColor(0x00000000);
                    msIcon.setImageResource(R.drawable.emo_ms);
                    ageStickerBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.camp_sticker_age));
                    ageIcon.setImageResource(R.drawable.emo_age_ov);
                    // Sticker Activity
                    prePage = 0;
                    // prePage is set to 0 before the adapter is swapped, since the new adapter
                    // starts on page 0.
                    stickerPager.setAdapter(ageAdapter);
                    CampPostEditActivity.this.initPageMark(pageMarkArea, 0);
                }
            });
            msStickerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Change Filter
                    msStickerBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.camp_sticker_ms));
                    msIcon.setImageResource(R.drawable.emo_ms_ov);
                    ageStickerBtn.setBackgroundColor(0x00000000);
                    ageIcon.setImageResource(R.drawable.emo_age);
                    // Sticker Activity
                    prePage = 0;
                    stickerPager.setAdapter(msAdapter);
                    CampPostEditActivity.this.initPageMark(pageMarkArea, 1);
                }
            });
            // The popup first opens on sticker set 0 with a single page dot.
            prePage = 0;
            stickerPager.setAdapter(ageAdapter);
            initPageMark(pageMarkArea, 0);

            // The last argument makes the popup focusable, so it takes touches and back presses
            // while shown; it covers the whole screen at 0,0 over rootArea.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.FadePopup);
            popupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
        } else {
            popupWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void initPageMark(LinearLayout area, int type) {
        // Old dots are removed first, so switching sets never leaves extra dots. Set 0 gets one
        // dot and any other type gets two, and the first dot starts highlighted.
        area.removeAllViews();
        // one page for the first sticker set, two for the other
        int size = type == 0 ? 1 : 2;
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(activity);
            dot.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.sticker_dot_ov);
            } else {
                dot.setBackgroundResource(R.drawable.sticker_dot);
            }
            area.addView(dot);
            // Margins are set by copying the dot's params into MarginLayoutParams, then wrapping
            // them as LinearLayout params, since the dots sit in a LinearLayout.
            ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(dot.getLayoutParams());
            p.setMargins(10, 0, 10, 0);
            dot.setLayoutParams(new LinearLayout.LayoutParams(p));
        }
    }

    private void save() {
        // The text is trimmed, so whitespace-only input counts as empty and is sent without
        // surrounding spaces.
        String text = textField.getText().toString().trim();

        // A post needs at least one of: text, a photo, a link, a non-empty vote or apply form, or
        // a new video. The network and word-filter checks run only when one is present, before
        // anything is built or sent.
        if (!text.isEmpty() || newPhotoList.size() != 0 || currentPhotoList.size() != 0 || linkItem != null ||
                (retVote != null && !retVote.isEmpty()) || (retApply != null && !retApply.isEmpty()) || newVideoList.size() != 0) {
            if (!Util.isNetworkAvailable(activity)) {
                toast(R.string.plz_check_network);
                return;
            }
            if (SlangUtil.checkSlangTxt(text)) {
                alert(getString(R.string.alert_word_filter));
                return;
            }
        } else {
            toast(R.string.plz_enter_content);
            return;
        }
        // The user's camp name is sent as "cafe_uname", and the post URL depends on the camp host.
        String postId = camp.getMyInfo().getCampUname();
        final String url = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
        String type = "post";
        // A checked notice box changes the type from "post" to "notice".
        if (noticeCheck.isChecked()) type = "notice";
        String postNo = "";
        if (post != null) {
            postNo = post.getNo();
        }
        // The deleted names are joined with commas and no trailing separator: ["a", "b"] gives
        // "a,b", and an empty list gives "".
        StringBuilder delListTxt = new StringBuilder();
        if (delPhotoList != null) {
            for (String del : delPhotoList) {
                if (delListTxt.toString().isEmpty()) {
                    delListTxt.append(del);
                } else {
                    delListTxt.append(",");
                    delListTxt.append(del);
                }
            }
        }
        // Only existing photos kept by the user are listed here; new photos travel as files, not
        // names.
        StringBuilder photoListTxt = new StringBuilder();
        for (String old : currentPhotoList) {
            if (photoListTxt.toString().isEmpty()) {
                photoListTxt.append(old);
            } else {
                photoListTxt.append(",");
                photoListTxt.append(old);
            }
        }

        // Final because httpParams is captured by the background task.
        final StringBuilder delVotePhotoListTxt = new StringBuilder();
        if (delVotePhotoList != null) {
            for (String del : delVotePhotoList) {
                if (delVotePhotoListTxt.toString().isEmpty()) {
                    delVotePhotoListTxt.append(del);
                } else {
                    delVotePhotoListTxt.append(",");
                    delVotePhotoListTxt.append(del);
                }
            }
        }
        // Copied into final locals so the array literal and the task see values fixed at the
        // moment of saving.
        final String sticker = currentSticker;
        final String uname = postId;
        // link default ""
        String link = "";
        // Null values become "" so that every value slot in httpParams holds a string.
        if (linkItem != null) {
            link = linkItem.getUrl();
        }
        // vote default ""
        String vote = retVote;
        if (vote == null) vote = "";
        // apply default ""
        String apply = retApply;
        if (apply == null) apply = "";
        // attach
        String postAttach = "";
        if (post != null) {
            // Attachments of an edited post are passed through unchanged as a comma-joined
            // "attach" value; this editor offers no way to change them.
            for (String s : post.getAttachList()) {
                if (!postAttach.isEmpty()) postAttach += ",";
                postAttach += s;
            }
        }
        // 카테고리 설정
        String categoryNoVal = categoryNo;
        // Names and values alternate in one array, so httpParams[1] is the mode "save", which the
        // error logs record.
        final String[] httpParams = new String[]{"mode", "save", "type", type, "cafeNo", camp.getNo(), "cafe_uname", uname,
                "text", text, "postNo", postNo, "delPhoto", delListTxt.toString(), "photo", photoListTxt.toString(),
                "sticker", sticker, "link", link, "vote", vote, "delVote", delVotePhotoListTxt.toString(), "apply", apply,
                "vod", currentVideo, "delVod", delVideo, "attach", postAttach, "category", categoryNoVal};

        Debug.log("VoteResult: " + vote);
        // The same dialog object is shown in onPreExecute, handed to Http2.post on the pool
        // thread, and dismissed in onPostExecute.
        final ProgressDialog progressDlg = new ProgressDialog(activity);
        // Send Data
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Outside touches cannot dismiss the dialog, so the user cannot act on the editor
                // while the upload runs.
                progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDlg.setCanceledOnTouchOutside(false);
                progressDlg.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // Stays null on any exception or when metadata is missing; onPostExecute treats
                // null as a failed save.
                String ret = null;

                try {
                    // The IP address is resolved only so the error logs can include it. It sits in
                    // the same try as the upload, so a lookup failure skips the upload and leads
                    // to the failure path.
                    ip = InetAddress.getByName("service.example").getHostAddress();
                    if (app.metaDataExist()) {
                        ArrayList<String> fileKeys = new ArrayList<>();
                        HashMap<String, ArrayList<File>> files = new HashMap<>();
                        // Only non-empty groups are added, and fileKeys lists them in the order
                        // photo, vote, vod so that each key matches its file list in the map.
                        if (newPhotoList.size() > 0) {
                            fileKeys.add("photo");
                            files.put("photo", newPhotoList);
                        }
                        if (newVotePhotoList != null && newVotePhotoList.size() > 0) {
                            fileKeys.add("vote");
                            files.put("vote", newVotePhotoList);
                        }
                        if (newVideoList.size() > 0) {
                            fileKeys.add("vod");
                            files.put("vod", newVideoList);
                        }

                        // The auth cookie is built from the app session; the response text is
                        // returned for onPostExecute to parse.
                        ret = Http2.post(progressDlg, url, httpParams, Util.getAuthCookie(app.getGSession()), files, fileKeys);
                    }
                } catch (Exception e) {
                    Debug.err(e);
                    // The log line holds the exception class, its message and the first stack
                    // frame.
                    String errMsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, url, httpParams[1], errMsg);
                }

                return ret;
            }

            @Override
            protected void onPostExecute(String ret) {
                Debug.err("PostEdit: " + ret);
                try {
                    progressDlg.dismiss();
                    Util.hideKeyboard(textField);
                    // The response is parsed as a JSON object into a map. Header "OK" reports
                    // success to the caller and closes the editor. Header "ERR" with content
                    // "banned" shows a warning and keeps the editor open. Anything else falls
                    // through to the failure toast and error log.
                    if (ret != null) {
                        HashMap<String, Object> r = new Gson().fromJson(ret, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        if (r != null && r.get("header").equals("OK")) {
                            activity.setResultOK(CampPostEditActivity.this, requestCode, null);

                            // After a successful save the local resized copies are no longer
                            // needed, so they are deleted before the fragment closes.
                            clearCache();
                            activity.fragmentFinish(CampPostEditActivity.this);
                            return;
                        } else if (r != null && r.get("header").equals("ERR") && r.get("content").equals("banned")) {
                            // Banned
                            alert(getString(R.string.camp_policy_violation_warning));
                            return;
                        }
                    }
                    // Reached for a null response, a failed parse, or any header other than the
                    // two handled above; the raw response is logged.
                    toast(R.string.save_failed);
                    app.saveErrorLog(activity, ip, url, httpParams[1], ret);
                } catch (Exception e) {
                    Debug.err(e);
                    String errMsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    app.saveErrorLog(activity, ip, url, httpParams[1], errMsg);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // *  onPermissionResult
    @Override
    public void onPermissionResult(int requestCode) {
        // Each case repeats the action that was blocked for lack of permission, so a grant
        // continues straight into the gallery, the camera or the video picker.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_STORAGE: // openGallery
                ArrayList<String> photoList = new ArrayList<>();
                photoList.addAll(CampPostEditActivity.this.photoList);

                Bundle args = new Bundle();
                args.putStringArrayList("imgList", photoList);
                args.putInt("imgLimit", 10);
                args.putInt("requestCode", PICK_FROM_GALLERY);
                activity.fragmentPush(GalleryFolderListActivity.class, args);
                break;
            // Same setup as the camera branch of the photo dialog: a timestamped cache file plus a
            // FileProvider URI on N and later.
            case PERMISSIONS_REQUEST_CAMERA: // openCamera
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String filename = activity.getExternalCacheDir() + "/" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
                tmpFile = new File(filename);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    camera.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
                } else {
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                }

                activity.startActivityForResult(camera, PICK_FROM_CAMERA);
                break;
            // Same single-video check as videoBtn before the picker opens.
            case PERMISSIONS_REQUEST_VIDEO: // openVideo
                if (newVideoList.size() == 0 && (currentVideo.isEmpty() || (!currentVideo.isEmpty() && !delVideo.isEmpty()))) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    activity.startActivityForResult(intent, PICK_FROM_VIDEO);
                } else {
                    toast(getString(R.string.video_limit, 1));
                }
                break;
        }
    }

    // *  onFragmentResult
    @Override
    public void onFragmentResult(final int requestCode, int resultCode, final Bundle result, Intent data) {
        Debug.err("REQ:" + requestCode + ",BUNDLE:" + result + ",INTENT:" + data);
        // Callers here pass a Bundle for the apply, vote and gallery results; camera and video
        // results carry only the request code, or the Intent from the system picker.
        switch (requestCode) {
            case PICK_FROM_APPLY:
                // The apply button is highlighted and the vote button disabled even when the
                // returned form is empty; the preview is built only for a non-empty form.
                String text = result.getString("apply");
                retApply = text;
                if (retApply != null && !retApply.isEmpty()) {
                    setApplyPreview();
                }
                applyBtn.setBackgroundResource(R.drawable.camp_write_apply_ov);
                voteBtn.setEnabled(false);
                voteBtn.setAlpha(0.6f);
                break;
            case PICK_FROM_VOTE:
                retVote = result.getString("vote");
                // The vote screen returns its own photo lists, which replace the pending ones so
                // that deletions made there are kept.
                newVotePhotoList = (ArrayList<File>) result.getSerializable("newPhoto");
                delVotePhotoList = result.getStringArrayList("delPhoto");
                if (retVote != null && !retVote.isEmpty()) {
                    setVotePreview();
                }
                voteBtn.setBackgroundResource(R.drawable.camp_write_vote_ov);
                applyBtn.setEnabled(false);
                applyBtn.setAlpha(0.6f);
                break;
            case PICK_FROM_CAMERA:
                try {
                    // The capture is resized into the image cache, and the full-size original is
                    // deleted. The copy is added to both newPhotoList and photoList, keeping the
                    // grid order in step with the upload list.
                    File tmpThumb = new File(app.getImgCacheDir() + "/" + tmpFile.getName());
                    Bitmap bm = Util.makeThumb(tmpFile, Define.MAX_PHOTO_SIZE, Define.MAX_PHOTO_SIZE);
                    Util.saveBitmapToFile(bm, tmpThumb);

                    if (tmpFile.isFile()) tmpFile.delete();
                    newPhotoList.add(tmpThumb);
                    photoList.add(tmpThumb.getPath());
                    photoAdapter.notifyDataSetChanged();

                    if (photoList.size() == 0) {
                        photoArea.setVisibility(View.GONE);
                    } else {
                        photoArea.setVisibility(View.VISIBLE);
                    }
                    photoCountText.setText(String.valueOf(photoList.size()));
                } catch (Exception e) {
                    Debug.err(e);
                }
                break;
            case PICK_FROM_GALLERY:
                // Picked images are resized on a pool thread into the image cache and merged into
                // the shared lists only in onPostExecute, so the adapter's list is changed on the
                // UI thread.
                if (result != null) {
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        // Per-run buffers; they fill in the background and are emptied into the
                        // editor lists in one step afterwards.
                        private final ArrayList<File> addedFiles = new ArrayList<>();
                        private final ArrayList<String> addedPaths = new ArrayList<>();

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Get selected files from Intent
                            ArrayList<String> paths = result.getStringArrayList("imgList");
                            // Start processing
                            if (paths != null) {
                                for (int i = 0; i < paths.size(); i++) {
                                    try {
                                        // A path already in the grid, or already taken earlier in
                                        // this batch, is skipped, so picking the same image twice
                                        // adds it once.
                                        if (photoList.contains(paths.get(i)) || addedPaths.contains(paths.get(i))) {
                                            continue;
                                        }

                                        File src = new File(paths.get(i));
                                        // The cache copy keeps the source file name; a file that
                                        // fails to resize is logged and skipped, and the rest
                                        // still go on.
                                        File tmpThumb = new File(app.getImgCacheDir() + src.getName());
                                        Debug.err("src:" + src + " is file? " + src.isFile() + ", length:" + src.length());
                                        Bitmap best = Util.makeThumb(src, Define.MAX_PHOTO_SIZE);
                                        Util.saveBitmapToFile(best, tmpThumb);
                                        Debug.err("tmp:" + tmpThumb + " is file? " + tmpThumb.isFile() + ", length:" + tmpThumb.length());
                                        addedFiles.add(tmpThumb);
                                        addedPaths.add(paths.get(i));
                                    } catch (Exception e) {
                                        Debug.err(e);
                                    }
                                }
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {
                            hideLoadingDlg();
                            // File and path lists are appended in the same order, which keeps
                            // photoList positions aligned with newPhotoList after the existing
                            // photos.
                            newPhotoList.addAll(addedFiles);
                            photoList.addAll(addedPaths);
                            photoAdapter.notifyDataSetChanged();
                            if (photoList.size() == 0) {
                                photoArea.setVisibility(View.GONE);
                            } else {
                                photoArea.setVisibility(View.VISIBLE);
                            }
                            photoCountText.setText(String.valueOf(photoList.size()));
                        }
                    };
                    // Shown before the task starts and hidden in onPostExecute.
                    showLoadingDlg();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case PICK_FROM_VIDEO:
                try {
                    // The selected Uri is turned into a file path through getVideoInfo; a missing
                    // Intent or Uri throws and is caught below.
                    String videoPath = getVideoInfo(data.getData());
                    File newVideo = new File(videoPath);
                    Debug.err("newVideo:" + newVideo + " is file? " + newVideo.isFile() + ", length:" + newVideo.length());
                    if (newVideo.exists()) {
                        // Files of 200 * 1024 * 1024 = 209,715,200 bytes or more are refused with
                        // a toast.
                        if (newVideo.length() < 200 * 1024 * 1024) {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                            // A null thumbnail throws at getWidth, and the catch below leaves no
                            // video attached.
                            int w = bitmap.getWidth(), h = bitmap.getHeight();
                            // The thumbnail keeps its width, and its height is scaled as if the
                            // width were photoWidth. A 640x480 thumbnail with photoWidth 1050
                            // becomes 640 wide and 480 * 1050 / 640 = 787 tall.
                            int sw = photoWidth, sh = h * sw / w;
                            // A thumbnail narrower than half of photoWidth is widened to that
                            // half. A 512x384 thumbnail with photoWidth 1050 becomes 525 wide and
                            // 384 * 525 / 512 = 393 tall.
                            if (w < sw / 2) {
                                sh = h * (sw / 2) / w;
                                w = sw / 2;
                            }
                            videoThumb.getLayoutParams().width = w;
                            videoThumb.getLayoutParams().height = sh;
                            videoThumb.setImageBitmap(bitmap);

                            videoArea.setVisibility(View.VISIBLE);
                            newVideoList.add(newVideo);
                        } else {
                            // The refused size is shown in MiB with one decimal, for example a
                            // 262,144,000-byte file shows as 250.0.
                            Double size = (double) newVideo.length() / 1024.0d / 1024.0d;
                            toast(getString(R.string.video_size_limit, String.format(Locale.getDefault(), "%.1f", size)));
                        }
                    } else {
                        toast(R.string.file_not_exist);
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }
                break;
        }
    }

    private void setVotePreview() {
        // The chip grid is laid out before the fields are read, so its column count matches the
        // language.
        setGridColumn(votePreOptionsArea, "vote");

        voteArea.setVisibility(View.VISIBLE);

        // Fields by index: 0 status, 1 title, 2 items, 3 secret, 4 update, 5 time (on when
        // non-empty), 6 result, 7 multi, 9 rank, 10 comment, and optionally 11 nominating; index 8
        // is not read here. At least 11 fields are required.
        String[] retStrs = retVote.split("::");
        Debug.log("Vote: " + retVote);

        // The title is shown as is, with no decoding.
        votePreTitle.setText(retStrs[1]);

        // A flag field equal to "1" turns its chip orange; any other value turns it gray.
        if (retStrs[3].equals("1")) votePreSecret.setBackgroundResource(R.drawable.orange_btn);
        else votePreSecret.setBackgroundResource(R.drawable.gray_btn);

        if (retStrs[4].equals("1")) votePreUpdate.setBackgroundResource(R.drawable.orange_btn);
        else votePreUpdate.setBackgroundResource(R.drawable.gray_btn);

        if (!retStrs[5].isEmpty()) votePreTime.setBackgroundResource(R.drawable.orange_btn);
        else votePreTime.setBackgroundResource(R.drawable.gray_btn);

        if (retStrs[6].equals("1")) votePreResult.setBackgroundResource(R.drawable.orange_btn);
        else votePreResult.setBackgroundResource(R.drawable.gray_btn);

        if (retStrs[7].equals("1")) votePreMulti.setBackgroundResource(R.drawable.orange_btn);
        else votePreMulti.setBackgroundResource(R.drawable.gray_btn);

        if (retStrs[9].equals("1")) votePreRank.setBackgroundResource(R.drawable.orange_btn);
        else votePreRank.setBackgroundResource(R.drawable.gray_btn);

        if (retStrs[10].equals("1")) votePreComment.setBackgroundResource(R.drawable.orange_btn);
        else votePreComment.setBackgroundResource(R.drawable.gray_btn);
        //투표 > 상시 진행
        if (retStrs.length > 11) {
            // Field 11 is optional and is read only when the string has more than 11 fields.
            if (retStrs[11].equals("1")) votePreNominating.setBackgroundResource(R.drawable.orange_btn);
            else votePreNominating.setBackgroundResource(R.drawable.gray_btn);
        }

        // For preview item list
        if (!retStrs[2].isEmpty() && (retStrs.length <= 11 || !retStrs[11].equals("1"))) {
            // Rows are listed only when field 2 is non-empty and field 11 is absent or not "1".
            // The shared list is cleared and refilled in place, since the adapter holds it.
            if (!votePreItems.isEmpty()) votePreItems.clear();

            // Items are separated by backticks, and empty items are skipped.
            String[] items = retStrs[2].split("`");
            for (String item : items) {
                if (!item.isEmpty()) {
                    HashMap<String, String> map = new HashMap<>();
                    // Within an item, "#&" separates the title part from the photo part, and "#u#"
                    // separates the title from a member id.
                    String[] is = item.split("#&");
                    // Get item title
                    String[] contents = is[0].split("#u#");
                    // Example: "Apple#u#m1#&pic.jpg" gives the title "Apple", the member id "m1"
                    // and the photo part "pic.jpg".
                    String title = contents[0];
                    // Get item photo
                    boolean isCache = false, isMember = false; // 캐시 이미지 확인 용 변수, member 이미지 확인 용 변수
                    String photoUrl = "";
                    // Checking for memberId exist in item
                    String memberId = contents.length > 1 ? contents[1] : "";
                    // A non-empty member id only marks the row with isMember "true"; the id itself
                    // is not stored in the row.
                    if (memberId != null && !memberId.isEmpty()) {
                        isMember = true; // Might loading for member profile
                    }

                    // An item without "#&" gets an empty photoUrl with isCache "false".
                    if (is.length > 1) {
                        is = is[1].split(":");
                        // The photo part is split again on ':'.
                        String photoFile = is[0];
                        // A photo part without ':' is a file in the local image cache, whose path
                        // is the cache directory plus the name. With ':' the part before it is a
                        // server file, fetched through the camp host's vote view URL.
                        if (is.length <= 1) { // 캐시 이미지인 경우
                            isCache = true;
                            photoUrl = app.getImgCacheDir() + photoFile;
                        } else {
                            photoFile = String.format("%s", photoFile);
                            photoUrl = String.format("%s://%s%s?fname=%s", BaseApp.getMetaData().getScheme(),
                                    camp.getHost(), BaseApp.getMetaData().getViewUrls("cafe_post_vote"), photoFile);
                        }
                    }
                    // Every row stores isCache and isMember as the strings "true" or "false",
                    // never as a missing key.
                    map.put("title", title);
                    map.put("photoUrl", photoUrl);
                    if (isCache) map.put("isCache", "true");
                    else map.put("isCache", "false");

                    if (isMember) map.put("isMember", "true");
                    else map.put("isMember", "false");

                    votePreItems.add(map);
                }
            }
            votePreItemAdapter.notifyDataSetChanged();
            // The list is resized after the adapter is notified, so the measurement counts the new
            // rows.
            setListHeight(votePreItemList);

            votePreItemList.setVisibility(View.VISIBLE);
        } else {
            votePreItemList.setVisibility(View.GONE);
        }
    }

    private void setApplyPreview() {
        // The chip grid is laid out first; in the non-Korean layout, a camp without video
        // permission loses child 3 there.
        setGridColumn(applyPreOptionsArea, "apply");

        applyArea.setVisibility(View.VISIBLE);
        // 지원하기에 동영상 옵션
        if (camp.isVideoPermit())
            applyPreVideoCheck.setVisibility(View.VISIBLE);

        // Fields split by ';': 0 title, 3 items, 4 delete, 5 file types, 6 open, 7 limit. At least
        // 8 fields are required.
        String[] retStrs = retApply.split(";");

        // The title and item names pass through Define.gtDec before display.
        applyPreTitle.setText(Define.gtDec(retStrs[0]));

        // The chips use green when on and gray when off.
        if (retStrs[4].equals("1"))
            applyPreDelCheck.setBackgroundResource(R.drawable.btn_apply_green_bg);
        else applyPreDelCheck.setBackgroundResource(R.drawable.gray_btn);
        // Both file chips are reset to gray first, so only the types found below turn green.
        if (!retStrs[5].isEmpty()) {
            applyPrePhotoCheck.setBackgroundResource(R.drawable.gray_btn);
            applyPreVideoCheck.setBackgroundResource(R.drawable.gray_btn);
            // ARRAY OR NOT
            if (retStrs[5].contains(":")) {
                // Several types are separated by ':', and each takes the text before its first
                // ','. "image,a:video,b" turns both chips green.
                String[] files = retStrs[5].split(":");
                ArrayList<String> filter = new ArrayList<>();
                for (String file : files) {
                    filter.add(file.split(",")[0]);
                }
                if (filter.contains("image")) {
                    applyPrePhotoCheck.setBackgroundResource(R.drawable.btn_apply_green_bg);
                }
                if (filter.contains("video")) {
                    applyPreVideoCheck.setBackgroundResource(R.drawable.btn_apply_green_bg);
                }
            } else {
                String type = retStrs[5];
                // A single type also takes the text before ','. Only "image" or "video" turns a
                // chip green; any other type leaves both gray.
                if (type.contains(",")) type = type.split(",")[0];
                if (type.equals("image")) {
                    applyPrePhotoCheck.setBackgroundResource(R.drawable.btn_apply_green_bg);
                } else if (type.equals("video")) {
                    applyPreVideoCheck.setBackgroundResource(R.drawable.btn_apply_green_bg);
                }
            }
        } else {
            applyPrePhotoCheck.setBackgroundResource(R.drawable.gray_btn);
            applyPreVideoCheck.setBackgroundResource(R.drawable.gray_btn);
        }

        // The open chip turns green only for the value "1".
        if (retStrs[6].equals("1"))
            applyPreOpenCheck.setBackgroundResource(R.drawable.btn_apply_green_bg);
        else applyPreOpenCheck.setBackgroundResource(R.drawable.gray_btn);

        // A limit that is empty or "0" means no limit and leaves the chip gray; any other value
        // turns it green.
        if (!retStrs[7].isEmpty() && !retStrs[7].equals("0")) {
            applyPreLimitCheck.setBackgroundResource(R.drawable.btn_apply_green_bg);
        } else {
            applyPreLimitCheck.setBackgroundResource(R.drawable.gray_btn);
        }

        // When field 3 is empty the list is not touched and keeps any rows from an earlier call.
        if (!retStrs[3].isEmpty()) {

            // Items are split on ':', and each row title is the part before its first ','.
            String[] itemStr = retStrs[3].split(":");

            if (!applyPreItems.isEmpty()) applyPreItems.clear();

            for (int i = 0; i < itemStr.length; i++) {
                HashMap<String, String> map = new HashMap<>();
                // An item without ',' uses the whole text as the row title.
                if (itemStr[i].contains(",")) {
                    String[] itemValue = itemStr[i].split(",");
                    map.put("title", Define.gtDec(itemValue[0]));
                } else {
                    map.put("title", Define.gtDec(itemStr[i]));
                }
                applyPreItems.add(map);
            }

            applyPreItemAdapter.notifyDataSetChanged();
            setListHeight(applyPreItemList);
        }

    }

    private void setGridColumn(GridLayout gridLayout, String type) {
        /* Vote: kr, etc:2×2 */
        String lang = app.getInfoFromPrefDB("language"), myLoc = Locale.getDefault().getCountry().toLowerCase();
        // The Korean layout is chosen from the saved language preference first. If there is none,
        // the app locale is used, then the device country. "kr" and "ko" both count, in any letter
        // case.
        Boolean isKr = (lang != null) ? ((lang.toLowerCase().equals("kr") ||
                lang.toLowerCase().equals("ko")) ? true : false) :
                (app.getMyLocale() != null && !app.getMyLocale().isEmpty()) ?
                        ((app.getMyLocale().toLowerCase().equals("kr") ||
                                app.getMyLocale().toLowerCase().equals("ko")) ? true : false) :
                        (((myLoc.toLowerCase().equals("kr") || myLoc.toLowerCase().equals("ko")) ? true : false));

        // Display density converts the 3-unit chip margin into pixels below.
        DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        // Korean: 4 columns for a vote or 5 for an apply form. The count is only ever raised here,
        // so a grid that already has enough columns keeps them.
        if (isKr) {
            // Other languages: 2 columns. The guard makes the relayout run once per grid, so child
            // 3 is removed at most once.
            int col = type.equals("apply") ? 5 : 4;
            if (gridLayout.getColumnCount() < col) {
                gridLayout.setColumnCount(col);
            }
        } else if (gridLayout.getColumnCount() != 2) {
            // For an apply grid without video permission, child 3 is removed before the children
            // are counted, so the loop below never visits it.
            if (type.equals("apply") && !camp.isVideoPermit()) {
                gridLayout.removeViewAt(3);
            }

            // Each chip gets new params that fill its cell horizontally, with equal margins on all
            // sides.
            int n = gridLayout.getChildCount();
            for (int i = 0; i < n; i++) {
                View child = gridLayout.getChildAt(i);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.setGravity(Gravity.FILL_HORIZONTAL);
                // Example: at density 2.75, 2.75 * 3.0 = 8.25, giving an 8 px margin.
                int margin = (int) (metrics.density * 3.0f);
                params.setMargins(margin, margin, margin, margin);
                child.setLayoutParams(params);
            }
            // The column count is set after the children get their new params, so they flow into 2
            // columns.
            gridLayout.setColumnCount(2);
        }
    }

    private void setListHeight(ListView lv) {
        // Returns without changes when the list has no adapter. Otherwise each row is measured
        // with no size limit and the heights are added, so the list shows every row without
        // scrolling inside the page.
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        // getView is called without a recycled view, so every row is freshly inflated just for
        // measuring.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        // The sum gets 5 px extra: rows of 120, 120 and 96 px give a height of 341.
        int height = totalHeight + 5;
        params.height = height;
        lv.setLayoutParams(params);
        lv.requestLayout();
    }

    // 비디오 경로
    private String getVideoInfo(Uri uri) {
        // Tries the document-ID lookup first, then the DATA column of the Uri itself, and finally
        // the raw Uri path. The result is never null, but it may name a file that does not exist,
        // which the caller checks.
        String filePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filePath = getVideoInfoFromKitkat(uri);
        }
        if (filePath != null) {
            return filePath;
        }
        // Reached for non-document Uris, or when the document lookup found nothing.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Video.VideoColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
            }
            cursor.close();
        }
        // If no query gave a path, uri.getPath() is returned as is and the caller's exists() check
        // decides.
        if (filePath == null) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * This handles only document URIs. A document ID such as "video:123" is looked up as _ID 123
     * in external video media. An ID with no ':' is skipped here, so the later lookups run.
     */
    @SuppressLint("NewApi")
    private String getVideoInfoFromKitkat(Uri uri) {
        String filePath = null;
        String wholeId = null;
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            wholeId = DocumentsContract.getDocumentId(uri);
        }
        // Only the part after the first ':' is used as the media _ID.
        if (wholeId != null && wholeId.contains(":")) {
            String id = wholeId.split(":")[1];
            String[] column = { MediaStore.Video.Media.DATA };
            String sel = MediaStore.Video.Media._ID + "=?";
            Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[] { id }, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return filePath;
    }


    // *  Delete photo
    @Override
    public void photoDelClick(int position) {
        // Positions below prePhotoCount are existing photos and move to delPhotoList, with
        // prePhotoCount lowered by one. Later positions map to newPhotoList at position -
        // prePhotoCount. With 3 existing and 2 new, position 4 deletes newPhotoList[1].
        if (prePhotoCount > position) {
            if (currentPhotoList.size() > 0) {
                delPhotoList.add(currentPhotoList.get(position));
                currentPhotoList.remove(position);
                prePhotoCount--;
            }
        } else {
            // A new photo's cache file is deleted from disk along with its list entry.
            if (newPhotoList.size() > 0 && newPhotoList.get(position - prePhotoCount) != null && newPhotoList.get(position - prePhotoCount).isFile()) {
                newPhotoList.get(position - prePhotoCount).delete();
                newPhotoList.remove(position - prePhotoCount);
            }
        }
        // The grid entry is removed in every case, so photoList stays aligned with the two source
        // lists.
        photoList.remove(position);
        photoAdapter.notifyDataSetChanged();
        if (photoList.size() == 0) {
            photoArea.setVisibility(View.GONE);
        } else {
            photoArea.setVisibility(View.VISIBLE);
        }
        photoCountText.setText(String.valueOf(photoList.size()));
    }

    // *  onStickerClick
    @Override
    public void stickerClick(int resource, String currentSticker) {
        // Called by the sticker pager when a sticker is tapped: it stores the code that save()
        // will send, closes the popup and shows the chosen image.
        this.currentSticker = currentSticker;
        popupWindow.dismiss();

        sticker.setImageResource(resource);
        stickerArea.setVisibility(View.VISIBLE);
    }

    private void clearCache() {
        // Only the editor's own copies are deleted: resized photos and vote photos. Selected
        // videos are the user's original files and are left alone.
        for(File file : newPhotoList){
            if(file != null && file.isFile()) file.delete();
        }
        if (newVotePhotoList != null) {
            for(File file : newVotePhotoList){
                if(file != null && file.isFile()) file.delete();
            }
        }
    }

    // *  Back control
    @Override
    public void onBack() {
        // The editor closes straight away only when nothing was entered. Otherwise quit() asks
        // before changes are discarded.
        String text = textField.getText().toString().trim();
        Util.hideKeyboard(textField);
        // Vote and apply are compared with null here, unlike the empty-string checks in save().
        if (text.isEmpty() && newPhotoList.size() == 0 && currentPhotoList.size() == 0
                && linkItem == null && retVote == null && retApply == null && newVideoList.size() == 0) { // check if there is empty data
            clearCache();

            activity.fragmentFinish(CampPostEditActivity.this);
        } else {
            // ask for saving
            quit();
        }
    }

    // *  Ask for quiting
    private void quit() {
        // "Yes" deletes the local copies and closes the editor without saving; "No" keeps editing.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.post_edit_quit_confirm));

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearCache();

                activity.fragmentFinish(CampPostEditActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    // *  Preparing menu-ui
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The hosting activity's menu is shared between screens, so this editor shows only save
        // and hides every other item.
        menu.findItem(R.id.save).setVisible(true);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.del).setVisible(false);
        menu.findItem(R.id.restore).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false); // 게임 업로드
        menu.findItem(R.id.inviteMore).setVisible(false); // 멤버 초대
        menu.findItem(R.id.moveToCamp).setVisible(false); // 이동
        menu.findItem(R.id.rightMenuOpen).setVisible(false); // 캠프정보
        menu.findItem(R.id.campPostSearch).setVisible(false); // 검색
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu events can reach fragments that are not on top; returning false leaves them for the
        // fragment that is. When this editor is on top, every item is reported as handled.
        if (!(activity.getTopFragment() instanceof CampPostEditActivity)) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.save) {
            save();
        } else if (itemId == android.R.id.home) {
            onBack();
        }
        return true;
    }

    private String extractYoutubeId(String url) throws MalformedURLException {
        // Returns null when no id is found. Exceptions, including a "v" parameter with no "=", are
        // logged and give null rather than being thrown.
        String id = null;
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            if (query != null) {
                String[] param = query.split("&");
                for (String row : param) {
                    String[] param1 = row.split("=");
                    // If "v" appears more than once, the last value wins.
                    if (param1[0].equals("v")) {
                        id = param1[1];
                    }
                }
            } else {
                if (url.contains("embed")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                } else if (url.contains("youtu.be")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception ex) {
            Debug.err(ex.toString());
        }
        return id;
    }
}
