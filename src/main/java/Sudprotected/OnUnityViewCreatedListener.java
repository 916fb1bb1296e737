package Sudprotected;

/**
 * Waits for SudUnityPlayerActivity to create the player (see UnityViewCreatedListenerImpl).
 */
public interface OnUnityViewCreatedListener {
}
