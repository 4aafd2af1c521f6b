package melvivio.stime.module.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.account.CheckPermissionActivity;
import melvivio.stime.module.join.GuardianAgreeActivity;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    private static LoginActivity typeAndLogin(LoginActivity login, String id, String pw) {
        ((EditText) login.findViewById(R.id.idField)).setText(id);
        ((EditText) login.findViewById(R.id.pwField)).setText(pw);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void wrongPasswordIsReportedThenEmailSignsIn() {
        BaseApp app = ready();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        typeAndLogin(login, "bob@stime.example", "wrong");
        waitForToast(login.getString(R.string.invalid_account));
        assertEquals(null, started(login));

        typeAndLogin(login, "Bob@stime.example", "bob1234");
        Intent front = waitStarted(login);
        assertEquals(FrontPageActivity.class.getName(), front.getComponent().getClassName());
        assertEquals("BO2002", app.getMyCode());
        waitFor(app::isGtimeConnected);
    }

    @Test
    public void phoneNumberSignsIn() {
        BaseApp app = ready();
        LoginActivity login = typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "010-5555-6666", "carol1234");
        assertEquals(FrontPageActivity.class.getName(), waitStarted(login).getComponent().getClassName());
        assertEquals("carol@stime.example", app.getMyID());
    }

    @Test
    public void underFourteenNeedsGuardianConsentAtLogin() throws Exception {
        String kid = newMember("82-10" + unique(), "20150505", "0");
        ready();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = typeAndLogin(screen.get(), kid, "pw1234");

        // The server answers guardian_err: the app asks for the birthday, then for consent.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) birthday.findViewById(R.id.inputField)).setText("20150505");
        clickPositive();
        clickPositive();

        GuardianAgreeActivity agree = next(login, GuardianAgreeActivity.class);
        WebView web = agree.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/gt/stime/m/homepage/checkplus_main.php?email=" + android.net.Uri.encode(kid)));

        // The page's "Agree" calls GTApp.closeByWeb(): the consent is sent and the login goes on.
        Object bridge = shadowOf(web).getJavascriptInterface("GTApp");
        Method close = bridge.getClass().getDeclaredMethod("closeByWeb");
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(agree.isFinishing());
        screen.pause().resume();
        assertEquals(FrontPageActivity.class.getName(), waitStarted(login).getComponent().getClassName());
        assertEquals(kid, ready().getMyID());
    }

    @Test
    public void signUpPasswordFinderAndFacebookSignInStartFromLogin() {
        ready();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.joinBtn).performClick();
        assertEquals(CheckPermissionActivity.class.getName(), started(login).getComponent().getClassName());

        login.findViewById(R.id.pwFindBtn).performClick();
        Intent finder = started(login);
        assertEquals(Intent.ACTION_VIEW, finder.getAction());
        assertEquals("https://stime.example/gt/pw_finder/index.php", finder.getDataString());

        login.findViewById(R.id.facebookLoginBtn).performClick();
        assertEquals("com.facebook.FacebookActivity", started(login).getComponent().getClassName());
    }

    @Test
    public void guardianBundleSignsInAgainWithTheStoredAccount() throws Exception {
        String kid = newMember("82-10" + unique(), "20150505", "0");
        BaseApp app = ready();
        app.putInfoToPrefDB("email", kid);
        app.putInfoToPrefDB("password", "pw1234");
        app.defaultInfoInit();
        Bundle guardian = new Bundle();
        guardian.putString("guardian_err", "1");
        Intent intent = new Intent(app, LoginActivity.class).putExtra("guardian", guardian);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertEquals(kid, ((EditText) login.findViewById(R.id.idField)).getText().toString());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.inputField));
    }
}
