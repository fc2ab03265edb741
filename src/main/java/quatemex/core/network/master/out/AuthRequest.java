/*
 * Builds the opcode-0 login packet for the master. At write time it pulls the license id and
 * token, the master token from update data, the session random value, the core build version and
 * hash, the game type and the selected HWID generator from the service.
 */
package quatemex.core.network.master.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.QuateMexService;
import quatemex.core.network.master.MasterOutPacket;
import quatemex.core.properties.GuardProperties;

public class AuthRequest extends MasterOutPacket
{
	private final QuateMexService svc;

	public AuthRequest(QuateMexService svc)
	{
		this.svc = svc;
	}

	@Override
	protected void writeBody(PacketBuffer buffer)
	{
		buffer.writeD(9);
		buffer.writeD(svc.getLicenseManager().getLicense().getId());
		buffer.writeS(svc.getLicenseManager().getLicense().getToken());
        buffer.writeS(svc.getUpdateManager().getUpdateData().getServer().getMaster().getToken());
		buffer.writeQ(svc.getSessionManager().getSessionRandomValue());
        buffer.writeD(svc.getBuildData().getCoreBuildVersion());
		buffer.writeS(svc.getBuildData().getCoreBuildHash());
		buffer.writeH(0);
		// Enums go out as ordinals, so reordering the game type or HWID generator constants
		// changes what the master receives.
		buffer.writeD(svc.getGameType().ordinal());
		buffer.writeC(GuardProperties.SelectedHWIDGen.ordinal());
	}

	@Override
	protected int getOpcode()
	{
		return 0x00;
	}
}
