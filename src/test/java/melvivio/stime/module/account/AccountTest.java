package melvivio.stime.module.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.Http2;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account screens a signed-in member opens from the "more" page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    private static String login(String email, String pw) throws Exception {
        return Http2.get(BaseApp.getMetaData().getRelayUrl(), new String[]{"email", email, "pw", pw}, null);
    }

    private static boolean serverSays(BaseApp app, String text) {
        try {
            return Http2.get(BaseApp.getMetaData().getMemberManagementUrl(), new String[]{"mode", "userInfo", "uid", app.getMyID()}, null).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void editsTheNickname() throws Exception {
        BaseApp app = signInNew();
        AccountSettingActivity setting = open(AccountSettingActivity.class, null);
        setting.findViewById(R.id.nickArea).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.inputField)).setText("Renamed");
        clickPositive();
        waitFor(() -> serverSays(app, "\"uname\":\"Renamed\""));
        assertEquals("Renamed", app.getInfoFromPrefDB("nickname"));
    }

    @Test
    public void changesThePassword() throws Exception {
        BaseApp app = signInNew();
        AccountPasswordResetActivity reset = open(AccountPasswordResetActivity.class, null);
        ((EditText) reset.findViewById(R.id.currentPassword)).setText("pw1234");
        ((EditText) reset.findViewById(R.id.newPassword)).setText("next5678");
        ((EditText) reset.findViewById(R.id.newPasswordConfirm)).setText("next5678");
        reset.findViewById(R.id.save).performClick();
        waitFor(() -> "next5678".equals(app.getInfoFromPrefDB("password")));
        assertTrue(login(app.getMyID(), "next5678").startsWith("LOGOK"));
    }

    @Test
    public void turnsTheAccountIntoAnotherEmailAccount() throws Exception {
        BaseApp app = signInNew();
        String email = "moved" + unique() + "@stime.example";
        AccountRegistActivity regist = open(AccountRegistActivity.class, null);
        ((EditText) regist.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) regist.findViewById(R.id.passwordEditText)).setText("moved123");
        ((EditText) regist.findViewById(R.id.passwordConfirmEditText)).setText("moved123");
        regist.findViewById(R.id.joinBtn).performClick();
        assertEquals(FrontPageActivity.class.getName(), waitStarted(regist).getComponent().getClassName());
        assertEquals(email, app.getMyID());
    }

    @Test
    public void withdrawsAndStartsOverAtTheTerms() throws Exception {
        BaseApp app = signInNew();
        String email = app.getMyID();
        WithdrawalActivity withdrawal = open(WithdrawalActivity.class, null);
        ((EditText) withdrawal.findViewById(R.id.pwField)).setText("pw1234");
        withdrawal.findViewById(R.id.withdrawBtn).performClick();
        clickPositive();
        Intent next = waitStarted(withdrawal);
        assertEquals(BasicAgreeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app.getInfoFromPrefDB("code"));
        assertTrue(login(email, "pw1234").startsWith("LOGERR"));
    }

    @Test
    public void changesThePhoneNumber() throws Exception {
        BaseApp app = signInNew();
        grantAll();
        String number = "10" + unique();
        AccountSettingActivity setting = open(AccountSettingActivity.class, null);
        setting.findViewById(R.id.phoneBtn).performClick();
        PhoneAuthStep1Activity step1 = next(setting, PhoneAuthStep1Activity.class);
        ((EditText) step1.findViewById(R.id.emailField)).setText(number);
        step1.findViewById(R.id.phoneAuthBtn).performClick();
        PhoneAuthStep2Activity step2 = next(step1, PhoneAuthStep2Activity.class);
        waitForToast(step2.getString(R.string.auth_code_transfered));
        ((EditText) step2.findViewById(R.id.authCodeEditText)).setText("123456");
        step2.findViewById(R.id.authBtn).performClick();
        assertEquals(AccountSettingActivity.class.getName(), waitStarted(step2).getComponent().getClassName());
        assertEquals("82-" + number, app.getInfoFromPrefDB("phone"));
        assertTrue(login(app.getMyID(), "pw1234").contains(":82-" + number + ":"));
    }

    @Test
    public void connectedServicesListTheLinkedOnes() {
        BaseApp app = ready();
        app.putInfoToPrefDB("joinType", "0:1:0:1");
        TyaConnectedServiceActivity services = open(TyaConnectedServiceActivity.class, null);
        assertEquals(2, ((ViewGroup) services.findViewById(R.id.serviceListArea)).getChildCount());
    }

    @Test
    public void reRegistersAMissingPhoneAtLoginAndRewardsTheInviter() throws Exception {
        String email = newMember("", "19900101", "0");
        grantAll();
        String inviter = login(newMember("82-10" + unique(), "19900101", "0"), "pw1234").split(";")[2].split(":")[2];
        ready().setRecommendationCode(inviter);   // the "inviter" of the link that opened the app
        melvivio.stime.module.login.LoginActivity login = org.robolectric.Robolectric.buildActivity(melvivio.stime.module.login.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.idField)).setText(email);
        ((EditText) login.findViewById(R.id.pwField)).setText("pw1234");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        clickPositive();

        String number = "10" + unique();
        PhoneAuthStep1Activity step1 = next(login, PhoneAuthStep1Activity.class);
        ((EditText) step1.findViewById(R.id.emailField)).setText(number);
        step1.findViewById(R.id.phoneAuthBtn).performClick();
        PhoneAuthStep2Activity step2 = next(step1, PhoneAuthStep2Activity.class);
        waitForToast(step2.getString(R.string.auth_code_transfered));
        ((EditText) step2.findViewById(R.id.authCodeEditText)).setText("123456");
        step2.findViewById(R.id.authBtn).performClick();
        waitFor(() -> login(email).contains(":82-" + number + ":"));

        // Signed in again from the phone step: the inviter's reward is asked for.
        String reward = step2.getString(R.string.inviter_acquire_success);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && reward.contentEquals(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    private static String login(String email) {
        try {
            return login(email, "pw1234");
        } catch (Exception e) {
            return "";
        }
    }
}
