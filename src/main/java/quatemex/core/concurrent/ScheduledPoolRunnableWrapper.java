/*
 * Wraps each task given to schedule or scheduleAtFixedRate in a try/catch that passes any
 * Throwable, with the task as the caller gave it, to every registered handler in the order they
 * were added. The wrapper swallows the throwable, so the executor never sees the run fail and does
 * not cancel a fixed-rate task. Handlers can be added from any thread at any time.
 */
package quatemex.core.concurrent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * Scheduled pool whose tasks hand what they throw to the exception handlers, so a periodic task
 * keeps running after a failed run.
 */
public class ScheduledPoolRunnableWrapper extends ScheduledThreadPoolExecutor {

    /**
     * CopyOnWriteArrayList lets a pool thread iterate a snapshot while another thread adds a
     * handler, with no lock and no ConcurrentModificationException.
     */
    private final List<BiConsumer<Runnable, Throwable>> exceptionHandlers = new CopyOnWriteArrayList<>();

    public ScheduledPoolRunnableWrapper(int threads) {
        super(threads);
    }

    public void addExceptionHandler(BiConsumer<Runnable, Throwable> handler) {
        exceptionHandlers.add(handler);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return super.schedule(wrap(command), delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return super.scheduleAtFixedRate(wrap(command), initialDelay, period, unit);
    }

    private Runnable wrap(Runnable command) {
        return () -> {
            try {
                command.run();
            } catch (Throwable t) {
                // If a handler throws, the handlers after it are skipped and that throwable leaves
                // the wrapper, so the executor then sees the run fail.
                exceptionHandlers.forEach(handler -> handler.accept(command, t));
            }
        };
    }
}
