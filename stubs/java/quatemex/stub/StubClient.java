/*
 * Stand-in for the game server (the host), which is not part of this repository: a game client
 * connection as the host hands it to QuateMex. It prints what QuateMex sends it.
 */
package quatemex.stub;

import java.nio.ByteBuffer;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;
import quatemex.api.network.ISessionData;
import quatemex.api.network.NetworkStatus;

public class StubClient extends AbstractSmartClient {
    private final String account;
    private volatile NetworkStatus status = NetworkStatus.CONNECTED;
    private volatile StubPlayer player;

    public StubClient(String account, ISessionData sessionData) {
        this.account = account;
        setSessionData(sessionData);
    }

    /**
     * The host knows the account before QuateMex has checked the client's login data.
     */
    @Override
    public String getAccountName() {
        return account;
    }

    /**
     * The client enters the world as that player.
     */
    public StubPlayer enter(String name, boolean admin) {
        player = new StubPlayer(name, admin, this);
        status = NetworkStatus.IN_GAME;
        return player;
    }

    public void logout() {
        status = NetworkStatus.DISCONNECTED;
    }

    @Override
    public Object getNativeClient() {
        return this;
    }

    @Override
    public ISmartPlayer getPlayer() {
        return player;
    }

    @Override
    public void closeConnection(boolean sendServerClose, boolean sendPacket) {
        print("close");
        status = NetworkStatus.DISCONNECTED;
    }

    @Override
    public void sendRawPacket(ByteBuffer buf) {
        StringBuilder hex = new StringBuilder();
        for (int i = buf.position(); i < buf.limit(); i++) {
            hex.append(String.format("%02x", buf.get(i)));
        }
        print("packet " + hex);
    }

    @Override
    public void closeWithRawPacket(ByteBuffer buf) {
        sendRawPacket(buf);
        closeConnection(true);
    }

    @Override
    public void setHwid(IHwidEntity hwid) {
        print("hwid " + hwid.getPlain());
    }

    @Override
    public void sendHtml(String content) {
        print("html " + content);
    }

    @Override
    public void sendMessage(String message) {
        print("message " + message);
    }

    @Override
    public NetworkStatus getConnectionStatus() {
        return status;
    }

    @Override
    public String getIpAddr() {
        return "127.0.0.1";
    }

    protected void print(String line) {
        System.out.println("[" + account + "] " + line);
    }
}
