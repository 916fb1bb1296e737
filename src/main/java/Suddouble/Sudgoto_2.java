package Suddouble;

public final class Sudgoto_2 {
    private Sudgoto_2() {
    }

    /**
     * The name of a display state, for logs.
     */
    public static String Suddo(int state) {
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
