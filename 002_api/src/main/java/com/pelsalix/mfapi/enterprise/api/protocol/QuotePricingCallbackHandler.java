package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;

/**
 * Supplies default implementations for every callback listed here, each of which passes the
 * message header and decoder to handleUnexpectedMessage. These are the order-flow, execution,
 * market-data, quote-request, mass-quote, multileg-order, replay and application-report messages.
 * An implementing class therefore has to provide only the CallbackHandler methods that are not
 * overridden here. It can still override any of these defaults to handle that message type itself.
 */
public interface QuotePricingCallbackHandler extends CallbackHandler {

    /**
     * Order cancel rejects, order timeouts, execution reports and execution acks all take the
     * unexpected path unless an implementation overrides them.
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
     * Security status and the two market-data messages are also treated as unexpected by default.
     */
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
     * An inbound quote request and mass quote are both routed as unexpected, as is an inbound
     * multileg order.
     */
    @Override
    default void onQuoteRequest(final MessageHeaderDecoder messageHeader,
                    final QuoteRequestDecoder quoteRequest) {
        handleUnexpectedMessage(messageHeader, quoteRequest);
    }

    @Override
    default void onMassQuote(final MessageHeaderDecoder messageHeader,
                 final MassQuoteDecoder massQuote) {
        handleUnexpectedMessage(messageHeader, massQuote);
    }

    @Override
    default void onNewOrderMultileg(final MessageHeaderDecoder messageHeader,
                        final NewOrderMultilegDecoder newOrderMultileg) {
        handleUnexpectedMessage(messageHeader, newOrderMultileg);
    }

    /**
     * Replayed messages and application message reports also default to the unexpected path.
     */
    @Override
    default void onReplayedMessage(final MessageHeaderDecoder messageHeader,
                       final ReplayedMessageDecoder replayedMessage) {
        handleUnexpectedMessage(messageHeader, replayedMessage);
    }

    @Override
    default void onApplicationMessageReport(final MessageHeaderDecoder messageHeader,
                                final ApplicationMessageReportDecoder applicationMessageReport) {
        handleUnexpectedMessage(messageHeader, applicationMessageReport);
    }
}
