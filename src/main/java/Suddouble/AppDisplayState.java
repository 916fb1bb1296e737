/*
 * Maps the display states of AppDisplayMonitor to words for logs. Any other code is printed as its
 * number, so 7 gives "7".
 */
package Suddouble;

public final class AppDisplayState {
    private AppDisplayState() {
    }

    /**
     * The name of a display state, for logs.
     */
    public static String name(int state) {
        switch (state) {
            case 1:
                return "foreground";
            case 2:
                return "background";
            case 3:
                return "unknown";
            default:
                return String.valueOf(state);
        }
    }
}
