package quatemex.core.network.master.in;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.network.master.out.Pong;

/**
 * Ping packet.
 * No data, answered with a pong.
 */
public class Ping extends AbstractInPacket
{

	/**
	 * Single shared instance
	 */
	public static Ping STATIC = new Ping();

	@Override
	public boolean read(PacketBuffer buffer)
	{
		return true;
	}

	@Override
	public void run()
	{
		// Replies with the shared pong instance, since it carries no data beyond its opcode.
		getClient().sendPacket(Pong.STATIC);
	}
}
