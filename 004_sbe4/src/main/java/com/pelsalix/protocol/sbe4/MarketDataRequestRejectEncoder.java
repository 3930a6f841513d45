package com.pelsalix.protocol.sbe4;

import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;
import org.agrona.sbe.MessageEncoderFlyweight;

/**
 * Encodes a market data request reject as a 5-byte fixed block (mDReqID at 0, reason code at 4),
 * then the NoHops group, then the length-prefixed text. Each variable part is written at the
 * current limit and moves the limit forward. Call noHopsCount, the hops and then text in that
 * order; calling text first would place the group after it.
 */
@SuppressWarnings("all")
public final class MarketDataRequestRejectEncoder
    implements MessageEncoderFlyweight
{
    public static final int BLOCK_LENGTH = 5;
    public static final int TEMPLATE_ID = 202;
    public static final int SCHEMA_ID = 5;
    public static final int SCHEMA_VERSION = 18945;
    public static final String SEMANTIC_VERSION = "MF-FIX5.0SP2";
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    /**
     * Lets the text writers below share the message's limit in the same way the group encoder does
     * through its parent reference.
     */
    private final MarketDataRequestRejectEncoder parentMessage = this;
    private MutableDirectBuffer buffer;
    private int initialOffset;
    private int offset;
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

    public int initialOffset()
    {
        return initialOffset;
    }

    public int offset()
    {
        return offset;
    }

    /**
     * The limit restarts just past the 5-byte block. Re-wrapping a half-written message therefore
     * drops anything already appended after the block.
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
     * The body starts at offset + 28. encodedLength and the toString read-back both start at the
     * body, so they leave out the header.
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

        // message header occupies 28 bytes
        return wrap(buffer, offset + 28);
    }

    /**
     * Counts body bytes only. Example: block 5, group header 2, two hops of 28, text header 2 and
     * 10 text bytes give 5 + 2 + 56 + 2 + 10 = 75.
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
     * Only the low 32 bits are written, little-endian, so larger values are truncated. 0xffffffff
     * is this field's null value, so real ids stop at 0xfffffffe.
     */
    public MarketDataRequestRejectEncoder mDReqID(final long value)
    {
        buffer.putInt(offset + 0, (int)value, java.nio.ByteOrder.LITTLE_ENDIAN);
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
     * Stores the single byte returned by value.value() at body offset 4.
     */
    public MarketDataRequestRejectEncoder mDReqRejReason(final MDReqRejReason value)
    {
        buffer.putByte(offset + 4, value.value());
        return this;
    }


    private final NoHopsEncoder noHops = new NoHopsEncoder(this);

    public static long noHopsId()
    {
        return 20627;
    }

    /**
     * Writes the group header at the current limit and returns the one shared group encoder. A
     * count of 0 still writes the 2-byte header.
     */
    public NoHopsEncoder noHopsCount(final int count)
    {
        noHops.wrap(buffer, count);
        return noHops;
    }

    /**
     * One instance serves every hop entry. Each entry is 28 bytes: hopRefID at 0, then three
     * 8-byte times at 4, 12 and 20.
     */
    public static final class NoHopsEncoder
    {
        public static final int HEADER_SIZE = 2;
        private final MarketDataRequestRejectEncoder parentMessage;
        private MutableDirectBuffer buffer;
        private int count;
        private int index;
        private int offset;
        private int initialLimit;

        NoHopsEncoder(final MarketDataRequestRejectEncoder parentMessage)
        {
            this.parentMessage = parentMessage;
        }

        /**
         * Count must be 0 to 254 because it is stored in one byte. The header holds the entry
         * length 28 in byte 0 and the count in byte 1. Its position is kept in initialLimit so
         * resetCountToIndex can rewrite the count.
         */
        public void wrap(final MutableDirectBuffer buffer, final int count)
        {
            if (count < 0 || count > 254)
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
            buffer.putByte(limit + 0, (byte)28);
            buffer.putByte(limit + 1, (byte)count);
        }

        /**
         * Reserves the next 28-byte entry at the limit and points the hop setters at it, so call
         * this before setting each entry's fields. Calling it more than count times throws
         * NoSuchElementException.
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
         * Shrinks the declared count to the number of entries started so far and patches the
         * header byte. Example: wrap with 5 and call next 3 times, and this rewrites the count as
         * 3.
         */
        public int resetCountToIndex()
        {
            count = index;
            buffer.putByte(initialLimit + 1, (byte)count);

            return count;
        }

        public static short countMinValue()
        {
            return (short)0;
        }

        public static short countMaxValue()
        {
            return (short)254;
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

        public NoHopsEncoder hopRefID(final long value)
        {
            buffer.putInt(offset + 0, (int)value, java.nio.ByteOrder.LITTLE_ENDIAN);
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

        /**
         * Optional times use 0 as their null value, so writing 0 marks a time as absent. A setter
         * that is never called leaves whatever bytes the buffer already held.
         */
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

        public NoHopsEncoder hopSendingTime(final long value)
        {
            buffer.putLong(offset + 4, value, java.nio.ByteOrder.LITTLE_ENDIAN);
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

        public NoHopsEncoder hopNetworkTime(final long value)
        {
            buffer.putLong(offset + 12, value, java.nio.ByteOrder.LITTLE_ENDIAN);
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

        public NoHopsEncoder hopArrivalTime(final long value)
        {
            buffer.putLong(offset + 20, value, java.nio.ByteOrder.LITTLE_ENDIAN);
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
     * Copies length bytes unchanged after a 2-byte little-endian length written at the current
     * limit. A length above 65534 throws before anything is written.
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
        buffer.putShort(limit, (short)length, java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.putBytes(limit + headerLength, src, srcOffset, length);

        return this;
    }

    public MarketDataRequestRejectEncoder putText(final byte[] src, final int srcOffset, final int length)
    {
        if (length > 65534)
        {
            throw new IllegalStateException("length > maxValue for type: " + length);
        }

        final int headerLength = 2;
        final int limit = parentMessage.limit();
        parentMessage.limit(limit + headerLength + length);
        buffer.putShort(limit, (short)length, java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.putBytes(limit + headerLength, src, srcOffset, length);

        return this;
    }

    /**
     * Null and empty strings both encode as a bare zero length. The limit grows by UTF-8 bytes,
     * not characters: "é" takes 2 bytes plus the 2-byte header.
     */
    public MarketDataRequestRejectEncoder text(final String value)
    {
        final byte[] bytes = (null == value || value.isEmpty() ? org.agrona.collections.ArrayUtil.EMPTY_BYTE_ARRAY : value.getBytes(java.nio.charset.StandardCharsets.UTF_8));

        final int length = bytes.length;
        if (length > 65534)
        {
            throw new IllegalStateException("length > maxValue for type: " + length);
        }

        final int headerLength = 2;
        final int limit = parentMessage.limit();
        parentMessage.limit(limit + headerLength + length);
        buffer.putShort(limit, (short)length, java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.putBytes(limit + headerLength, bytes, 0, length);

        return this;
    }
    
    public String toString()
    {
        if (null == buffer)
        {
            return "";
        }

        return appendTo(new StringBuilder()).toString();
    }

    /**
     * Renders by decoding the bytes already written, starting at initialOffset with this message's
     * block length 5 and version 18945. Nothing is appended before the first wrap.
     */
    public StringBuilder appendTo(final StringBuilder builder)
    {
        if (null == buffer)
        {
            return builder;
        }

        final MarketDataRequestRejectDecoder decoder = new MarketDataRequestRejectDecoder();
        decoder.wrap(buffer, initialOffset, 5, 18945);

        return decoder.appendTo(builder);
    }
}
