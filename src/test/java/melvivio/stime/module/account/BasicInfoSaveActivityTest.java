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

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.util.Http2;
import melvivio.stime.module.util.Util;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoSaveActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void savesTheBirthdayAnEventAsksForThenJoinsIt() throws Exception {
        BaseApp app = signInNew();
        // Event 1 asks for the birthday (basic_info "birth"), as EventDetailActivity loads it.
        String info = Http2.get(BaseApp.getMetaData().getEventActionUrl(), new String[]{"mode", "roomInfo", "roomNo", "1"},
                Util.getAuthCookie(app.getGSession()));
        HashMap<String, Object> map = new Gson().fromJson(info, new TypeToken<HashMap<String, Object>>() {}.getType());
        app.setEvent(new Event(map));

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
}
