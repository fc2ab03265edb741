/*
 * Minimal logger contract taking a format string with arguments, at normal and debug levels.
 */
package quatemex.api.logging;

public interface IBasicLogger {

    void log(String format, Object... args);

    void debug(String format, Object... args);
}
