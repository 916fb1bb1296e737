package tech.renlefen.gip.engine.hub.real.unitymp.service;

/**
 * What SudUnityMPPlayerActivity reports the player's creation and its own destruction to (see
 * UnityViewListener).
 */
public interface UnityPlayerListener {
}
