/*
 * Lists the client protection modules, each with a display name, a license flag, an optional
 * handler and the game types it supports. id equals the ordinal, and isAvailable also uses the
 * ordinal to read the server's license options, so the order of the constants matters. The enabled
 * flag lives on the shared constant, so it is global to the process. setEnabled tells the handler
 * and then the game server bus about each real change. Handlers are built when the enum loads:
 * D3DX_HOOK takes a shared instance, while the other two with handlers create their own.
 */
package quatemex.core.entity.module;

import java.util.ArrayList;
import java.util.Arrays;

import quatemex.api.IQuateMexService;
import quatemex.api.entity.GameType;
import quatemex.api.entity.manager.module.IModuleHandler;
import quatemex.core.manager.module.handler.D3DXHook;
import quatemex.core.manager.module.handler.FilesCheck;
import quatemex.core.manager.module.handler.UScriptController;
import quatemex.spi.QuateMexSPI;

public enum Module {

    COPY_PASTE("Copy&Paste", true, null, GameType.LINEAGE2),
    ANTI_CLICK("AntiClicker", true, null, GameType.LINEAGE2, GameType.BLACKDESERTONLINE),
    D3DX_HOOK("D3DXHook", true, D3DXHook.getInstance(), GameType.LINEAGE2),
    INPUT_FILTER("InputFilter", true, null, GameType.LINEAGE2, GameType.BLACKDESERTONLINE),
    FILESH_CHECK("FilesCheck", false, new FilesCheck(), GameType.LINEAGE2, GameType.BLACKDESERTONLINE),
    USCRIPT_CONTROLLER("UScriptController", false, new UScriptController(), GameType.LINEAGE2);

    private final String name;
    private final int id;
    private final IModuleHandler handler;
    private final ArrayList<GameType> supportedGames;
    private final boolean requiresLicense;
    private boolean _isEnabled;

    Module(String name, boolean requiresLicense, IModuleHandler handler, GameType... games) {
        this.name = name;
        this.requiresLicense = requiresLicense;
        this.id = ordinal();
        this.handler = handler;
        // The varargs games are copied into a mutable list.
        this.supportedGames = new ArrayList<>(Arrays.asList(games));
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public void setEnabled(boolean state) {
        // Repeating the current state does nothing, so handler callbacks and the bus notice fire
        // only on a real change. The flag is set first, so the callbacks see the new state.
        if (_isEnabled == state) {
            return;
        }
        _isEnabled = state;
        if (handler != null) {
            if (this._isEnabled) {
                handler.OnModuleEnabled();
            } else {
                handler.OnModuleDisabled();
            }
        }
        QuateMexSPI.getQuateMexService().getGameServerBus().onModuleConfigurationChanged();
    }

    public boolean isAvailable() {
        IQuateMexService svc = QuateMexSPI.getQuateMexService();
        // The game check comes first; a module without a license requirement is then available for
        // every supported game. A licensed one reads the option at its ordinal, so ANTI_CLICK
        // reads option 1.
        if (!supportedGames.contains(svc.getGameType())) {
            return false;
        }
        if (!requiresLicense) {
            return true;
        }
        return svc.getUpdateManager().getUpdateData().getServer().getInfo().getOptions().get(this.ordinal());
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public IModuleHandler getHandler() {
        return handler;
    }

    public ArrayList<GameType> getSupportedGames() {
        // Returns the live list itself, so callers can change the supported games.
        return supportedGames;
    }
}
