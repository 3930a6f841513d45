/*
 * Non-blocking socket connection that reports to a ChannelRegistry. It registers each newly opened
 * channel, and it tells the registry whenever a write leaves bytes unsent, so the owner can finish
 * that write later.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectableConnection extends AbstractSocketChannelConnection {
    private static final Logger LOG = LoggerFactory.getLogger(SelectableConnection.class);

    private final ChannelRegistry channelRegistry;

    public SelectableConnection(final int sendBufferSizeHint, final int receiveBufferSizeHint, ChannelRegistry channelRegistry) {
        super(sendBufferSizeHint, receiveBufferSizeHint, LOG);
        this.channelRegistry = channelRegistry;
    }

    protected SocketChannel openChannel(final String hostname, final int port) throws IOException {
        SocketChannel socketChannel = SocketChannel.open();
        // In non-blocking mode, reads and writes may move fewer bytes than requested, or none,
        // instead of waiting.
        socketChannel.configureBlocking(false);
        socketChannel.setOption(StandardSocketOptions.TCP_NODELAY, Boolean.TRUE);
        setBufferSizes(socketChannel);
        channelRegistry.register(socketChannel);
        return socketChannel;
    }

    @Override
    public int readInto(ByteBuffer byteBuffer) throws IOException {
        return socketChannel.read(byteBuffer);
    }

    @Override
    public int writeFrom(ByteBuffer byteBuffer) throws IOException {
        final int written = super.writeFrom(byteBuffer);
        // Remaining bytes mean the channel took only part of the buffer, so the registry is told
        // that more writing is due.
        if(byteBuffer.hasRemaining()) {
            channelRegistry.notifyPendingWrite(socketChannel);
        }
        return written;
    }
}
