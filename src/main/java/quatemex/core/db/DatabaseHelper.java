/*
 * Static JDBC helpers. Each call takes a connection from QuateMexSPI's database service, prepares
 * one statement, and closes both with try-with-resources. A SqlConsumer binds parameters, and
 * another SqlConsumer or a SqlConsumerEx reads the rows or the generated key. Only table creation
 * throws. The update helpers log and return -1, and the select helpers log and return nothing or
 * null.
 */
package quatemex.core.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.stream.Collectors;

import quatemex.api.integration.IDatabaseConnection;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

public class DatabaseHelper {

    public static boolean createTableIfNotExist(String creationResourceSqlFile) throws Exception {
        // The path is resolved relative to this class's package unless it starts with '/'.
        URL url = DatabaseHelper.class.getResource(creationResourceSqlFile);
        if (url == null) {
            throw new Exception("sql file not found");
        }

        String sql;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
            // The whole trimmed file is sent as a single statement string.
            sql = reader.lines().collect(Collectors.joining("\n")).trim();
        }

        try (IDatabaseConnection con = QuateMexSPI.getDatabaseService().getConnection();
             PreparedStatement st = con.prepareStatement(sql);
        ) {
            // execute is false for a statement without a result set, as CREATE TABLE is
            st.execute();
            // Returns true whenever execution does not throw, whatever execute reported.
            return true;
        } catch (Exception ex) {
            // The original failure is kept as the cause of the new Exception.
            throw new Exception(ex);
        }
    }

    public static int execute(String query, SqlConsumer<PreparedStatement> func) {
        try (IDatabaseConnection con = QuateMexSPI.getDatabaseService().getConnection();
            PreparedStatement st = con.prepareStatement(query)
        ) {
            // The binder runs before executeUpdate, and a SQLException it throws ends in the catch
            // with -1.
            func.accept(st);
            return st.executeUpdate();
        } catch (Exception ex) {
            LogUtils.log(ex);
            return -1;
        }
    }

    public static int execute(String query, SqlConsumer<PreparedStatement> func, SqlConsumer<Integer> funcKeys) {
        try (IDatabaseConnection con = QuateMexSPI.getDatabaseService().getConnection();
            PreparedStatement st = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            func.accept(st);
            int rows = st.executeUpdate();
            // Only column 1 of the first generated-key row is passed on. A multi-row insert
            // reports all its rows but hands over one key, and with no key row funcKeys is never
            // called.
            try (ResultSet rs = st.getGeneratedKeys()) {
                if (rs.next()) {
                    funcKeys.accept(rs.getInt(1));
                }
            }
            return rows;
        } catch (Exception ex) {
            LogUtils.log(ex);
            return -1;
        }
    }

    public static void select(String query, SqlConsumer<PreparedStatement> stmtFunc, SqlConsumer<ResultSet> rsetFunc) {
        try (IDatabaseConnection con = QuateMexSPI.getDatabaseService().getConnection();
             PreparedStatement stmt = con.prepareStatement(query)
        ) {
            // stmtFunc may be null for queries without parameters; the two-argument overload
            // depends on this.
            if (stmtFunc != null) {
                stmtFunc.accept(stmt);
            }
            try (ResultSet rset = stmt.executeQuery()) {
                // rsetFunc gets the result set before the first next() and must iterate it itself,
                // because it is closed right after.
                rsetFunc.accept(rset);
            }
        } catch (Exception ex) {
            LogUtils.log(ex);
        }
    }

    public static void select(String query, SqlConsumer<ResultSet> rsetFunc) {
        select(query, null, rsetFunc);
    }

    public static <T> T select(String query, SqlConsumer<PreparedStatement> stmtFunc, SqlConsumerEx<ResultSet, T> rsetFunc) {
        try (IDatabaseConnection con = QuateMexSPI.getDatabaseService().getConnection();
             PreparedStatement stmt = con.prepareStatement(query)
        ) {
            if (stmtFunc != null) {
                stmtFunc.accept(stmt);
            }
            try (ResultSet rset = stmt.executeQuery()) {
                // Null here means either a logged exception or a mapper that returned null itself.
                return rsetFunc.accept(rset);
            }
        } catch (Exception ex) {
            LogUtils.log(ex);
            return null;
        }
    }

}
