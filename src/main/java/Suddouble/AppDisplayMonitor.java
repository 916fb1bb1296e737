/*
 * The app display monitor: follows the app's activities being started and stopped, and tells its
 * listeners when the app goes to the foreground (1) or the background (2). Until the first change
 * the state is 3, not yet known, which counts as foreground.
 */
package Suddouble;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppDisplayMonitor implements Application.ActivityLifecycleCallbacks {
    public int state = 3;
    public final List<AppDisplayListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedActivities;

    /**
     * Follows the activities of this application; a second call for the same one does nothing.
     */
    public void follow(Application app) {
        if (app == application) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    private void change(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        for (AppDisplayListener listener : listeners) {
            listener.onAppDisplayChanged(state);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        change(1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before the monitor followed the app is stopped without a start.
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0) {
            change(2);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
