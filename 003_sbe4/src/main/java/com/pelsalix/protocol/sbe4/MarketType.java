/*
 * Maps each market type to the single byte stored in messages and back; NULL_VAL stands for the 0
 * byte, and get throws IllegalArgumentException for any unlisted byte.
 */
package com.pelsalix.protocol.sbe4;

public enum MarketType
{
    Regular((byte)48),
    Onshore((byte)49),
    Offshore((byte)50),
    NULL_VAL((byte)0);

    private final byte value;
    MarketType(final byte value)
    {
        this.value = value;
    }

    public byte value()
    {
        return value;
    }

    public static MarketType get(final byte value)
    {
        switch (value)
        {
            case (byte)0: return NULL_VAL;
            case (byte)48: return Regular;
            case (byte)49: return Onshore;
            case (byte)50: return Offshore;
        }

        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
