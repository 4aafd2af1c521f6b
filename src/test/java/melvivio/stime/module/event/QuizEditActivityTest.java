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
        question.setText("Which one is a planet?");
        shadowOf(again).clickMenuItem(R.id.save);
        waitFor(again::isFinishing);
        assertTrue(quizzesInSet(app, no).contains("Which one is a planet?"));
    }
}
