/*
 * Owns one Connection together with its send and receive buffers, and maps raw channel I/O onto
 * ConnectionManager. Callers put new bytes after the send buffer's position and call send with
 * their count; writeBytes then flushes everything buffered, compacts what the channel did not take
 * and signals back-pressure transitions. read keeps undecoded bytes, appends new data and flips
 * the buffer so decoding starts at position 0. Both paths record clock timestamps.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import com.pelsalix.mfapi.enterprise.api.BackPressureNotificationHandler;
import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Clock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleConnectionManager implements ConnectionManager {
	private static final Logger LOG = LoggerFactory.getLogger(
			SingleConnectionManager.class);

	private final BackPressureNotificationHandler backPressureNotificationHandler;
	private final ByteBuffer sendByteBuffer;
	private final ByteBuffer receiveByteBuffer;
	private final Clock clock;

	private final String id;
	private final String host;
	private final int port;
	private final Connection connection;

	private long lastReceivedMessageTimestampMs;

	private long lastSentMessageTimestampMs;

	public SingleConnectionManager(final String host, final int port, final String id, final Clock clock,
								   final Connection connection,
								   final BackPressureNotificationHandler backPressureNotificationHandler,
                                   final ByteBuffer sendByteBuffer,
                                   final ByteBuffer receiveByteBuffer) {
		this.host = host;
		this.port = port;
		this.clock = clock;
		this.connection = connection;
		this.id = id;
		this.backPressureNotificationHandler = backPressureNotificationHandler;
		this.sendByteBuffer = sendByteBuffer;
		this.receiveByteBuffer = receiveByteBuffer;
	}

	/**
	 * A second call while connected only logs; an IOException from connect becomes
	 * MFRuntimeException and is not retried.
	 */
	public void connect() {
		if (connection.isConnected()) {
			LOG.info("Connect previously called. Ignoring call.");
			return;
		}
		try {
			connection.connect(host, port);
		} catch (final IOException ioExc) {
			throw new MFRuntimeException(
					String.format(
							"Failed to open connection. Not retrying. [host: %s, port: %d]",
							host, port), ioExc);
		}
		LOG.info(String.format("Connecting [host: %s, port: %d]", host, port));

	}

	@Override
	public void disconnect()
	{
		try {
			connection.disconnect();
		} catch (IOException e) {
			throw new MFRuntimeException("Failed to disconnect.", e);
		}
		LOG.info(String.format("Disconnected [host: %s, port: %d]", host, port));
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void writePendingBytes() {
		try {
			writePendingBytesIfNeeded();
		} catch (IOException e) {
            throw new MFRuntimeException("Failed to write.", e);
		}
	}

	public void read() throws MFDisconnectedException {
		try {
			// free up buffer space before read, keeping the bytes of a partial message
			if (receiveByteBuffer.position() > 0 || receiveByteBuffer.limit() < receiveByteBuffer.capacity()) {
				receiveByteBuffer.compact();
			}
			int bytesRead;
			// A return of -1 marks end of stream, so the connection is closed before the checked
			// exception is thrown.
			if ((bytesRead = connection.readInto(receiveByteBuffer)) == -1) {
				connection.disconnect();
				throw new MFDisconnectedException("Disconnected");
			}
			receiveByteBuffer.flip();
			// A read of 0 bytes leaves the receive timestamp unchanged.
			if (bytesRead > 0) {
				lastReceivedMessageTimestampMs = clock.millis();
			}
		} catch (final IOException ioExc) {
			throw new MFRuntimeException("Failed to read. Closing", ioExc);
		}
	}

	@Override
	public long getLastReceivedMessageTimestampMs() {
		return lastReceivedMessageTimestampMs;
	}

	@Override
	public long getLastSentMessageTimestampMs() {
		return lastSentMessageTimestampMs;
	}

	public int send(int byteCount) {
		try {
			final int bytesRemainingToSend = writeBytes(byteCount);
			// Updated after every send that throws no exception, even when the channel accepted
			// nothing.
			lastSentMessageTimestampMs = clock.millis();
			return bytesRemainingToSend;
		} catch (final IOException ioExc) {
			throw new MFRuntimeException("Failed to send. Closing.", ioExc);
		}
	}


	@Override
	public String toString() {
		return String.format(
				"id: %s; connected: %b; sendBuffer: %d/%d/%d; receiveBuffer: %d/%d/%d; lastReceivedMessageTimestamp: %d; lastSentMessageTimestamp: %d",
				id,
				isConnected(),
				sendByteBuffer.position(), sendByteBuffer.limit(), sendByteBuffer.capacity(),
				receiveByteBuffer.position(), receiveByteBuffer.limit(), receiveByteBuffer.capacity(),
				lastReceivedMessageTimestampMs,
				lastSentMessageTimestampMs
		);
	}

	private void writePendingBytesIfNeeded() throws IOException {
		// A position above 0 means bytes are left from an earlier partial write; writing 0 new
		// bytes flushes just those.
		if (sendByteBuffer.position() > 0) {
			writeBytes(0);
		}
	}

	private int writeBytes(int bytesToWrite) throws IOException {
		final boolean hasBytesToWrite = sendByteBuffer.position() > 0;
		// Example: with 30 bytes pending and 50 new, the limit becomes 80 and the position 0. If
		// the channel takes 70, compact leaves the last 10 at the front with position 10, which is
		// returned.
		sendByteBuffer.limit(sendByteBuffer.position() + bytesToWrite);
		sendByteBuffer.position(0);
		connection.writeFrom(sendByteBuffer);
		sendByteBuffer.compact();
		// Only transitions fire: start fires when the buffer was empty and still holds bytes, and
		// end fires when it held bytes and is now drained, so repeated partial writes raise no
		// duplicate events.
		if (sendByteBuffer.position() > 0 && !hasBytesToWrite) {
			backPressureNotificationHandler.onBackPressureStart();
		}
		if (sendByteBuffer.position() == 0 && hasBytesToWrite) {
			backPressureNotificationHandler.onBackPressureEnd();
		}
		return sendByteBuffer.position();
	}

	private boolean isConnected() {
		return connection.isConnected();
	}
}
