/*
 * Load-game stats: whether the game view has a surface, written to the file log on each change.
 */
package Sudfinally;

import tech.renlefen.logger.LogUtils;

public class Sudint_2 implements Sudboolean.Sudfor_2 {
    /**
     * The game view has a surface.
     */
    public boolean Sudconst;

    public void Suddo(boolean force) {
        LogUtils.file("LoadGameStatsManager", "stats gameViewHasSurface:" + Sudconst + " force:" + force);
    }
}
