/*
 * Shows a notice popup whose HTML body is drawn in a WebView, taking the notice from the "message"
 * bundle of the starting intent and closing at once when the notice or its number is missing. An
 * optional display timer closes the popup after the given seconds, and onDestroy cancels that
 * timer. The move button opens the linked event, camp or camp post through MainActivity by passing
 * it a target activity class plus the object to show; for a camp post it first loads the camp and
 * the post on a background thread. Ticking the checkbox stores the notice number and the current
 * time in preferences, then closes the popup.
 */
package melvivio.stime.module.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostViewActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.object.NoticeItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

public class PopUpNoticeActivity extends NoTitledBarBaseActivity {
	//UI
	private WebView webview;
	private CheckBox notShowCheckBox;
	private Button moveBtn, closeBtn;
	private String noticeNo;
	private String content;
	private String link;
	private String linkType;
	/**
	 * Stays null when the notice has no display timer, which is why onDestroy checks it before
	 * cancelling.
	 */
	private CountDownTimer popupTimer = null;
	//For camp, post
	private Camp camp;
	/**
	 * Both are written by the background task in moveToPost and read in its onPostExecute, so they
	 * carry the loaded objects across threads.
	 */
	private CampPost post;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //not use title bar.
		setContentView(R.layout.popup_notice);

		Bundle message = this.getIntent().getBundleExtra("message");
		NoticeItem noticeItem = null;
		if (message != null) {
			noticeItem = (NoticeItem) message.getSerializable("noticeItem");
		}

		// Without a notice number there is nothing to show or to hide later, so the activity
		// finishes before any view is bound.
		if (noticeItem == null || noticeItem.getNo() == null || noticeItem.getNo().isEmpty()) {
			finish();
			return;
		}

		// These fields must be set before bindUIComponents, which reads linkType to decide whether
		// the move button is shown.
		noticeNo = noticeItem.getNo();
		content = noticeItem.getContent();
		link = noticeItem.getLink();
		linkType = noticeItem.getLinkType();

		bindUIComponents();
		bindListeners();
		setContent();

		// An empty value or "0" means no timer; a value of "5" gives 5000 ms, and only onFinish
		// acts, closing the popup the same way the close button does.
		if (!noticeItem.getDisplayTimer().isEmpty() && !noticeItem.getDisplayTimer().equals("0")) {
			int onSec = Integer.parseInt(noticeItem.getDisplayTimer()) * 1000;
			final int displaySec = onSec;
			this.popupTimer = new CountDownTimer(displaySec, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					onBackPressed();
				}
			};
			this.popupTimer.start();
		}

	}

	private void bindUIComponents() {
		webview = (WebView) findViewById(R.id.webview);
		notShowCheckBox = (CheckBox) findViewById(R.id.notShowCheckBox);
		moveBtn = (Button) findViewById(R.id.moveBtn);
		closeBtn = (Button) findViewById(R.id.closeBtn);

		// For any other link type the button keeps the visibility set in the layout.
		if (linkType.equals("event") || linkType.equals("camp") || linkType.equals("camp_post")) {
			moveBtn.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		//checkbox
		notShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Only checking the box saves; since saving also closes the popup, unchecking
				// never gets a chance to undo it.
				if (isChecked) {
					saveNotShowAgain();
				}
			}
		});

		//moveBtn
		moveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle;
				// Event and camp links build their object from the link alone and move straight
				// away with no network call; only camp_post needs the server.
				switch (linkType) {
					case "event":
						bundle = new Bundle();
						bundle.putSerializable("targetCls", EventDetailActivity.class);
						bundle.putSerializable("event", new Event(link, null));
						move(MainActivity.class, bundle, "message");
						break;
					case "camp":
						bundle = new Bundle();
						bundle.putSerializable("targetCls", CampMainActivity.class);
						bundle.putSerializable("camp", new Camp(link, null));
						move(MainActivity.class, bundle, "message");
						break;
					case "camp_post":
						// A link of "12,34" gives campNo "12" and postNo "34".
						String[] links = link.split(",");
						moveToPost(links[0], links[1]); //campNo,postNo 순으로 나눠진다.
						break;
					default:
						break;
				}
			}
		});

		//closeBtn
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void setContent() {
		try {
			this.webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			this.webview.getSettings().setSupportZoom(false);
			this.webview.getSettings().setBuiltInZoomControls(false);
			this.webview.getSettings().setJavaScriptEnabled(true);
			this.webview.getSettings().setDefaultTextEncodingName("UTF-8");    //utf-8 로 설정
			// The content is an HTML string, not a URL, so it is loaded as data with no base URL.
			this.webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		} catch (Exception e) {
			//html text 바인딩시 발생될 수 있는 오류.
			Debug.err(e);
		}
	}

	/**
	 * The background step returns a status string that onPostExecute switches on: "true" opens the
	 * post view, "deleted_post" and "false" show a toast, and "" means the task has already moved
	 * to the camp main page.
	 */
	private void moveToPost(final String campNo, final String postNo) {
		// Without a network connection no task is started, so the user only sees the toast.
		if (!Util.isNetworkAvailable(this)) {
			this.toast(R.string.plz_check_network);
			return;
		}
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					if (app.metaDataExist()) {
						String auth = Util.getAuthCookie(app.getGSession());
						String ret;
						String actionUrl = BaseApp.getMetaData().getCampActionUrl();
						// Parameters alternate name and value, here mode=cafe and cafeNo=campNo.
						String[] param = new String[]{"mode", "cafe", "cafeNo", campNo};
						Type type = new TypeToken<HashMap<String, Object>>() {
						}.getType();
						//call
						String response = Http2.get(actionUrl, param, auth);
						//parse
						Gson gson = new Gson();
						HashMap<String, Object> result = gson.fromJson(response, type);
						if (result.get("header").equals("OK")) {
							camp = new Camp((HashMap) result.get("content"));
							// Only a member state of "2" goes on to load the post; any other state
							// opens the camp main page instead and returns "" so onPostExecute
							// does nothing more.
							if (camp.getMyInfo().getState().equals("2")) {
								//여기서 작성글 보기 액션
								actionUrl = BaseApp.getMetaData().getCampPostActionUrl(camp.getHost());
								if (actionUrl != null) {
									param = new String[]{"mode", "post", "postNo", postNo};
									//call
									response = Http2.get(actionUrl, param, auth);
									//parse
									result = gson.fromJson(response, type);
									if (result.get("header").equals("OK")) {
										post = new CampPost((HashMap<String, Object>) result.get("content"));
										// A post that parses with no number is treated as deleted
										// rather than as an error.
										if (post.getNo() == null) {
											ret = "deleted_post";
										} else {
											ret = "true";
										}
									} else {
										ret = "false";
									}
								} else {
									ret = "false";
								}
							} else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("targetCls", CampMainActivity.class);
								bundle.putSerializable("camp", camp);
								move(MainActivity.class, bundle, "message");
								ret = "";
							}

						} else {
							ret = "false";
						}
						return ret;
					} else {
						return "false";
					}
				} catch (Exception e) {
					// Any exception, including a parse failure, becomes "false", which shows the
					// access denied toast.
					Debug.err(e);
					return "false";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				switch (result) {
					case "true":
						Bundle bundle = new Bundle();
						bundle.putSerializable("targetCls", CampPostViewActivity.class);
						bundle.putSerializable("camp", camp);
						bundle.putSerializable("post", post);
						move(MainActivity.class, bundle, "message");
						break;
					case "deleted_post":
						toast(R.string.deleted_post);
						break;
					case "false":
						toast(R.string.access_denied);
						break;
					default:
						break;
				}
			}
		};
		// Running on the thread pool keeps this task from queuing behind other AsyncTasks on the
		// default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Saves the hidden notice number and the hide time under the "member" preference store, then
	 * closes the popup.
	 */
	private void saveNotShowAgain() {
		PrefDB db = new PrefDB(this, "member");
		db.getWritableDatabase();
		db.put("hideNotice", noticeNo);
		// The time is stored as whole seconds since the epoch.
		db.put("hideNoticeTime", String.valueOf(System.currentTimeMillis() / 1000));
		db.close();
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.popupTimer != null) {
			this.popupTimer.cancel();
		}
	}

}
