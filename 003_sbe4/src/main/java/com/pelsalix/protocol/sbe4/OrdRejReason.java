/*
 * Maps each order rejection reason to a short code and back: value() returns the code fixed in the
 * constructor, and get() switches on a code to find the constant. The codes are sparse and not
 * contiguous, so enum ordinal() and value() differ for most constants. Callers must use value()
 * when encoding.
 */
package com.pelsalix.protocol.sbe4;

/**
 * Code to identify reason for order rejection
 */
@SuppressWarnings("all")
public enum OrdRejReason
{
    InsufficientCredit((short)0),

    UnknownSymbol((short)1),

    ExchangeClosed((short)2),

    OrderExceedsLimit((short)3),

    TooLateToEnter((short)4),

    UnknownOrder((short)5),

    DuplicateOrder((short)6),

    /**
     * Codes 7 and 9 are skipped, so StaleOrder has code 8 but ordinal 7.
     */
    StaleOrder((short)8),

    NotAuthorizedToTrade((short)10),

    IncorrectQuantity((short)13),

    UnknownAccount((short)15),

    InvalidPrice((short)16),

    ReferencePriceNotAvailable((short)19),

    NotionalValueExceedsThreshold((short)20),

    /**
     * The jump from 20 to 99, and later to 200, means codes between those ranges are not members.
     */
    Other((short)99),

    NothingDone((short)100),

    QuoteAcceptFailureFromCustomer((short)101),

    TradeConfirmationFailureFromProvider((short)102),

    TradeAcknowledgementFailureFromCustomer((short)103),

    WarningTrade((short)104),

    InformationRequestToProvider((short)105),

    InvalidDecimalPointPrecision((short)106),

    InternalSystemFailure((short)107),

    InvalidSide((short)200),

    OrderTypeIsNotSupported((short)201),

    TimeInForceIsNotSupported((short)202),

    UnknownPegParameter((short)203),

    InvalidID((short)204),

    /**
     * 255 is the highest code defined and is kept apart from the other codes, which stop at 204.
     */
    NULL_VAL((short)255);

    private final short value;

    OrdRejReason(final short value)
    {
        this.value = value;
    }

    public short value()
    {
        return value;
    }

    /**
     * Worked example: get((short)16) returns InvalidPrice, and get(value()) returns the same
     * constant for every member. Any short outside the 29 listed cases, including negatives, falls
     * through to the throw.
     */
    public static OrdRejReason get(final short value)
    {
        switch (value)
        {
            case 0: return InsufficientCredit;
            case 1: return UnknownSymbol;
            case 2: return ExchangeClosed;
            case 3: return OrderExceedsLimit;
            case 4: return TooLateToEnter;
            case 5: return UnknownOrder;
            case 6: return DuplicateOrder;
            case 8: return StaleOrder;
            case 10: return NotAuthorizedToTrade;
            case 13: return IncorrectQuantity;
            case 15: return UnknownAccount;
            case 16: return InvalidPrice;
            case 19: return ReferencePriceNotAvailable;
            case 20: return NotionalValueExceedsThreshold;
            case 99: return Other;
            case 100: return NothingDone;
            case 101: return QuoteAcceptFailureFromCustomer;
            case 102: return TradeConfirmationFailureFromProvider;
            case 103: return TradeAcknowledgementFailureFromCustomer;
            case 104: return WarningTrade;
            case 105: return InformationRequestToProvider;
            case 106: return InvalidDecimalPointPrecision;
            case 107: return InternalSystemFailure;
            case 200: return InvalidSide;
            case 201: return OrderTypeIsNotSupported;
            case 202: return TimeInForceIsNotSupported;
            case 203: return UnknownPegParameter;
            case 204: return InvalidID;
            case 255: return NULL_VAL;
        }

        // Reached for every gap in the code list, such as 7, 9, 11 or 150.
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
