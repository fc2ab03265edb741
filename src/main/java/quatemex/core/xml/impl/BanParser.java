/*
 * Maps the ban list file quatemex/bans.xml, a path relative to the working directory, to a set of
 * IBan values read and written as Ban elements.
 */
package quatemex.core.xml.impl;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import quatemex.api.entity.manager.ban.IBan;
import quatemex.core.entity.ban.Ban;
import quatemex.core.xml.AbstractXmlEditor;

public class BanParser extends AbstractXmlEditor<BanParser.BanList> {

  public BanParser() {
    super("quatemex/bans.xml", BanList.class);
  }

  @XmlRootElement(name = "banlist")
  @XmlSeeAlso({Ban.class})
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class BanList {

    // The type attribute lets JAXB fill the interface-typed set with concrete Ban instances, one
    // per ban element; the field has no initial value.
    @XmlElement(name = "ban", type = Ban.class)
    private Set<IBan> bans;

    public Set<IBan> getBans() {
      return bans;
    }

    public void setBans(Set<IBan> bans) {
      this.bans = bans;
    }

  }
}
