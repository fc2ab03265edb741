/*
 * Listener invoked with the AbstractSmartClient once it has successfully authenticated.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

@SuppressWarnings("ALL")
public interface IGameServerOnSuccessAuthentication extends IGameServerListener {
	void onSuccessAuthentication(AbstractSmartClient smartClient);
}
