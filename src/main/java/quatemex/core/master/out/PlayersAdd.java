/*
 * Announces connected players to the master server under opcode 0x01. The body is an entry count,
 * then each client's uid followed by its client data.
 */
package quatemex.core.master.out;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.master.MasterOutPacket;
import quatemex.core.utils.CollectionUtils;

public class PlayersAdd extends MasterOutPacket {

    private Collection<AbstractSmartClient> clients = null;

    /**
     * The varargs form copies the given clients into a new list of its own.
     */
    public PlayersAdd(AbstractSmartClient... clients) {
        this.clients = new ArrayList<>(clients.length);
        Collections.addAll(this.clients, clients);
    }

    /**
     * This form keeps the caller's collection itself, so changes made to it before writing show up
     * in the packet.
     */
    public PlayersAdd(Collection<AbstractSmartClient> clients) {
        this.clients = clients;
    }

    public static List<PlayersAdd> batch(List<AbstractSmartClient> clients) {
        // Each chunk CollectionUtils.partition produces with size 128 becomes one packet, keeping
        // a single packet to at most 128 entries.
        List<List<AbstractSmartClient>> clients_chunks = CollectionUtils.partition(clients, 128);
        List<PlayersAdd> result = new ArrayList<>(clients_chunks.size());
        for (List<AbstractSmartClient> chunk : clients_chunks) {
            result.add(new PlayersAdd(chunk));
        }
        return result;
    }

    @Override
    protected void writeBody() {
        // The count is taken at write time from the same collection that is then iterated.
        writeD(clients.size());
        for (AbstractSmartClient client : clients) {
            writeD(client.getUid());
            writeCD(client.getClientData());
        }
    }

    @Override
    protected int getOpcode() {
        return 0x01;
    }
}
