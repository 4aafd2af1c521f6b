/*
 * Acts as the app-wide hub. It caches the member's profile in fields backed by the "member"
 * PrefDB, keeps a pool of open screens with the current top one, and owns the three socket cores
 * (GC, SC, SA), each run as an AsyncTask on the thread pool. UI feedback such as toasts, alerts,
 * the loading dialog and navigation is forwarded to topActivity, so most calls expect a screen to
 * have registered through setTopActivity. At startup, onCreate loads the stored profile, prunes
 * the cache and fetches app metadata; that metadata decides whether a maintenance or update prompt
 * appears before the top screen is told through MetaListener. Outgoing protocol text goes through
 * write on a background thread. Several members have empty bodies or fixed return values here.
 */
package melvivio.stime.module;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.core.GTimeClientCore;
import melvivio.stime.module.core.STimeAdminCore;
import melvivio.stime.module.core.STimeClientCore;
import melvivio.stime.module.db.ErrorHistoryDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.IAdminListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.QuizExt;
import melvivio.stime.module.event.object.QuizGame;
import melvivio.stime.module.event.object.QuizResult;
import melvivio.stime.module.event.object.ServerChannel;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.IBaseActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.UcheckThread;
import melvivio.stime.module.main.listener.MetaListener;
import melvivio.stime.module.main.listener.WebLoginListener;
import melvivio.stime.module.object.ErrorItem;
import melvivio.stime.module.object.GTimeConn;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.LocaleManager;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class BaseApp extends Application {

	/**
	 * Screen that receives forwarded UI calls. It is set by setTopActivity, can be reassigned by
	 * removeActivity(Class), and may be null.
	 */
	public IBaseActivity topActivity;
	public Fragment topFragment;
	/**
	 * Connection settings handed to GTimeClientCore and read by getIsSSL; nothing in this class
	 * assigns it.
	 */
	protected GTimeConn gtimeConn;

	/**
	 * The pending timeout task from startRunnable. Only the latest one is kept, so stopRunnable
	 * can cancel only that one.
	 */
	protected Runnable mRunnable;
	/**
	 * Handler() binds to the looper of the thread that constructs the app, so posted tasks run on
	 * that thread.
	 */
	protected Handler defaultHandler = new Handler();

	public String myLocale;

	private GTimeClientCore gtimeClientCore;
	private STimeAdminCore stimeAdminCore;
	private STimeClientCore stimeClientCore;

	/**
	 * Static, so the value is shared by the whole process and starts null on each fresh process;
	 * onCreate uses that to decide whether to fetch.
	 */
	private static MetaData metaData;
	/**
	 * Kept in first-registration order without duplicates (compared by identity); getPreActivity
	 * depends on this order.
	 */
	private ArrayList<IBaseActivity> activityPool = new ArrayList<>();
	private Event event;
	private QuizGame game;
	private Quiz playingQuiz;
	private QuizResult lastQuizResult;
	private ArrayList<QuizExt> quizList = new ArrayList<>();

	/**
	 * Only grows; addMent appends and nothing here removes entries.
	 */
	private ArrayList<String> ments_ = new ArrayList<>();
	/**
	 * Dialog-style activities tracked apart from activityPool; addDialog and removeDialog manage
	 * it.
	 */
	private ArrayList<Activity> dlgActivityList = new ArrayList<>();

	/**
	 * Stored by setStimeConn and read only when requestStimeAdminRelay builds a new admin core.
	 */
	private String stimeAdminHost, stimeAdminPort;

	private String connectedEventId;
	/**
	 * "0" means no team; getStTeamNo turns both "0" and null into null.
	 */
	private String myStTeamNo = "0";
	/**
	 * The last channel message passed in, which connectToStimeClientCh reuses when it is called
	 * with null.
	 */
	private SegioMessage connectedMsg;

	/**
	 * Unbounded queues, so put never waits for capacity and poll returns null when empty.
	 */
	private LinkedBlockingQueue<SegioMessage> msgQueue = new LinkedBlockingQueue<>();
	private LinkedBlockingQueue<SegioMessage> mplQueue = new LinkedBlockingQueue<>();
	private ArrayList<User> playUserList = new ArrayList<>();

	/**
	 * Background task managed by startUcheck and stopUcheck; null when stopped.
	 */
	private UcheckThread ucheckThread;
	public boolean hasLocalAddress = false;

	public String gSession;
	public String myID;
	public String myCode;
	public String myPhone;
	public String myUname;
	private ServerChannel adminCh;

	private String imgCacheDir;

	private Boolean isReconn = false;

	private String recommendationCode;

	public String token;

    @Override
	public void onCreate() {
		super.onCreate();

		// The order matters: the profile fields are filled before anything reads them, the cache
		// prune runs in the background, and because metaData is static it is null on a fresh
		// process, which triggers the fetch.
		MultiDex.install(this);

		loadDefaultInfo();
		clearApplicationCache();
		SlangUtil.setContext(this);

		if(metaData == null) loadMetaData();
	}

	/**
	 * Reads five profile keys in one database session. Missing keys leave null fields, and the
	 * lazy getters below then retry against the database.
	 */
	private void loadDefaultInfo() {
		PrefDB prefDB = new PrefDB(this, "member");
		prefDB.getReadableDatabase();

		myID = prefDB.get("email");
		myCode = prefDB.get("code");
		myPhone = prefDB.get("phone");
		myUname = prefDB.get("nickname");
		myLocale = prefDB.get("ziplocale");

		prefDB.close();
	}

	/**
	 * Nulls ID, code and phone so the next getter call re-reads them from PrefDB; nickname and
	 * locale stay cached.
	 */
	public void defaultInfoInit(){

		myID = null;
		myCode = null;
		myPhone = null;
	}

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before anything else runs, so resources resolve with the locale
        // that LocaleManager returns.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

	public String getMyID() {
		
		// A cached value wins. On a miss the field takes whatever the database holds, which may be
		// null, and callers then get "" while the field stays null, so the next call queries
		// again.
		if(myID != null) return myID; 
		
		myID =  getInfoFromPrefDB("email");
		return (myID == null)? "" : myID; 
	}

	public String getMyCode() {
		if(myCode != null) return myCode;

		myCode =  getInfoFromPrefDB("code");
		return (myCode == null)? "" : myCode;
	}

	public String getMyPhone() {
		// Unlike the other getters, an empty cached phone also counts as a miss, so "" triggers a
		// re-read.
		if(myPhone != null && !myPhone.isEmpty()) return myPhone;

		myPhone =  getInfoFromPrefDB("phone");
		return (myPhone == null)? "" : myPhone;
	}

	public String getMyUname() {
		if(myUname != null) return myUname;

		myUname =  getInfoFromPrefDB("nickname");
		return (myUname == null)? "" : myUname;
	}

	public String getMyLocale() {
		if(myLocale != null) return myLocale;

		myLocale =  getInfoFromPrefDB("ziplocale");
		return (myLocale == null)? "" : myLocale;
	}

	public String getGSession() {
		return gSession;
	}

	public boolean isGuest() {
		// Guest IDs begin with an underscore. With no stored ID, getMyID returns "" and the result
		// is false.
		return getMyID().startsWith("_");
	}

	/**
	 * Opens and closes a fresh PrefDB on every call, so nothing stays open between lookups.
	 */
	public String getInfoFromPrefDB(String key) {
		PrefDB prefDB = new PrefDB(this, "member");
		prefDB.getReadableDatabase();

		String value = prefDB.get(key);
		prefDB.close();

		return value;

	}

	public void setRecommendationCode(String code) {
		recommendationCode = code;
	}

	public String getRecommendationCode() {
		return (recommendationCode == null)? "" : recommendationCode;
	}

	/**
	 * Writes only to the database. Cached fields such as myPhone are not updated; they pick up the
	 * new value only when they are null (or, for the phone, empty).
	 */
	public void putInfoToPrefDB(String key, String value) {
		PrefDB prefDB = new PrefDB(this, "member");
		prefDB.getWritableDatabase();
		prefDB.put(key, value);
		prefDB.close();
	}

	public IBaseActivity getTopActivity() {
		return topActivity;
	}

	/**
	 * Registers the screen as top and adds it to the pool if it is not there yet; a screen already
	 * in the pool keeps its original position.
	 */
	public void setTopActivity(IBaseActivity activity) {
		topActivity = activity;
		addActivity(activity);
	}

	public IBaseActivity getPreActivity(IBaseActivity activity){
		// indexOf returns -1 when the activity is absent and 0 when it is first, and both cases
		// return null. For a pool of [A, B, C], passing C gives B.
		int idx = activityPool.indexOf(activity);
		IBaseActivity reactivity = null;

		if(idx > 0) reactivity = activityPool.get(idx -1);
		return reactivity;
	}

	public Fragment getTopFragment() {
		return topFragment;
	}

	public void setTopFragment(Fragment f) {
		this.topFragment = f;
	}

	private void addActivity(IBaseActivity activity) {
		boolean duplicate = false;

		for(IBaseActivity a : activityPool) {
			// Identity comparison, so two distinct instances of the same screen class are both
			// kept.
			if(a == activity) {
				duplicate = true;
				break;
			}
		}
		if(!duplicate) {
			activityPool.add(activity);
		}
	}

	public void removeActivity(IBaseActivity activity) {
		// Removes the screen and finishes it but leaves topActivity untouched, even if this screen
		// was the top one.
		activityPool.remove(activity);
		((Activity) activity).finish();
	}

	public void removeActivity(Class cls) {
		// Matches the exact runtime class (a subclass does not match) and handles only the first
		// match.
		for(IBaseActivity activity : activityPool) {
			if(activity.getClass() == cls){
				Debug.err(getClass(), "RemoveActivity: " + activity);
				((Activity) activity).finish();
				activityPool.remove(activity);

				// set top activity
				if(activity == topActivity) {
					// When the removed screen was the top one, the most recently registered
					// survivor becomes top, or null if the pool is empty. With a pool of [A, B]
					// and top C removed, B becomes top.
					if(activityPool.size()>0) topActivity = activityPool.get(activityPool.size() -1);
					else topActivity = null;
				}

				// Breaking right after remove is required: continuing the for-each over a modified
				// ArrayList would throw ConcurrentModificationException.
				break;
			}
		}
	}

	public boolean isExistActivity(Class cls){
		for(IBaseActivity act : activityPool){
			// Exact class match, the same rule removeActivity(Class) uses.
			if(act.getClass() == cls) return true;
		}

		return false;
	}

	public static void setMetaData(MetaData metaData) {
		BaseApp.metaData = metaData;
	}

	public static MetaData getMetaData() {
		return metaData;
	}

	public boolean metaDataExist() {
		return (metaData == null)? false : true;
	}

	public void loadMetaData() {
		// Offline path: uses the locally stored metadata and notifies the top screen at once. The
		// top screen is cast to MetaListener, so it must implement that interface.
		if (!Util.isNetworkAvailable(this)) {
			try {
				metaData = MetaData.get(BaseApp.this);
			} catch (Exception e) {Debug.err(e);}

			if(topActivity != null) {
				if (metaData != null)
					((MetaListener) topActivity).metaDataArrived();
				else
					((MetaListener) topActivity).noMetaData();
			}

			return;
		}

		Debug.err("Load Meta Data");

		// Online path: the fetch runs on the thread pool and the result is handled in
		// onPostExecute on the UI thread. A failed request yields null, which falls back to the
		// stored copy.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {

					return Http2.get("https://meta.example/gt/stime/meta_app.gt", 8000);

				} catch(Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String metaInfo) {
				try {

					Debug.err("META : " + metaInfo);

					if(metaInfo != null) {
						Gson gson = new Gson();
						// Parses the response into a generic map, which the MetaData constructor
						// then reads.
						Type jsonType = new TypeToken<HashMap<String, Object>>(){}.getType();

						HashMap<String, Object> metaMap = gson.fromJson(metaInfo, jsonType);
						Debug.err("MetaData Loaded...");

						metaData = new MetaData(metaMap);
						setMetaData(metaData);

						// The fetched metadata is saved locally only when both the server type and
						// the event page are null; otherwise it stays in memory only.
						if(metaData.getServerType() == null && metaData.getEventPage() == null)
							MetaData.set(metaData, BaseApp.this);
					} else
						try {
							metaData = MetaData.get(BaseApp.this);
						} catch(Exception e) {Debug.err(e);}

					if(metaData != null) {
						int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

						// Overhaul times are kept in seconds. Seconds are compared here and
						// multiplied by 1000 for Date, so sDate 1000 becomes Date(1000000 ms).
						long currentTime = System.currentTimeMillis() / 1000;
						long sDate = metaData.getOverhaulSDate();
						long eDate = metaData.getOverhaulEDate();

						// -1 marks an unset time. The notice appears only if the overhaul flag is
						// set, the start has passed and an end exists; the end is not compared
						// with now. For example, sDate 100, now 200 and eDate 300 show the dialog.
						if(metaData.isOverhaul() && sDate > -1 && sDate < currentTime && eDate > -1) {
							// Pattern "a hh:mm" gives a 12-hour time with an AM/PM marker in the
							// device locale.
							SimpleDateFormat sdf = new SimpleDateFormat("a hh:mm", Locale.getDefault());
							String start = sdf.format(new Date(sDate * 1000));
							String end = sdf.format(new Date(eDate * 1000));

							AlertDialog.Builder builder = new AlertDialog.Builder((Activity) topActivity);
							builder.setMessage(getString(R.string.checking_server_period, start, end));
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									// Confirming the maintenance notice closes the other screens,
									// stops the ucheck task and ends the process.
									clearActivityPool();
									stopUcheck();
									killApplication();
								}
							});
							builder.show();

						} else if(metaData.getVerCode() > verCode) {
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder((Activity) topActivity);
								builder.setTitle(R.string.alert);
								builder.setMessage(R.string.update_alert);
								// The back button cannot dismiss this dialog. "OK" opens the store
								// page, then closes the screens and kills the process.
								builder.setCancelable(false);

								builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialo, int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=YOUR_APPLICATION_ID"));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);

										clearActivityPool();
										killApplication();
									}
								});

								// For an optional update, "not now" and cancelling both continue
								// as if the metadata had arrived normally.
								if(!metaData.getForceUpdateFlag()) {
									builder.setPositiveButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											((MetaListener) topActivity).metaDataArrived();
										}
									});
									builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											((MetaListener) topActivity).metaDataArrived();
										}
									});
								}

								builder.show();

							} catch(ActivityNotFoundException e) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=YOUR_APPLICATION_ID")));
							}

						} else if(topActivity != null) ((MetaListener) topActivity).metaDataArrived();

					} else if(topActivity != null) {
						((MetaListener) topActivity).noMetaData();
					}

				} catch(Exception e) {
					// Exceptions are only logged, so the top screen receives neither
					// metaDataArrived nor noMetaData.
					Debug.err(e);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void askReloadMetaData() {
		// Offers a retry that reruns the whole loadMetaData flow.
		Util.confirm(this, R.string.network_unstable_retry_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadMetaData();
			}
		}, null, null);
	}

	public void memberLogin() {
		// Uses the stored ID and password. The two-argument overload it calls has an empty body
		// here.
		String id = getMyID();
		String password = getInfoFromPrefDB("password");

		memberLogin(id, password);
	}

	public void memberLogin(String id, String password) {

	}

	public void loginFailed(SegioMessage resM) {
		hideLoadingDlg();

		// A null response means the request itself failed; the top screen must implement
		// WebLoginListener.
		if(resM == null) {
			((WebLoginListener) topActivity).loginFailed();
			return;
		}

		String header = resM.getHeader();

		// Only "LOGERR" is handled beyond hiding the dialog: the user sees a toast and is sent to
		// LoginActivity unless already there.
		if(header.equals("LOGERR")) {
			toast(R.string.invalid_account);

			if(!(topActivity instanceof LoginActivity)) {
				clearActivityPool();
				move(LoginActivity.class);
			}
		}
	}

	public void memberReLogin() {
	}

	public void saveErrorLog(Context context, String mode, String url, String params, String msg) {

	}

	/**
	 * Expects fields 1 to 4 of the response to be colon-separated. A short field 1 throws
	 * ArrayIndexOutOfBoundsException out to the caller before anything is stored after the write
	 * handle opens.
	 */
	public void saveMemberInfo(SegioMessage resM, String password) throws Exception {
		PrefDB prefDB = new PrefDB(this, "member");
		prefDB.getWritableDatabase();
		String[] te = resM.get(1).split(":");
		prefDB.put("email", te[0]);
		prefDB.put("phone", te[1]);
		prefDB.put("code", te[2]);
		prefDB.put("password", password);

		String[] ti = resM.get(2).split(":");
		if(ti.length > 0) prefDB.put("nickname", ti[0]);
		String[] z = resM.get(3).split(":");

		// Accepts 3 to 11 digits as a zipcode and stores "" for anything else.
		if(z.length > 0 && z[0].matches("^[0-9]{3,11}$")) prefDB.put("zipcode", z[0]);
		else prefDB.put("zipcode", "");

		String[] bg = resM.get(4).split(":");

		// Field 4 looks like "yyyyMMdd:G,B", so "19900105:M,AB" stores birthday 19900105, gender M
		// and blood AB.
		if(bg.length > 0 && bg[0].matches("^[0-9]{8}$")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

			try {
				Date birthday = format.parse(bg[0]);
				Calendar cal = Calendar.getInstance();
				cal.setTime(birthday);

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				// Re-formatting normalizes the date. SimpleDateFormat is lenient by default, so
				// "19900230" rolls over to "19900302". If parsing fails, no birthday key is
				// written at all.
				prefDB.put("birthday", String.format(Locale.getDefault(), "%d%02d%02d", year, month, day));

			} catch (ParseException e) { Debug.err(e); }

		} else {
			prefDB.put("birthday", "");
		}

		if(bg.length < 2) {
			prefDB.put("blood", "");
			prefDB.put("gender", "");
		} else if(bg[1].contains(",")) {
			// The limit -1 keeps trailing empty strings, so "M," gives ["M", ""] and gbChar[1]
			// always exists once a comma is present.
			String[] gbChar = bg[1].split(",", -1);

			if(gbChar[0].matches("^[MF]{1}$")) prefDB.put("gender", gbChar[0]);
			else prefDB.put("gender", "");

			// Allows one or two of A, B and O, which covers "A", "AB" and "O".
			if(gbChar[1].matches("^[ABO]{1,2}$")) prefDB.put("blood", gbChar[1]);
			else prefDB.put("blood", "");

		} else {
			// With no comma only the gender is written, and any stored blood value is left as it
			// was.
			if(bg[1].matches("^[MF]{1}$")) {
				prefDB.put("gender", bg[1]);
			} else {
				prefDB.put("gender", "");
			}
		}

		prefDB.close();
	}

	public void registerDevice(final String token) {
		// Needs metadata for the endpoint URL; without it only a log line is written.
		if(metaDataExist()) {
			final String phone = getMyPhone();
			String url = getMetaData().getDevActionUrl();
			Type jsonType = new TypeToken<HashMap<String,Object>>(){}.getType();

			// Flat key/value pairs. params[1] is the mode value "regist", which errorLog forwards.
			final String[] params = new String[]{
				"mode",		"regist",
				"token", 	token,
				"os", 		"android",
				"phone", 	phone,
				"model", 	Build.MODEL,
				"version", 	Build.VERSION.RELEASE,
				"target", 	"ebsebsapp"
			};

			new HttpAsyncTask().run(url, params, Util.getAuthCookie(getGSession()), -1, jsonType, new WebActionCallerInterface() {

				@Override
				public void completed(Object data, String rawResult) {
					try {
						HashMap<String,Object> resultMap = (HashMap<String,Object>) data;

						// A missing "header" key throws NullPointerException, which the catch
						// below routes to error() and errorLog.
						if(resultMap.get("header").equals("OK")) {
							// The phone is persisted only after the server confirms, using the
							// value captured before the request.
							putInfoToPrefDB("phone", phone);
						} else {
							failed();
							errorLog(String.valueOf(resultMap), rawResult);
						}

					} catch(Exception e) {
						Debug.err(e);
						error();
						// The log text is the exception class, its message and the top stack
						// frame.
						errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), rawResult);
					}
				}

				@Override
				public void error() { }

				@Override
				public void errorLog(String msg, String rawResult) {
					// Forwards to saveErrorLog, which has an empty body here.
					saveErrorLog(getApplicationContext(), rawResult, url, params[1], msg);
				}

				@Override
				public void failed() {
					Debug.err("fail to register device");
				}
			});

		} else Debug.err("fail to register device");
	}

	public void startUcheck() {
		// Starts a new task only when none is RUNNING, so a finished or cancelled task is
		// replaced.
		if(!isUCheckConnected()) {
			ucheckThread = new UcheckThread(this);
			ucheckThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
		}
	}

	public boolean isUCheckConnected() {
		// A task that is still PENDING counts as not connected.
		return (ucheckThread != null && ucheckThread.getStatus() == AsyncTask.Status.RUNNING);
	}

	public void stopUcheck(){
		try {
			if(ucheckThread != null) {
				ucheckThread.cancel(true);
				ucheckThread = null;
			}
		} catch(Exception e) {
			Debug.err(e);
		}
	}

	public void write(final String message, final BaseCore.CORE_TYPE coreType) {
		// Writing runs on a pool thread so socket I/O stays off the caller's thread. An unknown or
		// null coreType sends nothing.
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				try {
					//// GT 접속시
					if(coreType == BaseCore.CORE_TYPE.GC) {
						// Each core is checked before writing. When one is down, the top screen
						// shows a network toast and the message is dropped, not queued.
						if(!isGtimeConnected()) {
							topActivity.longToast(R.string.plz_check_network);
							return null;
						}
						gtimeClientCore.write(message);
					//// ST 접속시
					} else if(coreType == BaseCore.CORE_TYPE.SC) {
						if(stimeClientCore == null || stimeClientCore.isClosed() || stimeClientCore.getStatus() != AsyncTask.Status.RUNNING) {
							topActivity.longToast(R.string.plz_check_network);
							return null;
						}
						stimeClientCore.write(message);
					//// Admin 접속시
					} else if(coreType == BaseCore.CORE_TYPE.SA) {
						if(!isStimeAdminConnected()) {
							topActivity.longToast(R.string.plz_check_network);
							return null;
						}
						stimeAdminCore.write(message);
					}
				} catch(Exception e) {
					Debug.err(e);
				}

				return null;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// ::$## CORES $##$::

	// GTime Client

	public void invalidAccount() {
		// Redirects to login and drops the screen pool unless the login screen is already on top.
		if(!(topActivity instanceof LoginActivity)) {
			clearActivityPool();
			move(LoginActivity.class);
		}
	}

	public void retryGTimeConnect() {
		// Tries to reconnect only when the top screen handles web login; memberReLogin has an
		// empty body here.
		if(topActivity instanceof WebLoginListener) {
			memberReLogin();
		}
	}

	public void requestGtimeConnect() {

		// An existing running connection is kept. Otherwise a new core replaces the field, and any
		// previous core is not stopped here.
		if(isGtimeConnected()) return;

		this.gtimeClientCore = new GTimeClientCore(this, gtimeConn);
		this.gtimeClientCore.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isGtimeConnected() {
		// Counts as connected only if the core exists, is not closed and its task is RUNNING.
		return (gtimeClientCore != null && !gtimeClientCore.isClosed() && gtimeClientCore.getStatus() == AsyncTask.Status.RUNNING);
	}

	public void stopGtimeClient() {
		// cancel stops the task and quit shuts the core; if either throws, the field stays set.
		try {
			if(gtimeClientCore != null) {
				gtimeClientCore.cancel(true);
				gtimeClientCore.quit();
				gtimeClientCore = null;
			}
		} catch(Exception e) {
			Debug.err(e);
		}
	}

	public void changeEventOnAirStatus(String change){

		// Notifies every pooled screen that listens, unlike changeEventPlayUserCnt, which notifies
		// only the top screen.
		for(IBaseActivity activity:activityPool){
			if(activity instanceof EventOnAirListener)
				((EventOnAirListener) activity).changeOnAirStatus(change);

		}
	}

	public boolean isEventOnAir(String eventID) {
		// Answers from the on-air map held by the GC core; false when disconnected or the map is
		// empty.
		if(isGtimeConnected() && gtimeClientCore.getOnAirEventList().size() != 0) {
			return gtimeClientCore.getOnAirEventList().containsKey(eventID);
		}
		return false;
	}

	public void changeEventPlayUserCnt(String playUVCnt){
		if(topActivity instanceof EventOnAirListener)
			((EventOnAirListener) topActivity).changePlayUserCnt(playUVCnt);
	}

	public String getEventPlayUserCnt(String eventID){
		// Needs a GC core and a map entry for the ID. It returns the part of the value before the
		// first slash, so "120/5" gives "120".
		return gtimeClientCore.getOnAirEventList().get(eventID).split("/")[0];
	}

	public void setStimeConn(String host, String port) {
		this.stimeAdminHost = host;
		this.stimeAdminPort = port;
	}

	public void requestStimeAdminRelay(String channelKey) {
		// Uses host and port from setStimeConn and replaces any existing admin core without
		// stopping it.
		this.stimeAdminCore = new STimeAdminCore(this, stimeAdminHost, stimeAdminPort, channelKey);
		this.stimeAdminCore.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isStimeAdminConnected() {
		return (stimeAdminCore != null && !stimeAdminCore.isClosed() && stimeAdminCore.getStatus() == AsyncTask.Status.RUNNING);
	}

	public void stopStimeAdmin() {
		if(stimeAdminCore != null) {
			try {
				stimeAdminCore.cancel(true);
				stimeAdminCore.quit();
				stimeAdminCore = null;
			} catch(Exception e) {
				Debug.err(e);
			}
		}
	}

	public IAdminListener getAdminListener() {
		// Null when the top screen does not implement IAdminListener.
		if(topActivity instanceof IAdminListener) {
			return (IAdminListener) topActivity;
		}
		return null;
	}

	public void setAdminCh(ServerChannel serverChannel) {
		adminCh = serverChannel;
	}

	public ServerChannel getAdminCh() {
		return adminCh;
	}

	public void startRunnable() {

		// Acts as a timeout: unless stopRunnable runs within 7000 ms, the user gets a "cannot
		// access" toast and the loading dialog closes.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				toast(R.string.cannot_access_event);
				hideLoadingDlg();
			}
		};

		defaultHandler.postDelayed(mRunnable, 7000);
	}

	public void stopRunnable() {

		// Hides the dialog only if a timeout was ever posted; mRunnable is not reset, so later
		// calls act again.
		if(mRunnable != null) {
			defaultHandler.removeCallbacks(mRunnable);
			hideLoadingDlg();
		}
	}

	// STime Client

	public void connectToStimeClientCh(SegioMessage connectedMsg) {

		// The old client core is cancelled but not quit before a new one is built.
		if(stimeClientCore != null) {
			stimeClientCore.cancel(true);
			stimeClientCore = null;
		}

		// A null argument reuses the stored message, so a reconnect can call this without the
		// original message; a non-null one is stored for later.
		if(connectedMsg != null) this.connectedMsg = connectedMsg;
		else connectedMsg = this.connectedMsg;

		Stime channel = null;

		try {
			channel = new Stime(connectedMsg);
		} catch (Exception e) { Debug.err(e);}

		// If the message cannot be parsed into a channel, no core is started.
		if(channel == null) { return; }

		stimeClientCore = new STimeClientCore(this, channel);
		stimeClientCore.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public void requestStimeClientRelay(String channelKey) {

		// Drops the current client core, then sends the join request over the GC connection rather
		// than SC.
		if(stimeClientCore != null) {
			stimeClientCore.cancel(true);
			stimeClientCore = null;
		}

		// The channel key is placed into the join text, so "abc" gives "SC;J;abc:ebsebs;\t:".
		write(String.format("SC;J;%s:ebsebs;\t:", channelKey), BaseCore.CORE_TYPE.GC);
	}

	public STimeClientCore getSTimeClientCore() {
		return stimeClientCore;
	}

	public void stopSTimeClient() {

		// The field is cleared at once on the caller's thread so connection checks fail
		// immediately; the slower teardown and clearing of the playing quiz run in the background.
		final STimeClientCore core = stimeClientCore;
		stimeClientCore = null;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (core != null) {
					try {
						core.cancel(true);
						core.quit();
						setPlayingQuiz(null);
					} catch (Exception e) {
						Debug.err(e);
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public IPlayListener getQuizListener() {
		// Falls back to the play fragment when MainActivity is on top; null if neither applies.
		if(topActivity instanceof IPlayListener) {
			return (IPlayListener) topActivity;
		} else if(topActivity instanceof MainActivity) {
			return (IPlayListener) ((MainActivity) topActivity).getPlayFragment();
		}
		return null;
	}

	public void sendUIprotocol(){
		PrefDB prefBD = new PrefDB(this, "member");
		prefBD.getReadableDatabase();
		String nickname = prefBD.get("nickname");
		String zipcode = prefBD.get("zipcode");
		String birth = prefBD.get("birthday");
		String gender = prefBD.get("gender");
		String blood = prefBD.get("blood");
		prefBD.close();

		// Builds "UI;;nick;zip;birth:gender,blood,;\t", for example
		// "UI;;nick;12345;19900105:M,AB,;\t". A missing value formats as the text "null".
		String ui = String.format("UI;;%s;%s;%s:%s,%s,;\t", nickname, zipcode, birth, gender, blood);

		write(ui, BaseCore.CORE_TYPE.SC);
	}

	/**
	 * Sends the new nickname with the stored profile but does not save it to PrefDB or myUname.
	 */
	public void setNickName(String nick) {
		PrefDB prefBD = new PrefDB(this, "member");
		prefBD.getReadableDatabase();
		String zipcode = prefBD.get("zipcode");
		String birth = prefBD.get("birthday");
		String gender = prefBD.get("gender");
		String blood = prefBD.get("blood");
		prefBD.close();

		String ui = String.format("UI;;%s;%s;%s:%s,%s,;\t", nick, zipcode, birth, gender, blood);
		write(ui, BaseCore.CORE_TYPE.SC);
	}

	// ::$## #-END #$##$::


	// ::$## DATA_MODELS $##$::

	public void setEvent(Event event) {
		this.event = event;
	}
	public Event getEvent() {
		return this.event;
	}

	public void setQuizGame(QuizGame game) {
		this.game = game;
	}
	public QuizGame getQuizGame() {
		return this.game;
	}

	public void setPlayingQuiz(Quiz quiz) {
		playingQuiz = quiz;
	}
	public Quiz getPlayingQuiz() {
		return playingQuiz;
	}

	public void setQuizList(ArrayList<QuizExt> quiz_s) {
		// Copies into the existing list so references from getQuizList stay valid and see the new
		// contents.
		this.quizList.clear();

		for(QuizExt q : quiz_s){
			this.quizList.add(q);
		}
	}

	public ArrayList<QuizExt> getQuizList() {
		return this.quizList;
	}

	public ArrayList<User> getPlayUserList(){ return playUserList;}

	public void setHasLocalAddress(boolean hasLocalAddress) {
		this.hasLocalAddress = hasLocalAddress;
	}

	public boolean HasLocalAddress() {
		return hasLocalAddress;
	}

	public void addMent(String mentContent) {
		ments_.add(mentContent);
	}

	public ArrayList<String> getMents() {
		return ments_;
	}

	public void setStEventID(String connectedEventId) {
		this.connectedEventId = connectedEventId;
	}

	public String getStEventID() {
		return (connectedEventId == null)? "" : connectedEventId;
	}

	public void setStTeamNo(String stTeamNo) {
		myStTeamNo = stTeamNo;
	}

	public String getStTeamNo() {
		// Callers get null for "no team" rather than "0".
		return (myStTeamNo != null && !myStTeamNo.equals("0"))? myStTeamNo : null;
	}

	public void putSHRMsg(SegioMessage msg){
		try{
			// put never waits on an unbounded queue; the catch covers interruption.
			msgQueue.put(msg);

		} catch(Exception e){
			Debug.err(e);
		}
	}

	public SegioMessage pollSHRMsg(){
		return msgQueue.poll();
	}

	public void putMPLMsg(SegioMessage msg){
		try{
			mplQueue.put(msg);

		} catch(Exception e){
			Debug.err(e);
		}
	}

	public SegioMessage pollMPLMsg(){
		return mplQueue.poll();
	}



	public String getStimeClientLog(){
		// Null when no client core exists.
		if(stimeClientCore != null) {

			return stimeClientCore.getLog();
		}

		else return null;
	}

	public void setQuizResult(QuizResult result){
		this.lastQuizResult = result;
	}

	public QuizResult getLastQuizResult(){
		return this.lastQuizResult;
	}

	// ::$## #-END #$##$::


	// ::@@ APP_UTILS @@::

	public void sendErrorLog(Context context) {
		// Sends every stored error record as one JSON array under "log", but only if there is at
		// least one record and metadata exists.
		try {
			ErrorHistoryDB eDB = new ErrorHistoryDB(context);
			eDB.getReadableDatabase();
			ArrayList<ErrorItem> eLs = eDB.getErrorList();
			eDB.close();

			if(eLs.size() > 0 && metaDataExist()) {
				String url = getMetaData().getDebugActionUrl();
				Type jsonType = new TypeToken<HashMap<String,String>>(){}.getType();

				Gson gson = new Gson();
				String data = gson.toJson(eLs);

				String[] params = new String[]{
					"mode", "network_debug",
					"log", data
				};

				new HttpAsyncTask().run(url, params, null, 8000, jsonType, new WebActionCallerInterface() {
					@Override
					public void completed(Object data, String rawResult) {
						HashMap<String, String> resultMap = (HashMap<String, String>) data;
						String resultCode = resultMap.get("header");

						// Only an "OK" header clears the error table; any other outcome keeps the
						// records for the next attempt.
						if(resultCode.equals("OK")) {
							ErrorHistoryDB errDB = new ErrorHistoryDB(context);
							errDB.getWritableDatabase();
							errDB.delete();
							errDB.close();
						}
					}

					@Override
					public void failed() { }

					@Override
					public void error() { }

					@Override
					public void errorLog(String errMsg, String url) { }
				});
			}

		} catch(Exception e) {Debug.err(e);}
	}

	public void setTyaInfo(ImageView img, TextView txt) {

	}

	public void recommendRequest(){

		// Calls getMetaData() without a null check, so metadata must already be loaded.
		String url = getMetaData().getHeartUrl();
		Type jsonType = new TypeToken<HashMap<String,String>>(){}.getType();

		String[] params = new String[]{
				"mode", 	"save_by_invite",
				"sender", getRecommendationCode()
		};


		new HttpAsyncTask().run(url, params,Util.getAuthCookie(getGSession()), -1, jsonType, new WebActionCallerInterface() {

			@Override
			public void errorLog(String msg, String rawResult) {
				saveErrorLog(getApplicationContext(), rawResult, url, params[1], msg);
			}

			@Override
			public void completed(Object data, String rawResult) {
				if(data != null) {
					try {

						HashMap<String, String > resultMap = (HashMap<String, String >) data;

						if(resultMap != null) {
							String resultCode = resultMap.get("header");

							// This endpoint reports success as lowercase "ok". On success it
							// records "1.0" under "recommendation" and clears the pending code.
							if(resultCode.equals("ok")){

								alert(getString(R.string.inviter_acquire_success));

								PrefDB prefDB = new PrefDB(getApplicationContext(), "member");
								prefDB.getWritableDatabase();
								prefDB.put("recommendation", "1.0");
								prefDB.close();

								setRecommendationCode("");

							}else if(resultCode.equals("err")){
								// Server codes -2, -4 and -5 get specific messages and others get
								// the generic one; a non-numeric code falls into the catch.
								int code = Integer.parseInt(resultMap.get("code"));

								switch(code){
									case -2:
										alert(getString(R.string.inviter_acquire_fail_wrong_code_help));
										break;

									case -4:
										alert(getString(R.string.inviter_acquire_fail_exist_code_help));
										break;
									case -5:
										alert(getString(R.string.inviter_acquire_fail_exist_phone_help));
										break;

									default:
										alert(getString(R.string.inviter_acquire_fail_help));
										break;
								}
							}
						}

					} catch (Exception e) {
						Debug.err(e);
						error();
						errorLog(e.getClass().getName() + ":" + e.getMessage() +
								" -> " + e.getStackTrace()[0].toString(), rawResult);
					}

				}
			}

			@Override
			public void failed() {
				alert(getString(R.string.inviter_acquire_fail_help));
			}

			@Override
			public void error() {
				alert(getString(R.string.inviter_acquire_fail_help));
			}
		});
	}

	public void clearConnections() {
		// Tears down GC, SA and SC in that order inside one try, so an exception stops the
		// remaining teardowns.
		try {
			if(gtimeClientCore != null) {
				gtimeClientCore.cancel(true);
				gtimeClientCore.quit();
				gtimeClientCore = null;
			}

			if(stimeAdminCore != null) {
				stimeAdminCore.cancel(true);
				stimeAdminCore.quit();
				stimeAdminCore = null;
			}

			if(stimeClientCore != null) {
				stimeClientCore.cancel(true);
				stimeClientCore.quit();
				stimeClientCore = null;
			}

		} catch(Exception e) {
			Debug.err(e);
		}
	}

	public boolean isBasicInfoMissed(String option) {

		// option is searched as text, so "blood,gender" checks both. The first missing item
		// returns true, and null means nothing is required.
		if(option == null) return false;

		PrefDB prefDB = new PrefDB(this, "member");
		prefDB.getReadableDatabase();

		if(option.contains("blood") && (prefDB.get("blood") == null || prefDB.get("blood").isEmpty())) {
			prefDB.close();
			return true;
		}

		else if(option.contains("gender") && (prefDB.get("gender") == null || prefDB.get("gender").isEmpty())) {
			prefDB.close();
			return true;
		}

		else if(option.contains("birth") && (prefDB.get("birthday") == null || prefDB.get("birthday").isEmpty())) {
			prefDB.close();
			return true;
		}

		// region counts as missing when no zipcode is stored or it only names a top-level area
		if(hasLocalAddress &&
				(prefDB.get("zipcode_etc") == null ||
						!prefDB.get("zipcode_etc").equals("1")) &&
				(
						(option.contains("region")) &&
								(prefDB.get("zipcode") == null || prefDB.get("zipcode").isEmpty() || Long.parseLong(prefDB.get("zipcode")) %  1000000 == 0)
				)

		){
			prefDB.close();
			return true;
		}

		prefDB.close();

		return false;
	}

	public String findAutoTeamNo(String option) {
		PrefDB prefDB = new PrefDB(this, "member");
		prefDB.getReadableDatabase();

		String teamNo = null;

		// The team is derived from stored profile values. An unrecognized stored value leaves
		// teamNo null, and an unknown option gives "0".
		switch(option) {
			case "blood" :

				String blood = prefDB.get("blood");

				if(blood == null) { prefDB.close(); return null; }

				// Blood type maps to teams A=1, B=2, AB=3 and O=4.
				switch(blood) {
					case "A": teamNo = "1"; break;
					case "B": teamNo = "2"; break;
					case "AB": teamNo = "3"; break;
					case "O": teamNo = "4"; break;
				}
				break;

			case "gender" :

				String gender = prefDB.get("gender");

				if(gender == null) { prefDB.close(); return null; }

				switch(gender) {
					case "M": teamNo = "1"; break;
					case "F": teamNo = "2"; break;
				}
				break;

			case "age" :

				String birth = prefDB.get("birthday");

				if(birth == null || birth.isEmpty()) { prefDB.close(); return null; }

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				// If parsing fails, birthYear stays 1900, which makes the age large and selects
				// team "6".
				int birthYear = 1900;


				try {
					Date birthDay = sdf.parse(birth);
					Calendar cal = Calendar.getInstance();
					cal.setTime(birthDay);

					birthYear = cal.get(Calendar.YEAR);

				} catch(ParseException e) { Debug.err(e);}


				// Age is a plain difference of years that ignores month and day: born in year Y,
				// read in year Y+25 gives 25, which is team "3".
				int age = Calendar.getInstance().get(Calendar.YEAR) - birthYear;

				Debug.err("Birth year: " + birthYear);

				if(age < 20) teamNo = "1";
				else if(age >= 20 && age < 30) teamNo = "2";
				else if(age >= 30 && age < 40) teamNo = "3";
				else if(age >= 40 && age < 50) teamNo = "4";
				else if(age >= 50 && age < 60) teamNo = "5";
				else if(age >= 60) teamNo = "6";
				break;

			default :
			    teamNo = "0";
				break;
		}
		prefDB.close();
		return teamNo;
	}

	/**
	 * These members have empty bodies or fixed return values here.
	 */
	public void campListRefresh(){}
	public void updateAgree(String term_agree, String privacy_of_terms, String p_notice, String p_supplement){}
	public void movePlayPage() {	}
	public void pushPlayActivity() {	}
	public void chOK() { }

	public void chAdminOK(SegioMessage resM) { }

	/**
	 * Returns "" regardless of the public token field.
	 */
	public String getToken() {
		return "";
	};

	public boolean isExistFrontPage(){
		return true;
	}

	public Class getFrontPageClass(){
		return null;
	}

	public Class getFrontWebPageClass(){
		return null;
	}

	public Class getIntroClass(){
		return null;
	}

	public SegioMessage getC() {
		return null;
	}

	public void setC(SegioMessage c) {

	}

	///On-Air Noti-Care
	public NotificationCompat.Builder getNotiBuilder(Context ctx){return  null;}

	/**
	 * Kept separate from activityPool, so clearActivityPool does not finish these.
	 */
	public void addDialog(Activity act){
		dlgActivityList.add(act);
	}

	public void inviteKakao(Context ctx, String params, String title, String descrpt, String img, String link) {
		try {
			// One feed card whose content and button both open the link; the button also carries
			// params as the Android and iOS execution parameters.
			FeedTemplate template = FeedTemplate
					.newBuilder(ContentObject.newBuilder(title, img,
							LinkObject.newBuilder().setWebUrl(link)
									.setMobileWebUrl(link)
									.build())
							.setDescrption(descrpt)
							.build())
					.addButton(new ButtonObject(getString(R.string.connect_to_app), LinkObject.newBuilder()
							.setWebUrl(link)
							.setMobileWebUrl(link)
							.setAndroidExecutionParams(params)
							.setIosExecutionParams(params)
							.build()))
					.build();

			KakaoLinkService.getInstance().sendDefault(ctx, template, new ResponseCallback<KakaoLinkResponse>() {
				@Override
				public void onFailure(ErrorResult errorResult) {
					// Failures are only logged, and success does nothing.
					Debug.log("error: " + errorResult.toString());
				}

				@Override
				public void onSuccess(KakaoLinkResponse result) { }

			});

		} catch(Exception e) {
			Debug.err(e);
		}
	}

	public void removeDialog(Class cls) {

		// Finishes the first exact-class match. The break is needed because the list was modified
		// during the for-each.
		for(Activity act : dlgActivityList) {
			if(act.getClass() == cls){
				act.finish();
				dlgActivityList.remove(act);
				break;
			}
		}
	}

	public void move(Class<?> cls) {
		// Skips navigation when the top screen is already the target class; requires topActivity
		// to be set.
		if(topActivity.getClass() != cls) topActivity.move(cls);
	}

	public void move(Class<?> cls, Bundle bundle, String requester) {
		if(topActivity.getClass() != cls) topActivity.move(cls, bundle, requester);
	}

	public void push(Class<?> cls) {
		if(topActivity.getClass() != cls) topActivity.push(cls);
	}

	public void push(Class<?> cls, int reqCode) {
		if(topActivity.getClass() != cls) topActivity.push(cls, reqCode);
	}

	public void push(Class<?> cls, Bundle bundle, String requester) {
		if(topActivity.getClass() != cls) topActivity.push(cls, bundle, requester);
	}

	public void push(Class<?> cls, Bundle bundle, String requester, int reqCode) {
		if(topActivity.getClass() != cls) topActivity.push(cls, bundle, requester, reqCode);
	}

	public void showLoadingDlg() {
		// Safe to call with no top screen; the alert methods below have no such check.
		if(topActivity != null) topActivity.showLoadingDlg();
	}

	public void hideLoadingDlg() {
		if(topActivity != null) topActivity.hideLoadingDlg();
	}

	public void toast(final int resId) {
		if(topActivity != null) topActivity.toast(resId);
	}

	public void toast(String msg) {
		if(topActivity != null) topActivity.toast(msg);
	}

	public void alert(String msg) {
		topActivity.alert(msg);
	}

	public void alert(int resId) {
		topActivity.alert(this.getString(resId));
	}

	public void clearActivityPool() {
		if(activityPool == null) return;

		// Finishes every pooled screen except the current top one and then empties the pool.
		// topActivity still points at that screen, but it is no longer pooled.
		for(IBaseActivity activity : activityPool) {
			if(activity != topActivity) ((Activity) activity).finish();
		}

		activityPool.clear();
	}

	public void killApplication() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Ends this app's own process, so code after this call does not run.
		am.killBackgroundProcesses(getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getImgCacheDir() {
		// The path is built once and its directories are created if missing; files here are still
		// subject to the 30-day cache prune.
		if(imgCacheDir == null) {

			imgCacheDir = getCacheDir() + "/gt/image_pool/";
			File file = new File(imgCacheDir);

			if(!file.isDirectory()) file.mkdirs();
		}
		return imgCacheDir;
	}

	private void clearApplicationCache() {
		// Prunes the cache on a pool thread so startup is not blocked by disk I/O.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				File cacheDir = getCacheDir();

				if(cacheDir != null && cacheDir.isDirectory()) {
					deleteFile(cacheDir);
				}

				if(cacheDir != null && cacheDir.isDirectory()) {
					deleteFile(cacheDir);
				}

				return null;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// deletes files older than 30 days, recursing into directories
	private void deleteFile(File folder) {

		if(folder != null && folder.isFile()) {
			long t = folder.lastModified() / 1000;
			// 60*60*24*30 = 2592000 seconds. Ages are compared in whole seconds, and only files
			// are deleted; directories remain.
			if(System.currentTimeMillis() / 1000 - t > 60 * 60 * 24 * 30) {
				folder.delete();
			}

		} else if(folder != null && folder.isDirectory()) {
			File[] files = folder.listFiles();

			for(File file : files) {
				deleteFile(file);
			}
		}
	}

	public void setIsReconn(Boolean bol){this.isReconn = bol;}

	public Boolean getIsReconn(){return this.isReconn;}


	public Boolean getIsSSL(){

		// False when no connection settings are present.
		if(gtimeConn != null) {
			return gtimeConn.isSSL();
		}

		else return false;
	}
}
