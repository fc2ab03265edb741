/*
 * Builds the opcode-5 failure reply to a master request. It echoes the request id and a reason
 * code, both as 32-bit ints, so the master can match the failure to its request.
 */
package quatemex.core.network.master.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;

public class ActionFailed extends MasterOutPacket
{
    public static int REASON_NOT_FOUND = 1;
    public static int REASON_EMPTY = 2;

    private final int requestId;
    private final int reason;

    @Override
    protected void writeBody(PacketBuffer buffer)
    {
        buffer.writeD(requestId);
        buffer.writeD(reason);
    }

    @Override
    protected int getOpcode()
    {
        return 5;
    }

    public ActionFailed(int requestId, int reason) {
        this.requestId = requestId;
        this.reason = reason;
    }
}
