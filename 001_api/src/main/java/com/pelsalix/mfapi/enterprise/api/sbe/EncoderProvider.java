/*
 * Gives sending code the generated SBE encoder for each outgoing message type, and a way to write
 * the message header with a sequence number. The interface sets no buffer, offset or lifetime for
 * the returned encoders, so each implementation decides whether a getter returns a new or a shared
 * flyweight.
 */
package com.pelsalix.mfapi.enterprise.api.sbe;

import com.pelsalix.protocol.sbe4.ApplicationMessageRequestEncoder;
import com.pelsalix.protocol.sbe4.ExecutionAckEncoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.HeartbeatEncoder;
import com.pelsalix.protocol.sbe4.LogonEncoder;
import com.pelsalix.protocol.sbe4.LogoutEncoder;
import com.pelsalix.protocol.sbe4.LogoutResponseEncoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestEncoder;
import com.pelsalix.protocol.sbe4.MassQuoteEncoder;
import com.pelsalix.protocol.sbe4.MultilegOrderCancelReplaceRequestEncoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegEncoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectEncoder;
import com.pelsalix.protocol.sbe4.OrderCancelRequestEncoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutEncoder;
import com.pelsalix.protocol.sbe4.QuoteCancelEncoder;
import com.pelsalix.protocol.sbe4.QuoteEncoder;
import com.pelsalix.protocol.sbe4.QuoteRequestEncoder;
import com.pelsalix.protocol.sbe4.QuoteResponseEncoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillEncoder;
import com.pelsalix.protocol.sbe4.TestRequestEncoder;
import com.pelsalix.protocol.sbe4.UserRequestEncoder;

import org.agrona.sbe.MessageEncoderFlyweight;

public interface EncoderProvider {
    /**
     * Takes a long sequence number and the encoder of the message being sent; as an Agrona
     * MessageEncoderFlyweight, that encoder exposes the template id, schema id, schema version and
     * block length that a header needs.
     */
    int populateCurrentMessageHeader(long messageSeqNum, MessageEncoderFlyweight messageEncoder);

    /**
     * Every getter returns a concrete generated encoder type rather than the flyweight interface,
     * so callers can set message-specific fields directly.
     */
    LogonEncoder getLogonEncoder();

    LogoutEncoder getLogoutEncoder();

    HeartbeatEncoder getHeartbeatEncoder();

    SequenceResetGapFillEncoder getSequenceResetGapFillEncoder();

    LogoutResponseEncoder getLogoutResponseEncoder();

    TestRequestEncoder getTestRequestEncoder();

    UserRequestEncoder getUserRequestEncoder();

    QuoteRequestEncoder getQuoteRequestEncoder();

    MultilegOrderCancelReplaceRequestEncoder getMultilegOrderCancelReplaceRequestEncoder();

    QuoteResponseEncoder getQuoteResponseEncoder();

    NewOrderMultilegEncoder getNewOrderMultilegEncoder();

    OrderTimeoutEncoder getOrderTimeoutEncoder();

    MarketDataRequestEncoder getMarketDataRequestEncoder();

    QuoteEncoder getQuoteEncoder();

    MassQuoteEncoder getMassQuoteEncoder();

    QuoteCancelEncoder getQuoteCancelEncoder();

    OrderCancelRequestEncoder getOrderCancelRequestEncoder();

    ExecutionAckEncoder getExecutionAckEncoder();

    ExecutionReportEncoder getExecutionReportEncoder();

    OrderCancelRejectEncoder getOrderCancelRejectEncoder();

    ApplicationMessageRequestEncoder getApplicationMessageRequestEncoder();
}
