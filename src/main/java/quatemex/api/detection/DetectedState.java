package quatemex.api.detection;

import quatemex.api.entity.BitFlags;

/**
 * In this enum defined states which can be detected during detection
 */
public enum DetectedState {
	VMBOX,
	L2UPDATER,
	TRADEBOT;
	
	/**
	 * Uses the ordinal as the bit index: VMBOX is bit 0, L2UPDATER bit 1, TRADEBOT bit 2.
	 * Reordering or inserting constants changes which bit is read. A null set throws.
	 */
	public boolean check(BitFlags set) {
		return set.get(this.ordinal());
	}
}
