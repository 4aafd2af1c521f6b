/*
 * Feeds a RecyclerView with video album cells built from map rows, then appends any footer views
 * after the last data row. Positions below data.size() are item rows and the rest index into
 * footers, so getItemCount, getItemViewType and the footer branch of onBindViewHolder all rely on
 * that split. Binding an item decodes its "vod" entry, loads a thumbnail from either the app's
 * image host or YouTube, and sets the type icon, title and upload time. Cell sizes come from
 * photoSize, which the constructor computes from the screen width before any holder exists.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.listener.LoadMoreListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;

public class CampVideoAlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<HashMap<String,Object>> data;
    private int layoutRes;
    private BaseApp app;
    private BaseFragment baseFrag;
    private MainActivity activity;
    private LayoutInflater inflater;
    /**
     * Footer views shown after the data rows. addFooter skips a view already present, so each one
     * appears once.
     */
    private ArrayList<View> footers = new ArrayList<View>();
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Half of the screen width minus a 30 dp margin, in pixels. It is set by initForPhotoView and
     * read by both holder types, so it must be set before the first onCreateViewHolder.
     */
    private int photoSize;

    public CampVideoAlbumAdapter(Context context,BaseFragment baseFrag, ArrayList<HashMap<String,Object>> data) {
        super();
        // The context must be a MainActivity; any other context throws ClassCastException here.
        activity = (MainActivity) context;
        this.context = context;

        this.baseFrag = baseFrag;
        this.data = data;
        layoutRes = R.layout.camp_video_album_cell;
        app = (BaseApp)context.getApplicationContext();
        inflater = LayoutInflater.from(context);

        // Runs in the constructor so photoSize is ready before RecyclerView asks for holders.
        initForPhotoView(context);
    }

    private Camp getCamp(){
        return ((CampMainActivity)baseFrag).getCamp();
    }

    @Override
    public int getItemCount() {
        // Example: 10 data rows and one footer give 11 positions, and position 10 is the footer.
        return data.size() + footers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only called for item positions. When the list is empty it returns null instead of indexing.
     */
    public HashMap<String,Object> getItem(int position) {
        if(data.size() > 0){
            return data.get(position);
        }else{
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past data.size() is a footer, so footers always come after all data
        // rows.
        if (position >= data.size()) {
            return TYPE_FOOTER;
        }else{
            return TYPE_ITEM;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ViewItemHolder(inflater.inflate(layoutRes,parent,false));
        } else {
            // Each footer holder wraps its own FrameLayout of photoSize by
            // photoSize. onBindViewHolder swaps the current footer view into it on each bind.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(photoSize, photoSize);
            frameLayout.setLayoutParams(params);
            return new ViewFooterHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewItemHolder){
            ViewItemHolder viewHolder = (ViewItemHolder)holder;

            // Example: with 10 rows and one footer, getItemCount()-2 is 9, the last data row, so
            // binding it asks the top fragment for the next page. With no footer it fires on the
            // second-to-last row. Nothing happens unless the top fragment implements
            // LoadMoreListener.
            if (position == getItemCount()-2) {
                if(activity.getTopFragment() instanceof LoadMoreListener){
                    ((LoadMoreListener) activity.getTopFragment()).loadMore();
                }
            }

            // Both media views are hidden first because holders are recycled. Only the thumbnail
            // is shown again below, so the VideoView stays hidden.
            viewHolder.videoView.setVisibility(View.GONE);
            viewHolder.videoThumbImg.setVisibility(View.GONE);

            HashMap<String, Object> item = getItem(position);
            if (item != null) {
                String vodName = String.valueOf(item.get("vod"));
                // Only the text before the first colon is kept, so "a:b" becomes "a", and that
                // part is then passed through Define.gtDec.
                if (vodName.contains(":") && vodName.split(":").length > 0) {
                    vodName = vodName.split(":")[0];
                }
                vodName = Define.gtDec(vodName);

                if (!vodName.contains("youtube") && !vodName.contains("youtu.be")) {  //사내 동영상만 처리
                    // The thumbnail name replaces the last extension with .jpg, so clip.mp4
                    // becomes clip.jpg. A name without a dot makes lastIndexOf return -1, and
                    // substring then throws.
                    String thumbnail = String.format("%s.jpg", vodName.substring(0, vodName.lastIndexOf(".")));
                    viewHolder.videoThumbImg.setVisibility(View.VISIBLE);
                    MetaData metaData = BaseApp.getMetaData();
                    // The URL is built from the MetaData sub image host, then the camp_vod
                    // directory, then the thumbnail name. A failed load shows no_thumb_img.
                    String path = String.format("%s%s%s", metaData.getSubImgHost(), metaData.getVodDir("camp_vod"), thumbnail);
                    Glide.with(context).load(path).fitCenter().error(R.drawable.no_thumb_img).into(viewHolder.videoThumbImg);
                } else {
                    viewHolder.videoThumbImg.setVisibility(View.VISIBLE);
                    try {
                        // extractYoutubeId catches its own parse errors and returns null when it
                        // finds no id.
                        String videoId = extractYoutubeId(vodName);
                        StringBuilder buffer = new StringBuilder();
                        buffer.append("http://img.youtube.com/vi/").append(videoId).append("/0.jpg");
                        Glide.with(context).load(buffer.toString()).fitCenter().into(viewHolder.videoThumbImg);
                    } catch (MalformedURLException e) {
                        Debug.err(e);
                    }
                }

                String destTxt = String.valueOf(item.get("text"));
                // Rows of type e_result get the event icon and a title taken from the text before
                // the first colon, decoded and with newlines removed. All other types keep the raw
                // text and the camp video icon.
                if(String.valueOf(item.get("type")).equals("e_result")){
                    viewHolder.videoTypeIcon.setImageResource(R.drawable.video_type_event);
                    destTxt = Define.gtDec(destTxt.split(":")[0]).replaceAll("\n","");
                }else{
                    viewHolder.videoTypeIcon.setImageResource(R.drawable.video_type_camp_video);
                }

                viewHolder.videoTitle.setText(SlangUtil.translatesSlangTxt(destTxt));
                viewHolder.videoTitle.setSelected(true);
                viewHolder.videoTitle.setEllipsize(TextUtils.TruncateAt.END);

                // wdate must be a String holding seconds, which are scaled to milliseconds for
                // Date; "120" becomes 120000 ms. A missing or non-numeric value throws.
                Long dateMillis = Long.parseLong((String) item.get("wdate"))*1000;
                // This constructor uses the device's default locale and time zone.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                viewHolder.videoUploadTime.setText(sf.format(new Date(dateMillis)));

            }
        }else{
            ViewFooterHolder footerHolder = ((ViewFooterHolder) holder);
            // Footer index is position minus data.size(). The frame is cleared and the footer is
            // detached from any previous frame before it is added.
            View footer = footers.get(position - data.size());
            footerHolder.base.removeAllViews();
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            footerHolder.base.addView(footer);

            // Each footer view must contain an ImageView with id loading. It gets a new loading
            // animation on every bind, and without it iv is null and setAnimation throws.
            ImageView iv = (ImageView) footer.findViewById(R.id.loading);

            Animation a = AnimationUtils.loadAnimation(context, R.anim.loading);
            iv.setAnimation(a);
            a.start();
        }
    }

    /**
     * Example: on a 1080 px wide screen where Util.toPixel(30, context) returns 90, photoSize is
     * (1080 - 90) / 2 = 495.
     */
    private void initForPhotoView(Context context){

        int paddingMargin = Util.toPixel(30, context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        photoSize = (width - paddingMargin)/2;
    }


    /**
     * A footer that is already in the list is ignored. A new one is appended and announced at
     * data.size() plus its footer index.
     */
    public void addFooter(View footer){
        if(!footers.contains(footer)){
            footers.add(footer);
            notifyItemInserted(data.size() + footers.size()-1);
        }
    }

    /**
     * The position is data.size() plus the footer's current index. With 10 rows, removing the
     * first footer notifies position 10.
     */
    public void removeFooter(View footer){
        if(footers.contains(footer)){
            notifyItemRemoved(data.size() + footers.indexOf(footer));
            footers.remove(footer);
        }
    }

    /**
     * When the URL has a query, the value of the last v parameter wins, so the query "v=abc&t=5"
     * gives abc. Without a query, an embed or youtu.be URL yields the text after its last slash. A
     * parse error, or a v parameter with no value, is logged and leaves whatever was found before,
     * or null.
     */
    private String extractYoutubeId(String url) throws MalformedURLException {
        String youtubeId = null;
        try{
            String query = new URL(url).getQuery();
            if (query != null) {
                String[] param = query.split("&");
                for (String row : param) {
                    String[] param1 = row.split("=");
                    if (param1[0].equals("v")) {
                        youtubeId = param1[1];
                    }
                }
            } else {
                if (url.contains("embed") || url.contains("youtu.be")) {
                    youtubeId = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        }catch (Exception e){
            Debug.err(e.toString());
        }

        return youtubeId;
    }

    /**
     * Holds the cell's views and sizes both media views to photoSize wide and half as tall, which
     * is 495 by 247 px in the example above.
     */
    private  final class ViewItemHolder extends RecyclerView.ViewHolder
    {
        VideoView videoView;
        ImageView videoThumbImg;
        ImageView videoTypeIcon;
        TextView videoTitle;
        TextView videoUploadTime;

        private ViewItemHolder(View convertView) {
            super(convertView);
            videoView = (VideoView)convertView.findViewById(R.id.videoView);
            videoThumbImg = (ImageView)convertView.findViewById(R.id.videoThumbImg);

            videoView.getLayoutParams().width = photoSize;
            videoView.getLayoutParams().height = (photoSize/2);
            videoThumbImg.getLayoutParams().width = photoSize;
            videoThumbImg.getLayoutParams().height = (photoSize/2);

            videoTypeIcon = (ImageView)convertView.findViewById(R.id.videoTypeIcon);
            videoTitle = (TextView)convertView.findViewById(R.id.videoTitle);
            videoUploadTime = (TextView)convertView.findViewById(R.id.videoUploadTime);
        }
    }

    /**
     * Its root is the FrameLayout made in onCreateViewHolder, reused as the slot that footer views
     * are moved into.
     */
    private final class ViewFooterHolder extends RecyclerView.ViewHolder
    {
        FrameLayout base;
        private ViewFooterHolder(View convertView) {
            super(convertView);
            base = (FrameLayout) convertView;
        }
    }

}
