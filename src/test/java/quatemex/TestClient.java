package quatemex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quatemex.api.integration.SessionData;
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
}
