package melvivio.stime.bonihaniapp;

import android.webkit.WebView;

import java.lang.reflect.Method;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.event.EventTestSupport;
import melvivio.stime.module.main.PopUpNoticeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the app-shell tests. */
public final class AppTestSupport {

    private AppTestSupport() {}

    /** Metadata loaded and a member stored on the device from an earlier sign-in, as the app finds it at start. */
    public static BaseApp storedMember(String email, String password, String code) {
        BaseApp app = EventTestSupport.ready();
        app.putInfoToPrefDB("email", email);
        app.putInfoToPrefDB("password", password);
        app.putInfoToPrefDB("code", code);
        return app;
    }

    /** Closes the test's sockets for good (no sign-in again), so an earlier test's app cannot take the member's session over. */
    public static void closeApp() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        app.setIsReconn(true);
        app.clearConnections();
        app.stopUcheck();
    }

    /** The front page once it has loaded the main page data and shown the stand-in's pop-up notice. */
    public static FrontPageActivity frontPage() {
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        assertEquals(PopUpNoticeActivity.class.getName(), Wait.started(front).getComponent().getClassName());
        return front;
    }

    /** Calls a method of the object a WebView exposes to its page as GTApp, as the page's script would. */
    public static void call(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("GTApp");
        for (Method m : bridge.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        throw new AssertionError("GTApp has no " + name);
    }

    /** As call, but on a thread of its own, as a WebView runs its page's calls; what the call throws fails the test. */
    public static void callFromPage(WebView web, String name, Object... args) throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call(web, name, args);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) throw new AssertionError("GTApp." + name + " failed on the page's thread", thrown[0]);
    }
}
