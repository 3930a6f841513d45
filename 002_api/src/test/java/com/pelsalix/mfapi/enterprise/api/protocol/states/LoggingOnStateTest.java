/*
 * Feeds LoggingOnState hand-built logon responses to check how it reconciles the gateway's
 * sequence numbers with the local stores. A response whose numbers cannot be reconciled throws and
 * leaves the expected store unchanged. A consistent one advances the expected store and moves the
 * context to EndOfSessionSyncState. All responses are encoded into one buffer that the shared
 * header decoder reads from offset 0.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseEncoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderEncoder;

import example.InMemorySequenceStores.Expected;
import example.InMemorySequenceStores.Outgoing;

import org.agrona.concurrent.UnsafeBuffer;
import org.junit.jupiter.api.Test;

class LoggingOnStateTest {
    private final Outgoing outgoing = new Outgoing();
    private final Expected expected = new Expected();
    private final SimpleStateContext context = new SimpleStateContext(null, expected, outgoing, null, null, 30, 1);
    private final LoggingOnState state = new LoggingOnState(null, null, context, null);
    private final UnsafeBuffer buffer = new UnsafeBuffer(new byte[256]);
    private final MessageHeaderDecoder header = new MessageHeaderDecoder().wrap(buffer, 0);

    /**
     * Encodes a logon response into the shared buffer and returns a decoder over its body, which
     * starts 28 bytes in, after the header.
     */
    private LogonResponseDecoder logonResponse(final long msgSeqNum, final long nextExpectedMsgSeqNum) {
        final MessageHeaderEncoder headerEncoder = new MessageHeaderEncoder();
        new LogonResponseEncoder().wrapAndApplyHeader(buffer, 0, headerEncoder)
                .nextExpectedMsgSeqNum(nextExpectedMsgSeqNum).text("");
        // The sequence number goes into the header at offset 0, which the shared header decoder
        // passed to the state reads.
        headerEncoder.msgSeqNum(msgSeqNum);
        return new LogonResponseDecoder().wrap(buffer, 28, LogonResponseEncoder.BLOCK_LENGTH, 19457);
    }

    @Test
    void aLogonResponseWhoseNumbersCannotBeReconciledIsRefused() {
        outgoing.set(5);
        expected.set(8);

        // the client holds more messages than the gateway says it sent
        assertThrows(IllegalStateException.class, () -> state.onLogonResponse(header, logonResponse(7, 5)));
        // the gateway says it received more messages than the client sent
        assertThrows(IllegalStateException.class, () -> state.onLogonResponse(header, logonResponse(8, 6)));
        // Neither refusal moved the expected store off 8.
        assertEquals(8, expected.getNextExpected());

        // This response is consistent: the gateway's message is 8, the one expected, and it asks
        // for 5, the client's next outgoing number. Accepting it moves the expected store from 8
        // to 9.
        state.onLogonResponse(header, logonResponse(8, 5));
        assertEquals(9, expected.getNextExpected());
        assertEquals("EndOfSessionSyncState", context.getCurrentStateName());
    }
}
