package quatemex.core.network.game.out;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.QuateMexService;
import quatemex.core.network.game.ServerRequestType;
import quatemex.core.network.out.AbstractServerRequestPacket;
import quatemex.spi.QuateMexSPI;

public class InitPacket extends AbstractServerRequestPacket {

	private AbstractSmartClient client;

	@Override
	protected void writePacket(PacketBuffer argBuffer) {
		// Field order is fixed: a leading byte 3, the client uid, the client token, the constant
		// 180000, then the core build version.
		argBuffer.writeC(3);
		argBuffer.writeD(client.getUid());
		argBuffer.writeD(client.getToken());
		argBuffer.writeD(180000);
		// The cast requires the registered service to be a QuateMexService, otherwise
		// ClassCastException.
		argBuffer.writeD(((QuateMexService) QuateMexSPI.getQuateMexService()).getBuildData().getCoreBuildVersion());
	}

	@Override
	protected ServerRequestType getType() {
		return ServerRequestType.Init;
	}

	public InitPacket(AbstractSmartClient client) {
		super();
		this.client = client;
	}

}
