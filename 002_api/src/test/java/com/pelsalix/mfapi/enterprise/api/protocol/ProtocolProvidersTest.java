/*
 * Exercises the encoder and decoder providers over one shared direct buffer. It checks every
 * header field the encoder side writes, and that the decoder side dispatches a run of back-to-back
 * messages while holding back a trailing partial one. It also checks that logging a logon leaves
 * out the password. Both providers wrap byteBuffer, the same memory the test reads and writes
 * through buffer, so the header the encoder provider writes is read here at offset 0.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsalix.mfapi.enterprise.api.MessageHandler;
import com.pelsalix.mfapi.enterprise.api.StandardError;
import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.sbe.Messages;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestEncoder;
import com.pelsalix.protocol.sbe4.SessionType;

import example.InMemorySequenceStores;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.agrona.concurrent.UnsafeBuffer;
import org.agrona.sbe.MessageDecoderFlyweight;
import org.junit.jupiter.api.Test;

class ProtocolProvidersTest {
    private final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8192);
    private final UnsafeBuffer buffer = new UnsafeBuffer(byteBuffer);

    /**
     * The fixed clock at 2000 ms after the epoch makes the header's sending time predictable.
     */
    private final ProtocolEncoderProvider encoderProvider = new ProtocolEncoderProvider("user", "secret", "venue",
            SessionType.Orders, (short) 30, false, new InMemorySequenceStores.Outgoing(),
            new InMemorySequenceStores.Expected(), byteBuffer, Clock.fixed(Instant.ofEpochMilli(2000), ZoneOffset.UTC));

    @Test
    void encoderProviderWritesTheWholeHeader() {
        final QuoteRequestEncoder encoder = encoderProvider.getQuoteRequestEncoder().quoteReqID(42);
        // populateCurrentMessageHeader takes the sequence number and the body length, writes the
        // header in front of the body and returns the total length.
        final int length = encoderProvider.populateCurrentMessageHeader(9, encoder.encodedLength());

        final MessageHeaderDecoder header = new MessageHeaderDecoder().wrap(buffer, 0);
        // The header adds 28 bytes to the encoder's body length, and the header's messageLength
        // holds the same total.
        assertEquals(encoder.encodedLength() + 28, length);
        assertEquals(ProtocolEncoderProvider.MESSAGE_START_TAG, header.messageStart());
        assertEquals(length, header.messageLength());
        assertEquals(9, header.msgSeqNum());
        assertEquals(QuoteRequestEncoder.TEMPLATE_ID, header.templateId());
        assertEquals(5, header.schemaId());
        assertEquals(19457, header.version());
        // The fixed clock's 2000 ms is written as 2,000,000,000, so sendingTime holds nanoseconds.
        assertEquals(2_000_000_000L, header.sendingTime());
    }

    @Test
    void decoderProviderDispatchesEachTemplateToItsHandlerMethod() {
        final List<MessageDecoderFlyweight> bodies = new ArrayList<>();
        final MessageHandler handler = Messages.recorder(MessageHandler.class, bodies);
        final ProtocolDecoderProvider provider = new ProtocolDecoderProvider(byteBuffer);
        int end = 0;
        // Messages.write returns the length it wrote, so end advances to the first byte after each
        // message.
        for (final int templateId : Messages.DISPATCHED_TEMPLATE_IDS) {
            end += Messages.write(buffer, end, templateId, 128);
        }
        // a partial message stays undispatched
        Messages.write(buffer, end, 7, 128);

        int position = 0;
        // The length offered always reaches 30 bytes into the trailing message written at end. The
        // loop therefore sees only whole messages before end, and dispatch returns the length it
        // consumed from each one.
        while (provider.hasCompleteMessage(position, end + 30 - position)) {
            position += provider.dispatch(position, handler);
        }

        // Every template is dispatched once, in the order written, to its own handler method.
        assertEquals(Arrays.stream(Messages.DISPATCHED_TEMPLATE_IDS).boxed().toList(), Messages.templateIds(bodies));
        // Dispatching stops exactly where the partial message begins.
        assertEquals(end, position);
        // Even 27 bytes at the start of the trailing message are reported as incomplete.
        assertFalse(provider.hasCompleteMessage(end, 27));
    }

    @Test
    void aLogonIsLoggedWithoutItsPassword() {
        // The session is a proxy that returns 0 from every call, so the logon is only encoded and
        // logged, with no connection involved.
        final CoreSession session = (CoreSession) Proxy.newProxyInstance(CoreSession.class.getClassLoader(),
                new Class<?>[] {CoreSession.class}, (proxy, method, args) -> 0);

        // The text returned by StandardError.during is what the logon logged. It must show the
        // outgoing marker but not the password given to the provider.
        final String logged = StandardError.during(() -> encoderProvider.sendLogonMessage(session, "hi"));

        assertTrue(logged.contains(">>> "), logged);
        assertFalse(logged.contains("secret"), logged);
    }
}
