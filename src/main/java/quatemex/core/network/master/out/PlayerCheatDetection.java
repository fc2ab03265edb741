/*
 * Reports a local detection to the master under opcode 3. The packet carries the player's uid, the
 * detection flags, the client data and the ordinal of the DetectionSource.
 */
package quatemex.core.network.master.out;

import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;

public class PlayerCheatDetection extends MasterOutPacket{
	private AbstractSmartClient client;
	private BitFlags detect;
	private DetectionSource source;
	
	@Override
	protected void writeBody(PacketBuffer buffer) {
		buffer.writeD(client.getUid());
		long[] detects = detect.toLongArray();
		// Flags are sent as a 16-bit count of 64-bit words followed by the words. For example,
		// flags held in two longs write 2 and then two Q values.
		buffer.writeH(detects.length);
		for (long d : detects) {
			buffer.writeQ(d);
		}
		buffer.writeCD(client.getClientData());
		buffer.writeD(source.ordinal());
	}

	@Override
	protected int getOpcode() {
		return 3;
	}
	
	public PlayerCheatDetection(AbstractSmartClient client, BitFlags detect, DetectionSource source) {
		this.client = client;
		this.detect = detect;
		this.source = source;
	}

}
