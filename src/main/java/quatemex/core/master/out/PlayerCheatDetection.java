/*
 * Reports one player's detection to the master server under opcode 0x03. It writes the player's
 * uid, the detection flags as a count-prefixed list of 64-bit words, then the client data.
 */
package quatemex.core.master.out;

import java.beans.ConstructorProperties;

import quatemex.api.entity.BitFlags;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.master.MasterOutPacket;

public class PlayerCheatDetection extends MasterOutPacket {

    private AbstractSmartClient client;
    private BitFlags detect;

    @Override
    protected void writeBody() {
        writeD(client.getUid());
        long[] detects = detect.toLongArray();
        // The 16-bit count tells the reader how many 64-bit flag words follow.
        writeH(detects.length);
        for (long d : detects) {
            writeQ(d);
        }
        writeCD(client.getClientData());
    }

    @Override
    protected int getOpcode() {
        return 0x03;
    }

    @ConstructorProperties({"client", "detect"})
    public PlayerCheatDetection(AbstractSmartClient client, BitFlags detect) {
        this.client = client;
        this.detect = detect;
    }
}
