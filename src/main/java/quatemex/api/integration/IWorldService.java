/*
 * Looks up players by object id or lists all players.
 */
package quatemex.api.integration;

import java.util.List;

public interface IWorldService
{

    ISmartPlayer getPlayerByObjectId(int objectId);

    List<ISmartPlayer> getAllPlayers();
}
