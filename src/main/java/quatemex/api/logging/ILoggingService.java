/*
 * Holds two loggers, a general one and an authentication one, each of which can be read and
 * replaced.
 */
package quatemex.api.logging;

public interface ILoggingService {

    IBasicLogger getBasicLogger();

    void setBasicLogger(IBasicLogger logger);

    IAuthLogger getAuthLogger();

    void setAuthLogger(IAuthLogger logger);
}
