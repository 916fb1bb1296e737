package z;

public final class PlainText {
    private PlainText() {
    }

    /**
     * Returns the text as given.
     */
    public static String of(String text) {
        return text;
    }
}
