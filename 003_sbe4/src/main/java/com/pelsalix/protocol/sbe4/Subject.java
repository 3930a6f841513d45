package com.pelsalix.protocol.sbe4;

/**
 * Declaration order differs from code order, since 10 and 11 are declared before 8 and 9. So
 * ordinal() does not match value(), and only value() should be stored or compared.
 */
public enum Subject
{
    SessionRejectSentByMF((short)0),
    SessionRejectReceivedByMF((short)1),
    BusinessMessageRejectSentByMF((short)2),
    BusinessMessageRejectReceivedByMF((short)3),
    MFAPIMessageRejected((short)4),
    MFAPIValidationError((short)5),
    VenueLogonError((short)6),
    VenueSeqNumError((short)7),
    VenueMessageUnexpected((short)10),
    VenueTradingStatusHalted((short)11),
    MFAPIForcedDisconnect((short)8),
    MFAPITranslationFailure((short)9),
    NULL_VAL((short)255);

    private final short value;

    Subject(final short value)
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
    public static Subject get(final short value)
    {
        switch (value)
        {
            case 0: return SessionRejectSentByMF;
            case 1: return SessionRejectReceivedByMF;
            case 2: return BusinessMessageRejectSentByMF;
            case 3: return BusinessMessageRejectReceivedByMF;
            case 4: return MFAPIMessageRejected;
            case 5: return MFAPIValidationError;
            case 6: return VenueLogonError;
            case 7: return VenueSeqNumError;
            case 10: return VenueMessageUnexpected;
            case 11: return VenueTradingStatusHalted;
            case 8: return MFAPIForcedDisconnect;
            case 9: return MFAPITranslationFailure;
            case 255: return NULL_VAL;
        }

        // Codes 12 to 254 are unassigned and throw instead of mapping to NULL_VAL.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
