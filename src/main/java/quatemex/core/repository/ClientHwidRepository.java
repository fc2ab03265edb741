/*
 * Indexes live clients by hardware id so callers can find or count every session sharing one
 * machine. A hash map from hwid to a set of clients is guarded by one read-write lock. The put and
 * remove methods take the write lock and may create or drop a set, while the lookups take the read
 * lock and never change the map.
 */
package quatemex.core.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.integration.AbstractSmartClient;

public class ClientHwidRepository {
    /**
     * Only non-empty sets stay in the map, since remove drops a hwid once its last client leaves;
     * 2000 is only the initial capacity.
     */
    private final Map<IHwidEntity, Set<AbstractSmartClient>> repository = new HashMap<>(2000);
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    public void put(AbstractSmartClient client) {
        Lock lock = rwLock.writeLock();
        lock.lock();
        try {
            final IHwidEntity hwid = client.getClientData().getHwid();
            Set<AbstractSmartClient> set = repository.get(hwid);
            if (set == null) {
                repository.put(hwid, set = new HashSet<>());
            }
            // Adding the same client twice leaves one entry, because the set ignores duplicates.
            set.add(client);
        } finally {
            lock.unlock();
        }
    }

    public void remove(AbstractSmartClient client) {
        Lock lock = rwLock.writeLock();
        lock.lock();
        try {
            final IHwidEntity hwid = client.getClientData().getHwid();
            Set<AbstractSmartClient> set = repository.get(hwid);
            // Removing a client whose hwid or entry is not present does nothing.
            if (set != null) {
                set.remove(client);
                if (set.isEmpty())
                    repository.remove(hwid);
            }
        } finally {
            lock.unlock();
        }
    }

    public List<AbstractSmartClient> getByHwid(IHwidEntity entity) {
        Lock lock = rwLock.readLock();
        lock.lock();
        try {
            Set<AbstractSmartClient> set = repository.get(entity);
            if (set == null) return Collections.emptyList();

            // A copy is returned so callers can iterate after the read lock is released,
            // unaffected by later puts and removes.
            return new ArrayList<>(set);
        } finally {
            lock.unlock();
        }
    }

    public int getClientCountByHwid(IHwidEntity hwid) {
        Lock lock = rwLock.readLock();
        lock.lock();
        try {
            Set<AbstractSmartClient> set = repository.get(hwid);
            // An unknown hwid counts as zero rather than needing a null check by the caller.
            if (set == null) return 0;

            return set.size();
        } finally {
            lock.unlock();
        }
    }
}
