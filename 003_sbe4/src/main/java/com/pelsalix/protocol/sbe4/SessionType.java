package com.pelsalix.protocol.sbe4;

/**
 * Codes are 0 to 4 plus 255 as the null marker. Any code from 5 to 254 throws from get.
 */
public enum SessionType
{
    Pricing((short)0),
    Orders((short)1),
    RFS((short)2),
    DropCopy((short)3),
    Replay((short)4),
    NULL_VAL((short)255);

    private final short value;

    SessionType(final short value)
    {
        this.value = value;
    }

    /**
     * The raw encoded value in the Java type representation.
     *
     * @return the raw value encoded.
     */
    public short value()
    {
        return value;
    }

    /**
     * Lookup the enum value representing the value.
     *
     * @param value encoded to be looked up.
     * @return the enum value representing the value.
     */
    public static SessionType get(final short value)
    {
        switch (value)
        {
            case 0: return Pricing;
            case 1: return Orders;
            case 2: return RFS;
            case 3: return DropCopy;
            case 4: return Replay;
            case 255: return NULL_VAL;
        }

        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
