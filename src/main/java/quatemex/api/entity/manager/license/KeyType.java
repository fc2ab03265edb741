/*
 * Enumerates key kinds with a fixed network flag: IN and OUT are network keys, INTERNAL is not.
 */
package quatemex.api.entity.manager.license;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Тип ключа, задаёт и его применение.
 *
 */
@XmlEnum(String.class)
public enum KeyType
{
    IN(true),
    OUT(true),
    INTERNAL(false);

    private boolean network;

    KeyType(boolean network)
    {
        this.network = network;
    }

    public boolean isNetwork()
    {
        return network;
    }
}
