package melvivio.stime.module.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.main.BaseActivity;
import melvivio.stime.module.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the event-area tests: the stand-in servers and metadata, signing in through the
 * app's own login (login.php and the lobby socket), opening a fragment the way MainActivity is
 * started, and waiting on the main looper while background requests run.
 */
public final class EventTestSupport {

    private EventTestSupport() {}

    public static BaseApp app() {
        return (BaseApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in servers and waits for the app's metadata. */
    public static BaseApp ready() {
        standin.Servers.start();
        BaseApp app = app();
        if (!app.metaDataExist()) {
            app.loadMetaData();
            waitFor(app::metaDataExist);
        }
        return app;
    }

    /** Signs in as the app does, with a screen of the app on top, and waits for the lobby socket. */
    public static BaseApp signIn(String email, String password) {
        BaseApp app = ready();
        Robolectric.buildActivity(BaseActivity.class).setup();
        app.memberLogin(email, password);
        waitFor(() -> app.getGSession() != null && app.isGtimeConnected());
        return app;
    }

    /** Starts MainActivity with a fragment as its first page, as the app's callers do. */
    public static MainActivity openPage(Class<?> fragment, Bundle args) {
        Bundle message = new Bundle(args);
        message.putSerializable("targetCls", fragment);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("message", message);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Starts an activity with its extras in a Bundle under "message", as BaseActivity.push does. */
    public static <T extends Activity> T open(Class<T> cls, Bundle message) {
        Intent intent = new Intent(app(), cls);
        if (message != null) intent.putExtra("message", message);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the given one started, or null. */
    public static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The clock moves with real time, so posted delays and frames run as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        idle();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** True when a shown view under root has exactly this text. */
    public static boolean shows(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** Position of the first row of the list whose view shows this text, or -1. */
    public static int rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) return i;
        return -1;
    }

    /** Long-presses a row as the list would. */
    public static void longPress(AdapterView<?> list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
    }
}
