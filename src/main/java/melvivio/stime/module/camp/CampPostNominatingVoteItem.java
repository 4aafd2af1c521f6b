/*
 * Shows one nominating-vote row that inflates its own cell layout and switches between an input
 * mode and finished-result modes. In input mode an AutoCompleteTextView shows either the member
 * list or the search list through one adapter. showMemberList records which list is active, so
 * getSearchMemberData maps a dropdown position back to that same list. For results, setVoteState
 * fills the profile image, item text, responder names and vote count, while setFinishRank or
 * setFinishCount choose whether rank or count is visible.
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampVoteAutoCompleteAdapter;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.util.Util;

public class CampPostNominatingVoteItem extends LinearLayout {
    private View voteInfoArea;
    private TextView nominatingNumber, item, responser, finishRank, finishCount, rankText;
    private ImageView memberProfileImg;
    private Button showVoteOpinionBtn;

    /**
     * Writer names joined by setVoteWriter with semicolons, for example "A" then "B" gives "A;B".
     */
    private String voteResponser = "";
    /**
     * "member" selects memberData; any other value selects searchMemberData, in both
     * showMemberList and getSearchMemberData.
     */
    private String dataType = "member";

    private String selectUname = "", selectUcode = "";

    /**
     * Handed to the adapter in init while still empty; later lists reach the adapter only through
     * showMemberList.
     */
    private ArrayList<CampMember> memberData = new ArrayList<CampMember>();
    private ArrayList<CampMember> searchMemberData = new ArrayList<CampMember>();

    private EditText voteOpinion;
    private AutoCompleteTextView autoItemField;
    private CampVoteAutoCompleteAdapter autoCompleteAdapter;

    public CampPostNominatingVoteItem(Context context) {
        super(context);
        init();
    }

    public CampPostNominatingVoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CampPostNominatingVoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so all view fields are set before any setter runs. Inflating
     * with attachToRoot true adds the cell's views directly under this layout.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camp_post_nominating_vote_cell, this, true);

        voteInfoArea =  this.findViewById(R.id.voteInfoArea);
        rankText = findViewById(R.id.rankText);
        memberProfileImg = findViewById(R.id.memberProfileImg);
        nominatingNumber = findViewById(R.id.nominatingNumber);
        item = findViewById(R.id.item);
        autoItemField = findViewById(R.id.autoItemField);
        autoCompleteAdapter = new CampVoteAutoCompleteAdapter(getContext(), memberData);
        autoItemField.setAdapter(autoCompleteAdapter);
        responser = findViewById(R.id.responser);
        finishRank = findViewById(R.id.finishRank);
        finishCount = findViewById(R.id.finishCount);
        showVoteOpinionBtn = findViewById(R.id.showVoteOpinionBtn);
        voteOpinion = findViewById(R.id.voteOpinion);
    }

    public View getVoteInfoArea() {
        return voteInfoArea;
    }
    public TextView getFinishRank() { return finishRank; }

    /**
     * Hides both rank and count for an ongoing vote; isParent is not read.
     */
    public void setPlayView(boolean isParent) {
        finishCount.setVisibility(GONE);
        finishRank.setVisibility(GONE);
    }

    /**
     * Turns the row into a read-only result: the info area stops taking clicks and the opinion box
     * and rank are hidden. Count and responder names show only when isParent is true.
     */
    public void setFinishView(boolean isParent) {
        voteInfoArea.setClickable(false);
        voteOpinion.setVisibility(GONE);
        finishRank.setVisibility(View.GONE);

        if (isParent){
            responser.setVisibility(View.VISIBLE);
            finishCount.setVisibility(View.VISIBLE);
        } else {
            finishCount.setVisibility(View.GONE);
            responser.setVisibility(View.GONE);
        }
    }

    /**
     * An empty string leaves the previous text and visibility unchanged; delRankText is the way to
     * clear it.
     */
    public void setRankText(String num){
        if(!num.isEmpty()){
            rankText.setText(num);
            rankText.setVisibility(View.VISIBLE);
        }
    }

    public void delRankText(){
        rankText.setText("");
        rankText.setVisibility(GONE);
    }

    public EditText getOpinionView() {
        return voteOpinion;
    }

    public void showVoteOpinion() {  voteOpinion.setVisibility(View.VISIBLE);  }

    public void hideVoteOpinion() { voteOpinion.setVisibility(View.GONE); }

    public Button getShowVoteOpinionBtn() {
        return showVoteOpinionBtn;
    }

    /**
     * Hides the number, input field and count, and shows rank text with the profile image and
     * item, so only the rank remains as a result.
     */
    public void setFinishRank(String rank) {
        nominatingNumber.setVisibility(GONE);
        autoItemField.setVisibility(GONE);
        finishCount.setVisibility(GONE);
        finishRank.setText(rank);
        finishRank.setVisibility(View.VISIBLE);

        memberProfileImg.setVisibility(View.VISIBLE);
        item.setVisibility(View.VISIBLE);
    }

    /**
     * The count-showing counterpart of setFinishRank, hiding the rank instead; the count text
     * itself comes from setVoteState.
     */
    public void setFinishCount(){
        nominatingNumber.setVisibility(GONE);
        autoItemField.setVisibility(GONE);
        finishRank.setVisibility(GONE);
        finishCount.setVisibility(View.VISIBLE);

        memberProfileImg.setVisibility(View.VISIBLE);
        item.setVisibility(View.VISIBLE);
    }

    /**
     * Empty key or value keeps the existing text, so passing "" cannot clear either field.
     */
    public void setItem(String key, String value){
        if(!key.isEmpty()){
            nominatingNumber.setText(key);
        }

        if(!value.isEmpty()){
            autoItemField.setText(value);
        }
    }

    public void setItemText(String value){
        if(!value.isEmpty()){
            autoItemField.setText(value);
        }
    }

    /**
     * The separator is added only once something is stored, so there is no leading semicolon.
     */
    public void setVoteWriter(String writer) {
        if(!voteResponser.isEmpty()) {
            voteResponser = voteResponser + ";";
        }
        voteResponser += writer;
    }

    /**
     * Glide loads the thumbnail URL built by Util and shows the default square image on error.
     */
    public void setVoteState(Context context, String profileStr, String item, ArrayList<HashMap<String,String>> memberArr, boolean isPrivate) {
        String profileImg = Util.getProfileThumbUrl(BaseApp.getMetaData(), profileStr);
        RequestBuilder builder = Glide.with(context)
                                        .load(profileImg)
                                        .error(R.drawable.profile_default_square)
                                        .fitCenter();

        builder.into(memberProfileImg);
        this.item.setText(item);
        // The number of responder entries is also the vote count written to finishCount below.
        int len = memberArr.size();
        // Names are shown only for a public vote with at least one responder; private votes still
        // get the count.
        if(len > 0 && !isPrivate) {
            responser.setVisibility(View.VISIBLE);

            if(len == 1) {
                String name1 = memberArr.get(0).get("writer");
                responser.setText(name1);
            } else if(len == 2) {
                String name1 = memberArr.get(0).get("writer");
                String name2 = memberArr.get(1).get("writer");
                responser.setText(name1 + " " + name2);
            } else if(len > 2) {
                String name1 = memberArr.get(0).get("writer");
                String name2 = memberArr.get(1).get("writer");
                responser.setText(name1 + " " + name2 + " " + context.getString(R.string.only) + " " + String.valueOf((len-2)) + context.getString(R.string.people));
            }
        }

        // 최종 득표수 저장...
        finishCount.setText(String.valueOf(len));
    }

    /**
     * Replaces only this field's reference; the adapter keeps its old list until
     * showMemberList("member") passes this one in.
     */
    public void setMemberData(ArrayList<CampMember> memberData) {
        this.memberData = memberData;
    }

    public void setSearchData(ArrayList<CampMember> memberData) {
        this.searchMemberData = memberData;
    }

    /**
     * Both branches swap the adapter's data and type, notify it of the change and open the
     * dropdown at once, so the caller should set the lists before calling.
     */
    public void showMemberList(String type) {
        dataType=type;
        if(type.equals("member")){
            autoCompleteAdapter.setData(memberData);
            autoCompleteAdapter.setType("member");
            autoCompleteAdapter.notifyDataSetChanged();
            autoItemField.invalidate();
            autoItemField.showDropDown();
        }else  {
            autoCompleteAdapter.setData(searchMemberData);
            autoCompleteAdapter.setType("search");
            autoCompleteAdapter.notifyDataSetChanged();
            autoItemField.invalidate();
            autoItemField.showDropDown();
        }


    }

    public AutoCompleteTextView getAutoItemField() {
        return autoItemField;
    }

    /**
     * position indexes the list last chosen by showMemberList; a value outside it makes ArrayList
     * throw IndexOutOfBoundsException.
     */
    public CampMember getSearchMemberData( int position) {
        if(dataType.equals("member")){
            return memberData.get(position);
        }else {
            return searchMemberData.get(position);
        }

    }

    /**
     * Selected member code, empty until the caller sets it; it is stored here for the caller to
     * read back.
     */
    public void setSelectUcode(String selectUcode) {
        this.selectUcode = selectUcode;
    }

    public String getSelectUcode() {
        return selectUcode;
    }

    /**
     * Selected member name, paired with selectUcode and empty until the caller sets it.
     */
    public void setSelectUname(String selectUname) {
        this.selectUname = selectUname;
    }

    public String getSelectUname() {
        return selectUname;
    }
}
