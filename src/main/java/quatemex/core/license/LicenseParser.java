/*
 * Reads and writes the license list XML through JAXB, bound to LicensesEntity. The no-file
 * overloads use a default path that resolves against the working directory. One JAXBContext is
 * built per parser, and each parse or save creates its own Unmarshaller or Marshaller from it.
 * Errors surface as unchecked exceptions.
 */
package quatemex.core.license;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

@Deprecated
public class LicenseParser
{
    private final JAXBContext jaxbCtx;

    public LicenseParser()
    {
        try
        {
            this.jaxbCtx = JAXBContext.newInstance(LicensesEntity.class);
        }
        catch (JAXBException e)
        {
            // If the context can't be built, construction fails, so no parser exists without one.
            throw new RuntimeException(e);
        }
    }

    private static final String filename = "quatemex/license.xml";

    public LicensesEntity parse()
    {
        return parse(new File(filename));
    }

    public LicensesEntity parse(File file)
    {
        // Checked up front, so a null or missing file gives IllegalArgumentException rather than a
        // JAXB error.
        if (file == null || !file.exists())
            throw new IllegalArgumentException("File is null or doesnt exists");

        try
        {
            Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
            return (LicensesEntity)unmarshaller.unmarshal(file);
        }
        catch (JAXBException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void save(LicensesEntity entity)
    {
        save(entity, new File(filename));
    }

    public void save(LicensesEntity entity, File file)
    {
        try
        {
            Marshaller marshaller = jaxbCtx.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            // Missing parent directories are created first. createNewFile leaves an existing file
            // in place, and marshal then overwrites its contents.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            file.createNewFile();

            marshaller.marshal(entity, file);
        }
        catch (JAXBException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }


    private final static AtomicReference<Object> instance = new AtomicReference<>();

    // Lazily created singleton; the reference itself stands in for a null value
    public static LicenseParser getInstance()
    {
        Object value = instance.get();
        if (value == null) {
            synchronized (instance) {
                // Reading again under the lock means only the first of several racing callers
                // builds the parser, and the rest get the value it stored.
                value = instance.get();
                if (value == null) {
                    LicenseParser actualValue = new LicenseParser();
                    value = (actualValue == null ? instance : actualValue);
                    instance.set(value);
                }
            }
        }
        return (LicenseParser)(value == instance ? null : value);
    }
}
