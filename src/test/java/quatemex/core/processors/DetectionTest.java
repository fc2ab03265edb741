/*
 * Starts the service once; actions() replaces GuardProperties.DetectActions by parsing a setting
 * of TYPE=ACTION pairs joined by semicolons. detect() ORs the given types' bits into a mask and
 * passes it to checkDetection as a runtime report. In these cases it returns false when the client
 * is banned at once and true otherwise. Each case uses a fresh random HWID, so one case's bans
 * never reach another, then reads bans, delayed bans and player data from the managers.
 */
package quatemex.core.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.LoginBlob;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.entity.manager.ban.BanType;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Hwid;
import quatemex.core.network.game.out.MsgPacket.MsgType;
import quatemex.core.properties.GuardProperties;

/**
 * Job 5: the punishment of detections.
 */
class DetectionTest {
    /**
     * Milliseconds in a minute; the durations in the settings are minutes.
     */
    static final long MINUTE = 60_000;
    static QuateMexService svc;

    @BeforeAll
    static void start() throws Exception {
        Host.configure("BanlistStorage=0");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
    }

    @Test
    void detectionAtLoginIsPunished() {
        actions("BOT=TEMPORARY_BAN(600)");
        TestClient client = new TestClient("loginbot");
        LoginBlob blob = new LoginBlob();
        blob.mask = 1 << SoftwareType.BOT.bit;
        // A login blob with BOT's bit is refused: a 600-minute temporary ban goes to the blob's
        // HWID with this account, and no session is made.
        assertFalse(svc.getQuateMexBus().checkAuthLogin(client, blob.bytes()));
        assertTrue(client.got(MsgType.BANNED_TEMP));
        IBan ban = svc.getBanManager().getBan(blob.hwid);
        assertEquals(BanType.TEMP, ban.getType());
        assertEndsIn(600, ban);
        assertTrue(ban.findAccount("loginbot"));
        assertNull(client.getSession());
    }

    @Test
    void eachPunishmentType() {
        actions("PACKET_HACK=BAN");
        String hwid = Host.randomHwid();
        TestClient client = Host.inSession("normal", hwid);
        // BAN gives a normal ban, a DETECTED_BAN message and a closed client.
        assertFalse(detect(client, SoftwareType.PACKET_HACK));
        assertEquals(BanType.NORMAL, svc.getBanManager().getBan(hwid).getType());
        assertTrue(client.got(MsgType.DETECTED_BAN));
        assertTrue(client.closed());

        // TEMPORARY_PROGRESSIVE grows with the player's ban total.
        actions("BOT=TEMPORARY_PROGRESSIVE_BAN(600,2)");
        hwid = Host.randomHwid();
        // First ban 600 minutes, second 600 × 2 = 1200; the stored total is their sum, 1800.
        assertFalse(detect(Host.inSession("progressive1", hwid), SoftwareType.BOT));
        assertEndsIn(600, svc.getBanManager().getBan(hwid));
        assertFalse(detect(Host.inSession("progressive2", hwid), SoftwareType.BOT));
        assertEndsIn(1200, svc.getBanManager().getBan(hwid));
        assertEquals(1800, svc.getPlayerDataManager().getPlayerDataByHwid(new Hwid(hwid)).getBanTotalTime());

        actions("RADAR=DELAYED_BAN(10-20)");
        hwid = Host.randomHwid();
        client = Host.inSession("delayed", hwid);
        // DELAYED_BAN(10-20) queues a normal ban, bans nothing yet and leaves the client
        // connected.
        assertTrue(detect(client, SoftwareType.RADAR));
        assertEquals(BanType.NORMAL, svc.getBanManager().getDelayedBan(hwid).getType());
        assertNull(svc.getBanManager().getBan(hwid));
        assertFalse(client.closed());
        // A second client on that HWID joins the pending ban, which can still be removed.
        assertTrue(detect(Host.inSession("delayed2", hwid), SoftwareType.RADAR));
        assertTrue(svc.getBanManager().getDelayedBan(hwid).findAccount("delayed2"));
        assertNotNull(svc.getBanManager().removeDelayedBan(new Hwid(hwid)));
        assertNull(svc.getBanManager().getDelayedBan(hwid));

        actions("HWID_SPOOF=TEMPORARY_DELAYED_BAN(5-5,600)");
        hwid = Host.randomHwid();
        assertTrue(detect(Host.inSession("tempdelayed", hwid), SoftwareType.HWID_SPOOF));
        // A 5-5 delay plus 600 minutes puts the pending ban's end 605 minutes ahead.
        assertEndsIn(605, svc.getBanManager().getDelayedBan(hwid));

        actions("BOT=LOG");
        hwid = Host.randomHwid();
        client = Host.inSession("logged", hwid);
        // LOG punishes nothing: no ban, no delayed ban, and the client stays.
        assertTrue(detect(client, SoftwareType.BOT));
        assertNull(svc.getBanManager().getBan(hwid));
        assertNull(svc.getBanManager().getDelayedBan(hwid));
        assertFalse(client.closed());
    }

    @Test
    void highestPriorityWins() {
        actions("RADAR=TEMPORARY_BAN(600);PACKET_HACK=BAN");
        String hwid = Host.randomHwid();
        // With both types reported, PACKET_HACK's BAN wins over RADAR's temporary ban.
        assertFalse(detect(Host.inSession("priority1", hwid), SoftwareType.RADAR, SoftwareType.PACKET_HACK));
        assertEquals(BanType.NORMAL, svc.getBanManager().getBan(hwid).getType());

        // A ban outranks a log, whatever the types.
        actions("BOT=LOG;RADAR=TEMPORARY_BAN(600)");
        hwid = Host.randomHwid();
        assertFalse(detect(Host.inSession("priority2", hwid), SoftwareType.BOT, SoftwareType.RADAR));
        assertEquals(BanType.TEMP, svc.getBanManager().getBan(hwid).getType());
    }

    @Test
    void whitelistedAndAlreadySeenDetectionsGoUnpunished() {
        actions("RADAR=DELAYED_BAN(10-20)");
        String hwid = Host.randomHwid();
        // A static setting, restored in finally so later cases are not whitelisted.
        GuardProperties.WhitelistedUsers = Set.of(new Hwid(hwid));
        try {
            assertTrue(detect(Host.inSession("whitelisted", hwid), SoftwareType.RADAR));
            assertNull(svc.getBanManager().getDelayedBan(hwid));
        } finally {
            GuardProperties.WhitelistedUsers = Set.of();
        }

        hwid = Host.randomHwid();
        TestClient client = Host.inSession("seen", hwid);
        assertTrue(detect(client, SoftwareType.RADAR));
        assertNotNull(svc.getBanManager().removeDelayedBan(new Hwid(hwid)));
        // A second RADAR report from the same client queues nothing after the first delayed ban
        // was removed.
        assertTrue(detect(client, SoftwareType.RADAR));
        assertNull(svc.getBanManager().getDelayedBan(hwid));
    }

    @Test
    void badPunishmentSettingsAreLogged() throws Exception {
        // The first call logs a non-numeric duration; the second logs NOSUCH but still parses BOT,
        // keeping its delay minimum of 5.
        actions("BOT=TEMPORARY_BAN(x)");
        actions("NOSUCH=BAN;BOT=DELAYED_BAN(5-6)");
        assertTrue(Work.generalLog().contains("Bad detection configuration arguments: BOT=TEMPORARY_BAN(x)"));
        assertTrue(Work.generalLog().contains("Exception occurred while trying to parse detect configuration: NOSUCH=BAN"));
        assertEquals(5, GuardProperties.DetectActions.get(SoftwareType.BOT).getDelayMin());
    }

    private static void actions(String setting) {
        // Each call builds a new map and replaces the static one outright.
        GuardProperties.DetectActions = new GuardProperties().parsePunishments(setting);
    }

    private static boolean detect(TestClient client, SoftwareType... types) {
        long mask = 0;
        for (SoftwareType type : types) {
            // 1L keeps the shift in long, so bits above 31 are not lost.
            mask |= 1L << type.bit;
        }
        return svc.getQuateMexBus().checkDetection(client, new BitFlags(mask), DetectionSource.PROTECTION_RUNTIME_REPORT);
    }

    private static void assertEndsIn(long minutes, IBan ban) {
        long expected = System.currentTimeMillis() + minutes * MINUTE;
        // Ten seconds of slack covers the time between the ban and this check.
        assertTrue(Math.abs(ban.getBannedUntil() - expected) < 10_000, ban + " ends in " + minutes + " minutes");
    }
}
