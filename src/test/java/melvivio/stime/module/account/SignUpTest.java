package melvivio.stime.module.account;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.join.MemberJoinActivity;
import melvivio.stime.module.util.SlangUtil;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign-up from the permission screen: terms, phone number, SMS code, then the member form. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void signsUpWithPhoneAuthentication() throws Exception {
        BaseApp app = ready();
        grantAll();
        String number = "10" + unique(), email = "new" + unique() + "@stime.example";

        CheckPermissionActivity permission = open(CheckPermissionActivity.class, null);
        permission.findViewById(R.id.permissionAllowBtn).performClick();
        clickPositive();

        BasicAgreeActivity agree = next(permission, BasicAgreeActivity.class);
        ((CheckBox) agree.findViewById(R.id.serviceAgreeCheckBox)).setChecked(true);
        ((CheckBox) agree.findViewById(R.id.privacyAgreeCheckBox)).setChecked(true);
        agree.findViewById(R.id.termsAgreeBtn).performClick();
        clickPositive();

        PhoneAuthStep2Activity step2 = authenticatePhone(agree, number);

        MemberJoinActivity join = next(step2, MemberJoinActivity.class);
        waitFor(() -> SlangUtil.checkSlangTxt("idiot"));
        ((EditText) join.findViewById(R.id.nicknameField)).setText("idiot");
        ((EditText) join.findViewById(R.id.emailField)).setText("alice@stime.example");
        ((EditText) join.findViewById(R.id.pwField)).setText("new1234");
        ((EditText) join.findViewById(R.id.pwConfirmField)).setText("new1234");
        join.findViewById(R.id.joinBirthdayBtn).performClick();
        Field picker = MemberJoinActivity.class.getDeclaredField("popupWindow");
        picker.setAccessible(true);
        ((PopupWindow) picker.get(join)).getContentView().findViewById(R.id.joinDateOkBtn).performClick();
        join.findViewById(R.id.joinBtn).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // the slang filter

        ((EditText) join.findViewById(R.id.nicknameField)).setText("Newbie");
        join.findViewById(R.id.joinBtn).performClick();
        TextView emailCheck = join.findViewById(R.id.joinEmailCheckText);
        waitFor(() -> join.getString(R.string.register_already_email_join_err).contentEquals(emailCheck.getText()));

        ((EditText) join.findViewById(R.id.emailField)).setText(email);
        join.findViewById(R.id.joinBtn).performClick();
        assertEquals(FrontPageActivity.class.getName(), waitStarted(join).getComponent().getClassName());
        assertEquals(email, app.getMyID());
        assertEquals("82-" + number, app.getInfoFromPrefDB("phone"));
        assertEquals("20000101", app.getInfoFromPrefDB("birthday"));

        // The front page's "more" tab takes the join type the server stored: an email account's rows stay.
        melvivio.stime.bonihaniapp.AppTestSupport.frontPage().moveToTab(FrontPageActivity.MORE_F);
        assertEmailAccountRows(app);
    }

    @Test
    public void kakaoSignUpWithATakenPhoneReAuthenticatesAndTakesTheKakaoPhoto() throws Exception {
        String number = "10" + unique();
        newMember("82-" + number, "19900101", "0");
        BaseApp app = ready();
        grantAll();
        // What LoginActivity keeps when Kakao answers, then the data PhoneAuthStep2 hands to the member form.
        app.putInfoToPrefDB("kakaoProfile", "https://img.stime.example/gt/data/image/kakao_profile.png");
        Bundle social = new Bundle();
        String[] kv = {"phone", number, "country", "KR", "countryCode", "82", "authCode", "123456", "locale", "KR",
                "joinType", "ka:0:0:0", "email", "kay" + unique() + "@stime.example", "userName", "Kay", "userId", "77"};
        for (int i = 0; i < kv.length; i += 2) social.putString(kv[i], kv[i + 1]);

        MemberJoinActivity join = open(MemberJoinActivity.class, social);
        assertEquals("Kay", ((EditText) join.findViewById(R.id.nicknameField)).getText().toString());
        join.findViewById(R.id.joinBirthdayBtn).performClick();
        Field picker = MemberJoinActivity.class.getDeclaredField("popupWindow");
        picker.setAccessible(true);
        ((PopupWindow) picker.get(join)).getContentView().findViewById(R.id.joinDateOkBtn).performClick();
        join.findViewById(R.id.joinBtn).performClick();

        // The phone belongs to another member: the app offers to authenticate it again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        clickPositive();
        PhoneAuthStep2Activity step2 = authenticatePhone(join, number);

        assertEquals(FrontPageActivity.class.getName(), waitStarted(step2).getComponent().getClassName());
        waitFor(() -> standin.Servers.store().files.containsKey("gt_" + app.getMyCode() + ".jpg"));
    }
}
