/*
 * Lets a connection register its channel and report that unsent bytes remain.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import java.nio.channels.SocketChannel;

public interface ChannelRegistry {
    void register(SocketChannel socketChannel);
    void notifyPendingWrite(SocketChannel socketChannel);
}
