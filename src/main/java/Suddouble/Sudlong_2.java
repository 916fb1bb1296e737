package Suddouble;

public final class Sudlong_2 {
    /**
     * The one app display monitor.
     */
    public static final Sudthis_2 Suddo = new Sudthis_2();

    private Sudlong_2() {
    }
}
