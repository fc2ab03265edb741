package quatemex.core.repository;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.utils.Rnd;

/**
 * Thread safe repository of {@link AbstractSmartClient} entities
 */
public class ClientRepository {

  /**
   * The counter is static, so uids are unique across every repository in the JVM and start at 1.
   * remove() treats a uid of zero or below as never assigned.
   */
  private static final AtomicInteger uidIncrement = new AtomicInteger(0);

  private final ConcurrentHashMap<Object, AbstractSmartClient> clients;
  private final ConcurrentHashMap<Integer, AbstractSmartClient> uidLookup;

  /**
   * Constructs an instance with the given capacity to hold entities
   *
   * @param size capacity
   * @see ConcurrentHashMap#ConcurrentHashMap(int)
   */
  public ClientRepository(int size) {
    this.clients = new ConcurrentHashMap<>(size);
    this.uidLookup = new ConcurrentHashMap<>(size);
  }

  /**
   * Puts the {@code client} into the repository
   *
   * @param client client
   */
  public void add(AbstractSmartClient client) {
    // Every add assigns a fresh uid and token, even when the same client object is added again.
    int previousUid = client.getUid();
    int uid = uidIncrement.incrementAndGet();
    client.setUid(uid);
    client.setToken(Rnd.getInt());

    // Entries are keyed by the native client, so a second wrapper for the same native client
    // replaces the first.
    AbstractSmartClient old = clients.put(client.getNativeClient(), client);
    if (old != null) {
      // a client with the same native client was replaced, so drop its uid mapping
      uidLookup.remove(old == client ? previousUid : old.getUid(), old);
    }

    uidLookup.put(uid, client);
  }

  /**
   * Remove the given client from repository
   *
   * @param client client to be removed
   * @return true if client was removed, false otherwise
   */
  public boolean remove(AbstractSmartClient client) {
    int uid = client.getUid();
    if (uid <= 0) {
      throw new IllegalArgumentException("uid must be set");
    }

    // Removes the entry only when it is this same instance, so a newer client for the same
    // native client stays.
    if (clients.remove(client.getNativeClient(), client)) {
      uidLookup.remove(Integer.valueOf(uid));
      return true;
    } else {
      return false;
    }
  }

  /**
   * Obtain an {@link AbstractSmartClient} entity by game client native type
   *
   * @param gameClient game client
   * @return entity or null if not present
   */
  public AbstractSmartClient get(Object gameClient) {
    return clients.get(gameClient);
  }

  /**
   * Tests if client is in repository by {@link AbstractSmartClient#uid}
   *
   * @param client game client
   * @return true if exists, false otherwise
   * @see AbstractSmartClient#uid
   */
  public boolean contains(AbstractSmartClient client) {
    // Only the uid is checked. Uids handed out here are always 1 or more, so a client that was
    // never added is not found.
    return uidLookup.containsKey(client.getUid());
  }

  /**
   * Obtain an {@link AbstractSmartClient} entity by its {@link AbstractSmartClient#uid}
   *
   * @param uid client's uid
   * @return found entity or null
   * @see AbstractSmartClient#uid
   */
  public AbstractSmartClient get(int uid) {
    return uidLookup.get(uid);
  }

  /**
   * @return kind of {@link Collection}, that holds all objects in repository
   */
  public Collection<AbstractSmartClient> values() {
    // This is a live, weakly consistent view of the map, not a snapshot taken at call time.
    return clients.values();
  }
}
