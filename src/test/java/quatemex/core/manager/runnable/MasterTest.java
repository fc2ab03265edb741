/*
 * Plays the master server over a loopback TCP socket whose port goes into update.xml before the
 * service starts. Tests are ordered and share that one socket: test 1 connects and authorises,
 * tests 2 and 3 exchange frames, test 4 drops the link and refuses the reconnection, and test 5
 * stops the client. Frames are a two-byte little-endian length that counts itself, an opcode byte
 * and a body. next skips frames until the wanted opcode, so unrelated traffic does not break an
 * assertion.
 */
package quatemex.core.manager.runnable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.DetectionSource;
import quatemex.core.QuateMexService;
import quatemex.core.manager.runnable.impl.MasterServerManager;
import quatemex.core.network.master.MasterClient;

/**
 * Job 15: the master server link. The test plays the master: a TCP peer on loopback, named in
 * update.xml.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MasterTest {
    /**
     * Hex packets a game client gets when the master link is authorised or lost.
     */
    static final String MASTER_ENABLED = "ff080301";
    static final String MASTER_DISABLED = "ff080300";
    /**
     * listener serves every connection; master is replaced by connect after the drop in test 4;
     * early joins before the link is authorised and late after it.
     */
    static ServerSocket listener;
    static Socket master;
    static QuateMexService svc;
    static TestClient early;
    static TestClient late;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port, bound to loopback with a backlog of five; the port is read
        // back for update.xml.
        listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Accept waits at most ten seconds, so a manager that never connects fails the test
        // instead of hanging it.
        listener.setSoTimeout(10_000);
        Host.configure("BanlistStorage=0");
        Work.write("quatemex/data/update.xml", "<content><server><master><host>localhost</host><port>"
                + listener.getLocalPort() + "</port><token>master-token</token></master></server></content>");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
        early = inGame("early");
    }

    @Test
    @Order(1)
    void authorisedLinkAddsPlayers() throws Exception {
        // connect runs after run returns; a connection made meanwhile waits in the listener's
        // backlog.
        svc.getMasterServerManager().run();
        connect();
        // The first frame, opcode 0, holds an int equal to 9, the licence id, the host token and
        // the master token from update.xml; strings are UTF-16LE ending in a zero char.
        ByteBuffer auth = next(0x00);
        assertEquals(9, auth.getInt());
        assertEquals(Host.LICENSE_ID, auth.getInt());
        assertEquals(Host.TOKEN, readString(auth));
        assertEquals("master-token", readString(auth));
        // Until the master answers, no client is told the link is enabled.
        assertFalse(early.got(MASTER_ENABLED));

        // A body byte of 1 authorises the link; test 4 sends 0 to refuse it.
        send(0x00, new byte[] {1});
        assertTrue(Host.eventually(() -> early.got(MASTER_ENABLED)));
        // A player already in game when the link is authorised is added too.
        ByteBuffer earlyAdded = next(0x01);
        // The add frame holds a count, then that many uids: here 1 and early's uid.
        assertEquals(1, earlyAdded.getInt());
        assertEquals(early.getUid(), earlyAdded.getInt());
        late = inGame("late");
        assertTrue(Host.eventually(() -> late.got(MASTER_ENABLED)));
        ByteBuffer added = next(0x01);
        assertEquals(1, added.getInt());
        assertEquals(late.getUid(), added.getInt());
    }

    @Test
    @Order(2)
    void answersTheMaster() throws Exception {
        // Opcode 1 with an int 5 asks for the player list; the reply's first int, 2, counts early
        // and late.
        send(0x01, body(b -> b.putInt(5)));
        ByteBuffer list = next(0x01);
        assertEquals(2, list.getInt());

        // Opcode 3 targets a client: an int, the uid, a short length 3 and three bytes. The client
        // packet ends with that length and those bytes.
        send(0x03, body(b -> b.putInt(6).putInt(late.getUid()).putShort((short) 3).put(new byte[] {1, 2, 3})));
        assertTrue(Host.eventually(() -> late.got("ff0802" + "0300" + "010203")));
        // A uid of -5 matches no player, so opcode 5 comes back carrying the int 7.
        send(0x03, body(b -> b.putInt(7).putInt(-5).putShort((short) 0)));
        assertEquals(7, next(0x05).getInt());

        // The client's answer goes back to the master.
        svc.getGameServerBus().onMasterClientCommandResponse(late, new byte[] {4, 5});
        // The forwarded answer arrives as opcode 4 with the uid and the answer length, 2.
        ByteBuffer answer = next(0x04);
        assertEquals(late.getUid(), answer.getInt());
        assertEquals(2, answer.getShort());

        // A detection is reported to the master, but not one the master reported.
        svc.getQuateMexBus().checkDetection(early, SoftwareType.RADAR.make(), DetectionSource.PROTECTION_RUNTIME_REPORT);
        // The locally found RADAR detection reaches the master as opcode 3 with early's uid.
        assertEquals(early.getUid(), next(0x03).getInt());
        // Opcode 5 reports a uid and a flag mask; for RADAR it leads to a delayed ban and sets the
        // flag on late.
        send(0x05, body(b -> b.putInt(late.getUid()).putInt(1 << SoftwareType.RADAR.bit)));
        assertTrue(Host.eventually(() -> svc.getBanManager().getDelayedBan(late.getClientData().getHwid()) != null));
        assertTrue(late.getDetectFlags().get(SoftwareType.RADAR.bit));

        // Opcode 6 is answered by opcode 7 and opcode 7 by opcode 8 with a first byte of 0; opcode
        // 8 carries text the service writes to the general log.
        send(0x06, new byte[0]);
        next(0x07);
        send(0x07, new byte[0]);
        assertEquals(0, next(0x08).get());
        send(0x08, body(b -> putString(b, "hello from master")));
        assertTrue(Host.eventually(() -> Work.generalLog().contains("hello from master")));

        TestClient kicked = inGame("kicked");
        // The new player's add frame is read off the link before the kick.
        next(0x01);
        // Opcode 4 acts on one player: an int, the uid, a byte and a reason. Byte 0 kicks, closing
        // the client and sending a removal frame, and byte 1 bans by HWID with the reason in the
        // ban comment.
        send(0x04, body(b -> putString(b.putInt(8).putInt(kicked.getUid()).put((byte) 0), "afk")));
        assertTrue(Host.eventually(kicked::closed));
        ByteBuffer removed = next(0x02);
        assertEquals(1, removed.getInt());
        assertEquals(kicked.getUid(), removed.getInt());
        send(0x04, body(b -> putString(b.putInt(9).putInt(late.getUid()).put((byte) 1), "bot")));
        assertTrue(Host.eventually(() -> svc.getBanManager().getBan(late.getClientData().getHwid()) != null));
        assertEquals("Requested by MasterServer. Reason: bot", svc.getBanManager().getBan(late.getClientData().getHwid()).getComment());
        assertTrue(Host.eventually(late::closed));
    }

    @Test
    @Order(3)
    void framesSplitOrJoinedAcrossReads() throws Exception {
        OutputStream out = master.getOutputStream();
        // Two whole frames in one write must give two answers: length 3 counts the two length
        // bytes plus opcode 6, with no body.
        out.write(new byte[] {3, 0, 6, 3, 0, 6});
        out.flush();
        next(0x07);
        next(0x07);
        // One frame split over two writes with a pause between; the reader must keep the length
        // bytes until the opcode arrives.
        out.write(new byte[] {3, 0});
        out.flush();
        Thread.sleep(200);
        out.write(6);
        out.flush();
        next(0x07);
    }

    @Test
    @Order(4)
    void reconnectsAfterADropAndARefusalLeavesItUnauthorised() throws Exception {
        early.output.clear();
        // The master stops reading, so the send thread is left waiting for room when the link drops.
        byte[] answer = new byte[50_000];
        // 160 answers of 50,000 bytes, about 8 MB, exceed what the socket buffers hold while the
        // master reads nothing; each one alone still fits a frame's 16-bit length.
        for (int i = 0; i < 160; i++) {
            svc.getGameServerBus().onMasterClientCommandResponse(early, answer);
        }
        // The pause lets the send thread fill the buffers and block before the socket closes.
        Thread.sleep(1000);
        master.close();
        // Losing the link tells clients in game that the master is disabled.
        assertTrue(Host.eventually(() -> early.got(MASTER_DISABLED)));
        connect();
        // The reconnection opens with a fresh auth frame, skipped here.
        next(0x00);
        // Refused with 0, then pinged: an unauthorised link answers neither the ping nor the new
        // player's join.
        send(0x00, new byte[] {0});
        send(0x06, new byte[0]);
        TestClient refused = inGame("refused");
        assertTrue(Host.eventually(() -> refused.got(MASTER_DISABLED)));
        // With the shorter timeout, one second of silence counts as success.
        master.setSoTimeout(1000);
        try {
            ByteBuffer frame = read();
            fail("unexpected frame " + frame.get(0));
        } catch (SocketTimeoutException expected) {
            // neither a pong nor a player packet
        }
        assertFalse(refused.got(MASTER_ENABLED));
    }

    @Test
    @Order(5)
    void stopEndsTheLink() throws Exception {
        // The client is a private field of the manager, so it is reached by reflection; stop must
        // end it without the master closing the socket.
        Field field = MasterServerManager.class.getDeclaredField("masterClient");
        field.setAccessible(true);
        MasterClient client = (MasterClient) field.get(svc.getMasterServerManager());
        client.stop();
        assertTrue(Host.eventually(() -> !client.running()));
    }

    private static TestClient inGame(String account) {
        TestClient client = Host.inSession(account, Host.randomHwid());
        client.enter(account, false);
        return client;
    }

    private static void connect() throws IOException {
        master = listener.accept();
        master.setSoTimeout(10_000);
    }

    /**
     * The next frame with that opcode, its body after the opcode; other frames are skipped.
     */
    private static ByteBuffer next(int opcode) throws IOException {
        while (true) {
            ByteBuffer frame = read();
            if ((frame.get() & 0xff) == opcode) {
                return frame;
            }
        }
    }

    /**
     * One frame: a 2-byte little-endian length that counts itself, the opcode, the body.
     */
    private static ByteBuffer read() throws IOException {
        // A fresh DataInputStream per call loses nothing, as it keeps no buffer of its own;
        // readShort is big-endian, hence the byte reversal.
        DataInputStream in = new DataInputStream(master.getInputStream());
        int length = Short.reverseBytes(in.readShort()) & 0xffff;
        // A frame of length 3 leaves one byte, the opcode, which next reads first.
        byte[] data = new byte[length - 2];
        in.readFully(data);
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void send(int opcode, byte[] body) throws IOException {
        // Length is the body plus three: two length bytes and the opcode, so an empty body gives
        // 3.
        ByteBuffer frame = ByteBuffer.allocate(body.length + 3).order(ByteOrder.LITTLE_ENDIAN);
        frame.putShort((short) (body.length + 3)).put((byte) opcode).put(body);
        master.getOutputStream().write(frame.array());
        master.getOutputStream().flush();
    }

    private static byte[] body(Consumer<ByteBuffer> writer) {
        // Bodies must fit in 256 bytes; only the written part is returned.
        ByteBuffer buf = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        writer.accept(buf);
        return Arrays.copyOf(buf.array(), buf.position());
    }

    private static String readString(ByteBuffer buf) {
        StringBuilder sb = new StringBuilder();
        // Chars are read little-endian, matching the buffer order, up to the zero char.
        for (char c = buf.getChar(); c != 0; c = buf.getChar()) {
            sb.append(c);
        }
        return sb.toString();
    }

    private static void putString(ByteBuffer buf, String text) {
        for (char c : text.toCharArray()) {
            buf.putChar(c);
        }
        buf.putChar((char) 0);
    }
}
