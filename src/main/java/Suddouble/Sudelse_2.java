package Suddouble;

/**
 * Listener of the app display monitor: told each new state (see Sudthis_2).
 */
public interface Sudelse_2 {
    void Suddo(int state);
}
