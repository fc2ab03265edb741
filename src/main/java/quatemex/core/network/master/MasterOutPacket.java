package quatemex.core.network.master;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.out.AbstractOutPacket;

public abstract class MasterOutPacket extends AbstractOutPacket {

	/**
	 * No header here: the opcode byte, then the body.
	 */
	@Override
	public void write(PacketBuffer buf) {
		buf.writeC(getOpcode());
		writeBody(buf);
	}

}
