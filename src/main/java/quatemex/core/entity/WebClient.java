/*
 * Fetches the whole body of a URL as bytes, with caching off and a User-Agent that carries the
 * license id from the service registry. The body is read in 1024-byte chunks into memory, and both
 * streams are closed however the read ends.
 */
package quatemex.core.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import quatemex.api.entity.IWebClient;
import quatemex.core.utils.IOUtils;
import quatemex.spi.QuateMexSPI;

public class WebClient implements IWebClient {

	private URL url;

	public WebClient(URL url) {
		this.url = url;
	}

	@Override
	public byte[] get() throws IOException {
		final URLConnection conn = this.url.openConnection();
		// The agent is "QuateMex/" followed by the license id, so the service, the license manager
		// and the license must be available at call time.
		conn.setRequestProperty("User-Agent", String.format("QuateMex/%d", QuateMexSPI.getQuateMexService().getLicenseManager().getLicense().getId()));
		conn.setUseCaches(false);
		final InputStream in = conn.getInputStream();
		ByteArrayOutputStream boas = null;
		try {
			final byte[] buffer = new byte[1024];
			boas = new ByteArrayOutputStream(buffer.length);
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				boas.write(buffer, 0, bytesRead);
			}
			if (boas.size() <= 0) {
				// An empty body yields null rather than an empty array, so callers must check for
				// null.
				return null;
			}
			return boas.toByteArray();
		} finally {
			IOUtils.closeQuietly(boas);
			IOUtils.closeQuietly(in);
		}
	}
}
