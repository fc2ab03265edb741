/*
 * Announces one player to the master with the same opcode-1 layout as PlayersAdd, a count followed
 * by uid and client data, with the count fixed at 1.
 */
package quatemex.core.network.master.out;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;

public class PlayerAdd extends MasterOutPacket
{
    private final AbstractSmartClient client;

    @Override
    protected void writeBody(PacketBuffer buffer)
    {
        buffer.writeD(1);
        buffer.writeD(client.getUid());
        buffer.writeCD(client.getClientData());
    }

    @Override
    protected int getOpcode()
    {
        return 1;
    }

    public PlayerAdd(AbstractSmartClient client) {
        this.client = client;
    }
}
