/*
 * Incoming packet that reads itself from a buffer with a success flag, can be run, and carries a
 * master client.
 */
package quatemex.api.network.packet;

import quatemex.api.network.IMasterClient;

public interface IInPacket {
	
	boolean read(PacketBuffer buffer);
	
	void run();
	
	void setClient(IMasterClient client);
	
	IMasterClient getClient();
}
