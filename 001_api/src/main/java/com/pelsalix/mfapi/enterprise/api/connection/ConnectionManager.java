package com.pelsalix.mfapi.enterprise.api.connection;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;

public interface ConnectionManager {
    String getId();

    void connect() throws MFRuntimeException;

    void disconnect();

    /**
     * Sends bytes from the send buffer.
     *
     * @param lengthToWrite number of newly added bytes in the send buffer to send
     * @return int number of bytes remaining to send.
     * @throws com.pelsalix.mfapi.enterprise.api.MFRuntimeException on failure to send data
     */
    int send(int lengthToWrite) throws MFRuntimeException;

    /**
     * Reads bytes into the receive buffer.
     *
     * @throws MFDisconnectedException if the end of stream has been reached
     * @throws com.pelsalix.mfapi.enterprise.api.MFRuntimeException on other failure
     */
    void read() throws MFDisconnectedException;

    /**
     * Milliseconds from the manager's clock when the last read returned at least one byte.
     */
    long getLastReceivedMessageTimestampMs();

    long getLastSentMessageTimestampMs();

    /**
     * Flushes bytes left unsent in the send buffer by earlier sends.
     */
    void writePendingBytes() throws MFRuntimeException;
}
