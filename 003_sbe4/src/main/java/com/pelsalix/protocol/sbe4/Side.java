package com.pelsalix.protocol.sbe4;

/**
 * This enum is byte-coded, and its null marker is 0, not 255 as in the short-coded enums. get
 * throws for any byte other than the six listed.
 */
public enum Side
{
    Buy((byte)49),
    Sell((byte)50),
    TwoWay((byte)55),
    TwoWayBuy((byte)89),
    TwoWaySell((byte)90),
    NULL_VAL((byte)0);

    private final byte value;

    Side(final byte value)
    {
        this.value = value;
    }

    /**
     * The raw encoded value in the Java type representation.
     *
     * @return the raw value encoded.
     */
    public byte value()
    {
        return value;
    }

    /**
     * Lookup the enum value representing the value.
     *
     * @param value encoded to be looked up.
     * @return the enum value representing the value.
     */
    public static Side get(final byte value)
    {
        switch (value)
        {
            case 0: return NULL_VAL;
            case 49: return Buy;
            case 50: return Sell;
            case 55: return TwoWay;
            case 89: return TwoWayBuy;
            case 90: return TwoWaySell;
        }

        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
