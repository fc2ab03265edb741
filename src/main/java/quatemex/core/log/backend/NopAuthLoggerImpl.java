/*
 * Discards every authentication record; it is the default when LogAuth is neither Db nor File.
 */
package quatemex.core.log.backend;

import quatemex.api.logging.IAuthLogger;

public class NopAuthLoggerImpl implements IAuthLogger {

    @Override
    public void log(String accountName, String plainHwid, String ipAddr) {
        //do nothing
    }
}
