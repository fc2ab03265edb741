package quatemex.core.network.master.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;

/**
 * Just a ping response
 * No data, just 0x7 (id) opcode
 */
public class Pong extends MasterOutPacket
{

	/**
	 * Single shared instance
	 */
	public static Pong STATIC = new Pong();

	/**
	 * Nothing per send is written, which lets the single shared instance be reused.
	 */
	@Override
	protected void writeBody(PacketBuffer buffer)
	{
		// Do nothing
	}

	@Override
	protected int getOpcode()
	{
		return 7;
	}

}
