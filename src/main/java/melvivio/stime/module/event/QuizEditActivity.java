/*
 * Lets the user create a new quiz in a quiz set or edit an existing one, then saves it to the
 * server with its attached images. onCreate reads the "message" bundle: a Quiz object there
 * switches on edit mode, and the set number, default point and time limit come with it. The chosen
 * type label decides which input areas show, and setQuiz fills them from the quiz when editing.
 * Images are tracked per slot ("0" survey, "1" question, "2" to "6" choices) in three pairs of
 * parallel lists: loaded server images, newly resized cache files, and server images to delete.
 * save checks the inputs and builds form parameters, then an AsyncTask posts them with the new
 * files; a response containing "OK" clears the cache and closes the screen.
 */
package melvivio.stime.module.event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Example;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuizEditActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final static int PICK_FROM_CAMERA = 1;      // 카메라촬영으로 사진 가져오기
    private final static int PICK_FROM_GALLERY = 2;     // 앨범에서 사진 가져오기

    /**
     * Permission request codes share the values 1 and 2 with the pick codes above, but they come
     * back through onRequestPermissionsResult, so the two sets are never compared with each other.
     */
    private final static int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private final static int PERMISSIONS_REQUEST_CAMERA = 2;

    /**
     * Set only when the bundle carries a quiz, so it stays null in create mode; every read of it
     * (setQuiz, init's edit branch, save's quiz number) runs only when editmode is true.
     */
    private Quiz quiz;
    private View srvArea;
    private View selArea;
    private EditText point;
    private EditText timelimit;
    private Button quizTypeBtn;
    /**
     * choices, choiceImgs and radioButtons are filled in the same order, so index i in each refers
     * to the same choice row; save depends on this pairing.
     */
    private ArrayList<EditText> choices;
    private ArrayList<ImageView> choiceImgs;
    private ArrayList<RadioButton> radioButtons;
    private ArrayList<RadioButton> radioButtonsOX;
    /**
     * Holds the localized label shown in the type dialog, not the server type code. Every branch
     * compares it with getString of the same five resources, and save maps it to the server code.
     */
    private String quizType;
    private RadioGroup radioGroup;
    private RadioGroup radioGroupOX;
    private EditText wrdAnswer;
    private EditText question;
    private EditText survey;
    private EditText explain;
    private ImageView surveyImgBtn;
    private ImageView surveyImg;
    private ImageView questionImgBtn;
    private ImageView questionImg;
    private ImageView choice1ImgBtn;
    private ImageView choice2ImgBtn;
    private ImageView choice3ImgBtn;
    private ImageView choice4ImgBtn;
    private ImageView choice5ImgBtn;
    private ImageView choice1Img;
    private ImageView choice2Img;
    private ImageView choice3Img;
    private ImageView choice4Img;
    private ImageView choice5Img;
    /**
     * Remember which image slot the user is working on. uploadImg sets them before the picker or
     * camera opens, and onActivityResult reads them when that activity returns, so they carry the
     * target across the round trip.
     */
    private ImageView currentImageView;
    private TextView surveyChoiceGuide;
    private String setPoint;
    private String setTimeLimit;
    private String currentIndex;
    /**
     * Filled on the background thread in save and used only when writing error logs.
     */
    private String ip;

    /**
     * Output path handed to the camera. The camera result carries no data, so onActivityResult
     * reads the picture back from this file.
     */
    private File tmpFile;
    /**
     * True only when the bundle held a Quiz. It selects between filling from the quiz and filling
     * from the set defaults, and it decides whether the quiz number is sent.
     */
    private boolean editmode = false;

    /**
     * Set number from the bundle, sent as qsetNo by save.
     */
    private String setNo;

    /**
     * Server file names of the images loaded in setQuiz, each paired with its slot. They are
     * appended in ascending slot order and never removed, and save relies on that ascending order
     * when it rebuilds the choice-image string.
     */
    private ArrayList<String> oldPhotoList = new ArrayList<>();
    private ArrayList<String> oldPhotoIndex = new ArrayList<>();

    /**
     * Resized cache files picked in this session, each paired with its slot. Each slot has at most
     * one entry, because a new pick or a delete in a slot drops that slot's earlier entry and
     * deletes its file first.
     */
    private ArrayList<File> newPhoto = new ArrayList<>();
    private ArrayList<String> newPhotoIndex = new ArrayList<>();

    /**
     * Server file names the user removed or replaced, paired with their slots; sent as del_
     * parameters on save.
     */
    private ArrayList<String> delPhotoList = new ArrayList<>();
    private ArrayList<String> delPhotoIndex = new ArrayList<>();


    // 이미지를 업로드, 삭제 할 때 어떤 Input인지 구분하기 위한 방법...
    private String[] fileKeys = {"survey_img","question_img","ex_img_1","ex_img_2","ex_img_3","ex_img_4","ex_img_5"};

    /**
     * Order matters here: the toolbar and view lookups must finish before init fills the views,
     * and listeners are attached last. A missing bundle shows a message and closes the screen
     * before any view is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_edit);

        // A bundle without a "quiz" entry still opens the screen, but in create mode.
        Bundle bundle = getIntent().getBundleExtra("message");
        if (bundle != null) {
            quiz = (Quiz)bundle.getSerializable("quiz");
            if (quiz != null) {
                editmode = true;
            }

            // The set's point and time limit act as defaults, used when the quiz has none or when
            // a new quiz is created.
            setNo =  bundle.getString("setNo");
            setPoint = bundle.getString("point");
            setTimeLimit = bundle.getString("timelimit");

            settingToolBar();

            bindUIComponents();

            init();

            bindListeners();
        }
        else {
            toast(getString(R.string.quizset_info_emptry));
            finish();
        }
    }

    /**
     * Uses the toolbar and toolbarTitle fields inherited from BaseActivity. Enabling the up button
     * makes the navigation icon arrive as android.R.id.home in onOptionsItemSelected, which routes
     * it to the quit confirmation.
     */
    private void settingToolBar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.quiz_edit));

        setSupportActionBar(toolbar) ;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true) ;
    }

    /**
     * Looks up every input view once. The choice text fields and choice images are also collected
     * into lists, so later code can loop over choice rows by index.
     */
    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        point = (EditText)findViewById(R.id.point);
        timelimit = (EditText)findViewById(R.id.timelimit);
        quizTypeBtn = (Button)findViewById(R.id.quizTypeBtn);
        srvArea = findViewById(R.id.srvArea);
        surveyImgBtn = (ImageView)findViewById(R.id.surveyPhoto);
        surveyImg = (ImageView)findViewById(R.id.surveyImg);
        survey = (EditText)findViewById(R.id.surveyText);
        questionImgBtn = (ImageView)findViewById(R.id.questionPhoto);
        questionImg = (ImageView)findViewById(R.id.questionImg);
        question = (EditText)findViewById(R.id.questionText);
        selArea = findViewById(R.id.selArea);
        choice1ImgBtn = (ImageView)findViewById(R.id.choicePhoto1);
        choice2ImgBtn = (ImageView)findViewById(R.id.choicePhoto2);
        choice3ImgBtn = (ImageView)findViewById(R.id.choicePhoto3);
        choice4ImgBtn = (ImageView)findViewById(R.id.choicePhoto4);
        choice5ImgBtn = (ImageView)findViewById(R.id.choicePhoto5);

        // Choice fields 1 to 5 go in at positions 0 to 4. choiceImgs below must keep the same
        // order, because save pairs choices.get(i) with choiceImgs.get(i).
        choices = new ArrayList<>();
        choices.add((EditText)findViewById(R.id.choiceText1));
        choices.add((EditText)findViewById(R.id.choiceText2));
        choices.add((EditText)findViewById(R.id.choiceText3));
        choices.add((EditText)findViewById(R.id.choiceText4));
        choices.add((EditText)findViewById(R.id.choiceText5));

        choice1Img = (ImageView)findViewById(R.id.choiceImg1);
        choice2Img = (ImageView)findViewById(R.id.choiceImg2);
        choice3Img = (ImageView)findViewById(R.id.choiceImg3);
        choice4Img = (ImageView)findViewById(R.id.choiceImg4);
        choice5Img = (ImageView)findViewById(R.id.choiceImg5);

        choiceImgs = new ArrayList<>();
        choiceImgs.add(choice1Img);
        choiceImgs.add(choice2Img);
        choiceImgs.add(choice3Img);
        choiceImgs.add(choice4Img);
        choiceImgs.add(choice5Img);

        surveyChoiceGuide = (TextView)findViewById(R.id.surveyChoiceGuide);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        radioButtons = new ArrayList<>();
        radioButtons.add((RadioButton)findViewById(R.id.radio1));
        radioButtons.add((RadioButton)findViewById(R.id.radio2));
        radioButtons.add((RadioButton)findViewById(R.id.radio3));
        radioButtons.add((RadioButton)findViewById(R.id.radio4));
        radioButtons.add((RadioButton)findViewById(R.id.radio5));

        radioGroupOX = (RadioGroup)findViewById(R.id.radioGroupOX);
        radioButtonsOX = new ArrayList<>();
        radioButtonsOX.add((RadioButton)findViewById(R.id.radioO));
        radioButtonsOX.add((RadioButton)findViewById(R.id.radioX));

        wrdAnswer = (EditText)findViewById(R.id.wrdAnswerText);
        explain = (EditText)findViewById(R.id.explain);
    }

    /**
     * Each image slot has two views: the photo button opens the album/camera chooser for that
     * slot, and tapping the shown image removes it. The slot strings passed here are indexes into
     * fileKeys.
     */
    public void bindListeners() {
        quizTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuizType();
            }
        });

        // Slot "0" is the survey image (survey_img).
        surveyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg(surveyImg, "0");
            }
        });

        // Tapping an image that is showing removes it from the slot; a hidden image receives no
        // taps.
        surveyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImg(surveyImg,"0");
            }
        });

        // Slot "1" is the question image (question_img).
        questionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg(questionImg, "1");
            }
        });

        questionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImg(questionImg,"1");
            }
        });

        // Choice n uses slot n+1, so choice 1 is "2" (ex_img_1) and choice 5 is "6" (ex_img_5).
        choice1ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg(choice1Img, "2");
            }
        });

        choice1Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImg(choice1Img, "2");
            }
        });

        choice2ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg(choice2Img, "3");
            }
        });

        choice2Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImg(choice2Img, "3");
            }
        });

        choice3ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg(choice3Img, "4");
            }
        });

        choice3Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImg(choice3Img, "4");
            }
        });

        choice4ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg(choice4Img, "5");
            }
        });

        choice4Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImg(choice4Img, "5");
            }
        });

        choice5ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg(choice5Img, "6");
            }
        });

        choice5Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImg(choice5Img, "6");
            }
        });
    }

    /**
     * Converts the server type string of the quiz into one of the five labels. It then lays out
     * the screen and, in edit mode, fills it.
     */
    private void init() {
        if (editmode) {
            // "srv" is tested first because survey types also contain "sel" or "wrd". For example
            // "srv_1:sel_1" contains both, and only this order maps it to the survey label instead
            // of the plain one.
            if (quiz.getType().contains("srv")) {
                if (quiz.getType().contains("sel")) {
                    quizType = getString(R.string.srv_sel);
                }
                else if (quiz.getType().contains("wrd")) {
                    quizType = getString(R.string.srv_wrd);
                }
            }
            else {
                if (quiz.getType().contains("sel")) {
                    quizType = getString(R.string.sel);
                }
                else if (quiz.getType().contains("wrd")) {
                    quizType = getString(R.string.wrd);
                }
                else if (quiz.getType().contains("ox")) {
                    quizType = getString(R.string.ox);
                }
            }
            // setQuizLayout must run before setQuiz so that the correct areas already show when
            // they are filled.
            setQuizLayout();
            setQuiz();
        }
        else {
            // A new quiz starts as multiple choice, with the set's point and time limit.
            quizType = getString(R.string.sel);
            point.setText(setPoint);
            timelimit.setText(setTimeLimit);
            setQuizLayout();
        }
    }

    /**
     * Shows only the areas for the current type. Multiple choice shows the choice texts and the
     * answer radios. Short answer shows only the answer field. OX shows only the O/X radios. The
     * survey variants also show the survey area and guide.
     */
    private void setQuizLayout() {
        quizTypeBtn.setText(quizType);

        if (quizType.equals(getString(R.string.sel))) {         // 객관식
            srvArea.setVisibility(View.GONE);
            surveyChoiceGuide.setVisibility(View.GONE);
            selArea.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.VISIBLE);
            radioGroupOX.setVisibility(View.GONE);
            wrdAnswer.setVisibility(View.GONE);
        }
        else if (quizType.equals(getString(R.string.wrd))) {        // 주관식
            srvArea.setVisibility(View.GONE);
            surveyChoiceGuide.setVisibility(View.GONE);
            selArea.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            radioGroupOX.setVisibility(View.GONE);
            wrdAnswer.setVisibility(View.VISIBLE);
        }
        else if (quizType.equals(getString(R.string.ox))) {         // OX 퀴즈
            srvArea.setVisibility(View.GONE);
            surveyChoiceGuide.setVisibility(View.GONE);
            selArea.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            radioGroupOX.setVisibility(View.VISIBLE);
            wrdAnswer.setVisibility(View.GONE);
        }
        else if (quizType.equals(getString(R.string.srv_sel))) {    // 객관식 설문
            srvArea.setVisibility(View.VISIBLE);
            surveyChoiceGuide.setVisibility(View.VISIBLE);
            selArea.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.VISIBLE);
            radioGroupOX.setVisibility(View.GONE);
            wrdAnswer.setVisibility(View.GONE);
        }
        else if (quizType.equals(getString(R.string.srv_wrd))) {    // 주관식 설문
            // The survey short-answer layout hides the choice text area but keeps the numbered
            // radio group visible; setQuiz and save read that group for this type.
            srvArea.setVisibility(View.VISIBLE);
            surveyChoiceGuide.setVisibility(View.VISIBLE);
            selArea.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
            radioGroupOX.setVisibility(View.GONE);
            wrdAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the loaded quiz into the views and records the quiz's existing images in the
     * old-photo lists under their slot numbers. It expects quizType to be set by init first.
     */
    private void setQuiz() {
        quizTypeBtn.setText(quizType);

        // A stored value of "0" falls back to the set default. For example, a quiz with point "0"
        // in a set whose point is "10" shows 10.
        if(quiz.getPoint().equals("0")){
            point.setText(setPoint);
        }
        else{
            point.setText(quiz.getPoint());
        }

        if(quiz.getTimeLimit().equals("0")){
            timelimit.setText(setTimeLimit);
        }
        else{
            timelimit.setText(quiz.getTimeLimit());
        }

        // Text fields arrive through Define.gtDec here; save passes the same fields through
        // Define.gtEnc before sending.
        question.setText(Define.gtDec(quiz.getQuestion()));
        explain.setText(Define.gtDec(quiz.getExplain()));

        // 첨부이미지
        if (!quiz.getSurveyImgUrl().isEmpty() && app.metaDataExist()) {
            surveyImg.setVisibility(View.VISIBLE);

            // The full URL is the image host, then the quiz image directory, then the stored file
            // name. Images load only when app metadata exists, so without it the image stays
            // hidden and is not recorded as old.
            String imgUrl = String.format("%s%s",
                    BaseApp.getMetaData().getMainImgHost(),
                    BaseApp.getMetaData().getImgDir("quiz") + quiz.getSurveyImgUrl());

            Glide.with(this).load(imgUrl).fitCenter().into(surveyImg);
            // Only the file name is recorded. save sends it back as old_survey_img, and deleting
            // or replacing the slot copies it into the delete lists.
            oldPhotoList.add(quiz.getSurveyImgUrl());
            oldPhotoIndex.add("0");
        }
        if (!quiz.getQuestionImgUrl().isEmpty() && app.metaDataExist()) {
            questionImg.setVisibility(View.VISIBLE);

            String imgUrl = String.format("%s%s",
                    BaseApp.getMetaData().getMainImgHost(),
                    BaseApp.getMetaData().getImgDir("quiz") + quiz.getQuestionImgUrl());

            Glide.with(this).load(imgUrl).fitCenter().into(questionImg);
            oldPhotoList.add(quiz.getQuestionImgUrl());
            oldPhotoIndex.add("1");
        }

        // i counts every position, including empty URLs, so each URL stays tied to its own choice
        // row even when earlier choices have no image.
        if (!quiz.getExImgsUrl().isEmpty()) {
            int i = 0;
            for (String url : quiz.getExImgsUrls()) {
                if (!url.isEmpty() && app.metaDataExist()) {
                    choiceImgs.get(i).setVisibility(View.VISIBLE);

                    String imgUrl = String.format("%s%s",
                            BaseApp.getMetaData().getMainImgHost(),
                            BaseApp.getMetaData().getImgDir("quiz") + url);

                    Glide.with(this).load(imgUrl).fitCenter().into(choiceImgs.get(i));

                    oldPhotoList.add(url);
                    // The slot is the position plus 2. For example, the third URL (i = 2) becomes
                    // slot "4", which is ex_img_3.
                    oldPhotoIndex.add(String.valueOf(i+2));
                }

                i++;
            }
        }

        // Matches on the label text. This branch also serves srv_sel, whose label contains the
        // sel label, as the inner srv_sel check expects.
        if (quizType.contains(getString(R.string.sel))) {
            // Example texts fill the choice fields in order, starting from the first field.
            int i = 0;
            for (Example e : quiz.getExList()) {
                choices.get(i).setText(Define.gtDec(e.getText()));
                i++;
            }

            // The stored answer is a 1-based choice number. For example, "3" checks the third
            // radio button.
            i = 1;
            for(RadioButton rb : radioButtons) {
                if (i == Integer.valueOf(quiz.getAnswer())) {
                    rb.setChecked(true);
                }

                i++;
            }

            //설문 sel
            if (quizType.equals(getString(R.string.srv_sel)))
                survey.setText(Define.gtDec(quiz.getSurvey()));
        }
        else if (quizType.equals(getString(R.string.wrd))) {
            // Several accepted answers are stored joined by ":" and shown joined by ", ". For
            // example "a:b" shows as "a, b", and save splits on commas to rebuild it.
            wrdAnswer.setText(Define.gtDec(quiz.getAnswer().replace(":", ", ")));
        }
        else if (quizType.equals(getString(R.string.ox))) {
            // The OX answer is 1 for the first button (O) and 2 for the second (X).
            int i = 1;
            for(RadioButton rb : radioButtonsOX) {
                if (i == Integer.valueOf(quiz.getAnswer())) {
                    rb.setChecked(true);
                }

                i++;
            }
        }
        // 설문 wrd
        else if (quizType.equals(getString(R.string.srv_wrd))) {
            // 주관식 설문은 디코딩하지 않고 그대로 표시
            survey.setText(quiz.getSurvey());

            // For a survey short-answer quiz the stored answer also selects one of the numbered
            // radios.
            int i = 1;
            for(RadioButton rb : radioButtons) {
                if (i == Integer.valueOf(quiz.getAnswer())) {
                    rb.setChecked(true);
                }

                i++;
            }

        }
    }

    /**
     * Offers the five type labels, which are the same strings setQuizLayout and save compare
     * against.
     */
    private void selectQuizType() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.sel));
        list.add(getString(R.string.wrd));
        list.add(getString(R.string.ox));
        list.add(getString(R.string.srv_sel));
        list.add(getString(R.string.srv_wrd));

        final String[] items = new String[list.size()];
        list.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.quiz_type);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Changing the type only switches the layout; text already typed in hidden fields
                // stays and may still be read by save.
                quizType = items[which];
                quizTypeBtn.setText(quizType);
                setQuizLayout();
            }
        });

        builder.create();
        builder.show();
    }

    // 선택한 이미지를 화면에서 지우고 삭제 목록에 반영
    private void deleteImg(ImageView v, String index) {
        // Both are stored so the shared layout-refresh code and later picks target this slot.
        currentImageView = v;
        currentIndex = index;

        // 새로 추가한 Photo를 찾는다.
        int newIdx = newPhotoIndex.indexOf(currentIndex);
        // An image picked in this session for this slot is discarded outright, along with its
        // cache file. The slot's server image, if any, is already in the delete lists, because
        // replacing it added it there.
        if (newIdx > -1) {
            newPhoto.get(newIdx).delete();
            newPhoto.remove(newIdx);
            newPhotoIndex.remove(newIdx);
        }
        else {
            // 기존에 존재하던 Photo를 찾아서 삭제 목록에 추가
            int oldIdx = oldPhotoIndex.indexOf(currentIndex);
            // Otherwise the slot shows a server image loaded by setQuiz, so its name is queued for
            // deletion on save.
            delPhotoList.add(oldPhotoList.get(oldIdx));
            delPhotoIndex.add(currentIndex);
        }

        // Hiding the view also matters for save, which counts a choice row as filled when its
        // image is visible.
        currentImageView.setVisibility(View.GONE);

        // The relayout is posted back to the UI thread from a new thread, so it runs after this
        // click handler returns.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootArea.forceLayout();
                        rootArea.requestLayout();
                        rootArea.invalidate();
                    }
                });
            }
        }).start();
    }

    // Select Album or Photo Shot Dialog
    private void uploadImg(ImageView v, String index) {
        // Opens a two-item chooser for the given slot; the picked image comes back through
        // onActivityResult.
        currentImageView = v;
        currentIndex = index;

        // Item 0 takes a picture from the album, item 1 opens the camera; the dialog reports the
        // index.
        String[] items = {getString(R.string.take_from_album), getString(R.string.photo_shooting)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Dialog에서 결과가 Index(0~)로 넘어옴
                switch (i) {
                    // 앨범에서 가져오기
                    case 0:
                        //저장소 권한 체크.
                        if ( ContextCompat.checkSelfPermission(QuizEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE )
                                != PackageManager.PERMISSION_GRANTED ) {
                            // When the permission is missing, an explanation dialog comes first.
                            // Agreeing requests the permission, and a grant continues in
                            // onRequestPermissionsResult without the user tapping the chooser
                            // again.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuizEditActivity.this);
                            alertDialog.setTitle(QuizEditActivity.this.getString(R.string.alert));
                            alertDialog.setMessage(QuizEditActivity.this.getString(R.string.storage_permission_msg));
                            alertDialog.setPositiveButton(QuizEditActivity.this.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //저장소 권한 요청
                                    ActivityCompat.requestPermissions(QuizEditActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            PERMISSIONS_REQUEST_READ_STORAGE);
                                }
                            });

                            alertDialog.setNegativeButton(QuizEditActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //아무것도 하지 않고 다이어로그를 종료.
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                        else {
                            // The returned Uri is resolved to a file path in onActivityResult.
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, PICK_FROM_GALLERY);
                        }
                    break;

                    // 물체 또는 사람 촬영
                    case 1:

                        //카메라 권한 체크.
                        if ( ContextCompat.checkSelfPermission( QuizEditActivity.this, Manifest.permission.CAMERA )
                                != PackageManager.PERMISSION_GRANTED ) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuizEditActivity.this);
                            alertDialog.setTitle(QuizEditActivity.this.getString(R.string.alert));
                            alertDialog.setMessage(QuizEditActivity.this.getString(R.string.camera_permission_msg));
                            alertDialog.setPositiveButton(QuizEditActivity.this.getString(R.string.agreement), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(QuizEditActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            PERMISSIONS_REQUEST_CAMERA);
                                }
                            });

                            alertDialog.setNegativeButton(QuizEditActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //아무것도 하지 않고 다이어로그를 종료.
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                        else {
                            // 체크가 허가되면 카메라를 부른다.
                            @SuppressLint("SimpleDateFormat") final SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                            // The temp file goes in the external cache dir and is named with the
                            // yyyyMMdd_HHmmss pattern, so captures made in different seconds get
                            // different names.
                            String tmpCacheName = getExternalCacheDir() + "/" + date.format(new Date(System.currentTimeMillis())) + ".jpg";
                            tmpFile = new File(tmpCacheName);

                            Intent intCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= 24) {
                                intCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(QuizEditActivity.this, "melvivio.stime.module.fileProvider", tmpFile));
                            } else {
                                intCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                            }

                            startActivityForResult(intCamera, PICK_FROM_CAMERA);
                        }
                        break;

                    default:
                        break;
                }

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Resumes the album or camera launch after the user grants a permission requested from
     * uploadImg. The currentImageView and currentIndex set there are still in place.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permission[], int[] grantResults ) {
        // Only the first result is checked, since each request asks for a single permission; a
        // denial shows a toast.
        if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            switch ( requestCode ) {
                case PERMISSIONS_REQUEST_READ_STORAGE: {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, PICK_FROM_GALLERY);

                    break;
                }
                // Repeats the camera setup from uploadImg: a new timestamped temp file, then the
                // Uri form chosen by API level.
                case PERMISSIONS_REQUEST_CAMERA: {
                    // 체크가 허가되면 카메라를 부른다.
                    @SuppressLint("SimpleDateFormat") final SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    String tmpCacheName = getExternalCacheDir() + "/" + date.format(new Date(System.currentTimeMillis())) + ".jpg";
                    tmpFile = new File(tmpCacheName);

                    Intent intCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (Build.VERSION.SDK_INT >= 24) {
                        intCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(QuizEditActivity.this, "melvivio.stime.module.fileProvider", tmpFile));
                    } else {
                        intCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                    }

                    startActivityForResult(intCamera, PICK_FROM_CAMERA);

                    break;
                }
            }
        }
        else {
            toast(R.string.plz_accept_permission);
        }
    }

    /**
     * Turns a returned photo into a resized cache file for the current slot. It updates the new
     * and delete lists and shows the image; the cache file is what save uploads.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs every result through Debug.err, including cancelled ones.
        Debug.err("REQ:" + requestCode + ",RET:" + resultCode + ",DATA:" + data);

        // 앨범 불러오기 및 카메라 촬영 후에 이미지를 빠르게 불러오기 위해
        // 원본 파일을 복사하여서 화면 크기의 이미지를 생성한다.
        // 이 이미지를 화면에 뿌려주고 업로드 시 파라미터로 넘긴다.
        // 이 이미지는 삭제 시 삭제한다.
        if (resultCode == RESULT_OK) {
            // Non-OK results, such as a cancelled pick, change nothing, so the slot keeps its
            // previous image and lists.
            switch (requestCode) {
                case PICK_FROM_CAMERA:
                    // 카메라 화면에서 셔터를 누르면 파라미터가 없다.
                    // 그래서 촬영 전에 만들어 둔 임시경로를 불러온다.
                    try {
                        // The view is shown before processing, so it stays visible even if a later
                        // step throws into the catch below.
                        currentImageView.setVisibility(View.VISIBLE);

                        File destCacheFile = null;
                        Bitmap sizeBitmap = null;

                        // 1. 새로추가한 썸네일이 여기에 또 추가 될 시
                        if (newPhotoIndex.contains(currentIndex)) {
                            // A second pick in the same slot replaces the earlier new image, so
                            // only one new file per slot is ever uploaded.
                            int idx = newPhotoIndex.indexOf(currentIndex);
                            newPhotoIndex.remove(idx);
                            newPhoto.get(idx).delete();
                            newPhoto.remove(idx);
                        }

                        /**
                         * 추가 하는부분
                         */
                        destCacheFile = new File(app.getImgCacheDir() + "/" + tmpFile.getName());
                        // The resized copy goes to the app image cache under the temp file's name,
                        // bounded by Define.MAX_PHOTO_SIZE in both dimensions; the full-size
                        // capture is deleted afterwards.
                        sizeBitmap = Util.makeThumb(tmpFile, Define.MAX_PHOTO_SIZE, Define.MAX_PHOTO_SIZE);
                        Util.saveBitmapToFile(sizeBitmap, destCacheFile);

                        // The camera output in the external cache is no longer needed once the
                        // resized copy exists.
                        if (tmpFile.isFile()) {
                            tmpFile.delete();
                        }

                        // 2. 화면에 표시된 image가 바뀌면 oldPhoto에서 해당 photo 이름을 찾고 또한 delete목록으로 추가한다.
                        int oldIdx = oldPhotoIndex.indexOf(currentIndex);
                        // A server image replaced by a new one must be deleted on save. The
                        // contains check keeps a slot from being queued twice when it is replaced
                        // again.
                        if (oldIdx > -1 && !delPhotoIndex.contains(currentIndex)) {
                            delPhotoList.add(oldPhotoList.get(oldIdx));
                            delPhotoIndex.add(currentIndex);
                        }

                        // 3. 새로 추가된 사진은 새로추가된 Name 리스트에 넣는다.
                        newPhotoIndex.add(currentIndex);
                        // The index and file are appended together so both lists keep matching
                        // positions.
                        newPhoto.add(destCacheFile);

                        // 4. 리사이즈한 비트맵을 화면에 표시한다.
                        Glide.with(this).load(sizeBitmap).fitCenter().into(currentImageView);

                        // Same deferred relayout as in deleteImg, so the newly visible image is
                        // measured and drawn.
                        new Thread(new Runnable() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootArea.forceLayout();
                                        rootArea.requestLayout();
                                        rootArea.invalidate();
                                    }
                                });
                            }
                        }).start();
                    }
                    catch (Exception e) {
                        Debug.err(e);
                    }
                    break;

                // The gallery path works like the camera path, but it reads the source file from
                // the MediaStore entry the picker returned.
                case PICK_FROM_GALLERY:

                    try {
                        currentImageView.setVisibility(View.VISIBLE);

                        File targetFile = null;
                        File destCacheFile = null;

                        // 1. 새로추가한 썸네일이 여기에 또 추가 될 시
                        if (newPhotoIndex.contains(currentIndex)) {
                            // As with the camera, a previous new image in this slot is dropped and
                            // its cache file deleted.
                            int idx = newPhotoIndex.indexOf(currentIndex);
                            newPhotoIndex.remove(idx);
                            newPhoto.get(idx).delete();
                            newPhoto.remove(idx);
                        }

                        /**
                         * 추가 하는부분
                         */
                        // 선택한 이미지의 실제 경로를 가져온다.
                        String mediaPath = "";
                        // The DATA column holds the image's file path on the device. If the query
                        // returns no cursor, mediaPath stays empty.
                        Uri selectedImageUri = data.getData();
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                        if (cursor != null) {
                            try {
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                                // The picker returns a single item, so only the first row is read.
                                cursor.moveToFirst();

                                // /storage/sdcard/DCIM/100MEDIA/IMAG0017.jpg 이런식으로 들어옴.
                                mediaPath = cursor.getString(column_index);
                            } finally {
                                cursor.close();
                            }
                        }

                        // The cache copy keeps the source file's name, so it can be traced back to
                        // the picked picture.
                        targetFile = new File(mediaPath);

                        // 원본 파일명으로 캐시 디렉터리에 썸네일을 만든다.
                        destCacheFile = new File(app.getImgCacheDir() + "/" + targetFile.getName());

                        // Here makeThumb is called with a single size bound, unlike the camera
                        // path, which passes two.
                        final Bitmap thumb = Util.makeThumb(targetFile, Define.MAX_PHOTO_SIZE);
                        Util.saveBitmapToFile(thumb, destCacheFile);

                        // 2. 화면에 표시된 image가 바뀌면 oldPhoto에서 해당 photo 이름을 찾고 또한 delete목록으로 추가한다.
                        int oldIdx = oldPhotoIndex.indexOf(currentIndex);
                        // Same rule as the camera path: a replaced server image is queued for
                        // deletion once.
                        if (oldIdx > -1 && !delPhotoIndex.contains(currentIndex)) {
                            delPhotoList.add(oldPhotoList.get(oldIdx));
                            delPhotoIndex.add(currentIndex);
                        }

                        // onActivityResult already runs on the UI thread, so runOnUiThread runs
                        // this load immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(getApplicationContext()).load(thumb).fitCenter().into(currentImageView);
                            }
                        });

                        // 3. 새로 추가된 사진은 새로추가된 Name 리스트에 넣는다.
                        newPhotoIndex.add(currentIndex);
                        // The new file is recorded last, so an exception in an earlier step leaves
                        // the new-photo lists without an entry for this pick.
                        newPhoto.add(destCacheFile);
                    }
                    catch (Exception e) {
                        Debug.err(e);
                    }

                    break;
            }
        }
    }

    /**
     * Checks the inputs in a fixed order (question, survey text, choices, answer, network) and
     * stops at the first failure with a toast. It then builds the form parameters and image lists
     * and posts them off the UI thread.
     */
    private void save(String setNo) {
        String _question = Define.gtEnc(question.getText().toString().trim());

        // The emptiness test runs on the gtEnc result, not on the raw text.
        if(_question.isEmpty()){
            toast(R.string.plz_enter_question);
            return;
        }
        else {
            // 설문문제
            String _surveyQuestion = Define.gtEnc(survey.getText().toString().trim());
            // The survey text is required only for the two survey types; other types still send
            // whatever the survey field holds.
            if ((quizType.equals(getString(R.string.srv_sel)) ||
                        quizType.equals(getString(R.string.srv_wrd))) &&
                        _surveyQuestion.isEmpty()) {
                toast(R.string.plz_enter_survey);
                return;
            }

            String _choice = "";

            // 선택지
            int numChoice = 0;
            int i = 0;
            // A row counts when it has text or a visible image. Counted rows are renumbered
            // without gaps: text only in fields 1 and 3 gives "1.a:2.c", and numChoice ends at 2.
            for (EditText e : choices) {
                String _tmp = Define.gtEnc(e.getText().toString().trim());
                if (!_tmp.isEmpty() || choiceImgs.get(i).getVisibility() == View.VISIBLE) {
                    numChoice++;

                    if (!_choice.isEmpty()) {
                        _choice += ":";
                    }

                    // An image-only row still gets an entry with empty text, such as "2.", so its
                    // number stays in sequence.
                    _choice += String.format(Locale.getDefault(), "%d.%s", numChoice, _tmp);
                }

                i++;
            }

            // After the loops below, this is the 1-based position of the checked radio. If none is
            // checked, it ends at the list size (5 for choices, 2 for OX). Short answer leaves it
            // at 0.
            int finalChoice = 0;
            if (quizType.equals(getString(R.string.sel))) {
                if (numChoice < 2) {
                    toast(R.string.plz_enter_choice);
                    return;
                }

                // The loop stops at the first checked button, so finalChoice is that button's
                // position.
                for (RadioButton rb : radioButtons) {
                    finalChoice++;

                    if (rb.isChecked())
                        break;
                }

                // Rejects an unchecked answer or one past the number of counted choices. For
                // example, with 2 counted choices and the third button checked, 3 > 2 stops the
                // save.
                if (finalChoice > numChoice || !radioButtons.get(finalChoice - 1).isChecked()) {
                    toast(R.string.plz_confirm_answer);
                    return;
                }
            }
            else if (quizType.equals(getString(R.string.srv_sel))){
                if (numChoice < 2) {
                    toast(R.string.plz_enter_choice);
                    return;
                }

                // Survey types do not check the answer against the counted choices; an unchecked
                // group sends 5.
                for(RadioButton rb : radioButtons) {
                    finalChoice++;

                    if (rb.isChecked())
                        break;
                }
            }
            else if (quizType.equals(getString(R.string.srv_wrd))) {
                for (RadioButton rb : radioButtons) {
                    finalChoice++;

                    if (rb.isChecked())
                        break;
                }
            }
            else if (quizType.equals(getString(R.string.ox))) {
                // OX sends 1 for O and 2 for X, the same numbering setQuiz reads back.
                for (RadioButton rb : radioButtonsOX) {
                    finalChoice++;

                    if (rb.isChecked())
                        break;
                }
            }

            // 정답
            String _wrdAnswer = wrdAnswer.getText().toString().trim();
            // Only plain short answer requires an answer text; survey short answer sends the radio
            // position instead.
            if(quizType.equals(getString(R.string.wrd)) && _wrdAnswer.isEmpty()){
                toast(R.string.plz_enter_answer);
                return;
            }

            // 네트워크 연결 체크
            if (!Util.isNetworkAvailable(this)) {
                toast(R.string.plz_check_network);
                return;
            }

            String _point = point.getText().toString().trim();
            String _timeLimit = timelimit.getText().toString().trim();
            String _explain = Define.gtEnc(explain.getText().toString().trim());
            // The radio position is the default answer; short answer replaces it below with its
            // encoded text.
            String _answer = String.valueOf(finalChoice);
            String _grp = "";
            String _no = "";

            if (quizType.equals(getString(R.string.sel))) {
                _grp = "sel_1";
            } else if (quizType.equals(getString(R.string.wrd))) {
                // Each comma-separated answer is trimmed and encoded, then joined with ":". For
                // example "a, b" becomes gtEnc("a") + ":" + gtEnc("b").
                String[] answers = _wrdAnswer.split(",");
                _answer = "";
                for (String ans : answers) {
                    String tmp = Define.gtEnc(ans.trim());
                    if (_answer.isEmpty()) {
                        _answer = String.format("%s", tmp);
                    } else {
                        _answer += String.format(":%s", tmp);
                    }
                }

                _grp = "wrd_1";
            } else if (quizType.equals(getString(R.string.ox))){
                _grp = "ox_1";
            } else if (quizType.equals(getString(R.string.srv_sel))) {
                _grp = "srv_1:sel_1";
            } else if (quizType.equals(getString(R.string.srv_wrd))) {
                _grp = "srv_1:wrd_1";
            } else {
                // A label matching none of the five types sends an empty type and an empty answer.
                _answer = "";
            }

            // An empty quiz number is sent for a new quiz; in edit mode the quiz's own number is
            // sent.
            if (editmode)
                _no = quiz.getNo();

            final String url = BaseApp.getMetaData().getQuizActionUrl();

            // httpParams.get(0) is the mode entry, and the error logs below read it as the action
            // name.
            final ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
            httpParams.add(new BasicNameValuePair("mode", "save_quiz_in_set"));
            httpParams.add(new BasicNameValuePair("no", _no));
            httpParams.add(new BasicNameValuePair("qsetNo", setNo));
            httpParams.add(new BasicNameValuePair("open", "0"));
            httpParams.add(new BasicNameValuePair("point", _point));
            httpParams.add(new BasicNameValuePair("time", _timeLimit));
            httpParams.add(new BasicNameValuePair("type", _grp));
            httpParams.add(new BasicNameValuePair("explain", _explain));
            httpParams.add(new BasicNameValuePair("survey", _surveyQuestion));
            httpParams.add(new BasicNameValuePair("question", _question));
            httpParams.add(new BasicNameValuePair("example", _choice));
            httpParams.add(new BasicNameValuePair("answer", _answer));

            String delImg = "";

            // 1. 기존이미지 전달
            String tmpOldPhotoName = "";
            // lastExSlot is the last choice position (slot minus 2) already written into the old
            // example-image string; -1 means none yet.
            int lastExSlot = -1;
            i = 0;
            // Survey and question images are sent as separate old_ parameters. Choice images are
            // packed into one ";"-separated string with one position per choice, and empty
            // positions fill the gaps.
            for (String key : oldPhotoIndex) {
                String fileKey = fileKeys[Integer.valueOf(key)];

                if (fileKey.contains("ex")) {
                    if (!tmpOldPhotoName.isEmpty())
                        tmpOldPhotoName += ";";

                    // Trace with old choice images in slots "3" (A) and "5" (B). Slot "3" gives
                    // end 1 and writes ";A". Slot "5" first adds ";" and then, with end 3, writes
                    // ";B", giving ";A;;B", that is positions "", A, "", B. This only works
                    // because oldPhotoIndex is ascending.
                    int end = Integer.parseInt(key) - 2;
                    for (int j = lastExSlot + 1; j <= end; j++) {
                        if (j == end) {
                            tmpOldPhotoName += oldPhotoList.get(i);
                        }
                        else {
                            tmpOldPhotoName += ";";
                        }
                    }
                    lastExSlot = end;
                }
                else {
                    // For example slot "1" becomes old_question_img.
                    String paramName = String.format("old_%s", fileKey);
                    httpParams.add(new BasicNameValuePair(paramName, oldPhotoList.get(i)));
                }

                i++;
            }
            // NoImg와 Row를 연결하는 Key가 없으므로 그냥 순서대로 OldImg 전달한다.
            httpParams.add(new BasicNameValuePair("old_ex_imgs", tmpOldPhotoName));

            // 2. 삭제이미지 전달
            if (!delPhotoIndex.isEmpty()) {
                // Deleted choice images are joined with ";" in the order they were queued, without
                // position padding. Deleted survey and question images go as del_survey_img and
                // del_question_img.
                i = 0;

                for (String key : delPhotoIndex) {
                    String fileKey = fileKeys[Integer.valueOf(key)];

                    if (fileKey.contains("ex")) {
                        if (delImg.isEmpty()) {
                            delImg = delPhotoList.get(i);
                        }
                        else {
                            delImg += ";" + delPhotoList.get(i);
                        }
                    }
                    else {
                        String paramName = String.format("del_%s", fileKey);
                        httpParams.add(new BasicNameValuePair(paramName, delPhotoList.get(i)));
                    }

                    i++;
                }

                httpParams.add(new BasicNameValuePair("del_ex_imgs", delImg));
            }

            // The post runs off the UI thread. Both callbacks write error logs through
            // app.saveErrorLog with the resolved ip, the URL and the mode value.
            AsyncTask<Void, Void, String> action = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String resp = null;
                    String files = null;

                    try {
                        // A failed lookup throws into the catch, so the post is skipped and resp
                        // stays null, which onPostExecute reports as a failure.
                        ip = InetAddress.getByName("app-server.example").getHostAddress();

                        // Without metadata nothing is posted, resp stays null, and the save is
                        // reported as failed.
                        if (app.metaDataExist()) {
                            // 신규 파일 key 목록. newPhoto와 같은 순서로 전달해야 함
                            ArrayList<String> newPhotoList = new ArrayList<>();
                            // Keys follow newPhoto's order. For example, newPhotoIndex ["1","4"]
                            // gives ["question_img","ex_img_3"], matched position by position with
                            // the files.
                            for(String key : newPhotoIndex) {
                                newPhotoList.add(fileKeys[Integer.valueOf(key)]);
                            }

                            // 신규 생성 File List Upload
                            resp = Http2.post(url, httpParams, Util.getAuthCookie(app.getGSession()), newPhoto, newPhotoList);
                        }
                    }
                    catch (Exception e) {
                        Debug.err(e);
                        // The log text is the exception class, its message and the first stack
                        // frame.
                        files = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        app.saveErrorLog(QuizEditActivity.this, ip, url, httpParams.get(0).getValue(), files);
                    }

                    return resp;
                }

                // Runs on the UI thread after the post. The loading dialog is hidden first,
                // whatever the result.
                @Override
                protected void onPostExecute(String s) {
                    try {
                        // 프로그래스바 해제
                        hideLoadingDlg();

                        // s=="OK"
                        if (s != null && s.contains("OK")) {
                            // Any response containing "OK" counts as success; only then are the
                            // cache files deleted and the screen closed.
                            if (editmode) {
                                toast(R.string.quiz_edition_success);
                            } else {
                                toast(R.string.quiz_creation_success);
                            }

                            // 성공했으니 caching이미지 삭제한다.
                            clearCache();

                            // 성공하면 화면을 빠져나온다.
                            finish();
                        } else {
                            // On failure the screen stays open and the lists and cache files are
                            // kept, so the user can save again.
                            toast(R.string.quiz_creation_failed);
                            app.saveErrorLog(QuizEditActivity.this, ip, url, httpParams.get(0).getValue(), s);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        String files = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                        app.saveErrorLog(QuizEditActivity.this, ip, url, httpParams.get(0).getValue(), files);
                    }
                }
            };

            // The dialog is shown before the task starts so it is already up when onPostExecute
            // hides it. THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks.
            showLoadingDlg();
            action.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    // summary : 새로 추가한 캐시이미지 삭제
    private void clearCache() {
        // Deletes only this session's resized files; the null and isFile checks skip entries that
        // are already gone. Server images are not touched here.
        for (File f : newPhoto) {
            if (f != null && f.isFile()) {
                f.delete();
            }
        }
    }


    /**
     * Leaving always asks first. Quit deletes the new cache files and then calls the base handler,
     * which closes the screen; cancel keeps editing.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.quiz_edit_quit_confirm));
        builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // super is called through the outer class name, so the base back handling runs
                // instead of showing this dialog again.
                clearCache();
                QuizEditActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The save item starts save with the set number from the bundle. The toolbar's up arrow goes
     * through the same quit confirmation as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            save(setNo);
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, including ones this method does not handle.
        return true;
    }

    /**
     * The only_save menu provides the R.id.save item that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // summary : onConfigurationChanged
    // description : 화면회전 등 설정 변경 시 로그를 남김
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new configuration through Debug.err; the views and lists are left as they
        // are.
        super.onConfigurationChanged(newConfig);
        Debug.err(getClass(), "::onConfigurationChanged() " + newConfig);
    }
}
