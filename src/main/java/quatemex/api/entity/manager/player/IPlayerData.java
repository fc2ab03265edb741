/*
 * Character data: a hardware id entity, a settable total ban time and a validity check.
 */
package quatemex.api.entity.manager.player;

import quatemex.api.entity.IHwidEntity;

/**
 * Данные персонажа.
 *
 */
public interface IPlayerData
{
    IHwidEntity getHwid();

    int getBanTotalTime();
    void setBanTotalTime(int banTotalTime);


    boolean isValid();
}
