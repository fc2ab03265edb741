package quatemex.core.bus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import quatemex.api.bus.gs.IGameServerOnClientConnected;
import quatemex.api.bus.gs.IGameServerRequestBanCheck;

class GameServerBusTest {

    @Test
    void requestIsTrueWithoutListenerAndFalseWhenOneRefuses() {
        GameServerBusImpl bus = new GameServerBusImpl();
        bus.subscribe((IGameServerOnClientConnected) client -> { });
        assertTrue(bus.requestBanCheck(null));

        IGameServerRequestBanCheck refuses = client -> false;
        bus.subscribe((IGameServerRequestBanCheck) client -> true);
        bus.subscribe(refuses);
        assertFalse(bus.requestBanCheck(null));

        bus.unsubscribe(refuses);
        assertTrue(bus.requestBanCheck(null));
    }
}
