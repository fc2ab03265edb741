/*
 * Base of incoming packets, holding the master client the packet came from so that subclasses can
 * reach it through the field or through getClient.
 */
package quatemex.core.network.in;

import quatemex.api.network.IMasterClient;
import quatemex.api.network.packet.IInPacket;

public abstract class AbstractInPacket implements IInPacket
{
	protected IMasterClient client;

	@Override
	public void setClient(IMasterClient client)
	{
		this.client = client;
	}

	@Override
	public IMasterClient getClient()
	{
		return client;
	}
}
