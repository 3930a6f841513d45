/*
 * Checks that a single-service core session reports back pressure once when a send is left partly
 * unwritten and once more when the rest drains. It uses a fake connection that accepts at most ten
 * bytes per write.
 */
package com.pelsalix.mfapi.enterprise.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelsalix.mfapi.enterprise.api.connection.BackPressureRecorder;
import com.pelsalix.mfapi.enterprise.api.connection.FakeConnection;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.util.List;

import org.junit.jupiter.api.Test;

class SingleServiceCoreSessionTest {
    @Test
    void backPressureStartsOnceWhenASendIsLeftPartlyUnwrittenAndEndsOnceWhenItDrains() {
        final FakeConnection connection = new FakeConnection();
        connection.writeLimit = 10;
        final BackPressureRecorder backPressure = new BackPressureRecorder();
        final CoreSession session = new SingleServiceCoreSession("127.0.0.1", 1, "test", Clock.systemUTC(),
                connection, null, backPressure, ByteBuffer.allocateDirect(1024), ByteBuffer.allocateDirect(1024));

        // The write is capped at 10 bytes, so send(30) returns the 20 bytes still unwritten. Each
        // writePendingBytes call then writes 10 more and returns what is left: 10, then 0. The end
        // event follows only once nothing is left.
        assertEquals(20, session.send(30));
        assertEquals(List.of("start"), backPressure.events);
        assertEquals(10, session.writePendingBytes());
        assertEquals(List.of("start"), backPressure.events);
        assertEquals(0, session.writePendingBytes());
        assertEquals(List.of("start", "end"), backPressure.events);
        // The three writes of 10 bytes add up to all 30 bytes sent.
        assertEquals(30, connection.written.size());
    }
}
