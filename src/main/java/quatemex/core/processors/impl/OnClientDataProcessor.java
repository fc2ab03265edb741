/*
 * Handles a data packet sent by a client: the license manager decrypts it, a trailing checksum is
 * verified, a type and length header is read, and the payload is then dispatched. Challenge
 * responses go to the challenge manager and, once a challenge has succeeded, may raise a detection
 * on the QuateMex bus. Master-data replies go to the game server bus. Every rejection path logs
 * and calls onFail with a general error, and onFailCallback passes the failed check on to the game
 * server bus.
 */
package quatemex.core.processors.impl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Adler32;

import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.entity.manager.challenge.IChallenge;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.manager.ChallengeStatus;
import quatemex.api.network.ClientResponseType;
import quatemex.core.QuateMexService;
import quatemex.core.bus.sg.IQuateMexOnClientData;
import quatemex.core.network.game.out.MsgPacket;
import quatemex.core.processors.AbstractProcessor;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;

public class OnClientDataProcessor extends AbstractProcessor implements IQuateMexOnClientData {

    public OnClientDataProcessor(QuateMexService svc) {
        super(svc);
    }

    @SuppressWarnings("MagicConstant")
    @Override
    public void onClientData(AbstractSmartClient client, byte[] data) {
        // All later lookups, logs and failure reports use the real client returned here, not the
        // wrapper that was passed in.
        client = client.getRealClient();
        try {
            // A false result becomes an exception, so the catch block below logs it and reports
            // the failure like any other error.
            if (!svc.getLicenseManager().cryptInternalData(data))
                throw new IOException("Failed to decrypt internal data.");

            ByteBuffer buf = ByteBuffer.wrap(data);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // The last four bytes hold a little-endian checksum of everything before them. Data
            // shorter than four bytes makes this position negative and throws into the catch
            // block.
            buf.position(buf.limit() - 4);

            // Masking makes the int unsigned so it compares with Adler32.getValue(): bytes FF FF
            // FF FF read as -1 and become 4294967295.
            long hash = (long) buf.getInt() & 0xFFFFFFFFL;
            buf.position(0);

            Adler32 checksum = new Adler32();
            checksum.update(buf.array(), 0, buf.limit() - 4);

            long hash_calc = checksum.getValue();
            // Lowering the limit keeps the checksum trailer out of the payload reads below.
            buf.limit(buf.limit() - 4);
            if (hash != hash_calc) {
                LogUtils.log("{} sent invalid data!", client);
                onFail(client, MsgPacket.MsgType.GENERAL_ERROR.static_);
                return;
            }

            // The header is one type byte plus a two-byte length.
            if (buf.remaining() < 1 + 2) {
                LogUtils.debug("{} sent invalid packet", client);
                onFail(client, MsgPacket.MsgType.GENERAL_ERROR.static_);
                return;
            }

            // The type byte is an ordinal of ClientResponseType, and a value with no matching
            // constant throws into the catch block.
            ClientResponseType type = ClientResponseType.values()[buf.get()];
            int dataLen = buf.getShort() & 0xFFFF;
            if (buf.remaining() < dataLen) {
                LogUtils.debug("{} sent packet packet with invalid size", client);
                onFail(client, MsgPacket.MsgType.GENERAL_ERROR.static_);
                return;
            }

            // Reads past the declared length now throw instead of reaching extra bytes, and the
            // catch block turns that into a failure.
            buf.limit(buf.position() + dataLen);

            switch (type) {
                case ChallengeResponce:
                    LogUtils.debug("{} sent challenge response", client);

                    int ChallengeValue = buf.getInt();
                    long DetectFlags = (long) buf.getInt() & 0xFFFFFFFFL;

                    // If this client has no active challenge, the response and its flags are
                    // dropped.
                    IChallenge challenge = svc.getChallengeManager().getChallenge(client);
                    if (challenge != null) {
                        challenge.response(ChallengeValue);
                        // Detection flags count only after the challenge has succeeded and never
                        // for whitelisted HWIDs. An empty flag set raises nothing.
                        if (challenge.getStatus() == ChallengeStatus.SUCCEEDED &&
                                !GuardProperties.WhitelistedUsers.contains(client.getClientData().getHwid())) {
                            BitFlags detect = new BitFlags(DetectFlags);
                            if (!detect.isEmpty())
                                svc.getQuateMexBus()
                                        .checkDetection(client, detect, DetectionSource.PROTECTION_RUNTIME_REPORT);
                        }
                    }
                    break;
                case MasterData:
                    LogUtils.debug("{} sent response to master server request ({} bytes)", client, dataLen);

                    byte[] response = new byte[dataLen];
                    buf.get(response);

                    svc.getGameServerBus().onMasterClientCommandResponse(client, response);
                    break;
            }
        } catch (Exception e) {
            LogUtils.log(e);
            onFail(client, MsgPacket.MsgType.GENERAL_ERROR.static_);
        }
    }

    /**
     * A failed client-data check is forwarded to the game server bus.
     */
    @Override
    protected void onFailCallback(AbstractSmartClient client) {
        svc.getGameServerBus().onFailClientDataCheck(client);
    }
}
