/*
 * Drives one connection to one host and port. connect starts the connection once, tryConnect is
 * polled until it reports the connection established, and only after that does readNext read.
 * Received bytes collect in the receive buffer, which read flips, walks message by message through
 * the MessageProvider and then compacts, so a partial message stays at the front for the next
 * read. Callers append outgoing bytes to the send buffer before calling send. Bytes the connection
 * does not accept stay at the front of the send buffer, and the start and end of that backlog are
 * reported to the BackPressureNotificationHandler.
 */
package com.pelsalix.mfapi.enterprise.api.core;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.mfapi.enterprise.api.MessageHandler;
import com.pelsalix.mfapi.enterprise.api.MessageProvider;
import com.pelsalix.mfapi.enterprise.api.connection.Connection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles exactly one host and port.
 */
public class SingleServiceCoreSession implements CoreSession {
    private static final Logger LOG = LoggerFactory.getLogger(SingleServiceCoreSession.class);

    private final String host;
    private final int port;
    private final Clock clock;
    private final Connection connection;
    private final MessageProvider messageProvider;
    private final String id;
    private final BackPressureNotificationHandler backPressureNotificationHandler;
    private final ByteBuffer sendByteBuffer;
    private final ByteBuffer receiveByteBuffer;

    private long lastReceivedMessageTimestampMs;
    private long lastSentMessageTimestampMs;
    /**
     * Set by tryConnect and cleared by disconnect. readNext reads only while it is true, whereas
     * isConnected asks the connection directly.
     */
    private boolean connected;
    /**
     * Makes connect a one-time operation even across threads. It is never reset, so after
     * disconnect this session ignores any further connect.
     */
    private final AtomicBoolean connectCalled = new AtomicBoolean(false);

    /**
     * @param host                           where to connect
     * @param port                           where to connect
     * @param id                             to uniquely identify within the {@link EnterpriseConnection}
     * @param clock                          source of wall clock time
     * @param connection                     back-end providing low-level methods
     * @param messageProvider                keeps track of message boundaries
     * @param sendByteBuffer                 used to send bytes to the counterparty
     * @param receiveByteBuffer              used to receive bytes from the counterparty
     * @param backPressureNotificationHandler notify when back pressure happens/ends
     */
    public SingleServiceCoreSession(final String host, final int port, final String id,
            final Clock clock, final Connection connection,
            final MessageProvider messageProvider,
            final BackPressureNotificationHandler backPressureNotificationHandler,
            final ByteBuffer sendByteBuffer,
            final ByteBuffer receiveByteBuffer) {
        this.host = host;
        this.port = port;
        this.clock = clock;
        this.connection = connection;
        this.messageProvider = messageProvider;
        this.id = id;
        this.backPressureNotificationHandler = backPressureNotificationHandler;
        this.sendByteBuffer = sendByteBuffer;
        this.receiveByteBuffer = receiveByteBuffer;
    }

    @Override
    public void connect() {
        if (connectCalled.getAndSet(true)) {
            LOG.info("Connect previously called. Ignoring call.");
            return;
        }
        try {
            connection.connect(host, port);
        } catch (IOException ioExc) {
            throw new MFRuntimeException(String.format("Failed to open connection. Not retrying. [host: %s, port: %d]", host, port), ioExc);
        }

        // Logged after connection.connect returns; with a nonblocking connection the handshake may
        // still be pending at this point.
        LOG.info(String.format("Connecting [host: %s, port: %d]", host, port));
    }

    @Override
    public void disconnect() {
        try {
            connection.disconnect();
        } catch (IOException e) {
            throw new MFRuntimeException("Failed to disconnect.", e);
        } finally {
            // Cleared in finally so that readNext stops reading even when closing the channel
            // throws.
            connected = false;
        }

        LOG.info(String.format("Disconnected [host: %s, port: %d]", host, port));
    }

    @Override
    public void readNext(final MessageHandler messageHandler) {
        if (connected) {
            read(messageHandler);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isWritePending() {
        // Bytes before position are a backlog that an earlier write did not drain; toString
        // reports this same value as backPressureEnabled.
        return sendByteBuffer.position() > 0;
    }

    @Override
    public int writePendingBytes() {
        try {
            return writePendingBytesIfNeeded();
        } catch (IOException e) {
            throw new MFRuntimeException("Failed to write.", e);
        }
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public boolean tryConnect() {
        try {
            if (connection.isConnected()) {
                connected = true;
            } else {
                // With a nonblocking connection this stays false until the handshake completes, so
                // callers poll. It is also false when no connect is pending, as before connect or
                // after disconnect.
                connected = connection.tryFinishConnect();
            }
            return connected;
        } catch (IOException e) {
            throw new MFRuntimeException("Failed to connect", e);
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

    @Override
    public String toString() {
        return String.format(
                "id: %s; connected: %b; sendBuffer: %d/%d/%d; receiveBuffer: %d/%d/%d; backPressureEnabled: %b; " +
                        "lastReceivedMessageTimestamp: %d; lastSentMessageTimestamp: %d",
                id,
                isConnected(),
                sendByteBuffer.position(),
                sendByteBuffer.limit(),
                sendByteBuffer.capacity(),
                receiveByteBuffer.position(),
                receiveByteBuffer.limit(),
                receiveByteBuffer.capacity(),
                isWritePending(),
                lastReceivedMessageTimestampMs,
                lastSentMessageTimestampMs);
    }

    @Override
    public int send(final int pendingBytesLength) {
        try {
            final int pendingBytes = writeBytes(pendingBytesLength);
            lastSentMessageTimestampMs = clock.millis();

            return pendingBytes;
        } catch (IOException ioExc) {
            throw new RuntimeException("Failed to send. Closing.", ioExc);
        }
    }

    private int writePendingBytesIfNeeded() throws IOException {
        if (sendByteBuffer.position() > 0) {
            // Passing 0 appends nothing, so the limit becomes the current position and only the
            // backlog is retried.
            return writeBytes(0);
        }
        return 0;
    }

    /**
     * Example: 10 bytes are pending and 40 new ones are appended, giving position 10 and limit 50.
     * After repositioning to 0, a write that takes 30 bytes leaves 20, and compact moves them to
     * the front, so position is 20. backPressureExisted was true and 20 remain, so neither
     * notification fires.
     */
    private int writeBytes(int bytes) throws IOException {
        final boolean backPressureExisted = sendByteBuffer.position() > 0;

        // position plus bytes must not exceed capacity, or limit throws IllegalArgumentException.
        sendByteBuffer.limit(sendByteBuffer.position() + bytes);
        sendByteBuffer.position(0);
        // A single write call, which in nonblocking mode may accept fewer bytes than remain, or
        // none.
        connection.writeFrom(sendByteBuffer);
        sendByteBuffer.compact();


        if (sendByteBuffer.position() > 0 && !backPressureExisted) {
            backPressureNotificationHandler.onBackPressureStart();
        }

        if (sendByteBuffer.position() == 0 && backPressureExisted) {
            backPressureNotificationHandler.onBackPressureEnd();
        }

        return sendByteBuffer.position();
    }

    private void read(final MessageHandler messageHandler) {
        try {
            // Fills from the current position, after any partial message kept by the last compact.
            // The blocking connection may return 0 after its timeout, and then the loop only
            // rechecks bytes that are already buffered.
            if (connection.readInto(receiveByteBuffer) == -1) {
                throw new MFRuntimeException("Disconnected");
            }
            receiveByteBuffer.flip();

            // The second argument is the byte count left from position, not an absolute limit.
            // Example: with 100 bytes buffered and a first message of 60, dispatch returns 60 and
            // 40 remain. If those 40 are incomplete, the loop ends and compact keeps them at the
            // front.
            while (messageProvider.hasCompleteMessage(receiveByteBuffer.position(), receiveByteBuffer.remaining())) {
                final int processedBytes = messageProvider.dispatch(receiveByteBuffer.position(), messageHandler);

                receiveByteBuffer.position(receiveByteBuffer.position() + processedBytes);

                // Updated once per dispatched message, so it stays unchanged when a read brings
                // only part of a message.
                lastReceivedMessageTimestampMs = clock.millis();
            }
            receiveByteBuffer.compact();
        } catch (IOException ioExc) {
            // Only IOException is caught here, so the end-of-stream MFRuntimeException thrown
            // above propagates unchanged.
            throw new RuntimeException("Failed to read. Closing", ioExc);
        }
    }
}
