/*
 * Maps a license list file, by default quatemex/license.xml, to license entries that each carry an
 * id, a token and a list of typed keys. Keys appear in the XML as Base64 text and are held in
 * memory as raw bytes, with getKey and setKey converting between the two. The NONE accessor type
 * means JAXB binds only the annotated fields and properties.
 */
package quatemex.core.xml.impl;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import quatemex.api.entity.manager.license.IKeyEntity;
import quatemex.api.entity.manager.license.IKeyType;
import quatemex.api.entity.manager.license.ILicenseEntity;
import quatemex.api.entity.manager.license.KeyType;
import quatemex.core.xml.AbstractXmlEditor;

public class LicenseParser extends AbstractXmlEditor<LicenseParser.LicensesEntity> {

  public LicenseParser() {
    super("quatemex/license.xml", LicensesEntity.class);
  }

  public LicenseParser(File file) {
    // Stores the absolute path of the given file, which both parse and save then use.
    super(file.getAbsolutePath(), LicensesEntity.class);
  }

  @Deprecated
  public enum EKeyType implements IKeyType {
    /**
     * IN and OUT report themselves as network keys, INTERNAL does not.
     */
    IN(true), OUT(true), INTERNAL(false);

    private final boolean isNetwork;

    EKeyType(boolean isNetwork) {
      this.isNetwork = isNetwork;
    }

    @Override
    public boolean isNetwork() {
      return isNetwork;
    }
  }

  @Data
  @XmlRootElement(name = "list")
  @XmlAccessorType(XmlAccessType.NONE)
  public static class LicensesEntity {

    @XmlElement(name = "license", type = LicenseEntity.class)
    private List<ILicenseEntity> licenses;

    public List<ILicenseEntity> getLicenses() {
      return licenses;
    }

    public void setLicenses(List<ILicenseEntity> licenses) {
      this.licenses = licenses;
    }
  }

  @Data
  @XmlAccessorType(XmlAccessType.NONE)
  public static class LicenseEntity implements ILicenseEntity {

    @XmlAttribute
    private int id;

    @XmlAttribute
    private String token;

    /**
     * Lombok generates the accessors for this list; the key element name with KeyEntity as type
     * lets the interface list hold concrete keys.
     */
    @Getter
    @Setter
    @XmlElement(name = "key", type = KeyEntity.class)
    private List<IKeyEntity> keys;

    @Override
    public int getId() {
      return id;
    }

    @Override
    public void setId(int id) {
      this.id = id;
    }

    @Override
    public String getToken() {
      return token;
    }

    @Override
    public void setToken(String token) {
      this.token = token;
    }

  }

  @Data
  @XmlAccessorType(XmlAccessType.NONE)
  public static class KeyEntity implements IKeyEntity {

    @XmlAttribute
    private KeyType type;

    /**
     * Not annotated, so JAXB reaches the key only through getKey, the XmlValue property, whose
     * text setKey decodes back into these bytes.
     */
    private byte[] rawKey;

    @Override
    @XmlValue
    public String getKey() {
      // Throws NullPointerException when no key has been set, because encodeToString needs a
      // non-null array.
      return Base64.getEncoder().encodeToString(rawKey);
    }

    @Override
    public void setKey(String key) {
      // Malformed Base64 text makes decode throw IllegalArgumentException.
      this.rawKey = Base64.getDecoder().decode(key);
    }

    @Override
    public KeyType getType() {
      return type;
    }

    @Override
    public byte[] getRawKey() {
      return rawKey;
    }

    public void setType(KeyType type) {
      this.type = type;
    }

    public void setRawKey(byte[] rawKey) {
      this.rawKey = rawKey;
    }
  }

}
