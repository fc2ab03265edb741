/*
 * Starts the service with BOT mapped to BAN and cancels the challenge manager's schedule. Failed
 * client-data checks and answers forwarded for the master are recorded. frame builds client data
 * as a type byte, an unsigned 16-bit payload length, the payload and an Adler-32 of everything
 * before it. Type 0 answers a challenge with its solution and detection flags, and type 1 carries
 * an answer for the master. Tests check that challenges go only to players in game and are renewed
 * after a solve ages. Wrong or missing answers disconnect, and malformed data is refused.
 */
package quatemex.core.processors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.api.bus.gs.IGameServerOnFailClientDataCheck;
import quatemex.api.bus.gs.IGameServerOnMasterClientCommandResponse;
import quatemex.api.entity.manager.ban.BanType;
import quatemex.api.entity.manager.challenge.IChallenge;
import quatemex.api.manager.ChallengeStatus;
import quatemex.core.QuateMexService;
import quatemex.core.network.game.out.MsgPacket.MsgType;

/**
 * Jobs 7 and 8: client data and challenges.
 */
class ClientDataTest {
    /**
     * Hex of the challenge request, counted in output lines.
     */
    static final String REQUEST_CHALLENGE = "ff080101000000";
    static QuateMexService svc;
    static final List<String> failed = new CopyOnWriteArrayList<>();
    /**
     * Every forwarded payload is kept, so tests read the last entry.
     */
    static final List<byte[]> answers = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // The flags test relies on BOT=BAN to end in a normal ban.
        Host.configure("BanlistStorage=0", "DetectActions=BOT=BAN");
        svc = Host.start();
        // The tests run the challenge ticks themselves.
        svc.getChallengeManager().cancel();
        svc.getQuateMexBus().onStartup();
        svc.getGameServerBus().subscribe((IGameServerOnFailClientDataCheck) client -> failed.add(client.getAccountName()));
        svc.getGameServerBus().subscribe((IGameServerOnMasterClientCommandResponse) (client, data) -> answers.add(data));
    }

    @Test
    void challengeAnswerCarriesDetectionFlags() {
        TestClient client = inGame("flags");
        // One tick gives each client in game a challenge.
        svc.getChallengeManager().run();
        IChallenge challenge = svc.getChallengeManager().getChallenge(client);
        // The correct solution with flag bit 4: the challenge succeeds, yet the flag still brings
        // a normal ban and a closed client.
        svc.getQuateMexBus().onClientData(client, frame(0, answer(challenge.getSolution(), 1 << 4)));
        assertEquals(ChallengeStatus.SUCCEEDED, challenge.getStatus());
        assertEquals(BanType.NORMAL, svc.getBanManager().getBan(client.getClientData().getHwid()).getType());
        assertTrue(client.closed());
    }

    @Test
    void masterDataAnswerIsForwarded() {
        TestClient client = inGame("master");
        // A type 1 payload reaches IGameServerOnMasterClientCommandResponse subscribers unchanged.
        svc.getQuateMexBus().onClientData(client, frame(1, new byte[] {7, 8, 9}));
        assertArrayEquals(new byte[] {7, 8, 9}, answers.get(answers.size() - 1));
        // The length is unsigned: 40000 bytes are more than a signed short holds.
        svc.getQuateMexBus().onClientData(client, frame(1, new byte[40_000]));
        assertEquals(40_000, answers.get(answers.size() - 1).length);
        // Neither payload produced an error message.
        assertFalse(client.got(MsgType.GENERAL_ERROR));
    }

    @Test
    void badDataIsRefused() {
        TestClient checksum = inGame("checksum");
        byte[] data = frame(1, new byte[] {1});
        // The last byte is the checksum's high byte in little-endian order, so bumping it breaks
        // the check.
        data[data.length - 1]++;
        svc.getQuateMexBus().onClientData(checksum, data);

        TestClient shortData = inGame("short");
        // Three bytes are fewer than the seven of a frame with an empty payload.
        svc.getQuateMexBus().onClientData(shortData, new byte[3]);

        TestClient size = inGame("size");
        // The header declares 5 bytes but carries 2; the checksum still matches the bytes as
        // written.
        svc.getQuateMexBus().onClientData(size, frame(1, 5, new byte[] {1, 2}));

        // Each bad input draws GENERAL_ERROR and fires the fail event.
        for (TestClient client : List.of(checksum, shortData, size)) {
            assertTrue(client.got(MsgType.GENERAL_ERROR), client.getAccountName());
            assertTrue(failed.contains(client.getAccountName()), client.getAccountName());
        }
        // The one-byte payload {1} from the checksum case was not forwarded.
        assertTrue(answers.stream().noneMatch(a -> a.length == 1 && a[0] == 1));
    }

    @Test
    void challengesAreSentRenewedAndEnforced() {
        TestClient waiting = Host.inSession("notyetingame", Host.randomHwid());
        TestClient client = inGame("challenged");
        svc.getChallengeManager().run();
        svc.getChallengeManager().run();
        assertFalse(waiting.got(REQUEST_CHALLENGE));
        // Two ticks sent two requests to the client in game and none to the one only in session.
        assertEquals(2, client.output.stream().filter(line -> line.startsWith("packet " + REQUEST_CHALLENGE)).count());

        IChallenge challenge = svc.getChallengeManager().getChallenge(client);
        svc.getQuateMexBus().onClientData(client, frame(0, answer(challenge.getSolution(), 0)));
        svc.getChallengeManager().run();
        // After a correct answer, a later tick keeps the same challenge.
        assertSame(challenge, svc.getChallengeManager().getChallenge(client));
        // Backdating the solve by 181 seconds makes the next tick issue a new challenge without
        // disconnecting.
        challenge.setSolved(System.currentTimeMillis() - 181_000);
        svc.getChallengeManager().run();
        assertNotSame(challenge, svc.getChallengeManager().getChallenge(client));
        assertFalse(client.closed());

        TestClient wrong = inGame("wrong");
        svc.getChallengeManager().run();
        IChallenge wrongChallenge = svc.getChallengeManager().getChallenge(wrong);
        // Solution plus one is a wrong answer.
        svc.getQuateMexBus().onClientData(wrong, frame(0, answer(wrongChallenge.getSolution() + 1, 0)));
        TestClient silent = inGame("silent");
        svc.getChallengeManager().run();
        // A challenge sent 181 seconds ago with no answer is enforced on the next tick.
        svc.getChallengeManager().getChallenge(silent).setSent(System.currentTimeMillis() - 181_000);
        svc.getChallengeManager().run();
        for (TestClient disconnected : List.of(wrong, silent)) {
            assertTrue(disconnected.got(MsgType.SERVER_DISCONNECT), disconnected.getAccountName());
            assertTrue(disconnected.closed(), disconnected.getAccountName());
        }
    }

    private static TestClient inGame(String account) {
        TestClient client = Host.inSession(account, Host.randomHwid());
        client.enter(account, false);
        return client;
    }

    private static byte[] answer(int value, int flags) {
        // Eight bytes: solution then flags, as little-endian ints.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(value).putInt(flags).array();
    }

    /**
     * Client data: type, payload length, payload, then the Adler-32 of all before it.
     */
    private static byte[] frame(int type, byte[] payload) {
        return frame(type, payload.length, payload);
    }

    private static byte[] frame(int type, int length, byte[] payload) {
        // Seven bytes of overhead: the type, two length bytes and four checksum bytes.
        ByteBuffer buf = ByteBuffer.allocate(payload.length + 7).order(ByteOrder.LITTLE_ENDIAN);
        // The length is cast to short, so 40000 keeps its low 16 bits and must be read back
        // unsigned.
        buf.put((byte) type).putShort((short) length).put(payload);
        Adler32 checksum = new Adler32();
        // Only the bytes before the checksum, up to position, are summed.
        checksum.update(buf.array(), 0, buf.position());
        return buf.putInt((int) checksum.getValue()).array();
    }
}
