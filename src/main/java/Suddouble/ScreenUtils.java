package Suddouble;

import android.content.res.Resources;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * The X offset that keeps a new game view out of sight: the display's width.
     */
    public static float getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
