/*
 * Handles a detection report from the master. read stores a player uid and a 32-bit flag word. run
 * looks the uid up in the session manager and, if the player has a session and the flag set is not
 * empty, forwards the flags to the detection bus tagged PROTECTION_MASTER_REPORT. A missing player
 * or an empty set is only logged at debug level.
 */
package quatemex.core.network.master.in;

import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

/**
 * Detection report for a player received from master.
 */
public class ReportPlayerDetection extends AbstractInPacket
{
	private int playerUid = 0;
	private long flags = 0;

	@Override
	public boolean read(PacketBuffer buffer)
	{
		playerUid = buffer.readD();
		// Masking widens the int without sign extension, so a wire value of -1 becomes 4294967295
		// rather than -1L, and bit 31 does not spread into the upper 32 bits.
		flags = buffer.readD() & 0xFFFFFFFFL;
		return true;
	}

	@Override
	public void run()
	{

		AbstractSmartClient target = QuateMexSPI.getQuateMexService().getSessionManager().getClient(playerUid);
		if (target != null)
		{
			BitFlags detect = new BitFlags(flags);
			if (!detect.isEmpty())
			{
				LogUtils.debug("Master server sent detection {} for client {}", detect, target);
				QuateMexSPI.getQuateMexService().getQuateMexBus()
						.checkDetection(target, detect, DetectionSource.PROTECTION_MASTER_REPORT);
			}
			else
				LogUtils.debug("Empty detection sent for player {} by master server.", target);
		}
		else
			LogUtils.debug("Could not find player by uid {} while master server detection report.", playerUid);
	}

}
