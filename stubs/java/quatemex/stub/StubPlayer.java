/*
 * Stand-in for the game server (the host), which is not part of this repository: a player in the
 * game world.
 */
package quatemex.stub;

import java.util.concurrent.atomic.AtomicInteger;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;

public class StubPlayer implements ISmartPlayer {
    private static final AtomicInteger objectIds = new AtomicInteger(0x10000000);

    private final String name;
    private final int objectId = objectIds.incrementAndGet();
    private final boolean admin;
    private final AbstractSmartClient client;

    public StubPlayer(String name, boolean admin, AbstractSmartClient client) {
        this.name = name;
        this.admin = admin;
        this.client = client;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getObjectId() {
        return objectId;
    }

    @Override
    public boolean isAdmin() {
        return admin;
    }

    @Override
    public AbstractSmartClient getClient() {
        return client;
    }
}
