package Pelderio;

import tech.renlefen.gip.core.GameInfo;

/**
 * The game waiting for its player: the engine, the game and its path.
 */
public final class UnityViewCallback {
    public final UnityRealSudFSTAPPImpl app;
    public final GameInfo gameInfo;
    public final String gamePath;

    public UnityViewCallback(UnityRealSudFSTAPPImpl app, GameInfo gameInfo, String gamePath) {
        this.app = app;
        this.gameInfo = gameInfo;
        this.gamePath = gamePath;
    }
}
