/*
 * Reads an 8-byte little-endian bit set of message-type flags from a buffer without copying it.
 * wrap records the buffer and offset. Each instance flag method then reads the whole long at that
 * offset again and tests one bit, from bit 0 for logon to bit 25 for executionAck. The static
 * overloads test the same bits on a long already obtained, for example from getRaw, so several
 * flags can be checked after a single read. appendTo and toString turn the set bits into a
 * comma-separated list of flag names inside braces.
 */
package com.pelsalix.protocol.sbe4;

import org.agrona.DirectBuffer;
import org.agrona.sbe.Flyweight;

@SuppressWarnings("all")
public final class MessageTypeFlagsDecoder implements Flyweight
{
    /**
     * Schema identity reported by sbeSchemaId and sbeSchemaVersion; these match the values in the
     * message encoder of this package.
     */
    public static final int SCHEMA_ID = 5;
    public static final int SCHEMA_VERSION = 19457;
    public static final String SEMANTIC_VERSION = "MF-FIX5.0SP2";
    /**
     * The bit set always occupies one 8-byte long, whichever bits are set.
     */
    public static final int ENCODED_LENGTH = 8;
    /**
     * Order used to read the long; the bit numbers refer to this little-endian value, so bit 0 is
     * the lowest bit of the first byte.
     */
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    /**
     * Absolute position of the 8 bytes; nothing here moves it, so every read sees the buffer's
     * current contents.
     */
    private int offset;
    private DirectBuffer buffer;

    /**
     * Only records the position; no bytes are read until a flag is asked for, so the buffer may
     * change between wrap and the reads.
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
     * True when all 64 bits are zero, including bits above 25 that no named flag covers; byte
     * order does not matter for a test against zero.
     */
    public boolean isEmpty()
    {
        return 0L == buffer.getLong(offset);
    }

    /**
     * Whole value for passing to the static overloads: with raw 0x21, logon(raw) and
     * heartbeat(raw) are true and every other flag is false.
     */
    public long getRaw()
    {
        return buffer.getLong(offset, BYTE_ORDER);
    }

    /**
     * Re-reads the long on every call; when many flags are tested, reading getRaw once and using
     * the static forms avoids the repeated reads.
     */
    public boolean logon()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 0L));
    }

    /**
     * Static forms need no wrapped buffer; they test the bit on the long passed in.
     */
    public static boolean logon(final long bits)
    {
        return 0L != (bits & (1L << 0L));
    }

    public boolean logonResponse()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 1L));
    }

    public static boolean logonResponse(final long bits)
    {
        return 0L != (bits & (1L << 1L));
    }

    public boolean logout()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 2L));
    }

    public static boolean logout(final long bits)
    {
        return 0L != (bits & (1L << 2L));
    }

    public boolean logoutResponse()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 3L));
    }

    public static boolean logoutResponse(final long bits)
    {
        return 0L != (bits & (1L << 3L));
    }

    public boolean sequenceResetGapFill()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 4L));
    }

    public static boolean sequenceResetGapFill(final long bits)
    {
        return 0L != (bits & (1L << 4L));
    }

    public boolean heartbeat()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 5L));
    }

    public static boolean heartbeat(final long bits)
    {
        return 0L != (bits & (1L << 5L));
    }

    public boolean testRequest()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 6L));
    }

    public static boolean testRequest(final long bits)
    {
        return 0L != (bits & (1L << 6L));
    }

    public boolean userNotification()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 7L));
    }

    public static boolean userNotification(final long bits)
    {
        return 0L != (bits & (1L << 7L));
    }

    public boolean errorReport()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 8L));
    }

    public static boolean errorReport(final long bits)
    {
        return 0L != (bits & (1L << 8L));
    }

    public boolean marketDataRequest()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 9L));
    }

    public static boolean marketDataRequest(final long bits)
    {
        return 0L != (bits & (1L << 9L));
    }

    /**
     * Bit 10, so a raw value of 0x400 sets this flag and no other.
     */
    public boolean marketDataRequestReject()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 10L));
    }

    public static boolean marketDataRequestReject(final long bits)
    {
        return 0L != (bits & (1L << 10L));
    }

    public boolean securityStatus()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 11L));
    }

    public static boolean securityStatus(final long bits)
    {
        return 0L != (bits & (1L << 11L));
    }

    public boolean marketDataIncrementalRefresh()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 12L));
    }

    public static boolean marketDataIncrementalRefresh(final long bits)
    {
        return 0L != (bits & (1L << 12L));
    }

    public boolean endMarker()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 13L));
    }

    public static boolean endMarker(final long bits)
    {
        return 0L != (bits & (1L << 13L));
    }

    public boolean quoteRequest()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 14L));
    }

    public static boolean quoteRequest(final long bits)
    {
        return 0L != (bits & (1L << 14L));
    }

    public boolean quote()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 15L));
    }

    public static boolean quote(final long bits)
    {
        return 0L != (bits & (1L << 15L));
    }

    public boolean massQuote()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 16L));
    }

    public static boolean massQuote(final long bits)
    {
        return 0L != (bits & (1L << 16L));
    }

    public boolean quoteCancel()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 17L));
    }

    public static boolean quoteCancel(final long bits)
    {
        return 0L != (bits & (1L << 17L));
    }

    public boolean quoteResponse()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 18L));
    }

    public static boolean quoteResponse(final long bits)
    {
        return 0L != (bits & (1L << 18L));
    }

    public boolean newOrderMultileg()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 19L));
    }

    public static boolean newOrderMultileg(final long bits)
    {
        return 0L != (bits & (1L << 19L));
    }

    public boolean multilegOrderCancelReplaceRequest()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 20L));
    }

    public static boolean multilegOrderCancelReplaceRequest(final long bits)
    {
        return 0L != (bits & (1L << 20L));
    }

    /**
     * Bit 21, so a raw value of 0x200000 sets only this flag.
     */
    public boolean orderCancelRequest()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 21L));
    }

    public static boolean orderCancelRequest(final long bits)
    {
        return 0L != (bits & (1L << 21L));
    }

    public boolean orderCancelReject()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 22L));
    }

    public static boolean orderCancelReject(final long bits)
    {
        return 0L != (bits & (1L << 22L));
    }

    public boolean orderTimeout()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 23L));
    }

    public static boolean orderTimeout(final long bits)
    {
        return 0L != (bits & (1L << 23L));
    }

    /**
     * Bit 24; executionReport and executionAck are the two highest named bits.
     */
    public boolean executionReport()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 24L));
    }

    public static boolean executionReport(final long bits)
    {
        return 0L != (bits & (1L << 24L));
    }

    public boolean executionAck()
    {
        return 0L != (buffer.getLong(offset, BYTE_ORDER) & (1L << 25L));
    }

    public static boolean executionAck(final long bits)
    {
        return 0L != (bits & (1L << 25L));
    }

    /**
     * Empty string when never wrapped, because appendTo reads the buffer without checking for
     * null.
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
     * Writes '{', then the name of each set flag in bit order from 0 to 25 with a comma before
     * every name after the first, then '}'. Raw 0x21 gives {logon,heartbeat} and 0 gives {}. The
     * long is read again for each of the 26 tests.
     */
    public StringBuilder appendTo(final StringBuilder builder)
    {
        builder.append('{');
        // Records whether a name has been written yet, so commas appear only between names and
        // never first.
        boolean atLeastOne = false;
        // Checks start at bit 0, so the listed order follows bit numbers.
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
        // Last named bit, 25; set bits above it are left out of the text.
        if (executionAck())
        {
            if (atLeastOne)
            {
                builder.append(',');
            }
            builder.append("executionAck");
            atLeastOne = true;
        }
        // The closing brace is appended even when no flag is set.
        return builder.append('}');
    }
}
