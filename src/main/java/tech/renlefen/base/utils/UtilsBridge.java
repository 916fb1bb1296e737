package tech.renlefen.base.utils;

public final class UtilsBridge {
    private UtilsBridge() {
    }

    /**
     * True for null and for text of white space only.
     */
    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
