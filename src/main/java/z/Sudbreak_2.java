package z;

public final class Sudbreak_2 {
    private Sudbreak_2() {
    }

    /**
     * Returns the text as given.
     */
    public static String Suddo(String text) {
        return text;
    }
}
