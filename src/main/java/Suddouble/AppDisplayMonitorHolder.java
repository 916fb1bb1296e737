package Suddouble;

public final class AppDisplayMonitorHolder {
    /**
     * The one app display monitor.
     */
    public static final AppDisplayMonitor INSTANCE = new AppDisplayMonitor();

    private AppDisplayMonitorHolder() {
    }
}
