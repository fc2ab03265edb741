/*
 * Outgoing packet that writes its contents into a PacketBuffer.
 */
package quatemex.api.network.packet;

public interface IOutPacket {
	
	void write(PacketBuffer buffer);
}
