/*
 * Runnable manager that also receives game-server client connect and disconnect events, and finds
 * the challenge tied to a given client.
 */
package quatemex.api.manager;

import quatemex.api.bus.gs.IGameServerOnClientConnected;
import quatemex.api.bus.gs.IGameServerOnClientDisconnected;
import quatemex.api.entity.manager.challenge.IChallenge;
import quatemex.api.integration.AbstractSmartClient;

public interface IChallengeManager extends IRunnableManager, IGameServerOnClientConnected,
		IGameServerOnClientDisconnected {

	IChallenge getChallenge(AbstractSmartClient client);
}
