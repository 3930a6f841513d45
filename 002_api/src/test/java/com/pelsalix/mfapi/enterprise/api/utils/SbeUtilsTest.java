/*
 * Checks the two SbeUtils classes against each other: values written by one class's encoder
 * functions must read back through the other's conversions, and null must encode as the decoders'
 * null mantissa and exponent. A received Quote must come back from either class's copy methods as
 * a buffer holding its body alone. Calls alternate between the two classes, so each conversion is
 * checked across them.
 */
package com.pelsalix.mfapi.enterprise.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelsalix.protocol.sbe4.DecimalQtyNULLDecoder;
import com.pelsalix.protocol.sbe4.DecimalQtyNULLEncoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderEncoder;
import com.pelsalix.protocol.sbe4.PriceNULLDecoder;
import com.pelsalix.protocol.sbe4.PriceNULLEncoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteEncoder;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

import org.agrona.DirectBuffer;
import org.agrona.concurrent.UnsafeBuffer;
import org.junit.jupiter.api.Test;

/** Both copies of SbeUtils: this part's and the builder API's. */
class SbeUtilsTest {
    /**
     * One 32-byte buffer holds a price at offset 0 and a quantity at offset 16. Each encoder and
     * its decoder wrap the same offset, so a write is read straight back.
     */
    private final UnsafeBuffer buffer = new UnsafeBuffer(new byte[32]);
    private final PriceNULLEncoder priceEncoder = new PriceNULLEncoder().wrap(buffer, 0);
    private final PriceNULLDecoder price = new PriceNULLDecoder().wrap(buffer, 0);
    private final DecimalQtyNULLEncoder quantityEncoder = new DecimalQtyNULLEncoder().wrap(buffer, 16);
    private final DecimalQtyNULLDecoder quantity = new DecimalQtyNULLDecoder().wrap(buffer, 16);

    @Test
    void pricesAndQuantitiesGoToSbeAndBack() {
        // 1.2345 becomes mantissa 12345 and exponent -4 (12345 × 10^-4); 1.5E+3 becomes mantissa
        // 15 and exponent 2 (15 × 10^2 = 1500).
        SbeUtils.populatePriceNullEncoder(priceEncoder, new BigDecimal("1.2345"));
        com.pelsalix.mfapi.enterprise.api.sbe.SbeUtils.populateDecimalQtyNullEncoder(quantityEncoder, new BigDecimal("1.5E+3"));
        assertEquals(12345, price.mantissa());
        assertEquals(-4, price.exponent());
        assertEquals(15, quantity.mantissa());
        assertEquals(2, quantity.exponent());
        // BigDecimal.equals also compares scale, so the conversion must give back 1.5E+3 exactly,
        // not 1500.
        assertEquals(new BigDecimal("1.2345"), com.pelsalix.mfapi.enterprise.api.sbe.SbeUtils.convertToBD(price));
        assertEquals(new BigDecimal("1.5E+3"), SbeUtils.convertToBD(quantity));

        // A null value writes the decoders' null mantissa and exponent.
        com.pelsalix.mfapi.enterprise.api.sbe.SbeUtils.populatePriceNullEncoder(priceEncoder, null);
        SbeUtils.populateDecimalQtyNullEncoder(quantityEncoder, null);
        assertEquals(PriceNULLDecoder.mantissaNullValue(), price.mantissa());
        assertEquals(PriceNULLDecoder.exponentNullValue(), price.exponent());
        assertEquals(DecimalQtyNULLDecoder.mantissaNullValue(), quantity.mantissa());
        assertEquals(DecimalQtyNULLDecoder.exponentNullValue(), quantity.exponent());
    }

    @Test
    void aReceivedMessageIsCopiedWithoutItsHeader() {
        // a Quote as received, ending where its buffer ends
        final int length = 28 + QuoteEncoder.BLOCK_LENGTH;
        // The buffer is exactly header plus Quote block long, with no room past the body.
        final UnsafeBuffer received = new UnsafeBuffer(ByteBuffer.allocateDirect(length));
        final MessageHeaderEncoder headerEncoder = new MessageHeaderEncoder();
        new QuoteEncoder().wrapAndApplyHeader(received, 0, headerEncoder).quoteReqID(42).symbol("EURUSD");
        // messageLength is set to the full length, header included.
        headerEncoder.messageLength(length);
        final MessageHeaderDecoder header = new MessageHeaderDecoder().wrap(received, 0);
        // The body is read from offset 28, right after the header.
        final QuoteDecoder quote = new QuoteDecoder().wrap(received, 28, QuoteEncoder.BLOCK_LENGTH, 19457);

        // Each class copies in two ways: into a new DirectBuffer from header and decoder, and into
        // a given ByteBuffer from the header alone.
        final DirectBuffer copy = SbeUtils.copy(header, quote);
        final DirectBuffer builderCopy = com.pelsalix.mfapi.enterprise.api.sbe.SbeUtils.copy(header, quote);
        final ByteBuffer destination = ByteBuffer.allocateDirect(256);
        SbeUtils.copy(header, destination);
        final ByteBuffer builderDestination = ByteBuffer.allocateDirect(256);
        com.pelsalix.mfapi.enterprise.api.sbe.SbeUtils.copy(header, builderDestination);

        // All four results must hold the body alone, exactly one Quote block long from offset 0,
        // and decode back to the fields written. For the ByteBuffer copies, the limit marks where
        // the body ends.
        for (final DirectBuffer body : new DirectBuffer[]{copy, builderCopy,
                new UnsafeBuffer(destination, 0, destination.limit()),
                new UnsafeBuffer(builderDestination, 0, builderDestination.limit())}) {
            assertEquals(QuoteEncoder.BLOCK_LENGTH, body.capacity());
            final QuoteDecoder copied = new QuoteDecoder().wrap(body, 0, QuoteEncoder.BLOCK_LENGTH, 19457);
            assertEquals(42, copied.quoteReqID());
            assertEquals("EURUSD", copied.symbol());
        }
    }
}
