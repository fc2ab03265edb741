/*
 * Checks that player data written to playerdata.xml before start is loaded on startup, and that
 * onShutdown writes bans and player data back to disk and shuts the scheduled pool. The order
 * matters: the file is written before Host.start, changes are made between onStartup and
 * onShutdown, and the files are read only after shutdown.
 */
package quatemex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.Work;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Ban;

/**
 * Jobs 17 and 18: player data read at start, and shutdown saving bans and player data and
 * stopping the thread pool.
 */
class ShutdownTest {

    @Test
    void playerDataReadAtStartAndEverythingSavedAtShutdown() throws Exception {
        String known = Host.randomHwid();
        String added = Host.randomHwid();
        String banned = Host.randomHwid();
        // This is the storage setting that keeps bans in bans.xml, which the delete and re-read
        // below depend on.
        Host.configure("BanlistStorage=0");
        Work.write("quatemex/data/playerdata.xml",
                "<playerdata><player hwid=\"" + known + "\"><bantime>30</bantime></player></playerdata>");
        QuateMexService svc = Host.start();
        svc.getQuateMexBus().onStartup();
        assertEquals(30, svc.getPlayerDataManager().getPlayerDataByHwid(new Hwid(known)).getBanTotalTime());

        // Looking up an hwid that is not yet known yields a record that can be changed, and the
        // check after shutdown shows it is saved with the rest.
        svc.getPlayerDataManager().getPlayerDataByHwid(new Hwid(added)).setBanTotalTime(60);
        svc.getBanManager().addBan(new Ban(new Hwid(banned), "saved"), false);
        // The file written when the ban was added is deleted, so if it exists after shutdown it
        // can only come from the shutdown save.
        Files.delete(Path.of("quatemex/bans.xml"));

        svc.getQuateMexBus().onShutdown();

        assertTrue(Work.read("quatemex/bans.xml").contains(banned));
        String players = Work.read("quatemex/data/playerdata.xml");
        assertTrue(players.contains(known) && players.contains(added) && players.contains("<bantime>60</bantime>"));
        // A shut-down scheduled pool shows that onShutdown also stopped the thread pool.
        assertTrue(svc.getThreadPool().getScheduledPool().isShutdown());
    }
}
