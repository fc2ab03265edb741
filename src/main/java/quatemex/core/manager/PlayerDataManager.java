/*
 * Keeps player records in memory, keyed by HWID entity, and persists them through
 * PlayerDataParser. load merges stored records into the map, and save writes a snapshot of all
 * current records. Lookups create an empty record for an unknown HWID, and matching relies on
 * IHwidEntity's equals and hashCode.
 */
package quatemex.core.manager;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.player.IPlayerData;
import quatemex.api.manager.IPlayerDataManager;
import quatemex.core.utils.LogUtils;
import quatemex.core.xml.impl.PlayerDataParser;

public class PlayerDataManager implements IPlayerDataManager {

    private final Map<IHwidEntity, IPlayerData> players = new ConcurrentHashMap<>();
    private PlayerDataParser parser = new PlayerDataParser();

    @Override
    public void load() {
        try {
            // A null parse result loads nothing, and null or invalid entries are skipped. The map
            // is not cleared first, so loaded records replace those with the same HWID and the
            // others remain.
            Optional.ofNullable(parser.parse())
                    .ifPresent(list ->
                            list.getPlayers()
                                    .stream()
                                    .filter(Objects::nonNull)
                                    .filter(IPlayerData::isValid)
                                    .forEach(pd -> {
                                        IPlayerData data = players.put(pd.getHwid(), pd);
                                    }));
        } catch (Exception e) {
            LogUtils.log("Error while loading player data!", e);
        }
    }

    @Override
    public void save() {
        try {
            PlayerDataParser.PlayerDataList bl = new PlayerDataParser.PlayerDataList();
            bl.getPlayers().addAll(this.players.values());
            this.parser.save(bl);
        } catch (Exception e) {
            LogUtils.log("Error while saving player data!", e);
        }
    }

    @Override
    public void addPlayerData(IPlayerData pd) {
        players.put(pd.getHwid(), pd);
    }

    @Override
    public IPlayerData getPlayerDataByHwid(IHwidEntity hwid) {
        // Never returns null. An unknown HWID gets a new PlayerData stored in the map, so it is
        // included in the next save.
        return players.computeIfAbsent(hwid, PlayerDataParser.PlayerData::new);
    }

    @Override
    public Collection<IPlayerData> getAllData() {
        // A live view of the map, so later additions show up in it.
        return players.values();
    }
}
