/*
 * Tells the master server which players left, under opcode 0x02, as an entry count followed by
 * each uid; unlike PlayersAdd, no client data is sent.
 */
package quatemex.core.master.out;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.master.MasterOutPacket;
import quatemex.core.utils.CollectionUtils;

public class PlayersRemove extends MasterOutPacket {

    private Collection<AbstractSmartClient> clients = null;

    /**
     * The varargs form copies the given clients into a new list of its own.
     */
    public PlayersRemove(AbstractSmartClient... clients) {
        this.clients = new ArrayList<>(clients.length);
        Collections.addAll(this.clients, clients);
    }

    /**
     * This form keeps the caller's collection itself, so changes made to it before writing show up
     * in the packet.
     */
    public PlayersRemove(Collection<AbstractSmartClient> clients) {
        this.clients = clients;
    }

    public static List<PlayersRemove> batch(List<AbstractSmartClient> clients) {
        // Each chunk CollectionUtils.partition produces with size 128 becomes one packet, matching
        // PlayersAdd batching.
        List<List<AbstractSmartClient>> clients_chunks = CollectionUtils.partition(clients, 128);
        List<PlayersRemove> result = new ArrayList<>(clients_chunks.size());
        for (List<AbstractSmartClient> chunk : clients_chunks) {
            result.add(new PlayersRemove(chunk));
        }
        return result;
    }

    @Override
    protected void writeBody() {
        writeD(clients.size());
        for (AbstractSmartClient client : clients) {
            writeD(client.getUid());
        }
    }

    @Override
    protected int getOpcode() {
        return 0x02;
    }
}
