package quatemex.api.bus.gs;

import quatemex.api.integration.AbstractSmartClient;

/**
 * Implement this listener to get {@link IGameServerBus} fired when
 * master server responds to a client command
 *
 */
@SuppressWarnings("ALL")
public interface IGameServerOnMasterClientCommandResponse extends IGameServerListener {
	/**
	 * Same parameters as IGameServerBus#onMasterClientCommandResponse, under a shorter method
	 * name.
	 */
	void onClientCommandResponse(AbstractSmartClient client, byte[] message);
}
