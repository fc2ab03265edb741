/*
 * Answers a master request for the player list. It sends PlayersAdd packets for the sessions that
 * report isMasterConnected, or ActionFailed REASON_EMPTY with the request id when none do.
 */
package quatemex.core.network.master.in;

import java.util.Collection;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.IMasterClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.network.master.out.ActionFailed;
import quatemex.core.network.master.out.PlayersAdd;
import quatemex.spi.QuateMexSPI;

public class RequestPlayerList extends AbstractInPacket {
	private int requestId;

	@Override
	public boolean read(PacketBuffer buffer) {
		requestId = buffer.readD();
		return true;
	}

	@Override
	public void run() {
		Collection<AbstractSmartClient> clients =  QuateMexSPI.getQuateMexService().getSessionManager().getAllClients();
		// removeIf edits the collection returned by getAllClients in place, so that collection has
		// to be modifiable or the call throws UnsupportedOperationException.
		clients.removeIf(candidate -> !candidate.isMasterConnected());

		IMasterClient client = getClient();
		if (!clients.isEmpty()) {
			var packets = PlayersAdd.batch(clients);
			client.sendPacket(packets);
		}
		else
			client.sendPacket(new ActionFailed(requestId, ActionFailed.REASON_EMPTY));
	}
	

}
