package quatemex.f2c.listener.predicate;

/**
 * Marker of a predicate listener of bus type T.
 */
public interface Predicate<T> {
}
