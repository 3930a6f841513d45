package com.pelsalix.protocol.sbe4;

import org.agrona.MutableDirectBuffer;
import org.agrona.sbe.Flyweight;

/**
 * Bitset of message types, encoded as a little-endian 64-bit field with one
 * boolean accessor per message type.
 */
@SuppressWarnings("all")
public final class MessageTypeFlagsEncoder implements Flyweight
{
    public static final int SCHEMA_ID = 5;

    public static final int SCHEMA_VERSION = 18945;

    public static final String SEMANTIC_VERSION = "MF-FIX5.0SP2";

    /**
     * The field always takes 8 bytes, whichever bits are set, because every access reads or writes
     * a full long.
     */
    public static final int ENCODED_LENGTH = 8;

    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    private int offset;

    private MutableDirectBuffer buffer;

    public MessageTypeFlagsEncoder wrap(
        final MutableDirectBuffer buffer,
        final int offset)
    {
        // Only the reference changes; the instance has no other state. One encoder can therefore
        // be rewrapped over many buffers and offsets. Wrapping writes nothing, so the 8 bytes keep
        // their old contents until clear or a setter runs.
        if (buffer != this.buffer)
        {
            this.buffer = buffer;
        }

        // The offset is kept exactly as given, with no range check of its own. Setters and clear
        // then use offset through offset + 7.
        this.offset = offset;

        return this;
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

    /**
     * The result is fixed at 8 and does not depend on which flags are set.
     */
    public int encodedLength()
    {
        return ENCODED_LENGTH;
    }

    /**
     * This returns the class constant; no schema id or version is read from or written to the
     * buffer.
     */
    public int sbeSchemaId()
    {
        return SCHEMA_ID;
    }

    public int sbeSchemaVersion()
    {
        return SCHEMA_VERSION;
    }

    /**
     * Setters only change their own bit, so call this before building a new field. Otherwise bits
     * left from an earlier message in the same bytes stay set. It zeroes all 64 bits, including
     * bits 26 to 63, which no setter here touches.
     */
    public MessageTypeFlagsEncoder clear()
    {
        buffer.putLong(offset, 0L, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    /**
     * Each instance setter reads all 8 bytes, changes one bit and writes all 8 back, so every
     * other bit keeps whatever the buffer already held. Two writers on the same field with nothing
     * ordering them can lose each other's change. Calling this before wrap fails on the null
     * buffer with a NullPointerException.
     */
    public MessageTypeFlagsEncoder logon(final boolean value)
    {
        // Little-endian on both read and write puts bit n in byte offset + n / 8, at bit n % 8 of
        // that byte. For example, logon is bit 0 of the first byte, errorReport is bit 0 of the
        // second byte and executionAck is bit 1 of the fourth.
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        // True ORs the mask in and false ANDs with its complement, so only this bit changes.
        // Setting a bit to the value it already has leaves the long unchanged. The literal 1L
        // keeps the shift in 64-bit arithmetic; an int 1 would wrap for shifts past 31.
        bits = value ? (bits | 1L<<0) : (bits & ~(1L<<0));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    /**
     * The static twins apply the same bit change to a plain long and touch no buffer; the caller
     * keeps or stores the result. For example, logon(0L, true) gives 1, heartbeat(1L, true) gives
     * 33 (0x21), and logon(33L, false) gives 32.
     */
    public static long logon(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<0) : (bits & ~(1L<<0));
    }

    public MessageTypeFlagsEncoder logonResponse(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<1) : (bits & ~(1L<<1));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long logonResponse(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<1) : (bits & ~(1L<<1));
    }

    public MessageTypeFlagsEncoder logout(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<2) : (bits & ~(1L<<2));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long logout(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<2) : (bits & ~(1L<<2));
    }

    public MessageTypeFlagsEncoder logoutResponse(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<3) : (bits & ~(1L<<3));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long logoutResponse(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<3) : (bits & ~(1L<<3));
    }

    public MessageTypeFlagsEncoder sequenceResetGapFill(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<4) : (bits & ~(1L<<4));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long sequenceResetGapFill(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<4) : (bits & ~(1L<<4));
    }

    public MessageTypeFlagsEncoder heartbeat(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<5) : (bits & ~(1L<<5));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long heartbeat(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<5) : (bits & ~(1L<<5));
    }

    public MessageTypeFlagsEncoder testRequest(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<6) : (bits & ~(1L<<6));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long testRequest(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<6) : (bits & ~(1L<<6));
    }

    public MessageTypeFlagsEncoder userNotification(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<7) : (bits & ~(1L<<7));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long userNotification(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<7) : (bits & ~(1L<<7));
    }

    public MessageTypeFlagsEncoder errorReport(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<8) : (bits & ~(1L<<8));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long errorReport(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<8) : (bits & ~(1L<<8));
    }

    public MessageTypeFlagsEncoder marketDataRequest(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<9) : (bits & ~(1L<<9));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long marketDataRequest(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<9) : (bits & ~(1L<<9));
    }

    public MessageTypeFlagsEncoder marketDataRequestReject(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<10) : (bits & ~(1L<<10));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long marketDataRequestReject(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<10) : (bits & ~(1L<<10));
    }

    public MessageTypeFlagsEncoder securityStatus(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<11) : (bits & ~(1L<<11));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long securityStatus(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<11) : (bits & ~(1L<<11));
    }

    public MessageTypeFlagsEncoder marketDataIncrementalRefresh(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<12) : (bits & ~(1L<<12));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long marketDataIncrementalRefresh(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<12) : (bits & ~(1L<<12));
    }

    public MessageTypeFlagsEncoder endMarker(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<13) : (bits & ~(1L<<13));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long endMarker(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<13) : (bits & ~(1L<<13));
    }

    public MessageTypeFlagsEncoder quoteRequest(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<14) : (bits & ~(1L<<14));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long quoteRequest(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<14) : (bits & ~(1L<<14));
    }

    public MessageTypeFlagsEncoder quote(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<15) : (bits & ~(1L<<15));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long quote(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<15) : (bits & ~(1L<<15));
    }

    public MessageTypeFlagsEncoder massQuote(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<16) : (bits & ~(1L<<16));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long massQuote(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<16) : (bits & ~(1L<<16));
    }

    public MessageTypeFlagsEncoder quoteCancel(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<17) : (bits & ~(1L<<17));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long quoteCancel(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<17) : (bits & ~(1L<<17));
    }

    public MessageTypeFlagsEncoder quoteResponse(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<18) : (bits & ~(1L<<18));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long quoteResponse(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<18) : (bits & ~(1L<<18));
    }

    public MessageTypeFlagsEncoder newOrderMultileg(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<19) : (bits & ~(1L<<19));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long newOrderMultileg(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<19) : (bits & ~(1L<<19));
    }

    public MessageTypeFlagsEncoder multilegOrderCancelReplaceRequest(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<20) : (bits & ~(1L<<20));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long multilegOrderCancelReplaceRequest(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<20) : (bits & ~(1L<<20));
    }

    public MessageTypeFlagsEncoder orderCancelRequest(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<21) : (bits & ~(1L<<21));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long orderCancelRequest(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<21) : (bits & ~(1L<<21));
    }

    public MessageTypeFlagsEncoder orderCancelReject(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<22) : (bits & ~(1L<<22));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long orderCancelReject(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<22) : (bits & ~(1L<<22));
    }

    public MessageTypeFlagsEncoder orderTimeout(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<23) : (bits & ~(1L<<23));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long orderTimeout(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<23) : (bits & ~(1L<<23));
    }

    public MessageTypeFlagsEncoder executionReport(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<24) : (bits & ~(1L<<24));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long executionReport(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<24) : (bits & ~(1L<<24));
    }

    /**
     * executionAck is bit 25, the highest bit any setter here uses. Bits 26 to 63 change only
     * through clear, which zeroes them.
     */
    public MessageTypeFlagsEncoder executionAck(final boolean value)
    {
        long bits = buffer.getLong(offset, java.nio.ByteOrder.LITTLE_ENDIAN);
        bits = value ? (bits | 1L<<25) : (bits & ~(1L<<25));
        buffer.putLong(offset, bits, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public static long executionAck(final long bits, final boolean value)
    {
        return value ? (bits | 1L<<25) : (bits & ~(1L<<25));
    }
}
