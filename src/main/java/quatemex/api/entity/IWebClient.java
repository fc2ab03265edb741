/*
 * Declares one method that fetches bytes and may throw IOException.
 */
package quatemex.api.entity;

import java.io.IOException;

public interface IWebClient {
	byte[] get()
		throws IOException;
}
