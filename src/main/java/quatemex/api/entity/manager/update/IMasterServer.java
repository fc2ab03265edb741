/*
 * Master server connection details: host, port, token and a socket address.
 */
package quatemex.api.entity.manager.update;

import java.net.InetSocketAddress;

/**
 * Данные мастер-сервера.
 *
 */
public interface IMasterServer
{
    String getHost();
    int getPort();
    String getToken();
    InetSocketAddress getAddress();
}
