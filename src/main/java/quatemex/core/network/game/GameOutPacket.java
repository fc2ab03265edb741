package quatemex.core.network.game;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.out.AbstractOutPacket;
import quatemex.spi.QuateMexSPI;

public abstract class GameOutPacket extends AbstractOutPacket {

	@Override
	public void write(PacketBuffer buf) {
		writeHeader(buf);
		buf.writeC(getOpcode());
		writeBody(buf);
	}

	/**
	 * The header width depends on the game type: one byte for LINEAGE2, a short for
	 * BLACKDESERTONLINE. Any other type throws IllegalStateException.
	 */
	protected void writeHeader(PacketBuffer buf) {
		switch (QuateMexSPI.getQuateMexService().getGameType()) {
			case LINEAGE2:
				buf.writeC(255);
				break;
			case BLACKDESERTONLINE:
				buf.writeH(32766);
				break;
			default:
				throw new IllegalStateException();
		}
	}
}
