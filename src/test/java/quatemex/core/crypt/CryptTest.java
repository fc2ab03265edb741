/*
 * Checks CryptManager against the client-facing SmartCrypt. The licence manager is stubbed so that
 * both network keys are known, and the server's first encrypt leaves its buffer unchanged. After
 * that, each message round-trips in both directions. The test plays the client with its own
 * KeyObjects built from the same two keys.
 */
package quatemex.core.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.api.entity.manager.license.KeyType;
import quatemex.api.integration.SmartCrypt;
import quatemex.core.QuateMexService;

/**
 * Job 16: the host's network crypt, RC4 with the licence's network keys.
 */
class CryptTest {

    @Test
    void firstBufferPassesThenBothDirectionsAreRc4() throws Exception {
        Host.configure("BanlistStorage=2");
        QuateMexService svc = Host.start();
        CryptManager crypt = svc.getCryptManager();
        byte[] inKey = "client to server key".getBytes(StandardCharsets.UTF_8);
        byte[] outKey = "server to client key".getBytes(StandardCharsets.UTF_8);
        // Stubbed before the SmartCrypt below is created and keyed, so the keys it uses are these
        // two known byte strings.
        when(svc.getLicenseManager().makeNetworkKey(eq(KeyType.IN), any())).thenReturn(keyObject(crypt, inKey));
        when(svc.getLicenseManager().makeNetworkKey(eq(KeyType.OUT), any())).thenReturn(keyObject(crypt, outKey));

        SmartCrypt server = new SmartCrypt();
        server.setKey(new byte[] {1, 2, 3, 4});
        byte[] first = bytes("first packet");
        server.encrypt(first, 0, first.length);
        assertArrayEquals(bytes("first packet"), first);

        // The client encrypts with the key the server decrypts with, and the other way round.
        KeyObject clientOut = keyObject(crypt, inKey);
        KeyObject clientIn = keyObject(crypt, outKey);
        // Two messages in a row check that the stream state carries over between calls on both
        // sides, not only for the first message.
        for (String text : new String[] {"login", "move to 10,20"}) {
            byte[] toServer = bytes(text);
            crypt.crypt(toServer, clientOut);
            // Checking that the bytes changed catches a crypt that does nothing, since such a
            // crypt would also round-trip.
            assertFalse(Arrays.equals(bytes(text), toServer));
            server.decrypt(toServer, 0, toServer.length);
            assertArrayEquals(bytes(text), toServer);

            byte[] toClient = bytes(text);
            server.encrypt(toClient, 0, toClient.length);
            assertFalse(Arrays.equals(bytes(text), toClient));
            crypt.crypt(toClient, clientIn);
            assertArrayEquals(bytes(text), toClient);
        }
    }

    /**
     * init fills a fresh KeyObject from the key bytes; each call gives separate state, so the
     * client's two directions advance independently.
     */
    private static KeyObject keyObject(CryptManager crypt, byte[] key) {
        KeyObject keyObject = new KeyObject();
        crypt.init(key, keyObject);
        return keyObject;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
