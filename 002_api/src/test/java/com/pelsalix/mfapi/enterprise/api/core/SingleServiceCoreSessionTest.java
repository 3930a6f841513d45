package com.pelsalix.mfapi.enterprise.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelsalix.mfapi.enterprise.api.connection.FakeConnection;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SingleServiceCoreSessionTest {
    @Test
    void backPressureStartsOnceWhenASendIsLeftPartlyUnwrittenAndEndsOnceWhenItDrains() {
        final FakeConnection connection = new FakeConnection();
        connection.writeLimit = 10;
        final List<String> backPressure = new ArrayList<>();
        final CoreSession session = new SingleServiceCoreSession("127.0.0.1", 1, "test", Clock.systemUTC(),
                connection, null, new BackPressureNotificationHandler() {
                    @Override
                    public void onBackPressureStart() {
                        backPressure.add("start");
                    }

                    @Override
                    public void onBackPressureEnd() {
                        backPressure.add("end");
                    }
                }, ByteBuffer.allocateDirect(1024), ByteBuffer.allocateDirect(1024));

        assertEquals(20, session.send(30));
        assertEquals(List.of("start"), backPressure);
        assertEquals(10, session.writePendingBytes());
        assertEquals(List.of("start"), backPressure);
        assertEquals(0, session.writePendingBytes());
        assertEquals(List.of("start", "end"), backPressure);
        assertEquals(30, connection.written.size());
    }
}
