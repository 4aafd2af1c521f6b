/*
 * Collects a phone number and country for phone verification and passes them to
 * PhoneAuthStep2Activity, together with the sign-up or re-auth values received in the "message"
 * bundle. onCreate reads that bundle, binds the views and calls init(). init() prefills the
 * country from the stored "ziplocale" preference (or "KR") and, when the phone permission allows,
 * from the SIM number. A permission dialog can request access, and a grant runs init() again.
 * Picking a country in CountryCodeActivity updates newCountry and newCountryCode; the auth button
 * or the next menu item then compares countryCode with newCountryCode to set isCountryChange
 * before calling next().
 */
package melvivio.stime.module.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

public class PhoneAuthStep1Activity extends BaseActivity {
  /**
   * Request codes: SELECT_LOCALE is matched in onActivityResult, and
   * PERMISSIONS_REQUEST_PHONE_STATE in onRequestPermissionsResult.
   */
  private static final int SELECT_LOCALE = 1;
  private static final int PERMISSIONS_REQUEST_PHONE_STATE = 2;
  private String locale, nickname, email, pw, joinType, birthday, userId;
  private Button localeBtn, phoneAuthBtn;
  private EditText phoneField;
  private MenuItem nextMenuItem;
  /**
   * countryCode is the dialing code init() derived, from the SIM when a number was read.
   * newCountry and newCountryCode follow the stored locale and any later pick by the user, and
   * they are what next() sends.
   */
  private String newCountry, countryCode, newCountryCode;
  /**
   * isCountryChange is only ever set to true in this activity, so once a differing code is seen it
   * stays true for later submits.
   */
  private boolean isCountryChange = false, newRegist, isReAuth, phoneReRegist;
  private String userPhone;
  private String guardian_agree;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.phone_auth1);
    // Starts empty so next() sends "" when no extras arrive; a message bundle without "joinType"
    // (an email sign-up) keeps it empty.
    joinType = "";
    String permission;

    // From Android 11 (R) the number needs READ_PHONE_NUMBERS, earlier READ_PHONE_STATE; the
    // chosen name is the one checked and requested below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      permission = Manifest.permission.READ_PHONE_NUMBERS;
    } else {
      permission = Manifest.permission.READ_PHONE_STATE;
    }
    int hasNumberPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
    int hasStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

    if(hasNumberPermission == PackageManager.PERMISSION_GRANTED) {
        Debug.log("GRANTED-Number");
    } else if(hasStatePermission == PackageManager.PERMISSION_GRANTED) {
        Debug.log("GRANTED-State");
    }

    Bundle message = getIntent().getBundleExtra("message");

    if (message != null) {
      isReAuth = message.getBoolean("reAuth");
      phoneReRegist = message.getBoolean("phoneReRegist");
      // Falls back to the bundle's "userName" when it has no "nickname" key.
      nickname = message.getString("nickname", message.getString("userName"));
      userId = message.getString("userId");
      userPhone = message.getString("phone");
      locale = message.getString("locale");
      email = message.getString("email");
      pw = message.getString("pw");
      joinType = message.getString("joinType", "");
      newRegist = message.getBoolean("newRegist");
      birthday = message.getString("birthday");
      guardian_agree = message.getString("guardian_agree");
      Debug.log("Step1: " + guardian_agree);
    }
    settingToolBar();
    bindUIComponents();
    bindListeners();

    // init() fills countryCode and newCountryCode, which the next button compares. Without the
    // permission it runs at once without the SIM number, and again from onRequestPermissionsResult
    // after a grant.
    int hasPhoneStatePermission = ContextCompat.checkSelfPermission(this, permission);

    // Both dialog branches below behave the same: "agree" requests the permission and the result
    // comes back in onRequestPermissionsResult, while "cancel" only dismisses, leaving the values
    // init() set without the SIM number.
    if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
      init();
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.alert));
        alert.setMessage(getString(R.string.phone_state_permission_msg));

        alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(PhoneAuthStep1Activity.this, new String[]{permission},
              PERMISSIONS_REQUEST_PHONE_STATE);
          }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Canceled.
            dialog.dismiss();
          }
        });

        alert.show();
      } else {
        // Show an expanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.alert));
        alert.setMessage(getString(R.string.phone_state_permission_msg));
        alert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(PhoneAuthStep1Activity.this,
              new String[]{permission}, PERMISSIONS_REQUEST_PHONE_STATE);

          }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Canceled.
            dialog.dismiss();
          }
        });

        alert.show();
      }
    } else {
      init();
    }
  }

  @Override
  public void onResume() {
    // Re-enables the auth button when the field still holds text, for example after returning from
    // step 2, since the click handler disabled it before pushing.
    if (!phoneField.getText().toString().trim().isEmpty()) {
      phoneAuthBtn.setEnabled(true);
      if (nextMenuItem != null) {
        nextMenuItem.setVisible(false);
      }
    }
    super.onResume();
  }

  private void settingToolBar(){
    // 기본 타이틀 제거
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.act_back);
    toolbar.setTitle("");
    toolbarTitle = findViewById(R.id.toolbarTitle);
    toolbarTitle.setText(getString(R.string.phone_auth));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void bindUIComponents() {
    rootArea = findViewById(R.id.rootArea);
    localeBtn =  findViewById(R.id.authCodeEditText);
    phoneField =  findViewById(R.id.emailField);
    phoneAuthBtn =  findViewById(R.id.phoneAuthBtn);
  }

  private void bindListeners() {
    localeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The chosen country comes back through onActivityResult under SELECT_LOCALE.
        push(CountryCodeActivity.class, SELECT_LOCALE);
      }
    });

    phoneField.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Text that is only whitespace counts as empty, so the button stays disabled until a
        // visible character is typed.
        if (!phoneField.getText().toString().trim().isEmpty()) {
          phoneAuthBtn.setEnabled(true);
          if (nextMenuItem != null) {
            nextMenuItem.setVisible(false);
          }
        } else {
          phoneAuthBtn.setEnabled(false);
          if (nextMenuItem != null) {
            nextMenuItem.setVisible(false);
          }
        }
      }
    });

    phoneAuthBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button is disabled before next() so repeated taps do not push step 2 again; onResume
        // or a text change re-enables it.
        phoneAuthBtn.setEnabled(false);
        nextMenuItem.setVisible(false);

        // For example, init gives "82" for KR and the user then picks a country whose code
        // differs, so isCountryChange becomes true and step 2 receives it.
        if (!countryCode.equalsIgnoreCase(newCountryCode)) {
          isCountryChange = true;
        }
        next();
      }
    });
  }

  @SuppressLint("MissingPermission")
  private void init() {
    // Stays "" unless a stored user phone or a SIM number fills it, so the field is cleared when
    // neither exists.
    String allowedCharacters = "";
    PrefDB prefDB = new PrefDB(this, "member");
    prefDB.getReadableDatabase();
    String country = prefDB.get("ziplocale");
    prefDB.close();

    // A missing or empty stored locale falls back to "KR".
    if (country == null || country.isEmpty()) {
      country = "KR";
      Debug.log("KR:KR");
    } else {
      Debug.log("KR: " + country);
    }

    newCountry = country;
    // Both codes start equal, so no country change is reported unless the SIM or a user pick makes
    // them differ.
    newCountryCode = countryCode = CountryCodeHeadNumber.getCountryCode(country);

    PackageManager pm = getPackageManager();
    // On devices without telephony the locale label and phone field are left as the layout set
    // them.
    if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

      // Without the phone permission the SIM number stays null.
      String mPhoneNumber = null;
      // getLine1Number can throw SecurityException without the permission; it is logged and
      // mPhoneNumber stays null.
      try {
        mPhoneNumber = tMgr.getLine1Number();
      } catch (SecurityException e) {
        Debug.err(e);
      }
      // Only a readable SIM number switches country to the SIM country ISO, and only countryCode
      // follows it. With stored "KR" and SIM "us", countryCode becomes the code for "us" while
      // newCountryCode keeps KR's, so a submit marks a country change.
      if (mPhoneNumber != null && !mPhoneNumber.isEmpty()) {
        country = tMgr.getSimCountryIso();
        countryCode = CountryCodeHeadNumber.getCountryCode(country);
      }

      String code = CountryCodeHeadNumber.getDisplayCountryName(country);
      String countryName = country.toUpperCase();
      // The label takes the form "name(KR, +code)", using the uppercased ISO and countryCode.
      String localeStr = String.format("%s(%s, +%s)", code, countryName, countryCode);
      localeBtn.setText(localeStr);
      Debug.log("Init: " + code + ", " + countryName + ", " + countryCode);

      // A phone passed in the bundle takes precedence over the SIM number.
      if (userPhone != null && !userPhone.isEmpty()) {
        allowedCharacters = userPhone;
      } else {
        if (mPhoneNumber != null) {
          // For KR the "+82" prefix becomes the leading 0, e.g. "+821012345678" -> "01012345678";
          // other countries just drop "+" and the code.
          if (country.equalsIgnoreCase("KR")) {
            allowedCharacters = mPhoneNumber.replace("+82", "0");
          } else {
            allowedCharacters = mPhoneNumber.replace("+" + countryCode, "");
          }
        }
      }
      // setText fires the TextWatcher, which enables the auth button when the prefilled text is
      // non-empty.
      phoneField.setText(allowedCharacters);
    }
  }

  /**
   * Sends the user's selection (newCountry and newCountryCode) rather than the SIM-derived
   * countryCode. nickname is added only when non-null, and pw only alongside a non-null email.
   */
  public void next() {
    String phone = phoneField.getText().toString().trim();
    Bundle bundle = new Bundle();
    bundle.putBoolean("phoneReRegist", phoneReRegist);
    bundle.putString("country", newCountry);
    bundle.putString("phone", phone);
    bundle.putString("locale", locale);

    if (nickname != null) {
      bundle.putString("nickname", nickname);
    }

    if (email != null) {
      bundle.putString("email", email);
      bundle.putString("pw", pw);
    }

    bundle.putBoolean("isCountryChange", isCountryChange);
    bundle.putString("joinType", joinType);
    bundle.putString("userId", userId);
    bundle.putBoolean("newRegist", newRegist);
    bundle.putBoolean("reAuth", isReAuth);
    bundle.putString("birthday", birthday);
    bundle.putString("guardian_agree", guardian_agree);
    bundle.putString("countryCode", newCountryCode);
    push(PhoneAuthStep2Activity.class, bundle, "message");
  }

  private void updatePhone(final String phone) {
    if (!Util.isNetworkAvailable(this)) {
      toast(R.string.plz_check_network);
      return;
    }

    if(app.metaDataExist()) {
      final String url = BaseApp.getMetaData().getMemberManagementUrl();
      final Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
      final ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
      httpParams.add(new BasicNameValuePair("header", "UPDATE"));
      httpParams.add(new BasicNameValuePair("gsession", app.getGSession()));
      httpParams.add(new BasicNameValuePair("email", app.getMyID()));
      httpParams.add(new BasicNameValuePair("cpw", app.getInfoFromPrefDB("password")));
      httpParams.add(new BasicNameValuePair("phone", phone));

      if (isCountryChange) {
        httpParams.add(new BasicNameValuePair("newLocale", newCountry));
      }

      showLoadingDlg();
      // Http 통신로직 start
      (new HttpAsyncTask()).run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
        @Override
        public void completed(Object result, String json) {
          hideLoadingDlg();
          try {
            HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
            String header = (String) resultMap.get("header");

            if (header.equals("SETOK")) {
              PrefDB prefDB = new PrefDB(PhoneAuthStep1Activity.this, "member");
              prefDB.getWritableDatabase();
              prefDB.put("phone", phone);
              prefDB.put("ziplocale", newCountry.toUpperCase());
              String czipcode = (String) resultMap.get("czipcode");

              if (czipcode != null) {
                prefDB.put("zipcode", czipcode);
              }
              prefDB.close();
              app.removeActivity(AccountSettingActivity.class);
              move(AccountSettingActivity.class);
            } else {
              failed();
              errorLog(String.valueOf(resultMap), json);
            }
          } catch (Exception e) {
            Debug.err(e);
            error();
            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), json);
          }
        }

        @Override
        public void failed() {
          hideLoadingDlg();
          toast(R.string.save_failed);
        }

        @Override
        public void error() {
          hideLoadingDlg();
          toast(R.string.temporary_cannot_connect);
        }

        @Override
        public void errorLog(String error, String json) {
          app.saveErrorLog(PhoneAuthStep1Activity.this, json, url, httpParams.get(0).getValue(), error);
        }
      });
      // Http 통신로직 end
    } else {
      toast(R.string.save_failed);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    // If request is cancelled, the result arrays are empty.
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // A grant re-runs init() so the SIM number and country can now be read.
      switch (requestCode) {
        case PERMISSIONS_REQUEST_PHONE_STATE: {
          init();
          break;
        }
      }
    }
    else {
      // An empty result (cancelled request) or a denial closes the activity after the toast.
      toast(R.string.plz_accept_permission);
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The "country" extra is a two-item array, the ISO code at index 0 and the dialing code at
    // index 1. Only the new* fields change, so countryCode stays as the baseline for the change
    // check.
    if (requestCode == SELECT_LOCALE && resultCode == BaseActivity.RESULT_OK) {
      String[] result = data.getStringArrayExtra("country");
      newCountry = result[0];
      newCountryCode = result[1];
      String code = CountryCodeHeadNumber.getDisplayCountryName(newCountry);
      String countryName = newCountry.toUpperCase();
      String localeStr = String.format("%s(%s, +%s)", code, countryName, newCountryCode);
      localeBtn.setText(localeStr);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.only_next, menu);
    nextMenuItem = menu.findItem(R.id.next);

    if (!phoneField.getText().toString().trim().isEmpty()) {
      nextMenuItem.setVisible(false);
    } else {
      nextMenuItem.setVisible(false);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The next menu item repeats the auth button's click logic.
    if (itemId == R.id.next) {
      phoneAuthBtn.setEnabled(false);
      nextMenuItem.setVisible(false);

      if (!countryCode.equalsIgnoreCase(newCountryCode)) {
        isCountryChange = true;
      }
      next();
    } else if (itemId == android.R.id.home) {
      finish();
    }
    return true;
  }
}
