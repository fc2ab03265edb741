/*
 * Tells the master to drop players under opcode 2, written as a 32-bit count followed by each uid.
 * batch splits a list with CollectionUtils.partition at chunk size 128 and builds one packet per
 * chunk.
 */
package quatemex.core.network.master.out;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;
import quatemex.core.utils.CollectionUtils;

public class PlayersRemove extends MasterOutPacket {
    private Collection<AbstractSmartClient> clients = null;

    /**
     * The varargs form copies the array into a new list. The collection form keeps the caller's
     * reference, so later changes to that collection show up in what is written.
     */
    public PlayersRemove(AbstractSmartClient... clients) {
        this.clients = new ArrayList<>(clients.length);
        Collections.addAll(this.clients, clients);
    }

    public PlayersRemove(Collection<AbstractSmartClient> clients) {
        this.clients = clients;
    }

    public static List<PlayersRemove> batch(List<AbstractSmartClient> clients) {
        var clients_chunks = CollectionUtils.partition(clients, 128);
        var result = new ArrayList<PlayersRemove>(clients_chunks.size());
        for (var chunk : clients_chunks) {
            result.add(new PlayersRemove(chunk));
        }

        return result;
    }

    @Override
    protected void writeBody(PacketBuffer buffer) {
        buffer.writeD(this.clients.size());
        for (var client : this.clients) {
            buffer.writeD(client.getUid());
        }
    }

    @Override
    protected int getOpcode() {
        return 2;
    }
}
