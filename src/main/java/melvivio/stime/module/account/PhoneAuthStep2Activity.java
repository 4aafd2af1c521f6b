/*
 * Runs the second step of phone verification. On creation it reads the caller's "message" bundle
 * and asks the server to text an auth code to the phone, formatted as "countryCode-phone". It then
 * runs a 60-second countdown, after which a resend is offered. A submitted code is checked with
 * the server, and on SUCCESS the bundle flags pick one path: reAuth creates an associate member
 * and logs in, a non-new registration updates the stored phone, and a new registration forwards
 * the data to MemberJoinActivity. Every request reports through WebActionCallerInterface
 * callbacks, and those callbacks restore the buttons and hide the loading dialog.
 */
package melvivio.stime.module.account;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.Profile;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.join.MemberJoinActivity;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

public class PhoneAuthStep2Activity extends BaseActivity implements MetaListener {

	/**
	 * This is the only countdown. startTimer cancels the old one before replacing it, and
	 * onDestroy, onBackPressed and the code-check callbacks cancel it so no tick writes to
	 * timerText after the screen is left.
	 */
	private CountDownTimer timer;

	/**
	 * When true, updatePhone sends the email and pw from the bundle instead of the logged-in
	 * account's ID and stored password, and logs in again after a successful update.
	 */
	private boolean phoneReRegist;
	private String phone, country, countryCode, locale, email, pw, nickname, userId;
	private String joinType;
	/**
	 * newRegist and reAuth pick the branch taken after a SUCCESS code check, and isCountryChange
	 * adds a newLocale parameter to the phone update.
	 */
	private boolean isCountryChange = false, newRegist, reAuth = false, isMembershipRegister = false;
	private EditText authCodeField;
	private TextView timerText;
	private ImageButton retransferBtn;
	private Button authBtn;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why some paths test it before use.
	 */
	private MenuItem saveMenuItem;
	/**
	 * Counter sent with each sendAuthCode request, cycling through 1 to 9. Starting from 0, the
	 * first send uses 1, the ninth uses 9 and the tenth wraps back to 1.
	 */
	private int seed = 0;
	/**
	 * Written by the Glide callback in getSocialProfilePhoto and read by the background upload
	 * task.
	 */
	private File tmpFile;
	/**
	 * Filled inside the upload background task and used only as the response text passed to
	 * saveErrorLog.
	 */
	private String ip;
    private String birthday;

    private String guardian_agree;

	/**
	 * joinType starts as an empty string, so later concatenation and contains checks work on a
	 * non-null value when no bundle is passed.
	 */
	public PhoneAuthStep2Activity() {
		joinType = "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_auth2);
		
		// If the bundle is absent, every field keeps its default (null, false, or "" for
		// joinType).
		Bundle bundle = getIntent().getBundleExtra("message");
		if (bundle != null) {
			phoneReRegist = bundle.getBoolean("phoneReRegist");
			phone = bundle.getString("phone");
			country = bundle.getString("country");
            countryCode = bundle.getString("countryCode");
            Debug.log("PPhone: "+phone+", Country: "+countryCode);
			locale = bundle.getString("locale");
			nickname = bundle.getString("nickname");
			userId = bundle.getString("userId");
			email = bundle.getString("email");
			pw = bundle.getString("pw");
			isCountryChange = bundle.getBoolean("isCountryChange");
			joinType = bundle.getString("joinType", "");
			newRegist = bundle.getBoolean("newRegist");
			reAuth = bundle.getBoolean("reAuth");
            birthday = bundle.getString("birthday");
            guardian_agree = bundle.getString("guardian_agree");
			Debug.log("Step2: "+phone);
		}

		// The views must be bound before listeners are attached and before transferAuthCode runs,
		// because it touches authBtn, retransferBtn and timerText.
		settingToolBar();
		bindUIComponents();
		bindListeners();
		transferAuthCode();
	}

    @Override protected void onDestroy() { if (timer != null) timer.cancel(); super.onDestroy(); }
	
	private void settingToolBar() {
		toolbar = (Toolbar)findViewById(R.id.toolbar); 
		toolbar.setNavigationIcon(R.drawable.act_back);
		toolbar.setTitle("");
		toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
		toolbarTitle.setText(getString(R.string.phone_auth));
		setSupportActionBar(toolbar); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
	}
	
	private void bindUIComponents() {
		rootArea = findViewById(R.id.rootArea);
		authCodeField = (EditText)findViewById(R.id.authCodeEditText);
		retransferBtn = (ImageButton)findViewById(R.id.retransfer);
		timerText = (TextView)findViewById(R.id.timerText);
		authBtn = (Button)findViewById(R.id.authBtn);
	}
	
	private void bindListeners() {

		// The auth button is enabled only while the trimmed input is non-empty. For example, "  "
		// leaves it disabled and "123456" enables it.
		authCodeField.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override public void afterTextChanged(Editable editable) {
				String code = authCodeField.getText().toString().trim();
				authBtn.setEnabled(code.isEmpty() ? false : true);
				if (saveMenuItem != null) saveMenuItem.setVisible(false);
			}
		});
		
		// Tapping the timer text after the countdown resends the code. It is disabled at once and
		// only re-enabled by the next timer's onFinish, so repeated taps cannot queue several
		// sends.
		timerText.setOnClickListener(new View.OnClickListener() {			
			@Override public void onClick(View v) {
				timerText.setEnabled(false);
				transferAuthCode();
			}
		});
		
		retransferBtn.setOnClickListener(new View.OnClickListener() {			
			@Override public void onClick(View v) {
				timerText.setEnabled(false);
				transferAuthCode();
			}
		});
		
		// The button is disabled before next() so a second tap cannot start a parallel check. The
		// failure paths of updatePhoneAfterCheckAuthCode enable it again.
		authBtn.setOnClickListener(new View.OnClickListener() {			
			@Override public void onClick(View v) { authBtn.setEnabled(false); saveMenuItem.setVisible(false); next(); }
		});
	}
	
	/**
	 * Requests a new SMS code, but only when the network is up and app metadata supplies the
	 * action URL. Otherwise it shows a toast and re-enables the auth button.
	 */
	private void transferAuthCode() {
		// the options menu may not exist yet when this runs from onCreate
		if (!Util.isNetworkAvailable(this)) { toast(R.string.plz_check_network); authBtn.setEnabled(true); if (saveMenuItem != null) saveMenuItem.setVisible(false); return; }
		if (app.metaDataExist()) {
			// For example, countryCode "82" and phone "1012345678" produce "82-1012345678", the
			// same key used by the check and the update requests.
			String savePhone = String.format("%s-%s", countryCode, phone);
			Debug.log("savePhone: "+savePhone+", Country: "+countryCode);
			seed++; if (seed > 9) seed = 1;
			final String url = BaseApp.getMetaData().getDevActionUrl();
			final String[] params = new String[] { "mode", "sendAuthCode", "phone", savePhone, "seed", String.valueOf(seed) };
			// The countdown starts before the request returns, so it runs even if this send later
			// fails.
			startTimer(60);
			showLoadingDlg();
			// A null response type means the body is not parsed. Any completed response counts as
			// sent and only shows a toast.
			new HttpAsyncTask().run(url, params, null, -1, null, new WebActionCallerInterface() {
                @Override
                public void completed(Object obj, String responseText) {
                    hideLoadingDlg();
                    try {
                        toast(R.string.auth_code_transfered);
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), responseText);
                    }
                }

                @Override public void failed() { hideLoadingDlg(); toast(R.string.temporary_cannot_connect); authBtn.setEnabled(true); saveMenuItem.setVisible(false); }

                @Override public void error() { hideLoadingDlg(); toast(R.string.temporary_cannot_connect); authBtn.setEnabled(true); saveMenuItem.setVisible(false); }

                // params[1] is the mode value "sendAuthCode", which is logged as the action name.
                @Override public void errorLog(String error, String responseText) { app.saveErrorLog(PhoneAuthStep2Activity.this, responseText, url, params[1], error); }
            });
		} else { toast(R.string.temporary_cannot_connect); authBtn.setEnabled(true); if (saveMenuItem != null) saveMenuItem.setVisible(false); }
	}
	
	/**
	 * Shows the remaining seconds through Util.getTimerFormatOneMinute plus a suffix character.
	 * For timeout 60 the timer runs 60000 ms and ticks every 1000 ms, each tick showing
	 * millisUntilFinished/1000 truncated. When it ends, the resend button appears and the timer
	 * text becomes a tappable resend label.
	 */
	private void startTimer(final int timeout) {
		if (timer != null) timer.cancel();
		retransferBtn.setVisibility(View.GONE);
		final String timeStr = Util.getTimerFormatOneMinute(timeout);
		timerText.setText(timeStr+"\ucd08");
		timer = new CountDownTimer(timeout*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String timeStr = Util.getTimerFormatOneMinute((int)(millisUntilFinished/1000));
				timerText.setText(timeStr+"\ucd08");				
			}
			
			@Override public void onFinish() {
				retransferBtn.setVisibility(View.VISIBLE);
				timerText.setText(R.string.auth_code_retransfer);
				timerText.setEnabled(true);
			}			
		};
		timer.start();
	}
	
	/**
	 * The phone is saved to preferences before the code is checked. onBackPressed later clears
	 * this entry to an empty string.
	 */
	private void next() {
        String savePhone = String.format("%s-%s", countryCode, phone);
        app.putInfoToPrefDB("phone", savePhone);
		updatePhoneAfterCheckAuthCode();
	}
	
	/**
	 * Sends mode checkAuthCode with the phone key and the trimmed code. The header of the response
	 * map decides whether to continue or to show a specific error.
	 */
	private void updatePhoneAfterCheckAuthCode() {

		final String authCode = authCodeField.getText().toString().trim();

        
		if (authCode.isEmpty()) { authBtn.setEnabled(true); saveMenuItem.setVisible(false); toast(R.string.plz_enter_auth_code); return; }
		if (!Util.isNetworkAvailable(this)) { authBtn.setEnabled(true); saveMenuItem.setVisible(false); toast(R.string.plz_check_network); return; }
				
		if (app.metaDataExist()) {
            String savePhone = String.format("%s-%s", countryCode, phone);
			final String url = BaseApp.getMetaData().getDevActionUrl();
			// The response is parsed into a String-to-String map, and only its "header" entry is
			// read.
			Type type = new TypeToken<HashMap<String, String>>(){}.getType();
			final String[] params = new String[] { "mode", "checkAuthCode", "phone", savePhone, "authCode", authCode};
			showLoadingDlg();
			new HttpAsyncTask().run(url, params, null, -1, type, new WebActionCallerInterface() {
				@Override
				public void completed(Object obj, String responseText) {
					try {
						// The countdown stops on any completed response, including WRONG_CODE and
						// TIME_OVER. That is why those paths show the resend button right away.
						if (timer != null) timer.cancel();
						HashMap<String, String> responseMap = (HashMap<String, String>)obj;
						String header = responseMap.get("header");
						// A response without a header throws inside this try block, and the catch
						// routes it to error() and errorLog.
						if (header.equals("SUCCESS")) {
							// In the reAuth and update branches the loading dialog stays up;
							// requestMemberJoin, updatePhone or loginCompleted hide it later.
							if (reAuth) requestMemberJoin();
							else {
								if (!newRegist) updatePhone(); //전화번호만 업데이트.
								else {//신규생성으로 넘길때.
                                    // Appends three zero fields before handing off. For example,
                                    // joinType "fb" becomes "fb:0:0:0", and an empty joinType
                                    // becomes ":0:0:0".
                                    joinType = joinType+":0:0:0";
									Bundle bundle = new Bundle();
									bundle.putString("phone", phone);
									bundle.putString("country", country);
									bundle.putString("countryCode", countryCode);
									bundle.putString("authCode", authCode);
									bundle.putString("locale", locale);
									bundle.putString("joinType", joinType);
									bundle.putString("email", email);
									bundle.putString("userName", nickname);
									bundle.putString("userId", userId);
									hideLoadingDlg();
									authBtn.setEnabled(true);
									retransferBtn.setVisibility(View.VISIBLE);
									push(MemberJoinActivity.class, bundle, "message");
								}
							}
						} else {
							hideLoadingDlg();
							authBtn.setEnabled(true); saveMenuItem.setVisible(false);
							retransferBtn.setVisibility(View.VISIBLE);
							// Each non-SUCCESS header re-enables input and shows the resend
							// button. Only WRONG_CODE and TIME_OVER get their own messages.
							switch(header) {
								case "WRONG_CODE" : toast(R.string.register_invalid_auth_code_err); break;
								case "TIME_OVER" : toast(R.string.register_auth_code_time_over_err); break;
								default: toast(R.string.temporary_cannot_connect); break;
							} 
						}
					} catch(Exception e) { Debug.err(e); error(); errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), responseText); }	
				}

				@Override public void failed() { if (timer != null) timer.cancel(); hideLoadingDlg(); toast(R.string.temporary_cannot_connect); authBtn.setEnabled(true); saveMenuItem.setVisible(false); retransferBtn.setVisibility(View.VISIBLE); }

				@Override public void error() { if (timer != null) timer.cancel(); hideLoadingDlg(); toast(R.string.temporary_cannot_connect); authBtn.setEnabled(true); saveMenuItem.setVisible(false); retransferBtn.setVisibility(View.VISIBLE); }
				@Override public void errorLog(String error, String responseText) { app.saveErrorLog(PhoneAuthStep2Activity.this, responseText, url, params[1], error); }
			});
		} else { 
			if (timer != null) timer.cancel();
			toast(R.string.temporary_cannot_connect); authBtn.setEnabled(true); saveMenuItem.setVisible(false); retransferBtn.setVisibility(View.VISIBLE); 
		}
	}
	
	/**
	 * Posts header UPDATE to the member-management URL with the session, credentials, the new
	 * phone and an optional newLocale. On SETOK it writes phone, ziplocale and any returned
	 * zipcode to the "member" PrefDB, then either logs in again or returns to account settings.
	 * Any other header shows save_failed and logs the whole map.
	 */
	private void updatePhone() {
		if (app.metaDataExist()) {
            final String savePhone = String.format("%s-%s", countryCode, phone);
			final String url = BaseApp.getMetaData().getMemberManagementUrl();
			Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
			
			// A raw list of BasicNameValuePair entries. Index 0 is the header pair, and its value
			// "UPDATE" is logged as the action name in errorLog.
			final ArrayList params = new ArrayList<>();
			params.add(new BasicNameValuePair("header", "UPDATE"));
			params.add(new BasicNameValuePair("gsession", app.getGSession()));
			if (phoneReRegist) {
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("cpw", pw));
			} else {
				params.add(new BasicNameValuePair("email", app.getMyID()));
				params.add(new BasicNameValuePair("cpw", app.getInfoFromPrefDB("password")));
			}
			params.add(new BasicNameValuePair("phone", savePhone));
			if (isCountryChange) params.add(new BasicNameValuePair("newLocale", country));
			new HttpAsyncTask().run(url, params, null, -1, type, new WebActionCallerInterface() {
				@Override
				public void completed(final Object obj, String responseText) {
					hideLoadingDlg();
					try {
						HashMap<String, Object> memberMap = (HashMap<String, Object>)obj;
						String header = (String)memberMap.get("header");
						if (header.equals("SETOK")) {
							PrefDB db = new PrefDB(PhoneAuthStep2Activity.this, "member");
							db.getWritableDatabase();
							db.put("phone", savePhone);
							db.put("ziplocale", country);
							String zipCode = (String)memberMap.get("czipcode");
							// zipcode is only overwritten when the server returns czipcode, so an
							// absent value keeps the stored one.
							if (zipCode != null) db.put("zipcode", zipCode);
							db.close();
							// On re-registration the flow ends in memberLogin, which reaches
							// loginCompleted through the MetaListener. Otherwise it navigates back
							// to AccountSettingActivity.
							if (phoneReRegist) {
								app.removeActivity(PhoneAuthStep1Activity.class);
								app.memberLogin(email, pw);
							} else { 
								app.removeActivity(PhoneAuthStep1Activity.class);
								app.removeActivity(AccountSettingActivity.class);
								move(AccountSettingActivity.class);
							}
						} else { Debug.log("header: "+header); failed(); errorLog(String.valueOf(memberMap), responseText); }
					} catch(Exception e) { Debug.err(e); error(); errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), responseText); }
				}

				@Override public void failed() { hideLoadingDlg(); toast(R.string.save_failed); }
				@Override public void error() { hideLoadingDlg(); toast(R.string.temporary_cannot_connect); }
				@Override public void errorLog(String error, String responseText) { app.saveErrorLog(PhoneAuthStep2Activity.this, responseText, url, ((BasicNameValuePair)params.get(0)).getValue(), error); }				
			});
		} else { hideLoadingDlg(); toast(R.string.save_failed); }
	}
	
	/**
	 * Creates an associate member from the bundle data and the code just verified. Its first
	 * request pair, mode newAssociateMember, is logged as the action name.
	 */
	private void requestMemberJoin() {		
		if (app.metaDataExist()) {
            final String savedPhone = String.format("%s-%s", countryCode, phone);
			final String code = authCodeField.getText().toString().trim();
			final String url = BaseApp.getMetaData().getMemberManagementUrl();
			Type type = new TypeToken<HashMap<String, Object>>(){}.getType();			
			final ArrayList params = new ArrayList<>();
			params.add(new BasicNameValuePair("mode", "newAssociateMember"));
			params.add(new BasicNameValuePair("locale", locale));
			params.add(new BasicNameValuePair("phone", savedPhone));
			params.add(new BasicNameValuePair("uname", nickname));
			params.add(new BasicNameValuePair("authCode", code));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("pw", pw));
			params.add(new BasicNameValuePair("target_app", "ebsebsapp"));
			params.add(new BasicNameValuePair("join_type", joinType));
            params.add(new BasicNameValuePair("birthday", birthday));
            params.add(new BasicNameValuePair("guardian_agree", String.valueOf(guardian_agree)));

            new HttpAsyncTask().run(url, params, null, -1, type, new WebActionCallerInterface() {
				@Override
				public void completed(final Object obj, String responseText) {
					try {
						@SuppressWarnings("unchecked")						
						HashMap<String, Object> memberMap = (HashMap<String, Object>)obj;
						String content = (String)memberMap.get("content");
						// On OK, content is split on ':' and its first two parts become the
						// memberLogin arguments. For example, "a:b" calls memberLogin("a", "b").
						// Content without a colon throws, and the catch reports it through
						// error().
						if (memberMap.get("header").equals("OK")) app.memberLogin(content.split(":")[0], content.split(":")[1]);
						else {
							hideLoadingDlg();
							// EMAIL_EXIST gets its own toast. Every other content value goes to
							// failed() and is logged together with the full map.
							switch(content) {
								case "EMAIL_EXIST" : toast(R.string.register_already_email_exists_err); break;
								default: failed(); errorLog(String.valueOf(memberMap), responseText); break;
							}
						}
					} catch(Exception e) { Debug.err(e); error(); errorLog(e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString(), responseText); }
				}

				@Override public void failed() { hideLoadingDlg(); toast(R.string.temporary_cannot_connect); }

				@Override public void error() { hideLoadingDlg(); toast(R.string.temporary_cannot_connect); }

				@Override public void errorLog(String error, String responseText) { app.saveErrorLog(PhoneAuthStep2Activity.this, responseText, url, ((BasicNameValuePair)params.get(0)).getValue(), error); }
			});
		} else { hideLoadingDlg(); toast(R.string.temporary_cannot_connect); }
	}

	/**
	 * Once metadata arrives, the send is retried, because transferAuthCode only shows a toast
	 * while metadata is missing.
	 */
	@Override
	public void metaDataArrived() { transferAuthCode(); }

	@Override public void noMetaData() { app.askReloadMetaData(); }

	/**
	 * Runs after a successful memberLogin. It stores joinType, then picks a profile-photo source
	 * from the part of joinType before the first colon: "fb" uses the current Facebook profile
	 * picture, and "ka" uses the stored kakaoProfile URL. Empty or other values fetch nothing.
	 */
	@Override
	public void loginCompleted() {
		hideLoadingDlg();
		PrefDB db = new PrefDB(getApplicationContext(), "member");
		db.getReadableDatabase();
		db.getWritableDatabase();
		db.put("joinType", joinType);
		String kakaoImgUrl = db.get("kakaoProfile");
		db.close();
		if (joinType == null || joinType.isEmpty()) ;
		else if (joinType.contains(":")) {
			// For example, "ka:0:0:0" gives typeNICK[0] "ka", while ":0:0:0" gives an empty first
			// part, which is skipped.
			String[] typeNICK = joinType.split(":");
			if (typeNICK[0].isEmpty()) ;
			else if (typeNICK[0].equals("fb")) {//FB role
				Profile p = Profile.getCurrentProfile();
				if (p != null) {
					// Requests a 499 by 499 pixel picture from the Facebook SDK profile. If there
					// is no current profile, no photo is fetched.
					Uri urlFP = p.getProfilePictureUri(499, 499);
					getSocialProfilePhoto(urlFP);
				}
			} else if (typeNICK[0].equals("ka")) {//KA role
				if (kakaoImgUrl != null) getSocialProfilePhoto(Uri.parse(kakaoImgUrl));
			}
		} else {
			// Without a colon, the whole joinType is compared against "fb" and "ka".
			if (joinType.equals("fb")) {//FB role
				Profile p = Profile.getCurrentProfile();
				if (p != null) {
					Uri urlFP = p.getProfilePictureUri(499, 499);
					getSocialProfilePhoto(urlFP);
				}
			} else if (joinType.equals("ka")) {//KA role
				if (kakaoImgUrl != null) getSocialProfilePhoto(Uri.parse(kakaoImgUrl));
			}
		}
		// The photo fetch is asynchronous and navigation does not wait for it. The application
		// context given to Glide lets the download finish after this activity is gone.
		app.clearActivityPool();
		move(app.getFrontPageClass());
		app.startUcheck();
		app.requestGtimeConnect();
	}

	/**
	 * Downloads the image as a Bitmap, overwrites social_profile.jpg in the app's image cache
	 * directory, stores that file in tmpFile and starts the upload. If saving fails, the error is
	 * only logged and no upload happens.
	 */
	private void getSocialProfilePhoto(final Uri url) {
		Glide.with(getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
			@Override public void onResourceReady(Bitmap resource, final Transition<? super Bitmap> transition) {
				File imgFile = new File(app.getImgCacheDir()+"/social_profile.jpg");
				if (resource != null) {
					try {
						Util.saveBitmapToFile(resource, imgFile);
						tmpFile = imgFile;
						uploadProfilePhoto();
					} catch(Exception e) { Debug.err(e); }
				}
			}
			@Override public void onLoadCleared(Drawable placeholder) {}
		});
	}

	/**
	 * Uploads tmpFile as the "profilePhoto" part of a post to the user-ext URL, with a session
	 * cookie built from the gsession, on the thread-pool executor. A result of exactly "OK" clears
	 * the ResourceBundle cache, and any other result, including null, shows a network toast and is
	 * logged.
	 */
	private void uploadProfilePhoto() {
		if (!Util.isNetworkAvailable(this)) { toast(R.string.plz_check_network); return; }
		final String url = BaseApp.getMetaData().getUserExtUrl();
		final ArrayList list = new ArrayList<>();
		list.add(new BasicNameValuePair("mode", "photoUp"));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				String result = null;
				try {
					ip = InetAddress.getByName("service-host.example").getHostAddress();
					// When metadata is missing, nothing is posted and result stays null, so
					// onPostExecute treats it as a failure.
					if (app.metaDataExist()) result = Http2.post(url, list, Util.getAuthCookie(app.getGSession()), tmpFile, "profilePhoto"); 
				} catch (Exception e) { 
					Debug.err(e);
					String error = e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString();
					app.saveErrorLog(PhoneAuthStep2Activity.this, ip, url, ((BasicNameValuePair)list.get(0)).getValue(), error);
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				try {					
					if (result != null && result.equals("OK")) ResourceBundle.clearCache();
					else { 
						toast(R.string.plz_check_network); 
						app.saveErrorLog(PhoneAuthStep2Activity.this, ip, url, ((BasicNameValuePair)list.get(0)).getValue(), result);
					}
				} catch(Exception e) { 
					Debug.err(e);
					String error = e.getClass().getName()+":"+e.getMessage()+" -> "+e.getStackTrace()[0].toString();
					app.saveErrorLog(PhoneAuthStep2Activity.this, ip, url, ((BasicNameValuePair)list.get(0)).getValue(), error);
				}
			}			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Clears the "phone" preference written by next(), so leaving this screen does not keep an
     * unverified number.
     */
    @Override public void onBackPressed() { if (timer != null) timer.cancel(); app.putInfoToPrefDB("phone", ""); super.onBackPressed(); }
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save item is created hidden. Selecting it does the same as tapping authBtn.
		getMenuInflater().inflate(R.menu.only_save, menu);
		saveMenuItem = menu.findItem(R.id.save);
		saveMenuItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId();
		if (id == R.id.save) { authBtn.setEnabled(false); saveMenuItem.setVisible(false); next(); } 
		else if (id == android.R.id.home) defaultHandler.postDelayed(new Runnable() { @Override public void run() { onBackPressed(); } }, 500);
		return true; 
	}

}
