/*
 * Records each line the client prints so tests can inspect what reached it; closed and both got
 * overloads search that one shared list, which assertions read while server threads may still be
 * adding to it.
 */
package quatemex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quatemex.api.integration.SessionData;
import quatemex.core.network.game.out.MsgPacket.MsgType;
import quatemex.stub.StubClient;

/**
 * The stand-in's client, keeping what it printed.
 */
public class TestClient extends StubClient {
    public final List<String> output = new CopyOnWriteArrayList<>();

    public TestClient(String account) {
        super(account, new SessionData(1, 2, 3, 4));
    }

    @Override
    protected void print(String line) {
        output.add(line);
        super.print(line);
    }

    public boolean closed() {
        return output.contains("close");
    }

    /**
     * Whether a packet starting with that hex was sent.
     */
    public boolean got(String hexPrefix) {
        return output.stream().anyMatch(line -> line.startsWith("packet " + hexPrefix));
    }

    public boolean got(MsgType message) {
        // A message packet is matched by the ff01 prefix followed by the enum ordinal as two
        // lowercase hex digits; for example, ordinal 5 gives "packet ff0105".
        return got(String.format("ff01%02x", message.ordinal()));
    }
}
