/*
 * Read-only application server description: option flags, branch, type, plan, chronicle and an
 * expiry value.
 */
package quatemex.api.entity.manager.update;

import quatemex.api.entity.BitFlags;

/**
 * Данные сервера приложений.
 *
 */
public interface IServerInfo
{
    BitFlags getOptions();
    String getBranch();
    String getType();
    String getPlan();
    String getChronicle();

    long getExpiry();
}
