package quatemex.api.entity.manager.module;

import quatemex.api.integration.AbstractSmartClient;

/**
 * Обработчик подключения модуля на стороне игрового сервера.
 *
 */
public interface IModuleHandler
{
    /**
     * Действие на подключении модуля.
     */
    void OnStartup();

    /**
     *EnterWorld.
     * @param client
     */
    void OnClientLogin(AbstractSmartClient client);

    /**
     * Включить.
     */
    void OnModuleEnabled();

    /**
     * Отключить.
     */
    void OnModuleDisabled();

    /**
     * Обновить данные, используется для применения изменений в настройках.
     */
    void DoReload();
}
