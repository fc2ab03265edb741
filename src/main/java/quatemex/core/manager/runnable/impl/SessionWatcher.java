/*
 * Polls every 666 ms and turns client connection status into bus events. Each tracked client's
 * current status is swapped into lastConnectionStatus, and onClientConnectionStatusChanged fires
 * when it differs from the previous value. DISCONNECTED is reported on every poll even when
 * unchanged, so removal is retried while the client is still listed.
 */
package quatemex.core.manager.runnable.impl;

import java.util.Collection;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.NetworkStatus;
import quatemex.core.QuateMexService;
import quatemex.core.manager.runnable.AbstractRunnableManager;
import quatemex.core.utils.LogUtils;

public class SessionWatcher extends AbstractRunnableManager {
    public SessionWatcher(QuateMexService svc) {
        super(svc);

        start(666);
    }

    @Override
    protected void action() {
        Collection<AbstractSmartClient> clients = svc.getSessionManager().getAllClients();

        for (AbstractSmartClient client : clients) {
            NetworkStatus status = client.getConnectionStatus();
            NetworkStatus oldStatus = client.lastConnectionStatus.getAndSet(status);

            if (status != oldStatus || status == NetworkStatus.DISCONNECTED) {
                LogUtils.debug("{} is now {}, was {}", client, status, oldStatus);
                svc.getGameServerBus().onClientConnectionStatusChanged(client, oldStatus, status);
            }
        }
    }
}
