/*
 * Lists the hardware ID generation versions and counts them.
 */
package quatemex.api.entity;

public enum HwidGen {
	VERSION1, VERSION2;

	public static int length;

	static {
		// Set once when the class loads, so AuthData can size its array with it.
		length = HwidGen.values().length;
	}
}
