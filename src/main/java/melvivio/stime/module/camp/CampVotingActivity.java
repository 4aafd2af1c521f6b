/*
 * Renders a camp post's vote from the "::"-separated string in post.getVote(), either as an
 * item-choice ballot or as a member-nominating ballot, tallies the responses in
 * post.getVoteStateList(), and lets the viewer submit, change or close the vote over HTTP.
 * onCreateView checks the arguments, binds the views and calls init, which starts the member-list
 * load used for autocomplete and then picks a setup method from field 11. Each setup method
 * chooses an in-progress or a finished layout from the state field and the end time. It also wires
 * voteDoBtn and voteFinishBtn, whose handlers reach addVote, updateVote or finishVote through the
 * top fragment.
 */
package melvivio.stime.module.camp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampVoteAutoCompleteAdapter;
import melvivio.stime.module.camp.listener.CampPostClickListener;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.camp.object.CampNominatingVoteResponseItem;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostComment;
import melvivio.stime.module.camp.object.CampPostVote;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampVotingActivity extends BaseFragment implements CampPostClickListener {
    private Camp camp;
    private CampPost post;
    private TextView votePeriod, voteTitle, voteState, voteNoCount, multiVoteText, voteTotal, nominateVotingStatus;
    private Button voteDoBtn, voteFinishBtn;
    private ImageView voteIcon;
    private LinearLayout voteItemArea, finishInfoArea;
    /**
     * Members offered for autocomplete in nominating ballots: page 1 from loadMemberList plus
     * later pages from loadMoreMemberList, keeping only members that are not deleted and whose
     * state is "2".
     */
    private ArrayList<CampMember> memberData = new ArrayList<>();
    /**
     * Buffer that each searchMemberList response refills after clearing it. The same list instance
     * is handed to whichever nominating item asked for the search.
     */
    private ArrayList<CampMember> searchMemberData = new ArrayList<>();
    /**
     * Paging guard for loadMoreMemberList. It starts true so that no "more" page is requested
     * before page 1 arrives, becomes false once page 1 loads, and becomes true again when a page
     * comes back empty.
     */
    private boolean atlast = true;
    /**
     * Read by onPrepareOptionsMenu to show or hide the save item. Either setup method clears it
     * when the vote is finished or when the viewer's ballot is locked.
     */
    private Boolean showSaveBtn = true;
    /**
     * Next page number that loadMoreMemberList requests. loadMemberList fetches page 1 and then
     * sets this to 2, and each non-empty later page adds 1.
     */
    private int page = 1;

    /**
     * Reads the "camp", "post" and "requestCode" arguments. If either object is missing or has an
     * empty number, it shows a toast and finishes the fragment without binding any views, but it
     * still returns the inflated layout. Otherwise it sets up the toolbar, views and listeners
     * before init, because init writes into those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.camp_voting, container, false);

        Bundle bundle = getArguments();
        camp = null;
        post = null;
        if (bundle != null) {
            camp = (Camp) bundle.getSerializable("camp");
            post = (CampPost) bundle.getSerializable("post");
            requestCode = bundle.getInt("requestCode");
        }
        // An empty number fails here just as null does, so every later request can assume
        // camp.getNo() and post.getNo() are non-empty.
        if (camp == null || camp.getNo() == null || camp.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
        } else if (post == null || post.getNo() == null || post.getNo().isEmpty()) {
            toast(R.string.temporary_cannot_connect);
            activity.fragmentFinish(this);
        } else {
            settingToolBar(view);
            bindUIComponents(view);
            bindListeners();
            init();
        }

        return view;
    }

    /**
     * Installs the layout's toolbar as the support action bar with a back arrow and the "vote"
     * title. setHasOptionsMenu makes onPrepareOptionsMenu and onOptionsItemSelected run for this
     * fragment.
     */
    private void settingToolBar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.vote));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }
    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);
        voteTitle = view.findViewById(R.id.voteTitle);
        voteIcon = view.findViewById(R.id.voteIcon);
        voteState = view.findViewById(R.id.voteState);
        voteTotal = view.findViewById(R.id.voteTotal);
        votePeriod = view.findViewById(R.id.votePeriod);
        multiVoteText = view.findViewById(R.id.multiVoteText);
        voteItemArea = view.findViewById(R.id.voteItemArea);
        finishInfoArea = view.findViewById(R.id.finishInfoArea);
        voteDoBtn = view.findViewById(R.id.voteDoBtn);
        voteFinishBtn = view.findViewById(R.id.voteFinishBtn);
        voteNoCount = view.findViewById(R.id.voteNoCount);
        nominateVotingStatus = view.findViewById(R.id.nominateVotingStatus);
    }
    private void bindListeners() {
        // Opens the nominating-vote status screen with the camp, the post and the title as
        // currently shown. Only nominatingVoteSetting makes this view visible, and only while that
        // vote is in progress.
        nominateVotingStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("camp",camp);
                bundle.putSerializable("post",post);
                bundle.putString("voteTitle",voteTitle.getText().toString());
                activity.fragmentPush(CampNominateVotingStatusActivity.class,bundle);
            }
        });
    }
    /**
     * Starts the asynchronous member load without waiting for it, so memberData can still be empty
     * when nominating items first receive it. It then clears earlier item views, splits the vote
     * string, and dispatches on field 11: "1" selects nominatingVoteSetting, and anything else,
     * including a string with fewer than 12 fields, selects defaultVoteSetting.
     */
    private void init() {
        //유저 정보 로딩해오기 - 닉네임 자동완성 처리 위해서 멤버 정보를 미리 가져옴
        loadMemberList();
        voteItemArea.removeAllViews();
        String vote = post.getVote();
        // With an empty vote string no items are added and the layout keeps its default state.
        if (vote.isEmpty()) {
            return;
        }
        String[] voteArr = vote.split("::");
        // A string made only of separators, such as "::::", splits into a zero-length array, which
        // is the case this check catches.
        if (voteArr.length <= 0) {
            toast(getString(R.string.info_get_fail_plz_retry_later));
            return;
        }
        if (voteArr.length > 11 && voteArr[11].equals("1")) {
            //nominating vote - 후보지 정하는 투표 방식
            nominatingVoteSetting(voteArr);
        } else {
            //default vote - 기존의 투표 방식
            defaultVoteSetting(voteArr);
        }
    }
    //기존 투표 방식
    public void defaultVoteSetting(String[] voteArr) {
        //투표 기본 세팅2 - 투표 디스플레이 관련 세팅
        HashMap<String,ArrayList<HashMap<String,String>>> voteOpinionArr = new HashMap<>();
        // rankArr holds one {index, score} map per item, stored at that item's position until it
        // is sorted for display. voteOpinionArr, declared just above, maps an item index written
        // as a string to that item's response records, each with "writer" and optionally "rank"
        // and "opinion".
        ArrayList<HashMap<String,Integer>> rankArr = new ArrayList<>();
        Boolean anonimous;
        // The flag is false only when field 6 is "1" and the viewer is not the post writer. When
        // it is false, the total and the per-item state stay unset and finished results stay
        // hidden from that viewer.
        if (voteArr.length > 6 && voteArr[6].equals("1") && !post.getWriterID().equals(app.getMyID())) {
            anonimous = false;
        } else {
            anonimous = true;
        }
        int multiVoteCount = 0;
        String voteNo = "";
        // Field 0 is the state. Later checks test it with contains("1") and contains("0") rather
        // than equality.
        String state = voteArr[0];

        voteTitle.setText(Define.voteDec(voteArr[1]));
        if (anonimous) {
            voteTotal.setText(activity.getString(R.string.vote_join_text, post.getVoteCount()));
        }

        Boolean multiVoteFlag = false;
        Boolean rankFlag = false;
        // Multi-select needs at least 10 fields with field 7 equal to "1". Field 8 is the
        // selection limit, and an unparseable value throws out of this method. Field 9 "0" means a
        // plain multi-select, and any other value means a ranked vote.
        if (voteArr.length > 9 && voteArr[7].equals("1")) {
            multiVoteCount = Integer.parseInt(voteArr[8]);

            if (voteArr[9].equals("0")) {
                multiVoteText.setText(getString(R.string.multi_vote_guide,multiVoteCount));
            } else {
                rankFlag = true;
                multiVoteText.setText(getString(R.string.rank_vote_guide,multiVoteCount));
            }
            multiVoteText.setVisibility(View.VISIBLE);
            multiVoteFlag = true;
        }
        Boolean voteOpinion = false;
        // Field 10 "1" turns on per-item opinion fields for both input and results.
        if (voteArr.length > 10 && voteArr[10].equals("1")) {
            voteOpinion = true;
        }

        // voteItemList keeps the item views in parse order, so an item's index is its position
        // among the non-empty segments. selectItems records the selected indices in the order they
        // were checked, and in a ranked vote that order is the ranking.
        final ArrayList<CampPostVoteItem> voteItemList = new ArrayList<>();

        // Items are separated by backticks. A segment like "Red#u#c7#&a.jpg:x" yields the text
        // "Red", the owner code "c7" and the photo file "a.jpg". Without "#u#" the code is empty,
        // and without "#&" there is no photo.
        String[] voteItemArr = voteArr[2].split("`");
        final ArrayList<String> voteItemDataList = new ArrayList<>();
        final ArrayList<Integer> selectItems = new ArrayList<>();
        int voteUser = 0;
        // Empty segments, such as the one after a trailing backtick, are skipped and do not
        // advance voteUser, so item indices stay contiguous from 0.
        for (String voteData : voteItemArr) {
            if (!voteData.isEmpty()) {
                voteItemDataList.add(voteData);
                String[] voteInfoArr = voteData.split("#&");
                String[] voteItem = voteInfoArr[0].split("#u#");
                String itemText = voteItem[0];
                final String uCode = voteItem.length > 1 ? voteItem[1] : "";
                String photo = "";
                // A photo URL is built only if the item has a "#&" part and metadata is loaded. It
                // joins the metadata scheme, the camp host and the "cafe_post_vote" view path, and
                // passes the text before the first ":" as fname.
                if (voteInfoArr.length > 1 && app.metaDataExist()) {
                    MetaData metaData = BaseApp.getMetaData();
                    photo = String.format("%s://%s%s?fname=%s", metaData.getScheme(),camp.getHost(),metaData.getViewUrls("cafe_post_vote"),voteInfoArr[1].split(":")[0]);
                }

                final CampPostVoteItem voteItem1 = new CampPostVoteItem(activity);
                voteItem1.setItem(itemText, photo);
                voteItemArea.addView(voteItem1);
                voteItemList.add(voteItem1);

                // Tapping the row flips the checkbox, and the flip runs the checkbox listener
                // below, so a row tap and a box tap follow the same rules.
                voteItem1.getVoteInfoArea().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voteItem1.getCheckBox().isChecked()) {
                            voteItem1.getCheckBox().setChecked(false);
                        } else {
                            voteItem1.getCheckBox().setChecked(true);
                        }
                    }
                });
                // The loop variables are copied into final locals so the anonymous listener can
                // capture them. voteUser2 is this item's index.
                final int voteUser2 = voteUser;
                final int multiCnt = multiVoteCount;
                final Boolean multiVote = multiVoteFlag;
                final Boolean rankVote = rankFlag;
                final Boolean voteOpinion2 = voteOpinion;
                voteItem1.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // An item that carries the viewer's own code cannot be chosen: the box is
                        // unchecked again and a toast explains why.
                        if (!uCode.isEmpty() && uCode.equals(app.getMyCode())) {
                            toast(getString(R.string.cannot_vote_yourself));
                            buttonView.setChecked(false);
                            return;
                        }

                        if (multiVote) {
                            if (buttonView.isChecked()) {
                                // The limit is checked before the index is added. With a limit of
                                // 3 and three items already chosen, a fourth check is reverted and
                                // the multi_vote_msg toast shows the limit.
                                if (multiCnt > selectItems.size()) {
                                    selectItems.add(voteUser2);
                                    if (voteOpinion2) {
                                        voteItemList.get(voteUser2).showVoteOpinion();
                                    }
                                    // Rank labels follow the selection order. Checking items 2, 0
                                    // and 3 in that order labels them 1, 2 and 3.
                                    if (rankVote) {
                                        for (int i = 0; i < selectItems.size(); i++) {
                                            CampPostVoteItem tmpItem = voteItemList.get(selectItems.get(i));
                                            tmpItem.setRankText(getString(R.string.vote_rank, (i+1)));
                                        }
                                    }
                                } else {
                                    buttonView.setChecked(false);
                                    toast(getString(R.string.multi_vote_msg, multiCnt));
                                }
                            } else {
                                // Unchecking clears this item's rank label, and also its opinion
                                // text and field when opinions are on, before the index is
                                // removed.
                                voteItemList.get(voteUser2).delRankText();
                                if (voteOpinion2) {
                                    voteItemList.get(voteUser2).getOpinionView().setText("");
                                    voteItemList.get(voteUser2).hideVoteOpinion();
                                }
                                // indexOf followed by remove(int) removes the element whose value
                                // is this index; remove(Integer) would do the same. With
                                // selectItems [2,0,3], unchecking item 0 leaves [2,3], which the
                                // loop below relabels 1 and 2.
                                selectItems.remove(selectItems.indexOf(voteUser2));

                                if (rankVote) {
                                    for (int i = 0; i < selectItems.size(); i++) {
                                        CampPostVoteItem tmpItem = voteItemList.get(selectItems.get(i));
                                        tmpItem.setRankText(getString(R.string.vote_rank, (i+1)));
                                    }
                                }
                            }
                        } else {
                            // In single-select mode, checking one item unchecks all the others,
                            // whose listener calls do nothing because they arrive unchecked. The
                            // chosen item's opinion field is emptied and shown. selectItems is not
                            // used in this mode.
                            if (buttonView.isChecked()) {
                                //단일 선택인 경우, 다른 선택을 해제
                                for (int i = 0 ; i < voteItemList.size() ; i++) {
                                    if (i != voteUser2) {
                                        voteItemList.get(i).getCheckBox().setChecked(false);
                                        if (voteOpinion2) {
                                            voteItemList.get(i).hideVoteOpinion();
                                        }
                                    } else {
                                        if (voteOpinion2) {
                                            voteItemList.get(i).getOpinionView().setText("");
                                            voteItemList.get(i).showVoteOpinion();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                // Tapping an item photo opens ZoomImageActivity with this item's index and type
                // "vote".
                final int voteUser3 = voteUser;
                voteItem1.getPhotoView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("camp",camp);
                        bundle.putSerializable("post",post);
                        bundle.putInt("index",voteUser3);
                        bundle.putString("type","vote");
                        activity.fragmentPush(ZoomImageActivity.class, bundle);
                    }
                });

                // Incremented only for non-empty segments, so it stays equal to
                // voteItemList.size() after each add.
                voteUser++;
            }
        }

        //보기별 유저 지정 및 투표 처리
        for (int i = 0; i < voteItemList.size() ; i++) {
            // Seeds every item with score 0 and an empty opinion list, so that items with no
            // responses still take part in ranking and have a list for the detail screen.
            HashMap<String,Integer> rankingInfo = new HashMap<>();
            rankingInfo.put("index",i);
            rankingInfo.put("score",0);
            rankArr.add(i,rankingInfo);

            ArrayList<HashMap<String,String>> tmpOpinion = new ArrayList<>();
            voteOpinionArr.put(String.valueOf(i),tmpOpinion);
        }

        // Each response's getResponseNo() holds either a multi form "idx:opinion;idx:opinion;",
        // recognised by the ";", or a single form "idx" or "idx:opinion". These are the formats
        // voteDoBtn builds below.
        for (int i = 0 ; i < post.getVoteStateList().size() ; i++) {
            CampPostVote campPostVote = post.getVoteStateList().get(i);
            if (campPostVote.getResponseNo().contains(";")) { //복수 투표 처리
                String[] votes = campPostVote.getResponseNo().split(";");

                // tmpRank is the 1-based position stored as "rank" in the opinion record. It is
                // not advanced for entries skipped as out of range, although j still is.
                int tmpRank = 1;
                for (int j = 0 ; j < votes.length; j++) {
                    HashMap<String,String> opinion = new HashMap<>();
                    opinion.put("writer",campPostVote.getWriterCampUname());

                    String[] voteData = votes[j].split(":");
                    Integer itemIndex = Integer.parseInt(voteData[0]);

                    // Entries that point past the current item count are ignored, so a response
                    // that names an item no longer in the list neither crashes nor counts.
                    if (itemIndex >= voteItemList.size()) {
                        continue;
                    }

                    // Each position j adds (item count - j) to the item's score. With 4 items, the
                    // response "2:;0:;" adds 4 to item 2 and 3 to item 0.
                    if(rankFlag) {
                        //rank 점수 합산
                        opinion.put("rank",String.valueOf(tmpRank));

                        int rankScore;
                        HashMap<String,Integer> rankInfo = new HashMap<>();
                        if (rankArr.get(itemIndex).get("score") != null) {
                            rankScore = rankArr.get(itemIndex).get("score") + voteItemList.size()-j;
                        } else {
                            rankScore = voteItemList.size()-j;
                        }

                        rankInfo.put("index",itemIndex);
                        rankInfo.put("score",rankScore);

                        rankArr.set(itemIndex,rankInfo);
                    }
                    tmpRank++;

                    // For the viewer's own response, voteNo is recorded so that submitting goes to
                    // updateVote. Checking the box runs the listener above, so in multi mode
                    // selectItems and the rank labels are rebuilt in the stored order.
                    if (campPostVote.getWriterCode().equals(app.getMyCode())) {
                        voteNo = campPostVote.getNo();
                        voteItemList.get(itemIndex).getCheckBox().setChecked(true);
                        if(voteData.length > 1) {
                            voteItemList.get(itemIndex).getOpinionView().setText(Define.gtDec(voteData[1]));
                        }
                    }
                    // The opinion is stored in the record exactly as received; only the viewer's
                    // own input field gets the Define.gtDec result.
                    if (voteData.length > 1) {
                        opinion.put("opinion",voteData[1]);
                    }
                    voteOpinionArr.get(String.valueOf(itemIndex)).add(opinion);

                    if (itemIndex < voteItemList.size()) {
                        voteItemList.get(itemIndex).setVoteWriter(campPostVote.getWriterCampUname());
                    }
                }
            } else {
                // A single response counts once. "3" or "3:text" selects item 3, and in a ranked
                // vote it adds the full item count to that item's score.
                Integer itemIndex = 0;
                if (campPostVote.getResponseNo().contains(":")) {
                    itemIndex = Integer.parseInt(campPostVote.getResponseNo().split(":")[0]);
                } else {
                    itemIndex = Integer.parseInt(campPostVote.getResponseNo());
                }

                if (itemIndex >= voteItemList.size()) {
                    continue;
                }

                HashMap<String,String> opinion = new HashMap<>();
                opinion.put("writer",campPostVote.getWriterCampUname());
                if (rankFlag) {
                    opinion.put("rank","1");
                    int rankScore;
                    HashMap<String,Integer> rankInfo = new HashMap<>();
                    if (rankArr.get(itemIndex).get("score") != null) {
                        rankScore = rankArr.get(itemIndex).get("score") + voteItemList.size();
                    } else {
                        rankScore = voteItemList.size();
                    }

                    rankInfo.put("index",itemIndex);
                    rankInfo.put("score",rankScore);

                    rankArr.set(itemIndex,rankInfo);
                }
                // A response like "3:" splits into one part, so no opinion is recorded for it.
                if (campPostVote.getResponseNo().split(":").length > 1) {
                    opinion.put("opinion",campPostVote.getResponseNo().split(":")[1]);
                }
                voteOpinionArr.get(String.valueOf(itemIndex)).add(opinion);

                // In single mode, checking the box runs a listener that empties the item's opinion
                // field when opinions are on, which is why the stored opinion is written back only
                // after setChecked.
                if (campPostVote.getWriterCode().equals(app.getMyCode())) {
                    voteNo = campPostVote.getNo();
                    voteItemList.get(itemIndex).getCheckBox().setChecked(true);
                    //user vote info
                    voteDoBtn.setText(activity.getString(R.string.vote_change));
                    if(campPostVote.getResponseNo().split(":").length > 1) {
                        voteItemList.get(itemIndex).getOpinionView().setText(Define.gtDec(campPostVote.getResponseNo().split(":")[1]));
                    }
                }
                if (itemIndex < voteItemList.size()) {
                    voteItemList.get(itemIndex).setVoteWriter(campPostVote.getWriterCampUname());
                }
            }
        }

        // Per-item state is drawn only when results are visible to this viewer. Field 3 equal to
        // "1" is passed as the flag.
        if (anonimous) {
            for (int i = 0 ; i < voteItemList.size() ; i++) {
                voteItemList.get(i).setVoteState(activity, voteArr[3].equals("1"));
            }
        }

        // The ballot is locked when the vote is open (state contains "1"), the viewer already
        // voted, and field 4 is "0": submit and save are hidden, toggling is disabled, empty
        // opinion fields are hidden and filled ones become read-only.
        for (int i = 0 ; i < voteItemList.size() ; i++) {
            if (state.contains("1") && !voteNo.isEmpty() && voteArr[4].equals("0")) {
                showSaveBtn = false;
                voteDoBtn.setVisibility(View.GONE);
                voteItemList.get(i).getVoteInfoArea().setClickable(false);
                voteItemList.get(i).getCheckBox().setClickable(false);
                if (voteItemList.get(i).getOpinionView().getText().toString().isEmpty()) {
                    voteItemList.get(i).getOpinionView().setVisibility(View.GONE);
                } else {
                    voteItemList.get(i).getOpinionView().setEnabled(false);
                }
            }
        }

        // Field 5 is the end time, written either as epoch seconds or as five "-"-separated parts
        // passed to Calendar.set(year, month, date, hour, minute). A value of "90" gives 90 * 1000
        // = 90000 ms, and the cast to long comes before the multiply so the product cannot
        // overflow int.
        String votePeriodTime = "";
        if (voteArr.length > 5) {
            votePeriodTime = voteArr[5];
        }
        long endTime = 0;
        long nowTime = System.currentTimeMillis();

        if(!votePeriodTime.isEmpty()) {
            try {
                String[] votePeriodArr = votePeriodTime.split("-");
                if (votePeriodArr.length < 2) {
                    endTime = (long) Integer.parseInt(votePeriodTime) * 1000;
                } else {
                    Calendar endDate = Calendar.getInstance();
                    // Calendar.set with five arguments leaves the seconds and milliseconds at the
                    // values taken from getInstance().
                    endDate.set(Integer.parseInt(votePeriodArr[0]),Integer.parseInt(votePeriodArr[1]),Integer.parseInt(votePeriodArr[2]),Integer.parseInt(votePeriodArr[3]),Integer.parseInt(votePeriodArr[4]));
                    endTime = endDate.getTimeInMillis();
                }

                // When the writer opens an open vote whose end time has passed, the vote string is
                // rebuilt with state "0" and sent through finishVote. Fields 1 to 4 are copied,
                // and field 5 follows the trailing "::" without a separator of its own.
                if (state.contains("1") && post.getWriterID().equals(app.getMyID()) && endTime < nowTime) {
                    //유저 함수 호출 -> 강제 상태 변환
                    String cmd = "0::"+voteArr[1]+"::"+voteArr[2]+"::"+voteArr[3]+"::"+voteArr[4]+"::";

                    if (voteArr.length > 5) {
                        cmd = cmd + voteArr[5]; //기간
                    }
                    if (voteArr.length > 6) {
                        cmd = cmd + "::"+voteArr[6]; //기명투표 명단
                    }
                    if (voteArr.length > 7) {
                        cmd = cmd + "::"+voteArr[7]; //복수선택 여부
                    }
                    if (voteArr.length > 8) {
                        cmd = cmd + "::"+voteArr[8]; //복수 갯수
                    }
                    if (voteArr.length > 9) {
                        cmd = cmd + "::"+voteArr[9]; //랭킹 투표 여부
                    }
                    if (voteArr.length > 10) {
                        cmd = cmd + "::"+voteArr[10]; //투표 의견 받기
                    }
                    // A missing field 11 is written as "0", so the closed string always carries
                    // the nominating flag.
                    if (voteArr.length > 11) {
                        cmd = cmd + "::"+voteArr[11]; //이름 받기
                    } else {
                        cmd = cmd + "::0"; //이름 받기
                    }

                    // Routed through the top fragment as a CampPostClickListener, the same path
                    // the buttons use.
                    if (activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).finishVote(cmd);
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged. endTime keeps whatever it held, 0 if parsing
                // failed, so a non-empty but unreadable period counts as expired in the check
                // below.
                Debug.err(e);
            }
        }

        // The vote counts as finished if the state contains "0" or a non-empty end time is in the
        // past.
        if (state.contains("0") || (!votePeriodTime.isEmpty() && endTime < nowTime)) {
            //정지 상태 - 투표 완료 상태 표시
            for (int i = 0 ; i < voteItemList.size() ; i++) {
                // Every index from 0 has a list, because the seeding loop created one for each
                // item.
                ArrayList<HashMap<String,String>> opinionArr = voteOpinionArr.get(String.valueOf(i));

                if (voteOpinion) {
                    voteItemList.get(i).getShowVoteOpinionBtn().setText(getString(R.string.vote_comment));
                } else {
                    voteItemList.get(i).getShowVoteOpinionBtn().setText(getString(R.string.detail));
                }
                //(! 공개투표이면서 & 랭킹투표가 아니면서 & 투표 의견도 안받고 ) -> hide
                if (!(opinionArr.size() < 1 || (!rankFlag && !voteOpinion && voteArr[3].equals("1")) || (!anonimous && !post.getWriterID().equals(app.getMyID())))) {
                    voteItemList.get(i).getShowVoteOpinionBtn().setVisibility(View.VISIBLE);
                } else {
                    voteItemList.get(i).getShowVoteOpinionBtn().setVisibility(View.GONE);
                }

                // The item text is parsed again from the raw segment so it can title the detail
                // screen.
                String[] itemInfo = voteItemDataList.get(i).split("#&");
                String[] itemUcodeUnameInfo = itemInfo[0].split("#u#");
                String itemTitle = itemUcodeUnameInfo[0];
                voteItemList.get(i).setFinishView(anonimous);
                //투표 의견 상세보기 이벤트 리스너 등록
                final ArrayList<HashMap<String,String>> finalOpinionArr = opinionArr;
                // Opens CampVoteDetailActivity with the item title and that item's response
                // records.
                voteItemList.get(i).getShowVoteOpinionBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("camp",camp);
                        bundle.putSerializable("post",post);
                        bundle.putString("itemTitle",itemTitle);
                        bundle.putSerializable("detailData", finalOpinionArr);

                        activity.fragmentPush(CampVoteDetailActivity.class, bundle);
                    }
                });
            }
            //공개 투표이면서 랭킹 투표 - rank 계산하여 화면에 뿌려주기
            if (rankFlag && (anonimous || post.getWriterID().equals(app.getMyID()))) {
                // For ranked votes with visible results, items are sorted by total score from high
                // to low and given dense ranks: scores 7, 7 and 4 become ranks 1, 1 and 2.
                Collections.sort(rankArr, new Comparator<HashMap<String,Integer> >() {
                    @Override
                    public int compare(HashMap<String, Integer> o1, HashMap<String, Integer> o2) {
                        return (o1.get("score") > o2.get("score")) ? -1 : 1;
                    }
                });
                // rank goes up only when the score differs from the previous row, so tied rows
                // share a label.
                int rank = 1;
                ArrayList<CampPostVoteItem> tmpVoteItemList = new ArrayList<>();
                for (int i = 0; i < rankArr.size(); i++) {
                    int index = rankArr.get(i).get("index");
                    if (i != 0) {
                        if(rankArr.get(i).get("score").equals(rankArr.get(i-1).get("score"))) {
                            voteItemList.get(index).setFinishRank(getString(R.string.rank_format,String.valueOf(rank)));
                        } else {
                            rank++;
                            voteItemList.get(index).setFinishRank(getString(R.string.rank_format,String.valueOf(rank)));
                        }
                    } else {
                        voteItemList.get(index).setFinishRank(getString(R.string.rank_format,String.valueOf(rank)));
                    }

                    tmpVoteItemList.add(voteItemList.get(index));
                }
                // The item views are removed and added again in ranked order, and voteItemList is
                // refilled in that order.
                voteItemArea.removeAllViews();
                voteItemList.clear();
                voteItemList.addAll(tmpVoteItemList);

                for (int i = 0; i < voteItemList.size(); i++) {
                    voteItemArea.addView(voteItemList.get(i));
                }
            }
            voteTitle.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_finish));
            voteIcon.setImageResource(R.drawable.vote_end_icon);
            voteState.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_finish));
            voteState.setText(activity.getString(R.string.vote_finish));
            votePeriod.setVisibility(View.GONE);
            voteDoBtn.setVisibility(View.GONE);
            voteFinishBtn.setVisibility(View.GONE);
            finishInfoArea.setVisibility(View.VISIBLE);
            showSaveBtn = false;

            //전체 회원 수 - 투표자 수
            int remainVoter = Integer.parseInt(camp.getUserCount()) - Integer.parseInt(post.getVoteCount());
            // Shows the camp's user count minus the vote count, both parsed from strings. A
            // non-numeric value throws out of this method.
            voteNoCount.setText(String.valueOf(remainVoter));
        } else {
            //진행 상태
            for (int i = 0 ; i < voteItemList.size() ; i++) {
                // In-progress layout: items in play mode, with the progress colour and icon.
                voteItemList.get(i).setPlayView(anonimous);
            }
            voteTitle.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_in_progress));
            voteIcon.setImageResource(R.drawable.vote_ing_icon);
            voteState.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_in_progress));
            voteState.setText(activity.getString(R.string.vote_ing));

            // Only the writer keeps the finish button.
            if (!post.getWriterID().equals(app.getMyID())) {
                voteFinishBtn.setVisibility(View.GONE);
            }
            finishInfoArea.setVisibility(View.GONE);

            if(!votePeriodTime.isEmpty()) {
                try {
                    votePeriod.setVisibility(View.VISIBLE);
                    // The end time is shown as " ~ MM.dd(E) HH:mm" using the device's default
                    // locale.
                    SimpleDateFormat format = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
                    votePeriod.setText(" ~ " + format.format(new Date(endTime)));
                } catch (Exception e) {
                    votePeriod.setVisibility(View.GONE);
                }
            } else {
                votePeriod.setVisibility(View.GONE);
            }
        }

        // The submit handler turns the current selection into a response string in the same
        // formats the tally loop parses.
        final Boolean multiVote = multiVoteFlag;
        final Boolean rankVote = rankFlag;
        final Boolean voteOpinion2 = voteOpinion;
        final String voteNo2 = voteNo;
        voteDoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voteCmd = "";
                if (multiVote) {
                    // A ranked response keeps the selection order, since position sets the score.
                    // Selecting 2 and then 0 sends "2:<opinion>;0:<opinion>;", or "2:;0:;" without
                    // opinions.
                    if (rankVote) {
                        for (int i = 0 ; i < selectItems.size() ; i++) {
                            int index = selectItems.get(i);

                            if (voteOpinion2) {
                                voteCmd = voteCmd + index+":"+ Define.gtEnc(voteItemList.get(index).getOpinionView().getText().toString())+";";
                            } else {
                                voteCmd = voteCmd + index+":;";
                            }
                        }
                    } else {
                        // A plain multi-select response is sorted by index first, which also
                        // reorders selectItems itself. Selections 3 and 1 send "1:;3:;".
                        Collections.sort(selectItems, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer o1, Integer o2) {
                                return o1.compareTo(o2);
                            }
                        });

                        for (int i = 0 ; i < selectItems.size() ; i++) {
                            int index = selectItems.get(i);
                            if (voteOpinion2) {
                                voteCmd = voteCmd + index+":"+ Define.gtEnc(voteItemList.get(index).getOpinionView().getText().toString())+";";
                            } else {
                                voteCmd = voteCmd + index+":;";
                            }
                        }
                    }

                } else {
                    // In single mode, the checked item is found by scanning all items, and the
                    // last checked one wins. Item 2 sends "2:;" or "2:<opinion>;".
                    for (int i = 0 ; i < voteItemList.size() ; i++) {
                        if (voteItemList.get(i).getCheckBox().isChecked()) {
                            if (voteOpinion2) {
                                String opinion = Define.gtEnc(voteItemList.get(i).getOpinionView().getText().toString());
                                voteCmd = String.valueOf(i)+":"+opinion+";";
                            } else {
                                voteCmd = String.valueOf(i)+":;";
                            }
                        }
                    }
                }

                // With an earlier response of the viewer's, the command modifies it through
                // updateVote; otherwise addVote creates a new response. An empty command only
                // shows a toast.
                if (!voteNo2.isEmpty() && !voteCmd.isEmpty()) {
                    if (activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).updateVote(voteCmd, voteNo2);
                    }
                } else if (!voteCmd.isEmpty()) {
                    if (activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).addVote(voteCmd);
                    }
                } else {
                    activity.toast(activity.getString(R.string.plz_enter_vote));
                }
                // The first item's opinion view is used only as the anchor for hiding the
                // keyboard.
                if (voteItemList.size() > 0) {
                    Util.hideKeyboard(voteItemList.get(0).getOpinionView());
                }
            }
        });
        final String[] finalVoteArr = voteArr;
        voteFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The writer check is repeated here even though the button is hidden for other
                // viewers.
                if (!post.getWriterID().equals(app.getMyID())) {
                    return;
                }

                // Builds the same closed vote string as the auto-close path: state "0", fields 1
                // to 10 copied as present, and field 11 defaulting to "0".
                String cmd = "0::"+finalVoteArr[1]+"::"+finalVoteArr[2]+"::"+finalVoteArr[3]+"::"+finalVoteArr[4]+"::";

                if (finalVoteArr.length > 5) {
                    cmd = cmd + finalVoteArr[5]; //기간
                }
                if (finalVoteArr.length > 6) {
                    cmd = cmd + "::"+finalVoteArr[6]; //기명투표 명단
                }
                if (finalVoteArr.length > 7) {
                    cmd = cmd + "::"+finalVoteArr[7]; //복수선택 여부
                }
                if (finalVoteArr.length > 8) {
                    cmd = cmd + "::"+finalVoteArr[8]; //복수 갯수
                }
                if (finalVoteArr.length > 9) {
                    cmd = cmd + "::"+finalVoteArr[9]; //랭킹 투표 여부
                }
                if (finalVoteArr.length > 10) {
                    cmd = cmd + "::"+finalVoteArr[10]; //투표 의견 받기
                }

                if (finalVoteArr.length > 11) {
                    cmd = cmd + "::"+finalVoteArr[11]; //이름 받기
                } else {
                    cmd = cmd + "::0"; //이름 받기
                }

                if (activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener) activity.getTopFragment()).finishVote(cmd);
                }
            }
        });
    }
    //후보자 추천 투표 방식
    public void nominatingVoteSetting(String[] voteArr) {
        // Same visibility rule as the default ballot: results are hidden from a non-writer when
        // field 6 is "1". Here each item is a slot where the voter picks a camp member, and the
        // results group responses by the member chosen.
        Boolean anonimous;
        if (voteArr.length > 6 && voteArr[6].equals("1") && !post.getWriterID().equals(app.getMyID())) {
            anonimous = false;
        } else {
            anonimous = true;
        }

        String state = voteArr[0];

        voteTitle.setText(Define.voteDec(voteArr[1]));
        if (anonimous) {
            voteTotal.setText(activity.getString(R.string.vote_join_text, post.getVoteCount()));
        }

        Boolean rankFlag = false;
        // Field 8 is parsed only so that a non-numeric value throws. Field 9 "1" makes the slots
        // ranked.
        if (voteArr.length > 9 && voteArr[7].equals("1")) {
            //복수 갯수 형식 확인
            Integer.parseInt(voteArr[8]);

            if (voteArr[9].equals("1")) {
                rankFlag = true;
            }

        }
        // The nominating help text always replaces the multi-select guide.
        multiVoteText.setText(getString(R.string.nominating_vote_help1));
        multiVoteText.setVisibility(View.VISIBLE);

        Boolean voteOpinion = false;
        if (voteArr.length > 10 && voteArr[10].equals("1")) {
            voteOpinion = true;
        }

        // voteItemList holds one picker slot per non-empty segment, in parse order.
        final ArrayList<CampPostNominatingVoteItem> voteItemList = new ArrayList<>();

        // Here the text before "#u#" in each segment must be an integer slot index, and it labels
        // the slot: index 0 reads "rank 1" in a ranked vote, or "1" plus the number postfix
        // otherwise.
        String[] voteItemArr = voteArr[2].split("`");
        // Maps each slot's index to the member code picked in it, so that one member cannot fill
        // two slots.
        final HashMap<Integer, String> selectMemberHashMap = new HashMap<>();
        for (String voteData : voteItemArr) {
            if (!voteData.isEmpty()) {
                String[] voteInfoArr = voteData.split("#&");
                String[] voteItem = voteInfoArr[0].split("#u#");
                int index = Integer.parseInt(voteItem[0]);

                final CampPostNominatingVoteItem voteItem1 = new CampPostNominatingVoteItem(activity);
                // Each slot gets memberData as its list for suggestions.
                voteItem1.setMemberData(memberData);
                if (rankFlag) {
                    voteItem1.setItem(getString(R.string.rank_format, String.valueOf(index+1)), "");
                } else {
                    voteItem1.setItem((index+1)+getString(R.string.number_postfix), "");
                }
                if (voteOpinion) {
                    voteItem1.showVoteOpinion();
                }

                // Focusing or tapping an empty field shows the full member list for that slot.
                voteItem1.getAutoItemField().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && voteItem1.getAutoItemField().getText().toString().trim().isEmpty()) {
                            voteItem1.showMemberList("member");
                        }
                    }
                });
                voteItem1.getAutoItemField().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voteItem1.getAutoItemField().getText().toString().trim().isEmpty()) {
                            voteItem1.showMemberList("member");
                        }
                    }
                });
                // Only afterTextChanged matters. Clearing the field frees the slot's pick and
                // shows the full list again, and typing the first character starts a server
                // search.
                voteItem1.getAutoItemField().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String value = voteItem1.getAutoItemField().getText().toString().trim();
                        if (value.isEmpty()) {
                            if (selectMemberHashMap.get(index) != null) {
                                selectMemberHashMap.remove(index);
                                if (voteItem1.getSelectUcode() != null) {
                                    voteItem1.setSelectUcode("");
                                }
                                if (voteItem1.getSelectUname() != null) {
                                    voteItem1.setSelectUname("");
                                }
                            }

                            voteItem1.setMemberData(memberData);
                            voteItem1.showMemberList("member");
                        } else {
                            // The search runs only when the trimmed text becomes exactly one
                            // character long, not on each keystroke.
                            if (value.length() == 1) {
                                searchMemberList(voteItem1, value);
                            }
                        }
                    }
                });

                voteItem1.getAutoItemField().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking yourself is refused and the field is cleared.
                        CampMember campMember = voteItem1.getSearchMemberData(position);
                        if (campMember.getCode().equals(app.getMyCode())) {
                            toast(getString(R.string.cannot_vote_yourself));
                            voteItem1.getAutoItemField().setText("");
                            return;
                        }

                        String code;
                        String uname;
                        code = campMember.getCode();
                        uname = campMember.getCampUname();
                        // Because containsValue also covers this slot's own value, the nested
                        // check reduces to whether the code is already used. With {0:A}, picking A
                        // in slot 1 or again in slot 0 is refused, while picking B in slot 0
                        // replaces A.
                        if (selectMemberHashMap.get(index) != null || selectMemberHashMap.containsValue(code)) {
                            if(code.equals(selectMemberHashMap.get(index)) || selectMemberHashMap.containsValue(code)) {
                                toast(getString(R.string.already_choice_member));
                                voteItem1.getAutoItemField().setText("");
                                return;
                            }
                        }
                        selectMemberHashMap.put(index, code);

                        // The chosen name fills the field, and the slot stores the name and code
                        // that voteDoBtn sends.
                        voteItem1.setItemText(uname);
                        voteItem1.setSelectUname(uname);
                        voteItem1.setSelectUcode(code);
                    }
                });


                voteItemArea.addView(voteItem1);
                voteItemList.add(voteItem1);
            }
        }

        // The tally is keyed by nominee code. voteMemberCodeArr keeps nominees in first-seen
        // order, voteUnameArr keeps the first name seen for each code, and rankArr keeps "score"
        // for ranked votes or "count" otherwise.
        ArrayList<String> voteMemberCodeArr = new ArrayList<>();

        final HashMap<String,String> voteUnameArr = new HashMap<>(); //ucode -> uname
        final HashMap<String,HashMap<String,Object>> rankArr = new HashMap<>(); //ucode -> { score 또는 count }

        // Maps each nominee code to the response records that named them, for the detail screen.
        final HashMap<String,ArrayList<HashMap<String,String>>> voteOpinionArr = new HashMap<>();
        //보기별 유저 지정 및 투표 처리
        String myVoteNo = "";
        // Each response holds "ucode,uname:opinion" entries, several separated by ";" in the multi
        // form, which is the format voteDoBtn builds.
        for (int i = 0 ; i < post.getVoteStateList().size() ; i++) {
            CampPostVote campPostVote = post.getVoteStateList().get(i);
            if (campPostVote.getResponseNo().contains(";")) { //복수 투표 처리
                String[] votes = campPostVote.getResponseNo().split(";");

                int tmpRank = 1;
                for (int j = 0 ; j < votes.length; j++) {
                    HashMap<String,String> opinion = new HashMap<>();
                    opinion.put("writer",campPostVote.getWriterCampUname());

                    //votes[j] -> ucode,uname:opinion
                    String[] voteData = votes[j].split(":");
                    // The nominee's name is the text after the first comma of the part before ":".
                    String[] voteInfo = voteData[0].split(",");
                    String ucode = voteInfo[0];
                    String uname = voteInfo[1];

                    // The maps are created the first time a code appears, so the score and count
                    // updates below can read without null checks on the map.
                    if (!rankArr.containsKey(ucode)) {
                        rankArr.put(ucode, new HashMap<String, Object>());
                    }
                    if (!voteOpinionArr.containsKey(ucode)) {
                        voteOpinionArr.put(ucode, new ArrayList<HashMap<String, String>>());
                    }
                    if (voteUnameArr.get(ucode) == null) {
                        voteUnameArr.put(ucode, uname);
                    }

                    if (!voteMemberCodeArr.contains(ucode)) {
                        voteMemberCodeArr.add(ucode);
                    }

                    // Ranked responses add (slot count - position) per nominee, and others add 1
                    // to the count. With 3 slots, "a,A:;b,B:;" gives a 3 and b 2.
                    if(rankFlag) {
                        opinion.put("rank",String.valueOf(tmpRank));

                        int rankScore;
                        if (rankArr.get(ucode).get("score") != null) {
                            rankScore = (Integer) rankArr.get(ucode).get("score") + (voteItemList.size()-j);
                        } else {
                            rankScore = voteItemList.size()-j;
                        }

                        rankArr.get(ucode).put("score",rankScore);
                    } else {
                        int countVal;
                        if (rankArr.get(ucode).get("count") != null) {
                            countVal = (Integer) rankArr.get(ucode).get("count") + 1;
                        } else {
                            countVal = 1;
                        }

                        rankArr.get(ucode).put("count",countVal);
                    }
                    tmpRank++;

                    // For the viewer's own response, the j-th entry refills slot j with its name,
                    // code and opinion, and myVoteNo is recorded so that submitting goes to
                    // updateVote.
                    if (campPostVote.getWriterCode().equals(app.getMyCode())) {
                        myVoteNo = campPostVote.getNo();
                        if (uname != null && !uname.isEmpty()) {
                            voteItemList.get(j).setItemText(uname);
                            voteItemList.get(j).setSelectUname(uname);
                            voteItemList.get(j).setSelectUcode(ucode);
                            selectMemberHashMap.put(j, ucode);
                            if(voteData.length > 1) {
                                voteItemList.get(j).getOpinionView().setText(Define.gtDec(voteData[1]));
                            }
                        }
                    }

                    if (voteData.length > 1) {
                        opinion.put("opinion",voteData[1]);
                    }
                    voteOpinionArr.get(ucode).add(opinion);
                }
            } else {
                //responseNo -> ucode,uname:opinion
                String[] voteData = campPostVote.getResponseNo().split(":");
                // The single form has only one entry; it is tallied like a first-position entry.
                String[] voteInfo = voteData[0].split(",");
                String ucode = voteInfo[0];
                String uname = voteInfo[1];

                HashMap<String,String> opinion = new HashMap<>();
                opinion.put("writer",campPostVote.getWriterCampUname());
                if (!rankArr.containsKey(ucode)) {
                    rankArr.put(ucode, new HashMap<String, Object>());
                }
                if (!voteOpinionArr.containsKey(ucode)) {
                    voteOpinionArr.put(ucode, new ArrayList<HashMap<String, String>>());
                }
                if (voteUnameArr.get(ucode) == null) {
                    voteUnameArr.put(ucode, uname);
                }

                if (!voteMemberCodeArr.contains(ucode)) {
                    voteMemberCodeArr.add(ucode);
                }

                if (rankFlag) {
                    opinion.put("rank","1");
                    int rankScore;
                    if (rankArr.get(ucode).get("score") != null) {
                        rankScore = (Integer) rankArr.get(ucode).get("score") + voteItemList.size();
                    } else {
                        rankScore = voteItemList.size();
                    }

                    rankArr.get(ucode).put("score",rankScore);
                } else {
                    int countVal;
                    if (rankArr.get(ucode).get("count") != null) {
                        countVal = (Integer) rankArr.get(ucode).get("count") + 1;
                    } else {
                        countVal = 1;
                    }

                    rankArr.get(ucode).put("count",countVal);
                }
                if (voteData.length > 1) {
                    opinion.put("opinion",voteData[1]);
                }
                voteOpinionArr.get(ucode).add(opinion);

                // The viewer's own single response refills slot 0.
                if (campPostVote.getWriterCode().equals(app.getMyCode())) {
                    myVoteNo = campPostVote.getNo();
                    if (uname != null && !uname.isEmpty()) {
                        voteItemList.get(0).setItemText(uname);
                        voteItemList.get(0).setSelectUname(uname);
                        voteItemList.get(0).setSelectUcode(ucode);
                        selectMemberHashMap.put(0, ucode);
                        if(voteData.length > 1) {
                            voteItemList.get(0).getOpinionView().setText(Define.gtDec(voteData[1]));
                        }
                    }
                }
            }
        }

        // One result entry per nominee, built in first-seen order from that nominee's records and
        // score or count.
        final ArrayList<CampNominatingVoteResponseItem> newVoteResponseItem = new ArrayList<>();


        for (int i = 0 ; i < voteMemberCodeArr.size() ; i++) {
            String ucode = voteMemberCodeArr.get(i);

            newVoteResponseItem.add(new CampNominatingVoteResponseItem(ucode, voteOpinionArr.get(ucode), (HashMap) rankArr.get(ucode)));
        }
        //rank sorting
        if (rankFlag) {
            // Sorted from high to low by score in ranked votes and by count otherwise.
            Collections.sort(newVoteResponseItem, new Comparator<CampNominatingVoteResponseItem>() {
                @Override
                public int compare(CampNominatingVoteResponseItem o1, CampNominatingVoteResponseItem o2) {
                    return (o1.getResponseInfo().get("score") > o2.getResponseInfo().get("score")) ? -1 : 1;
                }
            });
        } else {
            Collections.sort(newVoteResponseItem, new Comparator<CampNominatingVoteResponseItem>() {
                @Override
                public int compare(CampNominatingVoteResponseItem o1, CampNominatingVoteResponseItem o2) {
                    return (o1.getResponseInfo().get("count") > o2.getResponseInfo().get("count")) ? -1 : 1;
                }
            });
        }

        //재투표 불가 시 입력 잠금
        for (int i = 0; i < voteItemList.size() ; i++) {
            // Same lock as the default ballot: an open vote, an existing response from the viewer
            // and field 4 "0" hide submit and make every slot and opinion read-only.
            if (state.contains("1") && !myVoteNo.isEmpty() && voteArr[4].equals("0")) {
                showSaveBtn = false;
                voteDoBtn.setVisibility(View.GONE);
                voteItemList.get(i).getVoteInfoArea().setClickable(false);
                voteItemList.get(i).getAutoItemField().setEnabled(false);
                if (voteItemList.get(i).getOpinionView().getText().toString().isEmpty()) {
                    voteItemList.get(i).getOpinionView().setVisibility(View.GONE);
                } else {
                    voteItemList.get(i).getOpinionView().setEnabled(false);
                }
            }
        }

        // The end time is read as in the default ballot: epoch seconds, or five "-"-separated
        // Calendar fields.
        String votePeriodTime = "";
        if (voteArr.length > 5) {
            votePeriodTime = voteArr[5];
        }
        long endTime = 0;
        long nowTime = System.currentTimeMillis();

        if(!votePeriodTime.isEmpty()) {
            try {
                String[] votePeriodArr = votePeriodTime.split("-");
                if (votePeriodArr.length < 2) {
                    endTime = (long) Integer.parseInt(votePeriodTime) * 1000;
                } else {
                    Calendar endDate = Calendar.getInstance();
                    endDate.set(Integer.parseInt(votePeriodArr[0]),Integer.parseInt(votePeriodArr[1]),Integer.parseInt(votePeriodArr[2]),Integer.parseInt(votePeriodArr[3]),Integer.parseInt(votePeriodArr[4]));
                    endTime = endDate.getTimeInMillis();
                }

                // An expired open vote seen by its writer is closed automatically with the same
                // rebuilt string as the finish button.
                if (state.contains("1") && post.getWriterID().equals(app.getMyID()) && endTime < nowTime) {
                    //유저 함수 호출 -> 강제 상태 변환
                    String cmd = "0::"+voteArr[1]+"::"+voteArr[2]+"::"+voteArr[3]+"::"+voteArr[4]+"::";

                    if (voteArr.length > 5) {
                        cmd = cmd + voteArr[5]; //기간
                    }
                    if (voteArr.length > 6) {
                        cmd = cmd + "::"+voteArr[6]; //기명투표 명단
                    }
                    if (voteArr.length > 7) {
                        cmd = cmd + "::"+voteArr[7]; //복수선택 여부
                    }
                    if (voteArr.length > 8) {
                        cmd = cmd + "::"+voteArr[8]; //복수 갯수
                    }
                    if (voteArr.length > 9) {
                        cmd = cmd + "::"+voteArr[9]; //랭킹 투표 여부
                    }
                    if (voteArr.length > 10) {
                        cmd = cmd + "::"+voteArr[10]; //투표 의견 받기
                    }
                    if (voteArr.length > 11) {
                        cmd = cmd + "::"+voteArr[11]; //이름 받기
                    } else {
                        cmd = cmd + "::0"; //이름 받기
                    }

                    if (activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).finishVote(cmd);
                    }
                }
            } catch (Exception e) {
                Debug.err(e);
            }
        }

        // Finished layout: the slots are replaced by one new result row per nominee, built in
        // sorted order.
        if (state.contains("0") || (!votePeriodTime.isEmpty() && endTime < nowTime)) {
            final ArrayList<CampPostNominatingVoteItem> tmpArr = new ArrayList<>();
            int tmpRank = 1;
            // A row is added only when results are visible to this viewer; otherwise the area is
            // left empty.
            for (int i = 0 ; i < newVoteResponseItem.size() ; i++) {
                final CampPostNominatingVoteItem voteItem3 = new CampPostNominatingVoteItem(activity);

                HashMap rankNum = newVoteResponseItem.get(i).getResponseInfo();
                final String ucode = newVoteResponseItem.get(i).getUcode();
                final String uname = voteUnameArr.get(ucode);
                final ArrayList<HashMap<String,String>> opinionArr = newVoteResponseItem.get(i).getOpinionArr();

                // The detail button label and visibility follow the same rules as in the default
                // ballot.
                if (voteOpinion) {
                    voteItem3.getShowVoteOpinionBtn().setText(getString(R.string.vote_comment));
                } else {
                    voteItem3.getShowVoteOpinionBtn().setText(getString(R.string.detail));
                }
                //(! 공개투표이면서 & 랭킹투표가 아니면서 & 투표 의견도 안받고 ) -> hide
                if (!(opinionArr.size() < 1 || (!rankFlag && !voteOpinion && voteArr[3].equals("1")) || (!anonimous && !post.getWriterID().equals(app.getMyID())))) {
                    voteItem3.getShowVoteOpinionBtn().setVisibility(View.VISIBLE);
                } else {
                    voteItem3.getShowVoteOpinionBtn().setVisibility(View.GONE);
                }
                voteItem3.setFinishView(anonimous);
                //투표 의견 상세보기 이벤트 리스너 등록
                final ArrayList<HashMap<String,String>> finalOpinionArr = opinionArr;
                voteItem3.getShowVoteOpinionBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("camp",camp);
                        bundle.putSerializable("post",post);
                        bundle.putString("itemTitle",uname);
                        bundle.putSerializable("detailData", finalOpinionArr);

                        activity.fragmentPush(CampVoteDetailActivity.class, bundle);
                    }
                });

                //공개 투표이면서 랭킹 투표 - rank 계산하여 화면에 뿌려주기
                if (rankFlag && (anonimous || post.getWriterID().equals(app.getMyID()))) {
                    // Ranked rows get dense ranks: scores 9, 9 and 5 give 1, 1 and 2. equals
                    // compares the boxed score values.
                    voteItem3.setVoteState(activity,ucode,uname,opinionArr,voteArr[3].equals("1"));
                    //rank 계산
                    if (i != 0) {
                        if(rankNum.get("score").equals(newVoteResponseItem.get(i-1).getResponseInfo().get("score"))) {
                            voteItem3.setFinishRank(getString(R.string.rank_format,String.valueOf(tmpRank)));
                        } else {
                            tmpRank++;
                            voteItem3.setFinishRank(getString(R.string.rank_format,String.valueOf(tmpRank)));
                        }
                    } else {
                        voteItem3.setFinishRank(getString(R.string.rank_format,String.valueOf(tmpRank)));
                    }
                    tmpArr.add(voteItem3);
                } else if(anonimous || post.getWriterID().equals(app.getMyID())) {
                    // Unranked visible results show each nominee's count instead of a rank.
                    voteItem3.setVoteState(activity,ucode,uname,opinionArr,voteArr[3].equals("1"));
                    voteItem3.setFinishCount();
                    tmpArr.add(voteItem3);
                }
            }


            // The slots are removed and only the result rows stay.
            voteItemArea.removeAllViews();
            for (int i = 0; i < tmpArr.size() ; i++) {
                voteItemArea.addView(tmpArr.get(i));
            }


            voteTitle.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_finish));
            voteIcon.setImageResource(R.drawable.vote_end_icon);
            voteState.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_finish));
            voteState.setText(activity.getString(R.string.vote_finish));
            votePeriod.setVisibility(View.GONE);
            voteDoBtn.setVisibility(View.GONE);
            voteFinishBtn.setVisibility(View.GONE);
            finishInfoArea.setVisibility(View.VISIBLE);
            showSaveBtn = false;

            //전체 회원 수 - 투표자 수
            int remainVoter = Integer.parseInt(camp.getUserCount()) - Integer.parseInt(post.getVoteCount());
            // Shows the camp's user count minus the vote count, as in the default ballot.
            voteNoCount.setText(String.valueOf(remainVoter));
        } else {
            //진행 상태
            for (int i = 0 ; i < voteItemList.size() ; i++) {
                voteItemList.get(i).setPlayView(anonimous);
            }
            voteTitle.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_in_progress));
            voteIcon.setImageResource(R.drawable.vote_ing_icon);
            voteState.setTextColor(ContextCompat.getColor(activity, R.color.camp_vote_in_progress));
            voteState.setText(activity.getString(R.string.vote_ing));

            if (!post.getWriterID().equals(app.getMyID())) {
                voteFinishBtn.setVisibility(View.GONE);
            }
            finishInfoArea.setVisibility(View.GONE);

            // The status link appears only while the vote is open, at least one response exists
            // and results are visible to this viewer.
            if (post.getVoteStateList().size() > 0 && (anonimous || post.getWriterID().equals(app.getMyID()))) {
                nominateVotingStatus.setVisibility(View.VISIBLE);
            }

            if(!votePeriodTime.isEmpty()) {
                try {
                    votePeriod.setVisibility(View.VISIBLE);
                    SimpleDateFormat format = new SimpleDateFormat("MM.dd(E) HH:mm", Locale.getDefault());
                    votePeriod.setText(" ~ " + format.format(new Date(endTime)));
                } catch (Exception e) {
                    votePeriod.setVisibility(View.GONE);
                }
            } else {
                votePeriod.setVisibility(View.GONE);
            }
        }


        // The submit handler sends every slot in slot order.
        final Boolean voteOpinion2 = voteOpinion;
        final String voteNo3 = myVoteNo;
        voteDoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voteCmd = "";

                for (int i = 0; i < voteItemList.size(); i++) {
                    // A slot with no pick from the list, such as one that was only typed into,
                    // aborts the whole submit with a toast.
                    if (voteItemList.get(i).getSelectUcode().isEmpty() || voteItemList.get(i).getSelectUname().isEmpty()) {
                        toast(getString(R.string.plz_again_select_using_autocomplete));
                        return;
                    }
                    // Each slot becomes "ucode,uname:opinion;" or "ucode,uname:;". Two filled
                    // slots send "c1,Ann:;c2,Bo:;".
                    String value = voteItemList.get(i).getSelectUcode() + "," + voteItemList.get(i).getSelectUname();
                    if (voteOpinion2) {
                        voteCmd = voteCmd + value + ":" + Define.gtEnc(voteItemList.get(i).getOpinionView().getText().toString()) + ";";
                    } else {
                        voteCmd = voteCmd + value + ":;";
                    }
                }


                // An earlier response leads to updateVote; otherwise addVote is called.
                if (!voteNo3.isEmpty() && !voteCmd.isEmpty()) {
                    if (activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).updateVote(voteCmd, voteNo3);
                    }
                } else if (!voteCmd.isEmpty()) {
                    if (activity.getTopFragment() instanceof CampPostClickListener) {
                        ((CampPostClickListener) activity.getTopFragment()).addVote(voteCmd);
                    }
                } else {
                    activity.toast(activity.getString(R.string.plz_enter_vote));
                }
                if (voteItemList.size() > 0) {
                    Util.hideKeyboard(voteItemList.get(0).getOpinionView());
                }
            }
        });


        final String[] finalVoteArr2 = voteArr;
        voteFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the writer can close; the command has the same layout as the default
                // ballot's finish command.
                if (!post.getWriterID().equals(app.getMyID())) {
                    return;
                }

                String cmd = "0::"+finalVoteArr2[1]+"::"+finalVoteArr2[2]+"::"+finalVoteArr2[3]+"::"+finalVoteArr2[4]+"::";

                if (finalVoteArr2.length > 5) {
                    cmd = cmd + finalVoteArr2[5]; //기간
                }
                if (finalVoteArr2.length > 6) {
                    cmd = cmd + "::"+finalVoteArr2[6]; //기명투표 명단
                }
                if (finalVoteArr2.length > 7) {
                    cmd = cmd + "::"+finalVoteArr2[7]; //복수선택 여부
                }
                if (finalVoteArr2.length > 8) {
                    cmd = cmd + "::"+finalVoteArr2[8]; //복수 갯수
                }
                if (finalVoteArr2.length > 9) {
                    cmd = cmd + "::"+finalVoteArr2[9]; //랭킹 투표 여부
                }
                if (finalVoteArr2.length > 10) {
                    cmd = cmd + "::"+finalVoteArr2[10]; //투표 의견 받기
                }

                if (finalVoteArr2.length > 11) {
                    cmd = cmd + "::"+finalVoteArr2[11]; //이름 받기
                } else {
                    cmd = cmd + "::0"; //이름 받기
                }

                if (activity.getTopFragment() instanceof CampPostClickListener) {
                    ((CampPostClickListener) activity.getTopFragment()).finishVote(cmd);
                }
            }
        });
    }
    /**
     * Asks the server for members matching searchText with mode "search". A non-empty result goes
     * into searchMemberData and is shown as the item's search list; an empty one leaves the item's
     * list as it was.
     */
    public void searchMemberList(CampPostNominatingVoteItem tmpItem, String searchText) {
        if (app.metaDataExist()) {
            String actionUrl = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String,String>>>(){}.getType();
            String[] getData = new String[] {"mode","search","cafeNo",this.camp.getNo(),"fstr",searchText};

            // The loading dialog is hidden in completed, failed and error, so every callback path
            // closes it.
            showLoadingDlg();
            new HttpAsyncTask().run(actionUrl, getData, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String callLog) {
                    hideLoadingDlg();
                    try {
                        // The shared buffer is cleared before the cast, so a bad result still
                        // leaves it empty.
                        searchMemberData.clear();
                        ArrayList<HashMap<String,String>> resultData = (ArrayList<HashMap<String,String>>) result;
                        if (!resultData.isEmpty()) {
                            for(HashMap data : resultData) {
                                CampMember tmpMember = new CampMember(data);
                                searchMemberData.add(tmpMember);
                            }
                            tmpItem.setSearchData(searchMemberData);
                            tmpItem.showMemberList("search");
                        }
                    } catch (Exception e) {
                        Debug.err(e);

                        error();
                        // The error log holds the exception class, its message and its first stack
                        // frame.
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> "+e.getStackTrace()[0].toString(), callLog);
                    }
                }

                @Override
                public void failed() {
                    hideLoadingDlg();
                }

                @Override
                public void error() {
                    hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String callLog) {
                    // getData[1] is the request mode, and it labels the error log entry.
                    app.saveErrorLog(activity, callLog, actionUrl, getData[1], errMsg);
                }
            });
        }
    }
    /**
     * Loads page 1 of members, 5 per page, with the auth cookie. It keeps members that are not
     * deleted and whose state is "2", then sets page to 2 and atlast to false so that
     * loadMoreMemberList can continue. A failure, or missing metadata, shows an indefinite
     * snackbar whose retry calls this method again.
     */
    public void loadMemberList() {
        if (app.metaDataExist()) {
            String actionUrl = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType();
            String[] getData = new String[]{"mode","member_list","cafeNo",this.camp.getNo(),"page","1","limit","5","fields","*"};
            new HttpAsyncTask().run(actionUrl, getData, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String callLog) {
                    try {
                        memberData.clear();
                        ArrayList<HashMap<String,Object>> members = (ArrayList<HashMap<String,Object>>) result;
                        for (HashMap<String,Object> member : members) {
                            CampMember tmpMember = new CampMember((HashMap) member);
                            // Only members that are not deleted and whose state is "2" can be
                            // nominated.
                            if (!tmpMember.isDeleted() && tmpMember.getState().equals("2")) {
                                memberData.add(tmpMember);
                            }
                        }

                        // Paging is armed only after a successful parse, so a failed page 1 keeps
                        // loadMoreMemberList returning early.
                        page = 2;
                        atlast = false;
                    } catch (Exception e) {
                        Debug.err(e);

                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> "+e.getStackTrace()[0].toString(), callLog);
                    }
                }

                @Override
                public void failed() {
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void errorLog(String errMsg, String callLog) {
                    app.saveErrorLog(activity, callLog, actionUrl, getData[1], errMsg);
                }
            });
        } else {
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMemberList();
                }
            });
        }
    }
    /**
     * Loads the next page for an autocomplete adapter and appends unseen members to both
     * memberData and the adapter. It does nothing while atlast is true, which covers the time
     * before page 1 arrives and the time after an empty page.
     */
    public void loadMoreMemberList(CampVoteAutoCompleteAdapter itemAdapter) {
        if(atlast) {
            return;
        }

        if (app.metaDataExist()) {
            String actionUrl = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType();
            // this.page is read when the request is built; it advances only after a non-empty
            // response.
            String[] getData = new String[]{"mode","member_list","cafeNo",this.camp.getNo(),"page",String.valueOf((this.page)),"limit","5","fields","*"};

            new HttpAsyncTask().run(actionUrl, getData, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String callLog) {
                    try {
                        ArrayList<HashMap<String,Object>> members = (ArrayList<HashMap<String,Object>>) result;
                        // A null or empty page marks the end of the list, and no later calls go
                        // out.
                        if (members == null || members.isEmpty()) {
                            atlast = true;
                            return;
                        }
                        ArrayList<CampMember> newArr = new ArrayList<>();
                        for (HashMap<String,Object> member : members) {
                            CampMember tmpMember = new CampMember((HashMap) member);
                            if (!tmpMember.isDeleted() && tmpMember.getState().equals("2")) {
                                // Only members not already in memberData are added to it and
                                // passed to the adapter.
                                if (!memberData.contains(tmpMember)) {
                                    memberData.add(tmpMember);
                                    newArr.add(tmpMember);
                                }
                            }
                        }
                        page = page + 1;

                        // The adapter gets only the new members and then clears its loading flag.
                        itemAdapter.addLoadMore(newArr);
                        itemAdapter.notifyDataSetChanged();
                        itemAdapter.setIsLoadMore(false);
                    } catch (Exception e) {
                        Debug.err(e);

                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> "+e.getStackTrace()[0].toString(), callLog);
                    }
                }

                @Override
                public void failed() {
                    // The retry buttons call loadMemberList, which starts again from page 1.
                    activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void error() {
                    activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMemberList();
                        }
                    });
                }

                @Override
                public void errorLog(String errMsg, String callLog) {
                    app.saveErrorLog(activity, callLog, actionUrl, getData[1], errMsg);
                }
            });
        } else {
            activity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMemberList();
                }
            });
        }
    }

    @Override
    public void onBack() {
        activity.fragmentFinish(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the save item can show, and only while showSaveBtn is true; the other shared menu
        // items are always hidden here.
        if (showSaveBtn) {
            menu.findItem(R.id.save).setVisible(true);
        } else {
            menu.findItem(R.id.save).setVisible(false);
        }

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
        // The menu is shared with other fragments in the stack, so items are handled only when
        // this fragment is on top.
        if (!(activity.getTopFragment() instanceof CampVotingActivity)) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.save) {
            // Save runs the same handler as the on-screen submit button.
            voteDoBtn.performClick();
        } else if (itemId == android.R.id.home) {
            onBack();
        }

        return true;
    }

    /**
     * Fetches the post's responses with mode "list" and replaces post.getVoteStateList(). It
     * returns without notice when there is no network and does not redraw this screen.
     */
    private void checkVoteState() {
        if (!Util.isNetworkAvailable(activity)) {
            return;
        }

        if (app.metaDataExist()) {
            String actionUrl = BaseApp.getMetaData().getCampVoteActionUrl(this.camp.getHost());
            Type type = new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType();
            String[] getData = new String[]{"mode","list","postNo",post.getNo(),"cafeNo",camp.getNo()};
            new HttpAsyncTask().run(actionUrl, getData, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String callLog) {
                    try {
                        ArrayList<HashMap<String,Object>> data = (ArrayList<HashMap<String,Object>>) result;
                        ArrayList<CampPostVote> voteSate = new ArrayList<>();
                        for (HashMap<String,Object> voteItem : data) {
                            voteSate.add(new CampPostVote((HashMap) voteItem));
                        }

                        // Only the shared post object is updated; the views are left as they are.
                        post.setVoteStateList(voteSate);
                    } catch (Exception e) {
                        Debug.err(e);

                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> "+e.getStackTrace()[0].toString(), callLog);
                    }
                }

                @Override
                public void failed() {}

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String callLog) {
                    app.saveErrorLog(activity, callLog, actionUrl, getData[1], errMsg);
                }
            });
        }
    }

    /**
     * Sends a new response with mode "new", passing the command as "responser". On an "OK" header
     * it bumps the local vote count, refreshes the responses, sets an OK result and closes; any
     * other header shows save_failed and logs the reply.
     */
    @Override
    public void addVote(String voteDoData) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String actionUrl = BaseApp.getMetaData().getCampVoteActionUrl(this.camp.getHost());
            Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
            String[] getData = new String[]{"mode","new","postNo",post.getNo(),"responser",voteDoData,"cafeNo",this.camp.getNo()};
            new HttpAsyncTask().run(actionUrl, getData, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String callLog) {
                    try {
                        HashMap<String,Object> data = (HashMap<String,Object>) result;
                        // A reply without a "header" throws inside the try, and the catch reports
                        // it as a connection error.
                        if (((String)data.get("header")).equals("OK")) {
                            toast(R.string.vote_do_success);
                            post.addVoteCount(1);

                            checkVoteState();
                            activity.setResultOK(CampVotingActivity.this,requestCode,null);
                            onBack();
                        } else {
                            failed();
                            errorLog(String.valueOf(data), callLog);
                        }
                    } catch (Exception e) {
                        Debug.err(e);

                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> "+e.getStackTrace()[0].toString(), callLog);
                    }
                }

                @Override
                public void failed() {
                    toast(R.string.save_failed);
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String callLog) {
                    app.saveErrorLog(activity, callLog, actionUrl, getData[1], errMsg);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Like addVote, but with mode "modify" and the existing voteNo, and the local vote count is
     * left unchanged.
     */
    @Override
    public void updateVote(String voteDoData, String voteNo) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            String actionUrl = BaseApp.getMetaData().getCampVoteActionUrl(this.camp.getHost());
            Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
            String[] getData = new String[]{"mode","modify","postNo",post.getNo(),"responser",voteDoData,"cafeNo",this.camp.getNo(),"voteNo",voteNo};
            new HttpAsyncTask().run(actionUrl, getData, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String callLog) {
                    try {
                        HashMap<String,Object> data = (HashMap<String,Object>) result;
                        if (((String)data.get("header")).equals("OK")) {
                            toast(R.string.vote_do_success);
                            checkVoteState();

                            activity.setResultOK(CampVotingActivity.this,requestCode,null);
                            onBack();
                        } else {
                            failed();
                            errorLog(String.valueOf(data), callLog);
                        }
                    } catch (Exception e) {
                        Debug.err(e);

                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> "+e.getStackTrace()[0].toString(), callLog);
                    }
                }

                @Override
                public void failed() {
                    toast(R.string.save_failed);
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String callLog) {
                    app.saveErrorLog(activity, callLog, actionUrl, getData[1], errMsg);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }
    /**
     * Closes or changes the vote by saving the whole post with mode "save". Text, photos, sticker,
     * link and apply are sent again beside the new vote string, and on "OK" the local post keeps
     * the new string, an OK result is set and the fragment closes.
     */
    @Override
    public void finishVote(String voteFinishData) {
        if (!Util.isNetworkAvailable(activity)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            // Photo names are joined with commas: ["a","b"] becomes "a,b".
            StringBuilder photo = new StringBuilder();
            for (String str : post.getPhotoList()) {
                if(photo.toString().isEmpty()) {
                    photo.append(str);
                } else {
                    photo.append(",");
                    photo.append(str);
                }
            }

            String actionUrl = BaseApp.getMetaData().getCampPostActionUrl(this.camp.getHost());
            Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
            String[] getData = new String[]{"mode","save","cafeNo",camp.getNo(),"postNo",post.getNo(),"text",post.getText(),"photo",photo.toString(),"sticker",String.valueOf(post.getSticker()),"link",post.getLink(),"vote",voteFinishData,"apply",post.getApply()};
            new HttpAsyncTask().run(actionUrl, getData, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String callLog) {
                    try {
                        HashMap<String,Object> data = (HashMap<String,Object>) result;
                        if (((String)data.get("header")).equals("OK")) {
                            post.setVote(voteFinishData);

                            activity.setResultOK(CampVotingActivity.this,requestCode,null);
                            onBack();
                        } else {
                            failed();
                            errorLog(String.valueOf(data), callLog);
                        }
                    } catch (Exception e) {
                        Debug.err(e);

                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> "+e.getStackTrace()[0].toString(), callLog);
                    }
                }

                @Override
                public void failed() {
                    toast(R.string.save_failed);
                }

                @Override
                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String callLog) {
                    app.saveErrorLog(activity, callLog, actionUrl, getData[1], errMsg);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }
    /**
     * The listener methods from here down are empty because this screen shows no posts, comments
     * or links; checkReplyComment returns 0.
     */
    @Override
    public void postClick(int index) {

    }
    @Override
    public void commentClick(int index) {

    }

    @Override
    public void showReplyComment(CampPostComment comment) {

    }

    @Override
    public void emotionClick(CampPost post) {

    }



    @Override
    public void attachClick(String attach) {}

    @Override
    public void commentTag(String stringTag, String lastWord, int length) {}

    @Override
    public void commentReplyClick(CampPostComment reply) {}

    @Override
    public void moreCommentClick(CampPostComment comment) {}

    @Override
    public int checkReplyComment(CampPostComment comment) {
        return 0;
    }

    @Override
    public void linkClick(String url) {

    }
    @Override
    public void showPostReportMenu(CampPost post) {}
    @Override
    public void getMySubmitContent() {}
    @Override
    public void showProfile(ArrayList<String> userInfo) {}
}
