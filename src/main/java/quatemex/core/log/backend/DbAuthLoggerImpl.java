/*
 * Writes each authentication event as one row of account, HWID and IP in the smrt_log_auth table.
 * The constructor makes sure the table exists and lets failures propagate, so the logging service
 * can fall back to file logging.
 */
package quatemex.core.log.backend;

import java.sql.PreparedStatement;

import quatemex.api.integration.IDatabaseConnection;
import quatemex.api.integration.IDatabaseService;
import quatemex.api.logging.IAuthLogger;
import quatemex.core.db.DatabaseHelper;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

public class DbAuthLoggerImpl implements IAuthLogger {

    public DbAuthLoggerImpl() throws Exception {
        DatabaseHelper.createTableIfNotExist("smrt_log_auth.sql");
    }

    @Override
    public void log(String accountName, String plainHwid, String ipAddr) {
        String query = "INSERT DELAYED INTO smrt_log_auth(account,hwid,ip) VALUES(?,?,?)";
        IDatabaseService dbs = QuateMexSPI.getDatabaseService();
        // Takes a new connection for each record. Try-with-resources closes the statement and then
        // the connection, and any failure is logged, not thrown.
        try (IDatabaseConnection con = dbs.getConnection()) {
            try (PreparedStatement st = con.prepareStatement(query)) {
                st.setString(1, accountName);
                st.setString(2, plainHwid);
                st.setString(3, ipAddr);

                st.executeUpdate();
            }
        } catch (Exception e) {
            LogUtils.log("Failed to execute auth log record into smrt_log_auth", e);
        }
    }
}
