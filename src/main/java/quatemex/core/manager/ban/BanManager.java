/*
 * Keeps bans per hwid in a replaceable IBanStorage and holds delayed bans in memory with the time
 * each becomes due. addBan merges a new ban with any pending delayed ban and any stored ban for
 * the same hwid, then can disconnect that hwid's session. onStartup picks the storage from
 * GuardProperties if none was set and schedules BanProcessor, which moves due delayed bans into
 * storage and deletes expired stored bans. The private checkBan(IBan, boolean) requires new bans
 * to have id 0 and stored bans a non-zero id.
 */
package quatemex.core.manager.ban;

import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.ban.BanStorageType;
import quatemex.api.entity.ban.IBanStorage;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.manager.IBanManager;
import quatemex.api.network.ISession;
import quatemex.core.QuateMexService;
import quatemex.core.bus.sg.IQuateMexOnStartup;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.HwidUtils;
import quatemex.core.utils.LogUtils;

public class BanManager implements IBanManager, IQuateMexOnStartup {

    /**
     * Maps each delayed ban to the absolute time, from System.currentTimeMillis, at which
     * BanProcessor will add it.
     */
    private final Map<IBan, Long> delayedBans = new ConcurrentHashMap<>(100);
    private final QuateMexService svc;
    /**
     * Starts as NullBanStorage, so calls made before onStartup read nothing and write nothing.
     */
    private @NonNull IBanStorage storage = new NullBanStorage();

    public BanManager(QuateMexService svc) {
        this.svc = svc;
        svc.getQuateMexBus().add(this);
    }

    @Override
    public Map<IHwidEntity, IBan> getBans() {
        return storage.getBans();
    }

    @Override
    public IBan getBan(@NonNull String hwid) {
        // A null result from newInstanceSafety yields a null ban instead of an exception.
        final IHwidEntity hw = HwidUtils.newInstanceSafety(hwid);
        return hw != null ? getBan(hw) : null;
    }

    @Override
    public IBan getBan(@NonNull IHwidEntity hwid) {
        return storage.getBan(hwid);
    }

    @Override
    public void addBan(@NonNull IBan ban, boolean kickSession) {
        // New bans must be valid and have id 0; the storage assigns the id when the ban is added.
        checkBan(ban, false);

        // Any pending delayed ban for the same hwid is removed first, so BanProcessor will not add
        // a second ban for it later.
        final IBan banPending = svc.getBanManager().removeDelayedBan(ban.getHwid());
        if (banPending != null) {
            if (GuardProperties.BanlistAccountAppend) {
                LogUtils.log("Merged delayed {} with new {}", banPending, ban);
                ban.addAccounts(banPending);
            } else {
                LogUtils.log("Pending {} removed due to new instant {}", banPending, ban);
            }
        }

        // One ban per hwid: same type merges accounts into the existing ban; an existing NORMAL
        // absorbs a new ban's accounts; an existing TEMP is replaced by the new ban. Other type
        // combinations change nothing. A changed existing ban is stored again.
        final IBan existingBan = storage.getBan(ban.getHwid());
        if (existingBan != null) {
            if (existingBan.getType() == ban.getType()) {
                switch (existingBan.getType()) {
                    case NORMAL: {
                        existingBan.addAccounts(ban);
                        break;
                    }
                    case TEMP: {
                        existingBan.addAccounts(ban);
                        // Keeps the later end, e.g. an existing end of 1000 and a new end of 2000
                        // gives 2000.
                        existingBan.setBannedUntil(Math.max(existingBan.getBannedUntil(), ban.getBannedUntil()));
                        break;
                    }
                }
                storage.updateBan(existingBan);
            } else {
                switch (existingBan.getType()) {
                    case NORMAL: {
                        existingBan.addAccounts(ban);
                        storage.updateBan(existingBan);
                        break;
                    }
                    case TEMP: {
                        // The old TEMP ban is removed before the new one is added because
                        // XmlBanStorage.addBan throws when the hwid is already present.
                        ban.addAccounts(existingBan);
                        storage.removeBan(existingBan);
                        storage.addBan(ban);
                        LogUtils.log("Replaced temporary {} with permanent {}", existingBan, ban);
                        break;
                    }
                }
            }
        } else {
            storage.addBan(ban);
        }

        // Disconnects the session for the banned hwid, if one exists.
        if (kickSession) {
            ISession session = svc.getSessionManager().getSession(ban.getHwid());
            if (session != null) {
                session.disconnect();
            }
        }
    }

    @Override
    public void updateBan(@NonNull IBan ban) {
        // Updates need a stored ban, so id 0 is rejected.
        checkBan(ban, true);
        storage.updateBan(ban);
    }

    @Override
    public IBan removeBan(@NonNull String hwid) {
        final IHwidEntity hw = HwidUtils.newInstanceSafety(hwid);
        if (hw != null) {
            return removeBan(hw);
        }
        return null;
    }

    @Override
    public IBan removeBan(@NonNull IHwidEntity hwid) {
        return storage.removeBan(hwid);
    }

    @Override
    public IBan removeDelayedBan(@NonNull IBan ban) {
        return removeDelayedBan(ban.getHwid());
    }

    @Override
    public IBan removeDelayedBan(@NonNull IHwidEntity hwid) {
        // Linear scan of the delayed bans; only the first entry with a matching hwid is removed
        // and returned.
        final Iterator<Map.Entry<IBan, Long>> it = delayedBans.entrySet().iterator();
        while (it.hasNext()) {
            IBan b = it.next().getKey();
            if (b.getHwid().equals(hwid)) {
                it.remove();
                return b;
            }
        }
        return null;
    }

    @Override
    public boolean removeBan(@NonNull IBan ban) {
        // Rejects id 0, which is why BanProcessor skips bans with an id below 1 before calling
        // this.
        checkBan(ban, true);
        return storage.removeBan(ban);
    }

    @Override
    public IBan getDelayedBan(@NonNull String hwid) {
        final IHwidEntity hw = HwidUtils.newInstanceSafety(hwid);
        return hw != null ? getDelayedBan(hw) : null;
    }

    @Override
    public IBan getDelayedBan(@NonNull IHwidEntity hwid) {
        for (IBan b : delayedBans.keySet()) {
            if (b.getHwid().equals(hwid)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public void addBanDelayed(@NonNull IBan ban, long delay) {
        checkBan(ban, false);
        // A delay of 0 makes the ban due on the next BanProcessor run.
        if (delay < 0) {
            throw new InvalidParameterException("invalid delay value");
        }
        // Stores an absolute deadline: with now at T and a delay of 60000 the value is T + 60000.
        delayedBans.put(ban, System.currentTimeMillis() + delay);
    }

    @Override
    public IBan checkAccount(@NonNull String account) {
        return storage.getBanByAccount(account);
    }

    @Override
    public boolean checkBan(@NonNull String hwid) {
        final IHwidEntity hw = HwidUtils.newInstanceSafety(hwid);
        return hw != null ? checkBan(hw) : false;
    }

    @Override
    public boolean checkBan(@NonNull IHwidEntity hwid) {
        return getBan(hwid) != null;
    }

    @Override
    public void appendAccount(@NonNull IBan ban, String... accounts) {
        boolean update = false;
        for (String account : accounts) {
            // The compound operator runs addAccount for every account, and storage is written once
            // only if at least one call returned true.
            update |= ban.addAccount(account);
        }
        if (update) {
            storage.updateBan(ban);
        }
    }

    @Override
    public void setBanStorage(IBanStorage storage) {
        this.storage = storage;
    }

    @Override
    public void shutdown() {
        storage.shutdown();
    }

    @Override
    public void onStartup() {
        // A storage set through setBanStorage before startup is kept; only NullBanStorage is
        // replaced.
        if (storage.getType() == BanStorageType.Null) {
            switch (GuardProperties.BanlistStorage) {
                case Xml: {
                    storage = new XmlBanStorage();
                    break;
                }
                case Database: {
                    try {
                        // If the database storage constructor throws, the manager falls back to
                        // XML storage.
                        storage = new DbBanStorage();
                    } catch (Exception e) {
                        LogUtils.log("Failed to initialize DbBanManager", e);
                        storage = new XmlBanStorage();
                    }
                    break;
                }
                // Other storage types keep NullBanStorage, so every lookup stays empty.
                default:
                    break;
            }
        }
        start();
    }

    private void start() {
        // First run after 1000 and then every 60000, in the units of the service's thread pool.
        svc.getThreadPool().scheduleAtFixedRate(new BanProcessor(), 1000, 60000);
    }

    private class BanProcessor implements Runnable {

        @Override
        public void run() {
            try {
                final List<IBan> readyBans = new LinkedList<>();
                // Due bans are collected and removed from the map first, and addBan runs only
                // after the iteration, so addBan's own removeDelayedBan call does not find them
                // again.
                delayedBans.entrySet().removeIf(entry -> {
                    if (entry.getValue() <= System.currentTimeMillis()) {
                        readyBans.add(entry.getKey());
                        return true;
                    } else {
                        return false;
                    }
                });
                for (IBan ban : readyBans) {
                    // A delayed ban that already has an id would make addBan's checkBan throw, so
                    // it is logged and dropped.
                    if (ban.getId() > 0) {
                        LogUtils.log("Delayed {} has id set!", ban);
                    } else {
                        addBan(ban, true);
                    }
                }
            } catch (Exception e) {
                LogUtils.log("Error processing delayed bans", e);
            }
            // A separate try block lets expired-ban cleanup run even if delayed-ban processing
            // failed.
            try {
                final Map<IHwidEntity, IBan> bans = storage.getBans();
                for (IBan ban : bans.values()) {
                    // Bans with an id below 1 are only logged, because removeBan(IBan) rejects id
                    // 0.
                    if (ban.getId() < 1) {
                        LogUtils.log("{} has no id set!", ban);
                    } else if (ban.isExpired()) {
                        LogUtils.log("{} expired and will be removed.", ban);
                        if (!removeBan(ban)) {
                            LogUtils.log("Error removing ban {} !", ban);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.log("Error removing expired bans", e);
            }
        }
    }

    /**
     * Throws InvalidParameterException for an invalid ban, or when the id does not match what the
     * caller expects: non-zero for update or remove, zero for add or delay.
     */
    private void checkBan(IBan ban, boolean shouldHaveId) {
        if (!ban.isValid()) {
            throw new InvalidParameterException("ban in invalid: " + ban);
        }
        if (shouldHaveId && ban.getId() == 0) {
            throw new InvalidParameterException("ban does not exist!");
        }
        if (!shouldHaveId && ban.getId() != 0) {
            throw new InvalidParameterException("ban already added!");
        }
    }

}
