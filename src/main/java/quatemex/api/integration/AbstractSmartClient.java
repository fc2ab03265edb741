/*
 * Holds the per-connection state of a game client for the API layer: a one-time uid and token,
 * session and client data, the session, detection flags and the master-link status. Subclasses
 * supply the transport (sendRawPacket, closeWithRawPacket, the two-argument closeConnection) and
 * the game-side handles. This class serializes each outgoing packet into a per-thread 32768-byte
 * little-endian buffer and passes the flipped ByteBuffer to that transport. sendPacket and
 * closeWithPacket both go through sendPacketImpl, while closeConnection(boolean) and closeLater
 * both end in the abstract two-argument closeConnection.
 */
package quatemex.api.integration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import quatemex.api.entity.BitFlags;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.network.IClientData;
import quatemex.api.network.ISession;
import quatemex.api.network.ISessionData;
import quatemex.api.network.NetworkStatus;
import quatemex.api.network.packet.IOutPacket;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.spi.QuateMexSPI;

public abstract class AbstractSmartClient
{

    /**
     * -1 marks an unset uid; setUid accepts exactly one assignment while it holds this value.
     */
    private int uid = -1;
    private int token;
    private ISessionData sessionData;
    private IClientData clientData;
    private ISession session;
    private BitFlags detectFlags = new BitFlags();

    public String getAccountName()
    {
        // null until the client data is set
        return clientData != null ? clientData.getAccountName() : null;
    }

    /**
     * Базовый handle клиента (приведенный к его типу из имплементации API)
     *
     * @return
     */
    public abstract Object getNativeClient();

    public abstract ISmartPlayer getPlayer();

    /**
     * Accepts the uid only while it is still -1, so a second call throws IllegalArgumentException
     * even when it repeats the same value; passing -1 itself leaves the client unset, so a later
     * call still succeeds.
     */
    public void setUid(int uid)
    {
        if (this.uid != -1)
            throw new IllegalArgumentException("client has uid already set");

        this.uid = uid;
    }

    /**
     * Same one-time rule as setUid, but with 0 as the unset marker: setting a token of 0 leaves
     * the token assignable again.
     */
    public void setToken(int token)
    {
        if (this.token != 0)
            throw new IllegalArgumentException("client has token already set");

        this.token = token;
    }

    /**
     * Returns true once the transport call returns. It returns false for a null packet, or when
     * writing or sending throws; in that case the error is logged and, for a closing send, the
     * connection is closed without the packet.
     */
    private boolean sendPacketImpl(IOutPacket packet, boolean close)
    {
        if(packet == null)
            return false;

        PacketBuffer buf = null;
        try
        {
            buf = sendPacketBuffer.get();
            // Clears this thread's buffer before writing so the packet starts from an empty
            // buffer.
            buf.clear();
            packet.write(buf);

            ByteBuffer bb = buf.getBuffer();
            // Flipping turns the written bytes into the readable range: after writing 20 bytes,
            // position becomes 0 and limit 20, so the transport sees exactly those 20 bytes.
            bb.flip();

            // The ByteBuffer handed over is this thread's reusable buffer, so sendRawPacket and
            // closeWithRawPacket must consume or copy it before returning; the next send on the
            // same thread rewrites it.
            if(close)
                closeWithRawPacket(bb);
            else
                sendRawPacket(bb);

            return true;
        }
        catch(Exception e)
        {
            QuateMexSPI.getQuateMexService().getLoggingService().getBasicLogger().log("An error occurred while sending packet: ", e);
            if(close)
                closeConnection(true);

            return false;
        }
        finally
        {
            // Cleared again after every attempt, including failed ones, so the next packet on this
            // thread starts from an empty buffer.
            if(buf != null)
                buf.clear();
        }
    }

    /**
     * Отправить пакет клиенту
     *
     * @param packet
     */
    public void sendPacket(IOutPacket... packet)
    {
        // Null entries are skipped and each packet is sent on its own, so a failed packet, which
        // sendPacketImpl logs, does not stop the ones after it.
        for(IOutPacket outPacket : packet)
            if(outPacket != null)
                sendPacketImpl(outPacket, false);
    }

    /**
     * Отправить пакет и закрыть соединение
     *
     * @param packet
     */
    public void closeWithPacket(IOutPacket packet)
    {
        // The connection is closed on every path: with no packet, through closeWithRawPacket, or
        // by sendPacketImpl when the send fails.
        if(packet != null)
            sendPacketImpl(packet, true);
        else
            closeConnection(true);
    }

    /**
     * closeConnection(boolean) calls this with sendPacket false and closeLater calls it with
     * sendServerClose false and sendPacket true; the effect of each flag is left to the subclass.
     */
    public abstract void closeConnection(boolean sendServerClose, boolean sendPacket);

    /**
     * Вернуть клиента уже из sessionManager
     *
     * @return
     */
    public final AbstractSmartClient getRealClient()
    {
        // Looks this client up in the session manager by its native handle, so a separately
        // created wrapper resolves to the registered instance; if none is registered, this object
        // is returned.
        AbstractSmartClient res = QuateMexSPI.getQuateMexService().getSessionManager().getClientByNativeHandle(getNativeClient());
        if(res != null)
            return res;

        return this;
    }

    public abstract void sendRawPacket(ByteBuffer buf);

    public abstract void closeWithRawPacket(ByteBuffer buf);

    public void closeConnection(boolean sendServerClose)
    {
        closeConnection(sendServerClose, false);
    }
    public abstract void setHwid(IHwidEntity hwid);

    /**
     * Отправить данные в виде HTML страницы клиенту
     *
     * @param content
     */
    public abstract void sendHtml(String content);

    /**
     * Отложенно закрыть соединение клиента
     */
    public void closeLater()
    {
        closeConnection(false, true);
    }

    /**
     * Отправить сообщение клиенту
     *
     * @param message
     */
    public abstract void sendMessage(String message);

    /**
     * @return true если мастер подключен
     */
    public boolean isMasterConnected()
    {
        // Reads the shared atomic flag, which starts false and can be changed by any thread
        // through the public field.
        return masterConnected.get();
    }

    /**
     * @return статус соединения
     */
    public abstract NetworkStatus getConnectionStatus();

    /**
     * Вернуть хранимый IP-адрес строкой
     *
     * @return {@link String} x.x.x.x.
     */
    public abstract String getIpAddr();

    @Override
    public String toString()
    {
        // With no client data set, the account shows as null and the hwid as <null>.
        return "Client{" +
                "account='" + getAccountName() + '\'' +
                ", uid=" + uid +
                ", hwid='" + (clientData != null ? clientData.getHwid() : "<null>") + '\'' +
                '}';
    }

    public int getUid()
    {
        return uid;
    }

    public int getToken()
    {
        return token;
    }

    /**
     * Public and atomic so other threads can set it without locking; it starts false.
     */
    public final AtomicBoolean masterConnected = new AtomicBoolean(false);

    /**
     * Starts null; nothing in this class writes it.
     */
    public final AtomicReference<NetworkStatus> lastConnectionStatus = new AtomicReference<>(null);

    public ISessionData getSessionData()
    {
        return sessionData;
    }

    public void setSessionData(ISessionData sessionData)
    {
        this.sessionData = sessionData;
    }

    public IClientData getClientData()
    {
        return clientData;
    }

    public void setClientData(IClientData clientData)
    {
        this.clientData = clientData;
    }

    public ISession getSession()
    {
        return session;
    }

    public void setSession(ISession session)
    {
        this.session = session;
    }

    public BitFlags getDetectFlags()
    {
        return detectFlags;
    }

    /**
     * Replaces the whole flag set, which starts as a fresh empty BitFlags.
     */
    public void setDetectFlags(BitFlags detectFlags)
    {
        this.detectFlags = detectFlags;
    }

    /**
     * One buffer per thread, created on that thread's first send and reused for every later
     * packet, which is why sendPacketImpl clears it before and after each use.
     */
    private final static ThreadLocal<PacketBuffer> sendPacketBuffer = ThreadLocal.withInitial(() -> new PacketBuffer(ByteBuffer.allocate(32768).order(ByteOrder.LITTLE_ENDIAN)));

}
