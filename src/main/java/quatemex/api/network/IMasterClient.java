/*
 * Connection that can send one packet or a collection of packets and is told the result of
 * authorization.
 */
package quatemex.api.network;

import java.util.Collection;

import quatemex.api.network.packet.IOutPacket;

public interface IMasterClient {
	
	void sendPacket(IOutPacket packet);
	
	void sendPacket(Collection<? extends IOutPacket> packets);
	
	void onAuthResult(boolean authorized);
}
