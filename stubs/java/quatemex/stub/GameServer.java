/*
 * Stand-in for the game server (the host), which is not part of this repository. It loads
 * QuateMex as the host does and drives it from typed console commands, one a line:
 *   login <account> <loginKey1> <loginKey2> <playKey1> <playKey2>
 *   auth <account> <hex>            the client's login blob
 *   enter <account> <player> [admin]
 *   data <account> <hex>            client data
 *   gm <player> <command> [args...]
 *   logout <account>
 *   shutdown
 * Argument: the game type (LINEAGE2 when none).
 */
package quatemex.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import quatemex.api.IQuateMexService;
import quatemex.api.bus.gs.IGameServerListener;
import quatemex.api.bus.gs.IGameServerOnCheatDetected;
import quatemex.api.bus.gs.IGameServerOnClientConnected;
import quatemex.api.bus.gs.IGameServerOnClientConnectionStatusChanged;
import quatemex.api.bus.gs.IGameServerOnClientDisconnected;
import quatemex.api.bus.gs.IGameServerOnFailAuthDataCheck;
import quatemex.api.bus.gs.IGameServerOnFailCheckVersion;
import quatemex.api.bus.gs.IGameServerOnFailClientDataCheck;
import quatemex.api.bus.gs.IGameServerOnFailDetectionCheck;
import quatemex.api.bus.gs.IGameServerOnMasterClientCommandResponse;
import quatemex.api.bus.gs.IGameServerOnMasterClientConnected;
import quatemex.api.bus.gs.IGameServerOnMasterClientDisconnected;
import quatemex.api.bus.gs.IGameServerOnModuleCfgChanged;
import quatemex.api.bus.gs.IGameServerOnSuccessAuthentication;
import quatemex.api.bus.gs.IOnQuateMexInitialized;
import quatemex.api.entity.GameType;
import quatemex.api.integration.SessionData;
import quatemex.spi.QuateMexSPI;

public class GameServer {
    private final IQuateMexService svc;
    private final Map<String, StubClient> clients = new HashMap<>();

    public GameServer(IQuateMexService svc) {
        this.svc = svc;
    }

    public static void main(String[] args) throws IOException {
        IQuateMexService svc = QuateMexSPI.getQuateMexService();
        GameType gameType = args.length > 0 ? GameType.valueOf(args[0].toUpperCase()) : GameType.LINEAGE2;
        if (!svc.init(gameType)) {
            System.out.println("QuateMex init failed.");
            System.exit(1);
        }
        svc.getGameServerBus().subscribe(busPrinter());
        svc.getQuateMexBus().onStartup();

        GameServer server = new GameServer(svc);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("shutdown")) {
            server.execute(line.trim());
        }
        svc.getQuateMexBus().onShutdown();
        System.exit(0);
    }

    public void execute(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "login":
                    clients.put(words[1], new StubClient(words[1], new SessionData(Integer.parseInt(words[2]),
                            Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]))));
                    break;
                case "auth":
                    System.out.println("auth " + words[1] + ": "
                            + svc.getQuateMexBus().checkAuthLogin(clients.get(words[1]), HexFormat.of().parseHex(words[2])));
                    break;
                case "enter":
                    clients.get(words[1]).enter(words[2], words.length > 3 && words[3].equals("admin"));
                    break;
                case "data":
                    svc.getQuateMexBus().onClientData(clients.get(words[1]), HexFormat.of().parseHex(words[2]));
                    break;
                case "gm":
                    StubClient gm = clients.values().stream()
                            .filter(c -> c.getPlayer() != null && c.getPlayer().getName().equals(words[1]))
                            .findFirst().orElseThrow();
                    svc.getGmCommandProcessor().handle(gm.getPlayer(), words[2], Arrays.copyOfRange(words, 2, words.length));
                    break;
                case "logout":
                    clients.remove(words[1]).logout();
                    break;
                default:
                    System.out.println("Unknown command: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("Bad command '" + line + "': " + e);
        }
    }

    /**
     * One listener that prints every notification of the game-server bus.
     */
    private static IGameServerListener busPrinter() {
        return (IGameServerListener) Proxy.newProxyInstance(GameServer.class.getClassLoader(), new Class<?>[] {
                IGameServerOnCheatDetected.class, IGameServerOnClientConnected.class,
                IGameServerOnClientConnectionStatusChanged.class, IGameServerOnClientDisconnected.class,
                IGameServerOnFailAuthDataCheck.class, IGameServerOnFailCheckVersion.class,
                IGameServerOnFailClientDataCheck.class, IGameServerOnFailDetectionCheck.class,
                IGameServerOnMasterClientCommandResponse.class, IGameServerOnMasterClientConnected.class,
                IGameServerOnMasterClientDisconnected.class, IGameServerOnModuleCfgChanged.class,
                IGameServerOnSuccessAuthentication.class, IOnQuateMexInitialized.class
        }, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "GameServer bus printer";
                default:
                    System.out.println("bus " + method.getName() + (args != null ? " " + Arrays.deepToString(args) : ""));
                    return null;
            }
        });
    }
}
