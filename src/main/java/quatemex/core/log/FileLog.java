/*
 * Appends timestamped lines to a text file, creating missing parent directories when the first
 * open fails. setFile opens the writer in append mode, and log writes "[dd.MM.yyyy HH:mm:ss]
 * message" plus the platform line separator. All writes share one Writer, Date and
 * SimpleDateFormat, and the public methods are synchronized on the instance.
 */
package quatemex.core.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import quatemex.core.utils.LogUtils;

public class FileLog {
    private static final String newLine = System.getProperty("line.separator");
    protected String timePattern = "dd.MM.yyyy HH:mm:ss";
    protected File file;
    protected Writer fw;
    /**
     * Built once from timePattern when the object is created, so changing timePattern later does
     * not change the output format.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    private Date now = new Date();

    public FileLog(File f) throws IOException {
        setFile(f);
    }

    public synchronized void setFile(File f) throws IOException {
        this.file = f;
        // Any writer that is already open is closed before the new one replaces it, so switching
        // files does not leave the old handle open.
        closeFile();
        try {
            this.fw = new BufferedWriter(new FileWriter(f, true));
        } catch (FileNotFoundException ex) {
            final String parentName = f.getParent();
            if (parentName == null) {
                throw ex;
            }
            final File parentDir = new File(parentName);
            // An existing parent means the open failed for some other reason, so the error is
            // rethrown; otherwise the directories are created and the open is retried once.
            if (parentDir.exists() || !parentDir.mkdirs()) {
                throw ex;
            }
            this.fw = new BufferedWriter(new FileWriter(f, true));
        }
    }

    protected void closeFile() {
        if (this.fw != null) {
            try {
                this.fw.close();
            } catch (IOException e) {
            } finally {
                this.fw = null;
            }
        }
    }

    public synchronized void log(String format, Object... args) {
        this.log(LogUtils.parseMessage(format, args));
    }

    public synchronized void log(final String msg) {
        if (msg == null) {
            return;
        }
        now.setTime(System.currentTimeMillis());
        if (fw == null) {
            return;
        }
        try {
            this.fw.append('[');
            this.fw.append(this.timeFormat.format(now));
            this.fw.append(']');
            this.fw.append(' ');
            this.fw.append(msg);
            this.fw.append(this.newLine);
            // Each line is flushed at once, so it reaches the file without waiting for the buffer
            // to fill.
            this.fw.flush();
        } catch (IOException e) {
            // Write errors are printed and swallowed, and the writer stays open for later calls.
            e.printStackTrace();
        }
    }
}
