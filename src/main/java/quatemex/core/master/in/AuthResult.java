/*
 * Reads the master server's authentication verdict and passes it to the client connection.
 */
package quatemex.core.master.in;

import quatemex.core.network.in.AbstractInPacket;

public class AuthResult extends AbstractInPacket {

    private boolean authOk = false;

    @Override
    public boolean read() {
        // Only a byte of exactly 1 counts as success.
        this.authOk = readC() == 1;
        return true;
    }

    @Override
    public void run() {
        getClient().onAuthResult(this.authOk);
    }
}
