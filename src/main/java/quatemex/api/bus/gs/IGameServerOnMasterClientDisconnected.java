package quatemex.api.bus.gs;

/**
 * Implement this listener to get {@link IGameServerBus} fired when
 * client disconnects from MasterServer
 *
 */
public interface IGameServerOnMasterClientDisconnected extends IGameServerListener {
	/**
	 * Takes no client, because it reports the master connection itself.
	 */
	void onMasterClientDisconnected();
}
