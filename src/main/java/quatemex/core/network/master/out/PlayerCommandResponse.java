/*
 * Sends raw bytes tied to a player uid under opcode 4. The bytes carry a 16-bit length prefix, the
 * same framing RequestPlayerCommand reads for its payload.
 */
package quatemex.core.network.master.out;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;

public class PlayerCommandResponse extends MasterOutPacket {
	private AbstractSmartClient client;
	private byte[] data;
	
	@Override
	protected void writeBody(PacketBuffer buffer) {
		buffer.writeD(client.getUid());
		buffer.writeH(data.length);
		buffer.writeB(data);
	}

	@Override
	protected int getOpcode() {
		return 4;
	}
	
	public PlayerCommandResponse(AbstractSmartClient client, byte[] data) {
		this.client = client;
		this.data = data;
	}

}
