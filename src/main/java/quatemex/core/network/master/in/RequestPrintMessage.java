/*
 * Writes a string sent by the master straight into the local log through LogUtils.log, with no
 * other handling.
 */
package quatemex.core.network.master.in;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.utils.LogUtils;

public class RequestPrintMessage extends AbstractInPacket {

	private String message;
	@Override
	public boolean read(PacketBuffer buffer) {
		message = buffer.readS();
		return true;
	}

	@Override
	public void run() {
		LogUtils.log(message);
	}

}
