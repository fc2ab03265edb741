/*
 * Relays an opaque command from the master to one player. read takes a request id, a player uid
 * and a byte payload prefixed by a 16-bit length. run wraps the payload in a MasterRequest for
 * that player's connection, or answers ActionFailed REASON_NOT_FOUND with the request id when the
 * uid has no session.
 */
package quatemex.core.network.master.in;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.out.MasterRequest;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.network.master.out.ActionFailed;
import quatemex.spi.QuateMexSPI;

public class RequestPlayerCommand extends AbstractInPacket
{
	private int requestId;
	private int playerUid;
	private byte[] data;

	@Override
	public boolean read(PacketBuffer buffer)
	{
		requestId = buffer.readD();
		playerUid = buffer.readD();
		int length = buffer.readH();
		data = new byte[length];
		buffer.readB(data);
		return true;
	}

	@Override
	public void run()
	{
		AbstractSmartClient target = QuateMexSPI.getQuateMexService().getSessionManager().getClient(playerUid);
		if (target != null)
			target.sendPacket(new MasterRequest(data));
		else
			getClient().sendPacket(new ActionFailed(requestId, ActionFailed.REASON_NOT_FOUND));
	}
}
