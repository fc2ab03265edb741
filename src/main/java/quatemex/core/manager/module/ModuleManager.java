/*
 * Subscribes itself to the game-server bus when it is built. On service initialization it first
 * applies the saved states from ModuleParser, then calls OnStartup on every available module that
 * has a handler. save writes all modules back. When a client's new status is IN_GAME, each enabled
 * module's handler gets OnClientLogin. Read and write failures are logged and not thrown.
 */
package quatemex.core.manager.module;

import quatemex.api.bus.gs.IGameServerOnClientConnectionStatusChanged;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.manager.IModuleManager;
import quatemex.api.network.NetworkStatus;
import quatemex.core.QuateMexService;
import quatemex.core.entity.module.Module;
import quatemex.core.utils.LogUtils;
import quatemex.core.xml.impl.ModuleParser;

/**
 * Keeps the modules' states in modules.xml and starts the handlers of the available modules.
 */
public class ModuleManager implements IModuleManager, IGameServerOnClientConnectionStatusChanged {

    private final ModuleParser parser = new ModuleParser();

    public ModuleManager(QuateMexService svc) {
        // This subscription is what delivers client status changes to
        // onClientConnectionStatusChanged.
        svc.getGameServerBus().subscribe(this);
    }

    @Override
    public void onQuateMexInitialized() {
        // Loading comes first so the handlers start up with the saved enabled flags already in
        // place.
        load();
        for (Module module : Module.values()) {
            if (module.isAvailable() && module.getHandler() != null) {
                module.getHandler().OnStartup();
            }
        }
    }

    /**
     * Only available modules take their saved state; the others stay off.
     */
    @Override
    public void load() {
        try {
            ModuleParser.ModuleList list = parser.parse();
            // With no parsed list, every module keeps its current state.
            if (list == null) {
                return;
            }
            for (ModuleParser.ModuleState state : list.getModules()) {
                // Names must match exactly. A saved entry with no matching available module is
                // ignored, and if one name appears twice, the later entry wins.
                for (Module module : Module.values()) {
                    if (module.getName().equals(state.getName()) && module.isAvailable()) {
                        module.setEnabled(state.isEnabled());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log("Error while loading modules!", e);
        }
    }

    @Override
    public void save() {
        try {
            ModuleParser.ModuleList list = new ModuleParser.ModuleList();
            for (Module module : Module.values()) {
                // Unavailable modules are saved as well, with their current flag, so their entries
                // stay in the file.
                list.getModules().add(new ModuleParser.ModuleState(module.getName(), module.isEnabled()));
            }
            parser.save(list);
        } catch (Exception e) {
            LogUtils.log("Error while saving modules!", e);
        }
    }

    @Override
    public void onClientConnectionStatusChanged(AbstractSmartClient client, NetworkStatus old, NetworkStatus current) {
        // Any change whose new status is IN_GAME fires the handlers, whatever the old status was.
        if (current != NetworkStatus.IN_GAME) {
            return;
        }
        for (Module module : Module.values()) {
            // Unlike startup, this tests isEnabled and not isAvailable.
            if (module.isEnabled() && module.getHandler() != null) {
                module.getHandler().OnClientLogin(client);
            }
        }
    }
}
