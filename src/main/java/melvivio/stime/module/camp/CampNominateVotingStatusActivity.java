/*
 * Shows the results of a nomination vote attached to a camp post. onCreateView reads the camp, the
 * post and a title from the fragment arguments, sets up the toolbar and views, and then calls
 * setNominatingVoteStatus. That method parses the post's "::"-separated vote settings, tallies
 * every voter's responses per candidate code, sorts the candidates by score or count, and fills
 * voteItemArea with one row per candidate. Each row's button opens CampVoteDetailActivity with
 * that candidate's voter opinions. The helpers read the shared fields camp, post and voteTitle, so
 * the early return skips all of them when an argument is missing.
 */
package melvivio.stime.module.camp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampNominatingVoteResponseItem;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostVote;
import melvivio.stime.module.main.BaseFragment;

public class CampNominateVotingStatusActivity extends BaseFragment {
    private Camp           camp;
    private CampPost       post;
    private String         voteTitle;
    private LinearLayout   voteItemArea;

    /**
     * Set to false in setNominatingVoteStatus when the vote hides results and the viewer did not
     * write the post; while it is false, no candidate row is added.
     */
    private Boolean showResult      = true;
    private Boolean isSecret = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.camp_nominate_voting_status,  container, false);

        Bundle bundle = getArguments();
        camp = null;
        post = null;
        if(bundle!=null) {
            camp = (Camp) bundle.getSerializable("camp");
            post = (CampPost) bundle.getSerializable("post");
            voteTitle = bundle.getString("voteTitle");
        }
        // If any argument is missing, only the toast appears and the bare layout is returned
        // without toolbar, views or results, because every later step reads these fields.
        if(camp==null || post==null || voteTitle==null) {
            toast(getString(R.string.info_get_fail_plz_retry_later));
            return root;
        }

        settingToolBar(root);
        bindUIComponents(root);
        setNominatingVoteStatus();
        return root;
    }

    private void settingToolBar(View root) {
        toolbar = (Toolbar)root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)root.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(voteTitle);

        // Making this toolbar the action bar sends the up arrow to onOptionsItemSelected as
        // android.R.id.home.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    private void bindUIComponents(View root) {
        rootArea       = root.findViewById(R.id.rootArea);
        voteItemArea   = (LinearLayout)root.findViewById(R.id.voteItemArea);
    }

    private void setNominatingVoteStatus() {
        // Vote settings as read below: index 2 holds the candidates separated by backticks, index
        // 3 is passed to each row as a flag, index 6 hides results from non-writers, and indices 7
        // and 9 together turn on ranked voting. Length checks guard the trailing optional fields;
        // indices 2 and 3 are read without a check.
        String[] vote = post.getVote().split("::");
        if(vote.length > 6 && vote[6].equals("1") && !post.getWriterID().equals(app.getMyID()))
            showResult = false;

        Boolean isShowOpinion = false;
        // ranked vote: each voter's choices are scored by their order
        Boolean isRankVote = false;
        if(vote.length > 9 && vote[7].equals("1")) {
            isShowOpinion = true;
            if(vote[9].equals("1"))
                isRankVote = true;
        }

        // Only the number of candidates is used; in a ranked vote it is the score given to a first
        // choice.
        String[] candidate = vote[2].split("`");
        // keyList keeps candidate codes in the order they are first seen, candidateInfoList keeps
        // the first name seen for each code, candidateOpinion keeps one map per vote (writer,
        // optional rank and opinion), and responseCallCountAndScore keeps "score" for ranked votes
        // or "count" otherwise.
        ArrayList<String>                                keyList     = new ArrayList<String>();
        HashMap<String, String>                          candidateInfoList  = new HashMap<String, String>();
        HashMap<String, ArrayList<HashMap<String,String>>> candidateOpinion = new HashMap<String, ArrayList<HashMap<String,String>>>();
        HashMap<String, HashMap<String,Integer>>         responseCallCountAndScore = new HashMap<String, HashMap<String,Integer>>();

        for(int i=0; i<post.getVoteStateList().size(); i++) {
            CampPostVote campPostVote = post.getVoteStateList().get(i);
            //인원별 투표들
            if (campPostVote.getResponseNo().contains(";")) {
                // A response containing ";" holds several choices in the voter's order, each
                // written as "code,name" and optionally followed by ":" and an opinion.
                String[] responseNo = campPostVote.getResponseNo().split(";");

                int rank = 1;
                for(int j=0; j<responseNo.length; j++) {
                    HashMap<String, String> opinionMap = new HashMap<>();
                    opinionMap.put("writer", campPostVote.getWriterCampUname());

                    // The limit of 2 keeps any further colons inside the opinion text instead of
                    // splitting it.
                    String[] response = responseNo[j].split(":", 2);

                    String[] detail2 = response[0].split(",");
                    String detailNo = detail2[0];

                    String campUname = detail2[1];

                    if (responseCallCountAndScore.get(detailNo) == null)
                        responseCallCountAndScore.put(detailNo, new HashMap<>());

                    if (candidateOpinion.get(detailNo) == null)
                        candidateOpinion.put(detailNo, new ArrayList<>());

                    if (candidateInfoList.get(detailNo) == null)
                        candidateInfoList.put(detailNo, campUname);

                    if(isRankVote) {
                        opinionMap.put("rank", String.valueOf(rank));

                        HashMap<String, Integer> c   = responseCallCountAndScore.get(detailNo);
                        // Position j earns candidate.length - j points, and totals add up across
                        // voters. With 3 candidates and the choices A;B;C, A gains 3, B gains 2
                        // and C gains 1.
                        int score = c.get("score")!=null?c.get("score")+(candidate.length-j):candidate.length-j;
                        c.put("score", score);
                    } else {
                        HashMap<String, Integer> c   = responseCallCountAndScore.get(detailNo);
                        // In a non-ranked vote every listed choice counts once, whatever its
                        // position.
                        int count = c.get("count")!=null?c.get("count")+1:1;
                        c.put("count", count);
                    }
                    // Advances for each choice so the opinion map records this voter's order,
                    // starting at 1.
                    rank++;

                    if (response.length > 1)
                        opinionMap.put("opinion", response[1]);

                    if (!keyList.contains(detailNo))
                        keyList.add(detailNo);

                    candidateOpinion.get(detailNo).add(opinionMap);
                }
            } else {
                // A response without ";" is a single choice. It is treated like position 0 of a
                // ranked list: rank "1" and the full candidate.length points.
                String[] response = campPostVote.getResponseNo().split(":", 2);

                String[] detail = response[0].split(",");
                String detailNo = detail[0];

                String campUname = detail[1];
                HashMap<String, String> opinionMap = new HashMap<>();
                opinionMap.put("writer", campPostVote.getWriterCampUname());

                if (responseCallCountAndScore.get(detailNo) == null)
                    responseCallCountAndScore.put(detailNo, new HashMap<>());

                if (candidateOpinion.get(detailNo) == null)
                    candidateOpinion.put(detailNo, new ArrayList<>());

                if (candidateInfoList.get(detailNo) == null)
                    candidateInfoList.put(detailNo, campUname);

                if(isRankVote) {
                    opinionMap.put("rank", "1");

                    HashMap<String, Integer> c   = responseCallCountAndScore.get(detailNo);
                    int score = c.get("score")!=null?c.get("score")+candidate.length:candidate.length;
                    c.put("score", score);
                } else {
                    HashMap<String, Integer> c   = responseCallCountAndScore.get(detailNo);
                    int homCall = c.get("count")!=null?c.get("count")+1:1;
                    c.put("count", homCall);
                }

                if (response.length > 1)
                    opinionMap.put("opinion", response[1]);

                if (!keyList.contains(detailNo))
                    keyList.add(detailNo);

                candidateOpinion.get(detailNo).add(opinionMap);
            }
        }

        ArrayList<CampPostNominatingVoteItem> createList = new ArrayList<CampPostNominatingVoteItem>();
        ArrayList<CampNominatingVoteResponseItem> sortList = new ArrayList<>();
        // Each mode fills only its own key, and every code gets at least one increment in that
        // mode, so the comparators below always find a value to compare.
        for(int i=0; i<keyList.size(); i++)
            sortList.add(new CampNominatingVoteResponseItem(keyList.get(i), candidateOpinion.get(keyList.get(i)), responseCallCountAndScore.get(keyList.get(i))));
        // Sorts in descending order. Collections.sort is stable, so tied candidates keep the order
        // in which they first appeared in the votes.
        if(isRankVote)
            Collections.sort(sortList, new Comparator<CampNominatingVoteResponseItem>() {
                @Override
                public int compare(CampNominatingVoteResponseItem item1, CampNominatingVoteResponseItem item2) {
                    return Integer.compare(item2.getResponseInfo().get("score"), item1.getResponseInfo().get("score"));
                }
            });
        else
            Collections.sort(sortList, new Comparator<CampNominatingVoteResponseItem>() {
                @Override
                public int compare(CampNominatingVoteResponseItem item1, CampNominatingVoteResponseItem item2) {
                    return Integer.compare(item2.getResponseInfo().get("count"), item1.getResponseInfo().get("count"));
                }
            });

        // Dense ranking: a row with the same score as the previous row shares its rank, otherwise
        // the rank goes up by one. Scores 9, 9 and 7 are shown as ranks 1, 1 and 2.
        int fr = 1;
        for(int i=0; i<sortList.size(); i++) {
            CampPostNominatingVoteItem voteItem = new CampPostNominatingVoteItem(activity);
            HashMap<String, Integer> ri = sortList.get(i).getResponseInfo();
            String tempKey = sortList.get(i).getUcode();
            String txt = candidateInfoList.get(tempKey);
            ArrayList<HashMap<String, String>> tempList = sortList.get(i).getOpinionArr();
            voteItem.setFinishView(showResult);
            // txt and tempList are captured per row, so each button opens the detail screen with
            // only that candidate's name and voter opinions.
            voteItem.getShowVoteOpinionBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camp", camp);
                    bundle.putSerializable("post", post);

                    bundle.putString("itemTitle", txt);
                    bundle.putSerializable("detailData", tempList);

                    activity.fragmentPush(CampVoteDetailActivity.class, bundle);
                }
            });

            if(isRankVote) {
                // A row is added only when showResult is true or the viewer wrote the post;
                // otherwise the area below is cleared and stays empty.
                if((showResult || post.getWriterID().equals(app.getMyID()))) {
                    voteItem.setVoteState(activity, tempKey, txt, tempList, vote[3].equals("1")?true:false);

                    if (i == 0)
                        voteItem.setFinishRank(getString(R.string.rank_format, String.valueOf(fr)));
                    else {
                        if (Objects.equals(ri.get("score"), sortList.get(i - 1).getResponseInfo().get("score")))
                            voteItem.setFinishRank(getString(R.string.rank_format, String.valueOf(fr)));
                        else
                            voteItem.setFinishRank(getString(R.string.rank_format, String.valueOf(++fr)));
                    }
                    createList.add(voteItem);
                }
            } else
                if((showResult || post.getWriterID().equals(app.getMyID()))) {
                    voteItem.setVoteState(activity, tempKey, txt, tempList, vote[3].equals("1")?true:false);
                    // Non-ranked rows show a count instead of a rank.
                    voteItem.setFinishCount();
                    createList.add(voteItem);
                }
        }
        // Clearing first keeps repeated calls from stacking duplicate rows.
        voteItemArea.removeAllViews();
        for(int j=0; j<createList.size(); j++)
            voteItemArea.addView(createList.get(j));
    }
    @Override
    public void onBack() {
        // Pops this fragment through the hosting activity.
        activity.fragmentFinish(this);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the shared options menu entries that this screen does not use.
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
        // Only the topmost fragment handles the item. Any item that passes this check is consumed
        // by returning true, even if it is not the up arrow.
        if(!(activity.getTopFragment() instanceof CampNominateVotingStatusActivity))
            return false;

        if (item.getItemId() == android.R.id.home)
            onBack();
        return true;
    }
}
