/*
 * Hands out the general logger and the auth logger, building each one lazily from GuardProperties
 * on first request unless one was set explicitly. Both follow the same pattern. An AtomicReference
 * holds the current logger, the getter fills an empty reference with a default through
 * compareAndSet, and the setter overwrites it without condition.
 */
package quatemex.core.log;

import java.util.concurrent.atomic.AtomicReference;

import quatemex.api.logging.IAuthLogger;
import quatemex.api.logging.IBasicLogger;
import quatemex.api.logging.ILoggingService;
import quatemex.core.log.backend.DbAuthLoggerImpl;
import quatemex.core.log.backend.DbBasicLoggerImpl;
import quatemex.core.log.backend.FileAuthLoggerImpl;
import quatemex.core.log.backend.FileBasicLoggerImpl;
import quatemex.core.log.backend.NopAuthLoggerImpl;
import quatemex.core.log.backend.NopBasicLoggerImpl;
import quatemex.core.properties.GuardProperties;

public class LoggingServiceImpl implements ILoggingService {

    /**
     * Null until the first getBasicLogger or setBasicLogger call; setting it to null makes the
     * next get build a fresh default.
     */
    private final AtomicReference<IBasicLogger> basicLogger = new AtomicReference<>();

    private final AtomicReference<IAuthLogger> authLogger = new AtomicReference<>();

    @Override
    public IBasicLogger getBasicLogger() {
        // Lazy init without a lock. If two threads race, both may build a default, but only the
        // one whose compareAndSet succeeds is stored. The other instance is thrown away, and that
        // thread loops to read the stored logger.
        for (; ; ) {
            IBasicLogger logger = this.basicLogger.get();
            if (logger != null) {
                return logger;
            }
            IBasicLogger defaultLogger = createDefaultBasicLogger();
            if (this.basicLogger.compareAndSet(logger, defaultLogger)) {
                return this.basicLogger.get();
            }
        }
    }

    @Override
    public void setBasicLogger(IBasicLogger basicLogger) {
        this.basicLogger.set(basicLogger);
    }

    private IBasicLogger createDefaultBasicLogger() {
        // Db falls back to the file logger when the database logger's constructor throws, for
        // example when its table cannot be created. File picks the file logger, and any other
        // setting gives a logger that discards everything.
        switch (GuardProperties.LogGeneral) {
            case Db: {
                IBasicLogger log;
                try {
                    log = new DbBasicLoggerImpl();
                } catch (Exception e) {
                    e.printStackTrace();
                    //fallback
                    log = new FileBasicLoggerImpl();
                }
                return log;
            }
            case File: {
                return new FileBasicLoggerImpl();
            }
            default:
                return new NopBasicLoggerImpl();
        }
    }

    @Override
    public IAuthLogger getAuthLogger() {
        // Same compare-and-set loop as getBasicLogger, over the auth reference.
        for (; ; ) {
            IAuthLogger logger = this.authLogger.get();
            if (logger != null) {
                return logger;
            }
            IAuthLogger defaultLogger = createDefaultAuthLogger();
            if (this.authLogger.compareAndSet(logger, defaultLogger)) {
                return this.authLogger.get();
            }
        }
    }

    @Override
    public void setAuthLogger(IAuthLogger authLogger) {
        this.authLogger.set(authLogger);
    }

    private IAuthLogger createDefaultAuthLogger() {
        switch (GuardProperties.LogAuth) {
            case Db: {
                IAuthLogger log;
                try {
                    log = new DbAuthLoggerImpl();
                } catch (Exception e) {
                    e.printStackTrace();
                    log = new FileAuthLoggerImpl();
                }
                return log;
            }
            case File: {
                return new FileAuthLoggerImpl();
            }
            default:
                return new NopAuthLoggerImpl();
        }
    }
}
