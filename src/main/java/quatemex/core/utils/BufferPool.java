/*
 * Recycles little-endian heap byte buffers of helperSize bytes so callers can reuse them instead
 * of allocating each time. get takes a pooled buffer or makes one, and release clears a buffer and
 * keeps it while fewer than poolSize are held.
 */
package quatemex.core.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

public class BufferPool {

	private final ArrayDeque<ByteBuffer> pool;
	private final int poolSize;
	private final int helperSize;

	public BufferPool(int poolSize, int helperSize, boolean lazy) {
		this.poolSize = poolSize;
		this.pool = new ArrayDeque<ByteBuffer>(this.poolSize);
		this.helperSize = helperSize;
		if (!lazy) {
			for (int i = 0; i < this.poolSize; ++i) {
				pool.add(createBuff());
			}
		}
	}

	public void release(ByteBuffer buffer) {
		buffer.clear();
		synchronized (pool) {
			// Extra buffers are dropped: with poolSize 4 and four held, a fifth release keeps
			// nothing.
			if (pool.size() < poolSize) {
				pool.add(buffer);
			}
		}
	}

	public ByteBuffer get() {
		synchronized (pool) {
			if (!pool.isEmpty()) {
				return pool.poll();
			}
		}

		// The buffer is allocated outside the lock, so an empty pool does not stall other threads.
		return createBuff();
	}

	private ByteBuffer createBuff() {
		return ByteBuffer.allocate(this.helperSize).order(ByteOrder.LITTLE_ENDIAN);
	}

}
