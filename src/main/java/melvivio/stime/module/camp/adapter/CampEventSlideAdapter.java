/*
 * Builds the pages of a ViewPager that slides through a camp's events, one page for each entry in
 * the data list. Each entry is cast to SimpleEvent and wrapped in an Event. A page shows a banner
 * loaded with Glide, the title, the overview text and an on-air mark. Tapping the page or its
 * banner does one of three things: it opens a run/join chooser for the event owner or a camp
 * member in the leader group, starts play directly for a quiz with no homepage, or otherwise
 * pushes the event detail screen. Pages are inflated fresh for each position and removed when the
 * pager destroys them.
 */
package melvivio.stime.module.camp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.admin.AdminPlayWebActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.SimpleEvent;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.GlideApp;

public class CampEventSlideAdapter extends PagerAdapter {

    private BaseFragment baseFrag;
    private BaseApp app;
    private MainActivity activity;
    private Context context;
    private ArrayList<Object> data;
    private LayoutInflater inflater;

    /**
     * Passed to activity.push along with the admin play screen when run is chosen in the owner
     * dialog.
     */
    private static final int EVENT_RUN = 18;

    /**
     * The context must be a MainActivity and its application a BaseApp, because both are cast
     * here. baseFrag must be a CampMainActivity for getCamp to work.
     */
    public CampEventSlideAdapter(Context context, BaseFragment baseFrag, ArrayList<Object> data) {
        activity = (MainActivity) context;

        this.context = context;
        this.baseFrag = baseFrag;
        this.data = data;
        this.app = (BaseApp) context.getApplicationContext();
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads the camp from the hosting fragment on each call, so click handlers see the camp as it
     * is at click time. It throws ClassCastException if baseFrag is not a CampMainActivity.
     */
    public Camp getCamp() {
        return ((CampMainActivity) baseFrag).getCamp();
    }

    /**
     * Only swaps the list reference. As with any PagerAdapter, the page count refreshes only after
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<Object> data) {
        this.data = data;
    }

    public void setData() {

    }

    /**
     * A null list gives zero pages instead of failing.
     */
    @Override
    public int getCount() {
        if (data == null)
            return 0;
        else
            return data.size();
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity comparison matches a
     * page to its key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A new cell is inflated for every page, with no reuse. Every entry in data must be a
        // SimpleEvent, or the cast below throws.
        View cellView = inflater.inflate(R.layout.camp_eventslide_cell, null);
        ImageView banner = (ImageView) cellView.findViewById(R.id.banner);
        ImageView onAir = (ImageView) cellView.findViewById(R.id.onAir);
        TextView titleText = (TextView) cellView.findViewById(R.id.titleText);
        TextView airTimeText = (TextView) cellView.findViewById(R.id.airTimeText);
        LinearLayout cellLayout = cellView.findViewById(R.id.layout_eventslide_cell);
        SimpleEvent event = (SimpleEvent) data.get(position);
        final Event eventAd = new Event(event);

        // Without metadata the banner is not loaded and keeps whatever the layout shows.
        if (app.metaDataExist()) {
            String banner_url = eventAd.getBanner();
            // By default the URL is image host + room image directory + banner name. When the
            // banner already contains the room directory, it becomes host + '/' + banner instead,
            // so the directory is not added twice.
            String unsubBannerUrl = String.format("%s%s%s",
                    BaseApp.getMetaData().getSubImgHost(),
                    BaseApp.getMetaData().getImgDir("room"),
                    banner_url);

            if (banner_url.contains(BaseApp.getMetaData().getImgDir("room")))
                unsubBannerUrl = String.format("%s/%s", BaseApp.getMetaData().getSubImgHost(), banner_url);

            String finalBannerUrl = unsubBannerUrl;
            GlideApp.with(context)
                    .load(finalBannerUrl)
                    .error(R.drawable.default_event)
                    .fitCenter()
                    .into(banner);
        }

        // Checks run in order. If a play move is in progress, only a toast is shown. The event
        // owner, or a camp member in the leader group, gets the run/join dialog. A quiz event with
        // a null or empty homepage is stored on the app and the play screen is pushed. Any other
        // event opens the detail screen with the event in a Bundle.
        cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.getPlayMoveFlag()) {

                    if (eventAd.isOwner(app.getMyID()) || (getCamp().isMemberMe() && getCamp().isCampLeaderGroup(app.getMyID()))) {
                        showEventOwnerJoinList(eventAd);
                    } else if (eventAd.getEvType().contains("quiz") && (eventAd.getHomepage() == null || eventAd.getHomepage().isEmpty())) {
                        app.setEvent(eventAd);
                        app.pushPlayActivity();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("event", eventAd);
                        activity.fragmentPush(EventDetailActivity.class, bundle);
                    }
                } else
                    app.toast(app.getString(R.string.already_join));
            }
        });

        // The banner has the same routing as the cell layout, so a tap on either area behaves the
        // same.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.getPlayMoveFlag()) {

                    if (eventAd.isOwner(app.getMyID()) || (getCamp().isMemberMe() && getCamp().isCampLeaderGroup(app.getMyID()))) {
                        showEventOwnerJoinList(eventAd);
                    } else if (eventAd.getEvType().contains("quiz") && (eventAd.getHomepage() == null || eventAd.getHomepage().isEmpty())) {
                        app.setEvent(eventAd);
                        app.pushPlayActivity();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("event", eventAd);
                        activity.fragmentPush(EventDetailActivity.class, bundle);
                    }
                } else
                    app.toast(app.getString(R.string.already_join));
            }
        });

        // Both texts are kept to one line and cut with an ellipsis at the end when too long.
        titleText.setText(eventAd.getTitle());
        titleText.setSelected(true);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        airTimeText.setText(eventAd.getOverview());
        airTimeText.setSelected(true);
        airTimeText.setSingleLine(true);
        airTimeText.setFocusable(true);
        airTimeText.setEllipsize(TextUtils.TruncateAt.END);

        // The on-air mark follows the app's on-air check for this event ID, with both visibilities
        // set explicitly.
        if (app.isEventOnAir(eventAd.getID()))
            onAir.setVisibility(View.VISIBLE);
        else
            onAir.setVisibility(View.GONE);

        ((ViewPager) container).addView(cellView, 0);

        return cellView;
    }

    /**
     * Removes the same view that instantiateItem added and returned as the key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Shows a two-item list dialog, run first and join second. The choice is matched by comparing
     * the label text against the resource strings, so if both strings were equal the run branch
     * would always be taken.
     */
    public void showEventOwnerJoinList(Event event) {
        final String[] items = new String[]{activity.getString(R.string.event_run), activity.getString(R.string.event_join)};

        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(activity.getString(R.string.event_run))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("roomNo", event.getNo());
                    bundle.putString("cafeNo", event.getCampNo());
                    bundle.putSerializable("event", event);
                    // Run opens the admin play screen with the room number, the camp number and
                    // the event, passing EVENT_RUN.
                    activity.push(AdminPlayWebActivity.class, bundle, "message", EVENT_RUN);
                } else if (items[which].equals(activity.getString(R.string.event_join))) {
                    // Join applies the same quiz rule as a direct tap: a quiz with no homepage
                    // goes to play, and everything else goes to the detail screen.
                    if (event.getEvType().contains("quiz") && (event.getHomepage() == null || event.getHomepage().isEmpty())) {
                        app.setEvent(new Event(event));
                        app.pushPlayActivity();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("event", event);
                        activity.fragmentPush(EventDetailActivity.class, bundle);
                    }
                }
            }
        });
        ab.create();
        ab.show();
    }
}
