package quatemex.api.bus.gs;

import quatemex.api.bus.IGameServerBus;
import quatemex.f2c.listener.event.Listener;

/**
 * Marker interface
 *
 */
public interface IGameServerListener extends Listener<IGameServerBus> {
}
