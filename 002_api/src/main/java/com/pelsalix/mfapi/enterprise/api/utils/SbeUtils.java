/*
 * Converts between Java values and SBE price and quantity composites, each a long mantissa with a
 * byte exponent, and copies a decoded message body out of its source buffer. Encoder helpers write
 * a given pair, derive it from a BigDecimal, or write the generated null sentinels, while decoder
 * helpers rebuild a double or BigDecimal from the pair. Both copy methods subtract the header size
 * from the header's messageLength, which counts the header too.
 */
package com.pelsalix.mfapi.enterprise.api.utils;

import com.pelsalix.protocol.sbe4.DecimalQtyNULLDecoder;
import com.pelsalix.protocol.sbe4.DecimalQtyNULLEncoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.PriceNULLDecoder;
import com.pelsalix.protocol.sbe4.PriceNULLEncoder;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.agrona.DirectBuffer;
import org.agrona.concurrent.UnsafeBuffer;
import org.agrona.sbe.DecoderFlyweight;

public final class SbeUtils {
    public static final String NULL_STRING_VALUE = String.valueOf(0);

    private SbeUtils() {

    }

    /**
     * Returns the fallback only for null: getOr(null, 5) gives 5 and getOr(3, 5) gives 3.
     */
    public static <T> T getOr(final T value, final T nullValue) {
        return value == null ? nullValue : value;
    }

    public static void populateDecimalQtyNullEncoder(final DecimalQtyNULLEncoder decimalQtyNULLEncoder, final long mantissa, final int exponent) {
        // The exponent is narrowed to a byte; for 1.25 pass mantissa 125 and exponent -2.
        decimalQtyNULLEncoder.mantissa(mantissa).exponent((byte) exponent);
    }

    public static void populateDecimalQtyNullEncoderWithNullValue(final DecimalQtyNULLEncoder decimalQtyNULLEncoder) {
        // Writes the generated null sentinels to both fields so a decoder sees no quantity.
        decimalQtyNULLEncoder.mantissa(DecimalQtyNULLEncoder.mantissaNullValue()).exponent(DecimalQtyNULLEncoder.exponentNullValue());
    }

    public static void populatePriceNullEncoderWithNullValue(final PriceNULLEncoder priceNULLEncoder) {
        priceNULLEncoder.mantissa(PriceNULLEncoder.mantissaNullValue()).exponent(PriceNULLEncoder.exponentNullValue());
    }

    public static void populatePriceNullEncoder(final PriceNULLEncoder priceNULLEncoder, final long mantissa, final int exponent) {
        priceNULLEncoder.mantissa(mantissa).exponent((byte) exponent);
    }

    public static void populatePriceNullEncoder(final PriceNULLEncoder priceNULLEncoder, final BigDecimal price) {
        if (price == null) {
            priceNULLEncoder.mantissa(PriceNULLEncoder.mantissaNullValue()).exponent(PriceNULLEncoder.exponentNullValue());
        } else {
            // The scale is negated into the exponent: 12.345 (unscaled 12345, scale 3) gives
            // mantissa 12345 and exponent -3.
            priceNULLEncoder.mantissa(price.unscaledValue().longValue()).exponent((byte) -price.scale());
        }
    }

    public static void populateDecimalQtyNullEncoder(final DecimalQtyNULLEncoder decimalQtyNULLEncoder, final BigDecimal quantity) {
        if (quantity == null) {
            decimalQtyNULLEncoder.mantissa(DecimalQtyNULLEncoder.mantissaNullValue()).exponent(DecimalQtyNULLEncoder.exponentNullValue());
        } else {
            // Likewise 5E+2, unscaled 5 with scale -2, gives mantissa 5 and exponent 2.
            decimalQtyNULLEncoder.mantissa(quantity.unscaledValue().longValue()).exponent((byte) -quantity.scale());
        }
    }

    public static void copyPrice(final PriceNULLDecoder source, final PriceNULLEncoder destination) {
        // Raw fields are copied, so a null sentinel in the source stays a null sentinel in the
        // destination.
        destination.mantissa(source.mantissa()).exponent(source.exponent());
    }

    public static void copyDecimalQty(final DecimalQtyNULLDecoder source, final DecimalQtyNULLEncoder destination) {
        destination.mantissa(source.mantissa()).exponent(source.exponent());
    }

    public static int getDaysSinceEpoch(final LocalDate localDate) {
        return (int) localDate.toEpochDay();
    }

    public static double convertToDouble(final DecimalQtyNULLDecoder decimalQtyNULLDecoder) {
        // Mantissa 12345 with exponent -3 gives about 12.345, and the double may be inexact.
        return decimalQtyNULLDecoder.mantissa() * Math.pow(10, decimalQtyNULLDecoder.exponent());
    }

    public static BigDecimal convertToBD(final DecimalQtyNULLDecoder decimalQtyNULLDecoder) {
        // Negating the exponent gives the scale, so mantissa 12345 and exponent -3 yield exactly
        // 12.345, reversing the BigDecimal encoders.
        return BigDecimal.valueOf(decimalQtyNULLDecoder.mantissa(), -decimalQtyNULLDecoder.exponent());
    }

    public static double convertToDouble(final PriceNULLDecoder priceNULLDecoder) {
        return priceNULLDecoder.mantissa() * Math.pow(10, priceNULLDecoder.exponent());
    }

    public static BigDecimal convertToBD(final PriceNULLDecoder priceNULLDecoder) {
        return BigDecimal.valueOf(priceNULLDecoder.mantissa(), -priceNULLDecoder.exponent());
    }

    public static long convertToNanos(final Clock clock) {
        // Only millisecond precision survives: 1500 ms becomes 1,500,000,000 ns.
        return TimeUnit.MILLISECONDS.toNanos(clock.millis());
    }

    /**
     * Returns a newly allocated direct buffer sized to the body alone, so it does not change when
     * the source buffer is later reused.
     */
    public static DirectBuffer copy(final MessageHeaderDecoder messageHeaderDecoder, final DecoderFlyweight messageDecoder) {
        // only the body is copied, so the 28-byte header is left out of the length
        final long messageLength = messageHeaderDecoder.messageLength() - MessageHeaderDecoder.ENCODED_LENGTH;

        if (messageLength > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Message length is greater than Integer.MAX_VALUE. Too large to copy. [actual=" + messageLength + "]");
        }

        // message body starts 28 bytes past the header offset
        final DirectBuffer sourceBuffer = messageDecoder.buffer();
        final int bodyOffset = messageHeaderDecoder.offset() + MessageHeaderDecoder.ENCODED_LENGTH;
        final long availableLength = (long) sourceBuffer.capacity() - bodyOffset;

        // A negative length means messageLength was below the header size, and both bad cases fail
        // before anything is allocated.
        if (messageLength < 0 || messageLength > availableLength) {
            throw new IllegalArgumentException("Message length exceeds the bytes available in the source buffer. [actual=" + messageLength + ", available=" + availableLength + "]");
        }

        final UnsafeBuffer unsafeBuffer = new UnsafeBuffer(ByteBuffer.allocateDirect((int) messageLength));
        unsafeBuffer.putBytes(0, sourceBuffer, bodyOffset, (int) messageLength);
        return unsafeBuffer;

    }

    /**
     * Needs the decoder's buffer to wrap a ByteBuffer, and destination must have room for the body
     * or put throws BufferOverflowException. On return destination has position 0 and a limit
     * equal to the body length.
     */
    public static void copy(final MessageHeaderDecoder messageHeaderDecoder, final ByteBuffer destination) {
        // only the body is copied, so the 28-byte header is left out of the length
        final long messageLength = messageHeaderDecoder.messageLength() - MessageHeaderDecoder.ENCODED_LENGTH;

        if (messageLength > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Message length is greater than Integer.MAX_VALUE. Too large to copy. [actual=" + messageLength + "]");
        }

        destination.position(0);
        destination.limit(destination.capacity());

        final ByteBuffer sourceByteBuffer = messageHeaderDecoder.buffer().byteBuffer();
        // These are saved because the next steps narrow the source to the body window and must be
        // undone for the caller.
        final int sourcePositionPrev = sourceByteBuffer.position();
        final int sourceLimitPrev = sourceByteBuffer.limit();

        sourceByteBuffer.position(messageHeaderDecoder.offset() + MessageHeaderDecoder.ENCODED_LENGTH);
        // Limiting to position plus body length makes put transfer exactly the body.
        sourceByteBuffer.limit(sourceByteBuffer.position() + (int) messageLength);
        destination.put(sourceByteBuffer);
        destination.flip();

        // Restoring the limit first avoids setting a position beyond the narrowed limit, which
        // ByteBuffer rejects.
        sourceByteBuffer.limit(sourceLimitPrev);
        sourceByteBuffer.position(sourcePositionPrev);
    }
}
