/*
 * Carries out a master request to remove a player. read takes a request id, a player uid, a ban
 * flag byte where only 1 means ban, and a reason string. run acts on the session for that uid:
 * with the flag set it builds a ban and hands it to the ban manager, otherwise it logs the account
 * name and closes the connection. An unknown uid is answered with ActionFailed REASON_NOT_FOUND.
 */
package quatemex.core.network.master.in;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.entity.ban.Ban;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.network.master.out.ActionFailed;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

public class RequestPlayerDisconnect extends AbstractInPacket {
	private int requestId;
	private int playerUid;
	private boolean doBan;
	private String reason;
	
	@Override
	public boolean read(PacketBuffer buffer) {
		requestId = buffer.readD();
		playerUid = buffer.readD();
		doBan = buffer.readC() == 1;
		reason = buffer.readS();
		return true;
	}

	@Override
	public void run() {
		QuateMexSPI.getQuateMexService().getSessionManager().getClient(playerUid);
		AbstractSmartClient target = QuateMexSPI.getQuateMexService().getSessionManager().getClient(playerUid);
		if(target != null) {
			if(doBan) {
				// The ban is keyed by the client's HWID and its text embeds the master's reason,
				// so reason "spam" gives "Requested by MasterServer. Reason: spam".
				Ban ban = new Ban(target.getClientData().getHwid(), String.format("Requested by MasterServer. Reason: %s", reason));
				if(GuardProperties.BanlistAccountBan)
					ban.addAllKnownAccounts();
				QuateMexSPI.getQuateMexService().getBanManager().addBan(ban, true);
			} else {
				LogUtils.log("MasterServer requested disconnection of player[{}], reason: {}", target.getClientData().getAccountName(), reason);
				target.closeConnection(true);
			}
		} else {
			getClient().sendPacket(new ActionFailed(requestId, ActionFailed.REASON_NOT_FOUND));
		}
	}

}
