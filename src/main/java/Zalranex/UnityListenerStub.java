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
    public final SudUnityMPBridgeMgr manager;

    public UnityListenerStub(SudUnityMPBridgeMgr manager) {
        this.manager = manager;
    }

    @Override
    public final void onUnityCreated() {
        LogUtils.file("SudUnityMPBridgeMgr", "onUnityCreated");
        SudLogger.d(SudUnityMPBridgeMgr.SHORT_TAG, "onUnityCreated");
        SudUnityMPBridgeMgr self = manager;

        self.created = true;
        if (!self.destroyed && !self.destroyed && self.aidlService != null) {
            try {
                // Pause or resume is sent before setParam and setSurface. Any exception is printed
                // and swallowed, so a failure skips the remaining calls.
                if (self.resumed) {
                    self.aidlService.resume();
                } else {
                    self.aidlService.pause();
                }

                self.aidlService.setParam(self.stateParam);
                self.aidlService.setSurface(self.surfaceParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onGameCustomCommand(long ctxId, String taskId, String gameData, String cmd, String dataJson) {
        ThreadUtils.postUITask(new GameCustomCommandTask(this, ctxId, taskId, gameData, cmd, dataJson));
    }

    @Override
    public final void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        // The AppCustomCommandCallback Runnable reaches the manager through this stub's manager
        // field.
        ThreadUtils.postUITask(new AppCustomCommandCallback(this, ctxId, state, dataJson));
    }

}
