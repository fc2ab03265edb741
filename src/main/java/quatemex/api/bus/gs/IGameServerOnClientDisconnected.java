/*
 * Listener whose implementation receives the AbstractSmartClient that has disconnected.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

public interface IGameServerOnClientDisconnected extends IGameServerListener {
	void onClientDisconnected(AbstractSmartClient smartClient);
}
