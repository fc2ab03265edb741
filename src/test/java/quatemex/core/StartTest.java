/*
 * Starts one licensed service for the whole class with null ban storage and no logging. It checks
 * that startup built every manager and that the game-server bus delivers events to subscribers and
 * combines ban-check answers. It also checks that the null choices keep no ban and write no log
 * folder. The tests share the started service and the static Module and GuardProperties state.
 */
package quatemex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.api.bus.IGameServerBus;
import quatemex.api.bus.gs.IGameServerOnClientConnected;
import quatemex.api.bus.gs.IGameServerOnModuleCfgChanged;
import quatemex.api.bus.gs.IGameServerRequestBanCheck;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Ban;
import quatemex.core.entity.module.Module;
import quatemex.core.properties.GuardProperties;

/**
 * Job 1 behind the licence, job 2 through the service's bus, and the Null choices of ban storage
 * and logging.
 */
class StartTest {
    static QuateMexService svc;

    @BeforeAll
    static void start() throws Exception {
        // BanlistStorage=2 and both Log settings at 0 are the choices the last test checks:
        // nothing stored and nothing logged.
        Host.configure("BanlistStorage=2", "LogGeneral=0", "LogAuth=0");
        // Written before start so that modules.xml is on disk when initialization reaches the
        // module manager.
        Work.write("quatemex/modules.xml", "<modules><module name=\"FilesCheck\" enabled=\"true\"/></modules>");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
    }

    @Test
    void startsEveryPartOnce() {
        assertNotNull(svc.getLicenseManager());
        assertNotNull(svc.getUpdateManager());
        assertNotNull(svc.getSessionManager());
        assertNotNull(svc.getChallengeManager());
        assertNotNull(svc.getMasterServerManager());
        assertNotNull(svc.getBanManager());
        assertNotNull(svc.getPlayerDataManager());
        assertNotNull(svc.getCryptManager());
        assertNotNull(svc.getGmCommandProcessor());
        // The login processor is on the bus: a blob too short for its checksum is refused.
        assertFalse(svc.getQuateMexBus().checkAuthLogin(new TestClient("shortblob"), new byte[2]));
        // onQuateMexInitialized reached the module manager, which read modules.xml.
        assertTrue(Module.FILESH_CHECK.isEnabled());
        // No plugin-policy.xml: the default policy.
        assertTrue(GuardProperties.PluginPolicy.allowPlugins);
        // init on a service that has already started returns false, so its parts are not built a
        // second time.
        assertFalse(svc.init());
    }

    @Test
    void busEventsReachTheirListenersAndRequestsTheirAnswer() {
        IGameServerBus bus = svc.getGameServerBus();
        List<String> heard = new CopyOnWriteArrayList<>();
        // The cast fixes which listener interface each lambda implements; without a cast, a lambda
        // has no target type to subscribe under.
        bus.subscribe((IGameServerOnModuleCfgChanged) () -> heard.add("module"));
        bus.subscribe((IGameServerOnClientConnected) client -> heard.add("connected " + client.getAccountName()));

        // Enabling a module fires the module event, then opening a session fires the connect
        // event, and the list check relies on that order.
        Module.USCRIPT_CONTROLLER.setEnabled(true);
        TestClient client = Host.inSession("bus", Host.randomHwid());
        assertEquals(List.of("module", "connected bus"), heard);

        // With no ban-check listener subscribed, the request answers true.
        assertTrue(bus.requestBanCheck(client));
        IGameServerRequestBanCheck refuse = c -> false;
        bus.subscribe((IGameServerRequestBanCheck) c -> true);
        bus.subscribe(refuse);
        // One listener answers true and one answers false, and the result is false, so a single
        // refusal decides; after the refusing one is removed the answer is true again.
        assertFalse(bus.requestBanCheck(client));
        bus.unsubscribe(refuse);
        assertTrue(bus.requestBanCheck(client));
    }

    @Test
    void nullStorageKeepsNoBanAndNoneLogsNothing() {
        String hwid = Host.randomHwid();
        svc.getBanManager().addBan(new Ban(new Hwid(hwid), "null storage"), false);
        // Null storage accepts the ban but keeps nothing, so the lookup returns null.
        assertNull(svc.getBanManager().getBan(hwid));
        svc.getLoggingService().getBasicLogger().log("nothing");
        svc.getLoggingService().getAuthLogger().log("account", hwid, "127.0.0.1");
        // With both log settings at 0, neither logger creates the logs folder, even after a
        // message is logged.
        assertFalse(Files.exists(Path.of("quatemex/logs")));
    }
}
