package com.pelsalix.protocol.sbe4;

import org.agrona.DirectBuffer;
import org.agrona.sbe.Flyweight;

/**
 * Reads an 8-byte little-endian bitset in which bits 0 to 25 each flag one message type. Bits 26
 * to 63 have no accessor. They are visible only through getRaw and are never printed by appendTo.
 */
@SuppressWarnings("all")
public final class MessageTypeFlagsDecoder
    implements Flyweight
{
    public static final int SCHEMA_ID = 5;
    public static final int SCHEMA_VERSION = 18945;
    public static final String SEMANTIC_VERSION = "MF-FIX5.0SP2";
    /**
     * The set always spans exactly 8 bytes, so encodedLength never depends on its content.
     */
    public static final int ENCODED_LENGTH = 8;
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    private int offset;
    private DirectBuffer buffer;

    /**
     * Only records the position. Nothing is read or bounds-checked until an accessor runs. Each
     * accessor reads the buffer again, so later writes to these 8 bytes are seen.
     */
    public MessageTypeFlagsDecoder wrap(final DirectBuffer buffer, final int offset)
    {
        if (buffer != this.buffer)
        {
            this.buffer = buffer;
        }
        this.offset = offset;
        return this;
    }

    public DirectBuffer buffer()
    {
        return buffer;
    }

    public int offset()
    {
        return offset;
    }

    public int encodedLength()
    {
        return ENCODED_LENGTH;
    }

    public int sbeSchemaId()
    {
        return SCHEMA_ID;
    }

    public int sbeSchemaVersion()
    {
        return SCHEMA_VERSION;
    }

    /**
     * Reads without an explicit byte order, and the result does not depend on it, because a long
     * is zero exactly when all eight bytes are zero. A value with only bits 26 to 63 set is not
     * empty, yet it prints as "{}".
     */
    public boolean isEmpty()
    {
        return 0L == this.buffer.getLong(offset);
    }

    /**
     * Returns all 64 bits, including the undefined ones. Passing the result to the static tests
     * checks several flags from a single read.
     */
    public long getRaw()
    {
        return this.buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
    }
    /**
     * Each flag has two forms: the instance form reads the buffer, and the static form tests a
     * value already taken from getRaw. Logon is bit 0, mask 0x1.
     */
    public boolean logon()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 0L)) != 0;
    }

    /**
     * Example: bitset 0x401 has bits 0 and 10 set, so logon and marketDataRequestReject return
     * true and every other test returns false.
     */
    public static boolean logon(final long bitset)
    {
        return (bitset & (1L << 0L)) != 0;
    }

    public boolean logonResponse()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 1L)) != 0;
    }

    public static boolean logonResponse(final long bitset)
    {
        return (bitset & (1L << 1L)) != 0;
    }

    public boolean logout()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 2L)) != 0;
    }

    public static boolean logout(final long bitset)
    {
        return (bitset & (1L << 2L)) != 0;
    }

    public boolean logoutResponse()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 3L)) != 0;
    }

    public static boolean logoutResponse(final long bitset)
    {
        return (bitset & (1L << 3L)) != 0;
    }

    public boolean sequenceResetGapFill()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 4L)) != 0;
    }

    public static boolean sequenceResetGapFill(final long bitset)
    {
        return (bitset & (1L << 4L)) != 0;
    }

    public boolean heartbeat()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 5L)) != 0;
    }

    public static boolean heartbeat(final long bitset)
    {
        return (bitset & (1L << 5L)) != 0;
    }

    public boolean testRequest()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 6L)) != 0;
    }

    public static boolean testRequest(final long bitset)
    {
        return (bitset & (1L << 6L)) != 0;
    }

    public boolean userNotification()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 7L)) != 0;
    }

    public static boolean userNotification(final long bitset)
    {
        return (bitset & (1L << 7L)) != 0;
    }

    public boolean errorReport()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 8L)) != 0;
    }

    public static boolean errorReport(final long bitset)
    {
        return (bitset & (1L << 8L)) != 0;
    }

    public boolean marketDataRequest()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 9L)) != 0;
    }

    public static boolean marketDataRequest(final long bitset)
    {
        return (bitset & (1L << 9L)) != 0;
    }

    /**
     * Bit 10, mask 0x400.
     */
    public boolean marketDataRequestReject()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 10L)) != 0;
    }

    public static boolean marketDataRequestReject(final long bitset)
    {
        return (bitset & (1L << 10L)) != 0;
    }

    public boolean securityStatus()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 11L)) != 0;
    }

    public static boolean securityStatus(final long bitset)
    {
        return (bitset & (1L << 11L)) != 0;
    }

    public boolean marketDataIncrementalRefresh()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 12L)) != 0;
    }

    public static boolean marketDataIncrementalRefresh(final long bitset)
    {
        return (bitset & (1L << 12L)) != 0;
    }

    public boolean endMarker()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 13L)) != 0;
    }

    public static boolean endMarker(final long bitset)
    {
        return (bitset & (1L << 13L)) != 0;
    }

    public boolean quoteRequest()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 14L)) != 0;
    }

    public static boolean quoteRequest(final long bitset)
    {
        return (bitset & (1L << 14L)) != 0;
    }

    public boolean quote()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 15L)) != 0;
    }

    public static boolean quote(final long bitset)
    {
        return (bitset & (1L << 15L)) != 0;
    }

    public boolean massQuote()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 16L)) != 0;
    }

    public static boolean massQuote(final long bitset)
    {
        return (bitset & (1L << 16L)) != 0;
    }

    public boolean quoteCancel()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 17L)) != 0;
    }

    public static boolean quoteCancel(final long bitset)
    {
        return (bitset & (1L << 17L)) != 0;
    }

    public boolean quoteResponse()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 18L)) != 0;
    }

    public static boolean quoteResponse(final long bitset)
    {
        return (bitset & (1L << 18L)) != 0;
    }

    public boolean newOrderMultileg()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 19L)) != 0;
    }

    public static boolean newOrderMultileg(final long bitset)
    {
        return (bitset & (1L << 19L)) != 0;
    }

    public boolean multilegOrderCancelReplaceRequest()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 20L)) != 0;
    }

    public static boolean multilegOrderCancelReplaceRequest(final long bitset)
    {
        return (bitset & (1L << 20L)) != 0;
    }

    public boolean orderCancelRequest()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 21L)) != 0;
    }

    public static boolean orderCancelRequest(final long bitset)
    {
        return (bitset & (1L << 21L)) != 0;
    }

    public boolean orderCancelReject()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 22L)) != 0;
    }

    public static boolean orderCancelReject(final long bitset)
    {
        return (bitset & (1L << 22L)) != 0;
    }

    public boolean orderTimeout()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 23L)) != 0;
    }

    public static boolean orderTimeout(final long bitset)
    {
        return (bitset & (1L << 23L)) != 0;
    }

    public boolean executionReport()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 24L)) != 0;
    }

    public static boolean executionReport(final long bitset)
    {
        return (bitset & (1L << 24L)) != 0;
    }

    /**
     * Bit 25, mask 0x2000000, is the highest flag with an accessor.
     */
    public boolean executionAck()
    {
        return (buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN) & (1L << 25L)) != 0;
    }

    public static boolean executionAck(final long bitset)
    {
        return (bitset & (1L << 25L)) != 0;
    }


    /**
     * An unwrapped decoder gives an empty string, while a wrapped one with no defined flag set
     * gives "{}".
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
     * Lists set flags in bit order, comma-separated with no spaces, e.g.
     * "{logon,marketDataRequestReject}" for 0x401. Only toString checks for a missing buffer, so
     * wrap must come before calling this directly. The 8 bytes are read again for every flag
     * tested.
     */
    public StringBuilder appendTo(final StringBuilder builder)
    {
        builder.append('{');
        // A comma goes before every printed name except the first.
        boolean atLeastOne = false;

        if (logon())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("logon");
            atLeastOne = true;
        }

        if (logonResponse())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("logonResponse");
            atLeastOne = true;
        }

        if (logout())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("logout");
            atLeastOne = true;
        }

        if (logoutResponse())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("logoutResponse");
            atLeastOne = true;
        }

        if (sequenceResetGapFill())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("sequenceResetGapFill");
            atLeastOne = true;
        }

        if (heartbeat())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("heartbeat");
            atLeastOne = true;
        }

        if (testRequest())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("testRequest");
            atLeastOne = true;
        }

        if (userNotification())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("userNotification");
            atLeastOne = true;
        }

        if (errorReport())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("errorReport");
            atLeastOne = true;
        }

        if (marketDataRequest())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("marketDataRequest");
            atLeastOne = true;
        }

        if (marketDataRequestReject())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("marketDataRequestReject");
            atLeastOne = true;
        }

        if (securityStatus())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("securityStatus");
            atLeastOne = true;
        }

        if (marketDataIncrementalRefresh())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("marketDataIncrementalRefresh");
            atLeastOne = true;
        }

        if (endMarker())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("endMarker");
            atLeastOne = true;
        }

        if (quoteRequest())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("quoteRequest");
            atLeastOne = true;
        }

        if (quote())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("quote");
            atLeastOne = true;
        }

        if (massQuote())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("massQuote");
            atLeastOne = true;
        }

        if (quoteCancel())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("quoteCancel");
            atLeastOne = true;
        }

        if (quoteResponse())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("quoteResponse");
            atLeastOne = true;
        }

        if (newOrderMultileg())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("newOrderMultileg");
            atLeastOne = true;
        }

        if (multilegOrderCancelReplaceRequest())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("multilegOrderCancelReplaceRequest");
            atLeastOne = true;
        }

        if (orderCancelRequest())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("orderCancelRequest");
            atLeastOne = true;
        }

        if (orderCancelReject())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("orderCancelReject");
            atLeastOne = true;
        }

        if (orderTimeout())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("orderTimeout");
            atLeastOne = true;
        }

        if (executionReport())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("executionReport");
            atLeastOne = true;
        }

        if (executionAck())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("executionAck");
            atLeastOne = true;
        }

        // With no bit from 0 to 25 set, the result is "{}" even when higher bits are set.
        builder.append('}');

        return builder;
    }

}
