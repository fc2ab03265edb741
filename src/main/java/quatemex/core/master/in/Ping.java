/*
 * Answers a master server ping, which carries no payload, by sending an empty Pong back on the
 * same connection.
 */
package quatemex.core.master.in;

import quatemex.core.master.out.Pong;
import quatemex.core.network.in.AbstractInPacket;

public class Ping extends AbstractInPacket {

    @Override
    public boolean read() {
        return true;
    }

    @Override
    public void run() {
        getClient().sendPacket(new Pong());
    }
}
