/*
 * The file log: each line goes, with its time and tag, to log.txt in the folder named by
 * LogConfig.dirName under the temporary folder (the app's cache on Android).
 */
package tech.renlefen.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtils {
    private static final LogConfig CONFIG = new LogConfig();

    private LogUtils() {
    }

    public static LogConfig getConfig() {
        return CONFIG;
    }

    public static synchronized void file(String tag, String msg) {
        File dir = new File(System.getProperty("java.io.tmpdir"), CONFIG.dirName);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getErrorInfo(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String buildField(String name, Object value) {
        return "  " + name + ":" + value;
    }
}
