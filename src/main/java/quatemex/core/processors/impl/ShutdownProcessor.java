/*
 * Runs at service shutdown. It stops the ban manager, saves player data and then shuts the thread
 * pool down, in that order.
 */
package quatemex.core.processors.impl;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.QuateMexService;
import quatemex.core.bus.sg.IQuateMexOnShutdown;
import quatemex.core.processors.AbstractProcessor;

public class ShutdownProcessor extends AbstractProcessor implements IQuateMexOnShutdown {

    public ShutdownProcessor(QuateMexService svc) {
        super(svc);
    }

    @Override
    public void onShutdown() {
        svc.getBanManager().shutdown();
        svc.getPlayerDataManager().save();
        svc.getThreadPool().shutdown();
    }

    @Override
    protected void onFailCallback(AbstractSmartClient client) {

    }
}
