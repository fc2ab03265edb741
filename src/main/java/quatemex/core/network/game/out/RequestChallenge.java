package quatemex.core.network.game.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.ServerRequestType;
import quatemex.core.network.out.AbstractServerRequestPacket;

public class RequestChallenge extends AbstractServerRequestPacket {

	private int value;

	@Override
	protected void writePacket(PacketBuffer buf) {
		// A constant 1 is written before the challenge value, both with writeD.
		buf.writeD(1);
		buf.writeD(value); // value
	}

	@Override
	protected ServerRequestType getType() {
		return ServerRequestType.ChallengeRequest;
	}

	public RequestChallenge(int value) {
		super();
		this.value = value;
	}

}
