/*
 * Shows the app icon and version together with two ways to get help: a phone button and a button
 * that copies a help address. When the CALL_PHONE permission is already granted, the phone button
 * opens the dialer. Otherwise it explains why the permission is needed and asks for it, and
 * onRequestPermissionsResult places the call once it is granted. The copy button puts the
 * R.string.tyahelp text on the clipboard and confirms with a toast.
 */
package melvivio.stime.module.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import melvivio.stime.module.R;
import melvivio.stime.module.util.Debug;

public class TyaQnAActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to tell this permission request apart
     * from any other.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 2;

    private ImageView icon;
    private TextView version;
    private View qnaCall;
    private View qnaLetter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tya_qna);

        settingToolBar();

        bindUIComponents();

        layoutInit();

        bindListeners();

    }

    private void settingToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.inquiry));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);

        icon = findViewById(R.id.icon);
        version = findViewById(R.id.version);

        qnaCall = findViewById(R.id.qnaCall);
        qnaLetter = findViewById(R.id.qnaLetter);
    }

    private void layoutInit() {
        // app.setTyaInfo fills the icon and version views, so bindUIComponents must run first.
        app.setTyaInfo(icon, version);
    }

    private void bindListeners() {
        qnaCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(
                        TyaQnAActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TyaQnAActivity.this);
                    builder.setTitle(getString(R.string.alert));
                    builder.setMessage(getString(R.string.phone_permission_msg));
                    builder.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(TyaQnAActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // permission; the user still has to press call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:000-000-0000"));
                    startActivity(intent);
                }
            }
        });

        qnaLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text copied is the R.string.tyahelp resource, under the label "Clipboard
                // copy".
                clipboard.setPrimaryClip(ClipData.newPlainText("Clipboard copy", getString(R.string.tyahelp)));
                toast(R.string.copied_to_clipboard);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CALL_PHONE: {
                // An empty result array means the request was cancelled, so it is treated the same
                // as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast(R.string.phone_permission_msg);
                    break;
                }
                try {
                    // ACTION_CALL places the call straight away and needs CALL_PHONE, which was
                    // just granted.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:000-000-0000"));
                    startActivity(intent);
                } catch (SecurityException e) {
                    Debug.err(e);
                }
            }
        }
    }
}
