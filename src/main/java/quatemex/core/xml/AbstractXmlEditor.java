/*
 * Loads and stores one JAXB-mapped root object of type T in an XML file whose path is fixed at
 * construction. parse reads the file through a StAX reader with DTDs and external entities
 * switched off and returns null when the file does not exist. save writes formatted XML, creating
 * missing parent directories first. Checked JAXB, stream and I/O errors are rethrown as
 * RuntimeException.
 */
package quatemex.core.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public abstract class AbstractXmlEditor<T> {

  private final String filename;

  /**
   * Built once in the constructor and shared; parse and save each create a fresh unmarshaller or
   * marshaller from it.
   */
  private JAXBContext jaxbCtx;

  public AbstractXmlEditor(String filename, Class<T> clazz) {
    this.filename = filename;
    try {
      this.jaxbCtx = JAXBContext.newInstance(clazz);
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }

  public T parse() {
    File file = new File(filename);
    if (!file.exists()) {
      return null;
    }

    try (InputStream in = new FileInputStream(file)) {
      Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
      // no DTDs or external entities
      XMLInputFactory xif = XMLInputFactory.newInstance();
      xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
      xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      XMLStreamReader reader = xif.createXMLStreamReader(in);
      return (T) unmarshaller.unmarshal(reader);
    } catch (JAXBException | XMLStreamException | IOException e) {
      throw new RuntimeException(e);
    }
  }

  public void save(T entity) {
    save(entity, filename);
  }

  public void save(T entity, String fileAddr) {
    try {
      File file = new File(fileAddr);
      Marshaller marshaller = jaxbCtx.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

      File parent = file.getParentFile();
      if (parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      // createNewFile does nothing when the file already exists; marshal then overwrites its
      // contents.
      file.createNewFile();

      marshaller.marshal(entity, file);
    } catch (JAXBException | IOException e) {
      throw new RuntimeException(e);
    }
  }

}
