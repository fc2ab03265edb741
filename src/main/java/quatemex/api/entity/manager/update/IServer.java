/*
 * Server update data grouping its revision range, server info and master server.
 */
package quatemex.api.entity.manager.update;

/**
 * Данные сервера.
 *
 */
public interface IServer
{
    IRevision getRevision();
    IServerInfo getInfo();
    IMasterServer getMaster();
}
