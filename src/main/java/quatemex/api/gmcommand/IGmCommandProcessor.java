package quatemex.api.gmcommand;

import quatemex.api.integration.ISmartPlayer;

/**
 * Commands are listed both as strings and as enum constants; handle receives the player, the
 * command and its parameters.
 */
public interface IGmCommandProcessor
{
    /**
     * Получить список поддерживаемых команд.
     * @return
     */
    String[] getCommands();

    /**
     * Получить список поддерживаемых enum команд.
     * @return
     */
    Enum<?>[] getEnumCommands();

    /**
     * Обработать команду.
     * @param player
     * @param command
     * @param params
     */
    void handle(ISmartPlayer player, String command, String[] params);
}
