/*
 * Listener invoked with the AbstractSmartClient that failed an authentication data check.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

@SuppressWarnings("ALL")
public interface IGameServerOnFailAuthDataCheck extends IGameServerListener {
	void onFailAuthDataCheck(AbstractSmartClient smartClient);
}
