/*
 * Acts as a socketless connection whose behaviour each test shapes through public fields. Each
 * read hands out the next queued chunk, and each write takes at most writeLimit bytes and appends
 * them to written. connect and disconnect are logged by name in calls and flip the flag that both
 * isConnected and tryFinishConnect report.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * A connection without a socket: each read hands out the next queued chunk, each write takes at
 * most writeLimit bytes, and connect and disconnect are logged in calls.
 */
public class FakeConnection implements Connection {
    public final List<String> calls = new ArrayList<>();
    public final Queue<byte[]> chunks = new ArrayDeque<>();
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    public int writeLimit = Integer.MAX_VALUE;
    private boolean connected;

    @Override
    public void connect(final String host, final int port) {
        calls.add("connect");
        connected = true;
    }

    @Override
    public void disconnect() {
        calls.add("disconnect");
        connected = false;
    }

    @Override
    public int writeFrom(final ByteBuffer buffer) {
        // With writeLimit 10 and 30 bytes remaining, only 10 are taken, and the buffer's position
        // moves 10 bytes, leaving 20 for the caller to write later.
        final byte[] bytes = new byte[Math.min(writeLimit, buffer.remaining())];
        buffer.get(bytes);
        written.writeBytes(bytes);
        return bytes.length;
    }

    @Override
    public int readInto(final ByteBuffer buffer) {
        final byte[] chunk = chunks.poll();
        // An empty queue reads as 0 bytes, as a socket with nothing waiting would.
        if (chunk == null) {
            return 0;
        }
        // A chunk larger than the buffer's remaining space makes put throw
        // BufferOverflowException.
        buffer.put(chunk);
        return chunk.length;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean tryFinishConnect() {
        return connected;
    }
}
