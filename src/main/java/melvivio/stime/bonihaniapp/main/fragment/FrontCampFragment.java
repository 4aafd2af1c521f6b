/*
 * Shows the front page's camps in a grid, with pull-to-refresh and buttons for pinning and for
 * switching between two and three columns. A swipe asks the hosting FrontPageActivity to reload;
 * its result reaches setMainData, which sorts the camps into groups (waiting, unjoined premium,
 * premium, new, entered, normal) and joins them into campList, the list behind FrontCampAdapter.
 * The column choice is kept in PrefDB under "FrontViewType". Camp numbers flagged as new alarms
 * are stored as "1" in the "CAMP_NEW_ALARM" preferences, and both setMainData and changeCampData
 * read those flags.
 */
package melvivio.stime.bonihaniapp.main.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.bonihaniapp.main.adapter.FrontCampAdapter;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.db.CampEntranceDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.ExpandableHeightGridView;
import melvivio.stime.module.util.TyaSwipeRefreshLayout;

public class FrontCampFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
  /**
   * Request codes passed to activity.push when a camp is opened; NEED_REFRESH is used for premium
   * camps with an empty state and for any camp in state "1".
   */
  private static final int NEED_REFRESH = 1;
  private static final int CAMP_EVENT_VISIT = 2;

  private FrontPageActivity activity;
  private STimeApp app;

  private SharedPreferences pref;

  private ImageView pinSettingBtn;         // 온리 PIN 설정 버튼
  private NestedScrollView rootArea;       // TODO 그냥 스크롤뷰
  private ImageView viewTypeChangeBtn;     // 뷰타입 변경 버튼
  private View campArea;                   // camp_area
  private ExpandableHeightGridView campGridView;     // 캠프리스트뷰
  private TyaSwipeRefreshLayout refreshLayout;
  private FrontCampAdapter campAdapter;

  private FrontPageActivity frontMainFrag;

  private int actionBarHeight;

  /**
   * This is the list object given to the FrontCampAdapter constructor; setMainData clears and
   * refills it in place while it is non-null instead of assigning a new list.
   */
  private ArrayList<Camp> campList = new ArrayList<>();
  private ArrayList<Camp> premiumCampList = new ArrayList<>();
  private ArrayList<Camp> noJoinpremiumCampList = new ArrayList<>();
  private ArrayList<Camp> newCampList = new ArrayList<>();
  private ArrayList<Camp> enterCampList = new ArrayList<>();
  private ArrayList<Camp> normalCampList = new ArrayList<>();
  private ArrayList<Camp> waitingCampList = new ArrayList<>();
  /**
   * Every premium camp from the response, kept before any are moved into the waiting or no-join
   * groups; activity.premiumCampList is filled from it.
   */
  private ArrayList<Camp> allPreCampList = new ArrayList<>();
  /**
   * Either "twoColumns" or "threeColumns"; a stored value read in bindUIComponents replaces this
   * default.
   */
  private String viewType = "twoColumns";

  private boolean isOnActivityPause;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.front_camp_fragment, container, false);

    // init must run first because bindUIComponents and setRefreshLayout both use the activity
    // field it sets.
    init();

    bindUIComponents(v);
    bindListeners();

    // 저장된 메인 페이지 데이터가 있으면 다시 설정
    if (activity.mainPageData != null) {
      // When the activity already holds main page data, it is applied again with the "camp" target
      // so the new views are filled without waiting for a refresh.
      if(!activity.mainPageData.isEmpty()){
        activity.setMainData(activity.mainPageData, "camp");
      }
    }

    return v;
  }

  private void init(){
    activity = (FrontPageActivity) getActivity();
    app = (STimeApp)activity.getApplication();
    pref = activity.getSharedPreferences("CAMP_NEW_ALARM", Context.MODE_PRIVATE);

    // 액션바 높이 계산
    TypedValue tv = new TypedValue();
    activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
    // resolveAttribute turns the actionBarSize attribute into a dimension resource id, which is
    // then converted to pixels.
    actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

    // Registers this fragment with the activity reached through the static field.
    frontMainFrag =  FrontPageActivity.frontMainFrag;
    frontMainFrag.putFragment(this);
  }

  public void setTopFragment(){
    app.setTopFragment(this);
  }

  private void bindUIComponents(View v){
    pinSettingBtn = (ImageView) v.findViewById(R.id.pinSettingBtn);
    rootArea = (NestedScrollView) v.findViewById(R.id.rootArea);
    viewTypeChangeBtn = (ImageView) v.findViewById(R.id.viewTypeChangeBtn);
    campArea = v.findViewById(R.id.campArea);
    campGridView = (ExpandableHeightGridView) v.findViewById(R.id.campGridView);

    // PrefDB 에서 viewType 읽어오기
    PrefDB pref = new PrefDB(activity, "page_data");
    pref.getReadableDatabase();
    String readViewType = pref.get("FrontViewType");
    pref.close();

    // A null result from PrefDB leaves the "twoColumns" default in place.
    if (readViewType != null){
      viewType = readViewType;
    }

    // The column count and the button icon are set together; the toggle listener uses the same
    // pairing of icon 1 with three columns and icon 2 with two.
    if(viewType.equals("threeColumns")){
      campGridView.setNumColumns(3);
      viewTypeChangeBtn.setImageResource(R.drawable.front_home_view_type_1);
    } else {
      campGridView.setNumColumns(2);
      viewTypeChangeBtn.setImageResource(R.drawable.front_home_view_type_2);
    }
    campGridView.setExpanded(true);
    campGridView.setFocusable(false);

    campAdapter = new FrontCampAdapter(activity, campList, this);
    campGridView.setAdapter(campAdapter);

    setRefreshLayout(v);
  }

  private void setRefreshLayout(View v){
    // The progress indicator comes to rest at twice the action bar height from the top; this is
    // reapplied each time the column count changes.
    int topOffset = activity.getActionBarHeight()*2;

    refreshLayout = (TyaSwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
    refreshLayout.setProgressViewOffset(true, 0, topOffset);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity,R.color.colorAccent));
    // A pull of 30 pixels is enough to start a refresh.
    refreshLayout.setDistanceToTriggerSync(30);
    refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
  }

  @Override
  public void onRefresh() {
    // The spinner started by the swipe is stopped in setMainData once the reloaded data arrives.
    activity.getFrontData();
  }

  private void bindListeners(){
    pinSettingBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The icon follows the adapter's pin state, and the grid is then pushed to the adapter
        // again.
        if (campAdapter.isPinSet()){
          pinSettingBtn.setImageResource(R.drawable.pin_btn_on_3x);
        } else {
          pinSettingBtn.setImageResource(R.drawable.pin_btn_off_3x);
        }
        refreshListView();
      }
    });

    viewTypeChangeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each click flips the layout, stores the new value so the next bindUIComponents reads it
        // back, and reapplies the refresh layout to the current view.
        if (viewType.equals("twoColumns")) {
          viewType = "threeColumns";
          viewTypeChangeBtn.setImageResource(R.drawable.front_home_view_type_1);
          campGridView.setNumColumns(3);
          // viewType 값을 PrefDB 에 저장
          PrefDB pref = new PrefDB(activity, "page_data");
          pref.getWritableDatabase();
          pref.put("FrontViewType", String.valueOf(viewType));
          pref.close();
          if(getView() != null){
            setRefreshLayout(getView());
          }

        } else if (viewType.equals("threeColumns")) {
          viewType = "twoColumns";
          viewTypeChangeBtn.setImageResource(R.drawable.front_home_view_type_2);
          campGridView.setNumColumns(2);
          // viewType 값을 PrefDB 에 저장
          PrefDB pref = new PrefDB(activity, "page_data");
          pref.getWritableDatabase();
          pref.put("FrontViewType", String.valueOf(viewType));
          pref.close();
          if(getView() != null){
            setRefreshLayout(getView());
          }
        }
      }
    });

    campGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Camp camp = campAdapter.getItem(position);

        Bundle b = new Bundle();
        b.putSerializable("targetCls", CampMainActivity.class);
        b.putSerializable("camp", campAdapter.getItem(position));
          // && binds tighter than ||, so this is (empty state and premium) or state "1"; a
          // non-premium camp with an empty state goes to CAMP_EVENT_VISIT.
          if (camp.getState().isEmpty() && camp.isPremium() || camp.getState().equals("1")) {
            activity.push(MainActivity.class, b, "message",NEED_REFRESH);
          } else {
            activity.push(MainActivity.class, b, "message",CAMP_EVENT_VISIT);
          }
      }
    });
  }

  public void setMainData(ArrayList<String> newAlarmNos,HashMap<String, Object> map){
    try{
      if(refreshLayout.isRefreshing()){
        refreshLayout.setRefreshing(false);
      }
      // Each new alarm number is saved as "1"; apply updates the in-memory preferences at once, so
      // the pref.getString checks later in this method already see these flags.
      if(newAlarmNos.isEmpty() == false) {
        SharedPreferences.Editor editor = pref.edit();
        for(int i = 0; i < newAlarmNos.size(); i++){
          String alarmNo = newAlarmNos.get(i);
          editor.putString(alarmNo, "1");
        }
        editor.apply();
      }

      // 리스트 초기화
      if(premiumCampList != null) premiumCampList.clear();
      else premiumCampList = new ArrayList<>();
      // Lists are cleared rather than replaced, so campList stays the adapter's instance.
      if(campList != null) campList.clear();
      else campList = new ArrayList<>();
      if(waitingCampList != null) waitingCampList.clear();
      else waitingCampList = new ArrayList<>();
      if(newCampList != null) newCampList.clear();
      else newCampList = new ArrayList<>();
      if(enterCampList != null) enterCampList.clear();
      else enterCampList = new ArrayList<>();
      if(normalCampList != null) normalCampList.clear();
      else normalCampList = new ArrayList<>();
      if(noJoinpremiumCampList != null) noJoinpremiumCampList.clear();
      else noJoinpremiumCampList = new ArrayList<>();
      if(allPreCampList != null) allPreCampList.clear();
      else allPreCampList = new ArrayList<>();
      if(activity.premiumCampList != null) activity.premiumCampList.clear();
      else activity.premiumCampList = new ArrayList<>();
      if(activity.campList != null) activity.campList.clear();
      else activity.campList = new ArrayList<>();

      // Unlike "camp", this entry is not null-checked: if it is missing, acts.size() throws and
      // control goes to the catch block's toast.
      ArrayList<HashMap> acts = (ArrayList<HashMap>)map.get("premium_camp");

      for(int i = 0; i < acts.size(); i++){
        Camp p = new Camp(acts.get(i));
        p.setPremium(true);
        premiumCampList.add(p);
      }
      allPreCampList.addAll(premiumCampList);

      // 입장 기록이 있는 캠프 목록
      CampEntranceDB db = new CampEntranceDB(activity);
      db.getReadableDatabase();
      ArrayList<Camp> entranceCamAll = db.getCampList();
      db.close();

      acts = (ArrayList<HashMap>)map.get("camp");

      if(acts != null){
        for(int i = 0; i < acts.size(); i++){
          Camp p = new Camp(acts.get(i));
          // A CopyOnWriteArrayList copy lets matching premium camps be removed during the for-each
          // without a ConcurrentModificationException, because the loop walks the copy taken when
          // it started; the result is written back to the field after the loop.
          CopyOnWriteArrayList<Camp> premiumCampList = new CopyOnWriteArrayList<>(this.premiumCampList);
          boolean isExistPremium = false;
          for(Camp pr : premiumCampList){
            if(p.getNo().equals(pr.getNo())){
              pr.setState(p.getState());
              // A premium camp takes the state from its matching regular entry: "" moves it to
              // no-join, "1" moves it to waiting, and any other state leaves it in the premium
              // list; isExistPremium keeps the regular entry from being added a second time.
              if(pr.getState().equals("")){ // 신청을 안했거나 대기가 아니면 NO JOIN
                noJoinpremiumCampList.add(pr);
                premiumCampList.remove(pr);
              }else if(pr.getState().equals("1")){ // 신청 대기는 SOON으로 리스트 튼다.
                Debug.log(pr.getName() + ":PRE");
                waitingCampList.add(pr);
                premiumCampList.remove(pr);
              }

              isExistPremium = true;
            }
          }
          this.premiumCampList = new ArrayList<>(premiumCampList);
          // Non-premium camps are checked in order: waiting, then new, then entered, then normal.
          // For example, a camp in state "1" that is also flagged new goes only to waiting.
          if(!isExistPremium){ // 프리미엄 리스트에 같은 no가 없을 경우에만!!
            // state 1 이면 대기, new이면 newCamp로 추가
            if(p.getState().equals("1")) {
              waitingCampList.add(p);
            }else if(pref.getString(p.getNo(), "").equals("1")){
              newCampList.add(p);
            } else{
              // 입장 기록이 있으면 입장일을 넣어 enterCampList 로, 없으면 normalCampList 로
              boolean isAdded = false;
              for(int j = 0; j < entranceCamAll.size(); j++){
                if(entranceCamAll.get(j).getNo().equals(p.getNo())){
                  p.setEntranceDate(entranceCamAll.get(j).getEntranceDate());
                  enterCampList.add(p);
                  isAdded = true;
                  break;
                }
              }
              if(isAdded == false) {
                normalCampList.add(p);
              }
            }
          }
        }
      }

      // Sorting by entrance date ascending and then reversing puts the most recently entered camp
      // first.
      Collections.sort(enterCampList, new Comparator<Camp>() {
        @Override
        public int compare(Camp o1, Camp o2) {
          return o1.getEntranceDate().compareTo(o2.getEntranceDate());
        }
      });

      Collections.reverse(enterCampList);

      // Premium camps with no match in "camp" keep the state they came with; those with an empty
      // state are moved to no-join here. The loop walks a copy so that removal is allowed.
      ArrayList<Camp> copyPrem = new ArrayList<Camp>(premiumCampList);
      for(Camp cp : copyPrem){
        if(cp.getState().equals("")){
          premiumCampList.remove(cp);
          noJoinpremiumCampList.add(cp);
        }
      }

      // Display order: waiting, no-join premium, premium, new, entered, normal.
      campList.addAll(waitingCampList);
      campList.addAll(noJoinpremiumCampList);
      campList.addAll(premiumCampList);
      campList.addAll(newCampList);
      campList.addAll(enterCampList);
      campList.addAll(normalCampList);

      // The activity receives every premium camp, including those moved to other groups, together
      // with the final ordered list.
      activity.premiumCampList.addAll(allPreCampList);
      activity.campList.addAll(campList);

      // With no camps, the whole area is hidden and the adapter is not refreshed.
      if(campList.isEmpty())
      {
        campArea.setVisibility(View.GONE);
      } else {
        campArea.setVisibility(View.VISIBLE);
        refreshListView();
      }

      // The alarm tab is turned on only when at least one camp was classified as new.
      if(newCampList.size() > 0){
        activity.setAlarmTab(true);
      }else{
        activity.setAlarmTab(false);
      }
    }catch (Exception e){
      // Any exception is logged and shown as a toast; lists filled before the failure stay as they
      // are.
      Debug.err(e);
      activity.toast( R.string.temporary_cannot_connect);
    }
  }

  // 같은 번호의 캠프 데이터를 교체한다.
  public void changeCampData(Camp c){
    // Replaces every entry with a matching number and stops as soon as a replacement has happened
    // and a new-flagged camp has been seen, in either order. Trace: index 0 is flagged new, so
    // newFound is set; index 2 matches, is replaced, and the method returns. If no camp is flagged
    // new, all matching entries are replaced. activity.campList is not touched.
    boolean newFound = false;
    boolean changed = false;
    for(int i = 0; i < campList.size(); i ++){
      if(campList.get(i) != null){
        if(c.getNo().equals(campList.get(i).getNo())){
          campList.set(i, c);
          campAdapter.notifyDataSetChanged();
          if(newFound) return;
          changed = true;
        }
        if(pref.getString(campList.get(i).getNo(), "").equals("1")){
          if(changed) return;
          newFound = true;
        }
      }
    }
  }

  /**
   * Pushes campList into the adapter, sets the adapter on the grid again, and notifies it.
   */
  public void refreshListView(){
    if(campList!= null && campAdapter != null) {
      campAdapter.addList(campList);
    }
    campGridView.invalidate();
    campGridView.setAdapter(campAdapter);
    ((FrontCampAdapter) campGridView.getAdapter()).notifyDataSetChanged();
  }

  @Override
  public void onResume(){
    super.onResume();
    // Every resume pushes the current campList to the grid again.
    refreshListView();
  }
}
