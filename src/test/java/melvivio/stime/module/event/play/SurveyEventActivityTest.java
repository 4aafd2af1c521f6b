package melvivio.stime.module.event.play;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.EventTestSupport;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyEventActivityTest {

    @Test
    public void answersSurveyAlongItsBranch() throws Exception {
        BaseApp app = EventTestSupport.signIn("carol@stime.example", "carol1234");
        Bundle message = new Bundle();
        message.putString("survey_no", "1");
        SurveyEventActivity survey = EventTestSupport.open(SurveyEventActivity.class, message);
        TextView question = survey.findViewById(R.id.surveyText);
        EventTestSupport.waitFor(() -> "Do you enjoy the club?".contentEquals(question.getText()));

        // "Yes" leads to the text question that hangs under choice 1.
        ((LinearLayout) survey.findViewById(R.id.multipleArea)).getChildAt(0).performClick();
        survey.findViewById(R.id.phoneAuthBtn).performClick();
        assertEquals("What do you like most?", question.getText().toString());
        ((EditText) survey.findViewById(R.id.textBox)).setText("The people");
        survey.findViewById(R.id.phoneAuthBtn).performClick();

        assertEquals("Rate this month's book", question.getText().toString());
        RadioGroup scores = survey.findViewById(R.id.radioGroup);
        assertEquals("Great", ((TextView) scores.getChildAt(6)).getText().toString());
        scores.getChildAt(6).performClick();
        survey.findViewById(R.id.finishBtn).performClick();

        EventTestSupport.waitFor(survey::isFinishing);
        assertEquals(survey.getString(R.string.survey_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
        String entrant = Http2.get(BaseApp.getMetaData().getSurveyAnswerActionUrl(),
                new String[]{"mode", "checkEntrant", "mno", "1", "ucode", app.getMyCode()}, Util.getAuthCookie(app.getGSession()));
        assertTrue(entrant.contains("\"1\""));
    }
}
