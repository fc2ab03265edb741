/*
 * Keeps one challenge per connected game client and, on a timer every 30 seconds, drives each
 * challenge through its status. Connect and disconnect events from the game server bus add and
 * drop map entries. Each run skips clients that are not in game or have no player. For the rest it
 * sends or resends open challenges, replaces successes solved more than three minutes ago, and
 * disconnects clients whose challenge failed or timed out.
 */
package quatemex.core.manager.runnable.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import quatemex.api.entity.manager.challenge.IChallenge;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.manager.IChallengeManager;
import quatemex.api.network.NetworkStatus;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Challenge;
import quatemex.core.manager.runnable.AbstractRunnableManager;
import quatemex.core.network.game.out.MsgPacket;
import quatemex.core.utils.LogUtils;

public class ChallengeManager extends AbstractRunnableManager implements IChallengeManager {
    /**
     * A concurrent map is used because the timer thread iterates and replaces entries while bus
     * callbacks add and remove them.
     */
    private final Map<AbstractSmartClient, IChallenge> challenges = new ConcurrentHashMap<>();

    public ChallengeManager(QuateMexService svc) {
        super(svc);
        svc.getGameServerBus().subscribe(this);

        start(30000L);
    }

    @Override
    public IChallenge getChallenge(AbstractSmartClient client) {
        return challenges.get(client);
    }

    @Override
    protected void action() {
        // This is the cutoff for re-challenging, 180000 ms (3 minutes) before now. For example, a
        // challenge solved at t=1000000 and checked at t=1200000 gives a cutoff of 1020000, so it
        // is replaced.
        long challengeFrom = System.currentTimeMillis() - 180000L;

        challenges.forEach((client, challenge) -> {
            // Skipped clients keep their challenge untouched, and it is handled on a later run
            // once they are in game with a player.
            if (client.getConnectionStatus() != NetworkStatus.IN_GAME || client.getPlayer() == null)
                return;

            switch (challenge.getStatus()) {
                case SUCCEEDED:
                    // The replacement is not sent here; a later run acts on it according to its
                    // own status.
                    if (challenge.getSolved() < challengeFrom)
                        challenges.put(client, new Challenge(client));
                    break;

                case FAILED:
                    LogUtils.log("{} sent invalid challenge response ({} != {})! Possible hack attempt!", client, challenge.getRequest(), challenge.getResponse());
                    client.closeWithPacket(new MsgPacket(MsgPacket.MsgType.SERVER_DISCONNECT, true));
                    break;

                case TIMED_OUT:
                    LogUtils.debug("{} did not send challenge response in time!", client);
                    client.closeWithPacket(new MsgPacket(MsgPacket.MsgType.SERVER_DISCONNECT, true));
                    break;

                case CREATED:
                    LogUtils.debug("Sending challenge packet to {}", client);
                    challenge.sendToClient();
                    break;

                // A challenge still awaiting its answer is sent again on every run until its
                // status changes.
                case PENDING_RESPONSE:
                    LogUtils.debug("Re-sending challenge packet to {}", client);
                    challenge.sendToClient();
                    break;
            }

        });
    }

    @Override
    public void onClientConnected(AbstractSmartClient client) {
        // computeIfAbsent keeps the existing challenge if the connect event repeats for the same
        // client.
        challenges.computeIfAbsent(client, Challenge::new);
    }

    @Override
    public void onClientDisconnected(AbstractSmartClient client) {
        challenges.remove(client);
    }
}
