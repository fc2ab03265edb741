/*
 * Callback that records the outcome of an authentication, given a host, a status and a reason.
 */
package quatemex.api.logging;

public interface IAuthLogger {

	void log(String host, String status, String reason);
}
