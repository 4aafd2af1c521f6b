package melvivio.stime;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper in step with the clock while the app's background work (network, sockets) goes on. */
public final class Wait {

    private Wait() { }

    /** Idles the main looper until the supplier gives a value other than null or false; fails after 15 s. */
    public static <T> T until(Supplier<T> value) {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("waited 15 s");
        return null;
    }

    /** The next activity the given one starts. */
    public static Intent started(Activity activity) {
        return until(() -> shadowOf(activity).getNextStartedActivity());
    }
}
