/*
 * Runnable manager with no members of its own that combines several game-server callbacks: master
 * client connect, disconnect and command response, client connection status changes, and cheat
 * detections.
 */
package quatemex.api.manager;

import quatemex.api.bus.gs.IGameServerOnCheatDetected;
import quatemex.api.bus.gs.IGameServerOnClientConnectionStatusChanged;
import quatemex.api.bus.gs.IGameServerOnMasterClientCommandResponse;
import quatemex.api.bus.gs.IGameServerOnMasterClientConnected;
import quatemex.api.bus.gs.IGameServerOnMasterClientDisconnected;

public interface IMasterServerManager extends IRunnableManager, IGameServerOnMasterClientCommandResponse,
		IGameServerOnClientConnectionStatusChanged, IGameServerOnCheatDetected,
		IGameServerOnMasterClientDisconnected, IGameServerOnMasterClientConnected {
}
