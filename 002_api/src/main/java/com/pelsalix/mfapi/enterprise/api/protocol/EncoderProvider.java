/*
 * Declares the outbound side of the protocol as one interface. It has a header hook taking a
 * sequence number and byte count, and send methods that each take the CoreSession to act on plus
 * any text, reason, id or sequence numbers and return an int. It also has getters returning one
 * encoder per session or application message type. Nothing here fixes an order of calls.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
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

/**
 * Responsible for populating all encoders.
 */
public interface EncoderProvider {
    /**
     * Fills in the header for the message about to be encoded, using the given sequence number and
     * body length.
     */
    int populateCurrentMessageHeader(long msgSeqNum, int byteCount);

    /**
     * Both sequence numbers are longs, the width the sequence-number stores in this package use,
     * so their values pass in without narrowing.
     */
    int sendSequenceResetGapFill(CoreSession session, long startSequenceNumber, long newSequenceNumber);

    int sendLogoutMessage(CoreSession session, String reason);

    int sendTestRequestMessage(CoreSession session, String testReqId);

    /**
     * Log-on and log-off user requests to the venue, carrying the given text.
     */
    int sendUserRequestLogOnMessage(CoreSession session, String text);

    int sendUserRequestLogOffMessage(CoreSession session, String text);

    int sendHeartbeatMessage(CoreSession session);

    /**
     * Takes the testReqId being answered; InternalSession declares the same call without a session
     * parameter.
     */
    int sendTestRequestResponseMessage(CoreSession session, String testReqId);

    int sendLogoutResponse(CoreSession session);

    /**
     * Logon is overloaded: this form takes no text and the next takes one, paralleling
     * getLogonEncoder and getLogonMessage(String) among the getters.
     */
    int sendLogonMessage(CoreSession session);

    int sendLogonMessage(CoreSession session, String text);

    /**
     * From here down every method returns an encoder rather than an int, and only getLogonMessage
     * and getLogoutMessage take an argument.
     */
    LogonEncoder getLogonEncoder();

    LogoutEncoder getLogoutEncoder();

    /**
     * These overloads take the text or reason to build the logon or logout message with.
     */
    LogonEncoder getLogonMessage(String text);

    LogoutEncoder getLogoutMessage(String reason);

    HeartbeatEncoder getHeartbeatEncoder();

    SequenceResetGapFillEncoder getSequenceResetGapFillEncoder();

    LogoutResponseEncoder getLogoutResponseEncoder();

    TestRequestEncoder getTestRequestEncoder();

    UserRequestEncoder getUserRequestEncoder();

    /**
     * The remaining getters cover application messages such as quotes, orders, executions and
     * market data requests, alongside the session-level ones above.
     */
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
