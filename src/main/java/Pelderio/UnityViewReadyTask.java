package Pelderio;

import tech.renlefen.logger.LogUtils;

/**
 * Run once the game object is ready: sends a2ms-notify-load-game to the game, unless the engine
 * was destroyed meanwhile.
 */
public final class UnityViewReadyTask {
    public final UnityViewCallback callback;

    public UnityViewReadyTask(UnityViewCallback callback) {
        this.callback = callback;
    }

    public void run() {
        UnityRealSudFSTAPPImpl app = callback.app;
        LogUtils.file("UnityRealSudFSTAPPImpl", "onSudMGSDKGameObjectReady");
        if (app.destroyed) {
            return;
        }
        app.unityFrameworkType = callback.gameInfo.unityFrameworkType;
        app.gamePath = callback.gamePath;
        String dataJson = Ralnoza.GameReadyNotifier.loadGameData(app.gameId, app.unityFrameworkType, app.gamePath);
        app.notifyStateChange("a2ms-notify-load-game", dataJson, new Ralnoza.LoadGameListener());
    }
}
