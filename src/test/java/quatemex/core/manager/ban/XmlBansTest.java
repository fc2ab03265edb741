/*
 * Seeds bans.xml with an expired temporary ban and a permanent ban holding one account, then
 * queues a delayed ban and starts the service with XML storage. onStartup then begins the ban
 * processor, whose first run the first test waits for. The other tests check kicks, account
 * lookup, saving and reloading through fresh XmlBanStorage readers, the merge rules for bans on
 * one hwid, and the two log files. All the tests share one manager and its state.
 */
package quatemex.core.manager.ban;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.api.entity.manager.ban.BanType;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.manager.IBanManager;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Ban;

/**
 * Jobs 3 and 10 with XML storage, the ban manager's merge rules, and file logging (job 11).
 */
class XmlBansTest {
    /**
     * Random hwids keep these seeded bans apart from the ones each test creates.
     */
    static final String EXPIRED = Host.randomHwid();
    static final String STORED = Host.randomHwid();
    static final String DELAYED = Host.randomHwid();

    static QuateMexService svc;
    static IBanManager bans;

    @BeforeAll
    static void start() throws Exception {
        Host.configure("BanlistStorage=0");
        // One second in the past, so the TEMP ban has already expired when it is read.
        long past = System.currentTimeMillis() - 1000;
        Work.write("quatemex/bans.xml", "<banlist>"
                + "<ban hwid=\"" + EXPIRED + "\" type=\"TEMP\" time=\"1\"><end_time>" + past + "</end_time></ban>"
                + "<ban hwid=\"" + STORED + "\" type=\"NORMAL\" time=\"1\"><accounts><account time=\"1\">old</account></accounts></ban>"
                + "</banlist>");
        svc = Host.start();
        bans = svc.getBanManager();
        // Queued before onStartup with a delay of 0, so the processor's first run finds it due.
        bans.addBanDelayed(new Ban(new Hwid(DELAYED), "delayed"), 0);
        svc.getQuateMexBus().onStartup();
    }

    @Test
    void xmlStorageAndTheBanProcessor() throws Exception {
        assertArrayEquals(new String[] {"old"}, bans.getBan(STORED).getAccountNames());
        // Account lookup ignores case: 'OLD' finds the ban stored with account old, the same
        // object the hwid lookup returns.
        assertSame(bans.getBan(STORED), bans.checkAccount("OLD"));
        // The processor's first run applies the due delayed ban and removes the expired one.
        assertTrue(Host.eventually(() -> bans.getBan(DELAYED) != null && bans.getBan(EXPIRED) == null));
        // Applying a delayed ban also removes it from the delayed list.
        assertNull(bans.getDelayedBan(DELAYED));
    }

    @Test
    void addKickRemoveAndKeepAcrossRestart() {
        String hwid = Host.randomHwid();
        TestClient client = Host.inSession("kicked", hwid);
        Ban ban = new Ban(new Hwid(hwid), "cheating");
        // The session named kicked is open on this hwid, so its account is added to the ban.
        ban.addAllKnownAccounts();
        // Passing true kicks the session on that hwid, which closes the client.
        bans.addBan(ban, true);
        assertTrue(client.closed());
        assertTrue(bans.checkBan(hwid));

        bans.appendAccount(ban, "second");
        assertSame(ban, bans.checkAccount("second"));
        // A fresh XmlBanStorage reads the file, which shows that both the add and the append were
        // saved.
        IBan reloaded = new XmlBanStorage().getBan(new Hwid(hwid));
        assertEquals("cheating", reloaded.getComment());
        // Sorted because the stored order of the accounts is not fixed by the test.
        assertEquals(Arrays.asList("kicked", "second"), Arrays.stream(reloaded.getAccountNames()).sorted().toList());

        assertSame(ban, bans.removeBan(hwid));
        assertNull(bans.getBan(hwid));
        // The removal is written to the file as well.
        assertNull(new XmlBanStorage().getBan(new Hwid(hwid)));
    }

    @Test
    void oneBanPerHwidMergedByType() {
        long soon = System.currentTimeMillis() + 60_000;
        long later = soon + 60_000;

        // Same type: accounts join the existing ban; a temporary one keeps the later end.
        String temp = Host.randomHwid();
        Ban first = new Ban(new Hwid(temp), soon, "first");
        first.addAccount("a");
        bans.addBan(first, false);
        Ban second = new Ban(new Hwid(temp), later, "second");
        second.addAccount("b");
        bans.addBan(second, false);
        assertSame(first, bans.getBan(temp));
        // The later end moves onto the first ban, which stays the stored object; for example, now
        // + 60000 becomes now + 120000.
        assertEquals(later, first.getBannedUntil());
        assertEquals(2, first.getAccountNames().length);

        // A permanent ban replaces a temporary one and takes its accounts.
        Ban permanent = new Ban(new Hwid(temp), "permanent");
        bans.addBan(permanent, false);
        assertSame(permanent, bans.getBan(temp));
        // The permanent ban carries over both accounts, a and b.
        assertEquals(2, permanent.getAccountNames().length);

        // A temporary ban only adds its accounts to a permanent one.
        Ban again = new Ban(new Hwid(temp), later, "again");
        again.addAccount("c");
        bans.addBan(again, false);
        assertSame(permanent, bans.getBan(temp));
        assertEquals(BanType.NORMAL, permanent.getType());
        // c joins a and b, which makes three accounts.
        assertEquals(3, permanent.getAccountNames().length);

        // A pending delayed ban is consumed by an instant one, its accounts merged.
        String pending = Host.randomHwid();
        Ban delayed = new Ban(new Hwid(pending), "delayed");
        delayed.addAccount("d");
        // One hour away, so the processor does not apply it during the test.
        bans.addBanDelayed(delayed, 3_600_000);
        bans.addBan(new Ban(new Hwid(pending), "instant"), false);
        assertNull(bans.getDelayedBan(pending));
        // The instant ban had no accounts of its own; "d" came from the delayed ban.
        assertArrayEquals(new String[] {"d"}, bans.getBan(pending).getAccountNames());
    }

    @Test
    void fileLogging() throws Exception {
        svc.getLoggingService().getBasicLogger().log("file log {}", "line");
        svc.getLoggingService().getAuthLogger().log("player", STORED, "127.0.0.1");
        // The file line puts the message after a closing bracket, with {} filled by "line".
        assertTrue(Work.generalLog().contains("] file log line"));
        assertTrue(Work.read("quatemex/logs/auth.log").contains("Account player from 127.0.0.1 with HWID " + STORED));
    }
}
