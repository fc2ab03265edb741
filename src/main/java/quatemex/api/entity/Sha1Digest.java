/*
 * Wraps a 20-byte SHA-1 digest. It can be built from raw bytes, from a 40-character hex string,
 * from a packet buffer or from an XML attribute. Direct construction throws on a wrong length. The
 * readFrom methods return null instead.
 */
package quatemex.api.entity;

import java.security.InvalidParameterException;

import org.w3c.dom.Element;

import quatemex.api.network.packet.PacketBuffer;

public class Sha1Digest {
	public static final int BYTE_SIZE = 20;
	public static final int STRING_SIZE = 40;
	/**
	 * Byte array
	 *
	 */
	private final byte[] array;

	public Sha1Digest(byte[] array) {
		if (array.length != 20) {
			throw new InvalidParameterException();
		}
		// Keeps the caller's array without copying it, so later changes to that array change this
		// digest.
		this.array = array;
	}

	public Sha1Digest(String hash) {
		if (hash.length() != 40) {
			throw new InvalidParameterException();
		}
		int len = hash.length();
		array = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Each pair of hex digits makes one byte; for example "a1" gives (10 << 4) + 1 = 161,
			// which is stored as the byte -95.
			array[(i / 2)] = ((byte)((Character.digit(hash.charAt(i), 16) << 4) + Character.digit(hash.charAt(i + 1), 16)));
		}
	}

	public static Sha1Digest readFrom(PacketBuffer buf) {
		// Returns null without reading when fewer than 20 bytes remain.
		if (buf.remaining() < 20) {
			return null;
		}
		byte[] hash = new byte[20];
		buf.readB(hash);
		return new Sha1Digest(hash);
	}

	public static Sha1Digest readFrom(Element xmlElement) {
		String hash = null;
		// If both attributes are present, "value" wins over "val".
		if (xmlElement.hasAttribute("value")) {
			hash = xmlElement.getAttribute("value").trim();
		}
		else if (xmlElement.hasAttribute("val")) {
			hash = xmlElement.getAttribute("val").trim();
		}
		// A missing attribute or a trimmed value that is not 40 characters long returns null
		// instead of throwing.
		if ((hash == null) || (hash.length() != 40)) {
			return null;
		}
		return new Sha1Digest(hash);
	}

	public byte[] getArray() {
		return array;
	}
}
