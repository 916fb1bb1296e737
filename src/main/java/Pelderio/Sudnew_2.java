package Pelderio;

import android.view.SurfaceHolder;

import tech.renlefen.logger.LogUtils;

/**
 * The player's surface events: creation and destruction update the load stats.
 */
public final class Sudnew_2 implements SurfaceHolder.Callback {
    public final UnityRealSudFSTAPPImpl app;

    public Sudnew_2(UnityRealSudFSTAPPImpl app) {
        this.app = app;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        updateStats(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        updateStats(false);
    }

    private void updateStats(boolean hasSurface) {
        if (app.stateCallback != null) {
            Sudfinally.Sudint_2 loadStats = (Sudfinally.Sudint_2) app.stateCallback;
            LogUtils.file("LoadGameStatsManager", "gameViewOnSurface:" + hasSurface);
            loadStats.Sudconst = hasSurface;
            loadStats.Suddo(false);
        }
    }
}
