/*
 * Listener asked to disconnect a client whose box limit is reached, given the ISession to drop,
 * and returning a boolean outcome.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.ISession;

/**
 * <b>Core only!</b><br>
 *
 */
public interface IGameServerRequestDisconnectDueBoxLimitReached extends IGameServerListener {
	boolean requestDisconnectDueBoxLimitReached(AbstractSmartClient smartClient, ISession session);
}
