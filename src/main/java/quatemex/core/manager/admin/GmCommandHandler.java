/*
 * Exposes the GmCommand values both as strings and as enum constants, and sends each incoming
 * command to the matching GmCommand when the player is an admin. An IllegalArgumentException
 * thrown by the name lookup or by the command itself is caught: the player's client gets an error
 * message and the exception is logged at debug level.
 */
package quatemex.core.manager.admin;

import quatemex.api.gmcommand.IGmCommandProcessor;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;
import quatemex.core.utils.LogUtils;

/**
 * Routes QuateMex admin commands; only admins reach a GmCommand, others are only logged.
 */
public class GmCommandHandler implements IGmCommandProcessor {

    @Override
    public String[] getCommands() {
        return GmCommand.values_str();
    }

    @Override
    public Enum<?>[] getEnumCommands() {
        return GmCommand.values();
    }

    @Override
    public void handle(ISmartPlayer player, String command, String[] args) {
        try {
            if (player.isAdmin()) {
                GmCommand.fromString(command).handle(player, args);
            } else {
                LogUtils.log("Non-admin player {} tried using QuateMex menu command", player.getName());
            }
        } catch (IllegalArgumentException e) {
            // getClient can return null, so the error message goes out only when a client is
            // attached; the debug log is written either way.
            final AbstractSmartClient client = player.getClient();
            if (client != null) {
                client.sendMessage("Invalid QuateMex command.");
            }
            LogUtils.debug(e);
        }
    }
    
}
