/*
 * Maps each negotiation method to its short code and back: value() gives the code, and get()
 * reverses it. NULL_VAL holds 255.
 */
package com.pelsalix.protocol.sbe4;

/**
 * Type of execution
 */
@SuppressWarnings("all")
public enum NegotiationMethod
{
    ESP((short)100),

    RFS((short)101),

    RFQ((short)102),

    Order((short)103),

    NULL_VAL((short)255);

    private final short value;

    NegotiationMethod(final short value)
    {
        this.value = value;
    }

    public short value()
    {
        return value;
    }

    public static NegotiationMethod get(final short value)
    {
        switch (value)
        {
            case 100: return ESP;
            case 101: return RFS;
            case 102: return RFQ;
            case 103: return Order;
            case 255: return NULL_VAL;
        }

        // Any code not listed, such as 104, throws rather than returning null.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
