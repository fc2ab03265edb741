/*
 * Loads key/value settings from a path that resolves against the process working directory, and
 * wraps them in SmartProperties. A missing or unreadable file becomes an unchecked exception that
 * names the path.
 */
package quatemex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import quatemex.core.utils.SmartProperties;

public class QuateMexPropertiesProvider
{
    private static final String filename = "quatemex/config.properties";

    /**
     * Each call reads the file again, so nothing is cached between calls.
     */
    public static SmartProperties provide() throws RuntimeException
    {
        Properties prop = new Properties();
        try(InputStream is = new FileInputStream(new File(filename)))
        {
            prop.load(is);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to load " + filename, e);
        }


        return new SmartProperties(prop);
    }
}
