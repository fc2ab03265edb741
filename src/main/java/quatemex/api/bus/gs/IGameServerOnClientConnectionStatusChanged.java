/*
 * Listener receiving a client together with its previous and current NetworkStatus each time that
 * status changes.
 */
package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.NetworkStatus;

public interface IGameServerOnClientConnectionStatusChanged extends IGameServerListener {
	void onClientConnectionStatusChanged(AbstractSmartClient client, NetworkStatus oldStatus, NetworkStatus newStatus);
}
