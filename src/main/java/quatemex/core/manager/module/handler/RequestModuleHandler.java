package quatemex.core.manager.module.handler;

import java.util.ArrayList;

import quatemex.api.entity.Sha1Digest;
import quatemex.api.entity.manager.module.IModuleHandler;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.NetworkStatus;
import quatemex.api.network.packet.IOutPacket;
import quatemex.core.entity.module.Module;
import quatemex.core.utils.LogUtils;
import quatemex.core.xml.parsers.Document2;
import quatemex.core.xml.parsers.DocumentBuilder2;
import quatemex.core.xml.parsers.Element2;
import quatemex.spi.QuateMexSPI;

/**
 * A module that sends one request, read from its XML file, to each client entering the world, and
 * to every client in game when it is enabled or reloaded while enabled.
 */
abstract class RequestModuleHandler implements IModuleHandler {
    private final String file;
    private IOutPacket request;

    RequestModuleHandler(String file) {
        this.file = file;
    }

    /**
     * Builds the request from the file's content.
     */
    protected abstract IOutPacket read(Document2 doc);

    @Override
    public void OnStartup() {
        load();
    }

    @Override
    public void OnClientLogin(AbstractSmartClient client) {
        client.sendPacket(request);
    }

    @Override
    public void OnModuleEnabled() {
        sendToAll();
    }

    @Override
    public void OnModuleDisabled() {
        // The client keeps no module state, so there is nothing to revoke; later logins get no
        // request.
    }

    @Override
    public void DoReload() {
        load();
        for (Module module : Module.values()) {
            if (module.getHandler() == this && module.isEnabled()) {
                sendToAll();
            }
        }
    }

    private void load() {
        try {
            request = read(new DocumentBuilder2().parse(file));
        } catch (Exception e) {
            LogUtils.log("Failed to load {}", file, e);
        }
    }

    private void sendToAll() {
        for (AbstractSmartClient client : QuateMexSPI.getQuateMexService().getSessionManager().getAllClients()) {
            if (client.getConnectionStatus() == NetworkStatus.IN_GAME) {
                client.sendPacket(request);
            }
        }
    }

    /**
     * The value of the config line with that name, or null.
     */
    static String config(Document2 doc, String name) {
        String[] value = {null};
        doc.forElement("config", e -> {
            if (name.equals(e.getAttribute("name").trim())) {
                value[0] = e.getAttribute("value").trim();
            }
        });
        return value[0];
    }

    static ArrayList<Sha1Digest> readHashes(Element2 element) {
        ArrayList<Sha1Digest> hashes = new ArrayList<>();
        element.forElement("sha1", e -> {
            Sha1Digest digest = Sha1Digest.readFrom(e);
            if (digest != null) {
                hashes.add(digest);
            }
        });
        return hashes;
    }
}
