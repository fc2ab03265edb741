/*
 * Tests the QuateMex bus's login check, checkAuthLogin, against one service started once for the
 * whole class. A listener subscribed at start turns each version-fail, data-fail and success
 * notification into a string in the shared events list. Each test then checks four things: the
 * boolean result, the message the client received, the recorded event and the session binding. The
 * refused helper builds a fresh LoginBlob, lets a lambda change one field, and expects a refusal.
 * The plugin test replaces the global plugin policy and restores a default one in finally.
 */
package quatemex.core.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.LoginBlob;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.api.bus.gs.IGameServerOnFailCheckVersion;
import quatemex.api.bus.gs.IGameServerOnFailClientDataCheck;
import quatemex.api.bus.gs.IGameServerOnSuccessAuthentication;
import quatemex.api.entity.HwidGen;
import quatemex.api.entity.Sha1Digest;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.ISession;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Ban;
import quatemex.core.network.game.out.MsgPacket.MsgType;
import quatemex.core.properties.GuardProperties;
import quatemex.core.properties.PluginPolicySettings;

/**
 * Job 4: the client login check.
 */
class LoginTest {
    static QuateMexService svc;
    /**
     * Events pile up across all tests and are never cleared, so every account name must be unique
     * in the class or refused's exact count of one breaks.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Joins the three callback interfaces so a single anonymous object can be subscribed once and
     * receive all three notifications.
     */
    interface FailListener extends IGameServerOnFailCheckVersion, IGameServerOnFailClientDataCheck, IGameServerOnSuccessAuthentication {
    }

    @BeforeAll
    static void start() throws Exception {
        // The refusal cases depend on these values: MaxInstances=1 makes a second login with the
        // same HWID end in INSTANCE_LIMIT, and the trade-bot, virtualization and updater switches
        // decide the tradebot, vm and noupdater cases.
        Host.configure("BanlistStorage=0", "AllowTradeBot=false", "AllowVirtualization=false", "OnlyUpdaterRun=true", "MaxInstances=1");
        // Written before Host.start so the service sees this build window; in the refusal test
        // build 3010 gives VERSION_MISMATCH while 2999 gives GENERAL_ERROR.
        Work.write("quatemex/data/update.xml", "<content><client><revision><min>3050</min><max>3200</max></revision></client></content>");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
        svc.getGameServerBus().subscribe(new FailListener() {
            // Recorded as "auth failed", which is the event name refused expects when its last
            // argument is "auth".
            public void onClientFailCheckVersion(AbstractSmartClient client) {
                events.add("auth failed " + client.getAccountName());
            }

            public void onFailClientDataCheck(AbstractSmartClient client) {
                events.add("data failed " + client.getAccountName());
            }

            public void onSuccessAuthentication(AbstractSmartClient client) {
                events.add("success " + client.getAccountName());
            }
        });
    }

    @Test
    void validBlobLogsIn() throws Exception {
        TestClient client = new TestClient("valid");
        LoginBlob blob = new LoginBlob();
        assertTrue(svc.getQuateMexBus().checkAuthLogin(client, blob.bytes()));

        // The session is looked up by the blob's first HWID, and assertSame requires the client to
        // hold that very instance.
        ISession session = svc.getSessionManager().getSession(new Hwid(blob.hwid));
        assertSame(session, client.getSession());
        assertEquals(new Hwid(blob.hwid2), client.getClientData().getHwid(HwidGen.VERSION2));
        // Uid and token are byte-reversed before %08x so the hex shows their little-endian bytes
        // in order, e.g. uid 0x01020304 prints as "04030201".
        assertTrue(client.got(String.format("ff0800%02x%08x%08x", 3, Integer.reverseBytes(client.getUid()), Integer.reverseBytes(client.getToken()))));
        assertTrue(Work.read("quatemex/logs/auth.log").contains("Account valid from 127.0.0.1 with HWID " + blob.hwid));
        assertTrue(events.contains("success valid"));
    }

    @Test
    void eachRefusalSendsItsMessageAndFailEvent() {
        // A non-null byte array replaces the blob's bytes entirely, so this case sends only four
        // zero bytes.
        refused("short", blob -> { }, new byte[4], MsgType.GENERAL_ERROR, "auth");
        // The blob is left unchanged, so the 18-character account name is the only difference from
        // a valid login.
        refused("accountover14chars", blob -> { }, null, MsgType.GENERAL_ERROR, "auth");
        refused("checksum", blob -> blob.checksumError = 1, null, MsgType.GENERAL_ERROR, "auth");
        refused("keys", blob -> blob.sessionKeys = new int[] {1, 2, 3, 5}, null, MsgType.GENERAL_ERROR, "auth");
        refused("oldfiles", blob -> blob.build = 2999, null, MsgType.GENERAL_ERROR, "auth");
        refused("outofrange", blob -> blob.build = 3010, null, MsgType.VERSION_MISMATCH, "auth");
        refused("tradebot", blob -> blob.pc = 2 | 4, null, MsgType.GENERAL_ERROR, "auth");
        refused("vm", blob -> blob.pc = 2 | 1, null, MsgType.VM_LOGIN, "data");
        refused("noupdater", blob -> blob.pc = 0, null, MsgType.NO_UPDATER, "data");

        String bannedHwid2 = Host.randomHwid();
        svc.getBanManager().addBan(new Ban(new Hwid(bannedHwid2), "second generation"), false);
        // The permanent ban, created without an expiry time, yields BANNED_FOREVER, and the
        // refused account is then recorded on that ban.
        refused("bannedhwid", blob -> blob.hwid2 = bannedHwid2, null, MsgType.BANNED_FOREVER, "data");
        assertTrue(svc.getBanManager().getBan(bannedHwid2).findAccount("bannedhwid"));

        // Expires one minute ahead, and refused expects BANNED_TEMP for this case.
        Ban accountBan = new Ban(new Hwid(Host.randomHwid()), System.currentTimeMillis() + 60_000, "account");
        accountBan.addAccount("bannedaccount");
        svc.getBanManager().addBan(accountBan, false);
        refused("bannedaccount", blob -> { }, null, MsgType.BANNED_TEMP, "data");

        LoginBlob first = new LoginBlob();
        assertTrue(svc.getQuateMexBus().checkAuthLogin(new TestClient("first"), first.bytes()));
        // Reuses the first client's HWID; afterwards that HWID's session still holds only one
        // client.
        refused("second", blob -> blob.hwid = first.hwid, null, MsgType.INSTANCE_LIMIT, "data");
        assertEquals(1, svc.getSessionManager().getSession(new Hwid(first.hwid)).size());
    }

    @Test
    void forbiddenPluginsAreRefused() {
        // LoginBlob's plugin.dll and its certificate, "Developer", both hash to zeros.
        Sha1Digest zeros = new Sha1Digest(new byte[Sha1Digest.BYTE_SIZE]);
        try {
            // Each call starts from a default policy, so every case below tests exactly one
            // restriction instead of all earlier ones together.
            policy(p -> p.allowPlugins = false);
            refused("noplugins", blob -> { }, null, MsgType.GENERAL_ERROR, "data");
            policy(p -> p.blacklistedPlugins.add(zeros));
            refused("badplugin", blob -> { }, null, MsgType.GENERAL_ERROR, "data");
            policy(p -> p.blacklistedCertificates.add(zeros));
            refused("badcert", blob -> { }, null, MsgType.GENERAL_ERROR, "data");
            policy(p -> p.blacklistedDevelopers.add("Developer"));
            refused("baddeveloper", blob -> { }, null, MsgType.GENERAL_ERROR, "data");

            // Clients before build 3051 sign no plugin.
            policy(p -> p.allowLegacyPlugins = false);
            refused("legacy", blob -> blob.build = 3050, null, MsgType.GENERAL_ERROR, "data");
            assertTrue(Work.generalLog().contains("Client 'legacy' tried logging in with forbidden plugin 'plugin.dll'"));
            // A default blob still logs in after legacy plugins are forbidden, since only the
            // build-3050 client was refused.
            assertTrue(svc.getQuateMexBus().checkAuthLogin(new TestClient("signed"), new LoginBlob().bytes()));
        } finally {
            // Puts back a default policy even when an assertion fails, so later tests never
            // inherit the last restriction.
            GuardProperties.PluginPolicy = new PluginPolicySettings();
        }
    }

    private static void policy(Consumer<PluginPolicySettings> change) {
        GuardProperties.PluginPolicy = new PluginPolicySettings();
        change.accept(GuardProperties.PluginPolicy);
    }

    private static void refused(String account, Consumer<LoginBlob> change, byte[] bytes, MsgType message, String event) {
        TestClient client = new TestClient(account);
        LoginBlob blob = new LoginBlob();
        change.accept(blob);
        // The account name is the assertion message, which identifies the failing case inside the
        // long refusal test.
        assertFalse(svc.getQuateMexBus().checkAuthLogin(client, bytes != null ? bytes : blob.bytes()), account);
        assertTrue(client.got(message), account);
        // Exactly one matching event is required, so a duplicated or missing notification fails.
        assertEquals(1, events.stream().filter((event + " failed " + account)::equals).count(), account);
        // A refused login must leave the client without a session.
        assertNull(client.getSession(), account);
    }
}
