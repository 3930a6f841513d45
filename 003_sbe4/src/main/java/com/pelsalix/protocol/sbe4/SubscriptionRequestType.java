package com.pelsalix.protocol.sbe4;

/**
 * This enum is byte-coded like Side, with 0 as the null marker. get throws for every byte except
 * 0, 49 and 50.
 */
public enum SubscriptionRequestType
{
    SnapshotAndUpdates((byte)49),
    DisablePreviousSnapshot((byte)50),
    NULL_VAL((byte)0);

    private final byte value;

    SubscriptionRequestType(final byte value)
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
    public static SubscriptionRequestType get(final byte value)
    {
        switch (value)
        {
            case 0: return NULL_VAL;
            case 49: return SnapshotAndUpdates;
            case 50: return DisablePreviousSnapshot;
        }

        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
