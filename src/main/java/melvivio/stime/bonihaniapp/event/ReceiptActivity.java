/*
 * Runs a branching questionnaire that is loaded from a bundled JSON asset, shows one question at a
 * time, and posts the collected answers to the metadata's receipt URL. onCreate wires the views,
 * then init parses the survey, and setting renders the question at currentNo as choice buttons, a
 * text box or a radio scale. next saves the shown answer, moves to the index that findNext
 * computed and records a back link on the target item. prev follows that link and drops a stored
 * answer, so answerList and qNum move together along the visited path. The finish button saves,
 * shows a summary built by makeAnswer, and on confirmation submit sends every answer joined by
 * semicolons.
 */
package melvivio.stime.bonihaniapp.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Survey;
import melvivio.stime.module.event.object.SurveyItem;
import melvivio.stime.module.event.play.MultipleBtn;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class ReceiptActivity extends BaseActivity {
    private TextView surveyNo;
    private TextView surveyText;
    private TextView descriptionText;
    private ImageView surveyImg;
    private LinearLayout multipleArea;
    private LinearLayout boxArea;
    private EditText textBox;
    private LinearLayout scoreArea;
    private RadioGroup radioGroup;
    private Button nextBtn;
    private Button prevBtn;
    private Button finishBtn;

    /**
     * Parsed questionnaire; it stays null when init returns early, and every later step reads its
     * question list through getItem.
     */
    private Survey survey;
    /**
     * Buttons of the multiple-choice question on screen. findNext and save read it, and reset
     * empties it before the next question is built.
     */
    private ArrayList<MultipleBtn> btnList = new ArrayList<>();
    /**
     * One answer per question on the visited path, in path order; slot qNum - 1 belongs to the
     * question on screen.
     */
    private ArrayList<String> answerList = new ArrayList<>();

    /**
     * Index into survey.getQuestionList() of the question on screen, not its printed number.
     */
    private int currentNo;
    /**
     * Target index last computed by findNext in setting or in a choice click; next() moves there,
     * so it must be refreshed whenever the selection changes.
     */
    private int next;
    /**
     * 1-based position of the current question along the path taken, shown as "3." and used as the
     * answerList slot; it differs from currentNo when branches skip questions.
     */
    private int qNum;

    private String cafe_no;
    private String survey_no;
    /**
     * Tells the success handler which screen's checkLimitNextServer to call; only "EventDetail"
     * selects EventDetailActivity.
     */
    private String activity;

    private boolean useBasicInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        // All three extras are optional; without the bundle cafe_no, survey_no and activity stay
        // null.
        Bundle bundle = getIntent().getBundleExtra("message");
        if (bundle != null) {
            cafe_no = bundle.getString("cafe_no");
            survey_no = bundle.getString("survey_no");
            activity = bundle.getString("activity");

            // Fallback survey number sent as "mno" when the bundle carries none.
            if (survey_no == null)
                survey_no = "438";
        }

        // Views must be bound before listeners are attached, and listeners before init, because
        // setting() restores answers through performClick and setText, which fire these listeners.
        settingToolBar();
        bindUIComponents();
        bindUIListeners();
        init();
    }

    private void settingToolBar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.act_back);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        this.surveyNo = findViewById(R.id.surveyNo);
        this.surveyText = findViewById(R.id.surveyText);
        this.descriptionText = findViewById(R.id.descriptionText);
        this.surveyImg = findViewById(R.id.surveyImg);
        this.multipleArea = findViewById(R.id.multipleArea);
        this.boxArea = findViewById(R.id.boxArea);
        this.textBox = findViewById(R.id.textBox);
        this.scoreArea = findViewById(R.id.scoreArea);
        this.radioGroup = findViewById(R.id.radioGroup);
        this.prevBtn = findViewById(R.id.prevBtn);
        this.nextBtn = findViewById(R.id.phoneAuthBtn);
        this.finishBtn = findViewById(R.id.finishBtn);
    }

    private void bindUIListeners() {
        this.textBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the box again rather than the editable; any non-whitespace or whitespace
                // text enables moving on, and clearing it (as reset does) disables both buttons.
                if (textBox.getText().toString().isEmpty()) {
                    nextBtn.setEnabled(false);
                    finishBtn.setEnabled(false);
                } else {
                    nextBtn.setEnabled(true);
                    finishBtn.setEnabled(true);
                }
            }
        });

        // Fires on any change, including the clear from reset; setting() disables the buttons
        // again right after, so only a real pick leaves them enabled.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                nextBtn.setEnabled(true);
                finishBtn.setEnabled(true);
            }
        });

        this.prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev();
            }
        });

        this.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        this.finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the shown answer first so the summary from makeAnswer includes it;
                // cancelling keeps it stored, and a later finish overwrites the same slot.
                save();

                Debug.log("Qnum: " + qNum);

                new AlertDialog.Builder(ReceiptActivity.this)
                        .setTitle("입력 내용 확인")
                        .setMessage(makeAnswer())
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submit();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Builds the confirmation text with labels chosen by the first answer: each branch reads a
     * fixed number of later answers, e.g. the first branch with four answers prints three labelled
     * lines and otherwise four.
     */
    private String makeAnswer() {
        StringBuilder buffer = new StringBuilder();
        // The summary shows the answers as typed; the stored ones (sent by submit) stay encoded.
        ArrayList<String> answerList = new ArrayList<>();
        for (String answer : this.answerList) answerList.add(Define.gtDec(answer));

        if (answerList != null && !answerList.isEmpty()) {
            buffer.append("분야: ").append(answerList.get(0)).append("\n");

            if (answerList.get(0).contains("소방공무원")) {
                if (answerList.size() == 4) {
                    buffer.append("소속: ").append(answerList.get(1)).append("\n");
                    buffer.append("성함: ").append(answerList.get(2)).append("\n");
                    buffer.append("전화번호: ").append(answerList.get(3)).append("\n");
                } else {
                    buffer.append("지역: ").append(answerList.get(1)).append("\n");
                    buffer.append("소속: ").append(answerList.get(2)).append("\n");
                    buffer.append("성함: ").append(answerList.get(3)).append("\n");
                    buffer.append("전화번호: ").append(answerList.get(4)).append("\n");
                }
            } else if (answerList.get(0).contains("소방안전관리자")) {
                buffer.append("급수: ").append(answerList.get(1)).append("\n");
                buffer.append("선임건물: ").append(answerList.get(2)).append("\n");
                buffer.append("성함: ").append(answerList.get(3)).append("\n");
                buffer.append("전화번호: ").append(answerList.get(4)).append("\n");
            } else if (answerList.get(0).contains("학생")) {
                buffer.append("소속: ").append(answerList.get(1)).append("\n");
                buffer.append("학교명: ").append(answerList.get(2)).append("\n");
                buffer.append("성함: ").append(answerList.get(3)).append("\n");
                buffer.append("전화번호: ").append(answerList.get(4)).append("\n");
            } else {
                buffer.append("성함: ").append(answerList.get(1)).append("\n");
                buffer.append("전화번호: ").append(answerList.get(2)).append("\n");
            }
        }

        return buffer.toString();
    }

    /**
     * Without a network the activity stays on an empty form and survey stays null; the survey is
     * only built when app metadata is present.
     */
    private void init() {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);

            return;
        }

        if (app.metaDataExist()) {
            String json = getJsonString();
            Gson gson = new Gson();
            Type rType = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            // Gson turns the asset into a string-keyed map that Survey wraps; getJsonString yields
            // an empty string if the asset cannot be read.
            this.survey = new Survey(gson.fromJson(json, rType));
            // The walk always starts at list index 0 with display number 1.
            this.currentNo = 0;
            this.qNum = 1;

            setTitle(survey.getTitle());
            setting();
        }
    }

    /**
     * Renders the question at currentNo and sets the navigation buttons; the caller must have run
     * reset() first so old choice buttons and radio state are gone.
     */
    private void setting() {
        SurveyItem item = getItem(currentNo);

        if (currentNo > 0)
            prevBtn.setVisibility(View.VISIBLE);
        else
            prevBtn.setVisibility(View.GONE);

        // Both buttons start disabled; the type-specific code below or a listener enables them
        // once an answer exists.
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setEnabled(false);
        finishBtn.setVisibility(View.GONE);
        finishBtn.setEnabled(false);

        // Checks for a literal backslash followed by n in the text, not a line break;
        // "Title\nNote" shows "Title" as the question and "Note" as the description, and any third
        // part is ignored.
        if (item.getText().contains("\\n")) {
            String[] text = item.getText().split("\\\\n");

            Debug.log("S: " + text[0] + ". " + text[1] + "{Size: " + text.length + "}");

            surveyText.setText(text[0]);
            descriptionText.setText(text[1]);

            if (descriptionText.getVisibility() == View.GONE) descriptionText.setVisibility(View.VISIBLE);
        } else {
            surveyText.setText(item.getText());

            if (descriptionText.getVisibility() == View.VISIBLE) descriptionText.setVisibility(View.GONE);
        }

        // Shows the path position, so a question reached by skipping a branch is still numbered
        // consecutively.
        surveyNo.setText(String.format(Locale.getDefault(), "%d.", qNum));

        MetaData metaData = BaseApp.getMetaData();
        String urlStr;

        surveyImg.setVisibility(View.GONE);
        if (item.getImage() != null && !item.getImage().isEmpty() && app.metaDataExist()) {
            surveyImg.setVisibility(View.VISIBLE);

            // URL is the image host followed by the survey image directory and the file name.
            urlStr = String.format("%s%s", metaData.getSubImgHost(), metaData.getImgDir("survey") + item.getImage());

            // Memory and disk caching are both off, so the image is fetched again every time the
            // question is shown.
            Glide.with(this).load(urlStr)
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(surveyImg);
        }

        String submit = item.getSubmit();

        // Type "1" is choice buttons, "2" a text box, "3" a radio scale; each branch shows only
        // its own area.
        switch (item.getQuestionType()) {
            case "1":
                this.multipleArea.setVisibility(View.VISIBLE);
                this.boxArea.setVisibility(View.GONE);
                this.scoreArea.setVisibility(View.GONE);

                // Buttons are numbered from 1 in answer order; findNext relies on the same order
                // to build child numbers.
                int no = 1;
                for (SurveyItem.Answer answer : item.getAnswerList()) {
                    final MultipleBtn button = new MultipleBtn(this);

                    button.setText(answer.getText());
                    button.setNo(String.valueOf(no));

                    if (answer.getImage() != null && !answer.getImage().isEmpty() && app.metaDataExist()) {
                        urlStr = String.format("%s%s", metaData.getSubImgHost(), metaData.getImgDir("survey") + answer.getImage());

                        Glide.with(this).load(urlStr)
                                .fitCenter()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(button.getImgView());

                        button.getImgView().setVisibility(View.VISIBLE);
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 0);
                    button.setLayoutParams(params);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (button.isSelected()) {
                                    button.setSelected(false);
                                } else {
                                    // Counts selected buttons in list order and deselects the one
                                    // at which the count reaches getMultiCount, making room for
                                    // the new pick; with a limit of 1 and button 3 selected,
                                    // clicking button 1 clears button 3, so choices act like radio
                                    // buttons.
                                    int len = 0;
                                    for (MultipleBtn btn : btnList) {
                                        if (btn.isSelected()) len += 1;

                                        if (len == item.getMultiCount())
                                            btn.setSelected(false);
                                    }

                                    button.setSelected(true);
                                }

                                // -2 keeps next disabled because nothing is selected, -1 swaps in
                                // an enabled finish button, and any other value enables next
                                // toward that index.
                                next = findNext(currentNo, true);
                                if (next == -1 || next == -2) {
                                    if (next == -2) {
                                        nextBtn.setEnabled(false);
                                        nextBtn.setVisibility(View.VISIBLE);
                                        finishBtn.setVisibility(View.GONE);
                                    } else {
                                        nextBtn.setVisibility(View.GONE);
                                        finishBtn.setEnabled(true);
                                        finishBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    nextBtn.setEnabled(true);
                                    nextBtn.setVisibility(View.VISIBLE);
                                    finishBtn.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                Debug.err(e);
                            }
                        }
                    });

                    // Adding to btnList before the restore loop below matters, since the click
                    // handler and findNext scan this list.
                    btnList.add(button);
                    multipleArea.addView(button);

                    no++;
                }

                // Reselects buttons whose text matches a stored choice; stored choices are button
                // texts joined by ":", and each performClick runs the handler above, which also
                // recomputes next.
                String[] answer = submit.split(":");
                no = 1;

                for (MultipleBtn btn : btnList) {
                    for (String str : answer) {
                        if (str.equals(btn.getText()))
                            btn.performClick();
                    }

                    no++;
                }
                break;
            case "2":
                this.multipleArea.setVisibility(View.GONE);
                this.boxArea.setVisibility(View.VISIBLE);
                this.scoreArea.setVisibility(View.GONE);

                // Answer type "1" caps input at 20 characters, any other type at 999.
                if (item.getAnswerType().equals("1")) {
                    this.textBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                } else {
                    this.textBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
                }

                // Stored text answers are kept in Define.gtEnc form (see save), so the restored
                // value passes through Define.gtDec before it is shown; setText then fires the
                // watcher that enables the buttons when the text is non-empty.
                String decryptString = Define.gtDec(submit);

                textBox.setText(decryptString);

                // Text questions have no choice buttons here, so findNext only follows parent
                // numbers; -1 means this is the last question and finish is shown.
                next = findNext(currentNo, true);
                if (next == -1) {
                    this.nextBtn.setVisibility(View.GONE);
                    this.finishBtn.setVisibility(View.VISIBLE);
                } else {
                    this.nextBtn.setVisibility(View.VISIBLE);
                    this.finishBtn.setVisibility(View.GONE);
                }
                break;
            case "3":
                this.multipleArea.setVisibility(View.GONE);
                this.boxArea.setVisibility(View.GONE);
                // The radio group is used as seven slots, indices 0 to 6, with the three labels
                // placed on slots 0, 3 and 6; every child is cast to RadioButton.
                this.scoreArea.setVisibility(View.VISIBLE);

                ((RadioButton) radioGroup.getChildAt(0)).setText(item.getAnswer()[0]);
                ((RadioButton) radioGroup.getChildAt(3)).setText(item.getAnswer()[1]);
                ((RadioButton) radioGroup.getChildAt(6)).setText(item.getAnswer()[2]);

                // Type "3" keeps slots 0, 3 and 6, so stored value n checks slot (n - 1) * 3: 1→0,
                // 2→3, 3→6.
                if (item.getAnswerType().equals("3")) {
                    radioGroup.getChildAt(1).setVisibility(View.GONE);
                    radioGroup.getChildAt(2).setVisibility(View.GONE);
                    radioGroup.getChildAt(4).setVisibility(View.GONE);
                    radioGroup.getChildAt(5).setVisibility(View.GONE);

                    if (!submit.isEmpty()) {
                        int index = Integer.valueOf(submit);

                        radioGroup.getChildAt(((index - 1) * 3)).performClick();
                    }
                } else if (item.getAnswerType().equals("5")) {
                    // Type "5" keeps slots 0, 2, 3, 4 and 6; values 1 and 5 map to the end slots
                    // and 2, 3, 4 map to the slot with the same number.
                    radioGroup.getChildAt(1).setVisibility(View.GONE);
                    radioGroup.getChildAt(2).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(4).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(5).setVisibility(View.GONE);

                    if (!submit.isEmpty()) {
                        int index = Integer.valueOf(submit);

                        switch (submit) {
                            case "1":
                                radioGroup.getChildAt(0).performClick();
                                break;
                            case "5":
                                radioGroup.getChildAt(6).performClick();
                                break;
                            default:
                                radioGroup.getChildAt(index).performClick();

                                break;
                        }
                    }
                } else if (item.getAnswerType().equals("7")) {
                    // Type "7" shows all seven slots and value n checks slot n - 1.
                    for (int i = 1; i < 6; i++)
                        radioGroup.getChildAt(i).setVisibility(View.VISIBLE);

                    if (!submit.isEmpty())
                        radioGroup.getChildAt(Integer.valueOf(submit) - 1).performClick();
                }

                // Restoring a pick above fired the check listener, so the buttons are already
                // enabled when a prior answer exists.
                next = findNext(currentNo, true);
                if (next == -1) {
                    this.nextBtn.setVisibility(View.GONE);
                    this.finishBtn.setVisibility(View.VISIBLE);
                } else {
                    this.nextBtn.setVisibility(View.VISIBLE);
                    this.finishBtn.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Steps back along the recorded path. The answer of the question being left was never saved,
     * so the removed entry is the one for the question being returned to; its item keeps
     * getSubmit, so setting() restores it and next() stores it again.
     */
    private void prev() {
        qNum -= 1;

        Debug.log("RemoveAnswer: " + answerList.get(qNum - 1));
        answerList.remove(qNum - 1);

        reset();

        // getPrev was set by next() when this item was reached, so back navigation retraces the
        // branches actually taken.
        currentNo = getItem(currentNo).getPrev();
        setting();
    }

    /**
     * Must call save() before reset(), since save reads the buttons, text box and radios that
     * reset clears.
     */
    private void next() {
        save();

        qNum += 1;

        reset();

        // Records the back link on the target so prev() and finalCheck can walk the path in
        // reverse.
        getItem(next).setPrev(currentNo);
        currentNo = next;
        setting();
    }

    /**
     * clearCheck and setText("") fire the listeners, which toggle the buttons; setting() then sets
     * the final button state.
     */
    private void reset() {
        radioGroup.clearCheck();
        btnList.clear();
        multipleArea.removeAllViews();
        textBox.setText("");
    }

    /**
     * Turns the on-screen input into a string: selected button texts joined by ":" (e.g. "A:C"),
     * the trimmed text passed through Define.gtEnc, or a 1-based scale value. It writes the string
     * both to answerList and to the item for later restoring.
     */
    private void save() {
        SurveyItem item = getItem(currentNo);
        String answer = "";

        switch (item.getQuestionType()) {
            case "1":
                for (MultipleBtn btn : btnList) {
                    if (btn.isSelected()) {
                        if (answer.isEmpty())
                            answer = btn.getText();
                        else
                            answer += ":" + btn.getText();
                    }
                }

                break;
            case "2":
                answer = Define.gtEnc(textBox.getText().toString().trim());
                break;
            case "3":
                // Counts visible slots before the checked one; for type "5" the test i % 2 or i %
                // 3 matches slots 0, 2, 3 and 4, so a check on slot 4 counts 3 and stores "4". For
                // type "3" a check on slot 6 counts slots 0 and 3 and stores "3".
                int index = 0;

                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (((RadioButton) radioGroup.getChildAt(i)).isChecked())
                        break;

                    if ((item.getAnswerType().equals("3") && (i % 3 == 0)) ||
                            (item.getAnswerType().equals("5") && (i % 2 == 0)) ||
                            (item.getAnswerType().equals("5") && (i % 3 == 0)) ||
                            (item.getAnswerType().equals("7"))) {
                        index++;
                    }
                }

                answer = String.valueOf(index + 1);
                break;
        }

        Debug.err("Answer:: " + answer);

        // Appends on the first save for this position and overwrites on a repeat, for example when
        // finish is pressed again after cancelling the summary.
        if (answerList.size() < qNum)
            answerList.add(qNum - 1, answer);
        else
            answerList.set(qNum - 1, answer);

        Debug.log("AddAnswer: " + answerList.get(qNum - 1));

        // Kept on the item so setting() can restore the answer when this question is shown again.
        item.setSubmit(answer);
    }

    /**
     * Marks the given item and each item reached through getPrev links, stopping at an item whose
     * getPrev is negative.
     */
    private void finalCheck(int no) {
        SurveyItem item = getItem(no);
        item.setCheck(true);

        Debug.err(item.getNo());

        if (item.getPrev() < 0)
            return;

        finalCheck(item.getPrev());
    }

    /**
     * Posts the answers and, on an "OK" header, asks the launching screen to run
     * checkLimitNextServer; without a network or metadata nothing is sent.
     */
    private void submit() {
        if (!Util.isNetworkAvailable(this)) {
            toast(R.string.plz_check_network);

            return;
        }

        finalCheck(currentNo);

        StringBuilder answerString = new StringBuilder();

        // Every answer is followed by ";", so ["A", "2"] becomes "A;2;".
        for (String str : answerList) {
            answerString.append(str).append(";");
        }

        if (app.metaDataExist()) {
            String url;

            url = STimeApp.getMetaData().getReceiptUrl();

            Type rType = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // "mno" carries survey_no and "answer" the joined string; httpParams[1] is reused as
            // the mode in error logs.
            final String[] httpParams = {
                    "mode", "add_file",
                    "uid", app.myID,
                    "ucode", app.myCode,
                    "mno", survey_no,
                    "cafe_no", cafe_no,
                    "answer", answerString.toString()
            };

            new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, rType, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String response) {
                    try {
                        // A result without a header, or one that is not a map, throws into the
                        // catch below; any header other than "OK" does nothing.
                        if (((HashMap) result).get("header").equals("OK")) {
                            Debug.log("저장에 성공하였습니다.");

                            // Both targets are static activity references, so the matching screen
                            // must still exist when the response arrives.
                            if (activity != null && activity.equals("EventDetail")) {
                                EventDetailActivity.activityContext.checkLimitNextServer();
                            } else {
                                PlayActivity.activityContext.checkLimitNextServer();
                            }
                        }
                    } catch (Exception e) {
                        // Parse or callback failures show the retry snackbar and are saved with
                        // the raw response and the first stack frame.
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), response);
                    }
                }

                @Override
                public void failed() {
                    // Both failure paths show a snackbar that stays until the user acts; retry
                    // runs submit again, including the network check and finalCheck.
                    indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submit();
                        }
                    });
                }

                @Override
                public void error() {
                    indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submit();
                        }
                    });
                }

                @Override
                public void errorLog(String error, String response) {
                    app.saveErrorLog(ReceiptActivity.this, response, url, httpParams[1], error);
                }
            });
        }
    }

    // Returns the index of the next question, -1 when there is none, -2 when no choice is selected
    private int findNext(int index, boolean now) {
        // Branch children are tied to choices by parent numbers of the form "<item no>-<choice
        // no>"; items with an empty parent number are on the main line.
        SurveyItem item = getItem(index);
        String parentStr = item.getParentNo();

        // Only while the item is on screen (now is true) do its choices decide the branch; the
        // recursive call passes false to skip this.
        if (item.canHaveChild() && now) {
            String childNo;
            int len = 0;
            int no = 0;
            for (MultipleBtn btn : btnList) {
                if (btn.isSelected()) {
                    // For item "4" with its second button selected, the child number is "4-2"; the
                    // forward scan starts at the item itself and returns the first matching index.
                    childNo = String.format(Locale.US, "%s-%d", item.getNo(), no + 1);

                    int i = index;
                    do {
                        if (survey.getQuestionList().get(i).getParentNo().equals(childNo)) {
                            Debug.err("1index "+ i);
                            return i;
                        }

                        i++;
                    }
                    while (i < survey.getQuestionList().size());
                } else {
                    // Counts unselected buttons; when all of them are unselected the result is -2,
                    // and a selected button whose branch has no items lets the loop go on to later
                    // buttons.
                    len++;
                    if (len >= btnList.size())
                        return -2;
                }

                no++;
            }
        }

        // Inside a branch: the next item with the same parent number comes first; otherwise the
        // search goes back to the item whose number is the part before "-" and continues from
        // there as if that item had been answered.
        if (!parentStr.isEmpty()) {
            for (int i = index + 1; i < survey.getQuestionList().size(); i++) {
                if (survey.getQuestionList().get(i).getParentNo().equals(parentStr)) {
                    Debug.err("2index "+ i);
                    return i;
                }
            }

            for (int i = index - 1; i > -1; i--) {
                if (getItem(i).getNo().equals(parentStr.split("-")[0])) {
                    return findNext(i, false);
                }
            }
        } else {
            // On the main line the next item with an empty parent number is the next question.
            for (int i = index + 1; i < survey.getQuestionList().size(); i++) {
                if (getItem(i).getParentNo().isEmpty())  {
                    Debug.err("3index "+ i);
                    return i;
                }
            }
        }

        // Nothing follows, so callers show the finish button.
        return -1;
    }

    private SurveyItem getItem(int index) {
        return survey.getQuestionList().get(index);
    }

    /**
     * Stops the app client and clears the event id before leaving; it calls super directly so the
     * override below is not run again.
     */
    private void exit() {
        app.stopSTimeClient();
        app.setStEventID(null);

        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back moves to the previous question; only on the first question does it offer to leave.
        if (currentNo > 0) {
            prev();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.broadcast_exit_confirm));
            builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    exit();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key; true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    /**
     * Reads the whole asset into one byte array sized by available() with a single read, then
     * decodes it as UTF-8; an IOException yields an empty string.
     */
    private String getJsonString() {
        String json = "";
        try {
            InputStream is = getAssets().open("json/FireSafetyOfficeDate.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return json;
    }
}
