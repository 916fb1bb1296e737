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
        SudGameWrapper localWrapper = wrapper;
        // Checked at call time, so a notifier created before destroyMG sends nothing afterwards.
        if (!localWrapper.destroyed) {
            String state = "a2ms-notify-load-game";
            // Stays empty if building the JSON throws; the notification is still sent with it.
            String dataJson = "";
            SudLogger.d(SudGameWrapper.TAG, "notifyLoadGame");
            LogUtils.file(SudGameWrapper.FILE_TAG, "notifyLoadGame");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mgId", localWrapper.mgId);
                jsonObject.put("unityFrameworkType", localWrapper.unityFrameworkType);
                jsonObject.put("gamePath", localWrapper.gamePath);
                dataJson = jsonObject.toString();
            } catch (Exception e) {
                SudLogger.e(SudGameWrapper.TAG, e.toString());
            }
            localWrapper.notifyStateChange(state, dataJson, new LoadGameListener());
        }
    }
}
