// Start glue, not a test: starts the stand-in servers, then runs the program under Robolectric, its host here, as
// Android starts it. Robolectric
// creates the manifest's Application (STimeApp); this starts the manifest's launcher activity, runs the main looper
// in step with the clock, starts each activity the app asks for, and prints each one that comes to the top with the
// texts it shows. Run by the README's start command; seconds to run: -Dstart.seconds (default 30); with
// -Dstart.login=<email>:<password> it types them into the login screen and taps its login button, as a member would.
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(StartProgram.Host.class)
public class StartProgram {

    /** Starts the stand-in servers before Robolectric creates the application, as they run before the app on a phone. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
            standin.Servers.start();
            try {
                javax.net.ssl.SSLContext.getDefault().createSSLEngine(); // the JDK's TLS set up before Robolectric adds Conscrypt
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new InitializationError(e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Deque<Activity> stack = new ArrayDeque<>();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String shown = "";
        String login = System.getProperty("start.login");
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 30);
        while (System.currentTimeMillis() < end) {
            if (next != null && next.getComponent() == null) System.out.println("INTENT " + next);
            else if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(cls, next).setup().get());
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
            while (!stack.isEmpty() && (stack.peek().isFinishing() || stack.peek().isDestroyed())) stack.pop();
            if (stack.isEmpty()) {
                if (next == null) break;
                continue;
            }
            Activity top = stack.peek();
            String now = top.getClass().getName() + " " + texts(top.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) now += " DIALOG " + texts(dialog.getWindow().getDecorView());
            if (!now.equals(shown)) System.out.println("SCREEN " + (shown = now));
            if (login != null && top.getClass().getSimpleName().equals("LoginActivity")) {
                String[] idPw = login.split(":", 2);
                ((TextView) top.findViewById(id(top, "idField"))).setText(idPw[0]);
                ((TextView) top.findViewById(id(top, "pwField"))).setText(idPw[1]);
                top.findViewById(id(top, "loginBtn")).performClick();
                login = null;
            }
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
