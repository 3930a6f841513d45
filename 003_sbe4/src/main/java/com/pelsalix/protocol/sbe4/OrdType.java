/*
 * Maps each order type to a single byte code and back through value() and get(). The codes run 49
 * to 52, then jump to 68 through 80, with NULL_VAL at 0.
 */
package com.pelsalix.protocol.sbe4;

/**
 * Order type
 */
@SuppressWarnings("all")
public enum OrdType
{
    Market((byte)49),

    Limit((byte)50),

    Stop((byte)51),

    StopLimit((byte)52),

    PreviouslyQuoted((byte)68),

    Funari((byte)73),

    IfTouched((byte)74),

    MarketLimit((byte)75),

    Pegged((byte)80),

    NULL_VAL((byte)0);

    private final byte value;

    OrdType(final byte value)
    {
        this.value = value;
    }

    public byte value()
    {
        return value;
    }

    public static OrdType get(final byte value)
    {
        switch (value)
        {
            case 49: return Market;
            case 50: return Limit;
            case 51: return Stop;
            case 52: return StopLimit;
            case 68: return PreviouslyQuoted;
            case 73: return Funari;
            case 74: return IfTouched;
            case 75: return MarketLimit;
            case 80: return Pegged;
            case 0: return NULL_VAL;
        }

        // Codes inside the gaps, such as 53 or 70, throw instead of returning NULL_VAL.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
