package com.pelsalix.mfapi.enterprise.api.core;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.mfapi.enterprise.api.MessageHandler;

/**
 * Responsible for managing the connections to the services and the glueing everything together.
 */
public interface CoreSession {
    /**
     * @throws com.pelsalix.mfapi.enterprise.api.MFRuntimeException if the connection cannot be opened
     */
    void connect() throws MFRuntimeException;

    /**
     * Attempt to establish connection to the counterparty.
     *
     * @return true if already connected or successfully connected
     */
    boolean tryConnect();

    /**
     * @return true if the connection is established
     */
    boolean isConnected();

    /**
     * Disconnect from counterparty.
     */
    void disconnect();

    /**
     * Reads the next byte(s) of the message from the network, if any.
     * Invokes the message handler for each message encountered.
     * Does not invoke the handler if no bytes are read.
     */
    void readNext(MessageHandler messageHandler) throws MFRuntimeException;

    /**
     * Writes byte(s) (belonging to a message) to the connection
     *
     * @param pendingBytesNewlyAppended the given value indicates a pre-filled message on the send buffer,
     *                                  it's used to update the byteBuffer limit
     */
    int send(int pendingBytesNewlyAppended) throws MFRuntimeException;

    /**
     * @return timestamp when last message has been written
     * to the network in UTC in milliseconds
     */
    long getLastSentMessageTimestampMs();

    /**
     * @return timestamp when the last message was read
     * from the network in UTC in milliseconds
     */
    long getLastReceivedMessageTimestampMs();

    /**
     * @return unique identifier
     */
    String getId();

    /**
     * @return true if message was enqueued, but not yet written to socket
     */
    boolean isWritePending();

    /**
     * Try to write enqueued messages to socket or just return
     * when message already sent.
     *
     * @return number of bytes pending after write
     */
    public int writePendingBytes() throws MFRuntimeException;
}
