/*
 * Receives the result of the load-game notification sent by GameReadyNotifier and only logs it:
 * success and failure each go to both SudLogger and the LogUtils file log, under the tags defined
 * in SudGameWrapper.
 */
package Ralnoza;

import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class LoadGameListener implements ISudListenerNotifyStateChange {
    public LoadGameListener() {
    }

    @Override
    public void onSuccess(String dataJson) {
        SudLogger.d(SudGameWrapper.TAG, "notifyLoadGame onSuccess dataJson" + dataJson);
        LogUtils.file(SudGameWrapper.FILE_TAG, "notifyLoadGame onSuccess dataJson" + dataJson);
    }

    @Override
    public void onFailure(int retCode, String retMsg) {
        // Failure is logged at error level only; nothing is retried and no state is changed.
        SudLogger.e(SudGameWrapper.TAG, "notifyLoadGame onFailure retCode" + retCode + " retMsg:" + retMsg);
        LogUtils.file(SudGameWrapper.FILE_TAG, "notifyLoadGame onFailure retCode" + retCode + " retMsg:" + retMsg);
    }
}
