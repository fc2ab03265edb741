/*
 * Marks a key as network (IN, OUT) or not (INTERNAL), and binds to XML by constant name.
 */
package quatemex.core.license;

import javax.xml.bind.annotation.XmlEnum;

@Deprecated
@XmlEnum(String.class)
public enum EKeyType
{
    IN(true),
    OUT(true),
    INTERNAL(false);

    private final boolean isNetwork;

    EKeyType(boolean isNetwork)
    {
        this.isNetwork = isNetwork;
    }

    public boolean isNetwork()
    {
        return isNetwork;
    }
}
