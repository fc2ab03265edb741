package quatemex.core.network.master;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import quatemex.core.utils.IOUtils;
import quatemex.core.utils.LogUtils;

/**
 * Single-connection non-blocking client that retries from its own thread until interrupted.
 * Subclasses handle data and lifecycle events.
 */
public abstract class TcpClient implements Runnable {

	private final Thread thread = new Thread(this); // Connection thread
	private final AtomicBoolean connected = new AtomicBoolean(false);

	private final ByteBuffer readBuf; // Allocated bytebuffer to read from read
											// socket
	private final ByteBuffer writeBuf; // Allocated bytebuffer to write to
											// write socket

	private InetSocketAddress address; // TCP Address of connection

	private Selector selector; // Selector for reading socket

	private SocketChannel channel; // Socket from TCP connection

	public TcpClient(ByteOrder order, int readBufSize, int writeBufSize) {
		readBuf = ByteBuffer.allocateDirect(readBufSize).order(order);
		writeBuf = ByteBuffer.allocateDirect(writeBufSize).order(order);
	}

	protected long getReconnectTime() {
		return 1000;
	}

	public void start() throws IOException {
		thread.start();
	}

	public boolean running() {
		return thread.isAlive();
	}

	/**
	 * Joining from the connection thread itself would wait forever, so that case returns
	 * immediately.
	 */
	public void join() throws InterruptedException {
		// Check for calling from within the thread context, shouldn't block self
		// :)
		if(Thread.currentThread().getId() != thread.getId())
			thread.join();
	}

	public void stop() throws IOException, InterruptedException {
		thread.interrupt();
		selector.wakeup();
	}

	public boolean isConnected() {
		return connected.get();
	}

	/**
	 * The data is copied into writeBuf and written at once. Whatever the socket does not take
	 * stays queued, with OP_WRITE interest set so processWrite finishes it.
	 */
	public void sendData(ByteBuffer buffer) throws InterruptedException, IOException {
		if (!connected.get())
			throw new IOException("not connected");

		// Lock write buffer
		synchronized (writeBuf) {

			// Flush first to try to make room.
			if (writeBuf.remaining() < buffer.remaining()) {
				writeBuf.flip();
				writeToChannel(channel, writeBuf);
				writeBuf.compact();
			}

			// Wait if it isn't running on the initial thread @ start(), as
			// synchronized block will prevent write buffer from flushing.
			if (Thread.currentThread().getId() != this.thread.getId()) {
				// Other threads wait for processWrite to drain and notify. The connection thread
				// fails instead, because it is the one that drains.
				while (writeBuf.remaining() < buffer.remaining())
					writeBuf.wait();
			} else if (writeBuf.remaining() < buffer.remaining()) {
				throw new IOException("send buffer full");
			}

			// A disconnect wakes the waiting threads with the buffer cleared.
			if (!connected.get())
				throw new IOException("not connected");

			// Add data to write buffer
			writeBuf.put(buffer);

			// Reset write buffer state & Write immediately
			writeBuf.flip();
			writeToChannel(channel, writeBuf);
			writeBuf.compact();

			// Partial write: register write interest and wake the selector so the rest goes out.
			if (writeBuf.hasRemaining()) {
				SelectionKey key = channel.keyFor(selector);
				key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
				selector.wakeup();
			}

		}

	}
	
	protected abstract void onRead(ByteBuffer buf) throws Exception;

	protected abstract void onConnected() throws Exception;
	
	protected abstract void onDisconnected();
	
	protected abstract void onConnectionAttemptFailed();

	private void configureChannel(SocketChannel channel) throws IOException {
		// Non-blocking mode is required before the channel can be registered with a selector.
		channel.configureBlocking(false);
		channel.socket().setSendBufferSize(1024 * 1024);
		channel.socket().setReceiveBufferSize(1024 * 1024);
		channel.socket().setKeepAlive(true);
		channel.socket().setReuseAddress(true);
		channel.socket().setSoLinger(false, 0);
		channel.socket().setSoTimeout(0);
		channel.socket().setTcpNoDelay(true);
	}

	/**
	 * Each outer pass is one connection attempt. Afterwards it waits getReconnectTime() ms, and an
	 * interrupt during that wait ends the thread.
	 */
	public void run() {
		
		try
		{
			// While thread wasn't asked to stop...
			while (!Thread.interrupted()) {
				try {

					// Open selector & channel, and connect on NIO loop
					selector = Selector.open();
					channel = SocketChannel.open();
					configureChannel(channel);
					channel.connect(address);
					channel.register(selector, SelectionKey.OP_CONNECT);

					// Keep alive while thread wasn't asked to stop or socket
					// isn't closed
					while (!thread.isInterrupted() && channel.isOpen()) {

						// Selector on reading socket loop
						int totalKeys = selector.selectNow();
						// selectNow never blocks, so an idle pass sleeps 25 ms instead of
						// spinning.
						if (totalKeys > 0) {
							Set<SelectionKey> keys = selector.selectedKeys();
							Iterator<SelectionKey> itr = keys.iterator();
							while (itr.hasNext()) {
								SelectionKey key = itr.next();
								// Removed from the selected set so the same key is not handled
								// again on the next pass.
								itr.remove();

								if (key.isConnectable()) {

									// If socket is connectable
									processConnect(key);

								} else {

									if (key.isValid() && key.isReadable()) {

										// If socket is readable
										processRead(key);

									}

									if (key.isValid() && key.isWritable()) {

										// If socket is writable
										processWrite(key);

									}

								}

							}
						} else {
							try {
								Thread.sleep(25);
							} catch (InterruptedException e) {
								// keep the stop request for the loop checks
								Thread.currentThread().interrupt();
							}
						}

					}
				} catch (Exception e) {
					LogUtils.debug(e);
				} finally {
					// Close socket & selector
					if (connected.get()) {
						// connected tells an established session from a failed attempt. Clearing
						// the buffers keeps stale bytes from being sent or parsed on the next
						// connection.
						onDisconnected();
						connected.set(false);
					} else {
						onConnectionAttemptFailed();
					}
						
					synchronized (writeBuf) {
						writeBuf.clear();
						writeBuf.notifyAll();
					}
					readBuf.clear();
					IOUtils.closeQuietly(channel);
					IOUtils.closeQuietly(selector);
				}

				// Sleep for a while before reconnecting
				try {
					Thread.sleep(getReconnectTime());
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		catch(Exception e)
		{
			LogUtils.log(e);
		}
	}

	/**
	 * Swaps OP_CONNECT interest for OP_READ and only then reports the connection. Exceptions from
	 * finishConnect or onConnected are discarded.
	 */
	private void processConnect(SelectionKey key) {
		SocketChannel ch = (SocketChannel) key.channel();
		try {
			// Finish the connect
			if(ch.finishConnect()) {
				// Set the interest to READ
				key.interestOps(key.interestOps() ^ SelectionKey.OP_CONNECT);
				key.interestOps(key.interestOps() | SelectionKey.OP_READ);
			
				// Socket ready for reading
				connected.set(true);

				onConnected();
			}
		} catch (Exception e) {
			
		}
	}

	private void processRead(SelectionKey key) throws Exception {
		ReadableByteChannel ch = (ReadableByteChannel) key.channel();

		// Read data from selected channel
		int bytesTotal = readFromChannel(ch, readBuf);

		// End of stream, and also a readBuf left full by onRead, both read zero bytes and close
		// the channel. onRead must leave space.
		if (bytesTotal > 0) {

			// Reset read buffer state
			readBuf.flip();

			// Process incoming data
			onRead(readBuf);

		} else {
			// Nothing read, treated as end of stream thus socket closed!
			IOUtils.closeQuietly(ch);
			key.cancel();
		}

	}

	private void processWrite(SelectionKey key) throws IOException {
		WritableByteChannel ch = (WritableByteChannel) key.channel();

		// Lock write buffer
		synchronized (writeBuf) {

			// Write flip buffer's state
			writeBuf.flip();

			// Write all data on the buffer
			int bytesTotal = writeToChannel(ch, writeBuf);

			// Write interest is turned off once drained. It is set whenever this runs, so the XOR
			// clears it.
			if (writeBuf.remaining() == 0) {
				// Toggle off selector
				key.interestOps(key.interestOps() ^ SelectionKey.OP_WRITE);
			}

			// Wakes one thread waiting in sendData for buffer space.
			if (bytesTotal >= 0) {
				// Notify to prevent threads to be locked infinitely if
				// disconnect sequence was triggered
				writeBuf.notify();
			} else {
				// -1 interpreted as end of stream thus socket closed!
				IOUtils.closeQuietly(ch);
				key.cancel();
			}

			// Prepare buffer for writing
			writeBuf.compact();
		}
	}

	/**
	 * Writes until the buffer is drained or the channel accepts nothing more. The total is 0 when
	 * nothing was written.
	 */
	private int writeToChannel(WritableByteChannel channel, ByteBuffer buff) throws IOException {
		int bytesOp;
		int bytesTotal = 0;
		// Writes temp buff to out selected channel
		while (buff.hasRemaining() && (bytesOp = channel.write(buff)) > 0) {
			bytesTotal += bytesOp;
		}

		return bytesTotal;
	}

	/**
	 * A -1 at end of stream stops the loop without being added, so a closed peer yields a total of
	 * 0.
	 */
	private int readFromChannel(ReadableByteChannel channel, ByteBuffer buff) throws IOException {
		int bytesOp;
		int bytesTotal = 0;
		// Read from in selected channel to temp buff
		while (buff.hasRemaining() && (bytesOp = channel.read(buff)) > 0) {
			bytesTotal += bytesOp;
		}

		return bytesTotal;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void setAddress(InetSocketAddress address) {
		this.address = address;
	}

}
