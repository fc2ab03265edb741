package quatemex.api.manager;

import quatemex.api.bus.gs.IOnQuateMexInitialized;

/**
 * Loaded and saved like other storable managers, and told when QuateMex has initialized.
 */
public interface IModuleManager extends IStorableManager, IOnQuateMexInitialized {
}
