package Suddouble;

/**
 * A counter: the last ctx id given out.
 */
public final class Sudnew_2 {
    public long Suddo;
}
