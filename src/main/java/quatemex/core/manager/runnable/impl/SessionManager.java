/*
 * Tracks connected game clients and groups them into sessions keyed by hardware id. addClient
 * registers a client, attaches it to the session for its hwid, sends the init packet and raises
 * the connected event. A DISCONNECTED status from the bus leads to removeClient, which raises the
 * disconnected event and deletes the session once it is empty. Every 5 minutes, action detaches
 * session members no longer in the client repository. The other methods look up clients, sessions
 * and players, or close all clients of a session.
 */
package quatemex.core.manager.runnable.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import quatemex.api.bus.gs.IGameServerOnClientConnectionStatusChanged;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;
import quatemex.api.manager.ISessionManager;
import quatemex.api.network.IClientData;
import quatemex.api.network.ISession;
import quatemex.api.network.NetworkStatus;
import quatemex.api.network.packet.IOutPacket;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Session;
import quatemex.core.manager.runnable.AbstractRunnableManager;
import quatemex.core.network.game.out.InitPacket;
import quatemex.core.repository.ClientRepository;
import quatemex.core.repository.SessionRepository;
import quatemex.core.utils.LogUtils;
import quatemex.core.utils.Rnd;

public class SessionManager extends AbstractRunnableManager implements ISessionManager, IGameServerOnClientConnectionStatusChanged {
    /**
     * A random value drawn once per instance and returned unchanged by getSessionRandomValue.
     */
    private final long sessionRandomValue = Rnd.getLong();

    private final SessionRepository sessions = new SessionRepository(5000);
    private final ClientRepository clients = new ClientRepository(5000);

    public SessionManager(QuateMexService svc) {
        super(svc);
        start(300000L);
        svc.getGameServerBus().subscribe(this);
    }

    @Override
    public ISession addClient(AbstractSmartClient client) {
        LogUtils.debug("Adding {}", client);

        // A client already DISCONNECTED is refused with IllegalArgumentException before anything
        // is registered.
        if (client.getConnectionStatus() == NetworkStatus.DISCONNECTED)
            throw new IllegalArgumentException("can not add disconnected client");

        clients.add(client);

        // An existing session for the hwid is reused, or a new Session is built from the client
        // data. In either case the client is attached and that session is returned.
        ISession session = sessions.compute(client.getClientData().getHwid(), (hwid, current) -> {
            ISession s = current != null ? current : new Session(client.getClientData());
            s.addClient(client);
            return s;
        });
        // The init packet and connected event come after registration, so handlers of that event
        // can already find the client here.
        client.sendPacket(new InitPacket(client));
        svc.getGameServerBus().onClientConnected(client);
        return session;
    }

    @Override
    public void removeClient(AbstractSmartClient client) {
        // A false result means the client was never added or was already removed, as with a
        // repeated DISCONNECTED report. Then no event is raised and only an error is logged.
        if (clients.remove(client)) {
            svc.getGameServerBus().onClientDisconnected(client);
            LogUtils.debug("Removing {}", client);

            ISession session = client.getSession();

            if (session != null) {
                if (session.removeClient(client)) {
                    if (session.isEmpty()) {
                        LogUtils.debug("Deleting {}", session);
                        // Emptiness is checked again inside computeIfPresent, and returning null
                        // deletes the entry. A client that joined the same hwid between the two
                        // checks therefore keeps the session alive.
                        sessions.computeIfPresent(session.getHwid(), (hwid, current) -> current.isEmpty() ? null : current);
                    }
                } else
                    LogUtils.log("Could not remove {} from {}", client, session);
            } else
                LogUtils.log("{} disconnected while not attached to any session!", client);
        } else {
            LogUtils.log("Error removing {}!", client);
        }
    }

    @Override
    protected void action() {
        // A session member missing from the client repository is logged and detached from its
        // session.
        sessions.values().forEach(session -> session.getClients().stream().filter(client -> !clients.contains(client)).forEach(c -> {
            LogUtils.log("Warning! Detected untracked {} in {}! Attempting to correct this.", c, session);
            session.removeClient(c);
        }));
    }

    @Override
    public AbstractSmartClient getClientByNativeHandle(Object l2client) {
        return clients.get(l2client);
    }

    @Override
    public ISession getSession(IClientData data) {
        return data == null ? null : getSession(data.getHwid());
    }

    @Override
    public ISession getSession(IHwidEntity hwid) {
        return sessions.get(hwid);
    }

    @Override
    public Collection<ISession> getAllSessions() {
        return sessions.values();
    }

    @Override
    public Collection<AbstractSmartClient> getAllClients() {
        // A copy is returned, so callers such as the timers can iterate while clients are added or
        // removed.
        return new ArrayList<>(clients.values());
    }

    @Override
    public AbstractSmartClient getClient(int uid) {
        return clients.get(uid);
    }

    @Override
    public ISmartPlayer getPlayer(String name) {
        // Clients without a player are skipped and names match case-insensitively. If several
        // players match, any one of them is returned.
        return name == null ? null : clients.values().stream().map(AbstractSmartClient::getPlayer).filter(Objects::nonNull).filter(player -> player.getName().equalsIgnoreCase(name)).findAny().orElse(null);
    }

    @Override
    public void closeSession(IHwidEntity hwid) {
        ISession session = getSession(hwid);
        if (session != null) {
            session.disconnect();
        }
    }

    @Override
    public void closeSessionWithMessage(IHwidEntity hwid, IOutPacket msg) {
        ISession session = getSession(hwid);
        if (session != null) {
            // Unlike closeSession, each client is sent msg as it is closed.
            session.getClients().forEach(s -> s.closeWithPacket(msg));
        }
    }

    @Override
    public void onClientConnectionStatusChanged(AbstractSmartClient client, NetworkStatus old, NetworkStatus current) {
        // SessionWatcher raises these events, and a DISCONNECTED status removes the client.
        if (current == NetworkStatus.DISCONNECTED)
            removeClient(client);
    }

    public long getSessionRandomValue() {
        return sessionRandomValue;
    }
}
