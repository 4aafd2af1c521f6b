/*
 * Binds a RecyclerView of camp events. Each row shows the event banner, title, air time, an on-air
 * marker and, if the event has bottom ads, a ViewPager of them that advances on its own. A
 * CountDownTimer per holder moves the pager one page every 5 seconds. The page listener keeps the
 * pager inside a middle band of indices by jumping without animation, and restarts the timer.
 * Timers are cancelled when a row is recycled or rebound without ads. Tapping the banner opens a
 * run/join menu for the event owner or a camp leader who is a member; anyone else goes straight to
 * joining.
 */
package melvivio.stime.module.camp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.adapter.PlayBottomAdPagerAdapter;
import melvivio.stime.module.event.admin.AdminPlayWebActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Util;

public class CampEventAdapter extends RecyclerView.Adapter {
    /**
     * Request code passed to activity.push when the owner chooses to run the event.
     */
    private static final int EVENT_RUN = 18;
    private MainActivity activity;
    private BaseApp app;
    private LayoutInflater layoutInflater;

    private ArrayList<SimpleEvent> data;
    private int layoutId;
    private Camp camp;

    public CampEventAdapter(Context context, Camp camp, ArrayList<SimpleEvent> data) {
        activity = (MainActivity)context;
        this.camp = camp;
        this.data = data;
        layoutId = R.layout.camp_event_cell;
        app = (BaseApp)context.getApplicationContext();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns null for an empty list. For an out-of-range position on a non-empty list, data.get
     * throws.
     */
    public SimpleEvent getItem(int position) {

        if(data.isEmpty() || data.size() <= 0)
            return null;
        else
            return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(layoutId, parent, false);
        return new ViewItemHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A row that scrolled away stops advancing its ads; the next bind starts a new timer.
        if (holder instanceof ViewItemHolder && ((ViewItemHolder) holder).bottomAdTimer != null) {
            ((ViewItemHolder) holder).bottomAdTimer.cancel();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewItemHolder) {
            final ViewItemHolder eventAdHolder = (ViewItemHolder)holder;
            // A fresh Event is built from the SimpleEvent on each bind. The timer, page listener
            // and click listener below all capture this object.
            final Event event = new Event(data.get(position));

            // Without metadata, no banner load is started.
            if(app.metaDataExist()) {
                String banner = event.getBanner();
                String subImgUrl = String.format("%s%s%s"
                        , BaseApp.getMetaData().getSubImgHost()
                        , BaseApp.getMetaData().getImgDir("room")
                        , banner
                );

                // If the banner already contains the room image directory, it is treated as a path
                // and joined to the main image host with "/". Otherwise it is treated as a file
                // name and appended to the sub image host plus the room directory.
                String imageUrl = banner.contains(BaseApp.getMetaData().getImgDir("room"))
                        ? String.format("%s/%s"
                        ,BaseApp.getMetaData().getMainImgHost(), banner)
                        : subImgUrl;
                Glide
                        .with(activity.getApplicationContext())
                        .load(imageUrl)
                        .fitCenter()
                        .error(R.drawable.default_event)
                        .into(eventAdHolder.banner);
            }
            int width, height;
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            // getRealSize, available from API 17, includes the area taken by system bars; older
            // devices fall back to getSize.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                display.getRealSize(size);
            else
                display.getSize(size);

            width = size.x;
            height = size.y;

            // Uses the shorter screen side, so the height is the same in either orientation.
            // Example: 1080 x 2340 gives 1080, and the ad pager is 216 px tall.
            int screenSize = (width > height) ? height : width;
            eventAdHolder.eventListAd.getLayoutParams().height = screenSize / 5;


            if ((event.getBottomAdList() != null) && (!event.getBottomAdList().isEmpty())) {
                eventAdHolder.eventListAd.setVisibility(View.VISIBLE);

                // A recycled holder may still have a timer and page listener from its previous event.
                if (eventAdHolder.bottomAdTimer != null) {
                    eventAdHolder.bottomAdTimer.cancel();
                }
                eventAdHolder.eventListAd.clearOnPageChangeListeners();

                PlayBottomAdPagerAdapter pagerAdapter = new PlayBottomAdPagerAdapter(
                        activity,
                        event.getBottomAdList(),
                        event.getDownloadedBottomAdImgList(),
                        false);

                eventAdHolder.eventListAd.setAdapter(pagerAdapter);
                // Starts at index n, the ad count. This is the first page of the band [n, 2n) that
                // onPageSelected holds the pager in.
                eventAdHolder.eventListAd.setCurrentItem(event.getBottomAdList().size());

                pagerAdapter.notifyDataSetChanged();

                // Counts down 5000 ms; the 1000 ms ticks are unused. onFinish moves one page
                // forward, which fires onPageSelected, which restarts this timer, so the ads keep
                // cycling.
                eventAdHolder.bottomAdTimer = new CountDownTimer(5000, 1000) {

                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {

                        // Example with 3 ads: from currentPosition 0 it selects 1, which
                        // onPageSelected moves to 4. Later steps go 4 to 5, then 5 to 6, which is
                        // moved back to 3.
                        if (eventAdHolder.currentPosition == event.getBottomAdList().size() - 1) {
                            eventAdHolder.eventListAd.setCurrentItem(0);
                        } else {
                            eventAdHolder.eventListAd.setCurrentItem(eventAdHolder.currentPosition + 1);
                        }
                    }
                };

                eventAdHolder.bottomAdTimer.start();

                eventAdHolder.eventListAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                        // Saved before any jump so the timer knows the page to advance from. The
                        // jump's own setCurrentItem fires this method again and overwrites it with
                        // the index inside the band.
                        eventAdHolder.currentPosition = i;

                        int realAdvertCount = event.getBottomAdList().size();

                        // Pages below n are moved forward by n, and pages at 2n or above are moved
                        // back by n, both without animation. This keeps the visible ad the same
                        // while the index stays within [n, 2n), so swiping never reaches either
                        // end.
                        if (i < realAdvertCount) {
                            eventAdHolder.eventListAd.setCurrentItem(i + realAdvertCount, false);
                        } else if (i >= (realAdvertCount * 2)) {
                            eventAdHolder.eventListAd.setCurrentItem(i - realAdvertCount, false);
                        }

                        // Restarting on every selection, manual swipes included, gives each page a
                        // full 5 seconds.
                        if (eventAdHolder.bottomAdTimer != null) {
                            eventAdHolder.bottomAdTimer.cancel();
                            eventAdHolder.bottomAdTimer.start();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

            } else {
                eventAdHolder.eventListAd.setVisibility(View.GONE);

                if (eventAdHolder.bottomAdTimer != null) {
                    eventAdHolder.bottomAdTimer.cancel();
                }
            }


            eventAdHolder.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // && binds tighter than ||, so the menu appears for the event owner, or for a
                    // camp member who is in the camp's leader group.
                    if(event.isOwner(app.getMyID()) ||
                        camp.isMemberMe() && camp.isCampLeaderGroup(app.getMyID())) {
                        showEventOwnerJoinList(event);
                    }else {
                        // A quiz with no homepage starts play directly through BaseApp with a copy
                        // of the event. Every other event opens its detail screen.
                        if(event.getType().contains("quiz")&&(event.getHomepage() == null || event.getHomepage().isEmpty())) {
                            app.setEvent(new Event(event));
                            app.pushPlayActivity();
                        }else {
                            Bundle b = new Bundle();
                            b.putSerializable("event", event);
                            activity.fragmentPush(EventDetailActivity.class, b);
                        }
                    }
                }
            });

            eventAdHolder.title.setText(event.getTitle());
            eventAdHolder.airTime.setText(event.getAirTime());

            if(app.isEventOnAir(event.getID())) {
                eventAdHolder.onAir.setVisibility(View.VISIBLE);
            }else {
                eventAdHolder.onAir.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a two-item dialog, run and join. The tapped item is identified by comparing its text
     * with the string resources. Run pushes AdminPlayWebActivity with the room number, camp number
     * and event, using request code EVENT_RUN. Join follows the same quiz-or-detail rule as a
     * non-owner banner tap.
     */
    public void showEventOwnerJoinList(final Event event) {

        final String[] items = {
                activity.getString(R.string.event_run),
                activity.getString(R.string.event_join)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if(items[pos].equals(activity.getString(R.string.event_run))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("roomNo", event.getNo());
                    bundle.putString("cafeNo", event.getCampNo());
                    bundle.putSerializable("event", event);

                    activity.push(AdminPlayWebActivity.class, bundle, "message", EVENT_RUN);
                } else if(items[pos].equals(activity.getString(R.string.event_join))) {
                    if(event.getType().contains("quiz")&&(event.getHomepage() == null || event.getHomepage().isEmpty())) {
                        app.setEvent(new Event(event));
                        app.pushPlayActivity();
                    }else {
                        Bundle b = new Bundle();
                        b.putSerializable("event", event);
                        activity.fragmentPush(EventDetailActivity.class, b);
                    }
                } else if(items[pos].equals(activity.getString(R.string.event_delete))) {
                    Util.confirm(activity, R.string.event_del_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            }
        });

        AlertDialog dialog = builder.create();

        if(dialog.getListView().isItemChecked(2)) {
            Debug.log("isChecked");
        }

        dialog.show();
    }

    /**
     * Besides its views, the holder keeps the per-row ad state that the timer and the page
     * listener share.
     */
    private final class ViewItemHolder extends RecyclerView.ViewHolder{
        ImageView banner, onAir;
        TextView title, airTime;
        ViewPager eventListAd;

        CountDownTimer bottomAdTimer;
        /**
         * Last pager index reported by onPageSelected, read by the timer's onFinish. It is not
         * reset on rebind.
         */
        int currentPosition = 0;

        private ViewItemHolder(View itemView) {
            super(itemView);

            banner = itemView.findViewById(R.id.banner);
            onAir = itemView.findViewById(R.id.onAir);
            title = itemView.findViewById(R.id.titleText);
            airTime = itemView.findViewById(R.id.airTimeText);
            eventListAd = itemView.findViewById(R.id.eventListAd);
        }
    }
}
