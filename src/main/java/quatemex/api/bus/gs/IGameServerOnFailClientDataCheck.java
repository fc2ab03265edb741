package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

/**
 * Implement this listener to get {@link IGameServerBus} fired when
 * certain client does not pass client data check
 *
 */
@SuppressWarnings("ALL")
public interface IGameServerOnFailClientDataCheck extends IGameServerListener {
	/**
	 * Same parameter as IGameServerBus#onFailClientDataCheck.
	 */
	void onFailClientDataCheck(AbstractSmartClient smartClient);
}
