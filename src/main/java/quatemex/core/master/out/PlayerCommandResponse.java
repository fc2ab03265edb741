/*
 * Returns a player's command output to the master server under opcode 0x04, as the player uid, a
 * 16-bit length and the raw bytes.
 */
package quatemex.core.master.out;

import java.beans.ConstructorProperties;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.master.MasterOutPacket;

public class PlayerCommandResponse extends MasterOutPacket {

    private AbstractSmartClient client;
    private byte[] data;

    @Override
    protected void writeBody() {
        writeD(client.getUid());
        // The length precedes the bytes, matching how RequestPlayerCommand reads its payload.
        writeH(data.length);
        writeB(data);
    }

    @Override
    protected int getOpcode() {
        return 0x04;
    }

    @ConstructorProperties({"client", "data"})
    public PlayerCommandResponse(AbstractSmartClient client, byte[] data) {
        this.client = client;
        this.data = data;
    }
}
