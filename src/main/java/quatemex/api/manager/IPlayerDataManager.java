/*
 * Storable manager that adds player data records, finds one by hardware id entity, and returns the
 * whole collection.
 */
package quatemex.api.manager;

import java.util.Collection;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.player.IPlayerData;

public interface IPlayerDataManager extends IStorableManager {

    void addPlayerData(IPlayerData player);

    IPlayerData getPlayerDataByHwid(IHwidEntity hwidEntity);

    Collection<IPlayerData> getAllData();
}
