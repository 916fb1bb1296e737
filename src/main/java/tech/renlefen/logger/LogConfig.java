package tech.renlefen.logger;

public class LogConfig {
    /**
     * Name of the folder, under the temporary folder, that the file log is written into.
     */
    public String dirName = "util";
}
