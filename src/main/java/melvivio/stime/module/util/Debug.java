package melvivio.stime.module.util;

/**
 * Static logging entry points and two flags. Every log and err overload has an empty body, so
 * calls run and return without output. BETA and DEBUG are compile-time false constants, which lets
 * the compiler drop code guarded by them.
 */
public class Debug
{
    public static final boolean BETA = false;
    public static final boolean DEBUG = false;

    private static final String TAG = "tya";

    public static void videoLog(String title, String text) {

    }

    public static void longLog(String method, String msg) {
    }

    public static void longErr(String msg) {
    }

    public static void err(String msg, Throwable throwable) {
    }

    public static void log(Class clazz, Object object) {
    }

    public static void err(Object object) {
    }

    public static void err(Class clazz, String log) {
    }

    public static void err(Exception e) {
    }

    public static void log(CharSequence cs) {
    }

    public static void log(Exception e) {
    }

    public static void log(String text) {
    }
}
