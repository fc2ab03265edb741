package quatemex.api.bus.gs;

/**
 * Implement this listener to get {@link IGameServerBus} fired when
 * client connects to MasterServer
 *
 */
public interface IGameServerOnMasterClientConnected extends IGameServerListener {
	/**
	 * Takes no client, because it reports the master connection itself.
	 */
	void onMasterClientConnected();
}
