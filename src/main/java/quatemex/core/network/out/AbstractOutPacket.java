/*
 * Base for outgoing packets: each subclass supplies an opcode and writes its own body bytes.
 */
package quatemex.core.network.out;

import quatemex.api.network.packet.IOutPacket;
import quatemex.api.network.packet.PacketBuffer;

public abstract class AbstractOutPacket implements IOutPacket
{

  protected abstract void writeBody(PacketBuffer buffer);

  protected abstract int getOpcode();

}
