package quatemex.core.network.game.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.ServerRequestType;
import quatemex.core.network.out.AbstractServerRequestPacket;

public class MasterRequest extends AbstractServerRequestPacket{
	
	private byte[] value;
	
	public MasterRequest(byte[] value) {
		this.value = value;
	}

	@Override
	public void writePacket(PacketBuffer buf) {
		// The length is written with writeH ahead of the raw bytes. A null array throws
		// NullPointerException here.
		buf.writeH(value.length);
		buf.writeB(value);
	}

	@Override
	protected ServerRequestType getType() {
		return ServerRequestType.MasterData;
	}

}
