/*
 * Maps session reject reasons to the short codes stored in encoded messages. Each constant carries
 * its code, and get performs the reverse lookup with a switch. Codes 0 to 18 are contiguous, Other
 * uses 99, and NULL_VAL uses 255 as the absent-value marker. Any other code makes get throw rather
 * than return null.
 */
package com.pelsalix.protocol.sbe4;

public enum SessionRejectReason
{
    InvalidTagNumber((short)0),
    RequiredTagMissing((short)1),
    TagNotDefinedForThisMessageType((short)2),
    UndefinedTag((short)3),
    TagSpecifiedWithoutAValue((short)4),
    ValueIsIncorrect((short)5),
    IncorrectDataFormatForValue((short)6),
    DecryptionProblem((short)7),
    SignatureProblem((short)8),
    CompIDProblem((short)9),
    SendingTimeAccuracyProblem((short)10),
    InvalidMsgType((short)11),
    XMLValidationError((short)12),
    TagAppearsMoreThanOnce((short)13),
    TagSpecifiedOutOfRequiredOrder((short)14),
    RepeatingGroupFieldsOutOfOrder((short)15),
    IncorrectNumInGroupCountForRepeatingGroup((short)16),
    NonDataValueIncludesFieldDelimiter((short)17),
    InvalidUnsupportedApplVer((short)18),
    /**
     * 99 stands apart from the 0–18 run, so codes 19 to 98 match no constant.
     */
    Other((short)99),
    NULL_VAL((short)255);

    /**
     * A short is used because it holds the unsigned range 0 to 255, including 255, which a signed
     * byte could not hold.
     */
    private final short value;

    SessionRejectReason(final short value)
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
    public static SessionRejectReason get(final short value)
    {
        // Switch cases must stay in step with the constructor arguments; a constant added without
        // a matching case can be encoded but not decoded.
        switch (value)
        {
            case 0: return InvalidTagNumber;
            case 1: return RequiredTagMissing;
            case 2: return TagNotDefinedForThisMessageType;
            case 3: return UndefinedTag;
            case 4: return TagSpecifiedWithoutAValue;
            case 5: return ValueIsIncorrect;
            case 6: return IncorrectDataFormatForValue;
            case 7: return DecryptionProblem;
            case 8: return SignatureProblem;
            case 9: return CompIDProblem;
            case 10: return SendingTimeAccuracyProblem;
            case 11: return InvalidMsgType;
            case 12: return XMLValidationError;
            case 13: return TagAppearsMoreThanOnce;
            case 14: return TagSpecifiedOutOfRequiredOrder;
            case 15: return RepeatingGroupFieldsOutOfOrder;
            case 16: return IncorrectNumInGroupCountForRepeatingGroup;
            case 17: return NonDataValueIncludesFieldDelimiter;
            case 18: return InvalidUnsupportedApplVer;
            case 99: return Other;
            case 255: return NULL_VAL;
        }

        // Unmapped codes, for example get((short)42), fail here with the code in the message, so
        // callers must catch or pre-validate.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
