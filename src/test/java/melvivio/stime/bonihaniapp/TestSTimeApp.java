package melvivio.stime.bonihaniapp;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric creates this in place of STimeApp (its name is "Test" + the manifest's application class): after each
 * test it closes the sockets and stops the session check that test left, so their threads don't fill the app's pools.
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
    }
}
