/*
 * Wraps one scheduled pool, sized from GuardProperties, behind scheduling calls that take
 * milliseconds. Callers schedule one-shot or repeating tasks, and shutdown goes straight to the
 * pool. The getter exposes the same wrapper, so other code can use it directly.
 */
package quatemex.core.concurrent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;

public class ThreadPoolManager {

    private final ScheduledPoolRunnableWrapper scheduledPool;

    public ThreadPoolManager() {
        this.scheduledPool = new ScheduledPoolRunnableWrapper(GuardProperties.QuateMexThreadPoolCount);
        // The handler gets the runnable and the throwable, and it only logs them through LogUtils.
        scheduledPool.addExceptionHandler((r, t) -> LogUtils.log("Exception occurred in QuateMex thread pool: ", t));
    }

    public ScheduledFuture<?> schedule(Runnable r, long millis) {
        return scheduledPool.schedule(r, millis, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long initialMillis, long delayMillis) {
        return scheduledPool.scheduleAtFixedRate(r, initialMillis, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        scheduledPool.shutdown();
    }

    public ScheduledPoolRunnableWrapper getScheduledPool() {
        return scheduledPool;
    }

}
