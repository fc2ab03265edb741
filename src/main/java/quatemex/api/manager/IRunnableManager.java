/*
 * Runnable manager that can be started with a tick interval in seconds and can be cancelled.
 */
package quatemex.api.manager;

public interface IRunnableManager extends ISmartManager, Runnable {
	
	void start(long tickSeconds);
	
	void cancel();
}
