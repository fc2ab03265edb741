/*
 * Reads the master's authentication verdict from one byte, treating only 1 as success, and hands
 * that boolean to the client's onAuthResult.
 */
package quatemex.core.network.master.in;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.in.AbstractInPacket;

public class AuthResult extends AbstractInPacket
{

	private boolean authOk = false;

	@Override
	public boolean read(PacketBuffer buffer)
	{
		authOk = buffer.readC() == 1;
		return true;
	}

	@Override
	public void run()
	{
		getClient().onAuthResult(authOk);
	}
}
