/*
 * Splits a collection into lists of a fixed size.
 */
package quatemex.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

  /**
   * Consecutive chunks of at most size elements, in iteration order.
   */
  public static <T> List<List<T>> partition(Collection<T> items, int size) {
    List<List<T>> chunks = new ArrayList<>();
    List<T> chunk = null;
    for (T item : items) {
      // A chunk starts at the first item and whenever the current one is full: five items with
      // size 2 give [a,b],[c,d],[e]. An empty input gives an empty list, and size 0 behaves like
      // size 1.
      if (chunk == null || chunk.size() == size) {
        chunk = new ArrayList<>(size);
        chunks.add(chunk);
      }
      chunk.add(item);
    }
    return chunks;
  }
}
