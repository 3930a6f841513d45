/*
 * Receives decoded incoming messages and session-state events on behalf of the client application.
 * Each message callback gets the header decoder together with that message's own decoder. The
 * logon, logoff, user-notification and logout callbacks default to doing nothing, so implementers
 * override only the ones they need. The remaining message callbacks and the two request callbacks
 * have no default and must be implemented. A message with no matching callback fails by default.
 */
package com.pelsalix.mfapi.enterprise.api;

import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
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
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

import org.agrona.sbe.MessageDecoderFlyweight;

/**
 * Incoming messages are surfaced to client applications via the following callbacks.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface CallbackHandler {
    // Empty defaults like this one let an implementation ignore the connection-state events it
    // does not track.
    default void onPelsaLixLogOn() {
    }

    default void onPelsaLixLogOff() {
    }

    default void onVenueLogon() {
    }

    default void onVenueLogoff() {
    }

    default void onUserNotification(final MessageHeaderDecoder messageHeader, final UserNotificationDecoder userNotification) {
    }

    default void onLogout(final MessageHeaderDecoder messageHeader, final LogoutDecoder logoutDecoder) {
    }

    // Carries the start and end sequence numbers of the range to replay; there is no default, so
    // every handler has to decide how to respond.
    void onReplayRequest(long startSequenceNumberMessageToReplay, long endSequenceNumberMessageToReplay);

    // Unlike onLogout, this carries no decoder; it only signals that a logout is being asked for.
    void onLogoutRequest();

    // Throws IllegalStateException, with text built from the header's and the message's toString
    // output; override it to log and carry on instead of failing.
    default void handleUnexpectedMessage(final MessageHeaderDecoder messageHeader, final MessageDecoderFlyweight message) {
        throw new IllegalStateException(
                String.format("Unexpected message received. [header=%s, message=%s]", messageHeader, message));
    }

    // The decoders are SBE flyweights that read their fields directly from the buffer they wrap,
    // so copy any values needed later rather than keeping the decoder.
    void onMassQuote(MessageHeaderDecoder messageHeader, MassQuoteDecoder massQuote);

    void onErrorReport(MessageHeaderDecoder messageHeader, ErrorReportDecoder errorReport);

    void onQuoteResponse(MessageHeaderDecoder messageHeader, QuoteResponseDecoder quoteResponse);

    void onOrderCancelReject(MessageHeaderDecoder messageHeader, OrderCancelRejectDecoder cancelReject);

    void onOrderTimeout(MessageHeaderDecoder messageHeader, OrderTimeoutDecoder orderTimeout);

    void onExecutionReport(MessageHeaderDecoder messageHeader, ExecutionReportDecoder executionReport);

    void onExecutionAck(MessageHeaderDecoder messageHeader, ExecutionAckDecoder execAck);

    void onQuote(MessageHeaderDecoder messageHeader, QuoteDecoder quoteDecoder);

    void onSecurityStatus(MessageHeaderDecoder messageHeader, SecurityStatusDecoder securityStatusDecoder);

    void onMarketDataRequestReject(MessageHeaderDecoder messageHeader, MarketDataRequestRejectDecoder marketDataRequestRejectDecoder);

    void onMarketDataIncrementalRefresh(MessageHeaderDecoder messageHeader, MarketDataIncrementalRefreshDecoder marketDataIncrementalRefreshDecoder);

    void onQuoteRequest(MessageHeaderDecoder messageHeader, QuoteRequestDecoder quoteRequest);

    void onNewOrderMultileg(MessageHeaderDecoder messageHeader, NewOrderMultilegDecoder newOrderMultiLeg);

    void onQuoteCancel(MessageHeaderDecoder messageHeader, QuoteCancelDecoder quoteCancelDecoder);

    void onEndMarker(MessageHeaderDecoder messageHeader, EndMarkerDecoder endMarkerDecoder);

    void onReject(MessageHeaderDecoder messageHeader, RejectDecoder rejectDecoder);

    void onBusinessMessageReject(MessageHeaderDecoder messageHeader, BusinessMessageRejectDecoder businessMessageRejectDecoder);

    /**
     * Notifies the client that a message has been re-played from the message store.
     *
     * @param messageHeader          header of the replayed message
     * @param replayedMessageDecoder the replayed message
     */
    void onReplayedMessage(MessageHeaderDecoder messageHeader, ReplayedMessageDecoder replayedMessageDecoder);

    void onApplicationMessageReport(MessageHeaderDecoder messageHeader, ApplicationMessageReportDecoder applicationMessageReportDecoder);
}
