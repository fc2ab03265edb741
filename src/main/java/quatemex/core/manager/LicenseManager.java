/*
 * Loads the first license from LicenseParser and indexes its raw keys by KeyType, then builds
 * cipher state from them through the crypt manager. makeNetworkKey XOR-masks a network key with a
 * key from the caller before initialising a KeyObject. cryptInternalData uses the INTERNAL key as
 * stored.
 */
package quatemex.core.manager;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import quatemex.api.entity.manager.license.ILicenseEntity;
import quatemex.api.entity.manager.license.KeyType;
import quatemex.api.manager.ILicenseManager;
import quatemex.core.crypt.KeyObject;
import quatemex.core.xml.impl.LicenseParser;
import quatemex.spi.QuateMexSPI;

public class LicenseManager implements ILicenseManager {

    private ILicenseEntity license;
    private Map<KeyType, byte[]> keys;

    public LicenseManager() throws Exception {
        this.keys = new HashMap<>();
        // Only the first parsed license is used; an empty list makes get(0) throw, and
        // construction fails.
        this.license = (ILicenseEntity) ((LicenseParser.LicensesEntity) (new LicenseParser().parse())).getLicenses().get(0);

        this.license.getKeys().forEach((ke) -> {
            // If two keys share a type, the later one replaces the earlier one.
            byte[] bs = this.keys.put(ke.getType(), ke.getRawKey());
        });
    }

    @Override
    public KeyObject makeNetworkKey(KeyType type, byte[] xorKey) {
        if (!type.isNetwork()) {
            throw new InvalidParameterException("KeyType must be network compatable.");
        }
        if (xorKey == null) {
            throw new InvalidParameterException("Xor key can not be null.");
        }
        byte[] baseKey = this.keys.get(type);
        if (baseKey == null) {
            throw new InvalidParameterException("Key not found.");
        }

        // Works on a copy, so the stored key is not altered by the XOR.
        byte[] temp = new byte[baseKey.length];
        System.arraycopy(baseKey, 0, temp, 0, baseKey.length);

        for (int i = 0; i < temp.length; i++) {
            // The mask repeats when it is shorter than the key. A 4-byte key with a 2-byte mask
            // becomes k0^m0, k1^m1, k2^m0, k3^m1. An empty mask throws ArithmeticException from i
            // % 0.
            temp[i] ^= xorKey[i % xorKey.length];
        }

        KeyObject ko = new KeyObject();
        QuateMexSPI.getQuateMexService().getCryptManager().init(temp, ko);
        return ko;
    }

    @Override
    public boolean cryptInternalData(byte[] data) {
        byte[] internalKey = this.keys.get(KeyType.INTERNAL);
        // Returns false without touching the data when the license has no INTERNAL key.
        if (internalKey == null) {
            return false;
        }

        // A new KeyObject is initialised on every call instead of being kept between calls.
        KeyObject ko = new KeyObject();
        QuateMexSPI.getQuateMexService().getCryptManager().init(internalKey, ko);
        QuateMexSPI.getQuateMexService().getCryptManager().crypt(data, ko);
        return true;
    }

    @Override
    public boolean cryptInternalData(ByteBuffer bb) {
        byte[] internalKey = this.keys.get(KeyType.INTERNAL);
        if (internalKey == null) {
            return false;
        }

        KeyObject ko = new KeyObject();
        QuateMexSPI.getQuateMexService().getCryptManager().init(internalKey, ko);
        QuateMexSPI.getQuateMexService().getCryptManager().crypt(bb, ko);
        return true;
    }

    @Override
    public ILicenseEntity getLicense() {
        return this.license;
    }
}
