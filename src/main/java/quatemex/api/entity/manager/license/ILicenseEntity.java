/*
 * Mutable license record holding a numeric id, a token string and its key entities.
 */
package quatemex.api.entity.manager.license;

import java.util.List;

/**
 * Активационная информация.
 *
 */
public interface ILicenseEntity
{
    int getId();
    String getToken();
    List<IKeyEntity> getKeys();

    void setId(int id);
    void setToken(String token);
    void setKeys(List<IKeyEntity> keys);
}
