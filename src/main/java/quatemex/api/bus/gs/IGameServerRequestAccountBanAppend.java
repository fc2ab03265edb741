/*
 * Listener asked to append an IBan to a client's account, answering the caller with a boolean
 * decision.
 */
package quatemex.api.bus.gs;

import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.integration.AbstractSmartClient;

public interface IGameServerRequestAccountBanAppend extends IGameServerListener {
	boolean requestAccountBanAppend(AbstractSmartClient smartClient, IBan ban);
}
