/*
 * Lets the user pick a country from a list sorted by display name and returns the pick to the
 * caller. init() must build and sort the list before bindUIComponents hands it to the adapter.
 * Tapping a row sets RESULT_OK with that row's adapter item as the "country" extra and closes the
 * screen.
 */
package melvivio.stime.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import melvivio.stime.module.R;
import melvivio.stime.module.account.adapter.CountryCodeAdapter;
import melvivio.stime.module.main.BaseActivity;

public class CountryCodeActivity extends BaseActivity {

    private ListView countryCodeList;

    private ArrayList<String[]> codeList;
    private CountryCodeAdapter countryCodeAdapter;

    /****************** 화면 설정 *****************/
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_code);

        settingToolBar();
        init();
        bindUIComponents();
        bindListeners();
    }

    /**
     * 상단바 설정
     */
    private void settingToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.select_locale));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        // Copying into an ArrayList means the sort reorders only this list, not the array returned
        // by getCodeList.
        codeList = new ArrayList<>(Arrays.asList(CountryCodeHeadNumber.getCodeList()));
        Collections.sort(codeList, CountryCodeComparator);
    }

    /**
     * UI 설정
     */
    private void bindUIComponents() {
        countryCodeList = (ListView) findViewById(R.id.listView);

        countryCodeAdapter = new CountryCodeAdapter(this, codeList);
        countryCodeList.setAdapter(countryCodeAdapter);
    }

    /**
     * 이벤트 리스너 등록
     */
    private void bindListeners() {
        countryCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter built from the sorted list, so the returned
                // item is the row the user saw.
                setResult(RESULT_OK, new Intent().putExtra("country", countryCodeAdapter.getItem(position)));
                finish();
            }
        });
    }

    /**
     * 버튼 클릭 이벤트
     * @param item			버튼
     * @return				 정상상태
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes without setResult, so the caller gets RESULT_CANCELED and no extra.
        if (itemId == android.R.id.home)
            finish();

        return true;
    }

    /**
     * 국가이름 정렬 함수
     */
    private Comparator<String[]> CountryCodeComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] strCountryCode1, String[] strCountryCode2) {
            // Orders rows by the display name of each entry's first element, using
            // String.compareTo. That comparison goes by character codes and is case-sensitive, not
            // a locale-aware collation.
            return CountryCodeHeadNumber.getDisplayCountryName(strCountryCode1[0]).compareTo(CountryCodeHeadNumber.getDisplayCountryName(strCountryCode2[0]));
        }
    };
}
