/*
 * Load-game stats: whether the game view has a surface, written to the file log on each change.
 */
package Sudfinally;

import tech.renlefen.logger.LogUtils;

public class LoadGameStatsManager implements Sudboolean.GameViewListener {
    /**
     * The game view has a surface.
     */
    public boolean gameViewHasSurface;

    public void logStats(boolean force) {
        LogUtils.file("LoadGameStatsManager", "stats gameViewHasSurface:" + gameViewHasSurface + " force:" + force);
    }
}
