/*
 * Holds a set of listeners supplied by the caller and hands dispatch to an EventSingleExecutor,
 * which runs the calls on the calling thread and picks listeners by the Class passed in. callEvent
 * gives the event to each matching listener. callCheck stops at the first matching listener whose
 * check returns false. The set is used as given, so its implementation decides the order, how
 * duplicates are handled and whether changes are allowed during dispatch.
 */
package quatemex.f2c.listener;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import quatemex.f2c.listener.event.Listener;
import quatemex.f2c.listener.executors.EventSingleExecutor;

/**
 * Listeners of one bus; an event or a check reaches every listener that implements the interface
 * it names.
 */
public class ListenerList<T> {
    private final EventSingleExecutor<T> executor;
    private final Set<Listener<T>> listeners;

    public ListenerList(EventSingleExecutor<T> executor, Set<Listener<T>> listeners) {
        this.executor = executor;
        this.listeners = listeners;
    }

    public boolean add(Listener<T> listener) {
        // Returns false when the set already holds an equal listener, so that listener is not
        // registered twice.
        return listeners.add(listener);
    }

    public boolean remove(Listener<T> listener) {
        return listeners.remove(listener);
    }

    /**
     * Protected so that subclasses can offer typed event methods on top of it.
     */
    protected <L extends Listener<T>> void callEvent(Class<L> type, Consumer<L> event) {
        executor.callEvent(listeners, type, event);
    }

    protected <L extends Listener<T>> boolean callCheck(Class<L> type, Predicate<L> check) {
        return executor.callCheck(listeners, type, check);
    }
}
