/*
 * Binds the file at MODULE_FILE to a modules root that holds one module element per module, each
 * with its name and enabled flag. AbstractXmlEditor does the parsing and saving, with ModuleList
 * as the bound class.
 */
package quatemex.core.xml.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import quatemex.core.properties.GuardProperties;
import quatemex.core.xml.AbstractXmlEditor;

public class ModuleParser extends AbstractXmlEditor<ModuleParser.ModuleList> {

  public ModuleParser() {
    super(GuardProperties.MODULE_FILE, ModuleList.class);
  }

  @XmlRootElement(name = "modules")
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class ModuleList {
    /**
     * The list starts empty so that a ModuleList built in code, as ModuleManager.save does, can be
     * filled at once.
     */
    @XmlElement(name = "module")
    private List<ModuleState> modules = new ArrayList<>();

    public List<ModuleState> getModules() {
      return modules;
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class ModuleState {
    @XmlAttribute(name = "name", required = true)
    private String name;

    /**
     * The field is a primitive, so a module element with no enabled attribute reads as false.
     */
    @XmlAttribute(name = "enabled")
    private boolean enabled;

    /**
     * JAXB needs this no-argument constructor to create instances when it reads the file.
     */
    public ModuleState() {
    }

    public ModuleState(String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
    }

    public String getName() {
      return name;
    }

    public boolean isEnabled() {
      return enabled;
    }
  }
}
