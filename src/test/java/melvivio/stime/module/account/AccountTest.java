package melvivio.stime.module.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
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
import melvivio.stime.module.util.ArrowButton;
import melvivio.stime.module.util.Http2;

import java.util.Map;

import static melvivio.stime.bonihaniapp.event.play.PlayActivityTest.dialog;
import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void editsTheNicknameAndKeepsTheGuardianConsent() throws Exception {
        BaseApp app = signIn(newMember("82-10" + unique(), "20150505", "1"), "pw1234");   // under 14, consent given
        AccountSettingActivity setting = open(AccountSettingActivity.class, null);
        setting.findViewById(R.id.nickArea).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.inputField)).setText("Renamed");
        clickPositive();
        waitFor(() -> serverSays(app, "\"uname\":\"Renamed\""));
        assertEquals("Renamed", app.getInfoFromPrefDB("nickname"));
        assertTrue(login(app.getMyID(), "pw1234").startsWith("LOGOK"));   // not asked for consent again
    }

    @Test
    public void showsAndEditsGenderBloodBirthdayAndRegion() {
        BaseApp app = signIn("ivy@stime.example", "ivy1234");
        Map<String, Object> stored = standin.Servers.store().member("ivy@stime.example");
        AccountSettingActivity setting = open(AccountSettingActivity.class, null);
        ArrowButton gender = setting.findViewById(R.id.genderBtn), blood = setting.findViewById(R.id.bloodBtn);
        ArrowButton birthday = setting.findViewById(R.id.birthdayBtn), region = setting.findViewById(R.id.regionBtn);
        // the zip code's name comes from the server, then whether the region has addresses to search
        waitFor(() -> "Seoul Gangnam-gu Yeoksam-dong".equals(region.getValue())
                && !shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(setting.getString(R.string.female) + " A 19900101", gender.getValue() + " " + blood.getValue() + " " + birthday.getValue());

        gender.performClick();
        shadowOf(dialog(setting.getString(R.string.gender))).clickOnItem(0);   // male
        waitFor(() -> "M".equals(stored.get("gender")));
        blood.performClick();
        shadowOf(dialog(setting.getString(R.string.blood_type))).clickOnItem(2);   // AB
        waitFor(() -> "AB".equals(stored.get("blood")));
        birthday.performClick();
        AlertDialog birth = dialog(setting.getString(R.string.plz_enter_birth));
        ((EditText) birth.findViewById(R.id.inputField)).setText("19950707");
        birth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "19950707".equals(stored.get("birthday")));
        region.performClick();
        AlertDialog find = dialog(setting.getString(R.string.plz_enter_addr));
        ((EditText) find.findViewById(R.id.inputField)).setText("Haeundae");
        find.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(dialog(setting.getString(R.string.zipchoice))).clickOnItem(0);
        waitFor(() -> "48058".equals(stored.get("zipcode")));

        assertEquals("Busan Haeundae-gu U-dong", region.getValue());
        assertEquals("M AB 19950707 48058", app.getInfoFromPrefDB("gender") + " " + app.getInfoFromPrefDB("blood") + " "
                + app.getInfoFromPrefDB("birthday") + " " + app.getInfoFromPrefDB("zipcode"));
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
        app.putInfoToPrefDB("joinType", ":0:0:0");   // an email account, as the sign-up screen stores it
        String email = app.getMyID();
        WithdrawalActivity withdrawal = open(WithdrawalActivity.class, null);
        EditText password = withdrawal.findViewById(R.id.pwField);
        password.setText("wrong");
        withdrawal.findViewById(R.id.withdrawBtn).performClick();
        clickPositive();
        dialog(withdrawal.getString(R.string.withdraw_failed));   // the typed password is what the server checks

        password.setText("pw1234");
        withdrawal.findViewById(R.id.withdrawBtn).performClick();
        clickPositive();
        Intent next = waitStarted(withdrawal);
        assertEquals(BasicAgreeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app.getInfoFromPrefDB("code"));
        assertTrue(login(email, "pw1234").startsWith("LOGERR"));
    }

    @Test
    public void aSocialAccountWithdrawsWithItsStoredPassword() throws Exception {
        BaseApp app = signInNew();
        app.putInfoToPrefDB("joinType", "ka");   // a bare provider code, as a phone check of a Kakao account stores it
        WithdrawalActivity withdrawal = open(WithdrawalActivity.class, null);
        assertEquals(View.GONE, withdrawal.findViewById(R.id.pwField).getVisibility());
        withdrawal.findViewById(R.id.withdrawBtn).performClick();
        clickPositive();
        assertEquals(BasicAgreeActivity.class.getName(), waitStarted(withdrawal).getComponent().getClassName());
    }

    @Test
    public void changesThePhoneNumber() throws Exception {
        BaseApp app = signInNew();
        grantAll();
        String number = "10" + unique();
        AccountSettingActivity setting = open(AccountSettingActivity.class, null);
        setting.findViewById(R.id.phoneBtn).performClick();
        PhoneAuthStep2Activity step2 = authenticatePhone(setting, number);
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
        PhoneAuthStep2Activity step2 = authenticatePhone(login, number);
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
