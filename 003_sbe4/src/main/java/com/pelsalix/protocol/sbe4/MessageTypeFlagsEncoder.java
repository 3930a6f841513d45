/*
 * Provides a fixed 8-byte bit-set field in a little-endian buffer, with one flag per message type.
 * wrap() must come first because it sets the buffer and offset that every instance accessor reads.
 * Each named flag has two forms. The instance form reads the whole 64-bit word, changes one bit
 * and writes it back. The static form applies the same mask to a long the caller holds and touches
 * no buffer.
 */
package com.pelsalix.protocol.sbe4;

import org.agrona.sbe.Flyweight;

/**
 * Bit set of message types, encoded as a single 8-byte field.
 */
@SuppressWarnings("all")
public final class MessageTypeFlagsEncoder implements Flyweight
{
    /**
     * Fixed constants reported by sbeSchemaId and sbeSchemaVersion; nothing here compares them
     * with the bytes in the buffer.
     */
    public static final int SCHEMA_ID = 5;
    public static final int SCHEMA_VERSION = 19457;
    public static final String SEMANTIC_VERSION = "MF-FIX5.0SP2";
    /**
     * Matches the single 64-bit long that every accessor reads or writes, so a caller laying out
     * fields advances 8 bytes past this one.
     */
    public static final int ENCODED_LENGTH = 8;
    /**
     * Passed explicitly to every getLong and putLong, so the layout does not depend on the
     * platform's native order. For example, logon's 0x1 lands in the byte at offset, and
     * executionAck's 0x2000000 (bit 25) lands in bit 1 of the byte at offset + 3.
     */
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    /**
     * Start of the 8-byte word; it is set only by wrap and used by every accessor.
     */
    private int offset;
    /**
     * Null until the first wrap, so calling any instance setter or clear() before wrap throws
     * NullPointerException.
     */
    private org.agrona.MutableDirectBuffer buffer;

    /**
     * Only points the flyweight at a slot and reads or writes nothing. The slot keeps whatever
     * bytes it held, so call clear() before setting flags if stale bits must not survive. Returns
     * this so calls can be chained.
     */
    public MessageTypeFlagsEncoder wrap(
        final org.agrona.MutableDirectBuffer buffer,
        final int offset)
    {
        // Identity comparison: wrapping the same buffer again at a new offset changes only the
        // offset.
        if (buffer != this.buffer)
        {
            this.buffer = buffer;
        }
        // Always assigned, so one encoder can be moved along a buffer to encode several such
        // fields in turn.
        this.offset = offset;

        return this;
    }

    /**
     * Returns the buffer given to the last wrap, or null if wrap has never been called.
     */
    @Override
    public org.agrona.MutableDirectBuffer buffer()
    {
        return buffer;
    }

    public int offset()
    {
        return offset;
    }

    /**
     * Constant 8 whatever flags are set, since the whole word is always present.
     */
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
     * Zeroes all 64 bits, including those above the highest flag defined here.
     */
    public MessageTypeFlagsEncoder clear()
    {
        // Zero has the same bytes in either byte order, so the BYTE_ORDER argument does not change
        // the result here.
        this.buffer.putLong(this.offset, 0L, BYTE_ORDER);
        return this;
    }

    /**
     * Sets or clears bit 0 without touching the other 63 bits. Because of that, flags can be set
     * in any order, and repeating a call is harmless. Every later instance setter follows this
     * same read, mask and write pattern with its own mask.
     */
    public MessageTypeFlagsEncoder logon(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        // Worked example: with bits = 0x24, value true gives 0x24 | 0x1 = 0x25, and value false
        // gives 0x24 & ~0x1 = 0x24 (unchanged, since bit 0 was already clear).
        bits = value ? (bits | 0x1L) : (bits & ~0x1L);
        // bits is a local copy, so without this write-back the change would be lost.
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    /**
     * Pure function on a caller-held long that needs no wrap. For example, logon(0L, true) returns
     * 1 and logon(1L, false) returns 0.
     */
    public static long logon(final long bits, final boolean value)
    {
        return value ? (bits | 0x1L) : (bits & ~0x1L);
    }

    /**
     * Bit 1 (0x2).
     */
    public MessageTypeFlagsEncoder logonResponse(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x2L) : (bits & ~0x2L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long logonResponse(final long bits, final boolean value)
    {
        return value ? (bits | 0x2L) : (bits & ~0x2L);
    }

    /**
     * Bit 2 (0x4). With bits = 0x5 (logon and logout set), logout(false) gives 0x5 & ~0x4 = 0x1.
     */
    public MessageTypeFlagsEncoder logout(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x4L) : (bits & ~0x4L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long logout(final long bits, final boolean value)
    {
        return value ? (bits | 0x4L) : (bits & ~0x4L);
    }

    /**
     * Bit 3 (0x8), the last flag in the word's first byte group of four low bits.
     */
    public MessageTypeFlagsEncoder logoutResponse(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x8L) : (bits & ~0x8L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long logoutResponse(final long bits, final boolean value)
    {
        return value ? (bits | 0x8L) : (bits & ~0x8L);
    }

    /**
     * Bit 4 (0x10).
     */
    public MessageTypeFlagsEncoder sequenceResetGapFill(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x10L) : (bits & ~0x10L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long sequenceResetGapFill(final long bits, final boolean value)
    {
        return value ? (bits | 0x10L) : (bits & ~0x10L);
    }

    /**
     * Bit 5 (0x20).
     */
    public MessageTypeFlagsEncoder heartbeat(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x20L) : (bits & ~0x20L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long heartbeat(final long bits, final boolean value)
    {
        return value ? (bits | 0x20L) : (bits & ~0x20L);
    }

    /**
     * Bit 6 (0x40).
     */
    public MessageTypeFlagsEncoder testRequest(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x40L) : (bits & ~0x40L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long testRequest(final long bits, final boolean value)
    {
        return value ? (bits | 0x40L) : (bits & ~0x40L);
    }

    /**
     * Bit 7 (0x80), the highest bit of the first byte at offset.
     */
    public MessageTypeFlagsEncoder userNotification(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x80L) : (bits & ~0x80L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long userNotification(final long bits, final boolean value)
    {
        return value ? (bits | 0x80L) : (bits & ~0x80L);
    }

    /**
     * Bit 8 (0x100), the first flag stored in the second byte, at offset + 1.
     */
    public MessageTypeFlagsEncoder errorReport(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x100L) : (bits & ~0x100L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long errorReport(final long bits, final boolean value)
    {
        return value ? (bits | 0x100L) : (bits & ~0x100L);
    }

    /**
     * Bit 9 (0x200).
     */
    public MessageTypeFlagsEncoder marketDataRequest(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x200L) : (bits & ~0x200L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long marketDataRequest(final long bits, final boolean value)
    {
        return value ? (bits | 0x200L) : (bits & ~0x200L);
    }

    /**
     * Bit 10 (0x400).
     */
    public MessageTypeFlagsEncoder marketDataRequestReject(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x400L) : (bits & ~0x400L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long marketDataRequestReject(final long bits, final boolean value)
    {
        return value ? (bits | 0x400L) : (bits & ~0x400L);
    }

    /**
     * Bit 11 (0x800).
     */
    public MessageTypeFlagsEncoder securityStatus(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x800L) : (bits & ~0x800L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long securityStatus(final long bits, final boolean value)
    {
        return value ? (bits | 0x800L) : (bits & ~0x800L);
    }

    /**
     * Bit 12 (0x1000).
     */
    public MessageTypeFlagsEncoder marketDataIncrementalRefresh(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x1000L) : (bits & ~0x1000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long marketDataIncrementalRefresh(final long bits, final boolean value)
    {
        return value ? (bits | 0x1000L) : (bits & ~0x1000L);
    }

    /**
     * Bit 13 (0x2000). This is an ordinary flag bit like the others and does not bound or
     * terminate the set.
     */
    public MessageTypeFlagsEncoder endMarker(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x2000L) : (bits & ~0x2000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long endMarker(final long bits, final boolean value)
    {
        return value ? (bits | 0x2000L) : (bits & ~0x2000L);
    }

    /**
     * Bit 14 (0x4000).
     */
    public MessageTypeFlagsEncoder quoteRequest(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x4000L) : (bits & ~0x4000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long quoteRequest(final long bits, final boolean value)
    {
        return value ? (bits | 0x4000L) : (bits & ~0x4000L);
    }

    /**
     * Bit 15 (0x8000), the highest bit of the byte at offset + 1.
     */
    public MessageTypeFlagsEncoder quote(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x8000L) : (bits & ~0x8000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long quote(final long bits, final boolean value)
    {
        return value ? (bits | 0x8000L) : (bits & ~0x8000L);
    }

    /**
     * Bit 16 (0x10000), in the byte at offset + 2.
     */
    public MessageTypeFlagsEncoder massQuote(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x10000L) : (bits & ~0x10000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long massQuote(final long bits, final boolean value)
    {
        return value ? (bits | 0x10000L) : (bits & ~0x10000L);
    }

    /**
     * Bit 17 (0x20000).
     */
    public MessageTypeFlagsEncoder quoteCancel(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x20000L) : (bits & ~0x20000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long quoteCancel(final long bits, final boolean value)
    {
        return value ? (bits | 0x20000L) : (bits & ~0x20000L);
    }

    /**
     * Bit 18 (0x40000).
     */
    public MessageTypeFlagsEncoder quoteResponse(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x40000L) : (bits & ~0x40000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long quoteResponse(final long bits, final boolean value)
    {
        return value ? (bits | 0x40000L) : (bits & ~0x40000L);
    }

    /**
     * Bit 19 (0x80000).
     */
    public MessageTypeFlagsEncoder newOrderMultileg(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x80000L) : (bits & ~0x80000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long newOrderMultileg(final long bits, final boolean value)
    {
        return value ? (bits | 0x80000L) : (bits & ~0x80000L);
    }

    /**
     * Bit 20 (0x100000).
     */
    public MessageTypeFlagsEncoder multilegOrderCancelReplaceRequest(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x100000L) : (bits & ~0x100000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long multilegOrderCancelReplaceRequest(final long bits, final boolean value)
    {
        return value ? (bits | 0x100000L) : (bits & ~0x100000L);
    }

    /**
     * Bit 21 (0x200000).
     */
    public MessageTypeFlagsEncoder orderCancelRequest(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x200000L) : (bits & ~0x200000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long orderCancelRequest(final long bits, final boolean value)
    {
        return value ? (bits | 0x200000L) : (bits & ~0x200000L);
    }

    /**
     * Bit 22 (0x400000).
     */
    public MessageTypeFlagsEncoder orderCancelReject(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x400000L) : (bits & ~0x400000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long orderCancelReject(final long bits, final boolean value)
    {
        return value ? (bits | 0x400000L) : (bits & ~0x400000L);
    }

    /**
     * Bit 23 (0x800000), the highest bit of the byte at offset + 2.
     */
    public MessageTypeFlagsEncoder orderTimeout(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x800000L) : (bits & ~0x800000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long orderTimeout(final long bits, final boolean value)
    {
        return value ? (bits | 0x800000L) : (bits & ~0x800000L);
    }

    /**
     * Bit 24 (0x1000000), in the byte at offset + 3.
     */
    public MessageTypeFlagsEncoder executionReport(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x1000000L) : (bits & ~0x1000000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    public static long executionReport(final long bits, final boolean value)
    {
        return value ? (bits | 0x1000000L) : (bits & ~0x1000000L);
    }

    /**
     * Bit 25 (0x2000000), the highest mask used by any setter. After clear(), a word built only
     * through these setters is at most 0x3FFFFFF (all 26 flags set).
     */
    public MessageTypeFlagsEncoder executionAck(final boolean value)
    {
        long bits = this.buffer.getLong(this.offset, BYTE_ORDER);
        bits = value ? (bits | 0x2000000L) : (bits & ~0x2000000L);
        this.buffer.putLong(this.offset, bits, BYTE_ORDER);
        return this;
    }

    /**
     * Like every static variant, it leaves bits outside its mask as given. For example,
     * executionAck(0x1L, true) returns 0x2000001.
     */
    public static long executionAck(final long bits, final boolean value)
    {
        return value ? (bits | 0x2000000L) : (bits & ~0x2000000L);
    }

}
