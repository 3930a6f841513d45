package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressWarnings("WeakerAccess")
public interface Connection {
    /**
     * A buffer size hint equal to this value means "do not set the option".
     */
    int NO_HINT_VALUE = 0;

    /**
     * Connects to the specified host and port.
     * @param hostname the host to connect to
     * @param port to connect to
     * @throws IOException on failure to connect
     */
    public void connect(final String hostname, final int port) throws IOException;

    /**
     * Disconnects from the current host and port.
     * @throws IOException on failure to disconnect
     */
    public void disconnect() throws IOException;

    /**
     * Writes from the provided bytes into the send buffer.
     * @param byteBuffer to read from
     * @throws IOException on error writing from buffer
     */
    public void writeFrom(final ByteBuffer byteBuffer) throws IOException;

    /**
     * Reads into the provided buffer from the receive buffer.
     * @param byteBuffer to write into
     * @return number of bytes read
     * @throws IOException on error reading into buffer
     */
    public int readInto(final ByteBuffer byteBuffer) throws IOException;


    /**
     * Returns the connection's connected status.
     * @return true if the connection is connected
     */
    public boolean isConnected();
}
