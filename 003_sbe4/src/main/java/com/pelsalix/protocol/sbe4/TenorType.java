/*
 * Maps tenor identifiers to the short codes stored in encoded messages. Each constant holds its
 * code, and get maps a code back to a constant through a switch ordered by numeric value. The
 * declaration order groups related constants and does not follow code order, so ordinal() and
 * compareTo rank constants differently from their codes. Gaps at 42–49, 57–58, 126–249 and 253–254
 * have no constant, and get throws for them.
 */
package com.pelsalix.protocol.sbe4;

public enum TenorType
{
    BKN((short)0),
    TOD((short)1),
    TOM((short)2),
    SPT((short)3),
    D1((short)4),
    D2((short)5),
    D3((short)6),
    D4((short)7),
    /**
     * D5 is declared with the other day tenors but carries code 41, above all of the day, week,
     * month and year codes declared after it.
     */
    D5((short)41),
    W1((short)8),
    W2((short)9),
    W3((short)10),
    M1((short)11),
    M2((short)12),
    M3((short)13),
    M4((short)14),
    M5((short)15),
    M6((short)16),
    M7((short)17),
    M8((short)18),
    M9((short)19),
    M10((short)20),
    M11((short)21),
    Y1((short)22),
    /**
     * M13 and M14 are declared between Y1 and M15 for grouping, yet carry 39 and 40, above Y30's
     * 38, so their codes break the ascending run around them.
     */
    M13((short)39),
    M14((short)40),
    M15((short)23),
    M18((short)24),
    M21((short)25),
    Y2((short)26),
    Y3((short)27),
    Y4((short)28),
    Y5((short)29),
    Y6((short)30),
    Y7((short)31),
    Y8((short)32),
    Y9((short)33),
    Y10((short)34),
    Y15((short)35),
    Y20((short)36),
    Y25((short)37),
    Y30((short)38),
    ON((short)50),
    TN((short)51),
    SN((short)52),
    T2((short)53),
    T3((short)54),
    T4((short)55),
    T5((short)56),
    /**
     * This run of twelve constants is contiguous from 60 to 71. IMM5, declared further down, takes
     * 59 just below it.
     */
    IMMF((short)60),
    IMMG((short)61),
    IMMH((short)62),
    IMMJ((short)63),
    IMMK((short)64),
    IMMM((short)65),
    IMMN((short)66),
    IMMQ((short)67),
    IMMU((short)68),
    IMMV((short)69),
    IMMX((short)70),
    IMMZ((short)71),
    /**
     * This run is declared before JAN, which has 72, but uses codes 114 to 125, the highest below
     * the 250 range. Sorting these constants by ordinal therefore does not sort them by code.
     */
    BOMF((short)114),
    BOMG((short)115),
    BOMH((short)116),
    BOMJ((short)117),
    BOMK((short)118),
    BOMM((short)119),
    BOMN((short)120),
    BOMQ((short)121),
    BOMU((short)122),
    BOMV((short)123),
    BOMX((short)124),
    BOMZ((short)125),
    JAN((short)72),
    FEB((short)73),
    MAR((short)74),
    APR((short)75),
    MAY((short)76),
    JUN((short)77),
    JUL((short)78),
    AUG((short)79),
    SEP((short)80),
    OCT((short)81),
    NOV((short)82),
    DEC((short)83),
    EOMF((short)84),
    EOMG((short)85),
    EOMH((short)86),
    EOMJ((short)87),
    EOMK((short)88),
    EOMM((short)89),
    EOMN((short)90),
    EOMQ((short)91),
    EOMU((short)92),
    EOMV((short)93),
    EOMX((short)94),
    EOMZ((short)95),
    /**
     * IMM1 to IMM4 take 96 to 99, while IMM5 jumps back to 59. A constant's position in the
     * sequence of names does not predict its code.
     */
    IMM1((short)96),
    IMM2((short)97),
    IMM3((short)98),
    IMM4((short)99),
    IMM5((short)59),
    D1M1((short)100),
    /**
     * EOM0 to EOM12 occupy 101 to 113 contiguously, directly below the BOM run that starts at 114.
     */
    EOM0((short)101),
    EOM1((short)102),
    EOM2((short)103),
    EOM3((short)104),
    EOM4((short)105),
    EOM5((short)106),
    EOM6((short)107),
    EOM7((short)108),
    EOM8((short)109),
    EOM9((short)110),
    EOM10((short)111),
    EOM11((short)112),
    EOM12((short)113),
    /**
     * The three codes 250 to 252 sit near the top of the range, leaving 126 to 249 unassigned.
     */
    YYYYMM((short)250),
    YYYYWW((short)251),
    YYYYMMDD((short)252),
    /**
     * 255 is the absent-value marker. It decodes to NULL_VAL rather than throwing, unlike 253 and
     * 254.
     */
    NULL_VAL((short)255);

    /**
     * A short holds the unsigned range 0 to 255, so codes such as 250 and 255 keep their value
     * without sign issues.
     */
    private final short value;

    TenorType(final short value)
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
    public static TenorType get(final short value)
    {
        // Cases are listed by ascending code, not by declaration order. A duplicate case label
        // would fail compilation, but two constants given the same constructor argument would not.
        // In that case get returns whichever one its case names.
        switch (value)
        {
            case 0: return BKN;
            case 1: return TOD;
            case 2: return TOM;
            case 3: return SPT;
            case 4: return D1;
            case 5: return D2;
            case 6: return D3;
            case 7: return D4;
            case 8: return W1;
            case 9: return W2;
            case 10: return W3;
            case 11: return M1;
            case 12: return M2;
            case 13: return M3;
            case 14: return M4;
            case 15: return M5;
            case 16: return M6;
            case 17: return M7;
            case 18: return M8;
            case 19: return M9;
            case 20: return M10;
            case 21: return M11;
            case 22: return Y1;
            case 23: return M15;
            case 24: return M18;
            case 25: return M21;
            case 26: return Y2;
            case 27: return Y3;
            case 28: return Y4;
            case 29: return Y5;
            case 30: return Y6;
            case 31: return Y7;
            case 32: return Y8;
            case 33: return Y9;
            case 34: return Y10;
            case 35: return Y15;
            case 36: return Y20;
            case 37: return Y25;
            case 38: return Y30;
            case 39: return M13;
            case 40: return M14;
            case 41: return D5;
            case 50: return ON;
            case 51: return TN;
            case 52: return SN;
            case 53: return T2;
            case 54: return T3;
            case 55: return T4;
            case 56: return T5;
            case 59: return IMM5;
            case 60: return IMMF;
            case 61: return IMMG;
            case 62: return IMMH;
            case 63: return IMMJ;
            case 64: return IMMK;
            case 65: return IMMM;
            case 66: return IMMN;
            case 67: return IMMQ;
            case 68: return IMMU;
            case 69: return IMMV;
            case 70: return IMMX;
            case 71: return IMMZ;
            case 72: return JAN;
            case 73: return FEB;
            case 74: return MAR;
            case 75: return APR;
            case 76: return MAY;
            case 77: return JUN;
            case 78: return JUL;
            case 79: return AUG;
            case 80: return SEP;
            case 81: return OCT;
            case 82: return NOV;
            case 83: return DEC;
            case 84: return EOMF;
            case 85: return EOMG;
            case 86: return EOMH;
            case 87: return EOMJ;
            case 88: return EOMK;
            case 89: return EOMM;
            case 90: return EOMN;
            case 91: return EOMQ;
            case 92: return EOMU;
            case 93: return EOMV;
            case 94: return EOMX;
            case 95: return EOMZ;
            case 96: return IMM1;
            case 97: return IMM2;
            case 98: return IMM3;
            case 99: return IMM4;
            case 100: return D1M1;
            case 101: return EOM0;
            case 102: return EOM1;
            case 103: return EOM2;
            case 104: return EOM3;
            case 105: return EOM4;
            case 106: return EOM5;
            case 107: return EOM6;
            case 108: return EOM7;
            case 109: return EOM8;
            case 110: return EOM9;
            case 111: return EOM10;
            case 112: return EOM11;
            case 113: return EOM12;
            case 114: return BOMF;
            case 115: return BOMG;
            case 116: return BOMH;
            case 117: return BOMJ;
            case 118: return BOMK;
            case 119: return BOMM;
            case 120: return BOMN;
            case 121: return BOMQ;
            case 122: return BOMU;
            case 123: return BOMV;
            case 124: return BOMX;
            case 125: return BOMZ;
            case 250: return YYYYMM;
            case 251: return YYYYWW;
            case 252: return YYYYMMDD;
            case 255: return NULL_VAL;
        }

        // Any unassigned code reaches this line. For example, get((short)45) falls in the 42–49
        // gap and throws with that code in the message.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
