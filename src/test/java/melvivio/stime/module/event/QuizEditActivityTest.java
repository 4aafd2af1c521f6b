package melvivio.stime.module.event;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static melvivio.stime.module.event.QuizListActivityTest.quizzesInSet;
import static melvivio.stime.module.event.QuizListActivityTest.scratchSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizEditActivityTest {

    @Test
    public void createsChoiceQuizAndEditsIt() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        String no = scratchSet(app, "Scratch Edit");
        Bundle message = new Bundle();
        message.putString("setNo", no);
        message.putString("point", "10");
        message.putString("timelimit", "5");
        QuizEditActivity edit = open(QuizEditActivity.class, message);

        ((EditText) edit.findViewById(R.id.questionText)).setText("Which is a planet?");
        ((EditText) edit.findViewById(R.id.choiceText1)).setText("Moon");
        ((EditText) edit.findViewById(R.id.choiceText2)).setText("Mars");
        ((RadioButton) edit.findViewById(R.id.radio2)).setChecked(true);
        ((EditText) edit.findViewById(R.id.explain)).setText("Mars is red. It has two moons.");
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(edit::isFinishing);

        ArrayList<HashMap<String, Object>> rows = new Gson().fromJson(quizzesInSet(app, no),
                new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        HashMap<String, Object> made = rows.get(rows.size() - 1);
        assertEquals("sel_1", made.get("type"));
        assertEquals("2", made.get("answer"));
        assertEquals("10", made.get("point"));

        message.putSerializable("quiz", new Quiz(made));
        QuizEditActivity again = open(QuizEditActivity.class, message);
        EditText question = again.findViewById(R.id.questionText);
        assertEquals("Which is a planet?", question.getText().toString());
        assertEquals("Mars", ((EditText) again.findViewById(R.id.choiceText2)).getText().toString());
        assertEquals("Mars is red. It has two moons.", ((EditText) again.findViewById(R.id.explain)).getText().toString());
        question.setText("Which one is a planet?");
        shadowOf(again).clickMenuItem(R.id.save);
        waitFor(again::isFinishing);
        assertTrue(quizzesInSet(app, no).contains("Which one is a planet?"));
    }

    private static ArrayList<HashMap<String, Object>> rows(BaseApp app, String no) throws Exception {
        return new Gson().fromJson(quizzesInSet(app, no), new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
    }

    @Test
    public void reopensWrittenAnswersAndSurveyChoicesAndSavesThemUnchanged() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        String no = scratchSet(app, "Scratch Reopen");
        String answers = Define.gtEnc("cat") + ":" + Define.gtEnc("dog"), cookie = Util.getAuthCookie(app.getGSession());
        String[][] stored = {{"wrd_1", "", answers, ""}, {"srv_1:sel_1", "1.Cat:2.Dog", "2", "Do you have a pet?"}};
        for (String[] q : stored)
            Http2.post(BaseApp.getMetaData().getQuizActionUrl(), new String[]{"mode", "save_quiz_in_set", "no", "", "qsetNo", no,
                    "type", q[0], "point", "10", "time", "5", "question", "Which pet?", "example", q[1], "answer", q[2], "explain", "", "survey", q[3]}, cookie);

        ArrayList<HashMap<String, Object>> rows = rows(app, no);
        for (int k = 2; k < 4; k++) {
            Bundle message = new Bundle();
            message.putString("setNo", no);
            message.putSerializable("quiz", new Quiz(rows.get(k)));
            QuizEditActivity edit = open(QuizEditActivity.class, message);
            if (k == 2) assertEquals("cat, dog", ((EditText) edit.findViewById(R.id.wrdAnswerText)).getText().toString());
            else assertEquals("Do you have a pet?", ((EditText) edit.findViewById(R.id.surveyText)).getText().toString());
            shadowOf(edit).clickMenuItem(R.id.save);
            waitFor(edit::isFinishing);
        }
        rows = rows(app, no);
        assertEquals(answers, rows.get(2).get("answer"));
        assertEquals("1.Cat:2.Dog", rows.get(3).get("example"));
        assertEquals("2", rows.get(3).get("answer"));
    }

    @Test
    public void keepsChoiceImagesWhenQuizWithQuestionImageIsSavedUnchanged() throws Exception {
        BaseApp app = signIn("alice@stime.example", "alice1234");
        String no = scratchSet(app, "Scratch Images");
        Http2.post(BaseApp.getMetaData().getQuizActionUrl(), new String[]{"mode", "save_quiz_in_set", "no", "", "qsetNo", no,
                "type", "sel_1", "point", "10", "time", "5", "question", "Which?", "example", "1.A:2.B", "answer", "1", "explain", "",
                "survey", "", "old_question_img", "q.jpg", "old_ex_imgs", "a.jpg;b.jpg"}, Util.getAuthCookie(app.getGSession()));

        Bundle message = new Bundle();
        message.putString("setNo", no);
        message.putSerializable("quiz", new Quiz(rows(app, no).get(2)));
        QuizEditActivity edit = open(QuizEditActivity.class, message);
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(edit::isFinishing);
        assertEquals("a.jpg;b.jpg", rows(app, no).get(2).get("ex_imgs"));
    }
}
