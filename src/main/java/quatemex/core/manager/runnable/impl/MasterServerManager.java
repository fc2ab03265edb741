/*
 * Links game clients to a master server connection. A timer every 2 seconds starts the
 * MasterClient whenever it is not connected, using the address from the update manager. Bus events
 * keep each client's masterConnected flag in step with both the client's in-game status and the
 * master link. While both are up, a client gets MasterInit.ENABLED and is announced with
 * PlayerAdd; when either drops, the flag is cleared with PlayerRemove or DISABLED. Command
 * responses and cheat detections from linked clients are forwarded to the master.
 */
package quatemex.core.manager.runnable.impl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.manager.IMasterServerManager;
import quatemex.api.network.NetworkStatus;
import quatemex.core.QuateMexService;
import quatemex.core.manager.runnable.AbstractRunnableManager;
import quatemex.core.network.game.out.MasterInit;
import quatemex.core.network.master.MasterClient;
import quatemex.core.network.master.out.PlayerAdd;
import quatemex.core.network.master.out.PlayerCheatDetection;
import quatemex.core.network.master.out.PlayerCommandResponse;
import quatemex.core.network.master.out.PlayerRemove;
import quatemex.core.utils.LogUtils;

public class MasterServerManager extends AbstractRunnableManager implements IMasterServerManager {
    /**
     * Field initialisers run after super(svc) returns, so this line sees whatever the superclass
     * constructor stored in svc.
     */
    private final MasterClient masterClient = new MasterClient(svc);

    public MasterServerManager(QuateMexService svc) {
        super(svc);

        svc.getGameServerBus().subscribe(this);

        start(2000);
    }

    @Override
    public void onClientCommandResponse(AbstractSmartClient client, byte[] data) {
        // Only clients already announced to the master are forwarded, and null payloads are
        // dropped.
        if (client.masterConnected.get() && data != null)
            masterClient.sendPacket(new PlayerCommandResponse(client, data));
    }

    @Override
    public void onClientConnectionStatusChanged(AbstractSmartClient client, NetworkStatus old, NetworkStatus current) {
        if (current == NetworkStatus.IN_GAME) {
            if (masterClient.isAuthed()) {
                client.sendPacket(MasterInit.ENABLED);

                // compareAndSet lets only one path flip the flag, so PlayerAdd is sent once even
                // if onMasterClientConnected handles the same client at the same time.
                if (client.masterConnected.compareAndSet(false, true)) {
                    masterClient.sendPacket(new PlayerAdd(client));
                }
            } else {
                client.sendPacket(MasterInit.DISABLED);
            }
        } else {
            // Any status other than IN_GAME clears the flag. PlayerRemove goes out only while the
            // master link is authenticated; otherwise only the flag is reset.
            if (client.masterConnected.compareAndSet(true, false) && masterClient.isAuthed())
                masterClient.sendPacket(new PlayerRemove(client));
        }
    }

    @Override
    public void onCheatDetected(AbstractSmartClient client, BitFlags data, List<SoftwareType> detections, DetectionSource source) {
        // Reports that came from the master itself are not echoed back to it.
        if (source == DetectionSource.PROTECTION_MASTER_REPORT)
            return;

        if (masterClient.isAuthed() && client.isMasterConnected())
            masterClient.sendPacket(new PlayerCheatDetection(client, data, source));
    }

    @Override
    protected void action() {
        // Holding the masterClient lock makes the connected check, address update and start one
        // step with respect to other code synchronising on it.
        synchronized (masterClient) {
            if (!masterClient.isConnected()) {
                InetSocketAddress addr = svc.getUpdateManager().getMasterServerAddr();

                // A null address leaves the previous one in place, so reconnection keeps trying
                // the last known server.
                if (addr != null) {
                    masterClient.setAddress(addr);
                }

                if (!masterClient.running() && masterClient.getAddress() != null) {
                    try {
                        masterClient.start();
                    } catch (IOException e) {
                        LogUtils.log(e);
                    }
                }
            }
        }
    }

    @Override
    public void onMasterClientConnected() {
        for (AbstractSmartClient client : svc.getSessionManager().getAllClients()) {
            // When the master link comes up, every tracked client is announced, whether or not it
            // is in game. A client whose flag was already set is only logged.
            if (client.masterConnected.compareAndSet(false, true)) {
                client.sendPacket(MasterInit.ENABLED);
                masterClient.sendPacket(new PlayerAdd(client));
            } else {
                LogUtils.log("Expected client '{}' to be disconnected from master server!", client.getAccountName());
            }
        }
    }

    @Override
    public void onMasterClientDisconnected() {
        for (AbstractSmartClient client : svc.getSessionManager().getAllClients()) {
            // Only clients that were linked are told DISABLED. The address is then refreshed so
            // the next timer run connects to the current master.
            if (client.masterConnected.compareAndSet(true, false)) {
                client.sendPacket(MasterInit.DISABLED);
            }
        }

        InetSocketAddress addr = svc.getUpdateManager().getMasterServerAddr();

        if (addr != null) {
            masterClient.setAddress(addr);
        }
    }
}
