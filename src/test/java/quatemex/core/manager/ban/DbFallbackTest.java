/*
 * Points the database at a port where nothing answers before start, so the database ban storage
 * fails to initialise. The test checks that a ban added afterwards can be read back from XML
 * storage and that the failure reached the general log file.
 */
package quatemex.core.manager.ban;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.Work;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Ban;

/**
 * Job 3: when the database fails, bans go to XML, and the database logger falls back to the file.
 */
class DbFallbackTest {
    static QuateMexService svc;

    @BeforeAll
    static void start() throws Exception {
        // Port 1 on localhost, where no database answers, so the connection attempt fails.
        System.setProperty("quatemex.db.url", "jdbc:mariadb://localhost:1/quatemex");
        Host.configure("BanlistStorage=1", "LogGeneral=2");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
    }

    @Test
    void failingDatabaseFallsBackToXml() throws Exception {
        String hwid = Host.randomHwid();
        svc.getBanManager().addBan(new Ban(new Hwid(hwid), "fallback"), false);
        assertNotNull(new XmlBanStorage().getBan(new Hwid(hwid)));
        assertTrue(Work.generalLog().contains("Failed to initialize DbBanManager"));
    }
}
