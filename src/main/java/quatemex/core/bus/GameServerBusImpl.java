/*
 * Turns each game-server bus method into a dispatch to the listeners that implement one matching
 * listener interface, using the inherited ListenerList with a single-event executor. Notifications
 * go through callEvent and return nothing. Request methods go through callCheck and hand its
 * boolean straight back to the caller. Game-server code attaches and detaches its listeners
 * through subscribe and unsubscribe.
 */
package quatemex.core.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import quatemex.api.bus.IGameServerBus;
import quatemex.api.bus.gs.IGameServerListener;
import quatemex.api.bus.gs.IGameServerOnCheatDetected;
import quatemex.api.bus.gs.IGameServerOnClientConnected;
import quatemex.api.bus.gs.IGameServerOnClientConnectionStatusChanged;
import quatemex.api.bus.gs.IGameServerOnClientDisconnected;
import quatemex.api.bus.gs.IGameServerOnFailCheckVersion;
import quatemex.api.bus.gs.IGameServerOnFailClientDataCheck;
import quatemex.api.bus.gs.IGameServerOnFailDetectionCheck;
import quatemex.api.bus.gs.IGameServerOnMasterClientCommandResponse;
import quatemex.api.bus.gs.IGameServerOnMasterClientConnected;
import quatemex.api.bus.gs.IGameServerOnMasterClientDisconnected;
import quatemex.api.bus.gs.IGameServerOnModuleCfgChanged;
import quatemex.api.bus.gs.IGameServerOnSuccessAuthentication;
import quatemex.api.bus.gs.IGameServerRequestAccountBanAppend;
import quatemex.api.bus.gs.IGameServerRequestBanCheck;
import quatemex.api.bus.gs.IGameServerRequestDisconnect;
import quatemex.api.bus.gs.IGameServerRequestDisconnectDueBoxLimitReached;
import quatemex.api.bus.gs.IGameServerRequestProcessHwidBan;
import quatemex.api.bus.gs.IOnQuateMexInitialized;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.entity.IPunishment;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.ISession;
import quatemex.api.network.NetworkStatus;
import quatemex.f2c.listener.ListenerList;
import quatemex.f2c.listener.executors.EventSingleExecutor;

public class GameServerBusImpl extends ListenerList<IGameServerBus> implements IGameServerBus {

    public GameServerBusImpl() {
        // The copy-on-write set ignores a listener that is already present and iterates over a
        // snapshot, so listeners may subscribe or unsubscribe while an event is being delivered.
        super(new EventSingleExecutor<>(), new CopyOnWriteArraySet<>());
    }

    @Override
    public void subscribe(IGameServerListener listener) {
        // Adding the same listener twice has no effect, and a single unsubscribe removes it.
        this.add(listener);
    }

    @Override
    public void unsubscribe(IGameServerListener listener) {
        this.remove(listener);
    }

    @Override
    public void onFailAuthLoginCheck(AbstractSmartClient client) {
        // A failed auth-login check is delivered to IGameServerOnFailCheckVersion listeners
        // through onClientFailCheckVersion.
        callEvent(IGameServerOnFailCheckVersion.class, l -> l.onClientFailCheckVersion(client));
    }

    @Override
    public void onFailClientDataCheck(AbstractSmartClient client) {
        callEvent(IGameServerOnFailClientDataCheck.class, l -> l.onFailClientDataCheck(client));
    }

    @Override
    public void onFailDetectionCheck(AbstractSmartClient client) {
        callEvent(IGameServerOnFailDetectionCheck.class, l -> l.onFailDetectionCheck(client));
    }

    @Override
    public void onClientConnected(AbstractSmartClient client) {
        callEvent(IGameServerOnClientConnected.class, l -> l.onClientConnected(client));
    }

    @Override
    public void onClientDisconnected(AbstractSmartClient client) {
        callEvent(IGameServerOnClientDisconnected.class, l -> l.onClientDisconnected(client));
    }

    @Override
    public void onClientConnectionStatusChanged(AbstractSmartClient client, NetworkStatus old, NetworkStatus current) {
        callEvent(IGameServerOnClientConnectionStatusChanged.class, l -> l.onClientConnectionStatusChanged(client, old, current));
    }

    @Override
    public void onCheatDetected(AbstractSmartClient client, BitFlags data, List<SoftwareType> detections, DetectionSource source) {
        // The flags and detection list are passed by reference, so a listener that changes them
        // changes what other listeners and the caller see.
        callEvent(IGameServerOnCheatDetected.class, l -> l.onCheatDetected(client, data, detections, source));
    }

    @Override
    public void onMasterClientCommandResponse(AbstractSmartClient client, byte[] data) {
        // The raw response bytes are handed on unchanged and without copying.
        callEvent(IGameServerOnMasterClientCommandResponse.class, l -> l.onClientCommandResponse(client, data));
    }

    @Override
    public void onMasterClientDisconnected() {
        // Events without arguments use method references, since the listener needs nothing but the
        // call itself.
        callEvent(IGameServerOnMasterClientDisconnected.class, IGameServerOnMasterClientDisconnected::onMasterClientDisconnected);
    }

    @Override
    public void onMasterClientConnected() {
        callEvent(IGameServerOnMasterClientConnected.class, IGameServerOnMasterClientConnected::onMasterClientConnected);
    }

    @Override
    public void onModuleConfigurationChanged() {
        callEvent(IGameServerOnModuleCfgChanged.class, IGameServerOnModuleCfgChanged::onConfigurationChanged);
    }

    @Override
    public void onQuateMexInitialized() {
        // QuateMexService.init fires this once, after its processors are registered.
        callEvent(IOnQuateMexInitialized.class, IOnQuateMexInitialized::onQuateMexInitialized);
    }

    @Override
    public boolean requestBanCheck(AbstractSmartClient client) {
        // The ban-check request is put to IGameServerRequestBanCheck listeners as allowBanCheck.
        return callCheck(IGameServerRequestBanCheck.class, l -> l.allowBanCheck(client));
    }

    @Override
    public boolean requestAccountBanAppend(AbstractSmartClient client, IBan ban) {
        // Asks listeners before a ban is added to the client's account; the boolean from callCheck
        // is returned unchanged.
        return callCheck(IGameServerRequestAccountBanAppend.class, l -> l.requestAccountBanAppend(client, ban));
    }

    @Override
    public boolean requestProcessHwidBan(AbstractSmartClient client, IBan ban, IPunishment punishment, long time, long delay) {
        // Time and delay are passed through as given; this class does not interpret their units.
        return callCheck(IGameServerRequestProcessHwidBan.class, l -> l.requestProcessHwidBan(client, ban, punishment, time, delay));
    }

    @Override
    public boolean requestDisconnect(AbstractSmartClient client, IPunishment punishment) {
        return callCheck(IGameServerRequestDisconnect.class, l -> l.requestDisconnect(client, punishment));
    }

    @Override
    public boolean requestDisconnectDueBoxLimitReached(AbstractSmartClient client, ISession session) {
        // Passes the session that reached the box limit alongside the client.
        return callCheck(IGameServerRequestDisconnectDueBoxLimitReached.class, l -> l.requestDisconnectDueBoxLimitReached(client, session));
    }

    @Override
    public void onSuccessAuthentication(AbstractSmartClient client) {
        // Public authentication event for the game server; the core's own authenticated-client
        // logging is registered on the separate QuateMex bus.
        callEvent(IGameServerOnSuccessAuthentication.class, l -> l.onSuccessAuthentication(client));
    }
}
