/*
 * The logger SudLogger starts with: writes to android.util.Log at and above the level set.
 */
package loggerimpl;

import android.util.Log;

import tech.renlefen.gip.core.ISudLogger;

public class DefaultLogger implements ISudLogger {
    private int level = Log.VERBOSE;

    @Override
    public void setLogLevel(int level) {
        this.level = level;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        if (priority >= level) {
            Log.println(priority, tag, msg);
        }
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        log(priority, tag, msg + '\n' + Log.getStackTraceString(tr));
    }
}
