/*
 * Shows the opinion list for one vote option of a camp post. The camp, post, title and row data
 * arrive as fragment arguments; the rows go straight to a CampVoteOpinionAdapter. The post's
 * "::"-separated vote string then sets three flags on that adapter: whether results show, whether
 * comments are used and whether voting is secret.
 */
package melvivio.stime.module.camp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampVoteOpinionAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.main.BaseFragment;

public class CampVoteDetailActivity extends BaseFragment {

    private Camp camp = null;
    private CampPost post = null;
    private String itemTitle;
    private ListView listView;
    private CampVoteOpinionAdapter adapter;

    /**
     * Starts as an empty list, so the adapter still gets a list when no arguments were given.
     */
    private ArrayList<HashMap<String, String>> detailData = new ArrayList<>();
    private Boolean showResult = true;
    private Boolean useComment = false;
    private Boolean isSecret = false;

    public CampVoteDetailActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.camp_post_emotion_list, container, false);
        Bundle savedData = getArguments();
        camp = null;
        post = null;

        if (savedData != null) {
            camp = (Camp) savedData.getSerializable("camp");
            post = (CampPost) savedData.getSerializable("post");
            itemTitle = savedData.getString("itemTitle");
            detailData = (ArrayList<HashMap<String, String>>) savedData.getSerializable("detailData");
        }
        // Missing data only raises a toast; the screen is still built, and setVoteOptions skips
        // its work when the post is null.
        if (camp == null || post == null || itemTitle == null) {
            toast(getString(R.string.info_get_fail_plz_retry_later));
        }

        settingToolBar(view);

        // The adapter is made in bindUIComponents, so it must run before setVoteOptions sets flags
        // on it; the refresh afterwards redraws the rows with those flags.
        bindUIComponents(view);
        bindListeners();
        setVoteOptions();

        adapter.notifyDataSetChanged();

        return view;
    }

    private void settingToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(itemTitle);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(final View view) {
        rootArea = view.findViewById(R.id.rootArea);

        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new CampVoteOpinionAdapter(activity, detailData);

        listView.setAdapter(adapter);
    }

    /**
     * Example: with "a::b::c::1::d::e::0" the length is 7 and field 6 is "0", so showResult stays
     * true; field 3 is "1", so isSecret becomes true; field 10 is absent, so useComment stays
     * false.
     */
    private void setVoteOptions() {
        if (post == null) {
            return;
        }
        String vote[] = post.getVote().split("::");
        // Field 6 set to "1" hides results from everyone but the post's writer; the length check
        // keeps short strings from going out of bounds.
        if (vote.length > 6 && vote[6].equals("1") && !post.getWriterID().equals(app.getMyID())) {
            showResult = false;
        }

        if (vote.length > 10 && vote[10].equals("1")) {
            useComment = true;
        }

        // isSecret is read only while results are shown; otherwise it keeps its default of false.
        if (showResult) {
            isSecret = vote.length > 3 && vote[3].equals("1") ? true : false;
        }

        adapter.setShowResult(showResult);
        adapter.setIsComment(useComment);
        adapter.setIsSecret(isSecret);
    }

    private void bindListeners() {

    }

    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    /**
     * Hides every shared menu action so only the back arrow is left on this screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.newPost).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.del).setVisible(false);
        menu.findItem(R.id.restore).setVisible(false);
        menu.findItem(R.id.playWriteMore).setVisible(false);
        menu.findItem(R.id.inviteMore).setVisible(false);
        menu.findItem(R.id.moveToCamp).setVisible(false);
        menu.findItem(R.id.rightMenuOpen).setVisible(false);
        menu.findItem(R.id.campPostSearch).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false when another fragment is on top, leaving the event to that fragment;
        // otherwise every item is consumed, and only home does anything.
        if (!(activity.getTopFragment() instanceof CampVoteDetailActivity)) {
            return false;
        }

        if (item.getItemId() == android.R.id.home) {
            onBack();
        }

        return true;
    }

}
