/*
 * Connection states of a client: disconnected, connected, or in game.
 */
package quatemex.api.network;

public enum NetworkStatus {
	
	DISCONNECTED,
	CONNECTED,
	IN_GAME,
}
