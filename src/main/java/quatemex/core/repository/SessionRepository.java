/*
 * Keeps one network session per hardware-id entity in a concurrent map sized at construction.
 */
package quatemex.core.repository;

import java.util.concurrent.ConcurrentHashMap;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.network.ISession;

public class SessionRepository extends ConcurrentHashMap<IHwidEntity, ISession> {
  public SessionRepository(int size) {
    super(size);
  }
}
