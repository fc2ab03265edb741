package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

/**
 * Implement this listener to get {@link IGameServerBus} fired when
 * certain client does not pass client detection check
 *
 */
public interface IGameServerOnFailDetectionCheck extends IGameServerListener {
	/**
	 * Same parameter as IGameServerBus#onFailDetectionCheck.
	 */
	void onFailDetectionCheck(AbstractSmartClient smartClient);
}
