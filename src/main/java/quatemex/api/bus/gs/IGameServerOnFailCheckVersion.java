/*
 * Listener invoked with the AbstractSmartClient that failed a version check.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

@SuppressWarnings("ALL")
public interface IGameServerOnFailCheckVersion extends IGameServerListener {
	void onClientFailCheckVersion(AbstractSmartClient smartClient);
}
