/*
 * Maps strategy parameter data types to the short codes stored in encoded messages. Each constant
 * holds its code, and get turns a code back into a constant through a switch. Codes run
 * contiguously from 1 to 29, and 255 is NULL_VAL, the absent-value marker. Code 0 and every code
 * from 30 to 254 make get throw.
 */
package com.pelsalix.protocol.sbe4;

public enum StrategyParameterType
{
    /**
     * Numbering starts at 1, so get((short)0) does not resolve to any constant and throws.
     */
    Int((short)1),
    Length((short)2),
    NumInGroup((short)3),
    SeqNum((short)4),
    TagNum((short)5),
    Float((short)6),
    Qty((short)7),
    Price((short)8),
    PriceOffset((short)9),
    Amt((short)10),
    Percentage((short)11),
    Char((short)12),
    Boolean((short)13),
    /**
     * The constant named String hides java.lang.String inside this enum's body, so any code added
     * here that needs the text type must write java.lang.String.
     */
    String((short)14),
    MultipleCharValue((short)15),
    Currency((short)16),
    Exchange((short)17),
    MonthYear((short)18),
    UTCTimestamp((short)19),
    UTCTimeOnly((short)20),
    LocalMktDate((short)21),
    UTCDateOnly((short)22),
    Data((short)23),
    MultipleStringValue((short)24),
    Country((short)25),
    Language((short)26),
    TZTimeOnly((short)27),
    TZTimestamp((short)28),
    Tenor((short)29),
    /**
     * 255 sits outside the 1–29 run and marks a missing value, not a real type.
     */
    NULL_VAL((short)255);

    /**
     * A short holds the unsigned range 0 to 255, so the null code 255 fits without sign problems.
     */
    private final short value;

    StrategyParameterType(final short value)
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
    public static StrategyParameterType get(final short value)
    {
        // Cases mirror the constructor arguments one to one. Adding a constant requires a matching
        // case here, or decoding its code will throw.
        switch (value)
        {
            case 1: return Int;
            case 2: return Length;
            case 3: return NumInGroup;
            case 4: return SeqNum;
            case 5: return TagNum;
            case 6: return Float;
            case 7: return Qty;
            case 8: return Price;
            case 9: return PriceOffset;
            case 10: return Amt;
            case 11: return Percentage;
            case 12: return Char;
            case 13: return Boolean;
            case 14: return String;
            case 15: return MultipleCharValue;
            case 16: return Currency;
            case 17: return Exchange;
            case 18: return MonthYear;
            case 19: return UTCTimestamp;
            case 20: return UTCTimeOnly;
            case 21: return LocalMktDate;
            case 22: return UTCDateOnly;
            case 23: return Data;
            case 24: return MultipleStringValue;
            case 25: return Country;
            case 26: return Language;
            case 27: return TZTimeOnly;
            case 28: return TZTimestamp;
            case 29: return Tenor;
            case 255: return NULL_VAL;
        }

        // Codes such as 0 or 30 reach this line, so the caller receives an exception, never null,
        // for unmapped input.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
