package com.pelsalix.mfapi.enterprise.api.sbe;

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

/**
 * Static helpers between Java values and the SBE mantissa/exponent composites, where value =
 * mantissa × 10^exponent, plus copying of whole messages.
 */
public final class SbeUtils {

  /**
   * Holds the string "0".
   */
  public static final String NULL_STRING_VALUE = String.valueOf(0);

  private SbeUtils() {
    // no-op
  }

  /**
   * @param value value to check
   * @param nullValue value to return if 'value' is null
   * @return if value is null, return nullValue, else return value
   */
  public static <T> T getOr(T value, T nullValue) {
    return value == null ? nullValue : value;
  }

  /**
   * Populate mantissa and exponent encoder with mantissa and exponent
   *
   * @param encoder Price or Amt encoder
   * @param mantissa Mantissa of value
   * @param exponent Exponent of value
   */
  public static void populateDecimalQtyNullEncoder(DecimalQtyNULLEncoder encoder, long mantissa, int exponent) {
    // The exponent is narrowed to a byte, so only -128..127 survive; 200 would become -56.
    encoder
        .mantissa(mantissa)
        .exponent((byte) exponent);
  }

  /**
   * Populate mantissa and exponent encoder with null value
   *
   * @param encoder Price or Amt encoder
   */
  public static void populateDecimalQtyNullEncoderWithNullValue(DecimalQtyNULLEncoder encoder) {
    // Writes the type's own null sentinels into both fields so decoders read the quantity as
    // absent.
    encoder
        .mantissa(DecimalQtyNULLEncoder.mantissaNullValue())
        .exponent(DecimalQtyNULLEncoder.exponentNullValue());
  }

  /**
   * Populate mantissa and exponent encoder with null value
   *
   * @param encoder Price or Amt encoder
   */
  public static void populatePriceNullEncoderWithNullValue(PriceNULLEncoder encoder) {
    encoder
        .mantissa(PriceNULLEncoder.mantissaNullValue())
        .exponent(PriceNULLEncoder.exponentNullValue());
  }

  /**
   * Populate mantissa and exponent encoder with mantissa and exponent
   *
   * @param encoder Price or Amt encoder
   * @param mantissa Mantissa of value
   * @param exponent Exponent of value
   */
  public static void populatePriceNullEncoder(PriceNULLEncoder encoder, long mantissa, int exponent) {
    encoder
        .mantissa(mantissa)
        .exponent((byte) exponent);
  }

  /**
   * Populate mantissa and exponent encoder with mantissa and exponent
   *
   * @param encoder Price or Amt encoder
   * @param price BigDecimal to encode
   */
  public static void populatePriceNullEncoder(PriceNULLEncoder encoder, BigDecimal price) {

    if (price == null) {
      encoder
          .mantissa(PriceNULLEncoder.mantissaNullValue())
          .exponent(PriceNULLEncoder.exponentNullValue());
    }
    else {
      // Mantissa is the unscaled value and exponent the negated scale: 1.2345 gives 12345 and -4,
      // 1.5E+3 (scale -3) gives 15 and 3. The unscaled value must fit in a long and the scale in a
      // byte.
      encoder
          .mantissa(price.unscaledValue().longValue())
          .exponent((byte) -(price.scale()));
    }
  }

  /**
   * Populate mantissa and exponent encoder with mantissa and exponent
   *
   * @param encoder Price or Amt encoder
   * @param quantity BigDecimal to encode
   */
  public static void populateDecimalQtyNullEncoder(DecimalQtyNULLEncoder encoder,
                                                   BigDecimal quantity) {

    if (quantity == null) {
      encoder.mantissa(DecimalQtyNULLEncoder.mantissaNullValue())
             .exponent(DecimalQtyNULLEncoder.exponentNullValue());
    }
    else {
      // Same mapping as for prices: 0.50 gives mantissa 50 and exponent -2, because trailing zeros
      // are kept, not stripped.
      encoder.mantissa(quantity.unscaledValue().longValue())
             .exponent((byte) -(quantity.scale()));
    }
  }

  /**
   * Copy PriceNULLDecoder to PriceNULLEncoder
   * @param source PriceNULLDecoder to copy from
   * @param destination PriceNULLEncoder to copy to
   */
  public static void copyPrice(PriceNULLDecoder source, PriceNULLEncoder destination) {
    // Copies the raw pair, so a null sentinel in the source stays null in the destination.
    destination
        .mantissa(source.mantissa())
        .exponent(source.exponent());
  }

  /**
   * Copy DecimalQtyNULLDecoder to DecimalQtyNULLEncoder
   * @param source DecimalQtyNULLDecoder to copy from
   * @param destination DecimalQtyNULLEncoder to copy to
   */
  public static void copyDecimalQty(DecimalQtyNULLDecoder source, DecimalQtyNULLEncoder destination) {
    destination
        .mantissa(source.mantissa())
        .exponent(source.exponent());
  }

  /**
   * Number of days since Epoch (1 Jan 1970)
   * @param localDate LocalDate to encode
   * @return number of days since Epoch
   */
  public static int getDaysSinceEpoch(LocalDate localDate) {
    // Dates before the epoch come out negative.
    return (int) localDate.toEpochDay();
  }

  /**
   * Convert DecimalQtyNULLDecoder to double
   * @param decoder DecimalQtyNULLDecoder to be converted
   * @return converted double
   */
  public static double convertToDouble(DecimalQtyNULLDecoder decoder){
    // Approximate, e.g. 12345 with exponent -4 gives about 1.2345. The null sentinel is converted
    // like any other pair, so callers must test for it first.
    return decoder.mantissa() * Math.pow(10, decoder.exponent());
  }

  /**
   * Convert DecimalQtyNULLDecoder to BigDecimal
   * @param decoder DecimalQtyNULLDecoder to be converted
   * @return converted BigDecimal
   */
  public static BigDecimal convertToBD(DecimalQtyNULLDecoder decoder){
    // Exact inverse of the encoding: mantissa 12345 with exponent -4 gives 1.2345 with scale 4.
    return BigDecimal.valueOf(decoder.mantissa(), -decoder.exponent());
  }

  /**
   * Convert PriceNULLDecoder to double
   * @param decoder PriceNULLDecoder to be converted
   * @return converted double
   */
  public static double convertToDouble(PriceNULLDecoder decoder){
    return decoder.mantissa() * Math.pow(10, decoder.exponent());
  }

  /**
   * Convert PriceNULLDecoder to BigDecimal
   * @param decoder PriceNULLDecoder to be converted
   * @return converted BigDecimal
   */
  public static BigDecimal convertToBD(PriceNULLDecoder decoder){
    return BigDecimal.valueOf(decoder.mantissa(), -decoder.exponent());
  }

  /**
   * Convert Clock to nanoseconds
   * @param clock clock to be converted
   * @return converted nanoseconds
   */
  public static long convertToNanos(Clock clock){
    // Millisecond precision only: 1234 ms becomes 1,234,000,000 ns, never finer.
    return TimeUnit.MILLISECONDS.toNanos(clock.millis());
  }

  /**
   * Copies message represented by decoderFlyweight to a new buffer
   */
  public static DirectBuffer copy(MessageHeaderDecoder messageHeaderDecoder, DecoderFlyweight messageDecoder) {
    // The length check guards the int casts below, including the allocation size.
    // only the body is copied, so the 28-byte header is left out of the length
    long messageLength = messageHeaderDecoder.messageLength() - MessageHeaderDecoder.ENCODED_LENGTH;
    if (messageLength > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Message length is greater than Integer.MAX_VALUE. Too large to copy. [actual=" + messageLength + "]");
    }
    // A fresh direct buffer per call, sized exactly to the body. Bytes are read from
    // messageDecoder's buffer at the header decoder's offset, so both must wrap the same buffer.
    UnsafeBuffer unsafeBuffer = new UnsafeBuffer(ByteBuffer.allocateDirect((int) messageLength));
    // the message body starts 28 bytes after the header offset
    unsafeBuffer.putBytes(0, messageDecoder.buffer(), messageHeaderDecoder.offset() + MessageHeaderDecoder.ENCODED_LENGTH, (int) messageLength);
    return unsafeBuffer;
  }

  /**
   * Copies message represented by decoderFlyweight to a ByteBuffer
   * @param messageHeaderDecoder header decoder of the message to copy
   * @param destination destination ByteBuffer, will reset position and limit and return destination pointing to copied data
   */
  public static void copy(MessageHeaderDecoder messageHeaderDecoder, ByteBuffer destination) {
    // only the body is copied, so the 28-byte header is left out of the length
    long messageLength = messageHeaderDecoder.messageLength() - MessageHeaderDecoder.ENCODED_LENGTH;
    if (messageLength > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Message length is greater than Integer.MAX_VALUE. Too large to copy. [actual=" + messageLength + "]");
    }
    // The destination is reused from position 0 with its full capacity; put throws
    // BufferOverflowException if the message is longer than that.
    destination.position(0);
    destination.limit(destination.capacity());
    ByteBuffer sourceByteBuffer = messageHeaderDecoder.buffer().byteBuffer();
    int oldPosition = sourceByteBuffer.position();
    int oldLimit = sourceByteBuffer.limit();
    // Same 28-byte offset as the DirectBuffer copy; the limit makes put take exactly messageLength
    // bytes.
    sourceByteBuffer.position(messageHeaderDecoder.offset() + MessageHeaderDecoder.ENCODED_LENGTH);
    sourceByteBuffer.limit(sourceByteBuffer.position() + (int) messageLength);
    destination.put(sourceByteBuffer);
    // After flip the destination runs from 0 to the copied length.
    destination.flip();
    // Limit is restored before position, since setting a position beyond the current limit throws;
    // this leaves the shared view as other readers expect.
    sourceByteBuffer.limit(oldLimit);
    sourceByteBuffer.position(oldPosition);
  }
}
