/*
 * Runs a local HTTP server as the update server, with status and body in static volatile fields so
 * the handler thread sees each change. Each phase changes the answer and calls run on the update
 * manager directly. It then checks the general log, update.xml and checkBuild, which accepts
 * client builds inside the current range. Phases cover a failing server, the twelve-hour fallback,
 * new build numbers that close a client already connected, and a newer server revision with a
 * master address.
 */
package quatemex.core.manager.runnable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.core.QuateMexService;
import quatemex.core.manager.runnable.impl.UpdateManager;

/**
 * Job 14: update information from the update server, which a local HTTP server plays.
 */
class UpdateTest {
    static volatile int status = 500;
    static volatile String body = "";
    /**
     * Each handled request as its URI and User-Agent joined by a space.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @Test
    void updateInformationIsDownloadedAndApplied() throws Exception {
        // Loopback on port 0; the handler records the request, then answers with the current
        // status and body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Host.configure("BanlistStorage=2", "UpdateHost=localhost:" + server.getAddress().getPort());
        // Initial range 3050 to 3200: 3100 passes and 3300 fails.
        Work.write("quatemex/data/update.xml", update(3050, 3200, 0));
        QuateMexService svc = Host.start();
        UpdateManager updates = svc.getUpdateManager();
        assertTrue(updates.checkBuild(3100));
        assertFalse(updates.checkBuild(3300));
        TestClient old = Host.inSession("old", Host.randomHwid());

        // The first contact comes shortly after the start. A failing server: the connection
        // message, and builds still checked.
        assertTrue(Host.eventually(() -> Work.generalLog().contains("Error connecting to QuateMex build-update server")));
        // Exactly one request so far: token, build 0, an empty hash, and the licence id in the
        // agent.
        assertEquals(List.of("/build_v3.php?token=" + Host.TOKEN + "&build=0&hash= QuateMex/" + Host.LICENSE_ID), requests);
        // A failed contact leaves the old range in force.
        assertFalse(updates.checkBuild(3300));
        // After 12 hours without contact every build gets in.
        Field lastContact = UpdateManager.class.getDeclaredField("_lastSuccessfulConnect");
        lastContact.setAccessible(true);
        // Sets the last success 13 hours back, beyond twelve.
        lastContact.setLong(updates, System.currentTimeMillis() - 13 * 3_600_000L);
        updates.run();
        assertTrue(Work.generalLog().contains("Your server could not contact QuateMex for a long period of time!"));
        assertTrue(updates.checkBuild(3300));
        // A lower build is still refused in that state.
        assertFalse(updates.checkBuild(2999));

        status = 200;
        body = update(3200, 3300, 0);
        updates.run();
        // A 200 answer is saved to update.xml unchanged.
        assertEquals(body, Work.read("quatemex/data/update.xml"));
        assertTrue(Work.generalLog().contains("QuateMex update server issued new build numbers: 3200 - 3300"));
        assertTrue(updates.checkBuild(3250));
        // 3100, inside the old range, is now refused.
        assertFalse(updates.checkBuild(3100));
        // The client connected before the new numbers receives ff01ff01 and is closed.
        assertTrue(old.got("ff01ff01") && old.closed());

        // The same builds with a newer server and a master: applied as well.
        body = update(3200, 3300, 9999);
        updates.run();
        assertTrue(Work.generalLog().contains("New version of QuateMex server core is available"));
        // Port 1 comes from the master entry that update() adds only for a server revision above
        // zero.
        assertEquals(1, updates.getMasterServerAddr().getPort());
        server.stop(0);
    }

    /**
     * Client revision range, server revision max, and a master entry only when serverRevision > 0.
     */
    private static String update(int min, int max, int serverRevision) {
        return "<content><client><revision><min>" + min + "</min><max>" + max + "</max></revision></client>"
                + "<server><revision><min>0</min><max>" + serverRevision + "</max></revision>"
                + (serverRevision > 0 ? "<master><host>localhost</host><port>1</port><token>m</token></master>" : "")
                + "</server></content>";
    }
}
