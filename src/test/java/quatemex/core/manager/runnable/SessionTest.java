/*
 * Starts the service and subscribes to status-change and disconnect events, recording each as
 * text. Two accounts then log in on one HWID to check that they share a session and can be found
 * by uid, native handle and lowercase character name. Logging both out shows the session shrinking
 * and then vanishing. Last, two wrappers share one native handle, and removing the stale one must
 * leave the newer one registered.
 */
package quatemex.core.manager.runnable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.api.bus.gs.IGameServerOnClientConnectionStatusChanged;
import quatemex.api.bus.gs.IGameServerOnClientDisconnected;
import quatemex.api.manager.ISessionManager;
import quatemex.api.network.ISession;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Hwid;

/**
 * Job 9: the session watcher and the session manager.
 */
class SessionTest {

    @Test
    void statusChangesAndLookups() throws Exception {
        Host.configure("BanlistStorage=2");
        QuateMexService svc = Host.start();
        ISessionManager sessions = svc.getSessionManager();
        // A copy-on-write list, since events may be added on another thread while Host.eventually
        // reads it.
        List<String> heard = new CopyOnWriteArrayList<>();
        svc.getGameServerBus().subscribe((IGameServerOnClientConnectionStatusChanged) (client, old, current) ->
                heard.add(client.getAccountName() + " " + old + " " + current));
        svc.getGameServerBus().subscribe((IGameServerOnClientDisconnected) client -> heard.add(client.getAccountName() + " left"));

        String hwid = Host.randomHwid();
        TestClient one = Host.inSession("one", hwid);
        TestClient two = Host.inSession("two", hwid);
        ISession session = sessions.getSession(new Hwid(hwid));
        // Both clients on the one HWID belong to a single session.
        assertEquals(2, session.size());
        assertSame(one, sessions.getClient(one.getUid()));
        assertSame(two, sessions.getClientByNativeHandle(two.getNativeClient()));
        one.enter("Hero", false);
        // The lookup finds 'Hero' by the lowercase name.
        assertSame(one.getPlayer(), sessions.getPlayer("hero"));
        // The first status change reports the old status as null; one reached IN_GAME by entering,
        // two stayed CONNECTED.
        assertTrue(Host.eventually(() -> heard.containsAll(List.of("one null IN_GAME", "two null CONNECTED"))));

        one.logout();
        assertTrue(Host.eventually(() -> heard.containsAll(List.of("one IN_GAME DISCONNECTED", "one left"))));
        assertNull(sessions.getClient(one.getUid()));
        assertNull(one.getSession());
        // The same session object remains while a client is still in it.
        assertSame(session, sessions.getSession(new Hwid(hwid)));
        assertEquals(1, session.size());

        two.logout();
        // Once the last client leaves, the session is dropped.
        assertTrue(Host.eventually(() -> sessions.getSession(new Hwid(hwid)) == null));

        // A newer wrapper of the same native client replaced the stale one, and stays when that leaves.
        Object handle = new Object();
        // Every wrapper made here returns the same handle, so both map to one native client.
        Function<String, TestClient> onHandle = account -> new TestClient(account) {
            @Override
            public Object getNativeClient() {
                return handle;
            }
        };
        TestClient stale = Host.inSession(onHandle.apply("stale"), Host.randomHwid());
        TestClient newer = Host.inSession(onHandle.apply("newer"), Host.randomHwid());
        // Removing the stale wrapper must not drop the handle mapping now held by newer.
        sessions.removeClient(stale);
        assertSame(newer, sessions.getClientByNativeHandle(handle));
        assertSame(newer, sessions.getClient(newer.getUid()));
    }
}
