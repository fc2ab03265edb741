/*
 * Wraps a java.nio ByteBuffer with typed read and write helpers for packet fields: bytes, 16-bit
 * shorts, 32-bit ints, 64-bit longs, doubles, zero-terminated char strings and raw byte arrays.
 * Every call works at the wrapped buffer's current position and in its byte order, so each read or
 * write advances the position, and readers must take fields in exactly the order they were
 * written. The position, limit, flip and clear calls pass straight through. setBuffer can swap the
 * wrapped buffer at any time.
 */
package quatemex.api.network.packet;

import java.nio.ByteBuffer;

import quatemex.api.network.IClientData;

public class PacketBuffer {

    /**
     * Not final, because setBuffer replaces it; after that, every method works on the new buffer.
     */
    private ByteBuffer buffer;

    public PacketBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeQ(long value) {
        buffer.putLong(value);
    }

    public void writeD(int value) {
        buffer.putInt(value);
    }

    public void writeC(byte value) {
        buffer.put(value);
    }

    public void writeH(int value) {
        // Only the low 16 bits are kept, so 70000 is written as 4464.
        buffer.putShort((short) value);
    }

    /**
     * Copies the whole array; if fewer bytes remain than its length, BufferOverflowException is
     * thrown and nothing is written.
     */
    public void writeB(byte[] value) {
        buffer.put(value);
    }

    public void writeC(int value) {
        // Masking keeps the low 8 bits, so 300 writes 44 and -1 writes the byte 0xff.
        buffer.put((byte) (value & 0xff));
    }

    public void writeC(boolean bool) {
        buffer.put((byte) (bool ? 1 : 0));
    }

    /**
     * Each char takes two bytes and a zero char follows as terminator, so "ab" uses six bytes; a
     * null text throws NullPointerException at length().
     */
    public void writeS(String text) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            buffer.putChar(text.charAt(i));
        }
        buffer.putChar((char) 0);
    }

    /**
     * Build and locale go out as 16-bit values, then the hardware id bytes, then the account name
     * as a terminated string; a reader has to consume them in this same order.
     */
    public void writeCD(IClientData clientData) {
        writeH(clientData.getBuild());
        writeH(clientData.getSystemLocale());
        writeB(clientData.getHwid().getBinary());
        writeS(clientData.getAccountName());
    }

    public void readB(byte[] dst) {
        // Fills dst completely; if fewer bytes remain, BufferUnderflowException is thrown and
        // nothing is read.
        buffer.get(dst);
    }

    public void readB(byte[] dst, int offset, int length) {
        buffer.get(dst, offset, length);
    }

    public int readC() {
        // Masking returns the byte unsigned in 0..255, so a stored 0xff reads as 255, not -1.
        return buffer.get() & 0xff;
    }

    public boolean readCB() {
        // Only a byte of exactly 1 counts as true; 2 or 255 read as false.
        return readC() == 1;
    }

    public short readH() {
        return buffer.getShort();
    }

    public int readHH() {
        // Unsigned form of readH: a stored 0xffff reads as 65535 instead of -1.
        return buffer.getShort() & 0xffff;
    }

    public int readD() {
        return buffer.getInt();
    }

    public long readDD() {
        // Widened to long and masked, so 0xffffffff reads as 4294967295.
        return buffer.getInt() & 0xffffffffL;
    }

    public long readQ() {
        return buffer.getLong();
    }

    public double readF() {
        return buffer.getDouble();
    }

    public String readS() {
        StringBuilder sb = new StringBuilder();
        char ch;
        // Stops at the first zero char; if no terminator comes before the limit, getChar throws
        // BufferUnderflowException.
        while ((ch = buffer.getChar()) != 0) {
            sb.append(ch);
        }
        return sb.toString();
    }

    public void clear() {
        // Sets the position to zero and the limit to the capacity; the bytes themselves are not
        // erased.
        buffer.clear();
    }

    public int position() {
        return buffer.position();
    }

    public final PacketBuffer position(int newPosition) {
        buffer.position(newPosition);
        return this;
    }

    public PacketBuffer limit(int newLimit) {
        buffer.limit(newLimit);
        return this;
    }

    public int limit() {
        return buffer.limit();
    }

    public int capacity() {
        return buffer.capacity();
    }

    /**
     * Sets the limit to the current position and the position to zero, so what was just written
     * can be read back.
     */
    public PacketBuffer flip() {
        buffer.flip();
        return this;
    }

    public int remaining() {
        return buffer.remaining();
    }

    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    /**
     * Returns the whole backing array, not just the written part, and throws if the buffer is
     * direct without an accessible array or is read-only.
     */
    public byte[] array() {
        return buffer.array();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }
}
