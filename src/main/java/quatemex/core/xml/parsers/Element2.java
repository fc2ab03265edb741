package quatemex.core.xml.parsers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A DOM element with helpers to walk its children and read its attributes.
 */
public interface Element2 extends Element {

  /**
   * Runs the action on each child element with that name, in document order.
   */
  default void forElement(String name, Consumer<Element2> action) {
    for (Node node = getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
        action.accept(wrap((Element) node));
      }
    }
  }

  /**
   * The attribute as a boolean, or the default when the element has no such attribute.
   */
  default boolean parseAttribute(String name, boolean defaultValue) {
    return hasAttribute(name) ? Boolean.parseBoolean(getAttribute(name).trim()) : defaultValue;
  }

  static Element2 wrap(Element element) {
    return (Element2) Proxy.newProxyInstance(Element2.class.getClassLoader(), new Class<?>[] {Element2.class},
        (proxy, method, args) -> {
          if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
          }
          try {
            return method.invoke(element, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        });
  }
}
