/*
 * Writes an outgoing packet whose body is followed by an Adler-32 checksum, with body and checksum
 * then encrypted in place. write emits the header and opcode, lets the subclass write the body,
 * checksums exactly the body bytes and appends the sum. It then narrows the buffer to the
 * body-plus-checksum range and passes it to the license manager's cryptInternalData.
 */
package quatemex.core.network.out;

import java.nio.ByteBuffer;
import java.util.zip.Adler32;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.GameOutPacket;
import quatemex.spi.QuateMexSPI;

public abstract class AbstractEncryptedOutPacket extends GameOutPacket
{

  /**
   * Reset at the start of every write, so writing the same instance again does not fold an earlier
   * body into the sum.
   */
  private Adler32 a32 = new Adler32();

  @Override
  public void write(PacketBuffer buffer)
  {
    a32.reset();
    ByteBuffer bb = buffer.getBuffer();
    writeHeader(buffer);
    buffer.writeC(getOpcode());

    // Header and opcode lie before this mark, so they are neither checksummed nor encrypted.
    int start = bb.position();
    writeBody(buffer);
    // Setting the limit to the end of the body and rewinding to start makes
    // Adler32.update(ByteBuffer) consume exactly the body bytes; update leaves the position at
    // that limit.
    bb.limit(bb.position());
    bb.position(start);
    a32.update(bb);
    // The limit is opened back up to capacity so writeD has room to append the four checksum
    // bytes.
    bb.limit(bb.capacity());
    buffer.writeD((int) a32.getValue());
    int end = bb.position();
    // The window start..end now covers body plus checksum, which is the only range
    // cryptInternalData sees; afterwards the position moves to end while the limit stays at end.
    bb.position(start);
    bb.limit(end);
    QuateMexSPI.getQuateMexService().getLicenseManager().cryptInternalData(bb);
    bb.position(end);
  }

  @Override
  protected int getOpcode()
  {
    return 0x08;
  }
}
