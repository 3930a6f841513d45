package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Responsible for managing the connection lifecycle and basic IO operations.
 * <p>
 * This interface is intended to enable customizations at the TCP level independent of domain specific
 * attributes lower in the {@link com.pelsalix.mfapi.enterprise.api.core.CoreSession}.
 * Implementations may behave in different ways during an invocation of {@link #readInto(ByteBuffer)}.
 */
public interface Connection {
    /**
     * A value to indicate that the connection should use the default TCP socket buffers.
     */
    int NO_HINT_VALUE = 0;

    /**
     * Open up a network connection to the specified host and port.
     */
    void connect(String host, int port) throws IOException;

    /**
     * If no connections exist, does nothing.
     */
    void disconnect() throws IOException;

    /**
     * Writes bytes contained in the buffer (between position and limit).
     *
     * @param buffer containing the message bytes to send to the counterparty
     * @return the number of bytes written to the connection
     */
    int writeFrom(ByteBuffer buffer) throws IOException;

    /**
     * Reads bytes read from the connection into buffer (between position and limit).
     *
     * @param buffer to read into
     * @return number of bytes that were read into the buffer
     */
    int readInto(ByteBuffer buffer) throws IOException;

    /**
     * @return true if there are any connections established.
     */
    boolean isConnected();

    /**
     * If not connecting, returns false.
     * If connecting, but not done, returns false.
     * If connecting and done, returns true.
     *
     * @return true if session has connected
     * @throws IOException when trying to connect
     */
    boolean tryFinishConnect() throws IOException;
}
