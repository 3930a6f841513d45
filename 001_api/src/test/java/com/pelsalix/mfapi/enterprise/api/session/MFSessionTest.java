/*
 * Joins an MFSession by hand over a FakeConnection and in-memory sequence stores, with a clock
 * that reads the test's now field. The encoder provider and the connection manager share the send
 * buffer, and the decoder provider and the manager share the receive buffer. The state context is
 * built first and given the session through init. The tests move now and call onTimer to drive
 * reconnects, decode the bytes the fake connection received to check the Logon text, and capture
 * System.err to check how a Logon is logged.
 */
package com.pelsalix.mfapi.enterprise.api.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsalix.mfapi.enterprise.api.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.StandardError;
import com.pelsalix.mfapi.enterprise.api.connection.FakeConnection;
import com.pelsalix.mfapi.enterprise.api.connection.SingleConnectionManager;
import com.pelsalix.mfapi.enterprise.api.engine.UserCommandWorker;
import com.pelsalix.mfapi.enterprise.api.sbe.SbeDecoderProvider;
import com.pelsalix.mfapi.enterprise.api.sbe.SbeEncoderProvider;
import com.pelsalix.mfapi.enterprise.api.state.SessionStateContext;
import com.pelsalix.protocol.sbe4.LogonDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.SessionType;

import example.CallbackRecorder;
import example.InMemorySequenceStores.Expected;
import example.InMemorySequenceStores.Outgoing;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;

import org.agrona.concurrent.UnsafeBuffer;
import org.junit.jupiter.api.Test;

/**
 * A builder session as SessionBuilderFactory joins it, over a connection without a socket and a
 * clock the test moves.
 */
class MFSessionTest {
    /**
     * The time in milliseconds; instant reads it on each call, so raising now moves the clock.
     */
    private long now = 10_000;
    private final Clock clock = new Clock() {
        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(final ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            return Instant.ofEpochMilli(now);
        }
    };
    private final FakeConnection connection = new FakeConnection();
    private final Outgoing outgoing = new Outgoing();
    private final Expected expected = new Expected();
    private final SessionStateContext context = new SessionStateContext(
            new CallbackRecorder((first, next) -> next).handler(CallbackHandler.class), expected, outgoing, clock, 1);
    private final MFSession session;

    MFSessionTest() {
        final ByteBuffer sendByteBuffer = ByteBuffer.allocateDirect(4096);
        final ByteBuffer receiveByteBuffer = ByteBuffer.allocateDirect(4096);
        session = new MFSession(
                new ConnectionDetails("user", "secret", "VENUE", SessionType.Orders, (short) 1, false),
                new UserCommandWorker(context), new SbeEncoderProvider(sendByteBuffer, clock),
                new SbeDecoderProvider(receiveByteBuffer),
                new SingleConnectionManager("127.0.0.1", 1, "user@VENUE:Orders", clock, connection,
                        new NoopBackPressureNotificationHandler(), sendByteBuffer, receiveByteBuffer),
                expected, outgoing);
        // The session needs the context's worker and the context needs the session, so init hands
        // the session over after both exist.
        context.init(session);
    }

    @Test
    void aDeadConnectionIsClosedAndConnectedAgainOnTheNextTimerTick() {
        // Connects and jumps straight to the logged-on state, with no Logon exchange.
        context.connect();
        context.moveToLoggedOnToGatewayState();

        // Ticks at 10,000 and then 12,000 ms, with nothing read between them, leave the connection
        // closed.
        context.onTimer(now);
        now += 2_000;
        context.onTimer(now);
        assertEquals(List.of("connect", "disconnect"), connection.calls);
        assertFalse(connection.isConnected());

        // A tick 10 ms later connects again.
        now += 10;
        context.onTimer(now);
        assertEquals(List.of("connect", "disconnect", "connect"), connection.calls);
    }

    @Test
    void theLogonTextCarriesTheRuntimeInfoAndTheTrimmedEscapedCallerText() {
        // The caller text has leading and trailing spaces, double quotes and a backslash.
        session.sendLogonMessage("  say \"hi\" \\o/ ");

        // writeLimit is at its default maximum, so written holds the whole Logon.
        final UnsafeBuffer written = new UnsafeBuffer(connection.written.toByteArray());
        final MessageHeaderDecoder header = new MessageHeaderDecoder().wrap(written, 0);
        // The Logon body starts right after the 28-byte header.
        final LogonDecoder logon = new LogonDecoder().wrap(written, 28, header.blockLength(), header.version());
        // The text is a JSON-like object: the runtime info under details, and the trimmed caller
        // text under userText with each quote and backslash escaped by a backslash.
        assertEquals(String.format("{\"details\":%s, \"userText\":\"say \\\"hi\\\" \\\\o/\"}", InfoProvider.getRuntimeInfo()),
                logon.text());
    }

    @Test
    void aLogonIsLoggedWithoutItsPassword() {
        // Captures what is written to System.err while the Logon is sent. The ">>> " mark shows
        // the message was logged, and the password "secret" from ConnectionDetails must not appear
        // in it.
        final String logged = StandardError.during(() -> session.sendLogonMessage("hi"));

        assertTrue(logged.contains(">>> "), logged);
        assertFalse(logged.contains("secret"), logged);
    }
}
