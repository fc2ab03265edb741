/*
 * Listener with no arguments, called when the module configuration changes.
 */
package quatemex.api.bus.gs;

public interface IGameServerOnModuleCfgChanged extends IGameServerListener {
	void onConfigurationChanged();
}
