/*
 * Shows which linked services the account has, based on the "joinType" value stored in the
 * "member" preferences. onCreate sets up the toolbar and views, then getJoinType reads the value
 * and hands off to layoutInit. layoutInit splits it on ":" and adds a FrontSettingButton row for
 * each position 1, 2 or 3 whose part equals "1". When no row was added, or the value is absent,
 * the connected area is hidden and the empty-state area shown.
 */
package melvivio.stime.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import melvivio.stime.module.R;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.FrontSettingButton;

/**
 * 연결 서비스 관리 화면
 */
public class TyaConnectedServiceActivity extends BaseActivity {
  private View connectedServiceArea;
  private LinearLayout serviceListArea;
  private View nonConnectedServiceArea;
  private String joinType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tya_connected_service);
    settingToolBar();
    bindUIComponents();
    bindListeners();
    getJoinType();
  }

  private void settingToolBar(){
    // 기본 타이틀 제거
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.act_back);
    toolbar.setTitle("");
    toolbarTitle = findViewById(R.id.toolbarTitle);
    toolbarTitle.setText(getString(R.string.connected_service_management));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void bindUIComponents() {
    rootArea = findViewById(R.id.rootArea);

    connectedServiceArea = findViewById(R.id.connectedServiceArea);
    serviceListArea = findViewById(R.id.serviceListArea);
    nonConnectedServiceArea = findViewById(R.id.nonConnectedServiceArea);
  }

  private void bindListeners() {
  }

  /**
   * joinType must be read before layoutInit, which builds the rows from it.
   */
  private void getJoinType(){
    PrefDB prefDB = new PrefDB(this, "member");
    prefDB.getReadableDatabase();
    joinType = prefDB.get("joinType");
    prefDB.close();
    layoutInit();
  }

  private void layoutInit(){
    if(joinType != null) {
      // A value without ":" changes nothing here, so both areas keep their layout visibility.
      if(joinType.contains(":")) {
        String[] types = joinType.split(":");

        // Position, not content, picks the service. For "0:1:0", index 1 is "1" and adds one row,
        // while index 0 is never turned into a row even when it is "1".
        for (int i = 0; i < types.length; i++) {
          if (types[i].equals("1")) {
            // 보니하니
            if (i == 1) {
              FrontSettingButton boniHani = new FrontSettingButton(this);
              boniHani.setTitle(getString(R.string.bonihani_title));
              boniHani.setValue(getString(R.string.disconnected));
              boniHani.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Tapping starts that package's launcher activity with the extra
                  // "TQageLogin"="unlink"; setFlags(0) clears any flags the launch intent carried.
                  Intent intent = getPackageManager().getLaunchIntentForPackage("melvivio.stime.bonihaniapp");
                  // 앱이 설치되어 있지 않으면 실행하지 않음
                  if (intent == null) {
                    return;
                  }
                  intent.setAction(Intent.ACTION_MAIN);
                  intent.setFlags(0);
                  intent.putExtra("TQageLogin", "unlink");
                  startActivity(intent);
                }
              });
              serviceListArea.addView(boniHani);
            } else if (i == 2) {
              FrontSettingButton conniePaper = new FrontSettingButton(this);
              conniePaper.setTitle("미정");
              conniePaper.setValue(getString(R.string.disconnected));
              serviceListArea.addView(conniePaper);
            } else if (i == 3) {
              FrontSettingButton canNext = new FrontSettingButton(this);
              canNext.setTitle("미정");
              canNext.setValue(getString(R.string.disconnected));
              serviceListArea.addView(canNext);
            }
          }
        }

        // 추가된 서비스가 없다면 뷰를 숨김
        if(serviceListArea.getChildCount() == 0){
          connectedServiceArea.setVisibility(View.GONE);
          nonConnectedServiceArea.setVisibility(View.VISIBLE);
        }
      }
    }else{
      //컨텐츠 숨기고 연결된 서비스가 없습니다 표시
      connectedServiceArea.setVisibility(View.GONE);
      nonConnectedServiceArea.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }
}
