package quatemex.core.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

  /**
   * Closes unless null; a failure to close is ignored.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }
}
