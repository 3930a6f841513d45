/*
 * Tests SingleConnectionManager over a FakeConnection: a message split across several reads, and
 * back-pressure events when writes are cut short. The decoder provider wraps the same receive
 * buffer the manager reads into, so calling read and then dispatch follows the path received bytes
 * take. The sends come from bytes already placed in the shared send buffer, and the fake
 * connection's writeLimit decides how much of each write goes out.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelsalix.mfapi.enterprise.api.sbe.MessageHandler;
import com.pelsalix.mfapi.enterprise.api.sbe.Messages;
import com.pelsalix.mfapi.enterprise.api.sbe.SbeDecoderProvider;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.agrona.concurrent.UnsafeBuffer;
import org.agrona.sbe.MessageDecoderFlyweight;
import org.junit.jupiter.api.Test;

class SingleConnectionManagerTest {
    private final FakeConnection connection = new FakeConnection();
    private final BackPressureRecorder backPressure = new BackPressureRecorder();
    private final ByteBuffer sendByteBuffer = ByteBuffer.allocateDirect(1024);
    private final ByteBuffer receiveByteBuffer = ByteBuffer.allocateDirect(1024);
    private final SingleConnectionManager manager = new SingleConnectionManager("127.0.0.1", 1, "test",
            Clock.systemUTC(), connection, backPressure, sendByteBuffer, receiveByteBuffer);

    @Test
    void aMessageThatArrivesInTwoReadsIsDispatchedOnce() throws MFDisconnectedException {
        // 44 bytes is the 28-byte header plus a 16-byte body.
        final byte[] message = new byte[44];
        Messages.write(new UnsafeBuffer(message), 0, 7, 16);
        // The empty chunk makes the first read deliver nothing at all.
        connection.chunks.add(new byte[0]);
        connection.chunks.add(Arrays.copyOfRange(message, 0, 10));
        connection.chunks.add(Arrays.copyOfRange(message, 10, 44));
        final List<MessageDecoderFlyweight> bodies = new ArrayList<>();
        final MessageHandler handler = Messages.recorder(MessageHandler.class, bodies);
        final SbeDecoderProvider decoderProvider = new SbeDecoderProvider(receiveByteBuffer);

        // The three reads deliver 0 bytes, then 10 (less than the header), then the last 34.
        // Dispatch runs after each read but can only hand over the message after the third.
        for (int read = 0; read < 3; read++) {
            manager.read();
            decoderProvider.dispatch(handler);
        }

        assertEquals(List.of(7), Messages.templateIds(bodies));
    }

    @Test
    void backPressureStartsOnceWhenASendIsLeftPartlyUnwrittenAndEndsOnceWhenItDrains() {
        connection.writeLimit = 10;

        // The first write takes 10 of the 30 bytes, so 20 are left pending and back pressure
        // starts.
        assertEquals(20, manager.send(30));
        assertEquals(List.of("start"), backPressure.events);
        // This write takes another 10 and leaves 10 pending, so no new event is recorded.
        manager.writePendingBytes();
        assertEquals(List.of("start"), backPressure.events);
        // The last 10 bytes drain here, so "end" is recorded exactly once and all 30 bytes have
        // reached the connection.
        manager.writePendingBytes();
        assertEquals(List.of("start", "end"), backPressure.events);
        assertEquals(30, connection.written.size());
    }
}
