/*
 * Maintains a little-endian TCP link to a master server. Each frame starts with a 2-byte length
 * that counts the header itself. Incoming bytes are split into frames, and each frame's first byte
 * is an opcode that selects an inbound packet object, which then reads its data and runs. Before
 * authentication, only the auth result is recognised. Outgoing packets are queued by any caller
 * and sent by a single SendThread per connection, which frames them in its own buffer. The auth
 * outcome sets the reconnect delay and notifies the game-server bus.
 */
package quatemex.core.master;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quatemex.api.network.IMasterClient;
import quatemex.api.network.packet.IInPacket;
import quatemex.api.network.packet.IOutPacket;
import quatemex.core.QuateMexService;
import quatemex.core.master.in.AuthResult;
import quatemex.core.master.in.Ping;
import quatemex.core.master.in.ReportPlayerDetection;
import quatemex.core.master.in.RequestPlayerCommand;
import quatemex.core.master.in.RequestPlayerDisconnect;
import quatemex.core.master.in.RequestPlayerList;
import quatemex.core.master.out.AuthRequest;
import quatemex.core.utils.LogUtils;

public class MasterClient extends TcpClient implements IMasterClient {
	public static int PROTOCOL_VERSION = 3;

	private final BlockingQueue<IOutPacket> _sendPacketQueue = new LinkedBlockingQueue<>();
	private boolean authed = false;
	private Thread sendThread = null;

	public MasterClient() {
		super(ByteOrder.LITTLE_ENDIAN, 0x10000, 0x10000);
	}

	public boolean isAuthed() {
		// A stale authed flag is ignored once the socket drops.
		return isConnected() && authed;
	}

	@Override
	public void onAuthResult(boolean authed) {
		this.authed = authed;

		if (authed) {
			QuateMexService.getInstance()
					.getGameServerBus()
					.onMasterClientConnected();
			// After a successful auth, reconnects are retried after 5 s; after a rejected auth,
			// only every 60 s.
			reconnectTime = 5000L;
		} else {
			reconnectTime = 60000L;
		}
	}

	//Dynamic reconnectTime
	private long reconnectTime = 5000L;

	@Override
	protected long getReconnectTime() {
		return reconnectTime;
	}

	/**
	 * Handles every complete frame in the buffer; processPacket returns false once the buffer is
	 * empty or holds only a partial frame.
	 */
	@Override
	protected void onRead(ByteBuffer buf) throws Exception {
		while (processPacket(buf)) ;
	}

	@Override
	protected void onConnected() throws Exception {
		LogUtils.log("Connected to master server.");
		// A new sender is started only when there is none or the previous one has ended, which
		// happens when its loop sees the connection closed.
		if (sendThread == null || !sendThread.isAlive()) {
			sendThread = new SendThread(this);
			sendThread.start();
		}

		// The auth request is queued first, since inbound opcodes other than 0x00 are not
		// recognised until auth succeeds.
		sendPacket(new AuthRequest());
	}

	@Override
	protected void onDisconnected() {
		LogUtils.log("Disconnected from master server.");
		// The disconnect event is raised only if the connected event was raised earlier, so the
		// two stay paired.
		if (authed) {
			authed = false;
			QuateMexService.getInstance()
					.getGameServerBus()
					.onMasterClientDisconnected();
		}
	}

	public void sendPacket(Collection<IOutPacket> sps) {
		_sendPacketQueue.addAll(sps);
	}

	@Override
	public void sendPacket(IOutPacket sp) {
		_sendPacketQueue.add(sp);
	}

	private IInPacket handlePacket(ByteBuffer buf) {
		// The opcode is read as an unsigned byte; an opcode with no match yields null and its
		// frame is skipped.
		int opcode = buf.get() & 0xFF;
		if (!authed) {
			switch (opcode) {
				case 0x00:
					return new AuthResult();
			}
		} else {
			switch (opcode) {
				case 0x01:
					return new RequestPlayerList();
				case 0x03:
					return new RequestPlayerCommand();
				case 0x04:
					return new RequestPlayerDisconnect();
				case 0x05:
					return new ReportPlayerDetection();
				case 0x06:
					return new Ping();
			}
		}

		return null;
	}

	@SuppressWarnings("Duplicates")
	private boolean processPacket(ByteBuffer buf) {
		int pos = buf.position();
		// At least 3 bytes are required, so a bare header with no opcode waits for more data.
		if (buf.remaining() > 2) {
			// Example: a header of 0x000A means 8 bytes follow it.
			int size = buf.getShort() & 0xFFFF;
			size -= 2;

			if (size <= buf.remaining()) {
				executePacket(buf, size);
				// The position moves to the end of the frame no matter how many bytes the packet
				// consumed.
				buf.position(pos + size + 2);
				if (buf.hasRemaining()) {
					return true;
				} else {
					buf.clear();
					return false;
				}
			} else {
				// Incomplete frame: the position is rewound to its header and compact() keeps the
				// partial bytes for the next read.
				buf.position(pos);
			}
		}

		buf.compact();
		return false;
	}

	private void executePacket(ByteBuffer buf, int dataSize) {
		int pos = buf.position();

		buf.position(pos);
		if (buf.hasRemaining()) {
			int limit = buf.limit();
			// The limit is narrowed to the frame so a packet cannot read into the next one; it is
			// restored below.
			buf.limit(pos + dataSize);

			IInPacket rp = handlePacket(buf);
			LogUtils.debug("Recived packet [{}] from master.", rp);
			if (rp != null) {
				rp.setBuffer(buf);
				rp.setClient(this);
				try {
					// run() is called only if read() succeeds. Exceptions are logged and do not
					// stop the following frames.
					if (rp.read()) {
						rp.run();
					}
				} catch (Exception e) {
					LogUtils.log("Error processing master server packet {}", rp);
					LogUtils.log(e);
				}
				rp.setBuffer(null);
			}
			buf.limit(limit);
		}
	}

	protected class SendThread extends Thread {
		final MasterClient client;
		ByteBuffer sendBuffer = null;

		SendThread(MasterClient client) {
			this.client = client;
			sendBuffer = ByteBuffer.allocate(0x10400)
					.order(ByteOrder.LITTLE_ENDIAN);
		}

		@Override
		public void run() {
			while (client.isConnected()) {
				try {
					// The one-second timeout lets the loop recheck the connection even when the
					// queue is empty.
					IOutPacket sp = _sendPacketQueue.poll(1, TimeUnit.SECONDS);
					if (sp != null) {
						sendPacket(sp);
					}
				} catch (InterruptedException ignored) {
				}
			}
		}

		private synchronized void sendPacket(IOutPacket sp) {
			sendBuffer.clear();
			// The first two bytes are left free for the length header.
			sendBuffer.position(2);
			sp.setBuffer(sendBuffer);
			sp.write();
			sendBuffer.flip();

			int dataSize = sendBuffer.remaining();
			// A packet that writes nothing leaves dataSize at 2 and is not sent.
			if (dataSize <= 2) {
				return;
			}

			sendBuffer.position(0);
			// The length includes the header: 10 body bytes are sent as 12.
			sendBuffer.putShort((short) dataSize);
			// Setting the position to dataSize and then flipping sets the limit to the full frame.
			sendBuffer.position(dataSize);
			sendBuffer.flip();

			try {
				sendData(sendBuffer);
			} catch (InterruptedException | IOException ignored) {
			}
		}
	}
}
