/*
 * Keeps bans in a concurrent map keyed by hwid, filled from the XML ban list when constructed.
 * Every add, update and successful removal writes the whole map back through BanParser, and
 * shutdown saves once more. Ids come from a counter that starts at 0 and is incremented for each
 * loaded or added ban, so ids are assigned anew on each load.
 */
package quatemex.core.manager.ban;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.ban.BanStorageType;
import quatemex.api.entity.ban.IBanStorage;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.manager.IStorableManager;
import quatemex.core.utils.LogUtils;
import quatemex.core.xml.impl.BanParser;

class XmlBanStorage implements IBanStorage, IStorableManager {

    private final Map<IHwidEntity, IBan> bans = new ConcurrentHashMap<>(100);
    private final BanParser parser = new BanParser();
    /**
     * The counter is static, so all instances draw ids from the same sequence.
     */
    private static final AtomicInteger idIncrement = new AtomicInteger(0);

    XmlBanStorage() {
        load();
    }

    @Override
    public IBan getBan(IHwidEntity hwid) {
        return bans.get(hwid);
    }

    @Override
    public IBan getBanByAccount(String account) {
        // The account is lowercased before matching, so the lookup ignores the caller's letter
        // case.
        return bans.values()
                .stream()
                .filter(b -> b.findAccount(account.toLowerCase()))
                .findAny()
                .orElse(null);
    }

    @Override
    public void addBan(IBan ban) {
        // Adding a second ban for the same hwid throws; BanManager removes the old ban first when
        // it replaces one.
        if (bans.containsKey(ban.getHwid())) {
            throw new IllegalStateException("ban with same hwid already exists");
        }
        ban.setId(idIncrement.incrementAndGet());
        bans.put(ban.getHwid(), ban);
        save();
    }

    @Override
    public void updateBan(IBan ban) {
        // Puts by hwid, so a ban whose hwid has changed is stored under its new key and any entry
        // under the old key stays.
        bans.put(ban.getHwid(), ban);
        save();
    }

    @Override
    public boolean removeBan(IBan ban) {
        return removeBan(ban.getHwid()) != null;
    }

    @Override
    public IBan removeBan(IHwidEntity hwid) {
        final IBan ban = bans.remove(hwid);
        if (ban != null) {
            save();
        }
        return ban;
    }

    @Override
    public BanStorageType getType() {
        return BanStorageType.Xml;
    }

    @Override
    public void shutdown() {
        save();
    }

    @Override
    public void load() {
        try {
            final BanParser.BanList list = parser.parse();
            // A missing or empty list leaves the map empty without an error.
            if (list == null || list.getBans() == null || list.getBans().isEmpty()) {
                return;
            }
            list.getBans().stream()
                    .filter(Objects::nonNull)
                    .filter(IBan::isValid)
                    .forEach(b -> {
                b.setId(idIncrement.incrementAndGet());
                bans.put(b.getHwid(), b);
            });
        } catch (Exception e) {
            LogUtils.log("Error while loading ban list from XML!", e);
        }
    }

    @Override
    public void save() {
        // Saves a copy of the current values into a fresh BanList.
        final Set<IBan> set = new HashSet<>(bans.values());
        final BanParser.BanList list = new BanParser.BanList();
        list.setBans(set);
        parser.save(list);
    }

    @Override
    public Map<IHwidEntity, IBan> getBans() {
        // Returns the live map, so callers see later changes.
        return bans;
    }

}
