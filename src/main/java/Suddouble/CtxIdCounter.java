package Suddouble;

/**
 * A counter: the last ctx id given out.
 */
public final class CtxIdCounter {
    public long value;
}
