/*
 * Wraps a plain HashMap with a read-write lock so that any number of get calls can run together
 * while put, remove and computeIfAbsent each run alone.
 */
package quatemex.core.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class RWHashMap<K, V> {

  private final Map<K, V> repository;

  private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

  public RWHashMap(int size) {
    this.repository = new HashMap<>(size);
  }

  public V put(K key, V value) {
    Lock lock = rwLock.writeLock();
    lock.lock();
    try {
      return repository.put(key, value);
    } finally {
      lock.unlock();
    }
  }

  /**
   * The write lock is held while mappingFunction runs, so every other thread's reads and writes
   * wait until it returns.
   */
  public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
    Lock lock = rwLock.writeLock();
    lock.lock();
    try {
      return repository.computeIfAbsent(key, mappingFunction);
    } finally {
      lock.unlock();
    }
  }

  public V remove(K key) {
    Lock lock = rwLock.writeLock();
    lock.lock();
    try {
      return repository.remove(key);
    } finally {
      lock.unlock();
    }
  }

  public V get(K entity) {
    // The read lock is shared with other readers but waits for any thread holding the write lock.
    Lock lock = rwLock.readLock();
    lock.lock();

    try {
      return repository.get(entity);
    } finally {
      lock.unlock();
    }
  }
}
