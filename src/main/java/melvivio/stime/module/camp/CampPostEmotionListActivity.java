/*
 * Lists the reactions on a camp post and opens a member profile popup when a row is tapped.
 * onCreateView takes the reaction list and the camp from the arguments, shows the reaction count
 * in the toolbar title, binds the list to CampPostEmotionAdapter, and creates the
 * CampProfilePhotoViewer that the click path and back handling share. A tap builds a fallback
 * profile list from the reaction. When app metadata is present, the tap also requests the full
 * member record from the camp user action URL, and the fallback list is used if that request
 * fails. The viewer also supplies the phone number for a call once the call permission is granted.
 */
package melvivio.stime.module.camp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampPostEmotionAdapter;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.camp.object.CampPostEmotion;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampPostEmotionListActivity extends BaseFragment {
    /**
     * Starts as an empty list so the toolbar count and the adapter still work when no arguments
     * arrive.
     */
    private ArrayList<CampPostEmotion>   emotionList = new ArrayList<CampPostEmotion>();
    private ListView                     listView;
    private CampPostEmotionAdapter       adapter;

    private Camp                         camp;
    private CampProfilePhotoViewer       profileViewer;

    /**
     * Request code checked in onPermissionResult; only this code starts a phone call.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.camp_post_emotion_list,  container, false);

        Bundle bundle = getArguments();
        camp = null;
        if(bundle!=null) {
            // Replaces the default list. The adapter is created afterwards in bindUIComponents, so
            // it receives this list.
            emotionList      = (ArrayList<CampPostEmotion>) bundle.getSerializable("emotionList");
            camp             = (Camp) bundle.getSerializable("camp");
        }

        settingToolBar(root);
        bindUIComponents(root);
        bindListeners();

        // Created after bindUIComponents because it needs rootArea; showProfile and onBack both
        // rely on it.
        profileViewer = new CampProfilePhotoViewer(activity, activity, rootArea);
        adapter.notifyDataSetChanged();
        return root;
    }
    private void settingToolBar(View root) {
        toolbar = (Toolbar)root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)root.findViewById(R.id.toolbarTitle);
        // The title puts the number of reactions into the feeling string.
        toolbarTitle.setText(getString(R.string.feeling, emotionList.size()));

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }
    private void bindUIComponents(View root) {
        rootArea       = root.findViewById(R.id.rootArea);
        listView = (ListView)root.findViewById(R.id.listView);

        adapter = new CampPostEmotionAdapter(activity, emotionList);
        listView.setAdapter(adapter);
    }
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CampPostEmotion target = adapter.getItem(position);
                // Six slots in the order the profile viewer reads them: writer ID, camp name,
                // three empty slots, and the writer code at index 5, which showProfile sends as
                // ucode.
                ArrayList<String> profileDataList = new ArrayList<>();
                profileDataList.add(target.getWriterID());
                profileDataList.add(target.getWriterCampUname());
                profileDataList.add("");
                profileDataList.add("");
                profileDataList.add("");
                profileDataList.add(target.getWriterCode());
                showProfile(profileDataList);
            }
        });
    }
    private void showProfile(ArrayList<String> profileDataList) {
        if(app.metaDataExist()) {
            final String campUseractionUrl = BaseApp.getMetaData().getCampUserActionUrl();
            // Tells HttpAsyncTask to parse the reply as a string-to-string map, which arrives as
            // obj in completed.
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            final String[] httpParams = new String[]{
                    "mode",  "member",
                    "cafeNo", camp.getNo(),
                    "ucode", profileDataList.get(5)
            };

            // Runs asynchronously with the session's auth cookie, and reports the outcome through
            // the callbacks below.
            new HttpAsyncTask().run(campUseractionUrl, httpParams, Util.getAuthCookie(app.getGSession()), -1, type,

                    new WebActionCallerInterface() {
                        @Override
                        public void completed(Object obj, String res) {
                            try {
                                // A reply that is not the expected map, or that cannot build a
                                // CampMember, ends in the catch. There the error is logged, a
                                // toast is shown, and the exception plus its first stack frame is
                                // saved along with the raw response.
                                HashMap m = (HashMap<String, String>) obj;
                                profileViewer.showPopup(camp, new CampMember(m), app);
                            } catch (Exception e) {
                                Debug.err(e);
                                error();
                                String errmsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                                errorLog(errmsg, res);
                            }
                        }
                        @Override
                        public void failed() {
                            // When the request fails, the popup still opens from the local list
                            // built on tap, with empty slots for the fields it does not have.
                            profileViewer.showPopup(camp, profileDataList, app);
                        }
                        @Override
                        public void error() {
                            toast(R.string.temporary_cannot_connect);
                        }
                        @Override
                        public void errorLog(String errMsg, String res) {
                            // httpParams[1] is the mode value "member", which is passed along with
                            // the URL and the response into the saved error log.
                            app.saveErrorLog(activity, res, campUseractionUrl, httpParams[1], errMsg);
                        }
                    }
            );
        } else
            profileViewer.showPopup(camp, profileDataList, app);
    }

    @Override
    public void onPermissionResult(int code) {
        // Runs only for code 2. The call dials the phone number of the profile currently held by
        // the viewer, and a SecurityException from ACTION_CALL is only logged.
        if(code == PERMISSIONS_REQUEST_CALL_PHONE)
            try {
                String uri = "tel:" + profileViewer.getPhone();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            } catch (SecurityException e) {Debug.err(e);}
    }
    @Override
    public void onBack() {
        // Back first closes an open profile popup; only a second back leaves the screen.
        if(profileViewer.isShowing())
            profileViewer.hidePopup();
        else
            activity.fragmentFinish(this);
    }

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
        // Only the topmost fragment handles the item. Any item that passes this check is consumed
        // by returning true.
        if(!(activity.getTopFragment() instanceof CampPostEmotionListActivity))
            return false;

        if (item.getItemId() == android.R.id.home)
            onBack();
        return true;
    }
}
