package Suddouble;

import android.content.res.Resources;

public final class Sudif_2 {
    private Sudif_2() {
    }

    /**
     * The X offset that keeps a new game view out of sight: the display's width.
     */
    public static float Suddo() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
