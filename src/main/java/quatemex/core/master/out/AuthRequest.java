/*
 * Builds the authentication request to the master server, opcode 0, from live service state. Its
 * fields are the protocol version, the license id and token, the master token from the update
 * data, and the session manager's random value, in that wire order.
 */
package quatemex.core.master.out;

import quatemex.core.QuateMexService;
import quatemex.core.master.MasterClient;
import quatemex.core.master.MasterOutPacket;

public class AuthRequest extends MasterOutPacket {

    @Override
    protected void writeBody() {
        QuateMexService svc = QuateMexService.getInstance();

        writeD(MasterClient.PROTOCOL_VERSION);
        writeD(svc.getLicenseManager().getLicense().getId());
        writeS(svc.getLicenseManager().getLicense().getToken());
        writeS(svc.getUpdateManager().getUpdateData().getServer().getMaster().getToken());
        writeQ(svc.getSessionManager().getSessionRandomValue());
    }

    @Override
    protected int getOpcode() {
        return 0;
    }
}
