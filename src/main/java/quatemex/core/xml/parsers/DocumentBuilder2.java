package quatemex.core.xml.parsers;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses an XML file into a {@link Document2}; no DTDs or external entities.
 */
public class DocumentBuilder2 {

  public Document2 parse(String path) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    factory.setExpandEntityReferences(false);
    return new Document2(factory.newDocumentBuilder().parse(new File(path)));
  }
}
