/*
 * Runs a branching questionnaire. It fetches a survey by number from the server, shows one
 * question at a time, and posts the joined answers when the user finishes. The fetched Survey
 * supplies the question list, and currentNo indexes the item on screen. setting() builds that
 * item's view as multiple choice, short answer or score, and findNext() picks the following index
 * from the selected options and each item's parent number. next() saves the visible answer into
 * the item, records where it came from with setPrev, and moves on, while prev() and the back key
 * follow that link backwards. On finish, finalCheck() flags the items on the visited chain, and
 * submit() joins their stored answers with ';' and sends them, optionally with profile fields.
 */
package melvivio.stime.module.event.play;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.object.Survey;
import melvivio.stime.module.event.object.SurveyItem;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

/**
 * 설문
 */
public class SurveyEventActivity extends BaseActivity {

    //객체
    private boolean useBasicInfo = false;    //기본정보 사용 여부

    /**
     * Survey number read from the intent's "message" bundle in onCreate and sent as surveyNo in
     * the fetch request; stays null when that bundle is absent.
     */
    private String survey_no;
    /**
     * Parsed server response; null until the fetch in init() completes, and getItem() plus all
     * navigation methods read from it.
     */
    private Survey survey;
    /**
     * Index into survey.getQuestionList() of the question on screen, not its displayed number;
     * branching can skip indexes.
     */
    private int currentNo;  //현재번호
    /**
     * Index chosen by the last findNext() call for the current question, or -1 when no later
     * question applies and -2 when a branching question has no option selected; next() moves to
     * it.
     */
    private int next;       //다음번호
    /**
     * Number shown before the question text; starts at 1 and moves by one per next() or prev(), so
     * it counts steps taken rather than list positions.
     */
    private int qNum;  		//질문번호

    /**
     * Option buttons of the current multiple-choice question in display order; a button's 1-based
     * position is the value stored in submit and the suffix used to match child questions. Cleared
     * by reset().
     */
    private ArrayList<MultipleBtn> btnList = new ArrayList<MultipleBtn>();

    //UI Component
    private TextView surveyNo, surveyText;	//질문번호, 질문내용
    private ImageView surveyImg;  			//이미지
    /**
     * Only one of these three areas is made visible by setting(), chosen by the question type.
     */
    private LinearLayout multipleArea, boxArea, scoreArea;  //다중선태형, 박스형, 점수형
    private EditText textBox;               //단답형
    private RadioGroup radioGroup;          //점수형
    private Button prevBtn, nextBtn, finishBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_question);

        // The caller passes the survey number and the basic-info flag inside a nested bundle under
        // "message"; without it the defaults stay.
        Bundle t = getIntent().getBundleExtra("message");
        if (t != null) {
            survey_no = t.getString("survey_no");
            useBasicInfo = t.getBoolean("basicInfo");
        }

        // The order matters: listeners need the views bound first, and init() starts the fetch
        // whose callback drives the first setting() through those views.
        settingToolBar();   //툴바 & 타이틀 설정
        bindUIComponents(); //컴포넌트 바인딩
        bindListeners();    //리스너 바인딩
        init();             //초기설정
    }

    /**
     * 툴바 & 타이틀 설정
     */
    private void settingToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        setSupportActionBar(toolbar);
        // The home arrow is handled in onOptionsItemSelected, which closes the screen rather than
        // stepping back a question.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 컴포넌트 바인딩
     */
    private void bindUIComponents() {
        surveyNo = (TextView) findViewById(R.id.surveyNo);
        surveyText = (TextView) findViewById(R.id.surveyText);
        surveyImg = (ImageView) findViewById(R.id.surveyImg);

        multipleArea = (LinearLayout) findViewById(R.id.multipleArea);
        boxArea = (LinearLayout) findViewById(R.id.boxArea);
        textBox = (EditText) findViewById(R.id.textBox);
        scoreArea = (LinearLayout) findViewById(R.id.scoreArea);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        prevBtn = (Button) findViewById(R.id.prevBtn);
        // The next button is bound through the phoneAuthBtn id of the layout.
        nextBtn = (Button) findViewById(R.id.phoneAuthBtn);
        finishBtn = (Button) findViewById(R.id.finishBtn);

    }

    /**
     * 리스너 바인딩
     */
    private void bindListeners() {
        // Enables next and finish only while the short-answer box holds text; setText calls from
        // setting() and reset() also trigger this, so a restored answer enables them and clearing
        // disables them.
        this.textBox.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    if (textBox.getText().toString().isEmpty()) {
                                                        nextBtn.setEnabled(false);
                                                        finishBtn.setEnabled(false);
                                                    } else {
                                                        nextBtn.setEnabled(true);
                                                        finishBtn.setEnabled(true);
                                                    }
                                                }
                                            }
        );

        // Any change of the score selection enables next and finish; reset's clearCheck can also
        // fire this, which is why setting() disables the buttons again afterwards.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                nextBtn.setEnabled(true);
                finishBtn.setEnabled(true);
            }
        });

        this.prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prev();
            }
        });

        this.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        this.finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish sends the whole survey; setting() and the option clicks show it only when
                // findNext() returns -1.
                submit();
            }
        });
    }

    /**
     * 초기 설정
     */
    private void init() {
        //인터넷 되는지 확인
        if (!Util.isNetworkAvailable(this)) {
            // Without a network the screen stays empty: no fetch is made and no question is set
            // up.
            toast(R.string.plz_check_network);
            return;
        }

        // Nothing is requested when metadata is missing, leaving survey null.
        if (app.metaDataExist()) {
            final String url = BaseApp.getMetaData().getSurveyActionUrl();
            // The response is parsed into a generic string-to-object map, which the Survey
            // constructor reads.
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            // Parameters go as a flat key, value, key, value array: mode=survey and surveyNo set
            // to survey_no.
            final String[] httpParams = new String[] {"mode", "survey", "surveyNo", survey_no};

            new HttpAsyncTask().run(url,
                                    httpParams,
                                    null,
                                    -1,
                                    type,
                                    new WebActionCallerInterface() {

                                        // Starts at list index 0 with displayed number 1 and
                                        // builds the first question; any exception while parsing
                                        // or building is logged and shown as a connection toast.
                                        public void completed(Object obj, String string) {
                                            try {
                                                HashMap<String, Object> map = (HashMap<String, Object>)obj;
                                                survey = new Survey(map);

                                                currentNo = 0;
                                                qNum = 1;
                                                setTitle(survey.getTitle());    //액티비티 타이틀 설정

                                                setting();

                                            } catch (Exception e) {
                                                Debug.err(e);

                                                error();

                                                // The log line holds the exception class, message
                                                // and top stack frame; the raw response string is
                                                // passed along with it.
                                                errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), string);
                                            }
                                        }

                                        public void failed() {
                                        }

                                        public void error() {
                                            toast(R.string.temporary_cannot_connect);
                                        }

                                        public void errorLog(String string, String string2) {
                                            // httpParams[1] is the mode value "survey", logged
                                            // together with the URL and the response.
                                            app.saveErrorLog(SurveyEventActivity.this, string2, url, httpParams[1], string);
                                        }

                                    }
            );

        }
    }

    /**
     * 설정
     */
    private void setting() {
        // Rebuilds the whole screen for the item at currentNo; prev() and next() run reset() first
        // so old option buttons, text and checks are gone.
        SurveyItem item = getItem(currentNo);

        //prev, next, finish 버튼 설정
        {
            // Previous is offered only away from list index 0; next starts visible but disabled
            // until an answer exists, and finish starts hidden and disabled.
            if (currentNo > 0)
                prevBtn.setVisibility(View.VISIBLE);
            else
                prevBtn.setVisibility(View.GONE);

            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setEnabled(false);
            finishBtn.setVisibility(View.GONE);
            finishBtn.setEnabled(false);
        }

        surveyText.setText(item.getText()); //질문내용
        // Shows qNum, for example "3.", not the item's own number.
        surveyNo.setText(String.format(Locale.getDefault(), "%d.", qNum));  //질문영역, 질문번호.

        final MetaData metaData = BaseApp.getMetaData();

        //질문영역결정
        {
            // The image view is hidden by default and shown only when the item names an image and
            // metadata exists.
            surveyImg.setVisibility(View.GONE);
            if (item.getImage() != null && !item.getImage().isEmpty() && app.metaDataExist()) {
                surveyImg.setVisibility(View.VISIBLE);

                // The URL is the image host followed by the survey image directory and the file
                // name; with the memory cache skipped and disk caching off, Glide fetches it from
                // the network on each display.
                String url = String.format("%s%s", metaData.getSubImgHost(), metaData.getImgDir("survey")+item.getImage());
                Glide.with(this).load(url)
                        .fitCenter()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(surveyImg);
            }
        }

        //문항 or submit 값 설정
        String submit = item.getSubmit();

        // Question types: "1" multiple choice, "2" short answer, "3" score.
        switch (item.getQuestionType()) {
            case "1":   //1:다중선택형, 2:단답형(주관식), 3:점수형(복수형)
                multipleArea.setVisibility(View.VISIBLE);
                boxArea.setVisibility(View.GONE);
                scoreArea.setVisibility(View.GONE);

                //항목 설정
                int _no = 1;
                // One MultipleBtn per answer, numbered from 1 in list order; an answer image, if
                // named, is loaded into the button's image view the same way as the question
                // image.
                for (final SurveyItem.Answer answer : item.getAnswerList()) {
                    final MultipleBtn button = new MultipleBtn(this);
                    button.setText(answer.getText());
                    button.setNo(String.valueOf(_no));
                    if (answer.getImage() != null && !answer.getImage().isEmpty() && app.metaDataExist()) {

                        String url = String.format("%s%s", metaData.getSubImgHost(), metaData.getImgDir("survey") + answer.getImage());
                        Glide.with(this).load(url)
                                .fitCenter()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(button.getImgView());
                        button.getImgView().setVisibility(View.VISIBLE);
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are pixels: 10 on the left, top and right, none below.
                    params.setMargins(10, 10, 10, 0);
                    button.setLayoutParams(params);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                //중복체크
                                //최대선택 개수 체크
                                if (button.isSelected()) {
                                    // Clicking an already selected button just deselects it.
                                    button.setSelected(false);

                                } else {
                                    // Selecting walks btnList counting selected buttons and clears
                                    // each button reached while the count equals getMultiCount(),
                                    // then selects the clicked one. With a limit of 2, A and B
                                    // selected and D clicked: B brings the count to 2 and is
                                    // cleared, C and D are cleared too, then D is selected,
                                    // leaving A and D.
                                    int i = 0;
                                    for (final MultipleBtn btn : btnList) {
                                        if (btn.isSelected()) {
                                            i++;
                                        }

                                        if (i == item.getMultiCount()) {
                                            btn.setSelected(false);
                                        }
                                    }

                                    button.setSelected(true);
                                }

                                //다음화면 설정
                                next = findNext(currentNo, true);
                                // findNext results: an index enables next, -2 (nothing selected)
                                // shows next disabled, and -1 (no later question) swaps next for
                                // an enabled finish.
                                if (next != -1 && next != -2) {
                                    nextBtn.setEnabled(true);
                                    nextBtn.setVisibility(View.VISIBLE);
                                    finishBtn.setVisibility(View.GONE);
                                } else if (next == -2) {
                                    nextBtn.setEnabled(false);
                                    nextBtn.setVisibility(View.VISIBLE);
                                    finishBtn.setVisibility(View.GONE);
                                } else {
                                    nextBtn.setVisibility(View.GONE);
                                    finishBtn.setEnabled(true);
                                    finishBtn.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Failures in selection or branching are only logged; the buttons
                                // keep their previous state.
                                Debug.err(e);
                            }
                        }
                    });

                    // btnList order matches the layout order, which save() and findNext() rely on
                    // for 1-based positions.
                    btnList.add(button);
                    multipleArea.addView(button);
                    _no++;
                }


                //perform click
                {
                    // Replays a stored answer such as "1:3" by clicking buttons 1 and 3, so
                    // selection limits and next/finish states are set as for a user click; an
                    // empty submit matches no position.
                    String answerArr[] = submit.split(":");
                    int i = 1;
                    for (final MultipleBtn btn : btnList) {
                        for (String answer : answerArr) {
                            if (answer.equals(String.valueOf(i))) {
                                btn.performClick();
                            }
                        }

                        i++;
                    }
                }

                break;


            case "2":
                multipleArea.setVisibility(View.GONE);
                // Answer type "1" caps the box at 10 characters, any other type at 999.
                boxArea.setVisibility(View.VISIBLE);
                scoreArea.setVisibility(View.GONE);

                //글자수 설정.
                if (item.getAnswerType().equals("1"))
                    textBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                else
                    textBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});

                //submit 설정.
                submit = Define.gtDec(submit);
                // The stored text was encoded by Define.gtEnc in save(), so it is decoded with
                // gtDec before display; setText then fires the text watcher, which enables next
                // and finish only when some text was restored.
                textBox.setText(submit);

                //다음화면 설정
                next = findNext(currentNo, true);
                // btnList is empty for this type, so findNext skips the child branch; only -1 (no
                // later question) shows finish in place of next.
                if (next != -1) {
                    nextBtn.setVisibility(View.VISIBLE);
                    finishBtn.setVisibility(View.GONE);
                } else {
                    nextBtn.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.VISIBLE);
                }

                break;


            case "3":
                multipleArea.setVisibility(View.GONE);
                boxArea.setVisibility(View.GONE);
                scoreArea.setVisibility(View.VISIBLE);

                //보기 설정.
                ((RadioButton) radioGroup.getChildAt(0)).setText(item.getAnswer()[0]);
                ((RadioButton) radioGroup.getChildAt(3)).setText(item.getAnswer()[1]);
                ((RadioButton) radioGroup.getChildAt(6)).setText(item.getAnswer()[2]);

                //submit 설정.
                if (item.getAnswerType().equals("3")) {
                    // The radio group is used as seven slots, indexes 0 to 6, with the three
                    // labels from getAnswer() on slots 0, 3 and 6. Type "3" shows only those
                    // three, so a submit of n clicks slot (n - 1) * 3, for example "2" gives slot
                    // 3.
                    radioGroup.getChildAt(1).setVisibility(View.GONE);
                    radioGroup.getChildAt(2).setVisibility(View.GONE);
                    radioGroup.getChildAt(4).setVisibility(View.GONE);
                    radioGroup.getChildAt(5).setVisibility(View.GONE);

                    if (!submit.isEmpty()) {
                        radioGroup.getChildAt((Integer.valueOf(submit) - 1) * 3).performClick();
                    }
                } else if (item.getAnswerType().equals("5")) {
                    // Type "5" shows slots 0, 2, 3, 4 and 6; "1" and "5" map to the two ends, and
                    // "2" to "4" map to the slot of the same number.
                    radioGroup.getChildAt(1).setVisibility(View.GONE);
                    radioGroup.getChildAt(2).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(4).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(5).setVisibility(View.GONE);

                    if (!submit.isEmpty()) {
                        switch (submit) {
                            case "1":
                                radioGroup.getChildAt(0).performClick();
                                break;
                            case "5":
                                radioGroup.getChildAt(6).performClick();
                                break;
                            default:
                                radioGroup.getChildAt(Integer.valueOf(submit)).performClick();
                                break;
                        }
                    }
                } else if (item.getAnswerType().equals("7")) {
                    // Type "7" shows all seven options. A submit of "1" to "7" is the child position plus one.
                    radioGroup.getChildAt(1).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(2).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(4).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(5).setVisibility(View.VISIBLE);

                    if (!submit.isEmpty()) {
                        radioGroup.getChildAt(Integer.valueOf(submit) - 1).performClick();
                    }
                }

                //다음화면 설정
                next = findNext(currentNo, true);
                // As for short answers, btnList is empty here; a restored click has already
                // enabled next and finish through the group listener.
                if (next != -1) {
                    nextBtn.setVisibility(View.VISIBLE);
                    finishBtn.setVisibility(View.GONE);
                } else {
                    nextBtn.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * << 버튼 클릭
     */
    private void prev() {
        // Steps back along the link next() stored with setPrev; the screen is reset and the
        // earlier item's saved submit is replayed by setting().
        qNum--;
        reset();

        currentNo = getItem(currentNo).getPrev();

        setting();
    }

    /**
     * >> 버튼 클릭
     */
    private void next() {
        // save() must run before reset(), since it reads the answer from btnList, the text box and
        // the radio group that reset() clears.
        qNum++;
        save();
        reset();

        // Records the origin on the target so prev() and finalCheck() can walk back along the path
        // actually taken, even when branches skipped items.
        getItem(next).setPrev(currentNo);

        currentNo = next;
        setting();
    }

    /**
     * 리셋
     */
    private void reset() {
        // Clears every input and removes the option views so setting() can build the next question
        // from scratch.
        radioGroup.clearCheck();
        btnList.clear();
        multipleArea.removeAllViews();
        textBox.setText("");
    }

    /**
     * 저장
     */
    private void save() {
        // Stores the on-screen answer as the item's submit: 1-based positions joined with ':' for
        // multiple choice (buttons 1 and 3 give "1:3", none gives an empty string), encoded text
        // for short answers, and a 1-based score for score questions.
        SurveyItem item = getItem(currentNo);

        String answer = "";

        switch (item.getQuestionType()) {
            case "1":
                int i = 1;
                for (final MultipleBtn btn : btnList) {
                    if (btn.isSelected()) {
                        if (answer.isEmpty())
                            answer = String.valueOf(i);
                        else
                            answer += ":" + i;
                    }

                    i++;
                }
                break;
            case "2":
                answer = Define.gtEnc(textBox.getText().toString().trim());
                break;
            case "3":
                // nn counts the slots before the checked one that are visible for this answer
                // type, so the result is the checked option's rank among visible slots. For type
                // "5" the test matches exactly slots 0, 2, 3, 4 and 6; with slot 4 checked, slots
                // 0, 2 and 3 count, giving "4". Type "3" with slot 6 checked gives "3".
                int nn = 0;
                for (int i2 = 0; i2 < radioGroup.getChildCount(); i2++) {
                    if (((RadioButton) radioGroup.getChildAt(i2)).isChecked()) {
                        break;
                    }

                    if (item.getAnswerType().equals("3") && i2 % 3 == 0) {
                        nn++;
                    } else if (item.getAnswerType().equals("5") && (i2 % 2 == 0 || i2 % 3 == 0)) {
                        nn++;
                    } else if (item.getAnswerType().equals("7")) {
                        nn++;
                    }
                }

                answer = String.valueOf(nn + 1);
                break;
        }

        Debug.err("Answer:: " + answer);

        item.setSubmit(answer);
    }

    /**
     * 최종체크
     *
     * @param no
     */
    private void finalCheck(int no) {
        // Flags the item for submission and recurses through getPrev() links until an item's prev
        // is negative, so every question on the visited path is flagged.
        SurveyItem item = getItem(no);
        item.setCheck(true);

        Debug.err(item.getNo());

        if (item.getPrev() < 0) {
            return;
        }

        finalCheck(item.getPrev());
    }

    /**
     * 제출
     */
    private void submit() {
        //인터넷 되는지 확인
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);
            return;
        }

        // Stores the final screen's answer, which next() would otherwise have saved, then flags
        // the path ending at it.
        save(); //Finish 화면에서 >>누르기전에 답안잡는 부분
        finalCheck(currentNo);

        String answer = "";

        // One slot per entry of getTempList(), each resolved to its question through getIndex();
        // slots are separated by ';' and unflagged questions leave theirs empty, so "2", an
        // unvisited question and "1:3" give "2;;1:3".
        for (int i = 0; i < survey.getTempList().size(); i++) {
            SurveyItem item = survey.getTempList().get(i);
            SurveyItem origItem = survey.getQuestionList().get(item.getIndex());

            if (origItem.getCheck()) {
                if (i == 0) {
                    answer = origItem.getSubmit();
                } else {
                    answer += ";" + origItem.getSubmit();
                }
            } else {
                answer += ";";
            }
        }

        // 통신
        if (app.metaDataExist()) {
            // Posted fields: mode=input, the survey's number as mno, the joined answers and the
            // phone number, sent with the session's auth cookie.
            final String url = BaseApp.getMetaData().getSurveyAnswerActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
            httpParams.add(new BasicNameValuePair("mode", "input"));
            httpParams.add(new BasicNameValuePair("mno", survey.getNo()));
            httpParams.add(new BasicNameValuePair("answer", answer));
            httpParams.add(new BasicNameValuePair("phone", app.getMyPhone()));

            // When basic info is requested, the event's getBasicInfo() decides which of blood
            // type, birthday and gender are read from the "member" preference store and added.
            if(useBasicInfo) {
                PrefDB prefDB = new PrefDB(this, "member");
                prefDB.getReadableDatabase();

                if(app.getEvent().getBasicInfo().contains("blood")) {
                    httpParams.add(new BasicNameValuePair("blood", prefDB.get("blood")));
                }
                if(app.getEvent().getBasicInfo().contains("birth")) {
                    httpParams.add(new BasicNameValuePair("birth", prefDB.get("birthday")));
                }
                if(app.getEvent().getBasicInfo().contains("gender")) {
                    httpParams.add(new BasicNameValuePair("gender", prefDB.get("gender")));
                }

                prefDB.close();
            }

            new HttpAsyncTask().run(url,
                                    httpParams,
                                    Util.getAuthCookie(app.getGSession()),
                                    -1,
                                    type,
                                    new WebActionCallerInterface() {
                                        public void completed(Object obj, String string) {
                                            try {
                                                HashMap<String, Object> map = (HashMap<String, Object>) obj;

                                                // Only a "header" of "OK" ends the screen with
                                                // RESULT_OK; any other value shows the failure toast
                                                // and logs the map, and a missing header throws into
                                                // the catch.
                                                if (map.get("header").equals("OK")) {
                                                    toast(R.string.survey_send_success);
                                                    setResult(RESULT_OK);
                                                    finish();
                                                } else {
                                                    failed();
                                                    errorLog(String.valueOf(map), string);
                                                }
                                            } catch (Exception e) {
                                                Debug.err(e);

                                                error();

                                                errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), string);
                                            }
                                        }

                                        public void failed() {
                                            toast(R.string.survey_send_failed);
                                        }

                                        public void error() {
                                            toast(R.string.temporary_cannot_connect);
                                        }

                                        public void errorLog(String string, String string2) {
                                            // httpParams.get(0) is mode=input, so "input" is
                                            // logged as the mode.
                                            app.saveErrorLog(SurveyEventActivity.this, string2, url, httpParams.get(0).getValue(), string);
                                        }

                                    }
            );

        } else {
            // Without metadata nothing is sent and the failure toast is shown at once.
            toast(R.string.survey_send_failed);
        }
    }


    /**
     * 다음번호 찾기
     *
     * @param no
     * @param checkBtn
     * @return
     */
    private int findNext(int no, boolean checkBtn) {
        // Returns the list index of the question after index no, -1 when none follows, and -2 when
        // a branching question has no selected option. Child questions carry a parentNo of the
        // form item number, '-', option position.
        SurveyItem item = getItem(no);
        String parentNo = item.getParentNo();

        //1. 자식있는 경우.
        if (item.canHaveChild() && checkBtn) {
            // Branching reads the selected buttons on screen, so it applies only with checkBtn
            // true; the first selected button with a child question from index no onward wins, for
            // example item "3" with option 2 selected looks for parentNo "3-2". When every button
            // is unselected, -2 is returned; otherwise, if no child matches, the cases below
            // apply.
            int i = 0, j = 0;
            for (final MultipleBtn btn : btnList) {
                if (btn.isSelected()) {
                    String s = String.format(Locale.US, "%s-%d", item.getNo(), i + 1);

                    for (int ii = no; ii < survey.getQuestionList().size(); ii++) {
                        SurveyItem temp = survey.getQuestionList().get(ii);
                        if (temp.getParentNo().equals(s)) {
                            Debug.err("1index " + ii);
                            return ii;
                        }

                    }
                } else {
                    j++;
                    if (j >= btnList.size()) {
                        return -2;
                    }
                }

                i++;
            }
        }

        //2. 부모있는 경우.
        if (!parentNo.isEmpty()) {
            // A child question moves to the next sibling with the same parentNo; after the last
            // sibling it finds the parent by the part before '-', "3" for "3-2", and continues
            // from it with checkBtn false, so the parent's options are not read again.
            for (int ii = no + 1; ii < survey.getQuestionList().size(); ii++) {
                SurveyItem temp = survey.getQuestionList().get(ii);
                if (temp.getParentNo().equals(parentNo)) {
                    Debug.err("2index " + ii);
                    return ii;
                }
            }

            for (int ii = no - 1; ii > -1; ii--) {
                SurveyItem temp = getItem(ii);
                if (temp.getNo().equals(parentNo.split("-")[0])) {
                    return findNext(ii, false);
                }
            }
        }

        //3. 부모없는 경우
        else {
            // A top-level question moves to the next question with an empty parentNo, skipping
            // every child question in between.
            for (int ii = no + 1; ii < survey.getQuestionList().size(); ii++) {
                SurveyItem temp = getItem(ii);
                if (temp.getParentNo().isEmpty()) {
                    Debug.err("3index " + ii);
                    return ii;
                }
            }
        }

        // No later question was found, so the caller shows finish.
        return -1;
    }

    /**
     * 아이템 얻기
     *
     * @param index
     * @return
     */
    private SurveyItem getItem(int index) {
        // Requires survey to be loaded; the index is a position in the question list.
        return survey.getQuestionList().get(index);
    }

    /**
     * 백버튼
     */
    @Override
    public void onBackPressed() {
        // Back steps to the previous question while away from list index 0, and leaves the screen
        // only from there.
        if (currentNo > 0) {
            prev();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's home arrow closes the survey from any question without sending; every
            // menu item is reported as handled.
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
