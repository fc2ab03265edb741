/*
 * Relays an opaque command payload from the master server to one connected player, or tells the
 * master the player was not found.
 */
package quatemex.core.master.in;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.QuateMexService;
import quatemex.core.master.out.ActionFailed;
import quatemex.core.network.game.out.MasterRequest;
import quatemex.core.network.in.AbstractInPacket;

public class RequestPlayerCommand extends AbstractInPacket {

    private int requestId, playerUid;
    private byte[] data;

    @Override
    public boolean read() {
        requestId = readD();
        playerUid = readD();
        // The payload is length-prefixed: a 16-bit count read first sizes the buffer that readB
        // then fills.
        data = new byte[readH()];
        readB(data);
        return true;
    }

    @Override
    public void run() {
        AbstractSmartClient target = QuateMexService.getInstance().getSessionManager().getClient(playerUid);
        if (target != null) {
            target.sendPacket(new MasterRequest(data));
        } else {
            // The failure carries this request's id back to the master.
            getClient().sendPacket(new ActionFailed(requestId, ActionFailed.REASON_NOT_FOUND));
        }
    }
}
