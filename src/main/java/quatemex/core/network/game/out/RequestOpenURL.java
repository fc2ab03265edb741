package quatemex.core.network.game.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.GameOutPacket;

public class RequestOpenURL extends GameOutPacket {

    private String _url;

    public RequestOpenURL(String url) {
        // Only http or skype: prefixes pass. A null url throws NullPointerException here, not
        // InvalidParameterException.
        if (!url.startsWith("http") && !url.startsWith("skype:")) {
            throw new java.security.InvalidParameterException("bad url");
        }
        _url = url;
    }

    @Override
    protected void writeBody(PacketBuffer buffer) {
        buffer.writeS(_url);
    }

    @Override
    protected int getOpcode() {
        return 0x03;
    }
}
