/*
 * Cipher that takes a key and encrypts or decrypts a range of a byte array in place.
 */
package quatemex.api.network.crypt;

public interface INetworkCrypt {
	
	void setKey(byte[] key);
	
	void decrypt(byte[] data, int offset, int lenght);
	
	void encrypt(byte[] data, int offset, int length);
}
