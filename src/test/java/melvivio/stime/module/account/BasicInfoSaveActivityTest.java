package melvivio.stime.module.account;

import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoSaveActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    /** Event 1 as EventDetailActivity loads it, asking for the given basic details (basic_info). */
    private static void setEvent(BaseApp app, String basicInfo) throws Exception {
        String info = Http2.get(BaseApp.getMetaData().getEventActionUrl(), new String[]{"mode", "roomInfo", "roomNo", "1"},
                Util.getAuthCookie(app.getGSession()));
        HashMap<String, Object> map = new Gson().fromJson(info, new TypeToken<HashMap<String, Object>>() {}.getType());
        map.put("basic_info", basicInfo);
        app.setEvent(new Event(map));
    }

    @Test
    public void savesTheBirthdayAnEventAsksForThenJoinsIt() throws Exception {
        BaseApp app = signInNew();
        setEvent(app, "birth");

        Bundle message = new Bundle();
        message.putBoolean("isEventDetail", true);
        BasicInfoSaveActivity save = open(BasicInfoSaveActivity.class, message);
        save.findViewById(R.id.birthdayBtn).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.inputField)).setText("19950303");
        clickPositive();
        save.findViewById(R.id.saveBtn).performClick();

        waitFor(() -> app.getEvent().getID().equals(app.getStEventID()));
        assertTrue(Http2.get(BaseApp.getMetaData().getRelayUrl(), new String[]{"email", app.getMyID(), "pw", "pw1234"}, null).contains(";19950303:"));
    }

    @Test
    public void savingTheBloodTypeKeepsTheBirthday() throws Exception {
        BaseApp app = signInNew();   // born 19900101, no blood type yet
        setEvent(app, "blood");
        BasicInfoSaveActivity save = open(BasicInfoSaveActivity.class, null);
        save.findViewById(R.id.bloodBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // B
        save.findViewById(R.id.saveBtn).performClick();
        Map<String, Object> stored = standin.Servers.store().member(app.getMyID());
        waitFor(() -> "B".equals(stored.get("blood")));
        assertEquals("19900101", stored.get("birthday"));
    }
}
