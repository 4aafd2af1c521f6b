package melvivio.stime.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.PhoneAuthStep1Activity;
import melvivio.stime.module.account.PhoneAuthStep2Activity;
import melvivio.stime.module.account.WithdrawalActivity;
import melvivio.stime.module.util.Http2;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the tests of the module base, accounts and main screens (on top of the event
 * area's EventTestSupport): fresh members made through uuser newAssociateMember, so that tests
 * which change an account leave the seeded ones alone, and following the screen a screen starts.
 */
public final class CoreTestSupport {

    private CoreTestSupport() {}

    private static int serial;

    /** A fresh, unique suffix for emails and phone numbers. */
    public static String unique() {
        return Long.toString(System.currentTimeMillis() % 100000000L) + (serial++);
    }

    /** Joins a member as the sign-up screen does and returns its email (password "pw1234"). */
    public static String newMember(String phone, String birthday, String guardianAgree) throws Exception {
        ready();
        String email = "m" + unique() + "@stime.example";
        String reply = Http2.get(BaseApp.getMetaData().getMemberManagementUrl(), new String[]{"mode", "newAssociateMember",
                "locale", "KR", "phone", phone, "uname", "New", "authCode", "", "email", email, "pw", "pw1234",
                "target_app", "ebsebsapp", "join_type", "", "birthday", birthday, "guardian_agree", guardianAgree}, null);
        assertTrue(reply, reply.contains("\"OK\""));
        return email;
    }

    /** Signs a fresh adult member in (with a phone) and returns the app. */
    public static BaseApp signInNew() throws Exception {
        String email = newMember("82-10" + unique(), "19900101", "0");
        return signIn(email, "pw1234");
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Waits for the screen the given one starts, starts it as Android would, and asserts its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = waitStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Authenticates a phone number on the phone screens the given one opens; step 2 sends the SMS on opening, the stand-in's code is 123456. */
    public static PhoneAuthStep2Activity authenticatePhone(Activity from, String number) {
        PhoneAuthStep1Activity step1 = next(from, PhoneAuthStep1Activity.class);
        ((EditText) step1.findViewById(R.id.emailField)).setText(number);
        step1.findViewById(R.id.phoneAuthBtn).performClick();
        PhoneAuthStep2Activity step2 = next(step1, PhoneAuthStep2Activity.class);
        waitForToast(step2.getString(R.string.auth_code_transfered));
        ((EditText) step2.findViewById(R.id.authCodeEditText)).setText("123456");
        step2.findViewById(R.id.authBtn).performClick();
        return step2;
    }

    /** Waits until the given screen starts another screen and returns its intent. */
    public static Intent waitStarted(Activity from) {
        Intent[] out = new Intent[1];
        waitFor(() -> (out[0] = started(from)) != null);
        return out[0];
    }

    public static void clickPositive() {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Once the app holds the join type the server stored: an email account's profile shows its email and password rows, its withdrawal screen the password field. */
    public static void assertEmailAccountRows(BaseApp app) {
        waitFor(() -> app.getInfoFromPrefDB("joinType") != null);
        AccountSettingActivity profile = open(AccountSettingActivity.class, null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.emailArea).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pwBtn).getVisibility());
        assertEquals(View.VISIBLE, open(WithdrawalActivity.class, null).findViewById(R.id.pwField).getVisibility());
    }
}
