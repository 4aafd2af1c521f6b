/*
 * Shows the service and privacy terms for sign-up and records the user's consent before handing
 * off to phone authentication. onCreate reads the sign-up fields from the "message" bundle, wires
 * the views and starts a background load of both term texts from raw resources. onResume and
 * metaDataArrived repeat that load when needed. A detail link opens a full-screen popup whose
 * agree button ticks the matching checkbox. Once both boxes are ticked, the terms button shows a
 * data-collection notice, and its OK saves both consents and pushes PhoneAuthStep1Activity with
 * the same fields.
 */
package melvivio.stime.module.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.util.AgreeCell;
import melvivio.stime.module.util.Debug;

public class BasicAgreeActivity extends BaseActivity implements MetaListener {

    /**
     * Sign-up fields taken from the incoming bundle. They stay null when the activity was started
     * without one, and next() then forwards only the newRegist flag.
     */
    private String email, userName, userId, joinType;

    // UI element
    private TextView serviceDetailText, privacyDetailText;
    private CheckBox serviceAgreeCheckBox, privacyAgreeCheckBox;
    private Button termsAgreeBtn;

    /**
     * Full term texts filled by the background loader. They stay null until the loader finishes,
     * so a popup opened earlier shows whatever value the field held at click time.
     */
    private String serviceTerm, privacyTerm;
    /**
     * Kept so back and the toolbar home button can dismiss the open popup. The agree button nulls
     * it, but other dismissals leave it set, which is why callers also test isShowing().
     */
    private PopupWindow popupWindow;

    private MenuItem nextMenuItem;
    private AgreeCell serviceCell, privateCell;
    /**
     * True from just before a term load starts until onPostExecute, so onResume does not start a
     * second load on top of a running one.
     */
    private boolean termLoading;

    /****************** 화면 설정 *****************/
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree);

        Bundle bundle = getIntent().getBundleExtra("message");
        if (bundle != null) {
            email = bundle.getString("email");
            userName = bundle.getString("userName");
            userId = bundle.getString("userId");
            joinType = bundle.getString("joinType");
        }

        settingToolBar();
        bindUIComponents();
        bindListeners();
        setTermText();
    }

    @Override public void onResume() {
        super.onResume();

        // onCreate has already set termLoading, so the first onResume skips this. Later resumes
        // reload only if an earlier load left either text null or empty.
        if (!termLoading && (serviceTerm == null || serviceTerm.isEmpty() || privacyTerm == null || privacyTerm.isEmpty()))
            setTermText();
    }

    /**
     * 상단바 설정
     */
    private void settingToolBar() {
        toolbar  = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.service_agree));
    }

    /**
     * UI 설정
     */
    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);

        serviceAgreeCheckBox = (CheckBox) findViewById(R.id.serviceAgreeCheckBox);
        privacyAgreeCheckBox = (CheckBox) findViewById(R.id.privacyAgreeCheckBox);
        serviceDetailText = (TextView) findViewById(R.id.serviceDetailTextView);
        privacyDetailText = (TextView) findViewById(R.id.privacyDetailTextView);
        termsAgreeBtn = (Button) findViewById(R.id.termsAgreeBtn);
    }

    /**
     * 이벤트 리스너 등록
     */
    private void bindListeners() {
        // Each detail link passes the field's text as read at click time, together with the
        // checkbox that the popup's agree button should tick.
        serviceDetailText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPopup(getString(R.string.service_agree), serviceTerm, serviceAgreeCheckBox);
            }
        });
        privacyDetailText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPopup(getString(R.string.personal_agree), privacyTerm, privacyAgreeCheckBox);
            }
        });
        termsAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes must be ticked; otherwise only a toast is shown and nothing is
                // stored.
                if (serviceAgreeCheckBox.isChecked() && privacyAgreeCheckBox.isChecked())
                    showPersonalInfoGuideDlg();
                else
                    toast(R.string.plz_agree_service_both);
            }
        });
    }

    @Override
    public void metaDataArrived() {
        // Reloads both terms whenever meta data arrives, even if they are already loaded.
        setTermText();
    }
    @Override
    public void noMetaData() {

    }

    /**
     * raw 리소스로부터 약관내용 설정
     */
    private void setTermText() {
        AsyncTask<Void, Void, String> async = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... nothing) {
                try {
                    // Selection goes by the default locale's country code, lower-cased. "ko" or
                    // "kr" picks the Korean texts; any other value, for example "us", picks the
                    // English ones.
                    String current = Locale.getDefault().getCountry().toLowerCase();
                    int nSvcTerm;
                    int nPrcTerm;

                    if (current.equals("ko") || current.equals("kr")) {
                        nSvcTerm = R.raw.service_agree_kr;
                        nPrcTerm = R.raw.personal_info_agree_kr;
                    } else {
                        nSvcTerm = R.raw.service_agree_en;
                        nPrcTerm = R.raw.personal_info_agree_en;
                    }

                    InputStream in = getResources().openRawResource(nSvcTerm);
                    // Reads one byte at a time into memory and decodes the whole buffer as UTF-8
                    // at the end, so multi-byte characters are never split across reads.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int i = in.read();
                    while (i != -1) {
                        byteArrayOutputStream.write(i);
                        i=in.read();
                    }
                    serviceTerm = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                    in.close();

                    in = getResources().openRawResource(nPrcTerm);
                    // Reset reuses the same buffer and drops the service text's bytes, so they do
                    // not end up in front of the privacy text.
                    byteArrayOutputStream.reset();
                    i = in.read();
                    while (i != -1) {
                        byteArrayOutputStream.write(i);
                        i=in.read();
                    }
                    privacyTerm = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                    in.close();

                } catch(IOException e) {
                    Debug.err(e);

                    hideLoadingDlg();
                    toast(R.string.info_get_failed);
                }

                // The result is unused; the texts are handed over through the fields instead.
                return null;
            }

            @Override
            protected void onPostExecute(String nothing) {
                // Runs on the UI thread after either outcome and clears the loading flag and
                // dialog. A null text here means the read failed before that field was assigned.
                termLoading = false;
                hideLoadingDlg();

                if (serviceTerm == null || privacyTerm == null)
                    toast(R.string.info_get_failed);
            }
        };
        // The flag and dialog are set before the task starts so that onResume, which follows
        // onCreate, sees the load in progress. The thread pool runs the task without queuing it
        // behind AsyncTasks on the default serial executor.
        termLoading = true;
        showLoadingDlg();
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 약관상세 팝업 표시
     */
    public void showPopup(String title, String content, final CheckBox checkBox) {
        View popupView = getLayoutInflater().inflate(R.layout.basic_agree_popup, null);
        ((TextView)popupView.findViewById(R.id.titleText)).setText(title);
        ((TextView)popupView.findViewById(R.id.contentText)).setText(content);

        Toolbar toolbar = (Toolbar) popupView.findViewById(R.id.popupToolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.act_back);
        // The popup's toolbar becomes the support action bar, so its back arrow arrives in
        // onOptionsItemSelected as android.R.id.home and closes the popup.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills the whole window and is anchored on rootArea, so it covers the terms screen until
        // dismissed.
        popupWindow = new PopupWindow(popupView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(rootArea, Gravity.CENTER, 0, 0);

        Button button = (Button) popupView.findViewById(R.id.agreeBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing in the popup ticks the checkbox that was passed in, so reading the full
                // text counts toward the both-boxes test of the terms button.
                checkBox.setChecked(true);
                popupWindow.dismiss();
                popupWindow=null;
            }
        });
    }

    /**
     * 개인정보 수집 안내 화면 표시
     */
    public void showPersonalInfoGuideDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BasicAgreeActivity.this);
        builder.setTitle(R.string.personal_info_collect_guide);
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The required items (phone number, birthday) and the optional items (gender, blood type,
        // region) are each formatted as "label: a, b" from string resources.
        View innerView = inflater.inflate(R.layout.personal_data_dlg, (ViewGroup)findViewById(R.id.dlgArea));
        ((TextView)innerView.findViewById(R.id.essential)).setText(String.format("%s: %s, %s", getString(R.string.required_item), getString(R.string.phone_number), getString(R.string.birthday)));
        ((TextView)innerView.findViewById(R.id.optional)).setText(String.format("%s: %s, %s, %s", getString(R.string.optional_item), getString(R.string.gender), getString(R.string.blood_type), getString(R.string.region)));
        builder.setView(innerView);
        // Only the OK button leads on; cancelling the dialog leaves the user on this screen.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                next();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 핸드폰번호 입력 화면으로 넘어가기
     */
    public void next() {
        // Both consents are stored as the string "true" before navigating, whichever path reached
        // this method.
        app.putInfoToPrefDB("personal_agree", "true");
        app.putInfoToPrefDB("service_agree", "true");

        // The account fields are forwarded only when email and userName are both present; userId
        // and joinType may still be null here. newRegist is true on both branches.
        if(email != null && userName != null) {
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            bundle.putString("userName", userName);
            bundle.putString("userId", userId);
            bundle.putString("joinType", joinType);
            bundle.putBoolean("newRegist", true);

            push(PhoneAuthStep1Activity.class, bundle, "message");
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("newRegist", true);

            push(PhoneAuthStep1Activity.class, bundle, "message");
        }
    }

    /**
     * (BACK) 이벤트 리스너
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open terms popup and leaves the screen only when none is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        super.onBackPressed();
    }

    /**
     * 옵션메뉴 생성
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_next, menu);

        // The next item is inflated but hidden, so on this screen the terms button is the way
        // forward.
        nextMenuItem = menu.findItem(R.id.next);
        nextMenuItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 버튼 클릭 이벤트
     * @param item			버튼
     * @return				 정상상태
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.next) {
            showPersonalInfoGuideDlg();
        } else if (itemId == android.R.id.home) {
            // Home closes the popup first, as onBackPressed does, and finishes the activity only
            // when no popup is showing. Every item is reported as consumed.
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
            else
                finish();
        }

        return true;
    }
}
