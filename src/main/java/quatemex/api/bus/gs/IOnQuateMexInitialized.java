/*
 * Listener with no arguments, called once QuateMex initialization has completed.
 */
package quatemex.api.bus.gs;

@SuppressWarnings("ALL")
public interface IOnQuateMexInitialized extends IGameServerListener {
	/**
	 * Same as IGameServerBus#onQuateMexInitialized.
	 */
	void onQuateMexInitialized();
}
