/*
 * Wraps a 16-byte hardware id and keeps both its raw bytes and its 32-character lowercase hex
 * text, building either form from the other after checking it. Equality compares the bytes and
 * hashing uses the hex text. The nested HwidAdapter lets JAXB read and write the type as its hex
 * string.
 */
package quatemex.core.entity;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import quatemex.api.entity.IHwidEntity;

/**
 * Hwid wrapper
 */
@XmlJavaTypeAdapter(Hwid.HwidAdapter.class)
public class Hwid implements IHwidEntity {

	/**
	 * find() only requires 32 hex digits somewhere in the input, so the separate length check is
	 * what rejects longer strings.
	 */
	public static final Pattern HWID_PATTERN = Pattern.compile( "([a-fA-F0-9]{32})");
	public static final int HWID_DATA_LENGTH = 16;
	public static final int HWID_PLAIN_LENGTH = HWID_DATA_LENGTH * 2;

	private final byte[] data;
	private final String plain;

	public Hwid(String hwid) {
		if (hwid == null) {
			throw new InvalidParameterException("hwid string is null");
		}
		if (!HWID_PATTERN.matcher(hwid.toLowerCase()).find()) {
			throw new InvalidParameterException("Hwid string is not applicable to pattern");
		}
		if (hwid.length() != HWID_PLAIN_LENGTH) {
			throw new InvalidParameterException("hwid string has invalid length");
		}

		// Lowercasing makes "AB…" and "ab…" produce the same text and hash.
		plain = hwid.toLowerCase();
		int len = plain.length();
		data = new byte[len / 2];
		// Each pair of hex digits becomes one byte with the first digit in the high four bits:
		// "f0" gives (15 << 4) + 0 = 240, stored as byte -16.
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(plain.charAt(i), 16) << 4)
					+ Character.digit(plain.charAt(i + 1), 16));
		}
	}

	public Hwid(byte[] data) {
		if (data == null) {
			throw new InvalidParameterException("hwid data array is null");
		}
		if (data.length != HWID_DATA_LENGTH) {
			throw new InvalidParameterException("hwid data has invalid length");
		}

		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// %02x prints a byte as its unsigned two-digit value, so byte -16 gives "f0" and the
			// text is always 32 characters long.
			sb.append(String.format("%02x", b));
		}
		// The given array is kept as is and getBinary returns that same array.
		this.data = data;
		this.plain = sb.toString();
	}

	@Override
	public String getPlain() {
		return plain;
	}

	@Override
	public byte[] getBinary() {
		return data;
	}

	@Override
	public String toString() {
		return plain;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Hwid) {
			// Equal byte arrays always give equal hex text, so hashCode stays consistent with this
			// comparison.
			return Arrays.equals(this.data, ((Hwid) obj).getBinary());
		}
		// For anything that is not a Hwid this falls back to identity, which is false.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return this.plain.hashCode();
	}

	public static class HwidAdapter extends XmlAdapter<String,Hwid> {
		@Override
		public Hwid unmarshal(String v) throws Exception {
			// Invalid XML text surfaces as the constructor's InvalidParameterException.
			return new Hwid(v);
		}

		@Override
		public String marshal(Hwid v) throws Exception {
			return v.getPlain();
		}
	}
}
