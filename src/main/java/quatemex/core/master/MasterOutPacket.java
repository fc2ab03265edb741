/*
 * Writes the packet's opcode as the first byte, followed by the packet-specific body.
 */
package quatemex.core.master;

import quatemex.core.network.out.AbstractOutPacket;

public abstract class MasterOutPacket extends AbstractOutPacket {
    @Override
    public void write() {
        writeC (this.getOpcode());
        this.writeBody ();
    }
}
