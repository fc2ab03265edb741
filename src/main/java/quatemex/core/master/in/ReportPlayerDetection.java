/*
 * Takes a detection report from the master server for one player session and, if that player is
 * still connected, feeds its flags into the detection bus.
 */
package quatemex.core.master.in;

import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.QuateMexService;
import quatemex.core.network.in.AbstractInPacket;

public class ReportPlayerDetection extends AbstractInPacket {

    private int playerUid = 0;
    private long flags = 0;


    @Override
    public boolean read() {
        playerUid = readD();
        // Masking with 0xFFFFFFFFL keeps the 32-bit value unsigned; a read of -1 becomes
        // 4294967295, not a negative long.
        flags = readD() & 0xFFFFFFFFL;
        return true;
    }

    @Override
    public void run() {
        AbstractSmartClient target = QuateMexService.getInstance().getSessionManager().getClient(playerUid);
        if (target != null) {
            BitFlags detect = new BitFlags(flags);
            // Reports with no flags set are dropped.
            if (!detect.isEmpty()) {
                QuateMexService.getInstance().getQuateMexBus().checkDetection(target, detect, DetectionSource.PROTECTION_MASTER_REPORT);
            }
        }
    }
}
