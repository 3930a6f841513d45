/*
 * Maps each order status to a single byte code and back through value() and get(). The codes are
 * spread between 48 and 90, with NULL_VAL at 0, so ordinal() does not equal value().
 */
package com.pelsalix.protocol.sbe4;

/**
 * Order status
 */
@SuppressWarnings("all")
public enum OrdStatus
{
    New((byte)48),

    PartiallyFilled((byte)49),

    Filled((byte)50),

    Canceled((byte)52),

    PendingCancel((byte)54),

    Rejected((byte)56),

    PendingNew((byte)65),

    Calculated((byte)66),

    Expired((byte)67),

    PendingReplace((byte)69),

    /**
     * Suspended's code 57 sits between Rejected (56) and PendingNew (65), so declaration order
     * does not follow code order.
     */
    Suspended((byte)57),

    Error((byte)90),

    NULL_VAL((byte)0);

    private final byte value;

    OrdStatus(final byte value)
    {
        this.value = value;
    }

    public byte value()
    {
        return value;
    }

    public static OrdStatus get(final byte value)
    {
        switch (value)
        {
            case 48: return New;
            case 49: return PartiallyFilled;
            case 50: return Filled;
            case 52: return Canceled;
            case 54: return PendingCancel;
            case 56: return Rejected;
            case 65: return PendingNew;
            case 66: return Calculated;
            case 67: return Expired;
            case 69: return PendingReplace;
            case 57: return Suspended;
            case 90: return Error;
            // Matching is by value alone, so the order of cases does not affect the result. For
            // example, get((byte)57) returns Suspended.
            case 0: return NULL_VAL;
        }

        // Unlisted bytes, such as 51 or any negative byte, throw.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
