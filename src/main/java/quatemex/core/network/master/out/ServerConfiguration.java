/*
 * Serializes the current GuardProperties for the master under opcode 8, reading them at write
 * time. It writes the ban list settings, several feature switches as single bytes, the instance
 * limit, the detection-action table and two lock switches.
 */
package quatemex.core.network.master.out;

import java.util.Map;

import quatemex.api.detection.SoftwareType;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.entity.Punishment;
import quatemex.core.network.master.MasterOutPacket;
import quatemex.core.properties.GuardProperties;

/**
 * Currently loaded server configuration
 */
public class ServerConfiguration extends MasterOutPacket
{
	@Override
	protected void writeBody(PacketBuffer buffer)
	{
		buffer.writeC(GuardProperties.BanlistStorage.ordinal());
		buffer.writeC(GuardProperties.BanlistAccountBan);
		buffer.writeC(GuardProperties.BanlistAccountAppend);
		buffer.writeC(GuardProperties.AllowVirtualization);
		buffer.writeC(GuardProperties.OnlyUpdaterRun);
		buffer.writeC(GuardProperties.KickOldClients);
		buffer.writeC(GuardProperties.AllowTradeBot);
		buffer.writeC(GuardProperties.AllowAllBuilds);
		buffer.writeD(GuardProperties.MaxInstances);

		// The table is a 16-bit entry count followed by 15 bytes per entry: the software type bit,
		// the punishment action ordinal and the type ordinal as bytes, then the time and the
		// minimum and maximum delay as ints. Entries follow the map's iteration order.
		buffer.writeH(GuardProperties.DetectActions.size());
		for (Map.Entry<SoftwareType, Punishment> entry : GuardProperties.DetectActions.entrySet())
		{
			buffer.writeC(entry.getKey().bit);
			buffer.writeC(entry.getValue().getAction().ordinal());
			buffer.writeC(entry.getValue().getType().ordinal());

			buffer.writeD(entry.getValue().getTime());
			buffer.writeD(entry.getValue().getDelayMin());
			buffer.writeD(entry.getValue().getDelayMax());
		}

		buffer.writeC(GuardProperties.EnableMultiboxLock);
		buffer.writeC(GuardProperties.EnableIdleLock);
	}

	@Override
	protected int getOpcode()
	{
		return 8;
	}
}
