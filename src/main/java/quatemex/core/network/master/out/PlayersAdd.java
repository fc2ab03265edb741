/*
 * Announces players to the master under opcode 1, as a 32-bit count followed by each player's uid
 * and client data. The collection is held by reference, so its contents are read only when
 * writeBody runs.
 */
package quatemex.core.network.master.out;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;
import quatemex.core.utils.CollectionUtils;

public class PlayersAdd extends MasterOutPacket {
    private final Collection<AbstractSmartClient> clients;

    public PlayersAdd(Collection<AbstractSmartClient> clients) {
        this.clients = clients;
    }

    /**
     * Builds one packet per chunk returned by CollectionUtils.partition with chunk size 128,
     * keeping chunk order, so the result has exactly as many packets as there are chunks.
     */
    public static Collection<PlayersAdd> batch(Collection<AbstractSmartClient> clients) {
        var clients_chunks = CollectionUtils.partition(clients, 128);
        List<PlayersAdd> result = new ArrayList<>(clients_chunks.size());
        for (var chunk : clients_chunks) {
            result.add(new PlayersAdd(chunk));
        }

        return result;
    }

    @Override
    protected void writeBody(PacketBuffer buffer) {
        buffer.writeD(this.clients.size());
        for (var client : this.clients) {
            buffer.writeD(client.getUid());
            buffer.writeCD(client.getClientData());
        }
    }

    @Override
    protected int getOpcode() {
        return 1;
    }
}
