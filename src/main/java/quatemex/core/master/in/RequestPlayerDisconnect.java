/*
 * Acts on a master server request against one player: it either bans the player's hardware id with
 * the given reason or disconnects the session. It answers with a not-found failure when the uid
 * has no session.
 */
package quatemex.core.master.in;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.QuateMexService;
import quatemex.core.master.out.ActionFailed;
import quatemex.core.network.in.AbstractInPacket;
import quatemex.core.utils.LogUtils;
import quatemex.core.xml.impl.BanParser;

public class RequestPlayerDisconnect extends AbstractInPacket {

    private int requestId, playerUid;
    private boolean doBan;
    private String reason;

    @Override
    public boolean read() {
        requestId = readD();
        playerUid = readD();
        // Only a flag byte of 1 selects banning; any other value means a plain disconnect.
        doBan = readC() == 1;
        reason = readS();
        return true;
    }

    @Override
    public void run() {
        QuateMexService.getInstance().getSessionManager().getClient(playerUid);
        AbstractSmartClient target = QuateMexService.getInstance().getSessionManager().getClient(playerUid);
        if (target != null) {
            if (doBan) {
                // The ban is keyed on the hardware id, not the account, and the master's reason is
                // embedded in the stored ban text.
                BanParser.Ban b = new BanParser.Ban(target.getClientData().getHwid(), String.format("Requested by MasterServer. Reason: %s", reason));
                QuateMexService.getInstance().getBanManager().addBan(b);
            } else {
                LogUtils.log("MasterServer requested disconnection of player[{}], reason: {}", target.getClientData().getAccountName(), reason);
                target.getSession().disconnect();
            }
        } else {
            getClient().sendPacket(new ActionFailed(requestId, ActionFailed.REASON_NOT_FOUND));
        }
    }
}
