/*
 * Static random helpers that share a single SecureRandom.
 */
package quatemex.core.utils;

import java.security.SecureRandom;

public class Rnd {
  private static final SecureRandom random = new SecureRandom();

  public static byte get() {
    // nextInt(256) gives 0..255, and the cast wraps 128..255 to -128..-1, so every byte value is
    // equally likely.
    return (byte) random.nextInt(256);
  }

  /**
   * Both ends are inclusive.
   */
  public static int get(int min, int max) {
    // For get(3,5), nextInt(3) gives 0..2, so the result is 3..5. If max is less than min, the
    // bound is not positive and nextInt throws.
    return min + random.nextInt(max - min + 1);
  }

  public static int getInt() {
    return random.nextInt();
  }

  public static long getLong() {
    return random.nextLong();
  }
}
