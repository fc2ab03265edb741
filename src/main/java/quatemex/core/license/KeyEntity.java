/*
 * Holds a key type and raw key bytes for XML binding. Only the annotated members appear in XML,
 * because NONE access ignores everything else.
 */
package quatemex.core.license;

import java.util.Base64;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

@Deprecated
@Data
@XmlAccessorType(XmlAccessType.NONE)
public class KeyEntity
{
    @XmlAttribute
    private EKeyType type;

    public KeyEntity() {}

    /**
     * Has no XML annotation, so it is reached only through the Base64 getKey and setKey pair.
     */
    private byte[] rawKey;

    // The key is stored in XML as Base64 text
    @XmlAttribute(name = "key")
    public String getKey()
    {
        return Base64.getEncoder().encodeToString(rawKey);
    }

    public void setKey(String key)
    {
        rawKey = Base64.getDecoder().decode(key);
    }
}
