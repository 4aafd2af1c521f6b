package melvivio.stime.module.main;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TyaPreferencesActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void changesLanguage() {
        ready();
        String[] titles = {"설정", "Settings"};
        for (int which = 0; which < titles.length; which++) {
            TyaPreferencesActivity prefs = open(TyaPreferencesActivity.class, null);
            prefs.findViewById(R.id.languageChangeBtn).performClick();
            org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            assertEquals(LanguageChangeActivity.class.getName(), started(prefs).getComponent().getClassName());
            // A screen made afterwards is in the chosen language.
            TextView title = open(TyaPreferencesActivity.class, null).findViewById(R.id.toolbarTitle);
            String expected = titles[which];
            waitFor(() -> expected.equals(title.getText().toString()));
        }
    }

    @Test
    public void turnsSoundEffectsAndBgmOff() {
        ready();
        TyaPreferencesActivity prefs = open(TyaPreferencesActivity.class, null);
        ((CheckBox) prefs.findViewById(R.id.muteSE)).setChecked(false);
        ((CheckBox) prefs.findViewById(R.id.muteBGM)).setChecked(false);
        assertTrue(prefs.getSharedPreferences("MUTE_STATE", Context.MODE_PRIVATE).getBoolean("isMuteSE", false));
        assertTrue(prefs.getSharedPreferences("MUTE_STATE", Context.MODE_PRIVATE).getBoolean("isMuteBGM", false));

        ((CheckBox) prefs.findViewById(R.id.muteBGM)).setChecked(true);
        assertFalse(prefs.getSharedPreferences("MUTE_STATE", Context.MODE_PRIVATE).getBoolean("isMuteBGM", true));
    }

    private static boolean servedPush(BaseApp app, String value) {
        return value.equals(standin.Servers.store().member(app.getMyID()).get("push_all"));
    }

    @Test
    public void turnsPushOnAndOff() throws Exception {
        BaseApp app = signInNew();
        // Stored off: loading it leaves the box unchecked, so the screen sends nothing until it is tapped.
        standin.Servers.store().member(app.getMyID()).put("push_all", "0");
        TyaPreferencesActivity prefs = open(TyaPreferencesActivity.class, null);
        CheckBox push = prefs.findViewById(R.id.mutePush);
        waitFor(() -> push.getText().toString().contains(prefs.getString(R.string.off_state)));
        push.setChecked(true);
        waitFor(() -> servedPush(app, "1"));
        push.setChecked(false);
        waitFor(() -> servedPush(app, "0"));
    }
}
