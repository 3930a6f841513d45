/*
 * Connection whose reads wait up to a timeout. The channel stays nonblocking, which a Selector
 * registration requires. openChannel registers the channel for reading with a private selector,
 * and readInto selects on that selector before reading. A read returns 0 when the timeout passes
 * with no data and -1 from the channel at end of stream; disconnect closes the channel and then
 * the selector.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockingSocketChannelConnection extends AbstractSocketChannelConnection implements Connection {
    private static final Logger LOG = LoggerFactory.getLogger(BlockingSocketChannelConnection.class);
    public static final int DEFAULT_READ_TIMEOUT_MS = 1000;
    /**
     * Passed to Selector.select; 0 waits with no time limit, and a negative value makes select
     * throw IllegalArgumentException.
     */
    private final int readTimeoutMs;

    private Selector selector;

    public BlockingSocketChannelConnection(int sendBufferSizeHint, int receiveBufferSizeHint,
            int readTimeoutMs) {
        super(sendBufferSizeHint, receiveBufferSizeHint, LOG);
        this.readTimeoutMs = readTimeoutMs;
    }

    public BlockingSocketChannelConnection(int readTimeoutMs) {
        super(NO_HINT_VALUE, NO_HINT_VALUE, LOG);
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public int readInto(ByteBuffer buffer) throws IOException {
        // Waits up to the read timeout for the channel to become readable
        final int readySelected = selector.select(readTimeoutMs);
        if (readySelected > 0) {
            // Clearing removes the key from the selected set. If it stayed there, later selects
            // would not count it, so readInto would return 0 even while data is waiting.
            selector.selectedKeys().clear();
            return socketChannel.read(buffer);
        }
        return 0;
    }

    /**
     * Closes the channel and then the selector opened with it.
     */
    @Override
    public void disconnect() throws IOException {
        super.disconnect();
        if (selector != null) {
            selector.close();
        }
    }

    @Override
    protected SocketChannel openChannel(String host, int port) throws IOException {
        selector = Selector.open();
        final SocketChannel socketChannel = SocketChannel.open();
        socketChannel.configureBlocking(false);
        socketChannel.setOption(StandardSocketOptions.TCP_NODELAY, Boolean.TRUE);
        socketChannel.register(selector, SelectionKey.OP_READ);
        setBufferSizes(socketChannel);
        return socketChannel;
    }
}
