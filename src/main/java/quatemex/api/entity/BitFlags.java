/*
 * A BitSet that can be built from a long: each set bit of the number becomes a set index.
 */
package quatemex.api.entity;

import java.util.BitSet;

public class BitFlags extends BitSet {
	public BitFlags() {
		super(1);
	}

	public BitFlags(long d) {
		super(1);

		for (int i = 0; d != 0L; d >>>= 1) {
			if (d % 2L != 0L) {
				set(i);
			}

			i++;
		}
	}
}
