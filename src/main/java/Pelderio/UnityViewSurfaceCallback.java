/*
 * Turns the player's surface lifecycle into a flag on the load-game stats. Creation sets
 * gameViewHasSurface to true and destruction sets it to false, and each change is logged without
 * forcing.
 */
package Pelderio;

import android.view.SurfaceHolder;

import tech.renlefen.logger.LogUtils;

/**
 * The player's surface events: creation and destruction update the load stats.
 */
public final class UnityViewSurfaceCallback implements SurfaceHolder.Callback {
    public final UnityRealSudFSTAPPImpl app;

    public UnityViewSurfaceCallback(UnityRealSudFSTAPPImpl app) {
        this.app = app;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        updateStats(true);
    }

    /**
     * Size and format changes leave the stats alone.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        updateStats(false);
    }

    /**
     * Does nothing while no state callback is set. The callback is taken to be the
     * LoadGameStatsManager given to setStateCallback.
     */
    private void updateStats(boolean hasSurface) {
        if (app.stateCallback != null) {
            Sudfinally.LoadGameStatsManager loadStats = (Sudfinally.LoadGameStatsManager) app.stateCallback;
            LogUtils.file("LoadGameStatsManager", "gameViewOnSurface:" + hasSurface);
            loadStats.gameViewHasSurface = hasSurface;
            loadStats.logStats(false);
        }
    }
}
