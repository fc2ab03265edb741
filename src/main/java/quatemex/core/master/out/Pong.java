/*
 * Empty-bodied reply with opcode 0x07, sent in answer to the master server's Ping.
 */
package quatemex.core.master.out;

import quatemex.core.master.MasterOutPacket;

public class Pong extends MasterOutPacket {

    @Override
    protected void writeBody() {
    }

    @Override
    protected int getOpcode() {
        return 0x07;
    }
}
