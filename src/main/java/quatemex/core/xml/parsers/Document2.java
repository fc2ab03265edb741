package quatemex.core.xml.parsers;

import java.util.function.Consumer;

import org.w3c.dom.Document;

public class Document2 {
  private final Document document;

  public Document2(Document document) {
    this.document = document;
  }

  /**
   * Runs the action on each child element of the root with that name, in document order.
   */
  public void forElement(String name, Consumer<Element2> action) {
    Element2.wrap(document.getDocumentElement()).forElement(name, action);
  }
}
