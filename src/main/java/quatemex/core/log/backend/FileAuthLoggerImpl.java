/*
 * Writes authentication events as lines in quatemex/logs/auth.log, relative to the working
 * directory. If the file cannot be opened, the field stays null and every record is dropped.
 */
package quatemex.core.log.backend;

import java.io.File;
import java.io.IOException;

import quatemex.api.logging.IAuthLogger;
import quatemex.core.log.FileLog;

public class FileAuthLoggerImpl implements IAuthLogger {

    FileLog file;

    public FileAuthLoggerImpl() {
        try {
            this.file = new FileLog(new File("quatemex/logs/auth.log"));
        } catch (IOException e) {
            System.err.println("Failed to create file logger!");
            this.file = null;
        }
    }

    @Override
    public void log(String accountName, String plainHwid, String ipAddr) {
        if (file != null) {
            // The arguments go in template order (account, IP, HWID), not in parameter order.
            file.log("Account {} from {} with HWID {}", accountName, ipAddr, plainHwid);
        }
    }
}
