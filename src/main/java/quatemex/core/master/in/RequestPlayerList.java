/*
 * Answers a master server request for the full player list. Every connected client is marked as
 * master-connected and sent a MasterInit, then the clients go to the master in PlayersAdd batches.
 */
package quatemex.core.master.in;

import java.util.Collection;
import java.util.List;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.QuateMexService;
import quatemex.core.master.out.ActionFailed;
import quatemex.core.master.out.PlayersAdd;
import quatemex.core.network.game.out.MasterInit;
import quatemex.core.network.in.AbstractInPacket;

public class RequestPlayerList extends AbstractInPacket {

    private int requestId;

    @Override
    public boolean read() {
        requestId = readD();
        return true;
    }

    @Override
    public void run() {
        List<AbstractSmartClient> clients = QuateMexService.getInstance().getSessionManager().getAllClients();
        // With no clients, nothing is marked, and the master gets an empty-list failure with its
        // request id instead of any PlayersAdd packet.
        if (!clients.isEmpty()) {
            for (AbstractSmartClient client : clients) {
                client.setMasterConnected(true);
                client.sendPacket(new MasterInit(true));
            }
            Collection<PlayersAdd> packets = PlayersAdd.batch(clients);
            for (PlayersAdd packet : packets) {
                getClient().sendPacket(packet);
            }
        } else
            getClient().sendPacket(new ActionFailed(requestId, ActionFailed.REASON_EMPTY));
    }
}
