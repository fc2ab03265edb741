package quatemex.f2c.listener.event;

/**
 * Marker of a listener that can be added to a {@code ListenerList} of bus type T.
 */
public interface Listener<T> {
}
