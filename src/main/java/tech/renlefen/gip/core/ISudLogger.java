/*
 * Logging sink with a settable level and priority-tagged messages, optionally carrying a
 * throwable.
 */
package tech.renlefen.gip.core;

public interface ISudLogger {
    void setLogLevel(int level);

    void log(int priority, String tag, String msg);

    void log(int priority, String tag, String msg, Throwable tr);
}
