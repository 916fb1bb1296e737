package tech.renlefen.gip.core;

/**
 * The app's side of a game: the states the game reports, each answered through its handle.
 */
public interface ISudFSMMG {
    void onGameStateChange(ISudFSMStateHandle handle, String state, String dataJson);

    void onPlayerStateChange(ISudFSMStateHandle handle, String userId, String state, String dataJson);

    void onGameDestroyed();
}
