/*
 * Listener asked to disconnect a client for an IPunishment, returning a boolean outcome to the
 * caller.
 */
package quatemex.api.bus.gs;

import quatemex.api.entity.IPunishment;
import quatemex.api.integration.AbstractSmartClient;

public interface IGameServerRequestDisconnect extends IGameServerListener {
	boolean requestDisconnect(AbstractSmartClient smartClient, IPunishment punishment);
}
