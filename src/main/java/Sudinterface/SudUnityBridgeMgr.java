/*
 * The single-process engine's bridge to the game: it is the IUnityGameCustomCommandListener while
 * a UnityRealSudFSTAPPImpl is bound. The game-object-ready state unlocks sending and runs the
 * pending load task; any other game command is flagged under its ctx id and passed to the bound
 * game's host with a handle that replies once. A reply to an app command goes to the listener
 * filed under its ctx id. Both arrive on the UI thread.
 */
package Sudinterface;

import java.util.HashMap;
import java.util.Map;

import com.unity3d.player.UnityPlayer;

import p.GameHost;

import tech.renlefen.gip.base.ThreadUtils;
import tech.renlefen.gip.core.ISudFSMStateHandle;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.IUnityGameCustomCommandListener;

public final class SudUnityBridgeMgr implements IUnityGameCustomCommandListener {
    public static final String TAG = "SudGIP SudUnityBridgeMgr";
    public static final SudUnityBridgeMgr INSTANCE = new SudUnityBridgeMgr();

    /**
     * The bound game.
     */
    public Pelderio.UnityRealSudFSTAPPImpl sudUnityBridgeListener;
    /**
     * ctx id → the listener of the app command sent under it.
     */
    public final Map<Long, ISudListenerNotifyStateChange> changeListeners = new HashMap<>();
    /**
     * ctx id → TRUE while the game command sent under it awaits its reply.
     */
    public final Map<Long, Boolean> callbackFlags = new HashMap<>();
    public final Suddouble.CtxIdCounter ctxIds = new Suddouble.CtxIdCounter();
    /**
     * The game object is ready.
     */
    public boolean gameObjectReady;
    public Pelderio.UnityViewReadyTask pendingTask;

    /**
     * A game is bound.
     */
    public boolean hasBridgeListener() {
        return sudUnityBridgeListener != null;
    }

    @Override
    public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        ThreadUtils.postUITask(() -> {
            LogUtils.file("SudUnityBridgeMgr", "onGameCustomCommand" + LogUtils.buildField("ctxId", ctxId)
                    + LogUtils.buildField("cmd", cmd) + LogUtils.buildField("state", state));
            if ("m2as-sud-mg-sdk-game-object-ready".equals(state)) {
                gameObjectReady = true;
                if (pendingTask != null) {
                    pendingTask.run();
                }
                return;
            }
            if (!hasBridgeListener()) {
                SudLogger.w(TAG, "please call init");
                return;
            }
            callbackFlags.put(ctxId, Boolean.TRUE);
            p.IGameHost host = sudUnityBridgeListener.host;
            if (host != null) {
                ((GameHost) host).onGameCustomCommand(cmd, param, state, dataJson, new ISudFSMStateHandle() {
                    @Override
                    public void success(String json) {
                        sendGameCustomCommandCallback(ctxId, true, state, json);
                    }

                    @Override
                    public void failure(String json) {
                        sendGameCustomCommandCallback(ctxId, false, state, json);
                    }
                });
            }
        });
    }

    /**
     * Sends the reply to a game command, once for each ctx id the game sent.
     */
    void sendGameCustomCommandCallback(long ctxId, boolean isSuccess, String state, String dataJson) {
        if (!gameObjectReady || !hasBridgeListener() || callbackFlags.remove(ctxId) == null) {
            LogUtils.file("SudUnityBridgeMgr", "sendGameCustomCommandCallback dropped ctxId:" + ctxId);
            return;
        }
        String data = Zalranex.UnityBridgeMgr.gameCustomCommandCallbackData(ctxId, isSuccess, state, dataJson);
        tech.renlefen.gip.asr.base.FileLogHelper.log("unitySendMessage data:", data, "SudUnityPlayerMgr");
        UnityPlayer.UnitySendMessage("SudMGSDK", "OnGameCustomCommandCallback", data);
    }

    @Override
    public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        ThreadUtils.postUITask(() -> {
            LogUtils.file("SudUnityBridgeMgr", "onAppCustomCommandEventCallback ctxId = " + ctxId + ", state = " + state);
            ISudListenerNotifyStateChange listener = changeListeners.remove(ctxId);
            if (listener != null) {
                listener.onSuccess(dataJson);
            }
        });
    }
}
