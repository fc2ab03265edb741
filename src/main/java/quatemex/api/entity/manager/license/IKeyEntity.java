/*
 * A key with its KeyType, readable as raw bytes or a string.
 */
package quatemex.api.entity.manager.license;

/**
 * Ключи.
 *
 */
public interface IKeyEntity
{
    KeyType getType();
    byte[] getRawKey();
    void setKey(String key);

    String getKey();
}
