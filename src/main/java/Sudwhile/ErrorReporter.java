/*
 * Error reporter: the message and the stack trace go to the file log and SudLogger.e.
 */
package Sudwhile;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable throwable, StringBuilder msg, String tag) {
        String text = msg.append(LogUtils.getErrorInfo(throwable)).toString();
        LogUtils.file(tag, text);
        SudLogger.e(tag, text);
    }
}
