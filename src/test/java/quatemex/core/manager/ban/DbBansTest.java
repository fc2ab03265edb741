/*
 * Runs the ban manager and both loggers against the database, with BanlistStorage=1 and both log
 * settings at 2. Each check on stored bans opens a new DbBanStorage, so it reads what the manager
 * wrote rather than what is held in memory. The logging checks query the tables directly through
 * the database service, inside Host.eventually.
 */
package quatemex.core.manager.ban;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.api.entity.manager.ban.BanType;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.integration.IDatabaseConnection;
import quatemex.core.QuateMexService;
import quatemex.core.db.DatabaseHelper;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Ban;
import quatemex.spi.QuateMexSPI;

/**
 * Jobs 3 and 10 with the host's database (the MariaDB that .ci/run starts), and database logging
 * (job 11).
 */
class DbBansTest {
    static QuateMexService svc;

    @BeforeAll
    static void start() throws Exception {
        Host.configure("BanlistStorage=1", "LogGeneral=2", "LogAuth=2");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
    }

    @Test
    void databaseKeepsBans() throws Exception {
        String hwid = Host.randomHwid();
        // An end time makes a TEMP ban; the constructor without one makes a NORMAL ban.
        Ban ban = new Ban(new Hwid(hwid), System.currentTimeMillis() + 60_000, "db ban");
        ban.addAccount("dbplayer");
        svc.getBanManager().addBan(ban, false);
        // Database storage writes no bans.xml.
        assertFalse(Files.exists(Path.of("quatemex/bans.xml")));

        // A new storage reads what the first one wrote.
        IBan stored = new DbBanStorage().getBan(new Hwid(hwid));
        assertEquals(BanType.TEMP, stored.getType());
        assertEquals(ban.getBannedUntil(), stored.getBannedUntil());
        assertArrayEquals(new String[] {"dbplayer"}, stored.getAccountNames());
        // checkAccount finds the ban by one of its account names and returns it with the same id.
        assertEquals(ban.getId(), svc.getBanManager().checkAccount("dbplayer").getId());

        // appendAccount updates the stored row, so a fresh storage sees two names.
        svc.getBanManager().appendAccount(stored, "second");
        assertEquals(2, new DbBanStorage().getBan(new Hwid(hwid)).getAccountNames().length);

        // A ban of the same type merges into the stored one: its account and later end are kept.
        Ban merged = new Ban(new Hwid(hwid), ban.getBannedUntil() + 60_000, "merged");
        merged.addAccount("third");
        svc.getBanManager().addBan(merged, false);
        stored = new DbBanStorage().getBan(new Hwid(hwid));
        assertEquals(merged.getBannedUntil(), stored.getBannedUntil());
        assertEquals(3, stored.getAccountNames().length);

        // Removing by hwid returns the removed ban and clears both the table and the account
        // lookup.
        assertEquals(ban.getId(), svc.getBanManager().removeBan(hwid).getId());
        assertNull(new DbBanStorage().getBan(new Hwid(hwid)));
        assertNull(svc.getBanManager().checkAccount("dbplayer"));
    }

    @Test
    void databaseLogging() throws Exception {
        String hwid = Host.randomHwid();
        svc.getLoggingService().getBasicLogger().log("db log {}", hwid);
        svc.getLoggingService().getAuthLogger().log("dbaccount", hwid, "127.0.0.1");
        // The {} in the message is replaced by the argument, so the stored message is "db log "
        // followed by the hwid.
        assertTrue(Host.eventually(() -> count("SELECT COUNT(*) FROM smrt_log_basic WHERE message = ?", "db log " + hwid) == 1));
        assertTrue(Host.eventually(() -> count("SELECT COUNT(*) FROM smrt_log_auth WHERE hwid = ? AND account = 'dbaccount' AND ip = '127.0.0.1'", hwid) == 1));
    }

    @Test
    void tableFromSqlFileWithAComment() throws Exception {
        // Dropped first so that createTableIfNotExist really builds the table from the .sql file,
        // whose comment must not stop it.
        DatabaseHelper.execute("DROP TABLE IF EXISTS smrt_test_commented", st -> {});
        DatabaseHelper.createTableIfNotExist("smrt_test_commented.sql");
        // A count of zero from the new table shows the table exists with a name column; a missing
        // table makes count throw.
        assertEquals(0, count("SELECT COUNT(*) FROM smrt_test_commented WHERE name = ?", "none"));
    }

    private static int count(String query, String value) {
        try (IDatabaseConnection con = QuateMexSPI.getDatabaseService().getConnection();
             PreparedStatement st = con.prepareStatement(query)) {
            st.setString(1, value);
            try (ResultSet rs = st.executeQuery()) {
                // COUNT(*) always returns exactly one row, so the result of next() needs no check.
                rs.next();
                return rs.getInt(1);
            }
        } catch (Exception e) {
            // Any failure is rethrown unchecked so that count can be called inside lambdas and
            // assertions.
            throw new IllegalStateException(e);
        }
    }
}
