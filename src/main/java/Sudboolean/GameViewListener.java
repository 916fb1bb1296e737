package Sudboolean;

/**
 * What an engine's setStateCallback is given: the load-game stats.
 */
public interface GameViewListener {
}
