/*
 * Builds network key objects from a key type and raw bytes, processes internal data in arrays or
 * buffers with a success flag, and exposes the license.
 */
package quatemex.api.manager;

import java.nio.ByteBuffer;

import quatemex.api.entity.IKeyObject;
import quatemex.api.entity.manager.license.ILicenseEntity;
import quatemex.api.entity.manager.license.KeyType;

public interface ILicenseManager extends ISmartManager {
	
	IKeyObject makeNetworkKey(KeyType keyType, byte[] key);
	
	boolean cryptInternalData(byte[] data);
	
	boolean cryptInternalData(ByteBuffer buffer);
	
	ILicenseEntity getLicense();
}
