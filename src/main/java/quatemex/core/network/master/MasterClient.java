package quatemex.core.network.master;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quatemex.api.network.IMasterClient;
import quatemex.api.network.packet.IInPacket;
import quatemex.api.network.packet.IOutPacket;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.QuateMexService;
import quatemex.core.network.master.in.AuthResult;
import quatemex.core.network.master.in.Ping;
import quatemex.core.network.master.in.ReportPlayerDetection;
import quatemex.core.network.master.in.RequestPlayerCommand;
import quatemex.core.network.master.in.RequestPlayerDisconnect;
import quatemex.core.network.master.in.RequestPlayerList;
import quatemex.core.network.master.in.RequestPrintMessage;
import quatemex.core.network.master.in.RequestServerConfig;
import quatemex.core.network.master.out.AuthRequest;
import quatemex.core.utils.LogUtils;

public class MasterClient extends TcpClient implements IMasterClient
{
    /**
     * One reusable wrapper per thread. It is pointed at the read buffer only while a single packet
     * is being read.
     */
    private final static ThreadLocal<PacketBuffer> readPacketBuffer = ThreadLocal.withInitial(() -> new PacketBuffer(null));

    private final BlockingQueue<IOutPacket> _sendPacketQueue = new LinkedBlockingQueue<>();

    private boolean authed = false;

    private Thread sendThread = null;

    private long nextConnectionWarning = 0;

    private final QuateMexService svc;

    public MasterClient(QuateMexService svc)
    {
        // Little-endian with 64 KiB read and write buffers, the range of the unsigned 16-bit frame
        // length.
        super(ByteOrder.LITTLE_ENDIAN, 65536, 65536);
        this.svc = svc;
    }

    public boolean isAuthed()
    {
        return isConnected() && authed;
    }

    /**
     * Success notifies the game server bus and resets the retry delay to 5 s. Failure backs off to
     * 60 s before the next reconnect.
     */
    @Override
    public void onAuthResult(boolean authed)
    {
        this.authed = authed;
        if (authed)
        {
            svc.getGameServerBus().onMasterClientConnected();
            reconnectTime = 5000;
        }
        else
        {
            reconnectTime = 60000;
        }
    }

    private long reconnectTime = 5000;

    @Override
    protected long getReconnectTime()
    {
        return reconnectTime;
    }

    /**
     * Keeps going while processPacket reports more bytes after a complete frame.
     */
    @Override
    protected void onRead(ByteBuffer buf)
    {
        while (processPacket(buf)) ;
    }

    @Override
    protected void onConnected()
    {
        LogUtils.log("Connected to master server.");
        // The send thread exits once the connection drops, so a new one is started only if the
        // previous one has ended.
        if (sendThread == null || !sendThread.isAlive())
        {
            sendThread = new SendThread(this);
            sendThread.start();
        }

        // The auth request is the first thing queued. Until authed, handlePacket accepts only
        // opcode 0x00.
        sendPacket(new AuthRequest(svc));
    }

    @Override
    protected void onDisconnected()
    {
        LogUtils.log("Disconnected from master server.");
        // Only a session that had authenticated reports a disconnect to the bus.
        if (authed)
        {
            authed = false;
            svc.getGameServerBus().onMasterClientDisconnected();
        }
    }

    @Override
    protected void onConnectionAttemptFailed()
    {
        long current = System.currentTimeMillis();
        // The warning is logged at most once every 120000 ms (2 minutes), however often attempts
        // fail.
        if (current > nextConnectionWarning)
        {
            InetSocketAddress address = getAddress();

            String ip = address != null ? address.getHostName() : "<null>";
            int port = address != null ? address.getPort() : 0;

            LogUtils.log("Warning! QuateMex could not connect to master server at '{}:{}' (TCP)! This will affect the functionality of anti-cheat!", ip, port);

            nextConnectionWarning = current + 120000;
        }
    }

    @Override
    public void sendPacket(Collection<? extends IOutPacket> sps)
    {
        _sendPacketQueue.addAll(sps);
    }

    @Override
    public void sendPacket(IOutPacket sp)
    {
        _sendPacketQueue.add(sp);
    }

    private IInPacket handlePacket(ByteBuffer buf)
    {
        // AuthResult is accepted only before auth, the other opcodes only after it. Unknown
        // opcodes return null and the frame is skipped.
        int opcode = buf.get() & 0xFF;
        if (!authed)
        {
            switch (opcode)
            {
                case 0x00:
                    return new AuthResult();
            }
        }
        else
        {
            switch (opcode)
            {
                case 0x01:
                    return new RequestPlayerList();
                case 0x03:
                    return new RequestPlayerCommand();
                case 0x04:
                    return new RequestPlayerDisconnect();
                case 0x05:
                    return new ReportPlayerDetection();
                case 0x06:
                    return Ping.STATIC;
                case 0x07:
                    return RequestServerConfig.STATIC;
                case 0x08:
                    return new RequestPrintMessage();
            }
        }
        return null;
    }

    /**
     * A frame is a 2-byte little-endian length that counts itself, then the data. A length of 10
     * gives 8 data bytes. Returns true when bytes remain after a complete frame.
     */
    private boolean processPacket(ByteBuffer buf)
    {
        int pos = buf.position();
        // size of the packet
        if (buf.remaining() > 2)
        {
            int size = buf.getShort() & 0xFFFF;
            size -= 2;

            // does it fit in the remaining bytes? LE
            if (size <= buf.remaining())
            {
                executePacket(buf, size);

                // if something's left then this is a multi packet
                buf.position(pos + size + 2);
                if (!buf.hasRemaining())
                {
                    // exact fit, finish
                    buf.clear();
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                // incomplete, let's make sure we keep the size for the next
                // handlePacket
                buf.position(pos);
            }
        }

        // incomplete packet
        buf.compact();
        return false;
    }

    /**
     * The limit is narrowed to this frame so a packet cannot read into the next one, then
     * restored. Errors from read or run are logged and not propagated. run happens only when read
     * returns true.
     */
    private void executePacket(ByteBuffer buf, int dataSize)
    {
        int pos = buf.position();
        // handle packet
        buf.position(pos);

        if (buf.hasRemaining())
        {
            int limit = buf.limit();
            buf.limit(pos + dataSize);
            IInPacket rp = handlePacket(buf);
            if (rp != null)
            {
                rp.setClient(this);

                PacketBuffer pb = readPacketBuffer.get();

                try
                {
                    pb.setBuffer(buf);
                    if (rp.read(pb))
                    {
                        rp.run();
                    }
                }
                catch (Exception e)
                {
                    LogUtils.log("Error processing master server packet {}", rp);
                    LogUtils.log(e);
                }
                finally
                {
                    pb.setBuffer(null);
                }
            }
            buf.limit(limit);
        }
    }

    /**
     * Drains the shared queue while connected. The 1 s poll timeout lets it notice a disconnect.
     * Packets queued meanwhile stay for the next thread.
     */
    protected class SendThread extends Thread
    {
        final MasterClient client;
        final PacketBuffer sendBuffer;

        SendThread(MasterClient client)
        {
            this.client = client;
            sendBuffer = new PacketBuffer(ByteBuffer.allocate(65536 + 1024).order(ByteOrder.LITTLE_ENDIAN));
        }

        @Override
        public void run()
        {
            while (client.isConnected())
            {
                try
                {
                    IOutPacket sp = _sendPacketQueue.poll(1, TimeUnit.SECONDS);
                    if (sp != null)
                    {
                        sendPacket(sp);
                    }
                }
                catch (InterruptedException e)
                {
                    // ignore
                }
            }
        }

        /**
         * Two bytes are reserved for the length and filled in after the body is written. The
         * length counts itself, so an opcode plus a 3-byte body gives 6. A result of 2 or fewer is
         * dropped, and send errors are discarded.
         */
        private synchronized void sendPacket(IOutPacket sp)
        {
            // reset the client buffer
            ByteBuffer bb = sendBuffer.getBuffer();
            bb.clear();
            // leave a gap of 2 bytes for the packet's size
            bb.position(2);

            // write the packet
            sp.write(sendBuffer);

            bb.flip();

            int dataSize = bb.remaining();
            // Avoiding too small packets
            if (dataSize <= 2)
            {
                return;
            }

            // write the size (LE)
            bb.position(0);
            bb.putShort((short) dataSize);
            bb.position(dataSize);

            bb.flip();

            // send it
            try
            {
                sendData(bb);
            }
            catch (InterruptedException | IOException e)
            {
                // ignore
            }
        }
    }
}
