/*
 * Helpers for the main thread. They tell whether the caller runs on it and post tasks to its
 * queue, at once or after delayMillis, through a new Handler each time.
 */
package tech.renlefen.gip.base;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static boolean checkUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postUITask(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayedUITask(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
