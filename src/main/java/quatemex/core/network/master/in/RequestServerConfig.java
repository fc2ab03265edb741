/*
 * Replies to the master's configuration request with a new ServerConfiguration packet, which reads
 * GuardProperties when it is written. The request has no body, so read just returns true.
 */
package quatemex.core.network.master.in;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.network.master.out.ServerConfiguration;

/**
 * Master requests active server configuration.
 */
public class RequestServerConfig extends AbstractInPacket
{
	/**
	 * Single shared instance
	 */
	public static RequestServerConfig STATIC = new RequestServerConfig();
	@Override public boolean read(PacketBuffer buffer)
	{
		return true;
	}

	@Override public void run()
	{
		client.sendPacket(new ServerConfiguration());
	}
}
