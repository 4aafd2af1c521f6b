package melvivio.stime.module.main;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.LocaleManager;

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
        BaseApp app = ready();
        TyaPreferencesActivity prefs = open(TyaPreferencesActivity.class, null);
        prefs.findViewById(R.id.languageChangeBtn).performClick();
        ShadowAlertDialog.getShownDialogs();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        assertEquals("ko", app.getInfoFromPrefDB("language"));
        assertEquals(LanguageChangeActivity.class.getName(), started(prefs).getComponent().getClassName());
        // A screen made afterwards is in the chosen language.
        assertEquals("ko", LocaleManager.setLocale(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
        LocaleManager.setNewLocale(app, "en");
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
