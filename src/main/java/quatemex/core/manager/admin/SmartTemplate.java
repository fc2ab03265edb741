package quatemex.core.manager.admin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * HTML templates of the admin pages; each is the resource named after its constant, beside this
 * class.
 */
public enum SmartTemplate
{
	Main,
	PageMain,
	PageBans,
	RecordBan,
	PageSearch,
	RecordSearch,
	PageSession,
	RecordSession,
	PageModules,
	RecordModule,
	PageReportPlayer;
	
	public String load()
	{
		try (InputStream in = SmartTemplate.class.getResourceAsStream(name() + ".htm"))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
