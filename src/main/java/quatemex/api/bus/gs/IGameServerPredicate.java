package quatemex.api.bus.gs;

import quatemex.api.bus.IGameServerBus;
import quatemex.f2c.listener.predicate.Predicate;

/**
 * Marker interface
 *
 */
public interface IGameServerPredicate extends Predicate<IGameServerBus> {
}
