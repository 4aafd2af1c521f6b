package melvivio.stime.bonihaniapp.event.play;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.adapter.MainPlayerAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayRankAdapter;
import melvivio.stime.bonihaniapp.event.play.adapter.UserOpinionAdapter;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.EventStreamingVideoView;
import melvivio.stime.module.util.ExpandableHeightGridView;

/**
 * 실시간 이벤트용 Play 화면
 */

public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener,EventRightMenuListener {

	// 오른쪽 사이드 메뉴
	private NavigationView eventRightMenu;
	private ExpandableListView rightMenuList;
	private View rightMenuBackView;
	private ImageView navCloseBtn;
	private TextView navTitleText;


	///// 백그라운드 /////
	private ImageView background;
	
	private ScrollView playScrollView;
	
	
	///// 컨트롤 영역 /////
	private ImageView mentAreaBtn;
	private ImageView questionAreaBtn;
	private View chatFieldArea;
	private EditText chatField;
	private Button chatOKBtn;
	private Button chatSubMenuBtn;
	private LinearLayout chatSubMenuCover;
	private UserOpinionAdapter mentTextAdapter;
	private ListView mentText;
	/**
	 * This list is handed to mentTextAdapter in bindUIComponents. After binding, change its
	 * contents rather than assigning a new list.
	 */
	private ArrayList<HashMap<String, String>> chatMessageData;
	
	 
	///// 이모지 입력 /////
	private ImageView emoji1Btn, emoji2Btn, emoji3Btn, emoji4Btn, emoji5Btn, emoji6Btn;

	private View mentArea, emojiArea;




	private ViewPager bottomAdPager;

	// 동영상
	private RelativeLayout videoPreview;
	private FrameLayout videoPreviewArea;
	private LinearLayout previewControlArea;
	private FrameLayout subscriberArea;
	private RelativeLayout subscriberView;
	private LinearLayout subscriberControlArea;
	private LinearLayout landscapeControlArea;
	private ImageView videoAudioBtn;
	private ImageView videoMicBtn;
	private ImageView videoCameraBtn;
	private ImageView landscapeAudioBtn;

	// 각 레이아웃 컴포넌트
	private LinearLayout readyContentArea;

	private View cardArea;
	private LinearLayout cardResultArea;
	private LinearLayout btResultArea;
	private ImageView goodCard;
	private ImageView badCard;
	private ImageView sorryCard;
	private ImageView btGood;
	private ImageView btBad;
	private TextView cardInfoText;

	private View popupCardArea;
	private LinearLayout popupCardResultArea;
	private LinearLayout popupBtResultArea;

	private ImageView popupGoodCard;
	private ImageView popupBadCard;
	private ImageView popupSorryCard;
	private ImageView popupBtGood;
	private ImageView popupBtBad;

	private FrameLayout hintArea;
	private TextView hintText;
	private ImageView hintImage;

	private Button quesSendBtn;

	private FrameLayout popupHintArea;
	private TextView popupHintText;
	private ImageView popupHintImage;

	private TextView popupHeartCnt;//하트 갯수 표시

	private Button popupQuesSendBtn;

	private PlayRankAdapter rankAdapter;

	/**
	 * This list is handed to rankAdapter in bindUIComponents. After binding, change its contents
	 * rather than assigning a new list.
	 */
	private ArrayList<User> rankUserList;


	private View prizePopup;
	private View rootPrizePopup;
	private TextView gradationWow;
	private TextView prizeMent;

	private View teamArea;
	private ExpandableHeightGridView teamGridView;

	// 기본 정보
	private TextView eventDetailText;
	private LinearLayout etcBtnArea;
	private Button prizeBtn;
	private Button resultBtn;
	private Button howToBtn;
	private LinearLayout myStatus;
	private LinearLayout eventDetailExplain;


	//하트 선물하기
	private View heartPopup;
	private ImageView heartIcon;
	private ImageView heartPlusBtn;
	private Button heartPopupCloseBtn;
	private TextView totalHeartText;
	private TextView myHeartText;
	private TextView bonusHeartText;

	private Button sendHeartPopupBtn;

	private View sendHeartPopup;

	private View mpListArea;

	private View sendHeartSelectArea;
	private ExpandableHeightGridView mpGrideView;
	private MainPlayerAdapter mpAdapter;
	private TextView selectedMp;
	/**
	 * This list is handed to mpAdapter in bindUIComponents. After binding, change its contents
	 * rather than assigning a new list.
	 */
	private ArrayList<HashMap<String, String>> mpList;

	private EditText sendHeartCnt;
	private Button sendHeartMinus;
	private Button sendHeartPlus;
	private View moveBuyHeart;
	private View sendHeart;
	private ImageView sendHeartPopupClose;

	private LinearLayout displayLayout;

	private View loadingArea;
	private ImageView loadingIcon;
	private ProgressBar downloadPrgsBar;





	/**
	 * Binds every view of the play screen from rootView. Fields assigned here but not declared in
	 * this class come from PlayBaseFragment. Each cast has to match the view type in the layout,
	 * or binding stops with a ClassCastException. Views that are called right after lookup
	 * (readyText, readyIcon, rankTitle, rankListView, teamGridView, mentText, heartIcon,
	 * mpGrideView) must be present in rootView. findViewById returns null for an id that is not in
	 * the hierarchy, and the next call on it throws. activity must already be set, because
	 * colours, animations and adapters are built from it.
	 */
	private void bindUIComponents(View rootView) {

		/***** 오른쪽 메뉴 *****/
		eventRightMenu = (NavigationView) rootView.findViewById(R.id.eventRightMenu);
		rightMenuList = (ExpandableListView) rootView.findViewById(R.id.rightMenuList);
		rightMenuBackView = rootView.findViewById(R.id.rightMenuBackView);
		navCloseBtn = (ImageView) rootView.findViewById(R.id.navCloseBtn);
		navTitleText = (TextView) rootView.findViewById(R.id.navTitleText);


		/***** 이벤트 영역 *****/
		rootArea = rootView.findViewById(R.id.rootArea);
		
		playScrollView = (ScrollView) rootView.findViewById(R.id.playScrollView);

		// 백그라운드 이미지
		background = (ImageView) rootView.findViewById(R.id.background);

		// 스트리밍 or 이벤트내용 영역
		displayArea = rootView.findViewById(R.id.displayArea);
		videoArea = rootView.findViewById(R.id.videoArea);
		video = (EventStreamingVideoView) rootView.findViewById(R.id.video);
		// 네이티브 스트리밍 재생시에 사용
		exoPlayerView = (PlayerView) rootView.findViewById(R.id.videoPlayerView);
		// 웹뷰에서 재생시에 사용
		videoWebView = (WebView) rootView.findViewById(R.id.videoWebView);
		banner = (ImageView) rootView.findViewById(R.id.banner);

		// 방송중인 시청자 정보 영역
		rankText = (TextView) rootView.findViewById(R.id.rank);
		scoreText = (TextView) rootView.findViewById(R.id.score);
		// The heart count and heart area bind to the chip ids (chipCnt, chipArea), not to heart
		// ids.
		heartText = (TextView) rootView.findViewById(R.id.chipCnt);
		Debug.log("SCORE TEXT INIT");

		scoreArea = rootView.findViewById(R.id.scoreArea);
		heartArea = rootView.findViewById(R.id.chipArea);


		moreBtn = (ImageView)rootView.findViewById(R.id.moreBtn);
		landscapeBackground = rootView.findViewById(R.id.landscapeBackground);
		landscapeScoreArea = rootView.findViewById(R.id.landscapeScoreArea);
		landscapeRank = (LinearLayout) rootView.findViewById(R.id.landscapeRank);
		landscapeRankText = (TextView) rootView.findViewById(R.id.landscapeRankText);
		landscapeScore = (LinearLayout) rootView.findViewById(R.id.landscapeScore);
		landscapeScoreText = (TextView) rootView.findViewById(R.id.landscapeScoreText);
		landscapeHeart = (LinearLayout) rootView.findViewById(R.id.landscapeHeart);
		landscapeHeartCnt = (TextView) rootView.findViewById(R.id.landscapeHeartCnt);





		// 대기보여주는 영역
		readyArea = rootView.findViewById(R.id.readyAniArea);
		readyIcon = (ImageView) rootView.findViewById(R.id.readyIcon);
		readyText = (TextView) rootView.findViewById(R.id.readyText);


		// 대기 텍스트 그라데이션
		LinearGradient readyTextGradation = new LinearGradient(
				0, 0, 1000, 0,
				new int[] {
						ContextCompat.getColor(activity, R.color.start),
						ContextCompat.getColor(activity, R.color.end)
				},
				new float[] { 0, 1},
				Shader.TileMode.CLAMP);
		// The shader runs horizontally from x 0 to x 1000 px, going from R.color.start to
		// R.color.end. A glyph at x 500 gets the midpoint blend. Because of CLAMP, anything past x
		// 1000 keeps the end colour, so text wider than 1000 px ends in a flat colour.
		readyText.getPaint().setShader(readyTextGradation);


		// The ready animation starts as soon as the icon is bound, whether or not the ready area
		// is showing. readyIcon has to be bound before this point.
		readyAni = AnimationUtils.loadAnimation(activity, R.anim.ready_icon_scale);
		readyIcon.startAnimation(readyAni);
		readyContentArea = (LinearLayout) rootView.findViewById(R.id.readyContentArea);

		// 비디오 미리보기 영역
		videoPreviewArea = (FrameLayout) rootView.findViewById(R.id.videoPreviewArea);
		videoPreview = (RelativeLayout) rootView.findViewById(R.id.videoPreview);
		previewControlArea = (LinearLayout) rootView.findViewById(R.id.previewControlArea);

		// 비디오 subscriber 영역
		subscriberArea = (FrameLayout) rootView.findViewById(R.id.subscriberArea);
		subscriberView = (RelativeLayout) rootView.findViewById(R.id.subscriberView);
		subscriberControlArea = (LinearLayout) rootView.findViewById(R.id.subscriberControlArea);
		videoAudioBtn = (ImageView) rootView.findViewById(R.id.videoAudioBtn);
		videoMicBtn = (ImageView) rootView.findViewById(R.id.videoMicBtn);
		videoCameraBtn = (ImageView) rootView.findViewById(R.id.videoCameraBtn);

		// 가로모드 컨트롤 영역
		landscapeControlArea = (LinearLayout)rootView.findViewById(R.id.landscapeControlArea);
		landscapeAudioBtn = (ImageView)rootView.findViewById(R.id.landscapeAudioBtn);
		eventDetailExplain = (LinearLayout)rootView.findViewById(R.id.eventDetailExplain);




		// 이벤트 내용을 보여주는 영역
		eventDetailText = (TextView)rootView.findViewById(R.id.eventDetailText);

		// 이벤트 부가 기능 영역(상품, 결과, 사용법)
		etcBtnArea = (LinearLayout) rootView.findViewById(R.id.etcBtnArea);
		prizeBtn = (Button) rootView.findViewById(R.id.prizeBtn);
		resultBtn = (Button) rootView.findViewById(R.id.resultBtn);
		howToBtn = (Button) rootView.findViewById(R.id.howToBtn);

		// 내정보(선물하기, 포인트)
		myStatus = (LinearLayout) rootView.findViewById(R.id.myStatus);



		//공통 영역
		displayLayout = (LinearLayout) rootView.findViewById(R.id.displayLayout);

		//OX이벤트시 질문 출력부
		quizArea = rootView.findViewById(R.id.quizArea);
		questionArea = rootView.findViewById(R.id.questionArea);
		quizNo = (TextView) rootView.findViewById(R.id.quizNo);
		questionText = (TextView) rootView.findViewById(R.id.questionText);

		quizPointArea = rootView.findViewById(R.id.quizPointArea);
		pointAndTimerArea = rootView.findViewById(R.id.pointAndTimerArea);
		pointArea = rootView.findViewById(R.id.pointArea);
		wordSetupText = (TextView) rootView.findViewById(R.id.wordSetupText);

		hintArea = (FrameLayout) rootView.findViewById(R.id.hintArea);
		hintText = (TextView) rootView.findViewById(R.id.hintText);
		hintImage = (ImageView) rootView.findViewById(R.id.hintImage);

		questionImg = (ImageView) rootView.findViewById(R.id.questionImg);
		pointText = (TextView) rootView.findViewById(R.id.point);


		//OX입력부
		explainRootArea = rootView.findViewById(R.id.explainRootArea);
		explainArea = rootView.findViewById(R.id.explainArea);
		explainText = (TextView) rootView.findViewById(R.id.explain);
		explainAnswer = (TextView) rootView.findViewById(R.id.explainAnswer);
		answerText = (TextView) rootView.findViewById(R.id.answerText);
		explainImg = (ImageView) rootView.findViewById(R.id.explainImg);
		explainDotLine = (ImageView) rootView.findViewById(R.id.explainDotLine);
		timerText = (TextView) rootView.findViewById(R.id.timer);



		/***** 팝업 퀴즈 영역 *****/
		popupQuizArea = rootView.findViewById(R.id.popupQuizArea);
		// The popup quiz views mirror the in-page quiz views bound above, field by field. A change
		// to one set usually needs the matching change in the other.
		popupQuestionArea = rootView.findViewById(R.id.popupQuestionArea);
		popupQuizNo = (TextView) rootView.findViewById(R.id.popupQuizNo);
		popupQuestionText = (TextView) rootView.findViewById(R.id.popupQuestionText);

		popupQuizPointArea = rootView.findViewById(R.id.popupQuizPointArea);
		popupPointArea = rootView.findViewById(R.id.popupPointArea);
		popupWordSetupText = (TextView) rootView.findViewById(R.id.popupWordSetupText);

		popupHintArea = (FrameLayout) rootView.findViewById(R.id.popupHintArea);
		popupHintText = (TextView) rootView.findViewById(R.id.popupHintText);
		popupHintImage = (ImageView) rootView.findViewById(R.id.popupHintImage);


		popupQuestionImg = (ImageView) rootView.findViewById(R.id.popupQuestionImg);
		popupPointText = (TextView) rootView.findViewById(R.id.popupPoint);

		popupTimerAndExplainArea = rootView.findViewById(R.id.popupTimerAndExplainArea);
		popupExplainArea = rootView.findViewById(R.id.popupExplainArea);
		popupExplainText = (TextView) rootView.findViewById(R.id.popupExplain);
		popupExplainImg = (ImageView) rootView.findViewById(R.id.popupExplainImg);
		popupExplainDotLine = (ImageView) rootView.findViewById(R.id.popupExplainDotLine);
		popupTimerText = (TextView) rootView.findViewById(R.id.popupTimer);
		popupExplainAnswer = (TextView) rootView.findViewById(R.id.popupExplainAnswer);
		popupAnswerText = (TextView) rootView.findViewById(R.id.popupAnswerText);


		//카드
		cardArea = rootView.findViewById(R.id.cardArea);
		cardResultArea = (LinearLayout) rootView.findViewById(R.id.cardResultArea);
		btResultArea = (LinearLayout) rootView.findViewById(R.id.btResultArea);
		goodCard = (ImageView) rootView.findViewById(R.id.goodCard);
		badCard = (ImageView) rootView.findViewById(R.id.badCard);
		sorryCard = (ImageView) rootView.findViewById(R.id.sorryCard);
		btGood = (ImageView) rootView.findViewById(R.id.btGood);
		btBad = (ImageView) rootView.findViewById(R.id.btBad);
		cardInfoText = (TextView) rootView.findViewById(R.id.cardInfoText);


		//카드
		popupCardArea = rootView.findViewById(R.id.popupCardArea);
		popupCardResultArea = (LinearLayout) rootView.findViewById(R.id.popupCardResultArea);
		popupBtResultArea = (LinearLayout) rootView.findViewById(R.id.popupBtResultArea);
		popupGoodCard = (ImageView) rootView.findViewById(R.id.popupGoodCard);
		popupBadCard = (ImageView) rootView.findViewById(R.id.popupBadCard);
		popupSorryCard = (ImageView) rootView.findViewById(R.id.popupSorryCard);
		popupBtGood = (ImageView) rootView.findViewById(R.id.popupBtGood);
		popupBtBad = (ImageView) rootView.findViewById(R.id.popupBtBad);


		//퀴즈 라운드, 정답 영역
		quizRoundArea = rootView.findViewById(R.id.quizRoundArea);
		quizAnswerArea = rootView.findViewById(R.id.quizAnswerArea);

		exArea = (LinearLayout) rootView.findViewById(R.id.exArea);
		popupExArea = (LinearLayout) rootView.findViewById(R.id.popupExArea);

		quesSendBtn = (Button) rootView.findViewById(R.id.quesSendBtn);
		popupQuesSendBtn = (Button) rootView.findViewById(R.id.popupQuesSendBtn);

		//OX
		wrdInputArea = rootView.findViewById(R.id.wrdInputArea);
		// The srvAns fields bind to the surveyAns ids, so search the layout by the longer name.
		srvAnsInputArea = rootView.findViewById(R.id.surveyAnsInputArea); //정답입력
		srvAnsInputField = (EditText) rootView.findViewById(R.id.surveyAnsInputField);
		srvAnsSendBtn = (Button) rootView.findViewById(R.id.surveyAnsSendBtn);

		quesAnsInputArea = rootView.findViewById(R.id.quesAnsInputArea);
		quesAnsInputField = (EditText) rootView.findViewById(R.id.quesAnsInputField);
		quesAnsSendBtn = (Button) rootView.findViewById(R.id.quesAnsSendBtn);

		oxArea = rootView.findViewById(R.id.oxArea);//XO 입력부 전체

		oPrgsBarArea = rootView.findViewById(R.id.oPrgsBarArea); //O 내부 전체
		oBtn = (ImageView) rootView.findViewById(R.id.oBtn); //O이미지
		// The field is oCorIcon, but the id is oCorIco; the popup twin follows the same pattern.
		oCorIcon = (ImageView) rootView.findViewById(R.id.oCorIco);//체크
		oPercentage = (TextView) rootView.findViewById(R.id.oPercentage);//percent표시
		oPrgsBar = (ProgressBar) rootView.findViewById(R.id.oPrgsBar);//o progressbar

		xPrgsBarArea = rootView.findViewById(R.id.xPrgsBarArea); //X 내부 전체
		xBtn = (ImageView) rootView.findViewById(R.id.xBtn);// X 이미지
		xCorIcon = (ImageView) rootView.findViewById(R.id.xCorIco);//체크
		xPercentage = (TextView) rootView.findViewById(R.id.xPercentage);// percentage
		xPrgsBar = (ProgressBar) rootView.findViewById(R.id.xPrgsBar);//x progressbar


		oBtnBg = rootView.findViewById(R.id.oBtnBg);//O 뒷 배경
		xBtnBg = rootView.findViewById(R.id.xBtnBg);//X 뒷 배경

		//이미지
		sendPhotoArea = (ConstraintLayout) rootView.findViewById(R.id.sendPhotoArea);
		filmingBtn = (Button) rootView.findViewById(R.id.filmingBtn);
		imgCheckView = (ImageView) rootView.findViewById(R.id.imgCheckView);  //사진 촬영 후 확인 버튼
		imgCloseView = (ImageView) rootView.findViewById(R.id.imgCloseView); //사진 촬영 후 거부(X) 버튼
		sendPhotoBtn = (Button) rootView.findViewById(R.id.sendPhotoBtn);//서버로 사진 전송.

		//OX 팝업영역
		popupWrdInputArea = rootView.findViewById(R.id.popupWrdInputArea);
		// The popup srvAns fields also map to popupSurveyAns ids.
		popupSrvAnsInputArea = rootView.findViewById(R.id.popupSurveyAnsInputArea);
		popupSrvAnsInputField = (EditText) rootView.findViewById(R.id.popupSurveyAnsInputField); //정답입력 텍스트창
		popupSrvAnsSendBtn = (Button) rootView.findViewById(R.id.popupSurveyAnsSendBtn); //정답입력 후 제출 버튼

		popupQuesAnsInputArea = rootView.findViewById(R.id.popupQuesAnsInputArea);// 제출하기 버튼 영역
		popupQuesAnsInputField = (EditText) rootView.findViewById(R.id.popupQuesAnsInputField);
		popupQuesAnsSendBtn = (Button) rootView.findViewById(R.id.popupQuesAnsSendBtn);//OX 제출하기

		popupOxArea = rootView.findViewById(R.id.popupOxArea);//XO 입력부 전체

		popupOPrgsBarArea = rootView.findViewById(R.id.popupOPrgsBarArea); //O 내부 전체
		popupOBtn = (ImageView) rootView.findViewById(R.id.popupOBtn); //O이미지
		popupOCorIcon = (ImageView) rootView.findViewById(R.id.popupOCorIco);//체크
		popupOPercentage = (TextView) rootView.findViewById(R.id.popupOPercentage);//percent표시
		popupOPrgsBar = (ProgressBar) rootView.findViewById(R.id.popupOPrgsBar);//o progressbar

		popupXPrgsBarArea = rootView.findViewById(R.id.popupXPrgsBarArea); //X 내부 전체
		popupXBtn = (ImageView) rootView.findViewById(R.id.popupXBtn);// X 이미지
		popupXCorIcon = (ImageView) rootView.findViewById(R.id.popupXCorIco);//체크
		popupXPercentage = (TextView) rootView.findViewById(R.id.popupXPercentage);// percentage
		popupXPrgsBar = (ProgressBar) rootView.findViewById(R.id.popupXPrgsBar);//x progressbar


		popupOBtnBg = rootView.findViewById(R.id.popupOBtnBg);//O 뒷 배경
		popupXBtnBg = rootView.findViewById(R.id.popupXBtnBg);//X 뒷 배경

		//이미지
		popupSendPhotoArea = (ConstraintLayout) rootView.findViewById(R.id.popupSendPhotoArea);
		popupFilmingBtn = (Button) rootView.findViewById(R.id.popupFilmingBtn);
		popupImgCheckView = (ImageView) rootView.findViewById(R.id.popupImgCheckView);
		popupImgCloseView = (ImageView) rootView.findViewById(R.id.popupImgCloseView);

		popupSendPhotoBtn = (Button) rootView.findViewById(R.id.popupSendPhotoBtn);

		/***** 메인광고 팝업창 *****/
		mainAdPopup = rootView.findViewById(R.id.mainAdPopup);
		mainAdImgView = (ImageView) rootView.findViewById(R.id.mainAdImgView);
		mainAdTickTock = (TextView) rootView.findViewById(R.id.mainAdTicktock);

		mainAdCloseBtn = (Button) rootView.findViewById(R.id.mainAdCloseBtn);



		/***** 대기 팝업창 *****/
		waitingPopup = rootView.findViewById(R.id.waitingPopup);
		counting = (ImageView) rootView.findViewById(R.id.counting);//숫자
		subAdImgView = (ImageView) rootView.findViewById(R.id.subAdImgView);//이미지

		playQuizPopup = rootView.findViewById(R.id.playQuizPopup);

		/***** 비디오 형태 광고를 보여주는 팝업창 *****/
		videoAdPopup = rootView.findViewById(R.id.videoAdPopup);
		adVideoView = (VideoView) rootView.findViewById(R.id.adVideoView);
		videoAdSkipText = (TextView) rootView.findViewById(R.id.videoAdSkipText);

		/***** 순위 리스트를 보여주는 팝업창 *****/
		rankPopup = rootView.findViewById(R.id.rankPopup);
		rankListView = (ListView) rootView.findViewById(R.id.rankListView);
		rankTitle = (TextView) rootView.findViewById(R.id.rankTitle);
		// The rank popup title is set once here to a fixed string, not taken from a resource.
		rankTitle.setText("순위");
		// The adapter gets the rankUserList reference as it is at this point. Assigning a new list
		// to the field afterwards leaves the adapter on the old one, so change the list's contents
		// instead.
		rankAdapter = new PlayRankAdapter(activity, rankUserList, 1);
		rankListView.setAdapter(rankAdapter);
		rankCloseBtn = (ImageView) rootView.findViewById(R.id.rankCloseBtn);



		/***** OX 결과를 확인하는 팝업창 *****/
		resultOXPopup = rootView.findViewById(R.id.resultOXPopup);
		// The id is resultOXRootArea with OX in capitals, unlike the field name.
		resultOxRootArea = rootView.findViewById(R.id.resultOXRootArea);
		resultIcon = (ImageView) rootView.findViewById(R.id.resultIcon);
		resultText = (TextView) rootView.findViewById(R.id.resultText);


		resultScoreArea = rootView.findViewById(R.id.resultScoreArea);
		popupBg = (ImageView) rootView.findViewById(R.id.popupBg);

		pastScoreText = (TextView) rootView.findViewById(R.id.pastScore);//이전점수
		newScoreText = (TextView) rootView.findViewById(R.id.newScore);//계산된 점수
		resultExText = (TextView) rootView.findViewById(R.id.resultExText);//설명 텍스트

		/***** 베팅 영역 *****/
		bettingArea = rootView.findViewById(R.id.bettingArea);
		bettingPointText = (TextView) rootView.findViewById(R.id.bettingPoint);
		bettingInfoText = (TextView) rootView.findViewById(R.id.bettingInfoText);
		// A new list is built on every bind. Index 0 is chip1 through index 4 is chip5, so any
		// code that reads chips by position depends on this add order.
		chips = new ArrayList<>();
		chips.add((ImageView) rootView.findViewById(R.id.chip1));
		chips.add((ImageView) rootView.findViewById(R.id.chip2));
		chips.add((ImageView) rootView.findViewById(R.id.chip3));
		chips.add((ImageView) rootView.findViewById(R.id.chip4));
		chips.add((ImageView) rootView.findViewById(R.id.chip5));
		minusBtn = (ImageView) rootView.findViewById(R.id.minusBtn);
		plusBtn = (ImageView) rootView.findViewById(R.id.plusBtn);
		bettingScoreType = (TextView) rootView.findViewById(R.id.bettingScoreType);

		popupBettingArea = rootView.findViewById(R.id.popupBettingArea);
		popupBettingPointText = (TextView) rootView.findViewById(R.id.popupBettingPoint);
		popupBettingInfoText = (TextView) rootView.findViewById(R.id.popupBettingInfoText);
		// The popup chips use the same five-slot order as chips. Keep the two lists in step.
		popupChips = new ArrayList<>();
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip1));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip2));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip3));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip4));
		popupChips.add((ImageView) rootView.findViewById(R.id.popupChip5));
		popupMinusBtn = (ImageView) rootView.findViewById(R.id.popupMinusBtn);
		popupPlusBtn = (ImageView) rootView.findViewById(R.id.popupPlusBtn);
		popupBettingScoreType = (TextView) rootView.findViewById(R.id.popupBettingScoreType);



		/***** 상품을 보여주는 팝업창 *****/
		prizePopup = rootView.findViewById(R.id.prizePopup);//상품 팝업
		// rootPrizePopup binds to the rootPrizeArea id.
		rootPrizePopup = rootView.findViewById(R.id.rootPrizeArea);

		gradationWow = (TextView) rootView.findViewById(R.id.gradationWow); //wow

		prizeMent = (TextView) rootView.findViewById(R.id.prizeMent);

		/***** 종료 영역 *****/
		finishArea = rootView.findViewById(R.id.finishArea);

		//팀 영역
		teamArea = rootView.findViewById(R.id.teamArea);
		teamGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.teamGridView);
		teamGridView.setExpanded(true);

		//하단 광고
		bottomAdPager = (ViewPager) rootView.findViewById(R.id.bottomAdPager);


		//usertext
		mentArea = rootView.findViewById(R.id.mentArea);
		mentText = (ListView) rootView.findViewById(R.id.mentText);
		// The same applies here: mentTextAdapter keeps the chatMessageData reference taken now,
		// and replacing the field later is not seen by it.
		mentTextAdapter = new UserOpinionAdapter(activity, chatMessageData);
		mentText.setAdapter(mentTextAdapter);


		mentAreaBtn = (ImageView)rootView.findViewById(R.id.mentAreaBtn);//간략보기, 상세보기로 여는 버튼.

		chatFieldArea = rootView.findViewById(R.id.chatFieldArea);//간략보기

		//사실상 간략보기부
		chatField = (EditText) rootView.findViewById(R.id.chatField);
		chatOKBtn = (Button)rootView.findViewById(R.id.chatOKBtn); //<-ok버튼

		questionAreaBtn = (ImageView) rootView.findViewById(R.id.questionAreaBtn);//입력버튼

		chatSubMenuCover = (LinearLayout) rootView.findViewById(R.id.chatSubMenuCover);
		chatSubMenuBtn = (Button) rootView.findViewById(R.id.chatSubMenuBtn);





		/***** 에러 영역 *****/
		networkErrorPopup = rootView.findViewById(R.id.networkErrorPopup);
		networkErrorIcon = (ImageView) rootView.findViewById(R.id.networkErrorIcon);


		/***** 하트 *****/
		heartPopup = rootView.findViewById(R.id.heartPopup);
		heartIcon = (ImageView) rootView.findViewById(R.id.heartIcon);
		Animation heartAni = AnimationUtils.loadAnimation(activity, R.anim.heart_icon_scale);
		// The heart animation also runs from binding onward. It is held only in a local variable,
		// not a field.
		heartIcon.startAnimation(heartAni);
		heartPlusBtn = (ImageView) rootView.findViewById(R.id.heartPlusBtn);
		heartPopupCloseBtn = (Button) rootView.findViewById(R.id.heartPopupCloseBtn);
		totalHeartText = (TextView) rootView.findViewById(R.id.totalHeartText);
		myHeartText = (TextView) rootView.findViewById(R.id.myHeartText);
		bonusHeartText = (TextView) rootView.findViewById(R.id.bonusHeartText);

		sendHeartPopupBtn = (Button) rootView.findViewById(R.id.sendHeartPopupBtn);

		//하트 전송 팝업
		sendHeartPopup = rootView.findViewById(R.id.sendHeartPopup);

		mpListArea = rootView.findViewById(R.id.mpListArea);

		sendHeartSelectArea = rootView.findViewById(R.id.sendHeartSelectArea);
		// The field is spelled mpGrideView, while the id is mpGridView.
		mpGrideView = (ExpandableHeightGridView) rootView.findViewById(R.id.mpGridView);
		mpGrideView.setExpanded(true);
		// mpAdapter keeps the mpList reference taken now and also receives this fragment.
		// Replacing mpList after binding leaves the grid on the old list.
		mpAdapter = new MainPlayerAdapter(activity, this, mpList);
		mpGrideView.setAdapter(mpAdapter);

		selectedMp = (TextView) rootView.findViewById(R.id.selectedMp);
		// The field has a popup prefix, but it binds to the plain R.id.heartCnt id.
		popupHeartCnt = (TextView) rootView.findViewById(R.id.heartCnt);
		sendHeartCnt = (EditText) rootView.findViewById(R.id.sendHeartCnt);
		sendHeartMinus = (Button) rootView.findViewById(R.id.sendHeartMinus);
		sendHeartPlus = (Button) rootView.findViewById(R.id.sendHeartPlus);
		moveBuyHeart = rootView.findViewById(R.id.moveBuyHeart);
		sendHeart = rootView.findViewById(R.id.sendHeart);
		sendHeartPopupClose = (ImageView)rootView.findViewById(R.id.sendHeartPopupClose);


		//로딩 팝업
		loadingArea =rootView.findViewById(R.id.loadingArea);
		// loadingIcon binds to R.id.loading.
		loadingIcon = (ImageView) rootView.findViewById(R.id.loading);
		downloadPrgsBar = (ProgressBar) rootView.findViewById(R.id.downloadPrgsBar);//다운로드

		//이모지
		//선택자 영역
		emoji1Btn = (ImageView)rootView.findViewById(R.id.emoji1Btn);
		emoji2Btn = (ImageView)rootView.findViewById(R.id.emoji2Btn);
		emoji3Btn = (ImageView)rootView.findViewById(R.id.emoji3Btn);
		emoji4Btn = (ImageView)rootView.findViewById(R.id.emoji4Btn);
		emoji5Btn = (ImageView)rootView.findViewById(R.id.emoji5Btn);
		emoji6Btn = (ImageView)rootView.findViewById(R.id.emoji6Btn);


		emojiArea = rootView.findViewById(R.id.emojiArea);
	}
}
