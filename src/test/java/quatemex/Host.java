package quatemex;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.function.BooleanSupplier;

import org.mockito.MockedConstruction;

import quatemex.api.entity.AuthData;
import quatemex.api.entity.GameType;
import quatemex.api.entity.HwidGen;
import quatemex.core.QuateMexService;
import quatemex.core.entity.ClientData;
import quatemex.core.entity.Hwid;
import quatemex.core.manager.LicenseManager;
import quatemex.core.xml.impl.LicenseParser;
import quatemex.spi.QuateMexSPI;

/**
 * Starts the service as the host does, behind the licence: the LicenseManager that init builds is
 * a mock that reads no licence file, answers cryptInternalData with true leaving the data as they
 * are, and gives a licence with an id and a token.
 */
public final class Host {
    public static final int LICENSE_ID = 42;
    public static final String TOKEN = "test-token";

    private static MockedConstruction<LicenseManager> licence;

    private Host() {
    }

    /**
     * A clean quatemex/ folder with the repository's files, the settings after its config.
     */
    public static void configure(String... settings) throws IOException {
        Work.clean();
        for (String file : new String[] {"files.xml", "uscripts.xml"}) {
            Files.copy(Path.of("../../quatemex", file), Path.of("quatemex", file));
        }
        String config = Files.readString(Path.of("../../quatemex/config.properties"));
        Work.write("quatemex/config.properties", config + String.join("\n", settings) + "\n");
    }

    public static QuateMexService start() {
        return start(GameType.LINEAGE2);
    }

    public static QuateMexService start(GameType gameType) {
        LicenseParser.LicenseEntity entity = new LicenseParser.LicenseEntity();
        entity.setId(LICENSE_ID);
        entity.setToken(TOKEN);
        licence = mockConstruction(LicenseManager.class, (mock, context) -> {
            when(mock.cryptInternalData(any(byte[].class))).thenReturn(true);
            when(mock.cryptInternalData(any(ByteBuffer.class))).thenReturn(true);
            when(mock.getLicense()).thenReturn(entity);
        });
        QuateMexService svc = (QuateMexService) QuateMexSPI.getQuateMexService();
        assertTrue(svc.init(gameType));
        return svc;
    }

    public static String randomHwid() {
        byte[] bytes = new byte[Hwid.HWID_DATA_LENGTH];
        new SecureRandom().nextBytes(bytes);
        return new Hwid(bytes).getPlain();
    }

    /**
     * A client whose login check passed with that HWID, as CheckClientDataProcessor adds it.
     */
    public static TestClient inSession(String account, String hwid) {
        return inSession(new TestClient(account), hwid);
    }

    public static TestClient inSession(TestClient client, String hwid) {
        AuthData auth = new AuthData();
        auth.setBuild(3100);
        auth.setHwid(HwidGen.VERSION1, new Hwid(hwid));
        client.setClientData(new ClientData(client.getAccountName(), auth));
        QuateMexSPI.getQuateMexService().getSessionManager().addClient(client);
        return client;
    }

    /**
     * Waits up to five seconds for the condition.
     */
    public static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
