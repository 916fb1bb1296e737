/*
 * Runnable that logs an app custom-command event, then, when the manager is ready, removes the
 * callback stored under ctxId in manager.changeListeners and passes it dataJson.
 */
package Zalranex;

import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

/**
 * App自定义命令事件回调通知
 */
public final class AppCustomCommandCallback implements Runnable {
    public final UnityListenerStub owner;
    public final long ctxId;
    public final String state;
    public final String dataJson;

    public AppCustomCommandCallback(UnityListenerStub owner, long ctxId, String state, String dataJson) {
        this.owner = owner;
        this.ctxId = ctxId;
        this.state = state;
        this.dataJson = dataJson;
    }

    @Override
    public final void run() {
        UnityBridgeMgr manager = owner.manager;
        String msg = "onAppCustomCommandEventCallback ctxId = " + ctxId + ", state = " + state + ", dataJson = " + dataJson;
        SudLogger.d(UnityBridgeMgr.TAG, msg);
        LogUtils.file("UnityBridgeMgr", msg);

        // Returning early leaves the callback in the map instead of dropping it.
        if (!manager.hasBridgeListener()) {
            return;
        }

        ISudListenerNotifyStateChange callback = (ISudListenerNotifyStateChange) manager.changeListeners.get(ctxId);
        // Removing right after the lookup makes each callback fire at most once; a repeated ctxId
        // finds null and does nothing.
        manager.changeListeners.remove(ctxId);
        if (callback != null) {
            callback.onSuccess(dataJson);
        }
    }
}
