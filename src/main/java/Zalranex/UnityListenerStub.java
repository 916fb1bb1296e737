/*
 * Listener stub that receives events from the Unity side. onUnityCreated replays the manager's
 * stored state onto the service. The two command events are wrapped in Runnables and posted with
 * ThreadUtils.postUITask instead of being handled on the calling thread.
 */
package Zalranex;

import tech.renlefen.gip.base.ThreadUtils;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;
import Zalvovex.UnityListenerBase;

/**
 * IUnityAidlListener
 */
public final class UnityListenerStub extends UnityListenerBase {
    public final UnityBridgeMgr manager;

    public UnityListenerStub(UnityBridgeMgr manager) {
        this.manager = manager;
    }

    @Override
    public final void onUnityCreated() {
        LogUtils.file("UnityBridgeMgr", "onUnityCreated");
        SudLogger.d(UnityBridgeMgr.TAG, "onUnityCreated");

        manager.isUnityPlayerReady = true;
        if (!manager.isDestroyCalled && manager.unityBinder != null) {
            try {
                // Pause or resume is sent before windowFocusChanged and setSurface. Any exception is printed
                // and swallowed, so a failure skips the remaining calls.
                if (manager.isForeground) {
                    manager.unityBinder.resume();
                } else {
                    manager.unityBinder.pause();
                }

                manager.unityBinder.windowFocusChanged(manager.isVisible);
                manager.unityBinder.setSurface(manager.surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        ThreadUtils.postUITask(new GameCustomCommandTask(this, ctxId, cmd, param, state, dataJson));
    }

    @Override
    public final void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        // The AppCustomCommandCallback Runnable reaches the manager through this stub's manager
        // field.
        ThreadUtils.postUITask(new AppCustomCommandCallback(this, ctxId, state, dataJson));
    }

}
