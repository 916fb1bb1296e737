/*
 * Relays the surface lifecycle of the Unity view to the bridge: every event stores the current
 * Surface and sends it through the binder, creation also starts binding, and creation and
 * destruction update the load stats listener. surfaceChanged also notifies the service through
 * notifySurfaceChanged() after the new surface is sent.
 */
package Zalranex;

import android.view.SurfaceHolder;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class UnitySurfaceCallback implements SurfaceHolder.Callback {

    public final UnityBridgeMgr bridge;

    public UnitySurfaceCallback(UnityBridgeMgr bridge) {
        this.bridge = bridge;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        bridge.surface = surfaceHolder.getSurface();
        SudLogger.d(UnityBridgeMgr.TAG, "surfaceCreated\uff1a" + bridge.surface);
        LogUtils.file("UnityBridgeMgr", "surfaceCreated\uff1a" + bridge.surface);
        bridge.callSetSurface();
        // Surface creation is one of the bind triggers; bindUnityService returns early when
        // already bound or before a start call.
        bridge.bindUnityService();
        if (bridge.gameViewListener != null) {
            // gameViewListener must be a Sudfinally.LoadGameStatsManager here, or the cast throws; gameViewHasSurface is
            // set true on create and false on destroy before logStats(false) is called.
            Sudfinally.LoadGameStatsManager loadStats = (Sudfinally.LoadGameStatsManager) bridge.gameViewListener;
            LogUtils.file("LoadGameStatsManager", "gameViewOnSurfaceCreated");
            loadStats.gameViewHasSurface = true;
            loadStats.logStats(false);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        bridge.surface = surfaceHolder.getSurface();
        SudLogger.d(UnityBridgeMgr.TAG, "surfaceChanged\uff1a" + bridge.surface);
        LogUtils.file("UnityBridgeMgr", "surfaceChanged\uff1a" + bridge.surface);
        bridge.callSetSurface();

        Zalvovex.IUnityAidlInterface binder = bridge.unityBinder;
        if (binder != null) {
            try {
                // Sent after callSetSurface, so the service already holds the new surface when
                // notified.
                binder.notifySurfaceChanged();
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.d(UnityBridgeMgr.TAG, "callOnSurfaceChanged error:" + LogUtils.getErrorInfo(e));
                Sudwhile.ErrorReporter.report(e, new StringBuilder("callOnSurfaceChanged error:"), "UnityBridgeMgr");
            }
        } else {
            LogUtils.file("UnityBridgeMgr", "callOnSurfaceChanged mBinder is null");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SudLogger.d(UnityBridgeMgr.TAG, "surfaceDestroyed");
        LogUtils.file("UnityBridgeMgr", "surfaceDestroyed");
        // Clearing the field first means callSetSurface sends null to the service.
        bridge.surface = null;
        bridge.callSetSurface();

        if (bridge.gameViewListener != null) {
            Sudfinally.LoadGameStatsManager loadStats = (Sudfinally.LoadGameStatsManager) bridge.gameViewListener;
            LogUtils.file("LoadGameStatsManager", "gameViewOnSurfaceDestroyed");
            loadStats.gameViewHasSurface = false;
            loadStats.logStats(false);
        }
    }
}
