package quatemex.core.manager.runnable;

import java.util.concurrent.ScheduledFuture;

import quatemex.api.manager.IRunnableManager;
import quatemex.core.QuateMexService;

/**
 * A manager whose action runs at a fixed rate on the service's thread pool.
 */
public abstract class AbstractRunnableManager implements IRunnableManager {
    protected final QuateMexService svc;
    private ScheduledFuture<?> task;

    public AbstractRunnableManager(QuateMexService svc) {
        this.svc = svc;
    }

    /**
     * The period is in milliseconds; the first run comes one second after the start.
     */
    @Override
    public void start(long period) {
        task = svc.getThreadPool().scheduleAtFixedRate(this, 1000, period);
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel(false);
        }
    }

    @Override
    public void run() {
        action();
    }

    protected abstract void action();
}
