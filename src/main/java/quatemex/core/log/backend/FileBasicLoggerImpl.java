/*
 * Writes general messages to quatemex/logs/general.log and echoes them to stdout. Debug messages
 * pass through only while GuardProperties.Debug is set.
 */
package quatemex.core.log.backend;

import java.io.File;
import java.io.IOException;

import quatemex.api.logging.IBasicLogger;
import quatemex.core.log.FileLog;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;

public class FileBasicLoggerImpl implements IBasicLogger {

    FileLog file;

    public FileBasicLoggerImpl() {
        try {
            // The path is relative to the working directory, and FileLog creates the logs
            // directory if it is missing.
            this.file = new FileLog(new File("quatemex/logs/general.log"));
        } catch (IOException e) {
            System.err.println("Failed to create file logger!");
            this.file = null;
        }
    }


    /**
     * Always echoed to stdout with a "[QuateMex]" prefix, even when the log file could not be
     * opened.
     */
    @Override
    public void log(String message, Object... args) {
        // Formatted once, so stdout and the file get the same text.
        String str = LogUtils.parseMessage(message, args);
        System.out.println("[QuateMex] " + str);
        if (file != null) {
            file.log(str);
        }
    }

    @Override
    public void debug(String message, Object... args) {
        if (!GuardProperties.Debug) {
            return;
        }
        log(message, args);
    }
}
