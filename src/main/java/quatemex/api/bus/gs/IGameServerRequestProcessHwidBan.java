/*
 * Listener asked to apply a hardware-ID ban, receiving the IBan, the IPunishment and the fromTime
 * to toTime window, and returning a boolean outcome.
 */
package quatemex.api.bus.gs;

import quatemex.api.entity.IPunishment;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.integration.AbstractSmartClient;

@SuppressWarnings("ALL")
public interface IGameServerRequestProcessHwidBan extends IGameServerListener {
	boolean requestProcessHwidBan(AbstractSmartClient client, IBan ban, IPunishment punishment, long fromTime, long toTime);
}
