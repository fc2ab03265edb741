/*
 * Stores general log messages as rows in the smrt_log_basic table, using one connection per
 * message. Placeholders are filled in by LogUtils.parseMessage before the insert. The constructor
 * creates the table if needed and throws on failure.
 */
package quatemex.core.log.backend;

import java.sql.PreparedStatement;

import quatemex.api.integration.IDatabaseConnection;
import quatemex.api.integration.IDatabaseService;
import quatemex.api.logging.IBasicLogger;
import quatemex.core.db.DatabaseHelper;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

public class DbBasicLoggerImpl implements IBasicLogger {

    public DbBasicLoggerImpl() throws Exception {
        DatabaseHelper.createTableIfNotExist("smrt_log_basic.sql");
    }

    @Override
    public void log(String message, Object... args) {
        String query = "INSERT DELAYED INTO smrt_log_basic(message) VALUES(?)";
        IDatabaseService dbs = QuateMexSPI.getDatabaseService();
        try (IDatabaseConnection con = dbs.getConnection()) {
            try (PreparedStatement st = con.prepareStatement(query)) {
                st.setString(1, LogUtils.parseMessage(message, args));

                st.executeUpdate();
            }
        } catch (Exception e) {
            // Failures are only printed to stderr, so a lost database connection drops messages
            // without affecting the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void debug(String message, Object... args) {
        // Debug messages are written only while GuardProperties.Debug is set; otherwise they are
        // ignored.
        if (!GuardProperties.Debug) {
            return;
        }
        log(message, args);
    }
}
