/*
 * Removes one player on the master side with the opcode-2 layout of PlayersRemove: a count fixed
 * at 1, followed by the player's uid.
 */
package quatemex.core.network.master.out;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.master.MasterOutPacket;

public class PlayerRemove extends MasterOutPacket
{
	private final AbstractSmartClient client;

	@Override
	protected void writeBody(PacketBuffer buffer)
	{
		buffer.writeD(1);
		buffer.writeD(client.getUid());
	}

	@Override
	protected int getOpcode()
	{
		return 2;
	}

	public PlayerRemove(AbstractSmartClient client)
	{
		this.client = client;
	}
}
