/*
 * Maps each detectable software type to a display name and a bit position in a BitFlags mask,
 * converting in both directions.
 */
package quatemex.api.detection;

import java.util.ArrayList;
import java.util.List;

import quatemex.api.entity.BitFlags;

/**
 * Type of software that module can detect
 *
 */
public enum SoftwareType {
	BOT("Bot", 4),
	RADAR("Radar", 6),
	PACKET_HACK("Packet Hack", 9),
	HWID_SPOOF("Spoofed HWID", 10),
	;
	
	public final String name;
	public final int bit;
	
	SoftwareType(String name, int bit) {
		this.name = name;
		this.bit = bit;
	}
	
	/**
	 * Builds a new list in declaration order; a mask with bits 4 and 9 gives [BOT, PACKET_HACK],
	 * and an empty mask gives an empty list.
	 */
	public static List<SoftwareType> getList(BitFlags mask) {
		List<SoftwareType> result = new ArrayList<>();
		for (SoftwareType is : SoftwareType.values())
			if (mask.get(is.bit))
				result.add(is);
		return result;
	}
	
	
	/**
	 * Builds a single-bit mask; for RADAR the value is 1 << 6 = 64.
	 */
	public BitFlags make() {
		return new BitFlags(1 << bit);
	}
}
