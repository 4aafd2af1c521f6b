package melvivio.stime.bonihaniapp;

import android.os.Looper;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import melvivio.stime.module.util.HttpAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates this in place of STimeApp (its name is "Test" + the manifest's application class): after each
 * test it closes the sockets and stops the session check that test left, so their threads don't fill the app's pools,
 * and lets the requests still under way answer to this test's screens rather than to the next test's looper.
 */
public class TestSTimeApp extends STimeApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) { }

    @Override
    public void prepareTest(Object test) { }

    @Override
    public void afterTest(Method method) {
        setIsReconn(true);
        clearConnections();
        stopUcheck();
        for (int i = 0; i < 50 && requestsUnderWay(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean requestsUnderWay() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement call : stack)
                if (call.getClassName().equals(HttpAsyncTask.class.getName()) && call.getMethodName().equals("doInBackground")) return true;
        return false;
    }
}
