/*
 * Network cipher that builds an inbound and an outbound key object from a single key through the
 * license manager and runs data through the crypt manager. Nothing is transformed until setKey has
 * run. The first encrypt call, through either overload, only switches the cipher on and leaves
 * that data unchanged, and decrypt does nothing until then.
 */
package quatemex.api.integration;

import java.nio.ByteBuffer;

import quatemex.api.entity.IKeyObject;
import quatemex.api.entity.manager.license.KeyType;
import quatemex.api.manager.ICryptManager;
import quatemex.api.manager.ILicenseManager;
import quatemex.api.network.crypt.INetworkCrypt;
import quatemex.spi.QuateMexSPI;

public class SmartCrypt implements INetworkCrypt
{

    protected IKeyObject nInKo;
    protected IKeyObject nOutKo;

    protected boolean isEnabled = false;
    protected boolean isInitialized = false;

    protected ICryptManager cryptManager;

    @Override
    public void setKey(byte[] key)
    {
        cryptManager = QuateMexSPI.getQuateMexService().getCryptManager();
        ILicenseManager licenseManager = QuateMexSPI.getQuateMexService().getLicenseManager();

        nInKo = licenseManager.makeNetworkKey(KeyType.IN, key);
        nOutKo = licenseManager.makeNetworkKey(KeyType.OUT, key);

        isInitialized = true;
    }

    @Override
    public void decrypt(byte[] raw, int offset, int size)
    {
        if(isEnabled && isInitialized)
            cryptManager.crypt(raw, offset, size, nInKo);
    }

    public void decrypt(ByteBuffer bb)
    {
        if(isEnabled && isInitialized)
            cryptManager.crypt(bb, nInKo);
    }

    @Override
    public void encrypt(byte[] raw, int offset, int size)
    {
        // Both encrypt overloads share isEnabled, so only the very first encrypt call on this
        // object passes through unencrypted; if setKey has not run, later calls still leave data
        // unchanged.
        if(!isEnabled)
        {
            isEnabled = true;
            return;
        }

        if(isInitialized)
            cryptManager.crypt(raw, offset, size, nOutKo);
    }

    public void encrypt(ByteBuffer bb)
    {
        if(!isEnabled)
        {
            isEnabled = true;
            return;
        }

        if(isInitialized)
            cryptManager.crypt(bb, nOutKo);
    }

}
