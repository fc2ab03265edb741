package quatemex.api.entity.manager.update;

/**
 * Данные клиента и сервера.
 *
 */
public interface IUpdateData
{
    /**
     * Groups client and server data, and each has its own revision range.
     */
    IClient getClient();
    IServer getServer();
}
