/*
 * Implements RC4. init runs key scheduling into the key object's 256-entry state. The crypt
 * overloads run the keystream and XOR the data in place. They store x and y back, so later calls
 * on the same key object continue one stream. Because XOR undoes itself, one call both encrypts
 * and decrypts. It also builds 16-byte Blowfish keys from eight random bytes and a fixed
 * eight-byte tail.
 */
package quatemex.core.crypt;

import java.nio.ByteBuffer;

import quatemex.api.entity.IKeyObject;
import quatemex.api.manager.ICryptManager;
import quatemex.core.utils.Rnd;

public class CryptManager implements ICryptManager {

    // fixed second half of the generated Blowfish key
    private final byte[] blowFishData = new byte[]{
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    // RC4 key scheduling
    @Override
    public void init(byte[] key, IKeyObject keyObject) {
        // Identity permutation first; values above 127 are stored as negative bytes, so 200 is
        // kept as -56.
        for (short i = 0; i < 256; ++i) {
            keyObject.getState()[i] = (byte) (i & 0xFF);
        }
        int keyIndex = 0, swapIndex = 0;
        for (short i = 0; i < 256; ++i) {
            // & 0xFF reads bytes as 0..255. The key index wraps, so a 5-byte key is cycled about
            // 51 times, and an empty key throws ArithmeticException at the modulo.
            swapIndex = ((key[keyIndex] & 0xFF) + (keyObject.getState()[i] & 0xFF) + swapIndex) % 256;
            byte tmp = keyObject.getState()[i];
            keyObject.getState()[i] = keyObject.getState()[swapIndex];
            keyObject.getState()[swapIndex] = tmp;
            keyIndex = (keyIndex + 1) % key.length;
        }
    }

    @Override
    public void crypt(byte[] data, IKeyObject keyObject) {
        crypt(data, 0, data.length, keyObject);
    }

    // RC4 keystream XOR, continuing from the key object's stored state
    @Override
    public void crypt(byte[] data, int dataOff, int len, IKeyObject keyObject) {
        // A negative offset or a zero length returns at once, leaving x and y unchanged.
        if (dataOff < 0 || len == 0) {
            return;
        }
        int x = keyObject.getX(), y = keyObject.getY();
        for (int i = dataOff; i < dataOff + len; i++) {
            x = (x + 1) % 256;
            y = ((keyObject.getState()[x] & 0xFF) + y) % 256;
            byte tmp = keyObject.getState()[x];
            keyObject.getState()[x] = keyObject.getState()[y];
            keyObject.getState()[y] = tmp;
            int idx = ((keyObject.getState()[x] & 0xFF) + (keyObject.getState()[y] & 0xFF)) % 256;
            data[i] ^= keyObject.getState()[idx];
        }
        keyObject.setX(x);
        keyObject.setY(y);
    }

    @Override
    public void crypt(final ByteBuffer bb, final IKeyObject keyObject) {
        int x = keyObject.getX(), y = keyObject.getY();
        // Only bytes from position to limit are changed. Absolute get and put leave the buffer's
        // position where it was.
        for (int i = bb.position(); i < bb.limit(); ++i) {
            x = (x + 1) % 256;
            y = ((keyObject.getState()[x] & 0xFF) + y) % 256;
            byte tmp = keyObject.getState()[x];
            keyObject.getState()[x] = keyObject.getState()[y];
            keyObject.getState()[y] = tmp;
            int idx = ((keyObject.getState()[x] & 0xFF) + (keyObject.getState()[y] & 0xFF)) % 256;
            bb.put(i, (byte) (bb.get(i) ^ keyObject.getState()[idx]));
        }

        keyObject.setX(x);
        keyObject.setY(y);
    }

    @Override
    public byte[] getRandomBlowFishKey() {
        byte[] result = new byte[16];
        // Rnd.get() fills bytes 0 to 7, and bytes 8 to 15 are copied from blowFishData.
        for (int i = 0; i < 8; i++) {
            result[i] = Rnd.get();
        }
        System.arraycopy(blowFishData, 0, result, 8, 8);
        return result;
    }
}
