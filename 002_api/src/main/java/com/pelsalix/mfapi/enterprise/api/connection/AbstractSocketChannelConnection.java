/*
 * Shared socket-channel logic for Connection implementations. connect asks the subclass's
 * openChannel for a configured channel and starts connecting it to the host and port. When that
 * channel is nonblocking, tryFinishConnect completes the connection later. A single channel field
 * is shared by writes, subclass reads, status checks and disconnect, so writeFrom and subclass
 * reads assume connect has already run. setBufferSizes applies the nonzero size hints and logs the
 * sizes the socket reports.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;

public abstract class AbstractSocketChannelConnection implements Connection {
    protected final int sendBufferSizeHint;
    protected final int receiveBufferSizeHint;
    private final Logger log;

    protected SocketChannel socketChannel;

    public AbstractSocketChannelConnection(int sendBufferSizeHint, int receiveBufferSizeHint, Logger log) {
        this.sendBufferSizeHint = sendBufferSizeHint;
        this.receiveBufferSizeHint = receiveBufferSizeHint;
        this.log = log;
    }

    public void connect(String host, int port) throws IOException {
        // The subclass opens and configures the channel before connect, so the options are already
        // in place when the connection starts. What an earlier call opened is closed first, and
        // what this call opened is closed if it fails, e.g. on an unresolved host.
        disconnect();
        try {
            socketChannel = openChannel(host, port);
            socketChannel.connect(new InetSocketAddress(host, port));
        } catch (IOException | RuntimeException e) {
            disconnect();
            throw e;
        }
    }

    protected abstract SocketChannel openChannel(String host, int port) throws IOException;

    /**
     * Leaves the field pointing at the closed channel; a later connect or disconnect closes it
     * again, which has no effect on a channel that is already closed.
     */
    public void disconnect() throws IOException {
        closeChannel(socketChannel);
    }

    public int writeFrom(ByteBuffer buffer) throws IOException {
        return socketChannel.write(buffer);
    }

    public boolean isConnected() {
        return socketChannel != null && socketChannel.isConnected();
    }

    /**
     * Zero, the value of NO_HINT_VALUE, keeps the operating system default. The logged sizes are
     * read back from the socket because the system treats the requested value as a hint and may
     * change it.
     */
    protected void setBufferSizes(SocketChannel socketChannel) throws IOException {
        if (sendBufferSizeHint != 0) {
            socketChannel.setOption(StandardSocketOptions.SO_SNDBUF, sendBufferSizeHint);
        }

        if (receiveBufferSizeHint != 0) {
            socketChannel.setOption(StandardSocketOptions.SO_RCVBUF, receiveBufferSizeHint);
        }

        logTCPBufferSizes(socketChannel.socket());
    }

    /**
     * Returns false both when no connect is pending and when finishConnect reports the handshake
     * still in progress. Once the connection is finished it is no longer pending, so later calls
     * return false again; callers such as SingleServiceCoreSession.tryConnect therefore check
     * isConnected first.
     */
    public boolean tryFinishConnect() throws IOException {
        if (socketChannel != null && socketChannel.isConnectionPending()) {
            return socketChannel.finishConnect();
        }
        return false;
    }

    private static void closeChannel(SocketChannel socketChannel) throws IOException {
        if (socketChannel != null) {
            socketChannel.close();
        }
    }

    private void logTCPBufferSizes(Socket socket) {
        try {
            final int sendBufferSize = socket.getSendBufferSize();
            final int receiveBufferSize = socket.getReceiveBufferSize();
            log.info(String.format("TCPBufferBytes [send: %d, receive: %d]", sendBufferSize, receiveBufferSize));
        } catch (SocketException e) {
            log.info("TCPBufferBytes [send: UNKNOWN, receive: UNKNOWN]");
        }
    }
}
