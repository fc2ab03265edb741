package quatemex.f2c.listener.executors;

import java.util.function.Consumer;
import java.util.function.Predicate;

import quatemex.f2c.listener.event.Listener;

/**
 * Runs the listener calls one after another on the calling thread.
 */
public class EventSingleExecutor<T> {

    public <L> void callEvent(Iterable<Listener<T>> listeners, Class<L> type, Consumer<L> event) {
        for (Listener<T> listener : listeners) {
            if (type.isInstance(listener)) {
                event.accept(type.cast(listener));
            }
        }
    }

    /**
     * True when every listener of the type answers true, so true when there is none.
     */
    public <L> boolean callCheck(Iterable<Listener<T>> listeners, Class<L> type, Predicate<L> check) {
        for (Listener<T> listener : listeners) {
            if (type.isInstance(listener) && !check.test(type.cast(listener))) {
                return false;
            }
        }
        return true;
    }
}
