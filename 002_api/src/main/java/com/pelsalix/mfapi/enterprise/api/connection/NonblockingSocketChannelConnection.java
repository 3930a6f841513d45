package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation based on {@link SocketChannel}s and NIO.
 * <p>
 * When invoking {@link #readInto(ByteBuffer)}, will read directly from {@link SocketChannel}.
 */
public class NonblockingSocketChannelConnection extends AbstractSocketChannelConnection implements Connection {
    private static final Logger LOG = LoggerFactory.getLogger(NonblockingSocketChannelConnection.class);

    /**
     * @param sendBufferSizeHint     number of bytes for the send buffer, use 0 to keep default
     * @param receiveBufferSizeHint  number of bytes for the receive buffer, use 0 to keep default
     */
    public NonblockingSocketChannelConnection(int sendBufferSizeHint, int receiveBufferSizeHint) {
        super(sendBufferSizeHint, receiveBufferSizeHint, LOG);
    }

    @Override
    public int readInto(ByteBuffer buffer) throws IOException {
        // Returns immediately: 0 when nothing is available, -1 once the peer has closed the
        // stream.
        return socketChannel.read(buffer);
    }

    @Override
    protected SocketChannel openChannel(String host, int port) throws IOException {
        final SocketChannel socketChannel = SocketChannel.open();
        // Non-blocking mode makes connect return at once; tryFinishConnect completes it later.
        socketChannel.configureBlocking(false);
        socketChannel.setOption(StandardSocketOptions.TCP_NODELAY, Boolean.TRUE);
        // Buffer sizes are applied before connect so they are in place for the handshake.
        setBufferSizes(socketChannel);
        return socketChannel;
    }
}
