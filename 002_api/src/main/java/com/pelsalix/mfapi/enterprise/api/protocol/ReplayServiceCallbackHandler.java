package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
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
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

/**
 * Routes almost every inbound message type to handleUnexpectedMessage by default. This leaves an
 * implementing class to handle only the CallbackHandler methods not overridden here, such as
 * onReplayedMessage. Gap fills, user notifications, error reports, quote traffic, order and
 * execution messages, market data, end markers and both reject types are all treated as
 * unexpected. A request to replay messages is handled differently: onReplayRequest has a return
 * value and no decoder to forward, so instead it throws IllegalStateException. Any default can be
 * overridden by the implementing class.
 */
public interface ReplayServiceCallbackHandler extends CallbackHandler {

    /**
     * A sequence-reset gap fill arriving on this session is passed on as unexpected rather than
     * applied.
     */
    @Override
    default void onSequenceGapFill(final MessageHeaderDecoder messageHeader,
                       final SequenceResetGapFillDecoder sequenceResetGapFill) {
        handleUnexpectedMessage(messageHeader, sequenceResetGapFill);
    }

    /**
     * Throws instead of returning a sequence number. The call therefore fails wherever it is
     * dispatched, and the exception text asks the user to check that the session is connected to a
     * replay service.
     */
    @Override
    default long onReplayRequest(
            final long startMsgSeqNum, final long targetMsgSeqNum) {
        throw new IllegalStateException("Synchronization replay request received from the server. "
                + "The Replay service will never request this. "
                + "Confirm you are connected to a replay service and/or check"
                + "with MF support.");
    }

    /**
     * User notifications and mass quotes both take the unexpected path by default.
     */
    @Override
    default void onUserNotification(final MessageHeaderDecoder messageHeader,
                        final UserNotificationDecoder userNotification) {
        handleUnexpectedMessage(messageHeader, userNotification);
    }

    @Override
    default void onMassQuote(final MessageHeaderDecoder messageHeader,
                 final MassQuoteDecoder massQuote) {
        handleUnexpectedMessage(messageHeader, massQuote);
    }

    /**
     * Error reports and quote responses are treated as unexpected here too.
     */
    @Override
    default void onErrorReport(final MessageHeaderDecoder messageHeader,
                  final ErrorReportDecoder errorReport) {
        handleUnexpectedMessage(messageHeader, errorReport);
    }

    @Override
    default void onQuoteResponse(final MessageHeaderDecoder messageHeader,
                     final QuoteResponseDecoder quoteResponse) {
        handleUnexpectedMessage(messageHeader, quoteResponse);
    }

    /**
     * The order and execution callbacks from here down to the execution ack all forward to the
     * unexpected handler.
     */
    @Override
    default void onOrderCancelReject(final MessageHeaderDecoder messageHeader,
                         final OrderCancelRejectDecoder orderCancelReject) {
        handleUnexpectedMessage(messageHeader, orderCancelReject);
    }

    @Override
    default void onOrderTimeout(final MessageHeaderDecoder messageHeader,
                    final OrderTimeoutDecoder orderTimeout) {
        handleUnexpectedMessage(messageHeader, orderTimeout);
    }

    @Override
    default void onExecutionReport(final MessageHeaderDecoder messageHeader,
                       final ExecutionReportDecoder executionReport) {
        handleUnexpectedMessage(messageHeader, executionReport);
    }

    @Override
    default void onExecutionAck(final MessageHeaderDecoder messageHeader,
                    final ExecutionAckDecoder executionAck) {
        handleUnexpectedMessage(messageHeader, executionAck);
    }

    /**
     * Single quotes, security status and the market-data messages default to the unexpected path.
     */
    @Override
    default void onQuote(final MessageHeaderDecoder messageHeader, final QuoteDecoder quote) {
        handleUnexpectedMessage(messageHeader, quote);
    }

    @Override
    default void onSecurityStatus(final MessageHeaderDecoder messageHeader,
                      final SecurityStatusDecoder securityStatus) {
        handleUnexpectedMessage(messageHeader, securityStatus);
    }

    @Override
    default void onMarketDataRequestReject(final MessageHeaderDecoder messageHeader,
                               final MarketDataRequestRejectDecoder marketDataRequestReject) {
        handleUnexpectedMessage(messageHeader, marketDataRequestReject);
    }

    @Override
    default void onMarketDataIncrementalRefresh(final MessageHeaderDecoder messageHeader,
                                final MarketDataIncrementalRefreshDecoder marketDataIncrementalRefresh) {
        handleUnexpectedMessage(messageHeader, marketDataIncrementalRefresh);
    }

    /**
     * Inbound quote requests, multileg orders and quote cancels are also reported as unexpected.
     */
    @Override
    default void onQuoteRequest(final MessageHeaderDecoder messageHeader,
                    final QuoteRequestDecoder quoteRequest) {
        handleUnexpectedMessage(messageHeader, quoteRequest);
    }

    @Override
    default void onNewOrderMultileg(final MessageHeaderDecoder messageHeader,
                        final NewOrderMultilegDecoder newOrderMultileg) {
        handleUnexpectedMessage(messageHeader, newOrderMultileg);
    }

    @Override
    default void onQuoteCancel(final MessageHeaderDecoder messageHeader,
                   final QuoteCancelDecoder quoteCancel) {
        handleUnexpectedMessage(messageHeader, quoteCancel);
    }

    /**
     * End markers are routed as unexpected by default; an implementing class that relies on end
     * markers must override this method.
     */
    @Override
    default void onEndMarker(final MessageHeaderDecoder messageHeader,
                 final EndMarkerDecoder endMarker) {
        handleUnexpectedMessage(messageHeader, endMarker);
    }

    /**
     * Session-level rejects and business message rejects also go to handleUnexpectedMessage unless
     * overridden.
     */
    @Override
    default void onReject(final MessageHeaderDecoder messageHeader,
                  final RejectDecoder reject) {
        handleUnexpectedMessage(messageHeader, reject);
    }

    @Override
    default void onBusinessMessageReject(final MessageHeaderDecoder messageHeader,
                             final BusinessMessageRejectDecoder businessMessageReject) {
        handleUnexpectedMessage(messageHeader, businessMessageReject);
    }
}
