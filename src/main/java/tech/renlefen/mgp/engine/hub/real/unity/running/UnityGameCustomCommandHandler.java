/*
 * The entry points that the Unity game calls: each passes the call on to the listener set.
 */
package tech.renlefen.mgp.engine.hub.real.unity.running;

public final class UnityGameCustomCommandHandler {
    /**
     * The one listener shared by every caller; while it is null, incoming calls are dropped.
     */
    private static IUnityGameCustomCommandListener listener;

    private UnityGameCustomCommandHandler() {
    }

    /**
     * Replaces any earlier listener; passing null detaches it.
     */
    public static void setIUnityGameCustomCommandListener(IUnityGameCustomCommandListener commandListener) {
        listener = commandListener;
    }

    public static void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        // Read once into a local so the null check and the call use the same listener even if it
        // is replaced in between.
        IUnityGameCustomCommandListener current = listener;
        if (current != null) {
            current.onGameCustomCommand(ctxId, cmd, param, state, dataJson);
        }
    }

    public static void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        IUnityGameCustomCommandListener current = listener;
        if (current != null) {
            current.onAppCustomCommandEventCallback(ctxId, state, dataJson);
        }
    }
}
