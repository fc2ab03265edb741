/*
 * Ban storage that keeps nothing: every read returns null or an empty map, every write is ignored,
 * and removals report false or null. BanManager starts with it, and its Null type tells onStartup
 * to replace it with the configured storage.
 */
package quatemex.core.manager.ban;

import java.util.Collections;
import java.util.Map;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.ban.BanStorageType;
import quatemex.api.entity.ban.IBanStorage;
import quatemex.api.entity.manager.ban.IBan;

class NullBanStorage implements IBanStorage {

    @Override
    public Map<IHwidEntity, IBan> getBans() {
        return Collections.emptyMap();
    }

    @Override
    public IBan getBan(IHwidEntity hwid) {
        return null;
    }

    @Override
    public IBan getBanByAccount(String account) {
        return null;
    }

    @Override
    public void addBan(IBan ban) { }

    @Override
    public void updateBan(IBan ban) { }

    @Override
    public boolean removeBan(IBan ban) {
        return false;
    }

    @Override
    public IBan removeBan(IHwidEntity hwid) {
        return null;
    }

    @Override
    public BanStorageType getType() {
        return BanStorageType.Null;
    }

    @Override
    public void shutdown() { }
    
}
