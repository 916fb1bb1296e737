/*
 * Sends the load-game notification to the game each time it is called, unless the wrapper has been
 * destroyed. It builds a JSON object from the wrapper's mgId, unityFrameworkType and gamePath and
 * passes it through the wrapper's notifyStateChange, with a LoadGameListener to log the outcome.
 */
package Ralnoza;

import org.json.JSONObject;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

/**
 * 游戏对象就绪后，向游戏发送 a2ms-notify-load-game
 */
public final class GameReadyNotifier {
    public final SudGameWrapper wrapper;

    public GameReadyNotifier(SudGameWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void notifyGameReady() {
        LogUtils.file(SudGameWrapper.FILE_TAG, "onSudMGSDKGameObjectReady");
        SudLogger.d(SudGameWrapper.TAG, "onSudMGSDKGameObjectReady");
        // Checked at call time, so a notifier created before destroyMG sends nothing afterwards.
        if (!wrapper.destroyed) {
            String state = "a2ms-notify-load-game";
            SudLogger.d(SudGameWrapper.TAG, "notifyLoadGame");
            LogUtils.file(SudGameWrapper.FILE_TAG, "notifyLoadGame");
            String dataJson = loadGameData(wrapper.mgId, wrapper.unityFrameworkType, wrapper.gamePath);
            wrapper.notifyStateChange(state, dataJson, new LoadGameListener());
        }
    }

    /**
     * The data of the load-game and destroy-game notifications, in either engine.
     */
    public static String loadGameData(long mgId, int unityFrameworkType, String gamePath) {
        // Stays empty if building the JSON throws; the notification is still sent with it.
        String dataJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mgId", mgId);
            jsonObject.put("unityFrameworkType", unityFrameworkType);
            jsonObject.put("gamePath", gamePath);
            dataJson = jsonObject.toString();
        } catch (Exception e) {
            SudLogger.e(SudGameWrapper.TAG, e.toString());
        }
        return dataJson;
    }
}
