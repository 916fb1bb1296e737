/*
 * Carries one command received from the Unity side and, when run, handles it against the bridge
 * reached through owner.manager. The game-object-ready state only sets gameObjectReady and notifies
 * readyListener; any other state is recorded in callbackFlags and handed to the listener's host
 * with a callback holding ctxId, so that a later sendGameCustomCommandCallback can reply once.
 */
package Zalranex;

import p.GameHost;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

/**
 * onGameCustomCommand 回调任务
 */
public final class GameCustomCommandTask implements Runnable {
    public final UnityListenerStub owner;
    public final long ctxId;
    public final String cmd;
    public final String param;
    public final String state;
    public final String dataJson;

    public GameCustomCommandTask(UnityListenerStub owner, long ctxId, String cmd, String param, String state, String dataJson) {
        this.owner = owner;
        this.ctxId = ctxId;
        this.cmd = cmd;
        this.param = param;
        this.state = state;
        this.dataJson = dataJson;
    }

    @Override
    public void run() {
        SudLogger.d(UnityBridgeMgr.TAG, "onGameCustomCommand ctxId = " + ctxId + ", cmd = " + cmd + ", param = " + param + ", state = " + state + ", dataJson = " + dataJson);

        LogUtils.file("UnityBridgeMgr", "onGameCustomCommand" +
                LogUtils.buildField("ctxId", ctxId) +
                LogUtils.buildField("cmd", cmd) +
                LogUtils.buildField("param", param) +
                LogUtils.buildField("state", state) +
                LogUtils.buildField("dataJson", dataJson));
        // The ready signal is consumed here: it is neither recorded nor forwarded, and it unlocks
        // both send methods of the bridge.
        if ("m2as-sud-mg-sdk-game-object-ready".equals(state)) {
            LogUtils.file("UnityBridgeMgr", "notifySudMGSDKGameObjectReady");
            SudLogger.d(UnityBridgeMgr.TAG, "notifySudMGSDKGameObjectReady");
            owner.manager.gameObjectReady = true;
            if (owner.manager.readyListener != null) {
                owner.manager.readyListener.notifyGameReady();
            }
            return;
        }
        // Without a listener nothing is recorded, so a later reply for this ctxId stops at the
        // flag check.
        if (!owner.manager.hasBridgeListener()) {
            LogUtils.file("UnityBridgeMgr", "error onGameCustomCommand checkMG  _sudUnityBridgeListener:" + owner.manager.sudUnityBridgeListener + "  ctxId:" + ctxId);
            SudLogger.w(UnityBridgeMgr.TAG, "please call init");
            return;
        }
        // 记录下是由Unity调用的InvokeOnGameCustomCommand
        owner.manager.callbackFlags.put(ctxId, Boolean.TRUE);
        Ralnoza.SudGameWrapper listener = owner.manager.sudUnityBridgeListener;
        p.IGameHost host;
        // The flag above is set even when forwarding is skipped because destroyed is true or host
        // is null; the host must be a GameHost for the cast.
        if (listener != null && !listener.destroyed && (host = listener.host) != null) {
            Ralnoza.FsmStateHandle callback = new Ralnoza.FsmStateHandle(ctxId, state, listener.gameController);
            ((GameHost) host).onGameCustomCommand(cmd, param, state, dataJson, callback);
        }
    }
}
