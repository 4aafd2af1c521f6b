package melvivio.stime.bonihaniapp.event.play;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.event.adapter.EventRightMenuAdapter;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Despite its name this is a fragment. It rebuilds the play screen layout on every rotation and
 * handles the right-side event menu. Layout sizes are always taken from the portrait dimensions
 * measured once in onConfigurationChanged.
 */
public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener
{
	private Event event;

	private ArrayList<String> arrayGroup = new ArrayList<>();

	// 이벤트 툴바
	private NavigationView eventRightMenu;
	private EventRightMenuAdapter eventRightMenuAdapter;

	// 동영상 관련
	private boolean fullScreenFlag;
	private boolean vcsOnOffFlag;
	private NewVideoSession videoSession;
	private int mpState;
	private Runnable videoControllerRun;
	private boolean showControlArea;
	private LinearLayout subscriberControlArea;
	private RelativeLayout subscriberView;
	private LinearLayout previewControlArea;
	private FrameLayout videoPreviewArea;
	private ImageView landscapeAudioBtn;

	// 채팅 영역
	private Boolean isMentAreaOpen;
	private EditText chatField;
	private ListView mentText;
	private View chatFieldArea;
	private View mentArea;
	private ImageView mentAreaBtn;
	private String mentAreaMode;

	// 퀴즈
	private ImageView questionAreaBtn;

	// 레이아웃 사이즈 관련
	private int deviceWidth, deviceHeight;
	private int portVideoHeight, portBannerHeight;
	private int portPadding;

	// 팀퀴즈
	private View teamArea;

	// 배팅
	private View cardArea;

	private View popupCardArea;

	private ViewPager bottomAdPager;
	private LinearLayout eventDetailExplain;
	private LinearLayout readyContentArea;
	private LinearLayout myStatus;

	private PhotoViewAttacher mAttacher;

	// 얘기방 사용 유무
	private Boolean isChatOn;

	private LinearLayout etcBtnArea;
	private boolean isQuizPlaying;
	private boolean isQuizPopupShow;
	private LinearLayout displayLayout;

	// 현재 화면 방향 (1 : 세로, 2 : 가로)
	private int nowOrientation;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The device size is measured only on the first call. Width always stores the shorter
		// side, so the values are portrait dimensions in either orientation. For example,
		// 1920x1080 seen in landscape gives deviceWidth 1080 and deviceHeight 1920.
		if(deviceWidth == 0 && deviceHeight == 0) {
			MainActivity mainActivity = (MainActivity) activity;
			Context context = mainActivity.getApplicationContext();
			WindowManager windowManager = (WindowManager) activity.getSystemService(context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();

			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealSize(size);
			} else {
				display.getSize(size);
			}

			if (size.x > size.y) {
				deviceWidth = size.y;
				deviceHeight = size.x;
			}
			else {
				deviceWidth = size.x;
				deviceHeight = size.y;
			}
		}

		// The banner is 16:9 on the short side, with integer division: 1080 * 9 / 16 = 607. The
		// same value is kept for the video and banner so the portrait branch can restore both
		// heights after landscape overwrote them.
		banner.getLayoutParams().height = (deviceWidth * 9 / 16);
		portVideoHeight = banner.getLayoutParams().height;
		portBannerHeight = banner.getLayoutParams().height;

		// The ad pager takes a fifth of the short side: 1080 / 5 = 216 px.
		bottomAdPager.getLayoutParams().height = (int) (deviceWidth / 5);

		if (mAttacher == null)
			mAttacher = new PhotoViewAttacher(mainAdImgView);

		Resources resources = activity.getApplicationContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// nowOrientation is 2 for landscape and 1 for portrait. itemSelected reads it so it only
		// changes the bottom padding in portrait.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			nowOrientation = 2;

			landscapeBackground.setVisibility(View.VISIBLE);	// 가로 화면 어둡게 만들어주는 Background 보이기
			eventRightMenuAdapter.setFullScreen(true);
			eventRightMenuAdapter.notifyDataSetChanged();

			int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
			int status_bar_height = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);

			if (isQuizPlaying)
			{
				// Answers typed in the portrait fields move into the landscape popup fields. An
				// empty field never overwrites the other one, so a blank side cannot wipe an
				// answer already entered.
				String tempSrvAnswer = srvAnsInputField.getText().toString().trim();
				String tempQuesAnswer = quesAnsInputField.getText().toString().trim();

				if (tempSrvAnswer != null && !tempSrvAnswer.equals(""))
					popupSrvAnsInputField.setText(tempSrvAnswer);

				if (tempQuesAnswer != null && !tempQuesAnswer.equals(""))
					popupQuesAnsInputField.setText(tempQuesAnswer);

				ViewGroup.LayoutParams param = resultIcon.getLayoutParams();
				param.height = Math.round(180 * metrics.density);
				resultIcon.setLayoutParams(param);

				if (!isMentAreaOpen)
				{
					if (isQuizPopupShow)
					{
						questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_hide_btn);
						playQuizPopup.setVisibility(View.VISIBLE);
						popupQuizArea.setVisibility(View.VISIBLE);
						popupQuizPointArea.setVisibility(View.VISIBLE);
					}
					else
						questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);

					questionAreaBtn.setVisibility(View.VISIBLE);
				}
				else
					questionAreaBtn.setVisibility(View.GONE);

				// Betting and card areas are hidden in landscape. The portrait branch shows them
				// again only when their popup counterparts are visible.
				if (bettingArea.getVisibility() == View.VISIBLE)
					bettingArea.setVisibility(View.GONE);

				if (cardArea.getVisibility() == View.VISIBLE)
					cardArea.setVisibility(View.GONE);
			}

			if (isEventClose)
			{
				landscapeScoreArea.setVisibility(View.GONE);

				mentArea.setVisibility(View.GONE);
			}
			else
			{
				landscapeScoreArea.setVisibility(View.VISIBLE);

				timerText.setVisibility(View.INVISIBLE);
				quizPointArea.setVisibility(View.GONE);
				pointAndTimerArea.setVisibility(View.GONE);

				if (event.getType().equals("team_quiz"))
					teamArea.setVisibility(View.VISIBLE);
			}

			if(!event.getScoreFlag().equals("1"))
				popupPointArea.setVisibility(View.INVISIBLE);
			else
				popupPointArea.setVisibility(View.VISIBLE);

			quizArea.setVisibility(View.GONE);
			myStatus.setVisibility(View.INVISIBLE);
			Debug.log("ROUNT GONE");

			etcBtnArea.setVisibility(View.GONE);
			quizRoundArea.setVisibility(View.GONE);
			quizAnswerArea.setVisibility(View.GONE);
			bottomAdPager.setVisibility(View.GONE);
			eventDetailExplain.setVisibility(View.GONE);
			readyContentArea.setVisibility(View.GONE);

			if(rankPopup.getVisibility() == View.VISIBLE)
			{
				Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
				rankPopup.startAnimation(slideDown);
				rankPopup.setVisibility(View.GONE);
			}

			ViewGroup.LayoutParams videoAreaParams = videoArea.getLayoutParams();
			ViewGroup.LayoutParams subscriberViewParams = subscriberView.getLayoutParams();

			if(event.isShowOwnerMsg() && !isEventClose)
			{
				// The landscape video fills the short side minus the status bar, and minus a
				// further 37dp strip when the owner message shows. At density 3 with a 72 px
				// status bar this gives 1080 - (111 + 72) = 897 px.
				videoAreaParams.height = deviceWidth - ((int) (37 * metrics.density) + status_bar_height);
				subscriberViewParams.height = deviceWidth - ((int) (37 * metrics.density) + status_bar_height);
			}
			else
			{
				videoAreaParams.height = deviceWidth - status_bar_height;
				subscriberViewParams.height = deviceWidth - status_bar_height;
			}

			videoArea.setLayoutParams(videoAreaParams);
			subscriberView.setLayoutParams(subscriberViewParams);

			// Resetting showControlArea keeps the flag in line with the hidden controls, so the
			// next toggle starts from the hidden state.
			if(showControlArea)
			{
				subscriberControlArea.setVisibility(View.GONE);
				previewControlArea.setVisibility(View.GONE);
				showControlArea = false;
			}

			ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
			bannerParams.height = deviceWidth - status_bar_height;
			banner.setLayoutParams(bannerParams);

			if(mAttacher == null)
				mAttacher = new PhotoViewAttacher(mainAdImgView);

			// 세로 화면의 하단 패딩을 저장하고 가로 화면에서는 패딩 제거
			portPadding = displayLayout.getPaddingBottom();
			displayLayout.setPadding(0, 0, 0, 0);
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			nowOrientation = 1;

			quizRoundArea.setVisibility(View.VISIBLE);
			eventRightMenuAdapter.setFullScreen(false);
			eventRightMenuAdapter.notifyDataSetChanged();

			if (isQuizPlaying)
			{
				// This mirrors the landscape branch: non-empty popup answers go back into the
				// portrait fields.
				String tempSrvAnswer = popupSrvAnsInputField.getText().toString().trim();
				String tempQuesAnswer = popupQuesAnsInputField.getText().toString().trim();

				if (tempSrvAnswer != null && !tempSrvAnswer.equals(""))
					srvAnsInputField.setText(tempSrvAnswer);

				if (tempQuesAnswer != null && !tempQuesAnswer.equals(""))
					quesAnsInputField.setText(tempQuesAnswer);

				ViewGroup.LayoutParams param = resultIcon.getLayoutParams();
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				resultIcon.setLayoutParams(param);

				quizArea.setVisibility(View.VISIBLE);
				quizPointArea.setVisibility(View.VISIBLE);
				timerText.setVisibility(View.VISIBLE);
				quizAnswerArea.setVisibility(View.VISIBLE);
				eventDetailExplain.setVisibility(View.GONE);
				readyContentArea.setVisibility(View.GONE);
				playQuizPopup.setVisibility(View.GONE);
				popupQuizArea.setVisibility(View.GONE);
				popupQuizPointArea.setVisibility(View.GONE);

				if(popupBettingArea.getVisibility() == View.VISIBLE)
					bettingArea.setVisibility(View.VISIBLE);

				if(popupCardArea.getVisibility() == View.VISIBLE)
					cardArea.setVisibility(View.VISIBLE);
			}
			else
			{
				pointAndTimerArea.setVisibility(View.INVISIBLE);
				timerText.setVisibility(View.INVISIBLE);

				eventDetailExplain.setVisibility(View.VISIBLE);

				if (event.getReadyInfoList() != null)
					readyContentArea.setVisibility(View.VISIBLE);
			}

			if(isEventClose)
			{
				etcBtnArea.setVisibility(View.VISIBLE);
				mentArea.setVisibility(View.GONE);
				myStatus.setVisibility(View.INVISIBLE);

				pointAndTimerArea.setVisibility(View.GONE);
				readyArea.setVisibility(View.GONE);
			}
			else
			{
				pointAndTimerArea.setVisibility(View.VISIBLE);
				myStatus.setVisibility(View.VISIBLE);

				if (event.getType().equals("team_quiz"))
					teamArea.setVisibility(View.VISIBLE);
			}

			if(!event.getScoreFlag().equals("1"))
				pointArea.setVisibility(View.INVISIBLE);
			else
				pointArea.setVisibility(View.VISIBLE);

			toolbar.setVisibility(View.VISIBLE);
			landscapeScoreArea.setVisibility(View.GONE);
			landscapeBackground.setVisibility(View.GONE);	// 가로 화면 어둡게 만들어주는 Background 사라지게 하기
			questionAreaBtn.setImageResource(R.drawable.horizontal_quiz_open_btn);
			questionAreaBtn.setVisibility(View.GONE);

			ViewGroup.LayoutParams videoAreaParams = videoArea.getLayoutParams();
			ViewGroup.LayoutParams subscriberViewParams = subscriberView.getLayoutParams();

			videoAreaParams.height = portVideoHeight;
			subscriberViewParams.height = portVideoHeight;

			videoArea.setLayoutParams(videoAreaParams);
			subscriberView.setLayoutParams(subscriberViewParams);

			// The preview area is shown again only while the video connection is up.
			if(isConnectOT)
				videoPreviewArea.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
			bannerParams.height = portBannerHeight;
			banner.setLayoutParams(bannerParams);

			// Item 0 is measured only when the list has at least one row, since its height sizes
			// the padding.
			if((event.isShowOwnerMsg() || event.isShowUserComment()) && mentText.getAdapter().getCount() > 0)
			{
				int mentTextAreaWidth = mentText.getWidth();

				// ListView 항목 높이 구하기
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mentTextAreaWidth, View.MeasureSpec.AT_MOST);
				View listItem = mentText.getAdapter().getView(0, null, mentText);
				// A height spec of 0 is MeasureSpec.UNSPECIFIED, so the row takes its natural
				// height within the list width.
				listItem.measure(widthMeasureSpec, 0);

				// The padding is 110dp, plus six rows in "default" mode. At density 3 with 60 px
				// rows that is 330 + 360 = 690 px.
				int bottomPadding = (int) (110 * metrics.density);

				if(mentAreaMode.equals("default"))
					displayLayout.setPadding(0, 0, 0, bottomPadding + (6 * listItem.getMeasuredHeight()));
				else
					displayLayout.setPadding(0, 0, 0, bottomPadding);
			}
		}
	}

	@Override
	public int bettingIcon() {
		return R.drawable.heart_default_btn;
	}

	@Override
	public void changePlayUserCnt(String count) {

	}

	@Override
	public void processQZEND() {

	}

	@Override
	public void processULS() {

	}

	@Override
	public void userInfo(String nickname, String name) {

	}

	@Override
	public void itemSelected(int groupPosition)
	{
		switch (groupPosition)
		{
			case 0:
			{
				// The invite link combines the event ID with the user's own code as the inviter
				// parameter.
				String invite = "http://event-site.example/evt/" + event.getID() + "?inviter=" + app.getMyCode();
				ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Clipboard copy", invite);
				clipboard.setPrimaryClip(clip);

				toast(R.string.invite_link_clipboard_copy);
			}
			break;

			case 1:
			{
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mentArea.setLayoutParams(param);

				int mentTextAreaWidth = mentText.getWidth();

				// ListView 항목 높이 구하기
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mentTextAreaWidth, View.MeasureSpec.AT_MOST);
				View listItem = mentText.getAdapter().getView(0, null, mentText);
				listItem.measure(widthMeasureSpec, 0);

				ViewGroup.LayoutParams layoutParams = mentText.getLayoutParams();
				Resources resources = activity.getApplicationContext().getResources();
				DisplayMetrics metrics = resources.getDisplayMetrics();

				// These branches toggle the chat. Turning it off shrinks the list to 40dp and
				// hides the input. Turning it on sizes the list to six measured rows.
				if (isChatOn)
				{
					isChatOn = false;

					chatFieldArea.setVisibility(View.GONE);
					mentAreaMode = "downsize";

					mentAreaBtn.setImageResource(R.drawable.chat_up);
					mentText.setBackgroundResource(R.drawable.ment_area_down);
					layoutParams.height = (int) (40 * metrics.density);

					mentText.setLayoutParams(layoutParams);

					// Off resets the portrait padding to exactly 110dp. On adds the list height to
					// the current padding, so off then on ends at 110dp plus six rows, as the
					// portrait rotation branch sets.
					if(nowOrientation == 1)
						displayLayout.setPadding(0, 0, 0, (int) (110 * metrics.density));

					mentText.invalidate();

					toast(getString(R.string.chat_off));
					addOptChangeText(getString(R.string.chat_off_msg));

					if(chatField.isFocused())
						Util.hideKeyboard(chatField);
				}
				else
				{
					isChatOn = true;

					chatFieldArea.setVisibility(View.VISIBLE);
					mentAreaMode = "default";

					mentAreaBtn.setImageResource(R.drawable.chat_down);
					mentText.setBackgroundResource(R.drawable.ment_area_up);
					layoutParams.height = 6 * listItem.getMeasuredHeight();

					mentText.setLayoutParams(layoutParams);

					if(nowOrientation == 1)
						displayLayout.setPadding(0, 0, 0, displayLayout.getPaddingBottom() + layoutParams.height);

					mentText.invalidate();

					toast(getString(R.string.chat_on));
					addOptChangeText(getString(R.string.chat_on_msg));
				}

				Debug.log("BBBB: mentText: " + mentText.getLayoutParams().height);

				eventRightMenuAdapter.setChatOn(isChatOn);
				eventRightMenuAdapter.notifyDataSetChanged();
			}
			break;
		}

		// Positions 0 and 1 are the same in every menu. With four entries, 2 rotates the screen
		// and 3 moves to the camp. With more than four, 2 is the video call, 3 rotates and 4 moves
		// to the camp.
		if(arrayGroup.size() == 4)
		{
			switch (groupPosition)
			{
				case 2:	// 화면 회전
				{
					// fullScreenFlag records which orientation lock was last requested, so the
					// same entry switches between landscape and portrait.
					if(!fullScreenFlag)
					{
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						fullScreenFlag = true;
					}
					else
					{
						// The label goes back to the full screen text only when returning to
						// portrait.
						arrayGroup.set(2, getString(R.string.full_screen));
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						fullScreenFlag = false;
					}

					eventRightMenuAdapter.setFullScreen(fullScreenFlag);
					eventRightMenuAdapter.notifyDataSetChanged();
				}
				break;

				case 3:
				{
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setMessage(getString(R.string.move_to_camp_question))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									stopSound();
									activity.switchToCamp(event.getCampNo());
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				break;
			}
		}
		else if(arrayGroup.size() > 4)
		{
			switch (groupPosition)
			{
				case 2:
				{
					AlertDialog dialog;

					// vcsOnOffFlag chooses between the disconnect and connect dialogs. Only the
					// positive buttons change it.
					if(vcsOnOffFlag)
					{
						dialog = new AlertDialog.Builder(activity)
								.setTitle(Html.fromHtml("<b>" + getString(R.string.video_call_disconnect_title) + "</b>"))
								.setMessage(getString(R.string.video_call_disconnect_message))
								.setPositiveButton(getString(R.string.disconnected), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Disconnecting stops the stream only if a connection
										// exists. The flag is cleared either way.
										if(isConnectOT)
										{
											stopOTVideo();
											videoSession.disconnect();

											subscriberControlArea.setVisibility(View.GONE);
											landscapeAudioBtn.setVisibility(View.GONE);
											// Removing the pending controller callback stops a
											// scheduled run from toggling the controls after the
											// state changed here.
											defaultHandler.removeCallbacks(videoControllerRun);
										}

										vcsOnOffFlag = false;
									}
								})
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();

					}
					else
					{
						dialog = new AlertDialog.Builder(activity)
								.setTitle(Html.fromHtml("<b>" + getString(R.string.video_call_connect_title) + "</b>"))
								.setMessage(getString(R.string.video_call_connect_message))
								.setPositiveButton(getString(R.string.connect), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which)
									{
										// An mpState of 2 or more adds the ":mp" marker to the
										// connect request. Otherwise the message is identical. ID
										// and phone both go through Define.gtEnc.
										if(mpState < 2)
											app.write(String.format("M;VCS:CON,ON:%s,%s;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);
										else
											app.write(String.format("M;VCS:CON,ON:%s,%s:mp;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);

										// The flag and controls are set as soon as the request is
										// written, and the loading dialog covers the wait for the
										// connection.
										vcsOnOffFlag = true;

										subscriberControlArea.setVisibility(View.VISIBLE);
										landscapeAudioBtn.setVisibility(View.VISIBLE);

										activity.showLoadingDlg();

										defaultHandler.removeCallbacks(videoControllerRun);
									}
								})
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
					}

					dialog.show();

					// show() does not block, so this runs before the user answers. It reflects
					// vcsOnOffFlag as it was when the dialog opened.
					eventRightMenuAdapter.setThankTalkOn(!vcsOnOffFlag);
					eventRightMenuAdapter.notifyDataSetChanged();
					break;
				}

				case 3:	// 화면 회전
				{
					if(!fullScreenFlag)
					{
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						fullScreenFlag = true;
					}
					else
					{
						arrayGroup.set(3, getString(R.string.full_screen));
						eventRightMenuAdapter.notifyDataSetChanged();

						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						fullScreenFlag = false;
					}

					eventRightMenuAdapter.setFullScreen(fullScreenFlag);
					eventRightMenuAdapter.notifyDataSetChanged();
				}
				break;

				case 4:
				{
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setMessage(getString(R.string.move_to_camp_question))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									stopSound();
									activity.switchToCamp(event.getCampNo());
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				break;
			}
		}

		// The right menu closes after any selection, including positions no case handles.
		eventRightMenu.setVisibility(View.GONE);
	}
}
