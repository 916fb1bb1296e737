/*
 * Static logging facade that forwards every call to one replaceable ISudLogger, starting with a
 * DefaultLogger. Each level method passes the matching android.util.Log priority.
 */
package tech.renlefen.gip.logger;

import android.util.Log;

import tech.renlefen.gip.core.ISudLogger;

import loggerimpl.DefaultLogger;

public class SudLogger {

    private static ISudLogger impl = new DefaultLogger();

    private SudLogger() {

    }

    public static void setLogLevel(int level) {
        // Applies only to the logger current at this call; a logger installed later through
        // setLogger does not receive this level from here.
        impl.setLogLevel(level);
    }

    public static void setLogger(ISudLogger logger) {
        // Null is ignored, so impl is never null and the level methods need no null check.
        if (logger != null) {
            impl = logger;
        }
    }

    public static void v(String tag, String msg) {
        impl.log(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        impl.log(Log.VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        impl.log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        impl.log(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        impl.log(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        impl.log(Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        impl.log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        impl.log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        impl.log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        impl.log(Log.ERROR, tag, msg, tr);
    }
}
