/*
 * Exposes the stored character data entries as one set of players.
 */
package quatemex.api.entity.manager.player;

import java.util.Set;

/**
 * Данные персонажей.
 *
 */
public interface IPlayerDataList
{
    Set<IPlayerData> getPlayers();
}
