/*
 * Tests the SBE encoder and decoder providers over one 8192-byte direct buffer. The test sees it
 * as a ByteBuffer, whose limit marks the end of the data and whose position shows what was
 * consumed, and as an UnsafeBuffer for writing and reading fields. Messages writes bare messages,
 * and its recorder handler collects each body that dispatch hands over. The tests check the header
 * the encoder writes, dispatch of every template in order, a trailing partial message left in
 * place, and refusal of an impossible length.
 */
package com.pelsalix.mfapi.enterprise.api.sbe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.TestRequestEncoder;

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

class SbeProvidersTest {
    private final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8192);
    private final UnsafeBuffer buffer = new UnsafeBuffer(byteBuffer);
    private final List<MessageDecoderFlyweight> bodies = new ArrayList<>();
    private final MessageHandler handler = Messages.recorder(MessageHandler.class, bodies);

    @Test
    void encoderProviderWritesTheWholeHeader() {
        // The clock is fixed at 1500 ms since the epoch.
        final Clock clock = Clock.fixed(Instant.ofEpochMilli(1500), ZoneOffset.UTC);
        final SbeEncoderProvider provider = new SbeEncoderProvider(byteBuffer, clock);

        final TestRequestEncoder encoder = provider.getTestRequestEncoder().testReqID("abc");
        // Writes the header for sequence number 7 and returns the whole length: the encoder's body
        // plus the 28-byte header.
        final int length = provider.populateCurrentMessageHeader(7, encoder);

        final MessageHeaderDecoder header = new MessageHeaderDecoder().wrap(buffer, 0);
        assertEquals(encoder.encodedLength() + 28, length);
        assertEquals(SbeEncoderProvider.MESSAGE_START_TAG, header.messageStart());
        assertEquals(length, header.messageLength());
        assertEquals(7, header.msgSeqNum());
        assertEquals(TestRequestEncoder.TEMPLATE_ID, header.templateId());
        assertEquals(5, header.schemaId());
        assertEquals(19457, header.version());
        // The sending time is written in nanoseconds: 1500 ms times 1,000,000 is 1,500,000,000.
        assertEquals(1_500_000_000L, header.sendingTime());
    }

    @Test
    void decoderProviderDispatchesEachTemplateToItsHandlerMethod() {
        int offset = 0;
        // 26 templates at 28 + 128 = 156 bytes each come to 4056 bytes, well inside the buffer.
        for (final int templateId : Messages.DISPATCHED_TEMPLATE_IDS) {
            offset += Messages.write(buffer, offset, templateId, 128);
        }
        byteBuffer.limit(offset);

        new SbeDecoderProvider(byteBuffer).dispatch(handler);

        assertEquals(Arrays.stream(Messages.DISPATCHED_TEMPLATE_IDS).boxed().toList(), Messages.templateIds(bodies));
        // A position equal to the total shows that every byte was consumed.
        assertEquals(offset, byteBuffer.position());
    }

    @Test
    void decoderProviderLeavesAPartialMessageForTheNextCall() {
        // first is 44, the header plus a 16-byte body.
        final int first = Messages.write(buffer, 0, 7, 16);
        Messages.write(buffer, first, 3, 16);
        // A limit of 74 leaves 30 bytes of the second message: its whole header but only 2 of its
        // 16 body bytes.
        byteBuffer.limit(first + 30);

        new SbeDecoderProvider(byteBuffer).dispatch(handler);

        assertEquals(List.of(7), Messages.templateIds(bodies));
        // The position stays at 44, the start of the partial message, so a later call can decode
        // it once the rest arrives.
        assertEquals(first, byteBuffer.position());
    }

    @Test
    void decoderProviderRefusesAnImpossibleMessageLength() {
        final SbeDecoderProvider provider = new SbeDecoderProvider(byteBuffer);
        Messages.write(buffer, 0, 7, 16);
        // The message length at offset 4 is set to 27, one byte less than the header alone.
        buffer.putInt(4, 27);
        byteBuffer.limit(44);
        assertThrows(IllegalStateException.class, () -> provider.dispatch(handler));

        // The next call uses a length of 8193, one byte more than the buffer can hold.
        buffer.putInt(4, byteBuffer.capacity() + 1);
        assertThrows(IllegalStateException.class, () -> provider.dispatch(handler));
        // Neither refused message reached the handler.
        assertTrue(bodies.isEmpty());
    }
}
