package quatemex.core.manager.module.handler;

import quatemex.api.entity.manager.module.IModuleHandler;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.utils.LogUtils;

/**
 * The D3DX overlay module. This build holds no D3DX request for the client, so the handler only
 * logs what happens to the module.
 */
public class D3DXHook implements IModuleHandler {
    private static final D3DXHook instance = new D3DXHook();

    public static D3DXHook getInstance() {
        return instance;
    }

    @Override
    public void OnStartup() {
        LogUtils.log("D3DXHook module started.");
    }

    @Override
    public void OnClientLogin(AbstractSmartClient client) {
        LogUtils.debug("D3DXHook module: {} entered the world.", client);
    }

    @Override
    public void OnModuleEnabled() {
        LogUtils.log("D3DXHook module enabled.");
    }

    @Override
    public void OnModuleDisabled() {
        LogUtils.log("D3DXHook module disabled.");
    }

    @Override
    public void DoReload() {
        LogUtils.log("D3DXHook module reloaded.");
    }
}
