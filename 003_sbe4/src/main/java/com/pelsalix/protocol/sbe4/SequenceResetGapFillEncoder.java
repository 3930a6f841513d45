/*
 * Writes the fixed-size body of an SBE message with template 5 directly into a caller-supplied
 * Agrona buffer. A caller wraps a buffer at an offset, either directly or through
 * wrapAndApplyHeader, which first writes the message header. It then sets the sequence number with
 * newSeqNo. The buffer, offset and limit fields are shared by all instance methods, so wrap must
 * come first; until then newSeqNo has no buffer to write to. Static accessors report each field's
 * schema id, position, length and presence.
 */
package com.pelsalix.protocol.sbe4;

import org.agrona.MutableDirectBuffer;
import org.agrona.sbe.MessageEncoderFlyweight;

@SuppressWarnings("all")
public final class SequenceResetGapFillEncoder
    implements MessageEncoderFlyweight
{
    /**
     * Fixed body size in bytes; it matches newSeqNo's encoding offset 0 plus length 4, and wrap
     * uses it to place the limit.
     */
    public static final int BLOCK_LENGTH = 4;
    public static final int TEMPLATE_ID = 5;
    public static final int SCHEMA_ID = 5;
    /**
     * Written into the header by wrapAndApplyHeader and handed to the decoder in appendTo, so both
     * sides agree on the layout version.
     */
    public static final int SCHEMA_VERSION = 19457;
    public static final String SEMANTIC_VERSION = "MF-FIX5.0SP2";
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    private final SequenceResetGapFillEncoder parentMessage = this;
    private MutableDirectBuffer buffer;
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
        return "4";
    }

    @Override
    public MutableDirectBuffer buffer()
    {
        return buffer;
    }

    public int offset()
    {
        return offset;
    }

    @Override
    public SequenceResetGapFillEncoder wrap(final MutableDirectBuffer buffer, final int offset)
    {
        // Reassigning the same reference changes nothing, so the store is skipped unless a
        // different buffer is supplied.
        if (buffer != this.buffer)
        {
            this.buffer = buffer;
        }
        this.offset = offset;
        // The limit marks the end of the fixed block: wrapping at offset 100 gives limit 104, so
        // encodedLength returns 4.
        limit(offset + BLOCK_LENGTH);

        return this;
    }

    public SequenceResetGapFillEncoder wrapAndApplyHeader(
        final MutableDirectBuffer buffer, final int offset, final MessageHeaderEncoder headerEncoder)
    {
        // The header goes at the given offset, before the body, and records block length,
        // template, schema id and version so a reader can identify the message. The body is then
        // wrapped immediately after the header's encoded length.
        headerEncoder
            .wrap(buffer, offset)
            .blockLength(BLOCK_LENGTH)
            .templateId(TEMPLATE_ID)
            .schemaId(SCHEMA_ID)
            .version(SCHEMA_VERSION);

        return wrap(buffer, offset + MessageHeaderEncoder.ENCODED_LENGTH);
    }

    public int encodedLength()
    {
        // Counts body bytes only; the header written by wrapAndApplyHeader lies before offset and
        // is excluded.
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

    public static int newSeqNoId()
    {
        return 36;
    }

    public static int newSeqNoSinceVersion()
    {
        return 0;
    }

    public static int newSeqNoEncodingOffset()
    {
        return 0;
    }

    public static int newSeqNoEncodingLength()
    {
        return 4;
    }

    public static String newSeqNoMetaAttribute(final MetaAttribute metaAttribute)
    {
        if (MetaAttribute.PRESENCE == metaAttribute)
        {
            return "required";
        }

        return "";
    }

    public static long newSeqNoNullValue()
    {
        // All 32 bits set marks an absent value; the maximum is one below it, so real sequence
        // numbers never collide with the null marker.
        return 4294967295L;
    }

    public static long newSeqNoMinValue()
    {
        return 0L;
    }

    public static long newSeqNoMaxValue()
    {
        return 4294967294L;
    }

    public SequenceResetGapFillEncoder newSeqNo(final long value)
    {
        // The cast keeps only the low 32 bits and there is no range check, so 4294967296L would be
        // written as 0. The null value 4294967295L is stored as int -1, whose bits read back
        // unsigned as the null marker.
        buffer.putInt(offset + 0, (int)value, BYTE_ORDER);
        return this;
    }


    public static int gapFillFlagId()
    {
        return 123;
    }

    public static int gapFillFlagSinceVersion()
    {
        return 0;
    }

    public static int gapFillFlagEncodingOffset()
    {
        // The gap-fill flag is described at offset 4 with length 1, past the 4-byte block, and
        // this encoder has no setter for it; its presence is reported as constant.
        return 4;
    }

    public static int gapFillFlagEncodingLength()
    {
        return 1;
    }

    public static String gapFillFlagMetaAttribute(final MetaAttribute metaAttribute)
    {
        if (MetaAttribute.PRESENCE == metaAttribute)
        {
            return "constant";
        }

        return "";
    }

    @Override
    public String toString()
    {
        // A null buffer means wrap was never called, so there are no bytes to render.
        if (null == buffer)
        {
            return "";
        }

        return appendTo(new StringBuilder()).toString();
    }

    public StringBuilder appendTo(final StringBuilder builder)
    {
        if (null == buffer)
        {
            return builder;
        }

        // A fresh decoder is created on every call and reads the same bytes in place, using this
        // encoder's block length and schema version.
        final SequenceResetGapFillDecoder decoder = new SequenceResetGapFillDecoder();
        decoder.wrap(buffer, offset, BLOCK_LENGTH, SCHEMA_VERSION);

        return decoder.appendTo(builder);
    }
}
