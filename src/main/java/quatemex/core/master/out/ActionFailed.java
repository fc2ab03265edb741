/*
 * Builds the failure reply sent to the master server under opcode 0x05, carrying the failed
 * request's id and a reason code.
 */
package quatemex.core.master.out;

import java.beans.ConstructorProperties;

import quatemex.core.master.MasterOutPacket;

public class ActionFailed extends MasterOutPacket {

    /**
     * Reason codes written as the second int: 1 for an unknown player uid, 2 for an empty player
     * list.
     */
    public static int REASON_NOT_FOUND = 1;
    public static int REASON_EMPTY = 2;

    private final int requestId;
    private final int reason;

    @Override
    protected void writeBody() {
        writeD(requestId);
        writeD(reason);
    }

    @Override
    protected int getOpcode() {
        return 0x05;
    }

    @ConstructorProperties({"requestId", "reason"})
    public ActionFailed(int requestId, int reason) {
        this.requestId = requestId;
        this.reason = reason;
    }
}
