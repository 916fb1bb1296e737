package Sudprotected;

/**
 * Waits for SudUnityPlayerActivity to create the player (see Sudfor_2).
 */
public interface OnUnityViewCreatedListener {
}
