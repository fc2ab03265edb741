/*
 * Both log and debug do nothing; it is the default when LogGeneral is neither Db nor File.
 */
package quatemex.core.log.backend;

import quatemex.api.logging.IBasicLogger;

public class NopBasicLoggerImpl implements IBasicLogger {

    @Override
    public void log(String message, Object... args) {
        //do nothing
    }

    @Override
    public void debug(String message, Object... args) {
        //do nothing
    }
}
