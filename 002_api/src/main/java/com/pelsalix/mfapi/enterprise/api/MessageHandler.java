/*
 * Delivers decoded messages to application code. SingleServiceCoreSession.readNext passes one
 * implementation of this interface to MessageProvider.dispatch once for each complete message in
 * the receive buffer. Each method here takes the message header decoder together with the body
 * decoder of one message type. The calls run inside that read loop, so a slow callback delays the
 * other messages already buffered and the next read from the connection. There are no default
 * methods, so an implementation must define every callback, even for message types it ignores.
 */
package com.pelsalix.mfapi.enterprise.api;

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
 * Callbacks return nothing, so a handler cannot tell the session how many bytes were consumed; the
 * count used to advance the receive buffer comes only from MessageProvider.dispatch.
 */
public interface MessageHandler {
    /**
     * Logon, logout and heartbeat callbacks share this interface with the order and quote
     * callbacks, so a single handler receives every message type of the session.
     */
    void onLogonResponse(MessageHeaderDecoder header, LogonResponseDecoder body);

    void onLogout(MessageHeaderDecoder header, LogoutDecoder body);

    void onLogoutResponse(MessageHeaderDecoder header, LogoutResponseDecoder body);

    /**
     * The method is named onSequenceGapFill while its body type is SequenceResetGapFillDecoder, so
     * search by the decoder name when tracing where gap-fill messages end up.
     */
    void onSequenceGapFill(MessageHeaderDecoder header, SequenceResetGapFillDecoder body);

    void onHeartbeat(MessageHeaderDecoder header, HeartbeatDecoder body);

    void onTestRequest(MessageHeaderDecoder header, TestRequestDecoder body);

    void onUserNotification(MessageHeaderDecoder header, UserNotificationDecoder body);

    void onMassQuote(MessageHeaderDecoder header, MassQuoteDecoder body);

    void onErrorReport(MessageHeaderDecoder header, ErrorReportDecoder body);

    void onQuoteResponse(MessageHeaderDecoder header, QuoteResponseDecoder body);

    void onOrderCancelReject(MessageHeaderDecoder header, OrderCancelRejectDecoder body);

    void onOrderTimeout(MessageHeaderDecoder header, OrderTimeoutDecoder body);

    void onExecutionReport(MessageHeaderDecoder header, ExecutionReportDecoder body);

    void onExecutionAck(MessageHeaderDecoder header, ExecutionAckDecoder body);

    void onQuote(MessageHeaderDecoder header, QuoteDecoder body);

    void onSecurityStatus(MessageHeaderDecoder header, SecurityStatusDecoder body);

    void onMarketDataRequestReject(MessageHeaderDecoder header, MarketDataRequestRejectDecoder body);

    void onMarketDataIncrementalRefresh(MessageHeaderDecoder header, MarketDataIncrementalRefreshDecoder body);

    void onQuoteRequest(MessageHeaderDecoder header, QuoteRequestDecoder body);

    void onNewOrderMultileg(MessageHeaderDecoder header, NewOrderMultilegDecoder body);

    void onQuoteCancel(MessageHeaderDecoder header, QuoteCancelDecoder body);

    void onEndMarker(MessageHeaderDecoder header, EndMarkerDecoder body);

    void onReject(MessageHeaderDecoder header, RejectDecoder body);

    void onBusinessMessageReject(MessageHeaderDecoder header, BusinessMessageRejectDecoder body);

    void onReplayedMessage(MessageHeaderDecoder header, ReplayedMessageDecoder body);

    void onApplicationMessageReport(MessageHeaderDecoder header, ApplicationMessageReportDecoder body);
}
