package Suddouble;

/**
 * Listener of the app display monitor: told each new state (see AppDisplayMonitor).
 */
public interface AppDisplayListener {
    void onAppDisplayChanged(int state);
}
