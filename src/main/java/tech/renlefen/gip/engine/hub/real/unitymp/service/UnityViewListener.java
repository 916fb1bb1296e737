/*
 * Receives callbacks from the Unity view. On creation it stores the player in the shared
 * SudUnityService, which enables the bridge's player-dependent calls, and then notifies. On
 * activity destroy it schedules a state check.
 */
package tech.renlefen.gip.engine.hub.real.unitymp.service;

import Zalvovex.UnityMPPlayer;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class UnityViewListener implements UnityPlayerListener {
    public final SudUnityService service;

    public UnityViewListener(SudUnityService sudUnityService) {
        this.service = sudUnityService;
    }

    public final void onUnityViewCreated(UnityMPPlayer unityPlayer) {
        SudLogger.d(SudUnityService._TAG, "onUnityViewCreated:" + unityPlayer);
        LogUtils.file("SudUnityService", "onUnityViewCreated:" + unityPlayer);
        // Assigned before notifying, so code run by notifyOnUnityCreated already sees the player.
        this.service.mUnityPlayer = unityPlayer;
        try {
            // A failure while notifying is logged and swallowed; the player stays stored either
            // way.
            this.service.notifyOnUnityCreated();
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.e(SudUnityService._TAG, "error onUnityViewCreated:" + LogUtils.getErrorInfo(e));
            Sudwhile.ErrorReporter.report(e, new StringBuilder("error onUnityViewCreated:"), "SudUnityService");
        }
    }

    public final void onActivityDestroy() {
        SudLogger.d(SudUnityService._TAG, "onActivityDestroy");
        LogUtils.file("SudUnityService", "onActivityDestroy");
        long waitTime = 500;
        // The check runs 500 ms later on the handler thread, not at once.
        this.service.mHandler.postDelayed(() -> this.service.checkActivityState(), waitTime);
    }
}
