/*
 * Processes data in place with key state held by an IKeyObject, sets that state up from raw key
 * bytes, and supplies random Blowfish keys.
 */
package quatemex.api.manager;

import java.nio.ByteBuffer;

import quatemex.api.entity.IKeyObject;

public interface ICryptManager extends ISmartManager {
	
	void init(byte[] key, IKeyObject keyObject);
	
	void crypt(byte[] data, IKeyObject keyObject);
	
	void crypt(byte[] data, int offset, int len, IKeyObject keyObject);
	
	void crypt(ByteBuffer buffer, IKeyObject keyObject);
	
	byte[] getRandomBlowFishKey();
}
