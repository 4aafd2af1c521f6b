/*
 * Shows a list of notices fetched from the notice URL given by BaseApp's metadata. The request
 * needs network access and a session, whose auth cookie it sends. The response arrives as a list
 * of maps that becomes NoticeItem entries in the list backing NoticeAdapter. A notice identifier
 * passed in the "message" bundle is kept and exposed through getSelectItem. The toolbar's up
 * button closes the screen.
 */
package melvivio.stime.module.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.adapter.NoticeAdapter;
import melvivio.stime.module.object.NoticeItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class NoticeBoardActivity extends BaseActivity {
    private ListView noticeListView;
    private NoticeAdapter noticeAdapter;
    private View toolbarLayout;
    /**
     * Shared by reference with NoticeAdapter; items are appended in the request callback and then
     * announced with notifyDataSetChanged.
     */
    private ArrayList<NoticeItem> data = new ArrayList<>();
    private String selectItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.notice_board);
        settingToolBar();
        bindUIComponents();
        init();
        // Read after the adapter exists but before the request starts, so selectItem is already
        // set when results arrive.
        Bundle msgBundle = getIntent().getBundleExtra("message");
        if( msgBundle != null ) {
            selectItem = msgBundle.getString("notice");
        }
        refresh();
    }

    private void settingToolBar() {
        toolbarLayout = findViewById(R.id.toolbarLayout);
        toolbarLayout.setVisibility(View.VISIBLE);

        // toolbar, toolbarTitle and setSupportActionBar come from the parent class. The toolbar
        // title is blanked so that only toolbarTitle shows the text.
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");

        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.notice));

        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        noticeListView = (ListView)findViewById(R.id.noticeBoardListView);
    }

    private void init() {
        noticeAdapter = new NoticeAdapter(this, data);
        noticeListView.setAdapter(noticeAdapter);
    }

    private void refresh()
    {
        // Without network or a session, a toast is shown and no request is made.
        if( !Util.isNetworkAvailable(this) ) { toast(R.string.plz_check_network); return; }
        if( app.getGSession() == null ) { toast(R.string.temporary_cannot_connect); return; }

        // When no metadata exists, refresh returns without any request or message.
        if( app.metaDataExist() ) {
            final String url = BaseApp.getMetaData().getNoticeActionUrl();
            // Describes the expected response as an array of objects, read into an ArrayList of
            // HashMaps.
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
            // The parameters are name-value pairs, giving mode=list; httpParams[1] is reused as
            // the action label in the error log.
            final String[] httpParams = new String[]{ "mode", "list" };

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, final String resultStr) {
                    try {
                        // A response of the wrong shape or a failure in NoticeItem lands in the
                        // catch. That shows the error toast and saves a log with the exception,
                        // its first stack frame and the raw response text.
                        ArrayList<HashMap> list = (ArrayList<HashMap>) result;
                        for( HashMap map : list ) {
                            NoticeItem item = new NoticeItem(map);
                            data.add(item);
                        }
                        noticeAdapter.notifyDataSetChanged();
                    } catch( Exception e ) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() +":"+ e.getMessage() +" -> "+ e.getStackTrace()[0].toString(), resultStr);
                    }
                }

                @Override
                public void error() { toast(R.string.temporary_cannot_connect); }
                @Override
                public void failed() { }
                @Override
                public void errorLog(String errLog, String src) {
                    app.saveErrorLog(NoticeBoardActivity.this, src, url, httpParams[1], errLog);
                }
            });
        }
    }

    public String getSelectItem() { return selectItem; }

    /* ******************************************** *
     *                 Event Handler                *
     * ******************************************** */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch( id ) {
        case android.R.id.home:
            finish();
            break;
        default:
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }
}
