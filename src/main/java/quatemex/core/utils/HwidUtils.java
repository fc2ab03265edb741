/*
 * Builds Hwid values from a string or from bytes, returning null instead of throwing when the Hwid
 * constructor rejects the input.
 */
package quatemex.core.utils;

import quatemex.core.entity.Hwid;

public class HwidUtils {

  public static Hwid newInstanceSafety(String sHwid) {
    try {
      return new Hwid(sHwid);
    } catch (Exception e) {
      return null;
    }
  }

  public static Hwid newInstanceSafety(byte[] data) {
    try {
      return new Hwid(data);
    } catch (Exception e) {
      return null;
    }
  }
}
