package melvivio.stime.module.main;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import melvivio.stime.module.R;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Program info with the terms and licences, and the inquiry screen (started by nothing in the app). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    private static String popupText(TyaInfoActivity info) throws Exception {
        Field f = TyaInfoActivity.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        return ((TextView) ((PopupWindow) f.get(info)).getContentView().findViewById(R.id.contentText)).getText().toString();
    }

    @Test
    public void showsTermsAndOpenSourceLicence() throws Exception {
        ready();
        TyaInfoActivity info = open(TyaInfoActivity.class, null);
        waitFor(() -> info.findViewById(R.id.usageRuleBtn).performClick() && popupWindowShown(info));
        assertTrue(popupText(info).length() > 20);

        info.findViewById(R.id.openSourceLicenseBtn).performClick();
        assertTrue(popupText(info).contains("Apache"));
    }

    private static boolean popupWindowShown(TyaInfoActivity info) {
        try {
            Field f = TyaInfoActivity.class.getDeclaredField("popupWindow");
            f.setAccessible(true);
            return f.get(info) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void inquiryDialsAndCopiesTheHelpAddress() {
        ready();
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        TyaQnAActivity qna = open(TyaQnAActivity.class, null);
        qna.findViewById(R.id.qnaCall).performClick();
        Intent dial = started(qna);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-000-0000", dial.getDataString());

        qna.findViewById(R.id.qnaLetter).performClick();
        ClipboardManager clip = (ClipboardManager) qna.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(qna.getString(R.string.tyahelp), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
