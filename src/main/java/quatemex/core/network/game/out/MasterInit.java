package quatemex.core.network.game.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.ServerRequestType;
import quatemex.core.network.out.AbstractServerRequestPacket;

public class MasterInit extends AbstractServerRequestPacket
{
    /**
     * These instances are shared by every sender, and enabled is not final.
     */
    public static final MasterInit ENABLED = new MasterInit(true);
    public static final MasterInit DISABLED = new MasterInit(false);

    boolean enabled;

    @Override
    protected void writePacket(PacketBuffer argBuffer)
    {
        // One byte: 1 when enabled, 0 otherwise.
        argBuffer.writeC(enabled ? 1 : 0);
    }

    @Override
    protected ServerRequestType getType()
    {
        return ServerRequestType.MasterInit;
    }

    public MasterInit(boolean enabled)
    {
        this.enabled = enabled;
    }
}
