/*
 * Configures banlist storage 2 and starts the host for GameType.BLACKDESERTONLINE. Under that game
 * type, Module.FILESH_CHECK must report available and Module.USCRIPT_CONTROLLER must not.
 */
package quatemex.core.manager.module;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.api.entity.GameType;
import quatemex.core.entity.module.Module;

/**
 * Job 13: a module is available only for its game types.
 */
class ModulesOtherGameTest {

    @Test
    void availabilityFollowsTheGameType() throws Exception {
        Host.configure("BanlistStorage=2");
        Host.start(GameType.BLACKDESERTONLINE);
        assertTrue(Module.FILESH_CHECK.isAvailable());
        assertFalse(Module.USCRIPT_CONTROLLER.isAvailable());
    }
}
