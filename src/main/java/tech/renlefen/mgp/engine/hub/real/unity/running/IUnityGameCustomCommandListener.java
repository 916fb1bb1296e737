/*
 * Receives the game's custom commands and its replies to app commands, each tagged with a context
 * id.
 */
package tech.renlefen.mgp.engine.hub.real.unity.running;

public interface IUnityGameCustomCommandListener {
    void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson);

    void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson);
}
