/*
 * Each outcome goes to SudLogger under UnityRealSudFSTAPPImpl.TAG, success at debug level with the
 * returned dataJson and failure at error level with retCode and retMsg, and the same text goes to
 * the file log; no state is changed.
 */
package Pelderio;

import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

/**
 * Logs the result of a2ms-notify-destroy-game.
 */
public final class DestroyGameListener implements ISudListenerNotifyStateChange {
    @Override
    public void onSuccess(String dataJson) {
        SudLogger.d(UnityRealSudFSTAPPImpl.TAG, "notifyDestroyGame onSuccess dataJson:" + dataJson);
        LogUtils.file("UnityRealSudFSTAPPImpl", "notifyDestroyGame onSuccess dataJson:" + dataJson);
    }

    @Override
    public void onFailure(int retCode, String retMsg) {
        SudLogger.e(UnityRealSudFSTAPPImpl.TAG, "notifyDestroyGame onFailure retCode:" + retCode + " retMsg:" + retMsg);
        LogUtils.file("UnityRealSudFSTAPPImpl", "notifyDestroyGame onFailure retCode:" + retCode + " retMsg:" + retMsg);
    }
}
