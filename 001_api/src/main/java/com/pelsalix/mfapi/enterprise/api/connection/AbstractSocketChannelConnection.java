package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;

/**
 * Holds a single SocketChannel. Subclasses choose how it is opened and configured, and read
 * behaviour is left to them.
 */
public abstract class AbstractSocketChannelConnection implements Connection {
    protected final int sendBufferSizeHint;
    protected final int receiveBufferSizeHint;
    private final Logger log;
    protected SocketChannel socketChannel;

    protected AbstractSocketChannelConnection(final int sendBufferSizeHint, final int receiveBufferSizeHint, final Logger log) {
        this.sendBufferSizeHint = sendBufferSizeHint;
        this.receiveBufferSizeHint = receiveBufferSizeHint;
        this.log = log;
    }

    public void connect(final String hostname, int port) throws IOException {
        // The subclass opens and configures the channel before connect, so the options are already
        // in place when the connection starts.
        socketChannel = openChannel(hostname, port);
        socketChannel.connect(new InetSocketAddress(hostname, port));
    }

    protected abstract SocketChannel openChannel(String hostname, int port) throws IOException;

    public void disconnect() throws IOException {
        // Safe before connect: a null channel is skipped rather than dereferenced.
        closeChannel(socketChannel);
    }

    @Override
    public void writeFrom(final ByteBuffer byteBuffer) throws IOException {
        // SocketChannel.write may write only part of what remains. The buffer's position records
        // how far it got, and callers check it.
        socketChannel.write(byteBuffer);
    }

    public boolean isConnected() {
        return socketChannel != null && socketChannel.isConnected();
    }

    protected void setBufferSizes(final SocketChannel socketChannel) throws IOException {
        // A hint of 0 (NO_HINT_VALUE) leaves the operating system default buffer size in place.
        if (sendBufferSizeHint != Connection.NO_HINT_VALUE) {
            socketChannel.setOption(StandardSocketOptions.SO_SNDBUF, sendBufferSizeHint);
        }
        if (receiveBufferSizeHint != Connection.NO_HINT_VALUE) {
            socketChannel.setOption(StandardSocketOptions.SO_RCVBUF, receiveBufferSizeHint);
        }
        // Logs the sizes the socket actually reports, which may differ from the requested hints.
        logTCPBufferSizes(socketChannel.socket());
    }


    private static void closeChannel(final SocketChannel socketChannel) throws IOException {
        if (socketChannel != null) {
            socketChannel.close();
        }
    }

    private void logTCPBufferSizes(final Socket socket) {
        try {
            final int sendBufferSize = socket.getSendBufferSize();
            final int receiveBufferSize = socket.getReceiveBufferSize();
            log.info(String.format("TCPBufferBytes [send: %d, receive: %d]", sendBufferSize, receiveBufferSize));
        } catch (SocketException e) {
            // Failure to read the sizes only affects logging, never channel setup.
            log.info("TCPBufferBytes [send: UNKNOWN, receive: UNKNOWN]");
        }
    }
}
