/*
 * Dispatches internal protection events to the processors and listeners that QuateMexService
 * registers. Check methods return callCheck's boolean, and event methods return nothing. Only
 * checkDetection does work of its own: it filters incoming detection flags against those already
 * stored on the client before asking listeners.
 */
package quatemex.core.bus;

import java.util.concurrent.CopyOnWriteArraySet;

import quatemex.api.bus.IQuateMexBus;
import quatemex.api.entity.AuthData;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.bus.sg.IQuateMexCheckAuthLogin;
import quatemex.core.bus.sg.IQuateMexCheckClientData;
import quatemex.core.bus.sg.IQuateMexCheckDetection;
import quatemex.core.bus.sg.IQuateMexOnClientAuthed;
import quatemex.core.bus.sg.IQuateMexOnClientData;
import quatemex.core.bus.sg.IQuateMexOnShutdown;
import quatemex.core.bus.sg.IQuateMexOnStartup;
import quatemex.core.utils.LogUtils;
import quatemex.f2c.listener.ListenerList;
import quatemex.f2c.listener.executors.EventSingleExecutor;

/**
 * Internal bus for QuateMex processors. It uses the same snapshot-iterating, duplicate-free
 * listener set as the game-server bus.
 */
public class QuateMexBusImpl extends ListenerList<IQuateMexBus> implements IQuateMexBus {
    public QuateMexBusImpl() {
        super(new EventSingleExecutor<>(), new CopyOnWriteArraySet<>());
    }

    @Override
    public boolean checkAuthLogin(AbstractSmartClient client, byte[] binaryBlob) {
        return callCheck(IQuateMexCheckAuthLogin.class, l -> l.checkAuthLogin(client, binaryBlob));
    }

    @Override
    public void onClientAuthed(AbstractSmartClient client) {
        callEvent(IQuateMexOnClientAuthed.class, l -> l.onClientAuthed(client));
    }

    @Override
    public boolean checkClientData(AbstractSmartClient client, AuthData authData) {
        return callCheck(IQuateMexCheckClientData.class, l -> l.checkClientData(client, authData));
    }

    @Override
    public boolean checkDetection(AbstractSmartClient client, BitFlags detect, DetectionSource source) {
        // These are the client's own stored flags, which are updated in place below.
        final BitFlags flags = client.getDetectFlags();

        // Keep only detections not yet recorded for the client
        detect.andNot(flags);

        // Example: with stored {1,3}, incoming {1,2} leaves {2}, which goes on to the listeners;
        // incoming {1} alone leaves nothing, so true is returned without asking any listener.
        // detect is changed in place, so afterwards the caller's object holds only the new bits.
        if (detect.isEmpty()) {
            LogUtils.debug("Computed detection flags are empty for client {} (detection: {}, source: {})", client, detect, source.name());
            return true;
        }

        LogUtils.debug("Computed detection is {} for client {}", detect, client);
        // New bits are recorded before the listeners run, so they stay recorded and are filtered
        // out next time even if the check returns false.
        flags.or(detect);
        return callCheck(IQuateMexCheckDetection.class, l -> l.checkDetection(client, detect, source));
    }

    @Override
    public void onClientData(AbstractSmartClient client, byte[] data) {
        callEvent(IQuateMexOnClientData.class, l -> l.onClientData(client, data));
    }

    @Override
    public void onStartup() {
        callEvent(IQuateMexOnStartup.class, IQuateMexOnStartup::onStartup);
    }

    @Override
    public void onShutdown() {
        // Reaches the shutdown handler that QuateMexService registers, which stops the ban
        // manager, saves player data and shuts down the thread pool.
        callEvent(IQuateMexOnShutdown.class, IQuateMexOnShutdown::onShutdown);
    }
}
