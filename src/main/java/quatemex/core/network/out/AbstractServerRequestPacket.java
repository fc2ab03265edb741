/*
 * Builds a server request packet whose body is one byte holding the request type's ordinal,
 * followed by subclass data, and inherits checksumming and encryption from the encrypted base.
 */
package quatemex.core.network.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.ServerRequestType;

public abstract class AbstractServerRequestPacket extends AbstractEncryptedOutPacket
{
  @Override
  protected void writeBody(PacketBuffer buffer)
  {
    // The wire value is the enum ordinal, so reordering ServerRequestType constants changes the
    // byte sent.
    buffer.writeC(getType().ordinal());
    writePacket(buffer);
  }

  @Override
  protected int getOpcode()
  {
    return 0x08;
  }

  protected abstract void writePacket(PacketBuffer buffer);
  protected abstract ServerRequestType getType();
}
