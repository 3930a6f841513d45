/*
 * Every callback takes the same MessageHeaderDecoder, which in SBE exposes the frame's block
 * length, template id, schema id and version, along with a body decoder specific to that message,
 * so an implementation can check the version before reading fields. The interface has no default
 * methods, so each implementation must define every callback, even for messages it ignores. Adding
 * a message type means adding a method here and to every implementation.
 */
package com.pelsalix.mfapi.enterprise.api.sbe;

import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteResponseDecoder;
import com.pelsalix.protocol.sbe4.RejectDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

/**
 * Represents interface through which the client can handle messages received from the server.
 */
public interface MessageHandler {

    /**
     * Both arguments are SBE flyweights that read directly from the received bytes. Copy out any
     * fields needed later during the call instead of keeping the decoder references.
     */
    void onLogonResponse(MessageHeaderDecoder messageHeader, LogonResponseDecoder message);

    void onLogout(MessageHeaderDecoder messageHeader, LogoutDecoder message);

    void onLogoutResponse(MessageHeaderDecoder messageHeader, LogoutResponseDecoder message);

    void onSequenceResetGapFill(MessageHeaderDecoder messageHeader, SequenceResetGapFillDecoder message);

    void onHeartbeat(MessageHeaderDecoder messageHeader, HeartbeatDecoder message);

    void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder message);

    void onUserNotification(MessageHeaderDecoder messageHeader, UserNotificationDecoder message);

    /**
     * MassQuote, like several other types here such as QuoteResponse, ExecutionReport,
     * OrderCancelReject and Heartbeat, also has an encoder in EncoderProvider, so a schema change
     * to any of them affects both the receive and the send path.
     */
    void onMassQuote(MessageHeaderDecoder messageHeader, MassQuoteDecoder message);

    void onErrorReport(MessageHeaderDecoder messageHeader, ErrorReportDecoder message);

    void onQuoteResponse(MessageHeaderDecoder messageHeader, QuoteResponseDecoder message);

    void onOrderCancelReject(MessageHeaderDecoder messageHeader, OrderCancelRejectDecoder message);

    void onOrderTimeout(MessageHeaderDecoder messageHeader, OrderTimeoutDecoder message);

    void onExecutionReport(MessageHeaderDecoder messageHeader, ExecutionReportDecoder message);

    void onExecutionAck(MessageHeaderDecoder messageHeader, ExecutionAckDecoder message);

    void onQuote(MessageHeaderDecoder messageHeader, QuoteDecoder message);

    void onSecurityStatus(MessageHeaderDecoder messageHeader, SecurityStatusDecoder message);

    void onMarketDataRequestReject(MessageHeaderDecoder messageHeader, MarketDataRequestRejectDecoder message);

    void onMarketDataIncrementalRefresh(MessageHeaderDecoder messageHeader, MarketDataIncrementalRefreshDecoder message);

    void onQuoteRequest(MessageHeaderDecoder messageHeader, QuoteRequestDecoder message);

    void onNewOrderMultileg(MessageHeaderDecoder messageHeader, NewOrderMultilegDecoder message);

    void onQuoteCancel(MessageHeaderDecoder messageHeader, QuoteCancelDecoder message);

    void onEndMarker(MessageHeaderDecoder messageHeader, EndMarkerDecoder message);

    /**
     * Reject, BusinessMessageReject and ErrorReport arrive through separate callbacks, so a
     * handler that tracks failures has to cover all three.
     */
    void onReject(MessageHeaderDecoder messageHeader, RejectDecoder message);

    void onBusinessMessageReject(MessageHeaderDecoder messageHeader, BusinessMessageRejectDecoder message);

    void onReplayedMessage(MessageHeaderDecoder messageHeader, ReplayedMessageDecoder message);

    void onApplicationMessageReport(MessageHeaderDecoder messageHeader, ApplicationMessageReportDecoder message);
}
