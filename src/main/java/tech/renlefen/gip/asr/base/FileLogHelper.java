/*
 * Logs a message on its way to Unity.
 */
package tech.renlefen.gip.asr.base;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class FileLogHelper {
    private FileLogHelper() {
    }

    public static void log(String prefix, String data, String tag) {
        LogUtils.file(tag, prefix + data);
        SudLogger.d(tag, prefix + data);
    }
}
