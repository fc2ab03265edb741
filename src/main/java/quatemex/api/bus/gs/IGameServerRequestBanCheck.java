/*
 * Listener that returns whether a ban check should be made for the given client.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

public interface IGameServerRequestBanCheck extends IGameServerListener {
	boolean allowBanCheck(AbstractSmartClient client);
}
