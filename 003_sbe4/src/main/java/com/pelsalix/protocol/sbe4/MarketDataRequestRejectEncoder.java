/*
 * Writes a market data request reject message into an Agrona buffer as little-endian binary. The
 * layout is a 5-byte root block, then a repeating group of 28-byte hop entries, then a UTF-8 text
 * field with a length prefix. The encoder is a reusable flyweight: wrap or wrapAndApplyHeader
 * points it at a buffer position, fixed fields are written at known offsets from there, and a
 * shared limit marks where the next variable-length section goes. The hop encoder and the text
 * writers both append at that limit and advance it, so calls must follow the layout order: root
 * fields, then noHopsCount and next for each entry, then text. Static accessors report each
 * field's id, offset, length, presence and value range.
 */
package com.pelsalix.protocol.sbe4;

import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;
import org.agrona.sbe.MessageEncoderFlyweight;

@SuppressWarnings("all")
public final class MarketDataRequestRejectEncoder implements MessageEncoderFlyweight
{
    /**
     * Bytes in the root block: 4 for mDReqID at body offset 0 plus 1 for mDReqRejReason at body
     * offset 4.
     */
    public static final int BLOCK_LENGTH = 5;
    public static final int TEMPLATE_ID = 202;
    public static final int SCHEMA_ID = 5;
    public static final int SCHEMA_VERSION = 19457;
    public static final String SEMANTIC_VERSION = "MF-FIX5.0SP2";
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    /**
     * Always this instance; the text writers read and advance the limit through it, as the hop
     * encoder does through its own parentMessage.
     */
    private final MarketDataRequestRejectEncoder parentMessage = this;
    private MutableDirectBuffer buffer;
    /**
     * Start of the body, after any message header; the fixed-field setters write relative to it.
     */
    private int offset;
    /**
     * Set together with offset in wrap; appendTo decodes from this position.
     */
    private int initialOffset;
    /**
     * Absolute buffer position just past everything written so far; the group header, each group
     * entry and the text are placed here and then push it forward.
     */
    private int limit;

    public int sbeBlockLength()
    {
        return BLOCK_LENGTH;
    }

    public int sbeTemplateId()
    {
        return TEMPLATE_ID;
    }

    public int sbeSchemaId()
    {
        return SCHEMA_ID;
    }

    public int sbeSchemaVersion()
    {
        return SCHEMA_VERSION;
    }

    public String sbeSemanticType()
    {
        return "Y";
    }

    public MutableDirectBuffer buffer()
    {
        return buffer;
    }

    public int offset()
    {
        return offset;
    }

    public int initialOffset()
    {
        return initialOffset;
    }

    /**
     * Points the encoder at offset and sets the limit just past the root block, so with offset 100
     * the limit becomes 105 and the next group or text starts there.
     */
    public MarketDataRequestRejectEncoder wrap(final MutableDirectBuffer buffer, final int offset)
    {
        if (buffer != this.buffer)
        {
            this.buffer = buffer;
        }
        this.initialOffset = offset;
        this.offset = offset;
        limit(offset + BLOCK_LENGTH);

        return this;
    }

    /**
     * Writes the message header at offset with this message's block length, template id, schema id
     * and version, then wraps the body right after it, so offset() ends up at offset plus the
     * header's encoded length.
     */
    public MarketDataRequestRejectEncoder wrapAndApplyHeader(
        final MutableDirectBuffer buffer, final int offset, final MessageHeaderEncoder headerEncoder)
    {
        headerEncoder
            .wrap(buffer, offset)
            .blockLength(BLOCK_LENGTH)
            .templateId(TEMPLATE_ID)
            .schemaId(SCHEMA_ID)
            .version(SCHEMA_VERSION);

        return wrap(buffer, offset + MessageHeaderEncoder.ENCODED_LENGTH);
    }

    /**
     * Bytes from the start of the body to the current limit, not counting any message header; with
     * wrap at 0, two hop entries and 3 text bytes this is 5 + 4 + 2*28 + 2 + 3 = 70.
     */
    public int encodedLength()
    {
        return limit - offset;
    }

    public int limit()
    {
        return limit;
    }

    public void limit(final int limit)
    {
        this.limit = limit;
    }

    public static int mDReqIDId()
    {
        return 262;
    }

    public static int mDReqIDSinceVersion()
    {
        return 0;
    }

    public static int mDReqIDEncodingOffset()
    {
        return 0;
    }

    public static int mDReqIDEncodingLength()
    {
        return 4;
    }

    public static String mDReqIDMetaAttribute(final MetaAttribute metaAttribute)
    {
        if (MetaAttribute.PRESENCE == metaAttribute)
        {
            return "required";
        }

        return "";
    }

    public static long mDReqIDNullValue()
    {
        return 0xffffffffL;
    }

    public static long mDReqIDMinValue()
    {
        return 0x0L;
    }

    public static long mDReqIDMaxValue()
    {
        return 0xfffffffeL;
    }

    /**
     * Stores the low 32 bits of value at body offset 0; nothing checks the range, so anything
     * above 0xffffffff loses its high bits.
     */
    public MarketDataRequestRejectEncoder mDReqID(final long value)
    {
        buffer.putInt(offset + 0, (int)value, BYTE_ORDER);
        return this;
    }


    public static int mDReqRejReasonId()
    {
        return 281;
    }

    public static int mDReqRejReasonSinceVersion()
    {
        return 0;
    }

    public static int mDReqRejReasonEncodingOffset()
    {
        return 4;
    }

    public static int mDReqRejReasonEncodingLength()
    {
        return 1;
    }

    public static String mDReqRejReasonMetaAttribute(final MetaAttribute metaAttribute)
    {
        if (MetaAttribute.PRESENCE == metaAttribute)
        {
            return "required";
        }

        return "";
    }

    /**
     * Writes the enum's byte code at body offset 4; value must be non-null because its value() is
     * called.
     */
    public MarketDataRequestRejectEncoder mDReqRejReason(final MDReqRejReason value)
    {
        buffer.putByte(offset + 4, value.value());
        return this;
    }

    /**
     * A single group encoder is reused by this message encoder, so each noHopsCount call resets
     * its count, index and header position.
     */
    private final NoHopsEncoder noHops = new NoHopsEncoder(this);

    public static long noHopsId()
    {
        return 20627;
    }

    /**
     * Writes the group header at the current limit and returns the group encoder; call next() once
     * per entry before setting that entry's fields. This must come after the root fields and
     * before text, because both this and text append at the limit.
     */
    public NoHopsEncoder noHopsCount(final int count)
    {
        noHops.wrap(buffer, count);
        return noHops;
    }

    /**
     * Writes hop entries as a 4-byte header holding the entry block length and the count, followed
     * by 28-byte entries laid end to end from the parent's limit.
     */
    public static final class NoHopsEncoder
    {
        public static final int HEADER_SIZE = 4;
        private final MarketDataRequestRejectEncoder parentMessage;
        private MutableDirectBuffer buffer;
        /**
         * Count announced in the header; next() refuses to go past it.
         */
        private int count;
        /**
         * Number of entries started with next() since the last wrap.
         */
        private int index;
        /**
         * Absolute start of the current entry; the field setters write relative to it, so they
         * only land correctly after next().
         */
        private int offset;
        /**
         * Parent limit at wrap time, where the group header sits; resetCountToIndex patches the
         * count at initialLimit + 2.
         */
        private int initialLimit;

        NoHopsEncoder(final MarketDataRequestRejectEncoder parentMessage)
        {
            this.parentMessage = parentMessage;
        }

        /**
         * Rejects counts outside 0 to 65534, then writes the header as two little-endian shorts:
         * block length 28 at limit and count at limit + 2. It then moves the parent limit 4 bytes
         * on. With limit 5 and count 2 the header fills bytes 5 to 8 and the limit becomes 9; a
         * count of 0 still writes the header.
         */
        public void wrap(final MutableDirectBuffer buffer, final int count)
        {
            if (count < 0 || count > 65534)
            {
                throw new IllegalArgumentException("count outside allowed range: count=" + count);
            }

            if (buffer != this.buffer)
            {
                this.buffer = buffer;
            }

            index = 0;
            this.count = count;
            final int limit = parentMessage.limit();
            initialLimit = limit;
            parentMessage.limit(limit + HEADER_SIZE);
            buffer.putShort(limit + 0, (short)sbeBlockLength(), BYTE_ORDER);
            buffer.putShort(limit + 2, (short)count, BYTE_ORDER);
        }

        /**
         * Claims the next 28 bytes at the parent limit for one entry and advances the limit.
         * Continuing the example, the first call gives offset 9 and limit 37 and the second gives
         * offset 37 and limit 65. A third call throws NoSuchElementException because index has
         * reached count.
         */
        public NoHopsEncoder next()
        {
            if (index >= count)
            {
                throw new java.util.NoSuchElementException();
            }

            offset = parentMessage.limit();
            parentMessage.limit(offset + sbeBlockLength());
            ++index;

            return this;
        }

        /**
         * Rewrites the header count to the number of next() calls so far, for when fewer entries
         * were written than announced; with count 5 and three next() calls the header then holds
         * 3. The limit is left alone because only started entries advanced it.
         */
        public int resetCountToIndex()
        {
            count = index;
            buffer.putShort(initialLimit + 2, (short)count, BYTE_ORDER);

            return count;
        }

        public static int countMinValue()
        {
            return 0;
        }

        public static int countMaxValue()
        {
            return 65534;
        }

        public static int sbeHeaderSize()
        {
            return HEADER_SIZE;
        }

        public static int sbeBlockLength()
        {
            return 28;
        }

        public static int hopRefIDId()
        {
            return 20630;
        }

        public static int hopRefIDSinceVersion()
        {
            return 0;
        }

        public static int hopRefIDEncodingOffset()
        {
            return 0;
        }

        public static int hopRefIDEncodingLength()
        {
            return 4;
        }

        public static String hopRefIDMetaAttribute(final MetaAttribute metaAttribute)
        {
            if (MetaAttribute.PRESENCE == metaAttribute)
            {
                return "required";
            }

            return "";
        }

        public static long hopRefIDNullValue()
        {
            return 0xffffffffL;
        }

        public static long hopRefIDMinValue()
        {
            return 0x0L;
        }

        public static long hopRefIDMaxValue()
        {
            return 0xfffffffeL;
        }

        /**
         * Writes the low 32 bits of value at entry bytes 0 to 3.
         */
        public NoHopsEncoder hopRefID(final long value)
        {
            buffer.putInt(offset + 0, (int)value, BYTE_ORDER);
            return this;
        }


        public static int hopSendingTimeId()
        {
            return 20629;
        }

        public static int hopSendingTimeSinceVersion()
        {
            return 0;
        }

        public static int hopSendingTimeEncodingOffset()
        {
            return 4;
        }

        public static int hopSendingTimeEncodingLength()
        {
            return 8;
        }

        public static String hopSendingTimeMetaAttribute(final MetaAttribute metaAttribute)
        {
            if (MetaAttribute.PRESENCE == metaAttribute)
            {
                return "optional";
            }

            return "";
        }

        public static long hopSendingTimeNullValue()
        {
            return 0x0L;
        }

        public static long hopSendingTimeMinValue()
        {
            return 0x0L;
        }

        public static long hopSendingTimeMaxValue()
        {
            return 0xfffffffffffffffeL;
        }

        /**
         * Entry bytes 4 to 11; 0 is this field's null value as well as its minimum.
         */
        public NoHopsEncoder hopSendingTime(final long value)
        {
            buffer.putLong(offset + 4, value, BYTE_ORDER);
            return this;
        }


        public static int hopNetworkTimeId()
        {
            return 20006;
        }

        public static int hopNetworkTimeSinceVersion()
        {
            return 0;
        }

        public static int hopNetworkTimeEncodingOffset()
        {
            return 12;
        }

        public static int hopNetworkTimeEncodingLength()
        {
            return 8;
        }

        public static String hopNetworkTimeMetaAttribute(final MetaAttribute metaAttribute)
        {
            if (MetaAttribute.PRESENCE == metaAttribute)
            {
                return "optional";
            }

            return "";
        }

        public static long hopNetworkTimeNullValue()
        {
            return 0x0L;
        }

        public static long hopNetworkTimeMinValue()
        {
            return 0x0L;
        }

        public static long hopNetworkTimeMaxValue()
        {
            return 0xfffffffffffffffeL;
        }

        /**
         * Entry bytes 12 to 19, directly after hopSendingTime.
         */
        public NoHopsEncoder hopNetworkTime(final long value)
        {
            buffer.putLong(offset + 12, value, BYTE_ORDER);
            return this;
        }


        public static int hopArrivalTimeId()
        {
            return 20007;
        }

        public static int hopArrivalTimeSinceVersion()
        {
            return 0;
        }

        public static int hopArrivalTimeEncodingOffset()
        {
            return 20;
        }

        public static int hopArrivalTimeEncodingLength()
        {
            return 8;
        }

        public static String hopArrivalTimeMetaAttribute(final MetaAttribute metaAttribute)
        {
            if (MetaAttribute.PRESENCE == metaAttribute)
            {
                return "optional";
            }

            return "";
        }

        public static long hopArrivalTimeNullValue()
        {
            return 0x0L;
        }

        public static long hopArrivalTimeMinValue()
        {
            return 0x0L;
        }

        public static long hopArrivalTimeMaxValue()
        {
            return 0xfffffffffffffffeL;
        }

        /**
         * Entry bytes 20 to 27, which fill out the 28-byte entry.
         */
        public NoHopsEncoder hopArrivalTime(final long value)
        {
            buffer.putLong(offset + 20, value, BYTE_ORDER);
            return this;
        }

    }

    public static int textId()
    {
        return 58;
    }

    public static String textCharacterEncoding()
    {
        return java.nio.charset.StandardCharsets.UTF_8.name();
    }

    public static String textMetaAttribute(final MetaAttribute metaAttribute)
    {
        if (MetaAttribute.PRESENCE == metaAttribute)
        {
            return "required";
        }

        return "";
    }

    public static int textHeaderLength()
    {
        return 2;
    }

    /**
     * Appends a 2-byte little-endian length and then length bytes copied from src at the current
     * limit, and advances the limit by length + 2.
     */
    public MarketDataRequestRejectEncoder putText(final DirectBuffer src, final int srcOffset, final int length)
    {
        if (length > 65534)
        {
            throw new IllegalStateException("length > maxValue for type: " + length);
        }

        final int headerLength = 2;
        final int limit = parentMessage.limit();
        parentMessage.limit(limit + headerLength + length);
        buffer.putShort(limit, (short)length, BYTE_ORDER);
        buffer.putBytes(limit + headerLength, src, srcOffset, length);

        return this;
    }

    /**
     * Same layout as the DirectBuffer overload, copying from a byte array instead.
     */
    public MarketDataRequestRejectEncoder putText(final byte[] src, final int srcOffset, final int length)
    {
        if (length > 65534)
        {
            throw new IllegalStateException("length > maxValue for type: " + length);
        }

        final int headerLength = 2;
        final int limit = parentMessage.limit();
        parentMessage.limit(limit + headerLength + length);
        buffer.putShort(limit, (short)length, BYTE_ORDER);
        buffer.putBytes(limit + headerLength, src, srcOffset, length);

        return this;
    }


    /**
     * Encodes value as UTF-8 and writes it at the limit behind a 2-byte length; null and empty
     * both give length 0, so the length prefix is written either way. The 65534 check counts
     * encoded bytes, not characters, so 'é' counts as 2. For "abc" at limit 65 the length goes at
     * 65, the bytes at 67 to 69, and the limit becomes 70.
     */
    public MarketDataRequestRejectEncoder text(final String value)
    {
        final byte[] bytes = (null == value || value.isEmpty()) ? org.agrona.collections.ArrayUtil.EMPTY_BYTE_ARRAY : value.getBytes(java.nio.charset.StandardCharsets.UTF_8);

        if (bytes.length > 65534)
        {
            throw new IllegalStateException("length > maxValue for type: " + bytes.length);
        }

        final int headerLength = 2;
        final int limit = parentMessage.limit();
        parentMessage.limit(limit + headerLength + bytes.length);
        buffer.putShort(limit, (short)bytes.length, BYTE_ORDER);
        buffer.putBytes(limit + headerLength, bytes, 0, bytes.length);

        return this;
    }

    /**
     * Empty when never wrapped; otherwise the decoded contents of the buffer.
     */
    public String toString()
    {
        if (null == buffer)
        {
            return "";
        }

        return appendTo(new StringBuilder()).toString();
    }

    /**
     * Reads the bytes back through a new decoder wrapped at initialOffset with this schema's block
     * length and version, so fields not yet written show whatever bytes the buffer already held.
     * Each call allocates its own decoder.
     */
    public StringBuilder appendTo(final StringBuilder builder)
    {
        if (null == buffer)
        {
            return builder;
        }

        final MarketDataRequestRejectDecoder decoder = new MarketDataRequestRejectDecoder();
        decoder.wrap(buffer, initialOffset, BLOCK_LENGTH, SCHEMA_VERSION);

        return decoder.appendTo(builder);
    }
}
