/*
 * Listener whose implementation receives the AbstractSmartClient that has just connected.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

public interface IGameServerOnClientConnected extends IGameServerListener {
	void onClientConnected(AbstractSmartClient smartClient);
}
